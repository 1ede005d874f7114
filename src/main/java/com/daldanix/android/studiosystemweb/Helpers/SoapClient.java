/*
 * Wraps one SOAP web service behind five operations: running a SQL query against a named
 * connection string, uploading an image, testing the connection, fetching a Refno value and
 * fetching a document number from the Licznik method. init must run first, because it loads the
 * endpoint and optional HTTP Basic credentials from default shared preferences into static fields
 * that every request reads. Each operation has a private worker that builds a request with a given
 * service login, sends it and turns the reply into its result. Each operation also has a public or
 * package wrapper that calls the worker with the first credential pair and retries once with the
 * second pair when that attempt fails.
 */
package com.daldanix.android.studiosystemweb.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daldanix.android.studiosystemweb.Helpers.Classes.ssDataTable;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapClient {
    /**
     * Preference keys read by init: the stored base address, and the optional Basic-auth login and
     * password.
     */
    private static final String PREFERENCES_URL = "WSDL";
    private static final String PREFERENCES_URL_LOGIN = "save_url_login";
    private static final String PREFERENCES_URL_PASS = "save_url_pass";

    /**
     * Set to true by init only when a non-empty login is stored; while true, every request adds an
     * Authorization header built from authLogin and authPass.
     */
    private static boolean isSecured = false;

    private static String authLogin = "";
    private static String authPass = "";

    /**
     * Must be called before any request: it rebuilds URL from the stored base address plus the
     * fixed service path, so without it requests go to the bare initial URL. All fields are
     * static, so the last init on any instance applies to every instance. An empty stored login
     * leaves isSecured and the auth values as they were.
     */
    void init (Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference holds only the base address; the .asmx service path is always appended to
        // it here.
        URL = preferences.getString(PREFERENCES_URL, "https://demo.example");
        URL += ("/App_Webservice/StudioSystemWebService.asmx");

        String login = preferences.getString(PREFERENCES_URL_LOGIN, "");
        String password = preferences.getString(PREFERENCES_URL_PASS, "");

        // Only a non-empty login turns on HTTP Basic auth; the password is taken as stored, even
        // when empty.
        if (!login.equals("")) {
            authLogin = login;
            authPass = password;
            isSecured = true;
        }
    }

    /**
     * Each SOAP action below is NAMESPACE joined to the method name with "/"; it is passed to
     * HttpTransportSE.call alongside the request built for that method.
     */
    private static String NAMESPACE = "www.webservice.example";

    private static String METHOD_SELECT = "GetDataTableJSON";
    private static String METHOD_TEST = "TestujPolaczenieJSON";
    private static String METHOD_UPLOAD = "UploadImageJSON";
    private static String METHOD_REFNO = "Refno";
    private static String METHOD_LICZNIK = "Licznik";

    private static String SOAP_SELECT = NAMESPACE + "/" + METHOD_SELECT;
    private static String SOAP_TEST = NAMESPACE + "/" + METHOD_TEST;
    private static String SOAP_UPLOAD = NAMESPACE + "/" + METHOD_UPLOAD;
    private static String SOAP_REFNO = NAMESPACE + "/" + METHOD_REFNO;
    private static String SOAP_LICZNIK = NAMESPACE + "/" + METHOD_LICZNIK;

    private static String URL = "https://demo.example";

    /**
     * Two service credential pairs, sent as cUser and cPassword in the SOAP body; every wrapper
     * tries the first pair and falls back to the second.
     */
    private static String serviceLogin = "SERVICE_LOGIN";
    private static String servicePassword = "SERVICE_PASSWORD";

    private static String serviceLoginNew = "SERVICE_LOGIN_NEW";
    private static String servicePasswordNew = "SERVICE_PASSWORD_NEW";

    /**
     * Sent as UserName with the Select, Refno and Licznik requests.
     */
    private static String serviceUserName = "Unknown_Client";

    /*
        SELECT commands
     */

    private ssDataTable Select (String SQL, String connectionString, String login, String password) {
        // Logs the raw SQL at debug level, then builds a GetDataTableJSON request carrying the
        // login, password, UserName, the query text and the connection string name; the query goes
        // as plain text with no parameter binding.
        Log.d("SELECT", SQL);

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_SELECT);
        PropertyInfo pi;

        pi = new PropertyInfo();
        pi.setName("cUser");
        pi.setValue(login);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cPassword");
        pi.setValue(password);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("UserName");
        pi.setValue(serviceUserName);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cZapytanie");
        pi.setValue(SQL);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cConnectionString");
        pi.setValue(connectionString);
        Request.addProperty(pi);

        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet switches ksoap2 to its .NET-compatible encoding, matching the asmx endpoint.
        Envelope.dotNet = true;
        Envelope.setOutputSoapObject(Request);

        HttpTransportSE AndroidHttpTransport = new HttpTransportSE(URL);

        SoapPrimitive Resultado = null;
        // Stays "ERR" if the call or the cast throws, and ssDataTable.create then receives that
        // marker instead of a reply.
        String result = "ERR";

        try {
            // The header carries Base64 of "login:password" taken from preferences, separate from
            // the cUser/cPassword pair inside the SOAP body; getBytes uses the platform default
            // charset.
            if (isSecured) {
                List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((authLogin + ":" + authPass).getBytes())));

                AndroidHttpTransport.call(SOAP_SELECT, Envelope, headerList);
            } else {
                AndroidHttpTransport.call(SOAP_SELECT, Envelope);
            }

            // A reply that is not a SoapPrimitive throws ClassCastException, which is caught and
            // logged the same way as a network error.
            Resultado = (SoapPrimitive) Envelope.getResponse();
            result = Resultado.toString();
        } catch (Exception ex) {
            Diagnostics.error("SOAP_SELECT", ex.getMessage());
        }

        return ssDataTable.create(result);
    }

    /**
     * Retries with the second credential pair whenever the first table reports no success, so a
     * query that fails is sent twice. Any exception thrown here yields null instead of a table.
     */
    private ssDataTable Select(String SQL, String connectionString) {
        try {
            ssDataTable data = Select(SQL, connectionString, serviceLogin, servicePassword);
            if (!data.isSuccess()) {
                data = Select(SQL, connectionString, serviceLoginNew, servicePasswordNew);
            }

            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * SelectRoot and SelectCustom differ only in the connection string name sent to the server.
     */
    ssDataTable SelectRoot (String SQL) {
        return Select(SQL, "daldanixConnectionString");
    }

    ssDataTable SelectCustom (String SQL) {
        return Select(SQL, "customConnectionString");
    }

    /*
        UPLOAD commands
     */

    public String UploadImage (String Image, String Name, String login, String password) {
        // Sends the image and file name with the given login; the image is passed as a string
        // value, in whatever encoding the caller produced.
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_UPLOAD);
        PropertyInfo pi;

        pi = new PropertyInfo();
        pi.setName("cUser");
        pi.setValue(login);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cPassword");
        pi.setValue(password);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cImage");
        pi.setValue(Image);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cName");
        pi.setValue(Name);
        Request.addProperty(pi);

        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        Envelope.dotNet = true;
        Envelope.setOutputSoapObject(Request);

        HttpTransportSE AndroidHttpTransport = new HttpTransportSE(URL);

        SoapPrimitive Resultado;
        // Returns "ERR" when the call fails; otherwise it returns the text of the service's reply.
        String result = "ERR";

        try {
            if (isSecured) {
                List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((authLogin + ":" + authPass).getBytes())));

                AndroidHttpTransport.call(SOAP_UPLOAD, Envelope, headerList);
            } else {
                AndroidHttpTransport.call(SOAP_UPLOAD, Envelope);
            }

            Resultado = (SoapPrimitive) Envelope.getResponse();
            result = Resultado.toString();
        } catch (Exception ex) {
            Diagnostics.error("SOAP_IMAGE", ex.getMessage());
        }

        return result;
    }

    public String UploadImage (String Image, String Name) {
        try {
            String result = UploadImage(Image, Name, serviceLogin, servicePassword);
            // The == test matches only the "ERR" literal the worker starts with, since string
            // literals are interned. The second pair is therefore tried when the first call threw,
            // while a server reply reading ERR is a different String object and is returned as is.
            if (result == "ERR") {
                result = UploadImage(Image, Name, serviceLoginNew, servicePasswordNew);
            }

            return result;
        } catch (Exception e) {
            return "ERR";
        }
    }

    /*
        CHECK commands
     */

    private Boolean checkConnection (String login, String password) {
        // Sends only the two credentials; no UserName or other input goes with this request.
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_TEST);
        PropertyInfo pi;

        pi = new PropertyInfo();
        pi.setName("cUser");
        pi.setValue(login);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cPassword");
        pi.setValue(password);
        Request.addProperty(pi);

        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        Envelope.dotNet = true;
        Envelope.setOutputSoapObject(Request);

        HttpTransportSE AndroidHttpTransport = new HttpTransportSE(URL);

        SoapPrimitive Resultado;
        // Starts empty rather than "ERR", so a failed call leaves length 0 and the method reports
        // false.
        String result = "";

        try {
            if (isSecured) {
                List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((authLogin + ":" + authPass).getBytes())));

                AndroidHttpTransport.call(SOAP_TEST, Envelope, headerList);
            } else {
                AndroidHttpTransport.call(SOAP_TEST, Envelope);
            }
            
            Resultado = (SoapPrimitive) Envelope.getResponse();
            result = Resultado.toString();
        } catch (Exception ex) {
            Diagnostics.error("SOAP_CHECK", ex.getMessage());
        }

        // Any reply of at most one character counts as failure: a one-character reply such as "0"
        // gives false, and a two-character reply gives true. The content of the reply is not
        // inspected further.
        if (result.length() <= 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True if either credential pair gets a reply longer than one character; the second pair is
     * tried only after the first fails.
     */
    public Boolean checkConnection () {
        try {
            if (!checkConnection(serviceLogin, servicePassword)) {
                return checkConnection(serviceLoginNew, servicePasswordNew);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /*
        REFNOs commands
     */

    private String getRefno (String login, String password) {
        // Sends login, password and UserName with no other input, and returns the reply text or
        // "ERR".
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_REFNO);
        PropertyInfo pi;

        pi = new PropertyInfo();
        pi.setName("cUser");
        pi.setValue(login);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cPassword");
        pi.setValue(password);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("UserName");
        pi.setValue(serviceUserName);
        Request.addProperty(pi);

        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        Envelope.dotNet = true;
        Envelope.setOutputSoapObject(Request);

        HttpTransportSE AndroidHttpTransport = new HttpTransportSE(URL);

        SoapPrimitive Resultado;
        String result = "ERR";

        try {
            if (isSecured) {
                List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((authLogin + ":" + authPass).getBytes())));

                AndroidHttpTransport.call(SOAP_REFNO, Envelope, headerList);
            } else {
                AndroidHttpTransport.call(SOAP_REFNO, Envelope);
            }

            Resultado = (SoapPrimitive) Envelope.getResponse();
            result = Resultado.toString();
        } catch (Exception ex) {
            Diagnostics.error("SOAP_REFNO", ex.getMessage());
        }

        return result;
    }

    public String getRefno () {
        try {
            String result = getRefno(serviceLogin, servicePassword);
            // Uses the same reference test as UploadImage, so the fallback runs when the first
            // call threw.
            if (result == "ERR") {
                result = getRefno(serviceLoginNew, servicePasswordNew);
            }

            return result;
        } catch (Exception e) {
            return "ERR";
        }
    }

    /*
    NUMBERS commands
     */

    private String getNumerDokumentu (String Identyfikator, String Prefix, String Format, String login, String password) {
        // Identyfikator goes as cPrzed, Prefix as cTyp and Format as cFormat; the server-side
        // names differ from the Java names, so keep this mapping when changing either side.
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_LICZNIK);
        PropertyInfo pi;

        pi = new PropertyInfo();
        pi.setName("cUser");
        pi.setValue(login);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cPassword");
        pi.setValue(password);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("UserName");
        pi.setValue(serviceUserName);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cPrzed");
        pi.setValue(Identyfikator);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cTyp");
        pi.setValue(Prefix);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("cFormat");
        pi.setValue(Format);
        Request.addProperty(pi);

        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        Envelope.dotNet = true;
        Envelope.setOutputSoapObject(Request);

        HttpTransportSE AndroidHttpTransport = new HttpTransportSE(URL);

        SoapPrimitive Resultado;
        String result = "ERR";

        try {
            if (isSecured) {
                List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((authLogin + ":" + authPass).getBytes())));

                AndroidHttpTransport.call(SOAP_LICZNIK, Envelope, headerList);
            } else {
                AndroidHttpTransport.call(SOAP_LICZNIK, Envelope);
            }

            Resultado = (SoapPrimitive) Envelope.getResponse();
            result = Resultado.toString();
        } catch (Exception ex) {
            // Unlike the other workers, this one prints failures as a stack trace instead of using
            // Diagnostics, and result stays "ERR".
            ex.printStackTrace();
        }

        return result;
    }

    public String getNumerDokumentu (String Identyfikator, String Prefix, String Format) {
        try {
            String result = getNumerDokumentu(Identyfikator, Prefix, Format, serviceLogin, servicePassword);
            // Retries with the second pair only when the first attempt returned the initial "ERR"
            // literal, as in UploadImage.
            if (result == "ERR") {
                result = getNumerDokumentu(Identyfikator, Prefix, Format, serviceLoginNew, servicePasswordNew);
            }

            return result;
        } catch (Exception e) {
            return "ERR";
        }
    }

}
