package drameria.pourcombientu.data

//The elements of one feedback
data class Feedback(
        var questionId:Int=0,
        var type:Int=0
)
