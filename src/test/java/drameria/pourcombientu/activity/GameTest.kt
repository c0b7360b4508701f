/*
 * Robolectric tests that play the simple game, the complete game, the result screen and the final
 * screen through their buttons. The local database holds three questions, one of them with enabled
 * 0. Helpers build a CompleteActivity from a game count and player names, type amounts on its
 * digit buttons and press next for each player. Other helpers read a RecyclerView's rows as "name
 * value" strings. Ads are counted through log lines tagged InterstitialAd, which are written when
 * an ad is shown.
 */
package drameria.pourcombientu.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import drameria.pourcombientu.Player
import drameria.pourcombientu.R
import drameria.pourcombientu.data.Feedback
import drameria.pourcombientu.data.Question
import drameria.pourcombientu.data.SqlLite
import kotlinx.android.synthetic.main.activity_complete.*
import kotlinx.android.synthetic.main.activity_result.*
import kotlinx.android.synthetic.main.activity_simple.bt_change
import kotlinx.android.synthetic.main.item_player.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = SqlLite(app)

    @Before
    fun storeQuestions() {
        db.addNewQuestion(Question(1, "Pour combien tu embrasserais #player ?", enabled = 1))
        db.addNewQuestion(Question(2, "Pour combien tu prêterais ton lit à #player ?", enabled = 1))
        // Stored with enabled 0. The simple game's first question is expected to be one of the
        // other two.
        db.addNewQuestion(Question(3, "Pour combien tu mangerais un ver ?", enabled = 0))
    }

    /**
     * Digit grouping may use several space-separator characters. \p{Zs} maps each of them to a
     * plain space, so "1 500 €" can be compared as typed.
     */
    private fun shown(v: TextView) = v.text.toString().replace(Regex("\\p{Zs}"), " ")

    private fun rows(list: RecyclerView): List<String> {
        // Idling the main looper first lets pending layout run, so childCount counts the bound
        // rows.
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it).run { "${tv_name.text} ${shown(tv_value)}" } }
    }

    private fun complete(gameNb: Int, vararg names: String): CompleteActivity {
        val intent = Intent(app, CompleteActivity::class.java)
            .putExtra("PlayerList", ArrayList(names.map { Player(it) })).putExtra("GameNb", gameNb)
        return Robolectric.buildActivity(CompleteActivity::class.java, intent).setup().get()
    }

    private fun type(game: CompleteActivity, keys: String) {
        val keypad = listOf(game.bt_0, game.bt_1, game.bt_2, game.bt_3, game.bt_4, game.bt_5, game.bt_6, game.bt_7, game.bt_8, game.bt_9)
        // Each character picks its button by digit value, so '7' presses bt_7. The keys must all
        // be digits.
        keys.forEach { keypad[it - '0'].performClick() }
    }

    private fun answerAll(game: CompleteActivity, vararg amounts: String): Intent {
        amounts.forEach { type(game, it); game.bt_next.performClick() }
        // The result screen is started for a result once the last player presses next; its intent
        // is what the assertions read.
        return shadowOf(game).nextStartedActivityForResult.intent
    }

    // Plays a round through the result screen and back, as the app joins them.
    private fun round(game: CompleteActivity, vararg amounts: String) {
        val result = answerAll(game, *amounts)
        // Quit closes the result screen as a player would. RESULT_OK is then delivered to the
        // game, which goes on to its next round.
        Robolectric.buildActivity(ResultActivity::class.java, result).setup().get().bt_quit.performClick()
        shadowOf(game).receiveResult(result, Activity.RESULT_OK, Intent())
    }

    @Test
    fun simpleGameAsksAboutANeighbourAndShowsAnAdEveryTenQuestions() {
        val game = Robolectric.buildActivity(SimpleActivity::class.java).setup().get()
        val first = game.question_text.text.toString()
        assertTrue(first, first.matches(Regex("Pour combien tu (embrasserais|prêterais ton lit à) ton voisin de (droite|gauche) \\?")))
        game.bt_change.performClick()
        // Only the first 25 characters are compared, which is enough to tell the two questions
        // apart, whichever neighbour side is drawn.
        assertNotEquals(first.substring(0, 25), game.question_text.text.substring(0, 25))
        repeat(8) { game.bt_change.performClick() }
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty())
        // The first question plus nine changes made ten questions with no ad. This tenth change is
        // the first to log one.
        game.bt_change.performClick()
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
        game.bt_home.performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun eachPlayerAnswersOnTheKeypadThenTheResultOpens() {
        val game = complete(8, "Léa", "Tom")
        val question = game.questionsList[0]
        // #player is replaced by one of the names, so the pattern allows either, with the question
        // mark escaped.
        assertTrue(game.question_text.text.toString().matches(Regex(question.text.replace("#player", "(Léa|Tom)").replace("?", "\\?"))))
        assertEquals("Léa", game.tv_playerName.text.toString())
        type(game, "1500")
        // Typed digits show grouped with a euro sign. Next resets the field to "0 €" for the
        // following player.
        assertEquals("1 500 €", shown(game.et_number))
        game.bt_next.performClick()
        assertEquals("Tom", game.tv_playerName.text.toString())
        assertEquals("0 €", shown(game.et_number))
        val result = answerAll(game, "200")
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        // The result intent carries the question id and the players with their answers, in the
        // order they answered.
        assertEquals(question.id, result.getIntExtra("QuestionId", 0))
        assertEquals(listOf(1500, 200), result.getParcelableArrayListExtra<Player>("PlayerList")!!.map { it.getLastResponse() })
    }

    @Test
    fun skippingAQuestionAsksTheNextOneWithNoAnswer() {
        val game = complete(8, "Léa", "Tom")
        val skipped = game.questionsList[0].id
        // Skipping drops the first question and keeps the same player, without opening the result
        // screen.
        game.bt_noQuestion.performClick()
        assertNotEquals(skipped, game.questionsList[0].id)
        assertEquals("Léa", game.tv_playerName.text.toString())
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun resultCountsDownThenShowsLowestFirstAndStoresAnswersAndVote() {
        val players = arrayListOf(Player("Léa", responses = arrayListOf(1500)), Player("Tom", responses = arrayListOf(200)))
        val intent = Intent(app, ResultActivity::class.java).putExtra("PlayerList", players).putExtra("QuestionId", 2)
        val result = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        assertEquals(View.INVISIBLE, result.rv_result.visibility)
        // Four seconds of main-looper time run the countdown out. Until then the results stay
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.INVISIBLE, result.tv_countdown.visibility)
        assertEquals(View.VISIBLE, result.rv_result.visibility)
        // Rows are sorted by answer, lowest first, so 200 comes before 1500 even though its player
        // is second in the intent.
        assertEquals(listOf("Tom 200 €", "Léa 1 500 €"), rows(result.rv_result))
        // Each player's answer is stored locally with the QuestionId from the intent.
        assertEquals(listOf("Tom 2 200", "Léa 2 1500"), db.getAnswerList().map { "${it.pseudo} ${it.questionId} ${it.value}" })

        result.bt_feed_bad.performClick()
        result.bt_feed_good.performClick()
        // Pressing bad then good leaves only the later vote active: good's icon on and bad's off.
        assertEquals(R.drawable.likeon, shadowOf(result.bt_feed_good.background).createdFromResId)
        assertEquals(R.drawable.dislikeoff, shadowOf(result.bt_feed_bad.background).createdFromResId)
        result.bt_quit.performClick()
        // Only one vote is stored, at quit.
        assertEquals(listOf(Feedback(2, 1)), db.getFeedbackList())
        assertEquals("Merci pour ton vote !", ShadowToast.getTextOfLatestToast())
        // RESULT_OK is what the round helper hands back to the game to continue.
        assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)
        assertTrue(result.isFinishing)
    }

    @Test
    fun leavingTheResultWithoutVoteStoresNone() {
        // No QuestionId and no vote pressed.
        val intent = Intent(app, ResultActivity::class.java).putExtra("PlayerList", arrayListOf(Player("Léa", responses = arrayListOf(5))))
        Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get().bt_quit.performClick()
        assertTrue(db.getFeedbackList().isEmpty())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun lowestAnswerWinsEachRoundTiesToTheFirstAndTheFinalListsWins() {
        val game = complete(5, "Léa", "Tom")
        round(game, "1500", "200")  // Tom wins, and answers first from now on
        round(game, "300", "100")   // Léa wins
        round(game, "50", "50")     // a tie: Léa, who answered first
        round(game, "7", "9")       // Léa
        // Four rounds of a five-game match show no ad. The fifth round brings the single ad with
        // the end of the game.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty())
        round(game, "10", "20")     // Léa, so the round's order ends Léa, Tom
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)

        // After the fifth round the game opens the final screen and finishes itself.
        val end = shadowOf(game).nextStartedActivity
        assertEquals(CompleteFinalActivity::class.java.name, end.component!!.className)
        assertTrue(game.isFinishing)
        val final = Robolectric.buildActivity(CompleteFinalActivity::class.java, end).setup().get()
        // Final rows are sorted by wins, lowest first: the player who won once, then the player
        // who won four rounds.
        assertEquals(listOf("Tom 1", "Léa 4"), rows(final.rv_result))
        final.bt_home.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(final).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeFromTheCompleteGameGoesBackToMain() {
        val game = complete(8, "Léa")
        game.bt_home.performClick()
        val home = shadowOf(game).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags)
    }

    @Test
    fun keypadGroupsDeletesCapsAndRecordsUnreadableTextAsZero() {
        val game = complete(8, "Léa")
        type(game, "12")
        // Delete removes the last digit. Deleting the only digit shows "0 €".
        game.bt_del.performClick()
        assertEquals("1 €", shown(game.et_number))
        game.bt_del.performClick()
        assertEquals("0 €", shown(game.et_number))
        type(game, "1234567890")
        // The tenth digit is not taken; the field stops at nine digits.
        assertEquals("123 456 789 €", shown(game.et_number))
        // Text that isn't a number is recorded as 0 when next is pressed with nothing typed.
        game.et_number.setText("beaucoup")
        val result = answerAll(game, "")
        assertEquals(0, result.getParcelableArrayListExtra<Player>("PlayerList")!![0].getLastResponse())
    }
}
