/*
 * Shows the players sorted by their last answer after a four-second countdown, saves their answers
 * once, and lets the user vote on the question before leaving. onCreate reads the question id,
 * then setResult fills the hidden list from the "PlayerList" extra, and the timer's onFinish
 * reveals it. The like and dislike handlers set feedback, which quitResult saves only when a vote
 * was made before returning RESULT_OK.
 */
package drameria.pourcombientu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import drameria.pourcombientu.Player
import drameria.pourcombientu.R
import drameria.pourcombientu.data.SqlLite
import kotlinx.android.synthetic.main.activity_result.*

class ResultActivity : AppCompatActivity() {
    private var questionId = 0
    // Null means no vote yet, so quitResult writes no feedback row.
    private var feedback : Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Hide system bars (immersive fullscreen)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        setContentView(R.layout.activity_result)

        setFinishOnTouchOutside(false)

        questionId = intent.getIntExtra("QuestionId",0)
        rv_result.visibility = View.INVISIBLE //Hidden until the countdown ends
        // True only on first creation, so a recreated screen shows the list again without adding
        // duplicate answers.
        setResult(savedInstanceState == null)
        object: CountDownTimer(4000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 2500 ms remaining shows 2.
                tv_countdown.text = (millisUntilFinished/1000).toString()
            }

            override fun onFinish() {
                tv_countdown.visibility = View.INVISIBLE
                rv_result.visibility = View.VISIBLE
            }
        }.start()
    }

    // This overload takes a Boolean, unlike the Activity.setResult(int, Intent) called in
    // quitResult.
    private fun setResult(store: Boolean) {
        val players = intent.getParcelableArrayListExtra<Player>("PlayerList")
        val db = SqlLite(this)
        // Ascending order by the last answer; this same sorted list is displayed, and saved only
        // when the screen is first created, not when it is recreated.
        val sortList = players.sortedBy { it.getLastResponse() }
        rv_result.layoutManager = LinearLayoutManager(this)
        rv_result.adapter = PlayerResultAdapter(sortList, false)
        if (store) for (p in sortList) {
            db.addNewAnswer(p,questionId)
        }
    }

    fun quitResult(v: View) {
        if (feedback != null) {
            val db = SqlLite(this)
            // A like is stored as 1 and a dislike as 0.
            db.addNewFeedback(if(feedback==true) 1 else 0, questionId)
            db.close()
            Toast.makeText(this, "Merci pour ton vote !", Toast.LENGTH_LONG).show()
        }

        //Tell the caller the result screen is done
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    fun onClick_feedGood(v: View) {
        feedback = true
        // Each handler switches both buttons, so only the latest choice appears highlighted.
        bt_feed_good.setBackgroundResource(R.drawable.likeon)
        bt_feed_bad.setBackgroundResource(R.drawable.dislikeoff)
    }

    fun onClick_feedBad(v: View) {
        feedback = false
        bt_feed_good.setBackgroundResource(R.drawable.likeoff)
        bt_feed_bad.setBackgroundResource(R.drawable.dislikeon)
    }
}
