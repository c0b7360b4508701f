/*
 * Stores quiz questions, player answers and question feedback in a local SQLite database with
 * three tables: QUESTION, ANSWER and FEEDBACK. Each read method runs one query, copies every row
 * into a plain model object and returns a list. Each write method opens the database, inserts,
 * updates or deletes rows, then closes it. Every public method opens and closes its own
 * connection, so calls can come in any order; SQLiteOpenHelper reopens the database on the next
 * writableDatabase access.
 */
package drameria.pourcombientu.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.text.SimpleDateFormat
import java.util.Date

import drameria.pourcombientu.Player

/**
 * Table and column names live in the companion object so the schema SQL, the queries and the
 * ContentValues keys all use the same strings.
 */
class SqlLite(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    fun getQuestionsList(): List<Question> {
        val questionList = ArrayList<Question>()

        val db = this.writableDatabase
        // Keeps only rows whose QU_ENABLED equals 1, so a row holding 0 or NULL there is left out
        // of the list.
        val selectQuery = "SELECT  * FROM " + TABLE_QUESTION + " WHERE " + QU_ENABLED + " == 1"

        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            do {
                // If reading one row throws, that row is dropped and the loop goes on to the next
                // one.
                try {
                    val question = Question()
                    // The positional indexes 0 to 6 follow the column order in the QUESTION CREATE
                    // TABLE statement, so reordering those columns would shift every field read
                    // here.
                    question.id = cursor.getInt(0)
                    question.text = cursor.getString(1)
                    question.gender = cursor.getInt(2)
                    question.categoryId = cursor.getInt(3)
                    question.data1 = cursor.getString(4)
                    question.data2 = cursor.getString(5)
                    question.enabled = cursor.getInt(6)

                    questionList.add(question)
                } catch (e: Exception) {
                }

            } while (cursor.moveToNext())
        }
        cursor.close()

        // The cursor and the database are closed before returning. The list holds plain objects, so
        // it stays usable afterwards.
        db.close()
        return questionList
    }

    /**
     * Returns every stored answer, unfiltered and in whatever order SQLite returns the rows.
     */
    fun getAnswerList(): List<Answer> {
        val answerList = ArrayList<Answer>()

        val db = this.writableDatabase
        val selectQuery = "SELECT  * FROM " + TABLE_ANSWER

        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            do {
                try {
                    val answer = Answer()
                    // Indexes 0 to 6 match the ANSWER column order, starting with AN_ID at 0.
                    answer.id = cursor.getInt(0)
                    answer.questionId = cursor.getInt(1)
                    answer.pseudo = cursor.getString(2)
                    answer.age = cursor.getInt(3)
                    answer.gender = cursor.getInt(4)
                    answer.value = cursor.getString(5)
                    answer.date = cursor.getString(6)

                    answerList.add(answer)
                } catch (e: Exception) {
                }

            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return answerList
    }

    fun getFeedbackList(): List<Feedback> {
        val feedbackList = ArrayList<Feedback>()

        val db = this.writableDatabase
        val selectQuery = "SELECT  * FROM " + TABLE_FEEDBACK

        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            do {
                try {
                    val feedback = Feedback()
                    // Column 0 (FE_ID) is not read, so each Feedback carries only its question id
                    // and type.
                    feedback.questionId = cursor.getInt(1)
                    feedback.type = cursor.getInt(2)
                    feedbackList.add(feedback)
                } catch (e: Exception) {
                }

            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return feedbackList
    }

    /**
     * QUESTION has no primary key or unique constraint. Duplicate question ids are kept out only
     * by the existence check in addNewQuestion.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_QUESTION($QU_ID INTEGER NOT NULL,$QU_TEXT TEXT NOT NULL,$QU_GENDER INTEGER,$QU_CA_ID INTEGER,$QU_DATA1 TEXT NOT NULL,$QU_DATA2 TEXT NOT NULL,$QU_ENABLED INTEGER)"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_ANSWER($AN_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,$AN_QU_ID INTEGER NOT NULL,$AN_PSEUDO TEXT NOT NULL,$AN_AGE INTEGER NOT NULL,$AN_GENDER INTEGER NOT NULL,$AN_VALUE TEXT NOT NULL,$AN_DATE TEXT NOT NULL)"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_FEEDBACK($FE_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,$FE_QU_ID INTEGER NOT NULL,$FE_TYPE INTEGER NOT NULL)"
        )
    }

    /**
     * Any version change drops all three tables and recreates them. Stored answers and feedback
     * are lost, and the QUESTION table stays empty until questions are added again.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_ANSWER")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_QUESTION")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_FEEDBACK")
        db.execSQL(
            "CREATE TABLE $TABLE_QUESTION($QU_ID INTEGER NOT NULL,$QU_TEXT TEXT NOT NULL,$QU_GENDER INTEGER,$QU_CA_ID INTEGER,$QU_DATA1 TEXT NOT NULL,$QU_DATA2 TEXT NOT NULL,$QU_ENABLED INTEGER)"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_ANSWER($AN_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,$AN_QU_ID INTEGER NOT NULL,$AN_PSEUDO TEXT NOT NULL,$AN_AGE INTEGER NOT NULL,$AN_GENDER INTEGER NOT NULL,$AN_VALUE TEXT NOT NULL,$AN_DATE TEXT NOT NULL)"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_FEEDBACK($FE_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,$FE_QU_ID INTEGER NOT NULL,$FE_TYPE INTEGER NOT NULL)"
        )
    }

    /**
     * Works as an upsert keyed on the question id: an existing row with that id is overwritten,
     * otherwise a new row is inserted.
     */
    fun addNewQuestion(question: Question) {
        val db = this.writableDatabase
        val cursor = db.rawQuery(
            "SELECT * FROM $TABLE_QUESTION WHERE $QU_ID = ?",
            arrayOf(question.id.toString())
        )
        val values = ContentValues()
        values.put(QU_ID, question.id)
        values.put(QU_TEXT, question.text)
        values.put(QU_GENDER, question.gender)
        values.put(QU_CA_ID, question.categoryId)
        values.put(QU_DATA1, question.data1)
        values.put(QU_DATA2, question.data2)
        values.put(QU_ENABLED, question.enabled)

        try {
            // moveToFirst returns false when no row has this id, which leads to an insert.
            // Otherwise the update rewrites every column of all rows with that id.
            if (!cursor.moveToFirst()) {
                db.insertOrThrow(TABLE_QUESTION, null, values)
            } else
                db.update(TABLE_QUESTION, values, "$QU_ID = ?", arrayOf(question.id.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cursor.close()
        db.close()
    }

    /**
     * Saves the player's latest response to the given question as one new ANSWER row, stamped with
     * the current time.
     */
    fun addNewAnswer(player: Player, questionId: Int) {
        // Every field is zero-padded to a fixed width, so the stored text sorts chronologically
        // under plain string comparison.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        val currentDate = Date()
        val db = this.writableDatabase
        val values = ContentValues()

        values.put(AN_QU_ID, questionId)
        values.put(AN_PSEUDO, player.name)
        // The age and gender columns are NOT NULL, so 0 is written here rather than leaving them
        // empty.
        values.put(AN_AGE, 0)
        values.put(AN_GENDER, 0)
        values.put(AN_VALUE, player.getLastResponse())
        values.put(AN_DATE, sdf.format(currentDate))

        try {
            // insertOrThrow throws instead of returning -1 on failure. The exception is printed
            // here, and the answer is not saved.
            db.insertOrThrow(TABLE_ANSWER, null, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }

    /**
     * Adds one FEEDBACK row linking a type value to a question id. The row id comes from
     * AUTOINCREMENT.
     */
    fun addNewFeedback(value: Int, questionId: Int) {
        val db = this.writableDatabase
        val values = ContentValues()

        values.put(FE_QU_ID, questionId)
        values.put(FE_TYPE, value)

        try {
            db.insertOrThrow(TABLE_FEEDBACK, null, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }

    fun deleteAllAnswer() {
        val db = this.writableDatabase

        // Clears every row but keeps the table. With AUTOINCREMENT, new rows still get ids above
        // the highest one ever used.
        db.execSQL("DELETE FROM $TABLE_ANSWER")
        db.close()
    }

    fun deleteAllFeedback() {
        val db = this.writableDatabase

        // Same as deleteAllAnswer: all rows are removed, and the AUTOINCREMENT counter is not
        // reset.
        db.execSQL("DELETE FROM $TABLE_FEEDBACK")
        db.close()
    }

    companion object {
        private val DATABASE_NAME = "PourCombienTu.db"
        /**
         * Raising this number triggers onUpgrade on existing installs, which wipes all three
         * tables.
         */
        private val DATABASE_VERSION = 6

        // Question Table Columns names
        private val TABLE_QUESTION = "QUESTION"
        private val QU_ID = "QU_ID"
        private val QU_TEXT = "QU_TEXT"
        private val QU_GENDER = "QU_GENDER"
        private val QU_CA_ID = "QU_CA_ID"
        private val QU_DATA1 = "QU_DATA1"
        private val QU_DATA2 = "QU_DATA2"
        private val QU_ENABLED = "QU_ENABLED"

        // Answer Table Columns names
        private val TABLE_ANSWER = "ANSWER"
        private val AN_ID = "AN_ID"
        private val AN_QU_ID = "AN_QU_ID"
        private val AN_PSEUDO = "AN_PSEUDO"
        private val AN_AGE = "AN_AGE"
        private val AN_GENDER = "AN_GENDER"
        private val AN_VALUE = "AN_VALUE"
        private val AN_DATE = "AN_DATE"

        // Feedback Table Columns names
        private val TABLE_FEEDBACK = "FEEDBACK"
        private val FE_ID = "FE_ID"
        private val FE_QU_ID = "FE_QU_ID"
        private val FE_TYPE = "FE_TYPE"
    }
}
