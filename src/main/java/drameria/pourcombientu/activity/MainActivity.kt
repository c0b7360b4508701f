/*
 * Main screen of the game: it gathers player names, starts the simple or complete game and sends
 * suggestions. When it is created, it syncs with the question service on a background thread.
 * syncWithService first uploads the stored answers and feedback, then stores each question row
 * that the service returns. Player names live only in playerList. They go to the complete game as
 * an ArrayList extra, together with the number of games.
 */
package drameria.pourcombientu.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import drameria.pourcombientu.Player
import drameria.pourcombientu.R
import drameria.pourcombientu.Webservice
import drameria.pourcombientu.data.Question
import drameria.pourcombientu.data.SqlLite
import kotlinx.android.synthetic.main.activity_main.*
import org.ksoap2.serialization.SoapObject

class MainActivity : AppCompatActivity() {
    private val playerList: MutableList<Player> = mutableListOf()
    //Sends the stored answers and votes, then stores the service's questions
    internal val syncThread = Thread { syncWithService() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        syncThread.start()
    }

    private fun syncWithService() {
        val db = SqlLite(this)
        val ws = Webservice.getInstance()
        // Each list is deleted only once every item of it was sent.
        if (db.getAnswerList().all { ws.setAnswer(it) }) {
            db.deleteAllAnswer()
        }
        if (db.getFeedbackList().all { ws.setFeedback(it) }) {
            db.deleteAllFeedback()
        }
        // A null result ends the sync with no question stored.
        val questions = ws.getAllQuestions() ?: return
        for (i in 0 until questions.propertyCount) {
            // Each property is one question row, read by column name. toInt throws on an id,
            // category or enabled value that isn't a whole number.
            val row = questions.getProperty(i) as SoapObject
            val question = Question(
                row.getPropertyAsString("QU_ID").toInt(),
                row.getPropertyAsString("QU_TEXT"),
                categoryId = row.getPropertyAsString("QU_CA_ID").toInt(),
                data1 = row.getPropertyAsString("QU_DATA1"),
                data2 = row.getPropertyAsString("QU_DATA2"),
                enabled = row.getPropertyAsString("QU_ENABLED").toInt()
            )
            question.setGender(row.getPropertyAsString("QU_GENDER"))
            db.addNewQuestion(question)
        }
    }

    fun onClick_addPlayer(v: View) {
        // Blank names are dropped after trimming. The list view is rebuilt with one name per line,
        // so two players show as two lines joined by "\n".
        val name = et_playerName.text.toString().trim()
        if (name.isNotEmpty()) {
            playerList.add(Player(name))
            tv_players.text = playerList.joinToString("\n") { it.name }
            et_playerName.setText("")
        }
    }

    fun onClick_simple(v: View) {
        startActivity(Intent(this, SimpleActivity::class.java))
    }

    fun onClick_complete(v: View) {
        if (playerList.isEmpty()) {
            Toast.makeText(this, "Ajoute au moins un joueur !", Toast.LENGTH_LONG).show()
            return
        }
        val intent = Intent(this, CompleteActivity::class.java)
        intent.putExtra("PlayerList", ArrayList(playerList))
        // A game count that isn't a whole number, including empty text, falls back to 8.
        intent.putExtra("GameNb", et_gameNb.text.toString().toIntOrNull() ?: 8)
        startActivity(intent)
    }

    fun onClick_suggestion(v: View) {
        val suggestion = et_suggestion.text.toString().trim()
        if (suggestion.isNotEmpty()) {
            // Sent on its own thread, and the thanks toast shows without waiting for the service's
            // reply.
            Thread { Webservice.getInstance().setSuggestion(suggestion) }.start()
            et_suggestion.setText("")
            Toast.makeText(this, "Merci pour ta suggestion !", Toast.LENGTH_LONG).show()
        }
    }
}
