/*
 * Runs the rounds of an amount-guessing game. For each question, every player in turn types a euro
 * amount on an on-screen keypad, and that amount is appended to the player's responses. When the
 * player queue empties, the result screen opens for the question. On return, the lowest answer
 * earns a win, and after questionMax rounds the players move to the final screen. The current
 * question is the head of the inherited questionsList.
 */
package drameria.pourcombientu.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import java.text.NumberFormat
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import java.util.Random
import drameria.pourcombientu.Player
import drameria.pourcombientu.R
import drameria.pourcombientu.data.Question
import kotlinx.android.synthetic.main.activity_complete.*

class CompleteActivity : GameActivity() {
    // Reassigned in sorted order after each round, so the next round's answering order follows the
    // last round's ranking.
    private var playerList: MutableList<Player> = mutableListOf()
    // Players still to answer the current question; the head is the one whose name is shown.
    private val queuePlayer: Queue<Player> = LinkedList<Player>()
    private var questionMax: Int = 8
    private var timeToAd = 0
    private var timeToEnd = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete)
        disableSoftInputFromAppearing(et_number)
        playerList = intent.getParcelableArrayListExtra("PlayerList")
        questionMax = intent.getIntExtra("GameNb", questionMax)
        getNewQuestion()
        loadNewQuestion()
    }

    fun nextPlayer(v: View) {
        // Takes the player currently named on screen; text that fails to parse, such as an empty
        // one, is recorded as 0.
        val player = queuePlayer.poll()

        try {
            player.setLastResponse(moneyToInt(et_number.text.toString()))
        } catch (e: NumberFormatException) {
            player.setLastResponse(0)
        }

        et_number.setText("0 €")
        if (queuePlayer.size == 0) {
            // The result screen reads the current question's id, so the question is removed only
            // after the launch.
            loadResultView()
            questionsList.removeAt(0)
        } else {
            loadPlayerResponse()
        }
    }

    private fun loadResultView() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("PlayerList", ArrayList(playerList))
        intent.putExtra("QuestionId", questionsList[0].id)
        startActivityForResult(intent, 1)
    }

    private fun loadPlayerResponse() {
        val player = queuePlayer.peek()
        tv_playerName.text = player.name
    }

    private fun printQuestion(theQuestion: Question) {
        var theText = theQuestion.text
        val r = Random()
        val i = r.nextInt(playerList.size)
        // One random player is drawn per question, so every #player in the text gets the same
        // name.
        theText = theText.replace("#player".toRegex(), playerList[i].name)
        question_text.text = theText
    }

    private fun loadNewQuestion() {
        for (i in 0 until playerList.size) {
            queuePlayer.offer(playerList[i])
        }
        loadPlayerResponse()

        if (questionsList.isNotEmpty()) {
            printQuestion(questionsList[0])
        } else {
            getNewQuestion()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the result screen from loadResultView; its result code and data are
        // ignored.
        if (requestCode == 1){
            timeToAd++
            timeToEnd++

            if (timeToAd == 5) {
                // Reached on every fifth finished round; if no ad has loaded, the turn is skipped
                // because the counter resets anyway.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show()
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.")
                }
                timeToAd = 0
            }
            // Ascending and stable, so the lowest answer wins and ties go to the earlier player:
            // answers 50, 20, 100 give the win to 20.
            playerList = playerList.sortedBy { it.getLastResponse() }.toMutableList()
            playerList[0].win++
            if (timeToEnd == questionMax) {
                val intent = Intent(this, CompleteFinalActivity::class.java)
                intent.putExtra(
                    "PlayerList",
                    ArrayList(playerList)
                )
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            } else {
                loadNewQuestion()
            }
        }

    }

    // Skips the question without counting a round; answers already entered stay in responses and
    // all players are queued again.
    fun onClick_noQuestion(v: View) {
        queuePlayer.clear()
        questionsList.removeAt(0)
        loadNewQuestion()
    }

    fun onclick_1(v: View) {
        // The digit lands after the formatted text, e.g. "12 €" + "3" gives "12 €3", which
        // rebuildNumber cleans back to "123 €".
        et_number.setText(et_number.text.toString() + "1")
        rebuildNumber()
    }

    fun onclick_2(v: View) {
        et_number.setText(et_number.text.toString() + "2")
        rebuildNumber()
    }

    fun onclick_3(v: View) {
        et_number.setText(et_number.text.toString() + "3")
        rebuildNumber()
    }

    fun onclick_4(v: View) {
        et_number.setText(et_number.text.toString() + "4")
        rebuildNumber()
    }

    fun onclick_5(v: View) {
        et_number.setText(et_number.text.toString() + "5")
        rebuildNumber()
    }

    fun onclick_6(v: View) {
        et_number.setText(et_number.text.toString() + "6")
        rebuildNumber()
    }

    fun onclick_7(v: View) {
        et_number.setText(et_number.text.toString() + "7")
        rebuildNumber()
    }

    fun onclick_8(v: View) {
        et_number.setText(et_number.text.toString() + "8")
        rebuildNumber()
    }

    fun onclick_9(v: View) {
        et_number.setText(et_number.text.toString() + "9")
        rebuildNumber()
    }

    fun onclick_0(v: View) {
        et_number.setText(et_number.text.toString() + "0")
        rebuildNumber()
    }

    fun onclick_home(v: View) {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    fun onclick_del(v: View) {
        // Works on bare digits: "1 234 €" becomes "1234", then "123", formatted as "123 €";
        // deleting the only digit resets to "0 €".
        val theText = moneyToString(et_number.text.toString())
        if (theText.isNotEmpty()) {
            et_number.setText(theText.substring(0, theText.length - 1))
            if (theText.length > 1) {
                rebuildNumber()
            } else {
                et_number.setText("0 €")
            }
        }
    }

    private fun rebuildNumber() {
        val theText = et_number.text.toString()
        // "999 999 999 €" is 13 characters; one more digit makes 14 and is dropped, capping input
        // at nine digits within Int range.
        if (theText.length < 14) {
            val format = NumberFormat.getNumberInstance(Locale.FRENCH)
            format.isGroupingUsed = true
            et_number.setText("${format.format(moneyToInt(theText))} €")
        } else {
            et_number.setText(theText.substring(0, theText.length - 1))
        }
    }

    private fun moneyToInt(money: String): Int {
        return Integer.parseInt(moneyToString(money))
    }

    private fun moneyToString(money: String): String {
        // Removes whitespace (the French grouping spaces too) and the euro sign so only the digits remain.
        return money.replace("[\\s\u00A0\u202F]".toRegex(), "").replace("\\€".toRegex(), "")
    }

    // Keeps the system keyboard closed so amounts come only from the digit buttons; before
    // Lollipop, setTextIsSelectable is used instead.
    private fun disableSoftInputFromAppearing(editText: EditText) {
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false)
        } else {
            editText.setTextIsSelectable(true)
        }
    }

}
