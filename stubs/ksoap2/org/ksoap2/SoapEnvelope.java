/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: own code, with only
 * the members that the app calls. It speaks SOAP 1.1 over HTTP (see SoapSerializationEnvelope and
 * transport.HttpTransportSE).
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
