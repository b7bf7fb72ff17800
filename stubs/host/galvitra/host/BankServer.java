/*
 * Serves every request from one handler that merges query and form fields, finds the session only
 * when both cookies match, and routes by path. index.php creates the session, image.php draws its
 * captcha, confirm.php spends that captcha and logs in, and work1 and work3 render pages from the
 * properties. The api queries parse those same pages back with ROW and the alert pattern, so the
 * markup built by row, balancePage and loginResult must keep matching them.
 */
package galvitra.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the two servers the app talks to and that can't be had here: the bank's web site
 * (eccp.poste.dz: index.php, image.php, confirm.php, work1.php, work3.php) and the app's API
 * (AppConfig.apiBaseUrl: hello, LOGIN, BALANCE, STATEMENT; here under /api/). JDK HttpServer on
 * 127.0.0.1, free port. Accounts and operations come from bank-data.properties next to this class.
 * Bank forms: confirm.php takes account, password, captcha; work3.php takes from, to (dd/MM/yyyy).
 * API form: query, account, page (the bank page to read), timestamp.
 */
public class BankServer {
    /** Status of a login page and the sentence the bank page shows for it. */
    private static final String[][] LOGIN_MESSAGES = {
            {"LOGGED_IN", "Bienvenue"},
            {"WRONG_CAPTCHA", "Code de sécurité incorrect"},
            {"WRONG_CREDENTIALS", "Identifiant ou mot de passe incorrect"},
            {"TOO_MANY_ATTEMPTS", "Trop de tentatives, veuillez réessayer plus tard"},
            {"ACCESS_DENIED", "Accès refusé à ce compte"}};
    private static final String NUM = "(-?\\d+(?:\\.\\d+)?)";
    /** One operation row: date, nature, debit, credit, fees, fromAccount, running balance. */
    private static final Pattern ROW = Pattern.compile("<tr class=\"op\"><td>(\\d\\d/\\d\\d/\\d\\d)</td><td>([^<]*)</td><td>"
            + NUM + "</td><td>" + NUM + "</td><td>" + NUM + "</td><td>(\\d*)</td><td>" + NUM + "</td></tr>");
    private static final String UNKNOWN = "{\"status\":\"UNKNOWN\"}";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static class Session {
        final String cookie;
        volatile String captcha, account;

        Session(String cookie) { this.cookie = cookie; }
    }

    private final HttpServer server;
    private final Properties data = new Properties();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> wrongPasswords = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String helloAction = "none";

