/*
 * Stand-in for the punch web service (AppWebService.asmx), which can't be had here: a small SOAP 1.1
 * service of its own on the JDK's HTTPS server, with the certificate for punchservice.example in
 * punchservice.p12 beside this folder, reached through a proxy of its own that tunnels each CONNECT to
 * it. It reads the employees from employees.csv, keeps the punches that it is sent while it runs, and
 * answers checkLogin, getStatus and doPunch. Run on its own: see the README; the tests start it
 * in-process.
 */
package punchservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PunchService implements HttpHandler {

    public static final String NAMESPACE = "http://www.punchservice.example/";
    public static final File EMPLOYEES = new File("stubs/punchservice/employees.csv");
    static final File KEYSTORE = new File("stubs/punchservice/punchservice.p12");
    static final char[] PASSWORD = "punchservice".toCharArray();

    final List<String> lines;
    final String[] columns;
    public final List<Map<String, String>> punches = new ArrayList<>();
    HttpsServer server;
    ServerSocket proxy;

    public PunchService(File employees) throws IOException {
        lines = Files.readAllLines(employees.toPath(), StandardCharsets.UTF_8);
        columns = lines.get(0).split(",");
    }

    public static void main(String[] args) throws Exception {
        new PunchService(EMPLOYEES).start(Integer.parseInt(args[0]));
        System.out.println("Punch web service stand-in: HTTPS proxy on 127.0.0.1:" + args[0]);
    }

    public PunchService start(int port) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(KEYSTORE, PASSWORD), PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/AppWebService.asmx", this);
        server.start();
        proxy = new ServerSocket(port, 50, server.getAddress().getAddress());
        daemon(this::tunnel);
        return this;
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** Answers each CONNECT on the proxy's port and pipes its bytes both ways to the HTTPS server. */
    void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                for (int end = 0, b; end < 4 && (b = in.read()) >= 0; ) {
                    end = b == (end % 2 == 0 ? '\r' : '\n') ? end + 1 : 0;
                }
                Socket target = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> pipe(client, target));
                daemon(() -> pipe(target, client));
            } catch (IOException e) {
                // the proxy was closed, or a caller went away
            }
        }
    }

    static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    Map<String, String> employee(String column, String value) {
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split(",");
            if (fields.length == columns.length && fields[indexOf(column)].equals(value)) {
                Map<String, String> employee = new HashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    employee.put(columns[i], fields[i]);
                }
                return employee;
            }
        }
        return null;
    }

    int indexOf(String column) {
        return List.of(columns).indexOf(column);
    }

    public synchronized String answer(String method, Map<String, String> params) throws Exception {
        switch (method) {
            case "checkLogin": {
                Map<String, String> employee = employee("Username", params.get("username"));
                JSONArray result = new JSONArray();
                if (employee != null && employee.get("Password").equals(params.get("password"))) {
                    JSONObject json = new JSONObject();
                    for (String column : columns) {
                        if (!column.equals("Username") && !column.equals("Password")) {
                            json.put(column, employee.get(column));
                        }
                    }
                    result.put(json.put("EmployeeID", Integer.parseInt(employee.get("EmployeeID"))));
                }
                return result.toString();
            }
            case "getStatus": {
                String status = "No";
                for (Map<String, String> punch : punches) {
                    if (punch.get("employeeid").equals(params.get("employeeid"))
                            && punch.get("date").equals(LocalDate.now().toString())) {
                        status = punch.get("punchtype");
                    }
                }
                return status;
            }
            case "doPunch": {
                if (employee("EmployeeID", params.get("employeeid")) == null) {
                    return "0";
                }
                params.put("date", LocalDate.now().toString());
                punches.add(params);
                return "" + punches.size();
            }
            default:
                throw new IllegalArgumentException("No method " + method);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String reply;
        int code = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
            Element call = next(body.getFirstChild());
            String method = call.getLocalName();
            if (!NAMESPACE.equals(call.getNamespaceURI())
                    || !("\"" + NAMESPACE + method + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction"))) {
                throw new IllegalArgumentException("SOAPAction and body name different methods");
            }
            Map<String, String> params = new HashMap<>();
            for (Element param = next(call.getFirstChild()); param != null; param = next(param.getNextSibling())) {
                params.put(param.getLocalName(), param.getTextContent());
            }
            reply = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
                    + SoapSerializationEnvelope.escape(answer(method, params))
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            code = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + SoapSerializationEnvelope.escape("" + e) + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SoapEnvelope.ENV
                + "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Element next(Node node) {
        while (node != null && !(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }
}
