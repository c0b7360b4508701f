/*
 * Checks the Webservice client against a local WsGetInfo service. JUnit makes a new instance for
 * each test, so each test starts the service on a free port, and the service is stopped
 * afterwards. The tests cover question rows, the fields sent with an answer, feedback and
 * suggestion calls, and failure reporting when nothing answers.
 */
package drameria.pourcombientu

import drameria.pourcombientu.data.Answer
import drameria.pourcombientu.data.Feedback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.ksoap2.serialization.SoapObject
import wspourcombientu.WsGetInfo
import java.text.SimpleDateFormat

class WebserviceTest {
    private val service = WsGetInfo(0)
    private val ws = Webservice.getInstance()

    @Before
    fun pointAtService() {
        // Webservice.URL is shared state, so it is set before each test uses the singleton.
        Webservice.URL = service.url()
    }

    @After
    fun stopService() = service.stop()

    @Test
    fun questionsComeBackAsRows() {
        val rows = ws.allQuestions
        assertEquals(5, rows.propertyCount)
        val row = rows.getProperty(2) as SoapObject
        assertEquals("Pour combien tu prêterais ta brosse à dents à #player ?", row.getPropertyAsString("QU_TEXT"))
        assertEquals("", row.getPropertyAsString("QU_DATA1"))
    }

    @Test
    fun answerGoesUpWithItsDateInWholeSeconds() {
        val date = "2026/12/17 21:30:15"
        assertTrue(ws.setAnswer(Answer(questionId = 3, value = "1500", pseudo = "Léa & Tom", date = date)))
        // The expected TIMESTAMP is the date parsed in the default time zone, given in whole
        // seconds since the epoch.
        val seconds = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date).time / 1000
        assertEquals(mapOf("method" to "RegisterAnswer", "AN_QU_ID" to "3", "AN_PSEUDO" to "Léa & Tom", "AN_AGE" to "0",
            "AN_GENDER" to "0", "AN_VALUE" to "1500", "TIMESTAMP" to seconds.toString()), service.received.single())

        // A date that can't be parsed makes setAnswer return false without any call reaching the
        // service, since the received count stays at 1.
        assertFalse(ws.setAnswer(Answer(date = "hier")))
        assertEquals(1, service.received.size)
    }

    @Test
    fun feedbackAndSuggestionReachTheService() {
        assertTrue(ws.setFeedback(Feedback(2, 1)))
        assertTrue(ws.setSuggestion("Pour combien tu <danserais> ?"))
        assertEquals(listOf(mapOf("method" to "RegisterFeedback", "FE_QU_ID" to "2", "FE_TYPE" to "1"),
            mapOf("method" to "RegisterQuestionSuggestion", "QU_TEXT" to "Pour combien tu <danserais> ?")), service.received)
    }

    @Test
    fun withNothingListeningEachCallSaysSo() {
        // Port 0 picks a free port. Stopping that server at once leaves a URL where nothing
        // listens.
        Webservice.URL = WsGetInfo(0).apply { stop() }.url()
        assertNull(ws.allQuestions)
        assertFalse(ws.setAnswer(Answer(date = "2026/12/17 21:30:15")))
        assertFalse(ws.setFeedback(Feedback(2, 1)))
        assertFalse(ws.setSuggestion("Pour combien tu partirais ?"))
    }
}
