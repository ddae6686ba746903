/*
 * Stand-in for the sync server, which cannot be had here: see README, "Stand-ins".
 * One small program on the JDK's HTTP server: registration, backup, restore and signal, with its
 * state in memory, printing each request it gets and its answer.
 *
 *     java -cp target/classes server.SyncServer PORT [MESSAGES]
 *
 * MESSAGES names a file of server messages, one a line: title, text and address, split by tabs.
 * Each is delivered once to each client that signals.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SyncServer {

    /** One contact of an account: its vCard, the SHA-1 of it, the phone that sent it. */
    static final class Stored {
        byte[] vcard;
        String hash;
        String owner;
        boolean deleted;
    }

    static final class Account {
        String passwordHash;
        final Map<String, Stored> contacts = new LinkedHashMap<String, Stored>();
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** The account of each ClientID that registered: the app uses it as its subscription. */
    private final Map<String, Account> subscriptions = new HashMap<String, Account>();
    /** The status of each backup and restore job: 2 running, 3 completed, 5 cancelled. */
    private final Map<String, Integer> jobs = new HashMap<String, Integer>();
    private final List<String[]> messages = new ArrayList<String[]>();
    /** How many of the messages each client has had. */
    private final Map<String, Integer> delivered = new HashMap<String, Integer>();
    private int lastId = 1000;
    /**
     * Set by a test to hold the answer to a registration or a contact upload: the request meets
     * the test at the barrier when it arrives, and again before it is answered.
     */
    public static volatile CyclicBarrier hold;

    public static void main(String[] args) throws IOException {
        SyncServer sync = new SyncServer();
        if (args.length > 1) {
            for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                if (line.trim().length() > 0) {
                    sync.messages.add((line + "\t\t").split("\t", -1));
                }
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", sync::handle);
        // one thread a request, so a held answer does not hold up the others
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("Sync server on http://127.0.0.1:" + args[0] + "/ with " + sync.messages.size()
                + " messages");
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + path + "\n" + body.toString("UTF-8").trim());
        int code = 200;
        byte[] answer;
        try {
            CyclicBarrier held = hold;
            if (held != null && (path.equals("/") || path.contains("/backup/") && path.contains("/contact/"))) {
                held.await();
                held.await();
            }
            synchronized (this) {
                answer = answer(path.substring(1).split("/"), body.toByteArray());
            }
            if (answer == null) {
                code = 404;
                answer = new byte[0];
            }
        } catch (SecurityException e) {
            code = 401;
            answer = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            code = 400;
            answer = new byte[0];
        }
        System.out.println("=> " + code + " " + new String(answer, StandardCharsets.UTF_8).trim() + "\n");
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** The answer to the request at the path, or null when there is nothing at it. */
    private byte[] answer(String[] path, byte[] body) throws Exception {
        if (path.length == 1 && path[0].length() == 0) {
            return xml(register(parse(body)));
        }
        if (path.length == 1 && path[0].equals("signal")) {
            return xml(signal(parse(body).getAttribute("clientID")));
        }
        if (path.length < 5 || !path[0].equals("subscription")) {
            return null;
        }
        Account account = subscriptions.get(path[1]);
        if (account == null) {
            throw new SecurityException();
        }
        if (path.length == 5 && path[4].equals("status")) {
            // subscription/{s}/backup|restore/{id}/status
            return xml("<job-status id=\"" + path[3] + "\" status=\"" + jobs.get(path[3]) + "\"/>");
        }
        String device = path[3];
        if (path.length == 7 && path[4].equals("contact") && path[6].equals("delete")) {
            // subscription/{s}/device/{owner}/contact/{uid}/delete
            Stored contact = account.contacts.get(path[5]);
            if (contact == null || !contact.owner.equals(device)) {
                return null;
            }
            contact.deleted = true;
            return new byte[0];
        }
        String job = path[5];
        if (path.length == 6 && job.equals("new")) {
            // subscription/{s}/device/{d}/backup|restore/new
            String mode = parse(body).getAttribute("mode");
            String id = String.valueOf(++lastId);
            jobs.put(id, Integer.valueOf(2));
            StringBuilder list = new StringBuilder("<" + path[4] + "-response id=\"" + id + "\" mode=\"" + mode
                    + "\"><contacts>");
            for (Map.Entry<String, Stored> entry : account.contacts.entrySet()) {
                Stored contact = entry.getValue();
                list.append("<contact-info uid=\"" + entry.getKey() + "\" hash=\"" + contact.hash + "\""
                        + (contact.deleted ? " flag=\"deleted\"" : "") + " device_id=\"" + contact.owner + "\"/>");
            }
            return xml(list + "</contacts></" + path[4] + "-response>");
        }
        if (!jobs.containsKey(job)) {
            return null;
        }
        if (path.length == 7 && path[6].equals("signal")) {
            // subscription/{s}/device/{d}/backup|restore/{id}/signal
            jobs.put(job, Integer.valueOf(parse(body).getAttribute("id").equals("Completed") ? 3 : 5));
            return new byte[0];
        }
        if (path.length == 7 && path[6].equals("map")) {
            // subscription/{s}/device/{d}/restore/{id}/map: the restored contact's new uid
            Element map = parse(body);
            System.out.println("Mapped " + map.getAttribute("source_uid") + " of " + map.getAttribute("source_device_id")
                    + " to " + map.getAttribute("uid") + " on " + device);
            return new byte[0];
        }
        if (path.length == 8 && path[6].equals("contact") && path[4].equals("backup")) {
            // subscription/{s}/device/{d}/backup/{id}/contact/{uid}
            Stored contact = new Stored();
            contact.vcard = body;
            contact.hash = sha1(body);
            contact.owner = device;
            account.contacts.put(path[7], contact);
            return new byte[0];
        }
        if (path.length == 8 && path[6].equals("contact") && path[4].equals("restore")) {
            // subscription/{s}/device/{owner}/restore/{id}/contact/{uid}
            Stored contact = account.contacts.get(path[7]);
            return contact == null || !contact.owner.equals(device) ? null : contact.vcard;
        }
        return null;
    }

    /** GetDynamicIMEI gives a new id; Registration makes or checks the account of the ClientID. */
    private String register(Element request) {
        if (text(request, "Action").equals("GetDynamicIMEI")) {
            return "<Response><DynamicIMEI>" + (350000000000000L + ++lastId)
                    + "</DynamicIMEI><StatusCode>2000</StatusCode></Response>";
        }
        String name = text(request, "Account");
        String password = text(request, "Password");
        String client = text(request, "ClientID");
        Account account = accounts.get(name);
        int status = 2000;
        if (name.length() == 0 || password.length() == 0 || client.length() == 0) {
            status = 20201;
        } else if (text(request, "Asaction").equals("new")) {
            if (account != null) {
                status = 60504;
            } else {
                account = new Account();
                account.passwordHash = password;
                accounts.put(name, account);
            }
        } else if (account == null || !account.passwordHash.equals(password)) {
            status = 60505;
        }
        if (status == 2000) {
            subscriptions.put(client, account);
        }
        return "<Response><StatusCode>" + status + "</StatusCode></Response>";
    }

    /** The messages this client has not had yet. */
    private String signal(String client) {
        StringBuilder answer = new StringBuilder("<SignalResponse>");
        Integer had = delivered.get(client);
        for (int i = had == null ? 0 : had.intValue(); i < messages.size(); i++) {
            String[] message = messages.get(i);
            answer.append("<Message title=\"" + escape(message[0]) + "\" text=\"" + escape(message[1])
                    + "\" uri=\"" + escape(message[2]) + "\" language=\"en-US\"/>");
        }
        delivered.put(client, Integer.valueOf(messages.size()));
        return answer + "</SignalResponse>";
    }

    private static Element parse(byte[] body) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body))
                .getDocumentElement();
    }

    private static String text(Element parent, String name) {
        return parent.getElementsByTagName(name).getLength() == 0 ? ""
                : parent.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static byte[] xml(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
