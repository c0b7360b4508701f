package drameria.pourcombientu.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import drameria.pourcombientu.data.Question
import drameria.pourcombientu.data.SqlLite

//Base of the games: the questions still to ask and the interstitial ad
open class GameActivity : AppCompatActivity() {
    @JvmField
    val questionsList: MutableList<Question> = mutableListOf()
    lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun getQuestionsList(): MutableList<Question> {
        return questionsList
    }

    //Adds the stored questions, in random order
    fun getNewQuestion() {
        questionsList.addAll(SqlLite(this).getQuestionsList().shuffled())
    }
}
