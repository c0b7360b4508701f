/*
 * Parcelable player record: name, gender, win count and answers appended one per question, so the
 * list's last entry is the current answer.
 */
package drameria.pourcombientu

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Player (var name: String = "",
                   var gender: Int = 0,
                   var responses : MutableList<Int> = arrayListOf(),
                   var win: Int = 0): Parcelable{
    fun getLastResponse() : Int {
        return responses.get(responses.size - 1)
    }

    fun setLastResponse(nb: Int){
        responses.add(nb)
    }



}