    private BankServer() throws IOException {
        try (InputStream in = BankServer.class.getResourceAsStream("bank-data.properties")) {
            data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static BankServer start() {
        try {
            BankServer bank = new BankServer();
            bank.server.start();
            return bank;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Action of the next hello replies: none (default), displaypage, forcepage, forceupdate. */
    public void setHelloAction(String action) {
        helloAction = action;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Code of the last captcha image sent to that session, null when none is pending. */
    public String captchaOf(String phpsessid) {
        Session s = sessions.get(phpsessid);
        return s == null ? null : s.captcha;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> in = fields(ex);
            Session s = session(ex);
            String path = ex.getRequestURI().getPath();
            boolean loggedIn = s != null && s.account != null;
            if (path.startsWith("/api"))
                reply(ex, 200, "application/json; charset=utf-8", api(in).getBytes(StandardCharsets.UTF_8));
            else if (path.equals("/index.php"))
                index(ex);
            else if (path.equals("/image.php") && s != null)
                reply(ex, 200, "image/png", image(s));
            else if (path.equals("/image.php"))
                html(ex, page("Session expirée", "<p>Votre session a expiré.</p>"));
            else if (path.equals("/confirm.php"))
                html(ex, s == null ? loginPage() : confirm(s, in));
            else if (path.equals("/work1.php"))
                html(ex, loggedIn ? balancePage(s.account) : loginPage());
            else if (path.equals("/work3.php"))
                html(ex, loggedIn ? statementPage(s.account, in.get("from"), in.get("to")) : loginPage());
            else if (path.equals("/page.html"))
                html(ex, page("Information", "<p>Le service CCP sera en maintenance dimanche de 2h à 4h.</p>"));
            else
                reply(ex, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(ex, 500, "text/html", ("<html><body>" + e + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- bank site ----

    private void index(HttpExchange ex) throws IOException {
        String id = new BigInteger(130, random).toString(36);
        String cookie = new BigInteger(160, random).toString(36);
        sessions.put(id, new Session(cookie));
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + id + "; path=/");
        ex.getResponseHeaders().add("Set-Cookie", "cookiesession1=" + cookie + "; path=/");
        html(ex, loginPage());
    }

    private byte[] image(Session s) throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++)
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        s.captcha = code.toString();
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.GRAY);
        for (int i = 0; i < 6; i++)
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(s.captcha, 14, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Captcha first (each code serves once), then account, blocked flag, attempts, password. */
    private String confirm(Session s, Map<String, String> in) {
        String account = in.getOrDefault("account", "");
        String code = s.captcha;
        s.captcha = null;
        if (code == null || !code.equalsIgnoreCase(in.get("captcha")))
            return loginResult(1, "");
        String password = data.getProperty(account + ".password");
        if (password == null)
            return loginResult(2, "");
        if (Boolean.parseBoolean(data.getProperty(account + ".blocked")))
            return loginResult(4, "");
        int wrong = wrongPasswords.getOrDefault(account, 0);
        if (wrong >= 3 || !password.equals(in.get("password"))) {
            wrongPasswords.put(account, ++wrong);
            return loginResult(wrong >= 3 ? 3 : 2, "");
        }
        wrongPasswords.remove(account);
        s.account = account;
        return loginResult(0, " " + data.getProperty(account + ".owner"));
    }

    private static String loginResult(int i, String more) {
        return page("Espace client", "<div class=\"alert\">" + LOGIN_MESSAGES[i][1] + more + "</div>");
    }

    private static String loginPage() {
        return page("Connexion", "<form method=\"post\" action=\"confirm.php\"><input name=\"account\">"
                + "<input name=\"password\" type=\"password\"><img src=\"image.php\"><input name=\"captcha\"></form>");
    }

    private String balancePage(String account) {
        List<String[]> ops = operations(account);
        String today = new SimpleDateFormat("dd/MM/yy", Locale.US).format(new Date());
        return page("Solde", header(account) + "<p>Solde au <span id=\"date\">" + today + "</span> : <span id=\"balance\">"
                + data.getProperty(account + ".balance") + "</span> DA</p><h2>Dernière opération</h2><table id=\"last\">"
                + (ops.isEmpty() ? "" : row(ops.get(ops.size() - 1))) + "</table>");
    }

    /** Operations dated from..to inclusive (dd/MM/yyyy; a missing or bad bound is open). */
    private String statementPage(String account, String from, String to) {
        Date start = date(from, "dd/MM/yyyy");
        Date end = date(to, "dd/MM/yyyy");
        StringBuilder rows = new StringBuilder();
        for (String[] op : operations(account)) {
            Date d = date(op[0], "dd/MM/yy");
            if ((start == null || !d.before(start)) && (end == null || !d.after(end)))
                rows.append(row(op));
        }
        return page("Relevé", header(account) + "<table id=\"statement\">" + rows + "</table>");
    }

    private String header(String account) {
        return "<h1>Compte " + account + "</h1><p>Titulaire : " + data.getProperty(account + ".owner") + "</p>";
    }

    private List<String[]> operations(String account) {
        List<String[]> ops = new ArrayList<>();
        for (int i = 1; data.getProperty(account + ".op." + i) != null; i++)
            ops.add(data.getProperty(account + ".op." + i).split(";"));
        return ops;
    }

    private static String row(String[] op) {
        return "<tr class=\"op\"><td>" + String.join("</td><td>", op) + "</td></tr>";
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    // ---- API ----

    private String api(Map<String, String> in) {
        if (!in.getOrDefault("timestamp", "").matches("\\d+"))
            return "{\"status\":\"ERROR\",\"error\":\"missing timestamp\"}";
        String page = in.getOrDefault("page", "");
        switch (in.getOrDefault("query", "")) {
            case "hello":
                return "{\"action\":" + q(helloAction) + ",\"welcomemsg_fr\":" + q(data.getProperty("welcomemsg_fr"))
                        + ",\"welcomemsg_ar\":" + q(data.getProperty("welcomemsg_ar")) + ",\"url\":" + q(url("/page.html"))
                        + ",\"playstorepackage\":\"galvitra.app\"}";
            case "LOGIN":
                Matcher alert = Pattern.compile("<div class=\"alert\">([^<]*)</div>").matcher(page);
                if (alert.find())
                    for (String[] m : LOGIN_MESSAGES)
                        if (alert.group(1).startsWith(m[1]))
                            return "{\"status\":" + q(m[0]) + "}";
                return UNKNOWN;
            case "BALANCE":
                Matcher balance = Pattern.compile("<span id=\"date\">(\\d\\d/\\d\\d/\\d\\d)</span> : <span id=\"balance\">" + NUM + "</span>").matcher(page);
                Matcher op = ROW.matcher(page);
                if (!balance.find() || !op.find())
                    return UNKNOWN;
                String details = "{\"transactionNature\":" + q(op.group(2)) + ",\"transactionDebit\":" + op.group(3)
                        + ",\"transactionCredit\":" + op.group(4) + ",\"transactionFees\":" + op.group(5)
                        + ",\"fromAccount\":" + q(op.group(6)) + "}";
                return "{\"newBalance\":" + balance.group(2) + ",\"extractionDate\":" + q(balance.group(1))
                        + ",\"balanceDetails\":" + q(details) + "}";
            case "STATEMENT":
                if (!page.contains("<table id=\"statement\">"))
                    return UNKNOWN;
                StringBuilder tx = new StringBuilder();
                for (Matcher r = ROW.matcher(page); r.find(); )
                    tx.append(tx.length() == 0 ? "" : ",").append("{\"txDate\":").append(q(r.group(1)))
                            .append(",\"txNature\":").append(q(r.group(2))).append(",\"txDebit\":").append(r.group(3))
                            .append(",\"txCredit\":").append(r.group(4)).append(",\"txFees\":").append(r.group(5))
                            .append(",\"txBalance\":").append(r.group(7)).append("}");
                return "{\"transactions\":[" + tx + "]}";
            default:
                return "{\"status\":\"ERROR\",\"error\":\"unknown query\"}";
        }
    }

    // ---- plumbing ----

    private Session session(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
            for (String pair : header.split(";"))
                if (pair.contains("="))
                    cookies.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
        Session s = sessions.get(cookies.getOrDefault("PHPSESSID", ""));
        return s != null && s.cookie.equals(cookies.get("cookiesession1")) ? s : null;
    }

    /** Query string and url-encoded form body together. */
    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex.getRequestBody());
        String all = (query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String pair : all.split("&"))
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Date date(String text, String format) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setLenient(false);
            return f.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        reply(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
