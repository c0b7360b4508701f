/*
 * Robolectric tests of the main screen against a local WsGetInfo service. start builds
 * MainActivity and waits up to ten seconds for its sync thread, so the database can be checked
 * afterwards. The tests cover storing the service's questions, and uploading then clearing stored
 * answers and votes. They also cover keeping the store unchanged when the service is down, adding
 * players before a complete game, and sending a suggestion.
 */
package drameria.pourcombientu.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import drameria.pourcombientu.Player
import drameria.pourcombientu.Webservice
import drameria.pourcombientu.data.SqlLite
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import wspourcombientu.WsGetInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val service = WsGetInfo(0)
    private val db = SqlLite(RuntimeEnvironment.getApplication())

    @Before
    fun pointAtService() {
        // Set before start, because the sync thread begins in onCreate.
        Webservice.URL = service.url()
    }

    @After
    fun stopService() = service.stop()

    /**
     * join with a timeout returns after ten seconds even if the thread is still running. The
     * checks then see whatever the sync had done by then.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { it.syncThread.join(10000) }

    /**
     * Walks the view tree depth first, collecting each TextView's text, or its hint when the text
     * is empty. Every leaf view is cast to TextView.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as TextView).run { if (text.isEmpty()) hint else text }?.toString())

    @Test
    fun startStoresTheServiceQuestions() {
        val main = start()
        val questions = db.getQuestionsList()
        println("Main screen: " + texts(main.window.decorView.findViewById(android.R.id.content)))
        println("Questions stored: ${questions.size}")
        // Ids are sorted before comparing, since the store's order isn't part of the check.
        // Question 3 is the only one with gender 1.
        assertEquals(listOf(1, 2, 3, 4), questions.map { it.id }.sorted())
        assertEquals(listOf(0, 0, 1, 0), questions.sortedBy { it.id }.map { it.gender })
    }

    @Test
    fun storedAnswersAndVotesGoUpAndLeaveTheStore() {
        db.addNewAnswer(Player("Léa", responses = arrayListOf(1500)), 3)
        db.addNewFeedback(1, 3)
        start()
        // Answers go up before feedback, the order syncWithService sends them in.
        assertEquals(listOf("RegisterAnswer", "RegisterFeedback"), service.received.map { it["method"] })
        assertEquals("1500", service.received[0]["AN_VALUE"])
        assertTrue(db.getAnswerList().isEmpty() && db.getFeedbackList().isEmpty())
    }

    @Test
    fun aFailedSyncLeavesTheStoreAsItWas() {
        // With the server stopped before start, every call fails. The answer and vote stay stored
        // and no question arrives.
        service.stop()
        db.addNewAnswer(Player("Léa", responses = arrayListOf(1500)), 3)
        db.addNewFeedback(0, 3)
        start()
        assertEquals(1, db.getAnswerList().size)
        assertEquals(1, db.getFeedbackList().size)
        assertTrue(db.getQuestionsList().isEmpty())
    }

    @Test
    fun theCompleteGameTakesTheNamedPlayers() {
        val main = start()
        main.bt_complete.performClick()
        assertEquals("Ajoute au moins un joueur !", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        // The blank name is trimmed to empty and skipped, so only the two named players are added.
        for (name in listOf(" ", "Léa", "Tom")) {
            main.et_playerName.setText(name)
            main.bt_addPlayer.performClick()
        }
        assertEquals("Léa\nTom", main.tv_players.text.toString())
        main.et_gameNb.setText("3")
        main.bt_complete.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CompleteActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("Léa", "Tom"), intent.getParcelableArrayListExtra<Player>("PlayerList")!!.map { it.name })
        assertEquals(3, intent.getIntExtra("GameNb", 0))
    }

    @Test
    fun aSuggestionIsSentAndThanked() {
        val main = start()
        main.et_suggestion.setText(" ")
        main.bt_suggestion.performClick()
        // A blank suggestion sends nothing and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        main.et_suggestion.setText("Pour combien tu danserais ?")
        main.bt_suggestion.performClick()
        assertEquals("Merci pour ta suggestion !", ShadowToast.getTextOfLatestToast())
        // The suggestion is sent on its own thread, so the test polls up to 100 times at 50 ms
        // intervals, about five seconds, before checking.
        for (i in 0 until 100) if (service.received.isEmpty()) Thread.sleep(50)
        assertEquals("Pour combien tu danserais ?", service.received.single()["QU_TEXT"])
    }
}
