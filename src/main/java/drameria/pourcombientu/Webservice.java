/*
 * Wraps calls to one SOAP web service at URL: one fetches questions, and three send an answer, a
 * feedback or a question suggestion. Each call builds a SoapObject for a named operation under
 * NAMESPACE, puts it in a SOAP 1.1 envelope and posts it over HttpTransportSE, with the SOAPAction
 * made of NAMESPACE plus the operation name. No connection or state is kept between calls, and
 * callers share one instance obtained through getInstance. Failures are printed and turned into
 * null or false rather than thrown.
 */
package drameria.pourcombientu;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import drameria.pourcombientu.data.Answer;
import drameria.pourcombientu.data.Feedback;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Webservice {
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Read each time a transport is built, so changing it affects every later call.
     */
    public static String URL = "http://webservice.example/wspourcombientu/wsgetinfo.asmx";
    private static Webservice instance = null;

    private Webservice(){
    };

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static Webservice getInstance() {
        if (instance == null) {
            instance = new Webservice();
        }
        return instance;
    }

    /**
     * Returns the GetQuestions response body as a raw SoapObject for the caller to walk. Returns
     * null if any step fails, including when the response is not a SoapObject.
     */
    public SoapObject getAllQuestions(){

        SoapObject resultsRequestSOAP = null;
        try {

            SoapObject rpc = new SoapObject(NAMESPACE, "GetQuestions");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // Tells ksoap2 to encode the request the way .NET ASMX services expect.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(rpc);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            // Blocks until the HTTP exchange ends, then leaves the reply in the envelope.
            androidHttpTransport.call(NAMESPACE + "GetQuestions", envelope);

            resultsRequestSOAP = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultsRequestSOAP;
    }

    /**
     * Returns true once RegisterAnswer is sent without an exception, and false if the date cannot
     * be parsed or the call fails. The reply body is never read.
     */
    public Boolean setAnswer(Answer answer){
        //parsing date to compute timestamp
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Timestamp timeStamp = null;

        try {
            // Parsed in the default time zone. Text that does not begin with the pattern, or a
            // null date, throws here and makes the method return false before any request is sent.
            Date date = formatter.parse(answer.getDate());
            timeStamp = new Timestamp(date.getTime());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            // Converts milliseconds to whole seconds since the epoch and drops the remainder, so a
            // getTime of 1500 gives "1".
            String timeStampString = String.valueOf(timeStamp.getTime() / 1000);

            SoapObject rpc = new SoapObject(NAMESPACE, "RegisterAnswer");

            rpc.addProperty("AN_QU_ID", answer.getQuestionId());
            rpc.addProperty("AN_PSEUDO", answer.getPseudo());
            rpc.addProperty("AN_AGE", answer.getAge());
            rpc.addProperty("AN_GENDER", answer.getGender());
            rpc.addProperty("AN_VALUE", answer.getValue());
            rpc.addProperty("TIMESTAMP", timeStampString);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(rpc);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + "RegisterAnswer", envelope);


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Sends the question id and the feedback type, returning true when the call completes without
     * an exception and false otherwise.
     */
    public Boolean setFeedback(Feedback feedback){
        try {

            SoapObject rpc = new SoapObject(NAMESPACE, "RegisterFeedback");

            rpc.addProperty("FE_QU_ID", feedback.getQuestionId());
            rpc.addProperty("FE_TYPE", feedback.getType());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(rpc);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + "RegisterFeedback", envelope);


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Sends the suggestion text unchanged as QU_TEXT, with the same true/false result as
     * setFeedback.
     */
    public Boolean setSuggestion(String suggestion){
        try {

            SoapObject rpc = new SoapObject(NAMESPACE, "RegisterQuestionSuggestion");

            rpc.addProperty("QU_TEXT", suggestion);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(rpc);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + "RegisterQuestionSuggestion", envelope);


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
