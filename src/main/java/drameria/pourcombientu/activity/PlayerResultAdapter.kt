/*
 * Binds each player to an item_player row. The row shows the name, then either the win count when
 * final is true, or the last response with French number grouping and a euro sign.
 */
package drameria.pourcombientu.activity

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import drameria.pourcombientu.Player
import drameria.pourcombientu.R
import kotlinx.android.synthetic.main.item_player.view.*
import java.text.NumberFormat
import java.util.Locale

//One row per player: the wins on the final screen, else the last answer in euros
class PlayerResultAdapter(private val players: List<Player>, private val final: Boolean) :
    RecyclerView.Adapter<PlayerResultAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_player, parent, false))
    }

    override fun getItemCount(): Int = players.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val player = players[position]
        holder.itemView.tv_name.text = player.name
        // French grouping formats 1500 as "1 500 €", but the separator is a space-like character
        // that need not be a plain space; the tests normalise it before comparing.
        holder.itemView.tv_value.text = if (final)
            player.win.toString()
        else
            "${NumberFormat.getNumberInstance(Locale.FRENCH).format(player.getLastResponse())} €"
    }
}
