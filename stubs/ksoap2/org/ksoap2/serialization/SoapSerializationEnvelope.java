/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes the request
 * as a SOAP 1.1 envelope and reads the result, or the fault, of the reply.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** The parameters are written in the method's namespace, as .NET services read them; always so here. */
    public boolean dotNet;
    SoapObject bodyOut;
    SoapPrimitive response;

    /** Only SOAP 1.1 (VER11) is spoken. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public Object getResponse() {
        return response;
    }

    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body><").append(bodyOut.name)
                .append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo property : bodyOut.properties) {
            xml.append('<').append(property.name).append('>')
                    .append(property.value == null ? "" : escape(property.value.toString()))
                    .append("</").append(property.name).append('>');
        }
        return xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Keeps the text of the reply's result element; a SOAP fault is thrown. */
    public void parse(InputStream reply) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(reply).getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Not a SOAP reply", e);
        }
        Element answer = body == null ? null : firstElement(body);
        if (answer == null) {
            throw new IOException("Empty SOAP reply");
        }
        if (ENV.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
            throw new IOException("SOAP fault: " + answer.getTextContent().trim());
        }
        Element result = firstElement(answer);
        response = new SoapPrimitive(result == null ? "" : result.getTextContent());
    }

    static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
