// Stand-in for the game's question service (an ASMX SOAP service), which isn't rebuilt here:
// GetQuestions answers the rows of questions.tsv; RegisterAnswer, RegisterFeedback and
// RegisterQuestionSuggestion record and print what they receive.
// Start: java -cp target/classes wspourcombientu.WsGetInfo [port]
package wspourcombientu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WsGetInfo {
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Each call received: the method under "method", then its parameters. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public WsGetInfo(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wspourcombientu/wsgetinfo.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Question service at " + new WsGetInfo(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element method = element(factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild());
            String name = method.getLocalName();
            Map<String, String> call = new LinkedHashMap<>();
            call.put("method", name);
            for (Element p = element(method.getFirstChild()); p != null; p = element(p.getNextSibling())) {
                if (NAMESPACE.equals(p.getNamespaceURI())) {
                    call.put(p.getLocalName(), p.getTextContent());
                }
            }
            String result;
            if (!NAMESPACE.equals(method.getNamespaceURI())) {
                throw new IllegalArgumentException("unknown namespace " + method.getNamespaceURI());
            } else if (name.equals("GetQuestions")) {
                result = questions();
            } else if (name.matches("Register(Answer|Feedback|QuestionSuggestion)")) {
                received.add(call);
                System.out.println("WsGetInfo received " + call);
                result = "true";
            } else {
                throw new IllegalArgumentException("unknown method " + name);
            }
            body = "<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>" + result
                    + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** questions.tsv: a header line of column names, then one question a line. */
    private static String questions() throws IOException {
        StringBuilder rows = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WsGetInfo.class.getResourceAsStream("questions.tsv"), StandardCharsets.UTF_8))) {
            String[] columns = in.readLine().split("\t");
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] cells = line.split("\t", -1);
                rows.append("<Question>");
                for (int i = 0; i < columns.length; i++) {
                    rows.append('<').append(columns[i]).append('>').append(escape(cells[i]))
                            .append("</").append(columns[i]).append('>');
                }
                rows.append("</Question>");
            }
        }
        return rows.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static Element element(Node node) {
        while (node != null && !(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }
}
