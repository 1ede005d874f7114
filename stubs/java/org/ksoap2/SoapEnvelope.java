/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by any registry here): a SOAP 1.1 envelope that
 * writes its request and reads the response. Only what the app calls, and what HttpTransportSE needs.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The whole request document. */
    public abstract String writeRequest();

    /** Reads a response document; a SOAP fault throws. */
    public abstract void readResponse(InputStream in) throws IOException;
}
