package drameria.pourcombientu.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import drameria.pourcombientu.R
import drameria.pourcombientu.data.Question
import kotlinx.android.synthetic.main.activity_simple.*

class SimpleActivity : GameActivity() {
    private var timeToAd = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple)
        //Get and set question
        getNewQuestion()
        loadNewQuestion()
    }

    private fun printQuestion(theQuestion: Question) {
        var textQuestion = theQuestion.text

        //Randomly replace "#player" by "ton voisin de droite" or "ton voisin de gauche"
        textQuestion = if ((Math.random() * 2).toInt() + 1 == 1)
            // Matches the literal "#player" and replaces every occurrence.
            textQuestion.replace("\\#player".toRegex(),"ton voisin de droite")
        else
            textQuestion.replace("\\#player".toRegex(),"ton voisin de gauche")

        question_text.text = textQuestion
    }

    private fun loadNewQuestion() {
        if (getQuestionsList().isNotEmpty()) { //If we already got questions without load new ones...
            printQuestion(getQuestionsList()[0]) //Print the question #0
            getQuestionsList().removeAt(0) //Delete it
        } else {
            getNewQuestion() //load new ones
        }
    }

    fun changeQuestionClick(v: View) {
        //Show an interstitial ad every 10 questions
        timeToAd++
        if (timeToAd == 10) {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
            // Reset even when no ad was ready, so a missed ad waits another 10 clicks.
            timeToAd = 0
        }
        loadNewQuestion()
    }

    fun onClick_home(v: View) {
        finish()
    }
}
