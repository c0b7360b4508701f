package drameria.pourcombientu.data

//The elements of one answer
data class Answer(
        var id:Int=0,
        var questionId:Int=0,
        var value:String="",
        var age:Int=0,
        var gender:Int=0,
        var pseudo:String="",
        var date:String=""
)
