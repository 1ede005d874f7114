/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by any registry here): writes the
 * SoapObject as the body of a SOAP 1.1 request (.NET style when dotNet is set: the parameters in the
 * method's namespace) and reads the response's result element into a SoapPrimitive.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    private SoapObject bodyOut;
    private Object response;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Only the first element inside the response wrapper is kept, as a SoapPrimitive of its text,
     * or null when there is none; ksoap2's getResponse gives a Vector of all results when several
     * are present, and there it throws a SoapFault received from the service.
     */
    public Object getResponse() {
        return response;
    }

    @Override
    public String writeRequest() {
        String method = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body><").append(method)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo property : bodyOut.properties) {
            String value = property.value == null ? "" : escape(property.value.toString());
            xml.append('<').append(property.name).append('>').append(value).append("</").append(property.name).append('>');
        }
        return xml.append("</").append(method).append("></soap:Body></soap:Envelope>").toString();
    }

    @Override
    public void readResponse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            body = firstChild(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
        } catch (Exception e) {
            throw new IOException("Not a SOAP response: " + e.getMessage(), e);
        }
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            throw new IOException("Empty SOAP response");
        }
        if ("Fault".equals(content.getLocalName())) {
            Element faultString = firstChild(content, "faultstring");
            throw new IOException("SOAP fault: " + (faultString == null ? "" : faultString.getTextContent()));
        }
        Element result = firstChild(content, null);
        response = result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
