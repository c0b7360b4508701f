/*
 * Shows the end-of-game standings. The screen goes immersive full-screen, and the players passed
 * from the game screen are sorted by win count and listed through PlayerResultAdapter. The home
 * button returns to MainActivity and clears the activities above it.
 */
package drameria.pourcombientu.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import drameria.pourcombientu.Player
import drameria.pourcombientu.R
import kotlinx.android.synthetic.main.activity_complete_final.*

class CompleteFinalActivity : AppCompatActivity() {
    private var playerList: MutableList<Player> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hides the status and navigation bars; the immersive flag keeps them hidden until the
        // user swipes from an edge.
        this.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)

        setContentView(R.layout.activity_complete_final)
        playerList = intent.getParcelableArrayListExtra("PlayerList")
        // Ascending: wins 3, 1, 5 are listed as 1, 3, 5.
        playerList.sortWith(Comparator { player, player1 -> player.win - player1.win })
        rv_result.layoutManager = LinearLayoutManager(this)
        rv_result.adapter = PlayerResultAdapter(playerList, true)
    }

    fun onClick_home(v: View) {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }


}
