// Replacement for ksoap2's SoapSerializationEnvelope, which no registry here serves: writes the
// request as a SOAP 1.1 envelope and reads the response body with the platform's DOM parser.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Properties are written in the method's namespace, as an ASMX service reads them. */
    public boolean dotNet;
    private SoapObject bodyOut;
    private Object bodyIn;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** What lies inside the method's response element: its first child. */
    public Object getResponse() {
        return ((SoapObject) bodyIn).getProperty(0);
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body><" + bodyOut.name + " xmlns=\"" + bodyOut.namespace + "\">");
        for (int i = 0; i < bodyOut.names.size(); i++) {
            String name = bodyOut.names.get(i);
            xml.append('<').append(name).append(dotNet ? ">" : " xmlns=\"\">")
                    .append(String.valueOf(bodyOut.values.get(i)).replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads a response envelope; a SOAP fault, or what isn't an envelope, throws. */
    public void parse(InputStream in) throws IOException {
        Element response;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            response = element(factory.newDocumentBuilder().parse(in).getDocumentElement()
                    .getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild());
        } catch (Exception e) {
            throw new IOException("unreadable SOAP response", e);
        }
        if (response == null || ("Fault".equals(response.getLocalName()) && ENV.equals(response.getNamespaceURI()))) {
            throw new IOException("SOAP fault: " + (response == null ? "empty body" : response.getTextContent()));
        }
        bodyIn = read(response);
    }

    private static Object read(Element element) {
        if (element(element.getFirstChild()) == null) {
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = element(element.getFirstChild()); child != null; child = element(child.getNextSibling())) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static Element element(Node node) {
        while (node != null && !(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }
}
