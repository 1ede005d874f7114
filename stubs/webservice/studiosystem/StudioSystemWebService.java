/*
 * Stand-in for the Studio System SOAP web service (/App_Webservice/StudioSystemWebService.asmx), which can't
 * be had here. Answers the five SOAP 1.1 methods that the app's SoapClient calls, for the one service
 * account given in its settings (a SOAP fault otherwise):
 *   GetDataTableJSON     runs cZapytanie on the in-memory H2 database named by cConnectionString (one per name;
 *                        the one of daldanixConnectionString seeded from the seed SQL file) and answers
 *                        {"TABELA":[{"COLUMN":"value",...}]}, or "Brak danych" when there are no rows;
 *   TestujPolaczenieJSON answers "OK";
 *   Refno                a new reference number each call;
 *   Licznik              the next number of counter cPrzed, as cTyp and the number in the DecimalFormat cFormat;
 *   UploadImageJSON      stores the base64-decoded cImage under the name cName in the upload folder.
 * Start: StudioSystemWebService <port> <login> <password> <seed.sql> [<upload folder, default target/uploads>]
 */
package studiosystem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.h2.tools.RunScript;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

public class StudioSystemWebService {

    public static final String PATH = "/App_Webservice/StudioSystemWebService.asmx";
    private static final String SEEDED_DATABASE = "daldanixConnectionString";
    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";

    private final HttpServer server;
    private final String login;
    private final String password;
    private final Path seed;
    private final Path uploads;
    private final AtomicLong refno = new AtomicLong();
    private final Map<String, Long> counters = new HashMap<String, Long>();
    private final Map<String, Connection> databases = new HashMap<String, Connection>();

    public StudioSystemWebService(int port, String login, String password, Path seed, Path uploads) throws IOException {
        this.login = login;
        this.password = password;
        this.seed = seed;
        this.uploads = uploads;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        StudioSystemWebService service = new StudioSystemWebService(Integer.parseInt(args[0]), args[1], args[2],
                Paths.get(args[3]), Paths.get(args.length > 4 ? args[4] : "target/uploads"));
        service.start();
        System.out.println("Studio System web service stand-in: " + service.address() + PATH);
    }

    public void start() {
        server.start();
    }

    public synchronized void stop() throws SQLException {
        server.stop(0);
        for (Connection connection : databases.values()) {
            connection.close();
        }
    }

    /** The address to store in the app's WSDL preference. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void respond(HttpExchange exchange) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String method = action.substring(action.lastIndexOf('/') + 1);
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            Element request = child(child(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement(), "Body"), null);
            Map<String, String> parameters = new HashMap<String, String>();
            for (Element parameter = child(request, null); parameter != null; parameter = next(parameter)) {
                parameters.put(parameter.getLocalName(), parameter.getTextContent());
            }
            if (!login.equals(parameters.get("cUser")) || !password.equals(parameters.get("cPassword"))) {
                throw new IllegalArgumentException("Nieprawidłowy użytkownik lub hasło usługi");
            }
            body = String.format("<%1$sResponse xmlns=\"%2$s\"><%1$sResult>%3$s</%1$sResult></%1$sResponse>",
                    method, escape(request.getNamespaceURI()), escape(answer(method, parameters)));
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = String.format(ENVELOPE, body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String method, Map<String, String> parameters) throws Exception {
        switch (method) {
            case "GetDataTableJSON":
                return select(parameters.get("cConnectionString"), parameters.get("cZapytanie"));
            case "TestujPolaczenieJSON":
                return "OK";
            case "Refno":
                return String.valueOf(refno.incrementAndGet());
            case "Licznik":
                return parameters.get("cTyp") + new DecimalFormat(parameters.get("cFormat")).format(nextNumber(parameters.get("cPrzed")));
            case "UploadImageJSON":
                Files.createDirectories(uploads);
                Files.write(uploads.resolve(parameters.get("cName")), Base64.getMimeDecoder().decode(parameters.get("cImage")));
                return "OK";
            default:
                throw new IllegalArgumentException("Nieznana metoda: " + method);
        }
    }

    private synchronized long nextNumber(String counter) {
        return counters.merge(counter, 1L, Long::sum);
    }

    private synchronized String select(String database, String sql) throws Exception {
        Connection connection = databases.get(database);
        if (connection == null) {
            connection = new org.h2.Driver().connect("jdbc:h2:mem:", new Properties());
            if (SEEDED_DATABASE.equals(database)) {
                try (Reader script = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
                    RunScript.execute(connection, script);
                }
            }
            databases.put(database, connection);
        }
        StringBuilder json = new StringBuilder();
        try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
            ResultSetMetaData columns = rows.getMetaData();
            while (rows.next()) {
                json.append(json.length() == 0 ? "{\"TABELA\":[{" : ",{");
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    String value = rows.getString(i);
                    json.append(i > 1 ? "," : "").append(quote(columns.getColumnLabel(i))).append(':')
                            .append(value == null ? "null" : quote(value));
                }
                json.append('}');
            }
        }
        return json.length() == 0 ? "Brak danych" : json.append("]}").toString();
    }

    private static Element child(Element parent, String localName) {
        return element(parent.getFirstChild(), localName);
    }

    private static Element next(Element element) {
        return element(element.getNextSibling(), null);
    }

    /** The first element from that node on among its siblings, of that local name unless null. */
    private static Element element(Node node, String localName) {
        while (node != null && !(node instanceof Element && (localName == null || localName.equals(node.getLocalName())))) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
