/*
 * MailServer: a stand-in for the app's own mail server, which cannot be had.
 *
 * A small working replacement on the JDK's HTTP server that keeps all its state in memory. It answers
 * the plain GETs that accounts/ServerApi builds ("http://" + appDomain + path) and serves the version
 * document at versionUrl with the package file it points to. From config.json it reads appDomain
 * (the host:port it listens on, on this machine only), domain (the mail domain of the addresses it
 * hands out), version (the version it advertises until told otherwise) and versionUrl.
 *
 * Start (from the project root):  java stubs/server/MailServer.java [path/to/config.json]
 * In-process (tests):             MailServer server = MailServer.start("src/main/assets/config.json");
 *                                 ... server.stop();
 *
 * Path parts are percent-decoded as UTF-8; a '+' stays a plus (ServerApi sends spaces as %20).
 * Failures answer HTTP 200 with {"Success":false,"Code":n}: 1 unknown phone or account, or wrong
 * password; 2 not found; 3 address taken or not a name at the mail domain; 4 wrong code or
 * signature. Malformed requests answer 400, unknown paths 404.
 *
 * Extra paths for tests and tries only (the app never sends them):
 *   /Test/Deliver/{address}/{fromName}/{fromAddress}/{subject}/{content}
 *       delivers a mail (content may be HTML) to the account with that address, as if it came from
 *       outside -> {"Success":true,"Id":mailId}, or Code 2 when no account has that address.
 *   /Test/Version/{version}
 *       sets the advertised version -> {"Success":true,"version":version}.
 *
 * Codes that a real server would send by text message (bind, get back) are printed on stdout as
 * "CODE <phone-or-email> <code>", reports as "REPORT <address> <subject> <replyTo>".
 * For in-process tests: lastCode(), codeFor(phoneOrEmail), reports(), pushId(phoneId),
 * upgrades(phoneId), the static field version, and deliver(address, fromName, fromAddress, subject,
 * content).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailServer implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** ServerApi signs bind and get-back requests with the hex MD5 of number + this salt. */
    private static final String SIGNING_SALT = "<signing-salt>";
    /** The six fields of a registration (Register) and of a record (Register2), in URL order. */
    private static final String[] FIELDS = {"RegisterName", "AccountName", "AccountEmail",
            "AccountPassword", "AccountPhone", "AccountMemo"};
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyz0123456789";

    /** The version the version document advertises; start() sets it to config "version". */
    public static volatile String version;
    private static volatile String lastCode;
    private static volatile MailServer running;

    // ---- state, all guarded by this ----

    static class Phone {
        String id, deviceId, market, appVersion, number = "", pushId;
        String bindNumber, bindCode;         // a bind code sent and not yet used
        String getbackNumber, getbackCode;   // a get-back code sent and not yet used
        final List<Account> accounts = new ArrayList<Account>();
        final List<Entry> records = new ArrayList<Entry>();    // Register2
        final List<String> upgrades = new ArrayList<String>();
    }

    static class Account {
        String id, address, password;
        Phone phone;
        long created;
        final List<Mail> mails = new ArrayList<Mail>();        // newest first
        final List<Entry> registers = new ArrayList<Entry>();  // Register
    }

    static class Mail {
        String id, fromName, fromAddress, subject, content;
        long date;
        boolean read;
    }

    /** A registration (sender: the saved sender's address) or a Register2 record (sender null). */
    static class Entry {
        String id, sender;
        final String[] fields = new String[FIELDS.length];
        long updated;
    }

    /** A failure, answered as {"Success":false,"Code":code}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code) {
            super("Code " + code, null, false, false);
            this.code = code;
        }
    }

    private final String host, domain, versionPath, versionDir, apkBase;
    private final int port;
    private final Map<String, Phone> phones = new HashMap<String, Phone>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<String[]> reports = new ArrayList<String[]>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;
    private String versionDate = today();
    private HttpServer server;
    private ExecutorService executor;

    private MailServer(String config) {
        String appDomain = configValue(config, "appDomain");
        int colon = appDomain.lastIndexOf(':');
        host = colon < 0 ? appDomain : appDomain.substring(0, colon);
        port = colon < 0 ? 80 : Integer.parseInt(appDomain.substring(colon + 1));
        domain = configValue(config, "domain");
        String versionUrl = configValue(config, "versionUrl");
        int pathStart = versionUrl.indexOf('/', versionUrl.indexOf("//") + 2);
        versionPath = pathStart < 0 ? "/" : versionUrl.substring(pathStart);
        versionDir = versionPath.substring(0, versionPath.lastIndexOf('/') + 1);
        apkBase = versionUrl.substring(0, versionUrl.lastIndexOf('/') + 1);
        version = configValue(config, "version");
    }

    private static String configValue(String config, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(config);
        if (!m.find()) {
            throw new IllegalArgumentException("config.json has no \"" + key + "\"");
        }
        return m.group(1);
    }

    // ---- starting and stopping ----

    public static void main(String[] args) throws IOException {
        MailServer s = start(args.length > 0 ? args[0] : "src/main/assets/config.json");
        System.out.println("MailServer listening on http://" + s.host + ":" + s.port
                + " (mail domain " + s.domain + ", version " + version + ")");
    }

    /** Reads the config, binds to its appDomain and serves until stop(). */
    public static MailServer start(String configPath) throws IOException {
        MailServer s = new MailServer(new String(Files.readAllBytes(Paths.get(configPath)), UTF8));
        s.server = HttpServer.create(new InetSocketAddress(s.host, s.port), 0);
        s.server.createContext("/", s);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        lastCode = null;
        running = s;
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (running == this) {
            running = null;
        }
    }

    // ---- helpers for in-process tests (they read the server last started) ----

    /** The last bind or get-back code sent, or null. */
    public static String lastCode() {
        return lastCode;
    }

    /** The last code sent to that phone number or email address, or null. */
    public static String codeFor(String to) {
        synchronized (running) {
            return running.codes.get(to);
        }
    }

    /** The reports received so far, each {account address, subject, replyTo}. */
    public static List<String[]> reports() {
        synchronized (running) {
            return new ArrayList<String[]>(running.reports);
        }
    }

    /** The push channel id the phone uploaded, or null. */
    public static String pushId(String phoneId) {
        synchronized (running) {
            Phone ph = running.phones.get(phoneId);
            return ph == null ? null : ph.pushId;
        }
    }

    /** The version changes the phone reported, each "{from} -> {to}". */
    public static List<String> upgrades(String phoneId) {
        synchronized (running) {
            Phone ph = running.phones.get(phoneId);
            return ph == null ? Collections.<String>emptyList() : new ArrayList<String>(ph.upgrades);
        }
    }

    /** Delivers a mail to the account with that address; answers its id, or null if none has it. */
    public synchronized String deliver(String address, String fromName, String fromAddress,
            String subject, String content) {
        Account a = byAddress(address);
        if (a == null) {
            return null;
        }
        Mail m = new Mail();
        m.id = newId();
        m.fromName = fromName == null ? "" : fromName;
        m.fromAddress = fromAddress == null ? "" : fromAddress;
        m.subject = subject == null ? "" : subject;
        m.content = content == null ? "" : content;
        m.date = now();
        a.mails.add(0, m);
        return m.id;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            synchronized (this) {
                answer = route(ex.getRequestURI().getRawPath());
            }
            if (answer == null) {
                status = 404;
                answer = fail(404);
            }
        } catch (Fail f) {
            answer = fail(f.code);
        } catch (RuntimeException e) {
            status = 400;
            answer = obj("Success", false, "Code", 400, "Error", String.valueOf(e));
        }
        boolean apk = answer instanceof byte[];
        byte[] body = apk ? (byte[]) answer : answer.toString().getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type",
                apk ? "application/vnd.android.package-archive" : "application/json; charset=utf-8");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    private Object route(String rawPath) {
        if (rawPath.equals(versionPath)) {
            return obj("version", version, "updated", versionDate, "upgradeUrl", apkBase + apkName());
        }
        if (rawPath.equals(versionDir + apkName())) {
            return apkBytes();
        }
        List<String> p = new ArrayList<String>();
        for (String part : rawPath.substring(1).split("/", -1)) {
            p.add(decode(part));
        }
        String head = p.get(0) + "/" + (p.size() > 1 ? p.get(1) : "");
        switch (head) {
        case "Phone/Create": need(p, 5); return phoneCreate(p.get(2), p.get(3), p.get(4));
        case "Phone/GetNumber": need(p, 3); return obj("PhoneNumber", phone(p.get(2)).number);
        case "Phone/BindCode":
        case "Phone/GetCode": need(p, 5);
            return sendCode(phone(p.get(2)), p.get(3), p.get(4), head.equals("Phone/BindCode"));
        case "Phone/Bind": need(p, 4); return phoneBind(phone(p.get(2)), p.get(3));
        case "Phone/FindBack": need(p, 5); return findBack(phone(p.get(2)), p.get(3), p.get(4));
        case "Phone/GetDeviceId": need(p, 3); return obj("DeviceId", phone(p.get(2)).deviceId);
        case "Phone/PushId": need(p, 5); phone(p.get(3)).pushId = p.get(4); return ok();
        case "Software/Upgrade": need(p, 5); Phone ph = phone(p.get(2));
            ph.upgrades.add(p.get(3) + " -> " + p.get(4));
            ph.appVersion = p.get(4).substring(p.get(4).indexOf('_') + 1);
            return ok();
        case "Account/List": need(p, 3); return accountsJson(phone(p.get(2)).accounts);
        case "Account/Gen": need(p, 2); return obj("EmailAddress", freeAddress());
        case "Account/Create": need(p, 4); return accountCreate(phone(p.get(2)), p.get(3));
        case "Account/Delete": need(p, 4); Account gone = account(p.get(2), p.get(3));
            gone.phone.accounts.remove(gone);
            accounts.remove(gone.id);
            return ok();
        case "Register2/List": need(p, 3); return entriesJson(null, phone(p.get(2)).records);
        case "Register2/Create": need(p, 9);
            return entryJson(null, newEntry(phone(p.get(2)).records, null, p.subList(3, 9)));
        case "Register2/Update": need(p, 10);
            return update(find(phone(p.get(2)).records, p.get(3)), p.subList(4, 10));
        case "Register2/Delete": need(p, 4); return delete(phone(p.get(2)).records, p.get(3));
        case "Test/Deliver": need(p, 7);
            String id = deliver(p.get(2), p.get(3), p.get(4), p.get(5), p.get(6));
            return id == null ? fail(2) : obj("Success", true, "Id", id);
        case "Test/Version": need(p, 3); version = p.get(2); versionDate = today();
            return obj("Success", true, "version", version);
        default:
        }
        if (p.get(0).equals("Report")) {
            need(p, 5);
            return report(account(p.get(1), p.get(2)), p.get(3), p.get(4));
        }
        // Every other path names an account and its password next.
        if (p.size() < 4 || !head.matches("(Mail|FavoriteMail|Register|RegisterMail)/.*")) {
            return null;
        }
        Account a = account(p.get(2), p.get(3));
        switch (head) {
        case "Mail/Count": need(p, 4); return counts(a.mails);
        case "Mail/List": need(p, 6); return mailList(a, a.mails, p.get(4), p.get(5));
        case "Mail/Get": need(p, 5); Mail m = findMail(a, p.get(4));
            m.read = true;
            return obj(mailJson(a, m), "Content", m.content);
        case "FavoriteMail/List": need(p, 7);
            return mailList(a, mailsFrom(a, find(a.registers, p.get(4))), p.get(5), p.get(6));
        case "FavoriteMail/Delete":
        case "RegisterMail/Delete": need(p, 5); return deleteMails(a, p.get(4));
        case "RegisterMail/Count": need(p, 5); return counts(mailsFrom(a, find(a.registers, p.get(4))));
        case "Register/List": need(p, 4); return entriesJson(a, a.registers);
        case "Register/Create": need(p, 11);
            return entryJson(a, newEntry(a.registers, p.get(4), p.subList(5, 11)));
        case "Register/Update": need(p, 11);
            return update(find(a.registers, p.get(4)), p.subList(5, 11));
        case "Register/Delete": need(p, 5); return delete(a.registers, p.get(4));
        default: return null;
        }
    }

    // ---- phones ----

    private Object phoneCreate(String deviceId, String market, String appVersion) {
        Phone ph = new Phone();
        ph.id = newId();
        ph.deviceId = deviceId;
        ph.market = market;
        ph.appVersion = appVersion;
        phones.put(ph.id, ph);
        return obj("Id", ph.id, "Account", accountJson(newAccount(ph, freeAddress())));
    }

    private Phone phone(String id) {
        Phone ph = phones.get(id);
        if (ph == null) {
            throw new Fail(1);
        }
        return ph;
    }

    /** Phone/BindCode (bind) and Phone/GetCode (get back): checks the signature, sends a code. */
    private Object sendCode(Phone ph, String number, String hash, boolean bind) {
        if (number.isEmpty() || !md5Hex(number + SIGNING_SALT).equalsIgnoreCase(hash)) {
            return fail(4);
        }
        if (!bind && boundTo(number) == null) {
            return fail(2);
        }
        String code = String.format("%04d", random.nextInt(10000));
        if (bind) {
            ph.bindNumber = number;
            ph.bindCode = code;
        } else {
            ph.getbackNumber = number;
            ph.getbackCode = code;
        }
        codes.put(number, code);
        lastCode = code;
        System.out.println("CODE " + number + " " + code);
        System.out.flush();
        return ok();
    }

    /** Binds the number to the phone (and so unbinds it from any other phone). */
    private Object phoneBind(Phone ph, String code) {
        if (ph.bindCode == null || !ph.bindCode.equals(code)) {
            return fail(4);
        }
        Phone old = boundTo(ph.bindNumber);
        if (old != null) {
            old.number = "";
        }
        ph.number = ph.bindNumber;
        ph.bindNumber = ph.bindCode = null;
        return ok();
    }

    /** Gives the accounts of the phone bound to the number to this device, which now owns them. */
    private Object findBack(Phone ph, String deviceId, String code) {
        if (ph.getbackCode == null || !ph.getbackCode.equals(code)) {
            return fail(4);
        }
        Phone target = boundTo(ph.getbackNumber);
        ph.getbackNumber = ph.getbackCode = null;
        if (target == null) {
            return fail(2);
        }
        target.deviceId = deviceId;
        return obj("Success", true, "PhoneId", target.id, "Accounts", accountsJson(target.accounts));
    }

    private Phone boundTo(String number) {
        for (Phone ph : phones.values()) {
            if (number != null && number.length() > 0 && number.equals(ph.number)) {
                return ph;
            }
        }
        return null;
    }

    // ---- accounts ----

    private Object accountCreate(Phone ph, String address) {
        int at = address.indexOf('@');
        if (at < 1 || !address.substring(0, at).matches("[A-Za-z0-9._-]+")
                || !address.substring(at + 1).equalsIgnoreCase(domain) || byAddress(address) != null) {
            return fail(3);
        }
        return accountJson(newAccount(ph, address.substring(0, at).toLowerCase() + "@" + domain));
    }

    private Account newAccount(Phone ph, String address) {
        Account a = new Account();
        a.id = newId();
        a.address = address;
        a.password = randomText(8);
        a.phone = ph;
        a.created = now();
        ph.accounts.add(a);
        accounts.put(a.id, a);
        return a;
    }

    /** The account with that id (or address), failing with Code 1 unless the password is right. */
    private Account account(String idOrAddress, String password) {
        Account a = accounts.get(idOrAddress);
        if (a == null) {
            a = byAddress(idOrAddress);
        }
        if (a == null || !a.password.equals(password)) {
            throw new Fail(1);
        }
        return a;
    }

    private Account byAddress(String address) {
        for (Account a : accounts.values()) {
            if (a.address.equalsIgnoreCase(address)) {
                return a;
            }
        }
        return null;
    }

    private String freeAddress() {
        String address;
        do {
            address = randomText(8) + "@" + domain;
        } while (byAddress(address) != null);
        return address;
    }

    private Json accountJson(Account a) {
        long last = a.mails.isEmpty() ? a.created : a.mails.get(0).date;
        return obj("Id", a.id, "EmailAddress", a.address, "Password", a.password,
                "Total", a.mails.size(), "Unread", unread(a.mails), "LastUpdateTime", last);
    }

    private Json accountsJson(List<Account> list) {
        List<Object> out = new ArrayList<Object>();
        for (Account a : list) {
            out.add(accountJson(a));
        }
        return arr(out);
    }

    // ---- mails ----

    private static int unread(List<Mail> mails) {
        int unread = 0;
        for (Mail m : mails) {
            unread += m.read ? 0 : 1;
        }
        return unread;
    }

    private static Json counts(List<Mail> mails) {
        return obj("Total", mails.size(), "Unread", unread(mails));
    }

    /** count mails from index start of the list (newest first). */
    private Json mailList(Account a, List<Mail> mails, String start, String count) {
        int from = Math.max(0, Integer.parseInt(start));
        int to = Math.min(mails.size(), from + Math.max(0, Integer.parseInt(count)));
        List<Object> out = new ArrayList<Object>();
        for (int i = from; i < to; i++) {
            out.add(mailJson(a, mails.get(i)));
        }
        return arr(out);
    }

    private static Mail findMail(Account a, String id) {
        for (Mail m : a.mails) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new Fail(2);
    }

    /** The mails of the account from a registration's sender: its favorites. */
    private static List<Mail> mailsFrom(Account a, Entry register) {
        List<Mail> out = new ArrayList<Mail>();
        for (Mail m : a.mails) {
            if (m.fromAddress.equalsIgnoreCase(register.sender)) {
                out.add(m);
            }
        }
        return out;
    }

    /** FavoriteMail/Delete (ids joined by commas) and RegisterMail/Delete: the mails go. */
    private Json deleteMails(Account a, String ids) {
        List<String> wanted = Arrays.asList(ids.split(","));
        int deleted = 0;
        for (Iterator<Mail> it = a.mails.iterator(); it.hasNext();) {
            if (wanted.contains(it.next().id)) {
                it.remove();
                deleted++;
            }
        }
        return obj("Success", true, "Deleted", deleted);
    }

    /** A mail without its content; Favorite: its sender is registered under the account. */
    private static Json mailJson(Account a, Mail m) {
        boolean favorite = false;
        for (Entry r : a.registers) {
            favorite |= r.sender.equalsIgnoreCase(m.fromAddress);
        }
        String text = m.content.replaceAll("(?s)<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return obj("Id", m.id, "From", m.fromName, "FromMailAddress", m.fromAddress,
                "Subject", m.subject, "Abstract", text.length() > 60 ? text.substring(0, 60) : text,
                "Date", m.date, "Read", m.read, "Favorite", favorite);
    }

    // ---- registrations (per account) and records (Register2, per phone) ----

    private Entry newEntry(List<Entry> list, String sender, List<String> fields) {
        Entry r = new Entry();
        r.id = newId();
        r.sender = sender;
        fields.toArray(r.fields);
        r.updated = now();
        list.add(r);
        return r;
    }

    private static Entry find(List<Entry> list, String id) {
        for (Entry r : list) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        throw new Fail(2);
    }

    private static Json update(Entry r, List<String> fields) {
        fields.toArray(r.fields);
        r.updated = now();
        return ok();
    }

    private static Json delete(List<Entry> list, String id) {
        list.remove(find(list, id));
        return ok();
    }

    /** A registration, with its sender and its mails' counts, when a is given; else a record. */
    private static Json entryJson(Account a, Entry r) {
        List<Object> kv = new ArrayList<Object>(Arrays.<Object>asList("Id", r.id));
        if (a != null) {
            kv.addAll(Arrays.<Object>asList("EmailAddress", r.sender));
        }
        for (int i = 0; i < FIELDS.length; i++) {
            kv.addAll(Arrays.<Object>asList(FIELDS[i], r.fields[i]));
        }
        kv.addAll(Arrays.<Object>asList("LastUpdateTime", r.updated));
        if (a != null) {
            List<Mail> mails = mailsFrom(a, r);
            kv.addAll(Arrays.<Object>asList("Total", mails.size(), "Unread", unread(mails)));
        }
        return obj(kv.toArray());
    }

    private static Json entriesJson(Account a, List<Entry> list) {
        List<Object> out = new ArrayList<Object>();
        for (Entry r : list) {
            out.add(entryJson(a, r));
        }
        return arr(out);
    }

    // ---- reports and the package file ----

    private Json report(Account a, String subject, String replyTo) {
        reports.add(new String[] {a.address, subject, replyTo});
        System.out.println("REPORT " + a.address + " " + subject + " " + replyTo);
        System.out.flush();
        return ok();
    }

    private static String apkName() {
        return "keyone-" + version + ".apk";
    }

    /** Some small bytes standing for the app's package of the advertised version. */
    private static byte[] apkBytes() {
        byte[] bytes = new byte[32 * 1024];
        byte[] head = ("stand-in package, version " + version + "\n").getBytes(UTF8);
        System.arraycopy(head, 0, bytes, 0, head.length);
        return bytes;
    }

    // ---- small helpers ----

    private static void need(List<String> p, int size) {
        if (p.size() != size) {
            throw new IllegalArgumentException("/" + p.get(0) + "/" + p.get(1) + " takes "
                    + (size - 2) + " parts after it, not " + (p.size() - 2));
        }
    }

    private static Json ok() {
        return obj("Success", true);
    }

    private static Json fail(int code) {
        return obj("Success", false, "Code", code);
    }

    private static String decode(String part) {
        try {
            return URLDecoder.decode(part.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newId() {
        return Long.toString(nextId++);
    }

    private String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- JSON, written by hand ----

    /** Text that is already JSON. */
    static final class Json {
        final String text;

        Json(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** An object from key, value pairs; a leading Json object gets the pairs added to it. */
    static Json obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        int i = kv.length % 2;
        if (i == 1) {
            String base = ((Json) kv[0]).text;
            sb.append(base, 1, base.length() - 1);
        }
        for (; i < kv.length; i += 2) {
            sb.append(sb.length() > 1 ? "," : "").append(quote((String) kv[i])).append(':');
            Object v = kv[i + 1];
            sb.append(v == null ? "null" : v instanceof Number || v instanceof Boolean
                    || v instanceof Json ? v.toString() : quote(v.toString()));
        }
        return new Json(sb.append('}').toString());
    }

    static Json arr(List<Object> values) {
        StringBuilder sb = new StringBuilder("[");
        for (Object v : values) {
            sb.append(sb.length() > 1 ? "," : "").append(v);
        }
        return new Json(sb.append(']').toString());
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
