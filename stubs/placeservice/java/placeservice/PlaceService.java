/*
 * Replacement of the place's SOAP web service (not the real one, which can't be had here): a
 * small HTTP server on this machine that answers the actions that
 * com.pribedor.placeapp.utils.WebServiceCommunicator.getHeader names. Each action's reply is the
 * list of <result> elements that the app's parse methods read, taken from the data files that
 * ship beside it (data/*.xml, one a part of the app) and from what the app has sent since the
 * server started.
 */
package placeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PlaceService {

    /** The field of a row that is the text of its result element rather than a child element. */
    public static final String TEXT = "#text";

    /** A record: its fields in order, name to text. */
    public static class Row extends LinkedHashMap<String, String> {
        public static Row text(String text) {
            Row row = new Row();
            row.put(TEXT, text);
            return row;
        }

        public String field(String name) {
            String value = get(name);
            return value == null ? "" : value;
        }
    }

    /** What an action does with its request's parameters; it returns the reply's results. */
    public interface Action {
        List<Row> answer(PlaceService service, Map<String, String> request);
    }

    private final Map<String, List<Row>> tables = new LinkedHashMap<>();
    private final Map<String, Action> actions = new LinkedHashMap<>();
    /** Every request received, in order: its action and its parameters (tests and runs read it). */
    public final List<Map<String, String>> received = new ArrayList<>();
    private HttpServer server;

    /** A server over the data files of a folder; their tables of the same name add up. */
    public PlaceService(File dataFolder) throws Exception {
        File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".xml"));
        Arrays.sort(files);
        for (File file : files) {
            load(file);
        }
        PlaceActions.register(this);
    }

    private void load(File data) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
        NodeList tableList = doc.getDocumentElement().getElementsByTagName("table");
        for (int i = 0; i < tableList.getLength(); i++) {
            Element table = (Element) tableList.item(i);
            List<Row> rows = table(table.getAttribute("name"));
            for (Element result : children(table)) {
                Row row = new Row();
                for (Element field : children(result)) {
                    row.put(field.getTagName(), field.getTextContent());
                }
                rows.add(row);
            }
        }
    }

    /** The rows of a table; an unknown table is empty. */
    public synchronized List<Row> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of a table whose field holds the value, or null. */
    public synchronized Row find(String table, String field, String value) {
        for (Row row : table(table)) {
            if (row.field(field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows of a table whose fields hold the values of the given (field, value) pairs. */
    public synchronized List<Row> select(String table, String... fieldsAndValues) {
        List<Row> rows = new ArrayList<>();
        for (Row row : table(table)) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= row.field(fieldsAndValues[i]).equals(fieldsAndValues[i + 1]);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    public synchronized void insert(String table, Row row) {
        table(table).add(row);
    }

    public void action(String name, Action action) {
        actions.put(name, action);
    }

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/MobileApplication/PlaceServiceV8.asmx";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            String name = soapAction == null ? "" : soapAction.replace("\"", "").replaceFirst("^.*/", "");
            Action action = actions.get(name);
            Map<String, String> request = parameters(read(exchange.getRequestBody()), name);
            synchronized (this) {
                received.add(request);
            }
            if (action == null) {
                status = 500;
                reply = fault("Unknown SOAPAction " + soapAction);
            } else {
                List<Row> results;
                synchronized (this) {
                    results = action.answer(this, request);
                }
                reply = envelope(name, results);
            }
        } catch (Exception e) {
            status = 500;
            reply = fault(String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The request's parameters: the children of the action's element, by local name, and "action". */
    static Map<String, String> parameters(String body, String name) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
        Map<String, String> request = new LinkedHashMap<>();
        request.put("action", name);
        NodeList list = doc.getElementsByTagNameNS("*", name);
        if (list.getLength() > 0) {
            for (Element child : children((Element) list.item(0))) {
                request.put(child.getLocalName(), child.getTextContent());
            }
        }
        return request;
    }

    static String envelope(String name, List<Row> results) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element envelope = doc.createElement("soap:Envelope");
        envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        doc.appendChild(envelope);
        Element body = doc.createElement("soap:Body");
        envelope.appendChild(body);
        Element response = doc.createElement(name + "Response");
        response.setAttribute("xmlns", "http://tempuri.org/");
        body.appendChild(response);
        Element list = doc.createElement(name + "Result");
        response.appendChild(list);
        for (Row row : results) {
            Element result = doc.createElement("result");
            if (row.containsKey(TEXT)) {
                result.setTextContent(row.get(TEXT));
            }
            for (Map.Entry<String, String> field : row.entrySet()) {
                if (field.getKey().equals(TEXT)) {
                    continue;
                }
                Element element = doc.createElement(field.getKey());
                element.setTextContent(field.getValue());
                result.appendChild(element);
            }
            list.appendChild(result);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                + message.replace("&", "&amp;").replace("<", "&lt;")
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) node);
            }
        }
        return list;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs the server alone: PlaceService [port], over the data of stubs/placeservice/data. */
    public static void main(String[] args) throws Exception {
        PlaceService service = new PlaceService(new File("stubs/placeservice/data"));
        System.out.println(service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
