/*
 * Stand-in for the app's server (MyApp.SERVER), which can't be had here: a small working
 * replacement on the JDK's com.sun.net.httpserver, answering what the app asks.
 *   GET /lcbzb/index/date/DATE/ver/VER  XML (UTF-8): a <fund> (date1, name, yearlyrate) for every
 *       record dated on or after DATE (every record when DATE is later than today), and a
 *       <fundprofile> (name, color) for every profile. VER is not checked.
 *   GET /lcbzb/news  the page news.html beside the data file.
 *   Anything else: 404.
 * Data: a text file, one record a line, "fund|NAME|DAYS_BEFORE_TODAY|YEARLY_RATE" or
 * "fundprofile|NAME|R,G,B"; it is read anew for every request.
 * Run alone: java stubs/FundServer.java PORT [DATAFILE]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FundServer {
    private static final Pattern INDEX = Pattern.compile("/lcbzb/index/date/([^/]+)/ver/[^/]+");

    private final HttpServer server;
    private final Path data;
    /** The paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile CountDownLatch gate = new CountDownLatch(0);

    public FundServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        release();
        server.stop(0);
    }

    /** Answers wait from now until release(). */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    public void release() {
        gate.countDown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            gate.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        Matcher m = INDEX.matcher(path);
        if (m.matches()) {
            type = "text/xml; charset=utf-8";
            body = index(m.group(1)).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/lcbzb/news")) {
            body = Files.readAllBytes(data.resolveSibling("news.html"));
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String index(String from) throws IOException {
        LocalDate today = LocalDate.now();
        boolean all = from.compareTo(today.toString()) > 0;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<funds>\n");
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("fund")) {
                String date = today.minusDays(Integer.parseInt(f[2].trim())).toString();
                if (all || date.compareTo(from) >= 0) {
                    xml.append("<fund><date1>").append(date).append("</date1><name>").append(escape(f[1]))
                            .append("</name><yearlyrate>").append(f[3].trim()).append("</yearlyrate></fund>\n");
                }
            } else if (f[0].equals("fundprofile")) {
                xml.append("<fundprofile><name>").append(escape(f[1])).append("</name><color>")
                        .append(f[2].trim()).append("</color></fundprofile>\n");
            }
        }
        return xml.append("</funds>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/funds.txt");
        FundServer s = new FundServer(Integer.parseInt(args[0]), data);
        System.out.println("serving " + data + " at " + s.url());
    }
}
