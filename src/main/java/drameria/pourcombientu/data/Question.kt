package drameria.pourcombientu.data

//The elements of one question
data class Question (
        var id:Int=0,
        var text:String="",
        var gender:Int=0,
        var categoryId:Int=0,
        var data1:String="",
        var data2:String="",
        var enabled:Int=0
) {
    //Falls back to 0 when the value isn't a number
    fun setGender(s: String) {
        try {
            // "3" gives 3; "x" or "3.5" throw and leave gender at 0.
            gender = s.toInt()
        } catch (ex: NumberFormatException) {
            gender = 0
        }
    }
}
