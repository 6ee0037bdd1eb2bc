// Stand-in for the team-collaboration server the app talks to (it can't be had here): a small HTTP
// (or, with startHttps, HTTPS) server on a free loopback port. It is a generic store: it keeps
// what clients send per path and builds every reply from what was stored or sent; no reply is
// canned. What it learned from the app's calls:
// - Members: a POST of an Atom entry (or JSON object) to a collection adds a member under it, as a
//   server holds it: a computed id (<id> urn, td:uuid on the files/wikis API, with its title as
//   td:label; a page posted to a wiki's feed names that wiki by id (posted by label too), td:library, and its text is the media of its
//   enclosure link), edit/self/alternate
//   links, published/updated times, the permissions of the entry it is posted into (its wiki, topic:
//   the creator's), and, posted with forumUuid=/topicUuid=, a thr:in-reply-to naming that forum/topic;
//   the reply is that entry (201) and its Location names it (as
//   path/id, or with the id parameter the app reads back: entryId, referenceId). The query of the
//   POST scopes the member (e.g. communityUuid, which a posted entry lacking snx:communityUuid then names):
//   a GET of the collection with that query lists only its members (a JSON entry that names its own "id" is kept under it). A new entry PUT is held with
//   published/updated times, where it was sent (an entry of its own <id>, or without one naming the
//   path's last segment, e.g. .../widgets/Rocketry, put to a new path is not the entry its query names).
//   A person's tags PUT on a profile (profileTags.do?targetKey=&sourceKey=) are kept as that person's:
//   the GET with flagByKey answers the profile's tags with them flagged (snx:flagged) as the person's.
//   The follow service answers a follow with a feed of the followed entry.
//   A posted entry keeps no field sent empty (a blank snx:duedate); a contributor sent by user id only (a
//   community's new member) gets the name and e-mail of the person the server holds, and the entry that name
//   as title. A node posted into an activity (.../activity?activityUuid=) names it (snx:activity), comes
//   after its other nodes (snx:position) and is among its descendants (.../descendants?nodeUuid=).
//   A PUT to a member keeps the server's elements and bumps updated; a wiki page's PUT content becomes
//   its text (the media of its enclosure link); a reply PUT as the answer marks its topic answered,
//   which .../topics/my?filter=answeredquestions lists. A member is also found by its
//   id wherever the API names it (e.g. /basic/api/document/{id}/entry), and a GET/DELETE whose
//   query names a member (?entryId=, ?itemId=, ?url=, ?topicUuid=, ...) acts on that member only.
//   A DELETE answers 200; a file of my library (.../myuserlibrary/feed/{id}) goes to its recycle bin
//   (.../myuserlibrary/view/recyclebin/feed).
// - Collections: a GET of a collection path is an Atom feed (or a JSON list under the key its
//   caller reads: "list"; "items" on the files/wikis API (/basic/api/, e.g. a wiki's page tree) and the
//   members type-ahead (.../json/members, an empty list when nobody matches); "entries" for the action center;
//   "entry" on OpenSocial paths, /opensocial/) of its members, filtered by category=, a search's query=, a people
//   type-ahead's searchString=, member= or search_text= (name or e-mail), a community type-ahead's filterValue=
//   (title), tag= and constraint= (with its facets
//   counted over the matches: Person/<userid>, Tag/<term>), sorted by sortBy/sK and sortOrder/sO,
//   paged by page/ps (or sI) with a next link; format=json:id lists the ids. An empty collection
//   is an empty feed. A blog's entry feed has the blogs urn as its <id>; holding no posts, it is
//   404 when no stored blog holds its handle (snx:handle), as for no such blog. A blog's posts are one
//   collection under its API's and its feed's address (.../{handle}/api/entries, .../feed/entries/atom); a
//   new post's page (alternate link) is .../{handle}/entry/{anchor, its title's words}. A comment posted to
//   .../api/comments is listed among the comments of the post it replies to (.../api/entrycomments/{post})
//   and counted on that post (snx:rank), as a like (a POST to .../api/recommend/entries/{post}) is. An entry addressed by
//   name (.../document/{name}/entry?identifier=label) answers with its address by id in Location; a
//   wiki page by its wiki and label (.../wiki/{wiki}/page/{label}/entry), which a PUT there updates. A wiki's feed (by id or label)
//   and its tree (.../nav/{page or @root}/feed, with children counted) list its pages, wherever they
//   were posted (td:library, td:parentUuid). A wiki page's feed asked
//   for no category is its comments. collections/feed?sharedWithMe=true lists the folders whose roles
//   (.../collection/{id}/roles) name the caller. My forums (.../forums/my) also lists the forums of
//   .../forums whose author is the caller.
// - Files: a media POST named by Slug is an upload (it needs a nonce from /api/nonce; a second file
//   of the same name is a conflict; the uploader is its author and modifier, with the owner's td:permissions);
//   a new folder (a posted collection entry) has the owner's td:permissions and its item count (snx:rank,
//   0, then its feed's count as items are added); a media PUT to a file's entry is a new version; other media
//   POSTs become a media-link entry whose id is the media's URL; a multipart form POST is a library upload answered in the
//   HTML/JSON envelope with a self link (its doc type, property fields, draft, the uploader as author, the library's rights and
//   a via link to the library's community, its entry's snx:remoteApplication, kept on the entry); a file-diff download is an rsync delta of two stored
//   versions. A lock POST (.../document/{id}/lock?type=) puts the caller's td:lock on the file's
//   entry, its DELETE takes it off. Entries naming a td:itemId posted to a folder's feed (or, typed
//   collection, to a file's feed) add that file or folder to the folder's feed (answered 204), as one
//   posted to .../myfavorites/documents/feed pins that file (a DELETE naming itemId unpins it); a share
//   (<role ca:type=...><member ca:id=.../>) posted to a folder's feed puts that member, with that role and
//   the name and e-mail of the person the server holds, among the folder's roles (.../roles/{member}); a
//   file's share posted to its feed (<sharedWith> people, a community's itemId) is kept too in its permissions
//   feed (.../library/{lib}/document/{id}/permissions/feed/{member}, JSON: type, id, name or title, permission;
//   answered 204), where a DELETE of .../document/{id}/feed?itemId={member} takes that share (only) off. The
//   sync list: a device's POST of {"entries":[{"uuid":...}]} to .../synclist/{device} keeps each file
//   the server holds with what the list shows of it (title, library, version, type, size, modified
//   time, the device) and answers them; GET .../synclist lists them under "entries". A library's draft
//   views (.../library/{id}/view/{myDrafts|docsPendingApprovals|myPendingApprovals|CheckedOut}/feed) list the drafts
//   of its feed that the caller wrote, those of them in review (td:approvalState pending), those in
//   review whose td:approver names the caller, and those the caller checked out (its td:lock, as a form
//   upload with lock=true gets).
// - Profiles: a connection entry (snx:connection) is both people's (one posted to connections.do?userid=, an
//   invitation, joins the caller, its source, to that person): connections.do?userid= lists those
//   joining the user, of the status asked (accepted unless asked), as the other person's profile for
//   outputType=profile; a PUT to connection.do?sourceUserid=&targetUserid= (either way round) gives the held
//   connection the sent status (an accepted invitation).
// - OpenSocial: a posted JSON entry gets its published time and its author (the caller) and is answered, as
//   a GET of one entry is, under "entry"; a like posted to .../likes/{person} is kept there, among the
//   entry's likes; a status update (.../rest/ublog/{owner}/@all) is also an entry of the poster's status
//   stream (.../activitystreams/@me/@all/@status): a title, the profiles generator, and its note (profiles.note
//   urn) named by its text and linked to its page on the profiles service; a GET of that note by its urn
//   (.../ublog/@all/@all/{urn}) answers the note held under its bare id, a note with its likes and comments counted.
// - Forms: an urlencoded form POST is an action answered 200 (push-token registration); the
//   mobile-admin service registers devices (/devices, answering a computed nonce), answers the
//   security check (/security: 200, 204 for an unknown device, 205 with NONCE when a wipe is
//   ordered, 205 with ACCESS_DENIED when the user is denied) and takes the wipe report.
// - Sign-in: with users added (addUser), every call needs Basic credentials, the session cookie of
//   a form login (j_security_check) or an OAuth bearer token; otherwise it answers 401 with a login
//   form (allowAnonymous opens a path to reads); the security configuration (.../homepage/
//   SecurityConfiguration, which the sign-in reads from the mobile context, /mobile/..., for a server
//   URL without a path) needs none. A sign-in endpoint's form post (username,
//   password) answers {"authenticated":true,"token":...} with a session cookie, or 401. OAuth: /oauth2/.../authorize redirects a signed-in user to the redirect_uri with a code,
//   /token exchanges it (or a refresh token) for tokens. startHttps serves all of this over TLS
//   with a self-signed certificate made at start by the JDK's keytool (getCertificate).
//   A configuration (.../homepage/Configuration) PUT by a signed-in user is that user's, and a GET answers the
//   caller's own; the caller (author, owner) is the request's signed-in user, with the user id of their configuration.
package stubs.server;

import com.ibm.lotus.connections.delta.RsyncUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class CollaborationServer {

    private static final String ATOM = "http://www.w3.org/2005/Atom";
    private static final String TD = "urn:ibm.com/td";
    private static final String SNX = "http://www.ibm.com/xmlns/prod/sn";
    /** What a file's or folder's owner may do with it (td:permissions). */
    private static final String OWNER_RIGHTS = "AddChild, Delete, Purge, EditProperties, EditContent, Edit, ViewProperties, ViewContent, View, GrantAccess, GrantAccessView, GrantAccessEdit";
    /** The scheme of a folder's item count (snx:rank). */
    private static final String ITEM_RANK = "http://www.ibm.com/xmlns/prod/sn/item";

    /** One stored resource: the bytes sent, their content type and the query that scoped it. */
    public static final class Resource {
        public final byte[] body;
        public final String contentType;
        final Map<String, String> scope;

        Resource(byte[] body, String contentType, Map<String, String> scope) {
            this.body = body;
            this.contentType = contentType;
            this.scope = scope;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        boolean json() {
            return contentType != null && contentType.contains("json");
        }
    }

    /** One request as it arrived, for checks of what the app sent. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, String query, byte[] body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** A reply before it is written. */
    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One call as the handlers see it. */
    private static final class Call {
        String method;
        String path;
        String rawQuery;
        Map<String, List<String>> query;
        byte[] body;
        String type;
        Request request;
        String user;

        String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private final Map<String, Resource> store = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    /** Update nonces handed out and not yet used by an upload. */
    private final Set<String> nonces = new HashSet<>();
    /** The signed-in user's own library, where uploads to myuserlibrary go. */
    private final String userLibraryId = UUID.randomUUID().toString();
    /** Users and their passwords; while empty, calls need no sign-in. */
    private final Map<String, String> users = new HashMap<>();
    /** Form-login sessions, OAuth codes, access and refresh tokens: value to user. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Registered devices: device id to the nonce handed out at registration. */
    private final Map<String, String> devices = new HashMap<>();
    private final Set<String> wipeOrders = new HashSet<>();
    private final Set<String> deniedUsers = new HashSet<>();
    /** Paths open to reads without sign-in. */
    private final Set<String> anonymous = new HashSet<>();
    private HttpServer server;
    private SSLServerSocket tls;
    private X509Certificate certificate;

    /** Starts on a free port of the loopback interface. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts over TLS on a free loopback port, with a self-signed certificate that the JDK's keytool
     * makes now, named for the address getUrl gives (its common name, which the app's host-name
     * check reads, is 127.0.0.1; localhost and 127.0.0.1 as alternative names). A TLS server socket takes the connections and
     * hands each decrypted stream on to this server's HTTP side (the JDK's HttpsServer completes
     * no handshake with the app's TLS provider, conscrypt).
     */
    public void startHttps() throws IOException {
        SSLContext context;
        try {
            File dir = Files.createTempDirectory("server-cert").toFile();
            File keyStoreFile = new File(dir, "server.p12");
            char[] pass = UUID.randomUUID().toString().toCharArray();
            String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-dname", "CN=127.0.0.1, O=Collaboration Server", "-validity", "30",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                    .redirectErrorStream(true).start();
            String out = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, pass);
            }
            keyStoreFile.delete();
            dir.delete();
            certificate = (X509Certificate) keyStore.getCertificate("server");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);
            // Where the host has installed conscrypt (as the app's host does), the JDK's own TLS
            // server would take conscrypt's key agreement, which it can't use: serve with conscrypt.
            java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
            context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        start();
        final int plainPort = server.getAddress().getPort();
        tls = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!tls.isClosed()) {
                try {
                    Socket client = tls.accept();
                    Socket plain = new Socket(InetAddress.getLoopbackAddress(), plainPort);
                    pump(client, plain);
                    pump(plain, client);
                } catch (IOException e) {
                    // a refused handshake or the server stopping: go on with the next client
                }
            }
        }, "tls-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Copies one side of a connection to the other until it ends. */
    private static void pump(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try (InputStream in = from.getInputStream()) {
                OutputStream out = to.getOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException e) {
                // the other side closed
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }, "tls-pump");
        t.setDaemon(true);
        t.start();
    }

    /** The certificate the HTTPS mode presents (null over plain HTTP). */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public void stop() {
        if (tls != null) {
            try {
                tls.close();
            } catch (IOException e) {
                // already closed
            }
        }
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The root URL the account's server setting points at, e.g. http://127.0.0.1:41234 */
    public String getUrl() {
        return tls != null ? "https://" + tls.getInetAddress().getHostAddress() + ":" + tls.getLocalPort()
                : "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Adds a user who may sign in, as the server's administrator would. */
    public synchronized void addUser(String user, String password) {
        users.put(user, password);
    }

    /** Opens a path (and the paths below it) to reads without sign-in, as the administrator would. */
    public synchronized void allowAnonymous(String path) {
        anonymous.add(normalize(path));
    }

    /** Orders the wipe of the app data on the devices of a user, as the mobile administrator would. */
    public synchronized void orderWipe(String user) {
        wipeOrders.add(user);
    }

    /** Denies a user access from mobile devices, as the mobile administrator would. */
    public synchronized void denyAccess(String user) {
        deniedUsers.add(user);
    }

    public synchronized Resource get(String path) {
        return store.get(normalize(path));
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    private static String normalize(String path) {
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-Method-Override");
            if (override == null) {
                override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            }
            if ("POST".equals(call.method) && override != null) {
                call.method = override.toUpperCase(Locale.ROOT);
            }
            call.path = normalize(exchange.getRequestURI().getPath());
            call.rawQuery = exchange.getRequestURI().getRawQuery();
            call.query = parse(call.rawQuery);
            call.body = readAll(exchange.getRequestBody());
            call.type = exchange.getRequestHeaders().getFirst("Content-Type");
            call.request = new Request(call.method, call.path, call.rawQuery, call.body,
                    new LinkedHashMap<>(exchange.getRequestHeaders()));
            synchronized (this) {
                requests.add(call.request);
            }
            reply = signIn(call);
            if (reply == null) {
                reply = dispatch(call);
            }
        } catch (RuntimeException | IOException e) {
            reply = new Reply(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        try {
            write(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(Call call) throws IOException {
        call.path = blogPosts(call.path);
        String path = call.path;
        if (path.contains("/oauth") && path.endsWith("/authorize")) {
            return authorize(call);
        }
        if (path.contains("/oauth") && path.endsWith("/token")) {
            return token(call);
        }
        if (path.endsWith("/j_security_check")) {
            return formLogin(call);
        }
        if (path.endsWith("/devices") || path.endsWith("/security")) {
            return mobileAdmin(call);
        }
        if (path.matches(".*/document/[^/]+/lock") && !"GET".equals(call.method)) {
            return lock(call);
        }
        switch (call.method) {
            case "PUT":
                return put(call);
            case "POST":
                return post(call);
            case "DELETE":
                return delete(call);
            case "HEAD":
            case "GET": {
                Reply r = get(call);
                if ("HEAD".equals(call.method)) {
                    Reply head = new Reply(r.status, null, r.type);
                    head.headers.putAll(r.headers);
                    return head;
                }
                return r;
            }
            default:
                return new Reply(405, null, null);
        }
    }

    // ---------------------------------------------------------------- sign-in

    /** Null when the call may go on; else the refusal (401 with a login form). */
    private Reply signIn(Call call) {
        synchronized (this) {
            if (users.isEmpty()) {
                call.user = basicUser(call.request);
                return null;
            }
        }
        String path = call.path;
        if (path.endsWith("/j_security_check") || path.endsWith("/SecurityConfiguration")
                || (path.contains("/oauth") && path.endsWith("/token"))
                || new String(call.body, StandardCharsets.UTF_8).matches("(?s)(.*&)?username=.*&password=.*")) {
            // the sign-in endpoints themselves
            return null;
        }
        String auth = call.request.header("Authorization");
        String cookie = call.request.header("Cookie");
        synchronized (this) {
            if ("GET".equals(call.method) || "HEAD".equals(call.method)) {
                for (String open : anonymous) {
                    if (path.equals(open) || path.startsWith(open.equals("/") ? "/" : open + "/")) {
                        call.user = basicUser(call.request);
                        return null;
                    }
                }
            }
            if (cookie != null) {
                Matcher m = Pattern.compile("LtpaToken2=([^;\\s]+)").matcher(cookie);
                if (m.find() && sessions.containsKey(m.group(1))) {
                    call.user = sessions.get(m.group(1));
                    return null;
                }
            }
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)
                    && accessTokens.containsKey(auth.substring(7).trim())) {
                call.user = accessTokens.get(auth.substring(7).trim());
                return null;
            }
            String user = basicUser(call.request);
            if (user != null && basicPassword(call.request).equals(users.get(user))) {
                call.user = user;
                return null;
            }
        }
        // The login page names the page asked for, so a form login can redirect to it.
        String target = call.path + (call.rawQuery == null ? "" : "?" + call.rawQuery);
        String form = "<html><head><title>Log in</title></head><body>"
                + "<form name=\"login\" method=\"post\" action=\"/j_security_check\">"
                + "<input type=\"text\" name=\"j_username\"/><input type=\"password\" name=\"j_password\"/>"
                + "<input type=\"hidden\" name=\"target\" value=\"" + escape(target) + "\"/>"
                + "<input type=\"submit\" value=\"Log in\"/></form></body></html>";
        return new Reply(401, form.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8")
                .header("WWW-Authenticate", "Basic realm=\"collaboration\"")
                .header("X-LConn-Login", "true");
    }

    private static String basicUser(Request request) {
        String[] pair = basicPair(request);
        return pair == null ? null : pair[0];
    }

    private static String basicPassword(Request request) {
        String[] pair = basicPair(request);
        return pair == null ? "" : pair[1];
    }

    private static String[] basicPair(Request request) {
        String auth = request.header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? new String[] { decoded, "" } : new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
    }

    /**
     * The login form's post: right credentials open a session (LtpaToken2 cookie) and redirect (302)
     * to the page the form was shown for; wrong ones are refused with 401.
     */
    private Reply formLogin(Call call) throws IOException {
        Map<String, List<String>> form = parse(new String(call.body, StandardCharsets.UTF_8));
        String user = first(form, "j_username");
        String password = first(form, "j_password");
        String session;
        synchronized (this) {
            if (user == null || !users.containsKey(user) || !users.get(user).equals(password)) {
                return new Reply(401, "Error: the user name or password is not valid".getBytes(StandardCharsets.UTF_8),
                        "text/plain");
            }
            session = UUID.randomUUID().toString();
            sessions.put(session, user);
        }
        String target = first(form, "target");
        Reply reply = target != null ? new Reply(302, null, null).header("Location", getUrl() + target) : new Reply(200, null, null);
        return reply.header("Set-Cookie", "LtpaToken2=" + session + "; Path=/");
    }

    /**
     * A sign-in endpoint's form post (username, password; FederatedAuthRetriever): right
     * credentials open a session, answered as the JSON the app reads ({"authenticated":true,
     * "token":...}) with the session cookie; wrong ones are refused with 401.
     */
    private Reply credentials(String user, String password) {
        String session = UUID.randomUUID().toString();
        synchronized (this) {
            if (!users.isEmpty() && !password.equals(users.get(user))) {
                return new Reply(401, "{\"authenticated\":false}".getBytes(StandardCharsets.UTF_8), "application/json");
            }
            sessions.put(session, user);
        }
        String json = "{\"authenticated\":true,\"token\":\"" + session + "\"}";
        return new Reply(200, json.getBytes(StandardCharsets.UTF_8), "application/json")
                .header("Set-Cookie", "LtpaToken2=" + session + "; Path=/");
    }

    /** OAuth authorization: a signed-in user is sent back to the redirect_uri with a new code. */
    private Reply authorize(Call call) {
        String redirect = call.param("redirect_uri");
        if (redirect == null || !"code".equals(call.param("response_type"))) {
            return new Reply(400, "{\"error\":\"invalid_request\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        }
        String code = UUID.randomUUID().toString();
        synchronized (this) {
            codes.put(code, call.user == null ? "" : call.user);
        }
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (call.param("state") == null ? "" : "&state=" + encode(call.param("state")));
        return new Reply(302, null, null).header("Location", location);
    }

    /** OAuth token exchange: a code or refresh token this server issued becomes new tokens. */
    private Reply token(Call call) throws IOException {
        Map<String, List<String>> form = parse(new String(call.body, StandardCharsets.UTF_8));
        String grant = first(form, "grant_type");
        String user = null;
        synchronized (this) {
            if ("authorization_code".equals(grant)) {
                user = codes.remove(String.valueOf(first(form, "code")));
            } else if ("refresh_token".equals(grant)) {
                user = refreshTokens.remove(String.valueOf(first(form, "refresh_token")));
            }
            if (user == null) {
                return new Reply(400, "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            }
            String access = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            accessTokens.put(access, user);
            refreshTokens.put(refresh, user);
            String json = "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
                    + "\"refresh_token\":\"" + refresh + "\"}";
            return new Reply(200, json.getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    // ---------------------------------------------------------------- mobile admin

    /**
     * The mobile-admin service: device registration (answering the device's nonce), device
     * updates, the security check and the report of a done wipe.
     */
    private Reply mobileAdmin(Call call) throws IOException {
        Map<String, List<String>> form = parse(new String(call.body, StandardCharsets.UTF_8));
        String deviceId = first(form, "deviceId");
        if (deviceId == null) {
            deviceId = call.param("deviceId");
        }
        synchronized (this) {
            if (call.path.endsWith("/devices")) {
                if ("POST".equals(call.method) && deviceId != null) {
                    String nonce = UUID.randomUUID().toString();
                    devices.put(deviceId, nonce);
                    String json = "{\"deviceId\":\"" + jsonEscape(deviceId) + "\",\"nonce\":\"" + nonce + "\"}";
                    return new Reply(200, json.getBytes(StandardCharsets.UTF_8), "application/json");
                }
                return new Reply(devices.containsKey(deviceId) ? 200 : 404, null, null);
            }
            if ("POST".equals(call.method)) {
                // the device reports that its data is wiped
                if ("true".equals(first(form, "dataWiped"))) {
                    devices.remove(deviceId);
                }
                return new Reply(200, null, null);
            }
            String user = call.param("userId");
            if (!devices.containsKey(deviceId)) {
                return new Reply(204, null, null);
            }
            if (wipeOrders.remove(user)) {
                return new Reply(205, null, null).header("NONCE", devices.get(deviceId));
            }
            if (deniedUsers.contains(user)) {
                return new Reply(205, null, null).header("ACCESS_DENIED", "user");
            }
            return new Reply(200, null, null);
        }
    }

    // ---------------------------------------------------------------- PUT / POST / DELETE

    private Reply put(Call call) throws IOException {
        if (call.path.endsWith("/entries") && new String(call.body, StandardCharsets.UTF_8).trim().startsWith("{")) {
            // the action center adds an entry by a PUT of it to its entries
            return post(call);
        }
        if (call.path.endsWith("/moveEntry")) {
            return moveEntry(call);
        }
        if (call.param("sourceKey") != null) {
            // one person's tags on a profile (profileTags.do?targetKey=&sourceKey=): that person's, kept apart
            put(call.path + "/" + call.param("targetKey") + "/" + call.param("sourceKey"), call.body, call.type, new LinkedHashMap<>());
            return new Reply(200, call.body, call.type);
        }
        if (call.path.endsWith("/connection.do") && call.param("sourceUserid") != null && call.param("targetUserid") != null) {
            return putConnection(call);
        }
        if (call.path.endsWith("/homepage/Configuration") && call.user != null) {
            // a user's configuration is that user's, kept apart (the last one PUT stays the one for calls naming nobody)
            put(call.path + "/" + call.user, call.body, call.type, new LinkedHashMap<>());
        }
        String key;
        Resource old;
        synchronized (this) {
            // a PUT to a member's own path (.../s-1?nodeUuid=a-1) stores that member, scoped by its
            // query; a PUT to an address by id (/activitynode?activityNodeUuid=e-2) updates that entry
            boolean ownPath = idLike(lastSegment(call.path));
            key = store.containsKey(call.path) || ownPath ? call.path : memberNamedByQuery(call);
            Matcher page = Pattern.compile(".*/wiki/([^/]+)/page/([^/]+)/entry").matcher(call.path);
            if (key == null && page.matches()) {
                // a wiki page addressed by its wiki and label: the page its GET finds
                key = pageByLabel(page.group(1), page.group(2));
            }
            if (key == null && (call.path.endsWith("/entry") || namingQuery(call))) {
                key = entryNamedAnywhere(call);
            }
            old = key == null ? null : store.get(key);
            String sent = new String(call.body, StandardCharsets.UTF_8);
            Matcher sentId = Pattern.compile("<id>([^<]+)</id>").matcher(sent);
            if (old != null && !key.equals(call.path) && (sentId.find() ? !idsOf(old).contains(sentId.group(1).trim())
                    : sent.contains(">" + escape(lastSegment(call.path)) + "<"))) {
                // an entry of its own id, or named by the path's last segment (.../widgets/Rocketry holding
                // Rocketry), put to a new path (scoped by its query): it lands there
                old = null;
            }
        }
        if (old != null && call.request.header("Slug") != null && old.text().contains("<td:versionUuid>")) {
            return newVersion(call, key, old);
        }
        if (old == null || !isXml(call.body)) {
            // a new resource, as the administrator or the app puts it (an entry with its times)
            byte[] body = withTimes(call.body);
            put(call.path, body, call.type, scopeOf(call));
            return new Reply(200, body, call.type);
        }
        // an update of a held entry: the server's own elements stay, its updated time moves on
        byte[] updated = updateEntry(old.body, call.body);
        put(key, updated, old.contentType, old.scope);
        if (call.path.matches(".*/wiki/[^/]+/page/[^/]+/entry")) {
            // a wiki page's text is its media (its enclosure): the content PUT becomes that text
            Element content = child(parseXml(call.body).getDocumentElement(), ATOM, "content");
            for (Node n = parseXml(old.body).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                String href = n instanceof Element && "enclosure".equals(((Element) n).getAttribute("rel")) ? ((Element) n).getAttribute("href") : "";
                if (content != null && href.startsWith(getUrl())) {
                    put(href.substring(getUrl().length()), content.getTextContent().getBytes(StandardCharsets.UTF_8), "text/html", new LinkedHashMap<>());
                }
            }
        }
        if (new String(updated, StandardCharsets.UTF_8).matches("(?s).*<category\\b[^>]*term=\"answer\".*")) {
            markAnswered(new String(updated, StandardCharsets.UTF_8));
        }
        return new Reply(200, updated, old.contentType);
    }

    /**
     * A PUT to the connection of two people (connection.do?sourceUserid=&targetUserid=, either way round): the
     * held connection takes the sent status (an accepted invitation); it is both people's, unscoped.
     */
    private Reply putConnection(Call call) throws IOException {
        String key = null;
        synchronized (this) {
            for (Map.Entry<String, Resource> e : store.entrySet()) {
                List<String> people = connected(e.getValue());
                if (key == null && people.contains(call.param("sourceUserid")) && people.contains(call.param("targetUserid"))) {
                    key = e.getKey();
                }
            }
        }
        if (key == null) {
            return new Reply(404, null, null);
        }
        Resource old = get(key);
        byte[] updated = updateEntry(old.body, call.body);
        put(key, updated, old.contentType, new LinkedHashMap<>());
        return new Reply(200, updated, old.contentType);
    }

    /** The user ids of the two people a connection entry (snx:connection) joins; empty for other entries. */
    private static List<String> connected(Resource r) {
        Matcher connection = Pattern.compile("(?s)<(\\w+:)?connection\\b.*?</(\\w+:)?connection>").matcher(r.text());
        List<String> people = new ArrayList<>();
        Matcher id = Pattern.compile("<(?:\\w+:)?userid>([^<]*)<").matcher(connection.find() ? connection.group() : "");
        while (id.find()) {
            people.add(id.group(1));
        }
        return people;
    }

    /**
     * A person's connections (connections.do?userid=): the connections that join them, of the status asked
     * (accepted unless asked), each as the other person's profile for outputType=profile; other entries as held.
     */
    private List<Resource> connections(Call call, List<Resource> members) {
        String user = call.param("userid");
        String status = call.param("status") == null ? "accepted" : call.param("status");
        Pattern hasStatus = Pattern.compile("<(\\w+:)?category\\b(?=[^>]*scheme=\"[^\"]*/status\")(?=[^>]*term=\"" + Pattern.quote(status) + "\")");
        List<Resource> out = new ArrayList<>();
        for (Resource m : members) {
            List<String> people = connected(m);
            if (people.isEmpty()) {
                out.add(m);
            } else if ((user == null || people.contains(user)) && hasStatus.matcher(m.text()).find()) {
                people.remove(user);
                Resource profile = "profile".equals(call.param("outputType")) && !people.isEmpty() ? profileOf(people.get(0)) : null;
                out.add(profile != null ? profile : m);
            }
        }
        return out;
    }

    /** The profile (hCard entry) the server holds for this user id, or null. */
    private synchronized Resource profileOf(String userId) {
        for (Resource r : store.values()) {
            if (connected(r).isEmpty() && r.text().contains("vcard") && r.text().matches("(?s).*<(\\w+:)?userid>" + Pattern.quote(userId) + "<.*")) {
                return r;
            }
        }
        return null;
    }

    /**
     * The action center's reordering: the source entry moves before the target entry (to the end
     * for NIL); the reply is the moved entry.
     */
    private synchronized Reply moveEntry(Call call) {
        String entries = call.path.substring(0, call.path.length() - "moveEntry".length()) + "entries/";
        String source = entries + call.param("sourceId");
        String target = entries + call.param("targetId");
        Resource moved = store.get(source);
        if (moved == null) {
            return new Reply(404, null, null);
        }
        Map<String, Resource> order = new LinkedHashMap<>();
        for (Map.Entry<String, Resource> e : store.entrySet()) {
            if (e.getKey().equals(target)) {
                order.put(source, moved);
            }
            if (!e.getKey().equals(source)) {
                order.put(e.getKey(), e.getValue());
            }
        }
        order.putIfAbsent(source, moved);
        store.clear();
        store.putAll(order);
        return new Reply(200, moved.body, moved.contentType);
    }

    private Reply post(Call call) throws IOException {
        String slug = call.request.header("Slug");
        String type = call.type == null ? "" : call.type.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            // a library's form upload (it also carries the Slug of every upload)
            return formUpload(call);
        }
        if (slug != null) {
            return upload(call, slug);
        }
        if (call.path.matches(".*/synclist/[^/]+") && type.contains("json")) {
            return addToSyncList(call);
        }
        Reply added = addToFolders(call);
        if (added != null) {
            return added;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, List<String>> form = parse(new String(call.body, StandardCharsets.UTF_8));
            if (first(form, "username") != null && first(form, "password") != null) {
                Reply signedIn = credentials(first(form, "username"), first(form, "password"));
                Resource step = get(call.path);
                if (signedIn.status != 200 || step == null) {
                    return signedIn;
                }
                // a step of the sign-in that holds its own answer (a data-center choice): that answer
                Reply answer = new Reply(200, step.body, step.contentType);
                answer.headers.putAll(signedIn.headers);
                return answer;
            }
            // a form post is an action on the resource, not a new member
            return new Reply(200, null, null);
        }
        String summary = call.request.header("X_LConn_MV_Message_Summary");
        if (call.body.length == 0 && summary == null) {
            Matcher like = Pattern.compile("(.*/blogs/[^/]+)/api/recommend/entries/([^/]+)").matcher(call.path);
            if (like.matches()) {
                // a like of a blog post counts on the post
                countOnPost(like.group(1), like.group(2), "recommendations");
            }
            // a post without content is an action on the resource (e.g. a push token's removal)
            return new Reply(200, null, null);
        }
        String id = UUID.randomUUID().toString();
        Matcher ownId = Pattern.compile("^\\s*\\{\\s*\"id\"\\s*:\\s*\"([^\"/]+)\"").matcher(new String(call.body, StandardCharsets.UTF_8));
        if (ownId.find()) {
            // a JSON entry that names itself (the action center's u-bob) is kept under that id
            id = ownId.group(1);
        }
        String member = call.path + "/" + id;
        Matcher like = Pattern.compile(".*/opensocial/.*/likes/([^/]+)").matcher(call.path);
        if (like.matches()) {
            // a like is kept as the liking person's among the entry's likes (.../likes/{person})
            id = like.group(1);
            member = call.path;
        }
        String location = like.matches() ? getUrl() + member : locationOf(call, id);
        byte[] body;
        String bodyType;
        if (call.body.length == 0) {
            // a post that carries its message in headers (the status board)
            String text = summary == null ? "" : new String(Base64.getMimeDecoder().decode(summary), StandardCharsets.UTF_8);
            body = newEntry(call, id, location, "<entry xmlns=\"" + ATOM + "\"><content type=\"text\">" + escape(text)
                    + "</content></entry>");
            bodyType = "application/atom+xml";
        } else if (isXml(call.body)) {
            body = newEntry(call, id, location, new String(call.body, StandardCharsets.UTF_8));
            bodyType = call.type != null && call.type.contains("xml") ? call.type : "application/atom+xml";
        } else if (new String(call.body, StandardCharsets.UTF_8).trim().startsWith("{")) {
            String json = new String(call.body, StandardCharsets.UTF_8).trim();
            if (!json.contains("\"id\"")) {
                json = "{\"id\":\"" + id + "\"" + (json.matches("(?s)\\{\\s*\\}") ? "}" : "," + json.substring(1));
            }
            if (call.path.contains("/opensocial/")) {
                // an OpenSocial entry gets its published time and its author, the caller
                json = json.substring(0, json.lastIndexOf('}')) + ",\"published\":\"" + now() + "\",\"author\":" + person(call) + "}";
            }
            body = json.getBytes(StandardCharsets.UTF_8);
            bodyType = "application/json";
        } else {
            // a media post: the bytes are kept as the member's media, and the member is its
            // media-link entry, whose id is the media's URL (as the blog media parser reads it)
            String media = getUrl() + member + "/media";
            put(member + "/media", call.body, call.type, new LinkedHashMap<>());
            String entry = "<entry xmlns=\"" + ATOM + "\"><id>" + escape(media) + "</id><title type=\"text\">" + id
                    + "</title><updated>" + now() + "</updated><content type=\""
                    + escape(call.type == null ? "application/octet-stream" : call.type) + "\" src=\"" + escape(media)
                    + "\"/><link rel=\"edit\" href=\"" + escape(location) + "\"/><link rel=\"edit-media\" href=\""
                    + escape(media) + "\"/></entry>";
            body = entry.getBytes(StandardCharsets.UTF_8);
            bodyType = "application/atom+xml";
        }
        // a connection (an invitation, connections.do?userid=) is both people's, unscoped
        Map<String, String> scope = call.path.endsWith("/connections.do") ? new LinkedHashMap<>() : scopeOf(call);
        if (call.path.endsWith("/activity") && scope.containsKey("activityUuid")) {
            // a node posted into an activity is among its descendants (.../descendants?nodeUuid=)
            member = call.path.replaceAll("activity$", "descendants") + "/" + id;
            scope = Map.of("nodeUuid", scope.get("activityUuid"));
        }
        put(member, body, bodyType, scope);
        Matcher comment = Pattern.compile("(.*/blogs/[^/]+)/api/comments").matcher(call.path);
        String repliedTo = comment.matches() ? repliesTo(new String(body, StandardCharsets.UTF_8)) : null;
        if (repliedTo != null) {
            // a comment counts on the post it replies to
            countOnPost(comment.group(1), repliedTo, "comment");
        }
        Matcher ublog = Pattern.compile("(.*)/rest/ublog/[^/]+/@all").matcher(call.path);
        if (ublog.matches() && bodyType.contains("json")) {
            // a status update is also an entry of the poster's status updates stream
            put(ublog.group(1) + "/basic/rest/activitystreams/@me/@all/@status/" + id, statusEntry(call, id, new String(body, StandardCharsets.UTF_8),
                    getUrl() + ublog.group(1).replaceFirst("/[^/]+$", "") + "/profiles"), bodyType, new LinkedHashMap<>());
        }
        if (call.path.contains("/opensocial/") && bodyType.contains("json")) {
            // OpenSocial answers with the entry it holds, under "entry"
            body = ("{\"entry\":" + new String(body, StandardCharsets.UTF_8) + "}").getBytes(StandardCharsets.UTF_8);
        }
        if (call.path.endsWith("/follow/atom/resources")) {
            // the follow service answers with a feed of the followed resource
            body = ("<feed xmlns=\"" + ATOM + "\">" + new String(body, StandardCharsets.UTF_8) + "</feed>").getBytes(StandardCharsets.UTF_8);
        }
        return new Reply(201, body, bodyType).header("Location", location);
    }

    private Reply delete(Call call) {
        synchronized (this) {
            String path = call.path;
            String member = store.containsKey(path) ? path : memberNamedByQuery(call);
            Matcher share = Pattern.compile(".*/document/([^/]+)/feed").matcher(path);
            if (member == null && share.matches() && call.param("itemId") != null) {
                // a share's removal (.../document/{id}/feed?itemId={member}): that member leaves the file's permissions, nothing else
                String permissions = "/document/" + share.group(1) + "/permissions/feed/";
                boolean removed = store.entrySet().removeIf(e -> e.getKey().contains(permissions) && idsOf(e.getValue()).contains(call.param("itemId")));
                return new Reply(removed ? 200 : 404, null, null);
            }
            if (member == null && (namingQuery(call)
                    || (call.query.isEmpty() && !store.keySet().stream().anyMatch(k -> k.startsWith(path + "/"))))) {
                member = entryNamedAnywhere(call);
            }
            if (member == null && !call.query.isEmpty()) {
                return new Reply(404, null, null);
            }
            String gone = member == null ? path : member;
            Matcher mine = Pattern.compile("(.*/myuserlibrary)/feed/([^/]+)").matcher(gone);
            if (mine.matches() && store.containsKey(gone)) {
                // a file of my library moves to its recycle bin
                store.put(mine.group(1) + "/view/recyclebin/feed/" + mine.group(2), store.get(gone));
            }
            boolean removed = store.remove(gone) != null;
            removed |= store.keySet().removeIf(k -> k.startsWith(gone + "/"));
            return new Reply(removed ? 200 : 404, null, null);
        }
    }

    private synchronized void put(String path, byte[] body, String type, Map<String, String> scope) {
        store.put(path, new Resource(body, type, scope));
    }

    /** The query of a POST or PUT that scopes the member to a container, e.g. communityUuid. */
    private static Map<String, String> scopeOf(Call call) {
        Map<String, String> scope = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : call.query.entrySet()) {
            if (!e.getValue().isEmpty() && (e.getKey().toLowerCase(Locale.ROOT).endsWith("id")
                    || e.getKey().toLowerCase(Locale.ROOT).endsWith("uuid"))) {
                scope.put(e.getKey(), e.getValue().get(0));
            }
        }
        return scope;
    }

    /**
     * Where the new member is found: the collection addressed by query names it by the id
     * parameter its callers read back (entryId on the status board, referenceId for a community's
     * bookmarks); others by path.
     */
    private String locationOf(Call call, String id) {
        String param = call.path.contains("/atom/mv/") ? "entryId"
                : call.path.endsWith("/community/bookmarks") ? "referenceId" : null;
        if (param == null) {
            return getUrl() + call.path + "/" + id;
        }
        return getUrl() + call.path + "?" + (call.rawQuery == null ? "" : call.rawQuery + "&") + param + "=" + id;
    }

    // ---------------------------------------------------------------- GET

    private Reply get(Call call) throws IOException {
        String path = call.path;
        if (path.endsWith("/api/nonce")) {
            String nonce = UUID.randomUUID().toString();
            synchronized (this) {
                nonces.add(nonce);
            }
            return new Reply(200, nonce.getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        if (path.endsWith("/download") && path.contains("filediff")) {
            return diff(call);
        }
        Resource r = path.endsWith("/homepage/Configuration") ? configuration(call, path) : get(path);
        Resource own = call.param("flagByKey") == null ? null : get(path + "/" + call.param("targetKey") + "/" + call.param("flagByKey"));
        if (own != null) {
            return new Reply(200, flagged(r, own), own.contentType);
        }
        if (r != null) {
            return entryReply(path, r);
        }
        Matcher note = Pattern.compile("(.*/rest/ublog)/@all/@all/urn:lsid:lconn\\.ibm\\.com:profiles\\.note:([^/]+)").matcher(path);
        byte[] noteEntry = note.matches() ? noteEntry(path, note.group(1), note.group(2)) : null;
        if (noteEntry != null) {
            return new Reply(200, noteEntry, "application/json");
        }
        if (path.endsWith("/synclist")) {
            return syncList(path);
        }
        Matcher wikiPage = Pattern.compile(".*/wiki/([^/]+)/page/([^/]+)/entry").matcher(path);
        String byLabel = wikiPage.matches() ? pageByLabel(wikiPage.group(1), wikiPage.group(2)) : null;
        if (byLabel != null) {
            Resource page = get(byLabel);
            return new Reply(200, page.body, page.contentType);
        }
        String named = memberNamedByQuery(call);
        if (named != null) {
            Resource m = get(named);
            return new Reply(200, m.body, m.contentType);
        }
        if ("label".equals(call.param("identifier")) && path.endsWith("/entry")) {
            return byLabel(call);
        }
        Matcher view = Pattern.compile("(.*/library/[^/]+)/view/(myDrafts|docsPendingApprovals|myPendingApprovals|CheckedOut)/feed").matcher(path);
        List<Resource> members = view.matches() ? drafts(call, view.group(1) + "/feed", view.group(2)) : members(path);
        Matcher comments = Pattern.compile("(.*/blogs/[^/]+)/api/entrycomments/([^/]+)").matcher(path);
        if (comments.matches()) {
            // a post's comments: also those posted to its blog's comments in reply to it
            for (Resource c : members(comments.group(1) + "/api/comments")) {
                if (comments.group(2).equals(repliesTo(c.text()))) {
                    members.add(c);
                }
            }
        }
        if (path.endsWith("/topics/my") && "answeredquestions".equals(call.param("filter"))) {
            // the answered questions: the topics (of .../topics) that an accepted answer marked answered
            members(path.substring(0, path.length() - "/my".length())).stream()
                    .filter(t -> t.text().contains("term=\"answered\"")).forEach(members::add);
        }
        Matcher wikiFeed = Pattern.compile(".*/wiki/([^/]+)/(?:nav/([^/]+)/)?feed").matcher(path);
        if (wikiFeed.matches()) {
            members.addAll(wikiPages(wikiFeed.group(1), wikiFeed.group(2), members));
        }
        if (path.endsWith("/forums/my")) {
            // my forums also list the forums the caller created (posted to the forums feed, the caller their author)
            String[] caller = caller(call);
            for (Resource forum : members(path.substring(0, path.length() - "/my".length()))) {
                Matcher author = Pattern.compile("(?s)<author>.*?<(?:\\w+:)?userid\\b[^>]*>([^<]*)<").matcher(forum.text());
                if (caller != null && author.find() && author.group(1).equals(caller[1])) {
                    members.add(forum);
                }
            }
        }
        if (members.isEmpty() && noSuchBlog(path)) {
            return new Reply(404, null, null);
        }
        if (members.isEmpty() && !isCollection(call)) {
            // an entry's own address (.../{id}, .../{id}/entry, ...?entryId={id}), not its media
            String last = lastSegment(path);
            boolean entryAddress = last.equals("entry") || idLike(last) || call.query.keySet().stream().anyMatch(CollaborationServer::namesMember);
            named = entryAddress ? entryNamedAnywhere(call) : null;
            if (named == null) {
                return new Reply(404, null, null);
            }
            return entryReply(path, get(named));
        }
        members = select(call, members);
        if ("true".equals(call.param("sharedWithMe"))) {
            members = sharedWithCaller(call, members);
        }
        List<Resource> matched = members;
        String format = call.param("format");
        boolean json = (format != null && format.startsWith("json")) || (!members.isEmpty() && members.get(0).json())
                || (members.isEmpty() && (path.contains("/rest/") || path.contains("/nav/") || path.contains("/itm/") || path.endsWith("/json/members")));
        int total = members.size();
        int size = intParam(call, 0, "ps", "pageSize", "count", "limit");
        int start = 0;
        if (size > 0) {
            String page = call.param("page");
            String startIndex = call.param("sI") != null ? call.param("sI") : call.param("startIndex");
            start = page != null ? Math.max(0, Integer.parseInt(page) - 1) * size
                    : startIndex != null ? Integer.parseInt(startIndex) : 0;
            members = members.subList(Math.min(start, total), Math.min(start + size, total));
        }
        boolean more = size > 0 && start + size < total;
        if (json) {
            return new Reply(200, jsonList(call, members, total), "application/json");
        }
        return new Reply(200, atomFeed(call, members, total, more, facets(call, matched)), "application/atom+xml");
    }

    /** A held entry as its GET answers it: an OpenSocial entry (JSON that starts with its id) under "entry". */
    private static Reply entryReply(String path, Resource r) {
        boolean entry = path.contains("/opensocial/") && r.json() && r.text().matches("(?s)\\s*\\{\\s*\"id\".*");
        return new Reply(200, entry ? ("{\"entry\":" + r.text() + "}").getBytes(StandardCharsets.UTF_8) : r.body, r.contentType);
    }

    /**
     * A status update's note asked for by its urn (.../ublog/@all/@all/{urn}): the note held under its bare id
     * (.../ublog/{owner}/@all/{id}), named by its urn, its text the summary of a note, with the likes and comments held
     * under the urn counted, under "entry".
     */
    private synchronized byte[] noteEntry(String path, String ublog, String id) {
        for (Map.Entry<String, Resource> e : store.entrySet()) {
            if (e.getKey().matches(Pattern.quote(ublog) + "/[^/]+/@all/" + Pattern.quote(id))) {
                List<Resource> likes = members(path + "/likes");
                String json = e.getValue().text().trim().replaceFirst("^\\{\\s*\"id\"\\s*:\\s*\"[^\"]*\"",
                        Matcher.quoteReplacement("{\"id\":\"" + jsonEscape(lastSegment(path)) + "\""));
                Matcher content = Pattern.compile("\"content\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(json);
                StringBuilder items = new StringBuilder();
                likes.forEach(l -> items.append(items.length() > 0 ? "," : "").append(l.text()));
                return ("{\"entry\":" + json.substring(0, json.lastIndexOf('}')) + ",\"objectType\":\"note\",\"summary\":"
                        + (content.find() ? content.group(1) : "\"\"") + ",\"likes\":{\"totalItems\":" + likes.size() + ",\"items\":["
                        + items + "]},\"replies\":{\"totalItems\":" + members(path + "/comments").size() + "}}}").getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * A profile's tags as one person asks for them (flagByKey): the profile's tags (or, where it
     * holds none, that person's), those the person put on it flagged as theirs, added with frequency 1
     * where the profile lacks them.
     */
    private static byte[] flagged(Resource profile, Resource own) {
        String text = (profile == null ? own : profile).text();
        Matcher tag = Pattern.compile("<(\\w+:)?category\\b[^>]*\\bterm=\"([^\"]*)\"[^>]*>").matcher(own.text());
        while (tag.find()) {
            Matcher held = Pattern.compile("<(\\w+:)?category\\b(?=[^>]*\\bterm=\"" + Pattern.quote(tag.group(2)) + "\")").matcher(text);
            text = held.find() ? text.substring(0, held.end()) + " snx:flagged=\"true\"" + text.substring(held.end())
                    : text.replaceFirst("</(\\w+:)?categories>", Matcher.quoteReplacement(tag.group().replaceFirst("category\\b",
                            "category snx:flagged=\"true\" snx:frequency=\"1\"")) + "$0");
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A file addressed by its name (.../document/{name}/entry?identifier=label): its entry, with
     * its address by id in Location, which the app reads the id from.
     */
    private Reply byLabel(Call call) {
        String[] segments = call.path.split("/");
        String label = segments[segments.length - 2];
        synchronized (this) {
            for (Map.Entry<String, Resource> e : store.entrySet()) {
                String text = e.getValue().text();
                String id = element(text, "td:uuid");
                if (id != null && (text.contains(">" + escape(label) + "</title>") || text.contains(">" + escape(label) + "</td:label>"))) {
                    segments[segments.length - 2] = id;
                    return new Reply(200, e.getValue().body, e.getValue().contentType)
                            .header("Location", getUrl() + String.join("/", segments));
                }
            }
        }
        return new Reply(404, null, null);
    }

    /**
     * A wiki page addressed by its wiki (id or label) and its own label (.../wiki/{wiki}/page/{label}/entry):
     * the path of the page the server holds with that td:label in that wiki (td:library/td:libraryUuid), or null.
     */
    private synchronized String pageByLabel(String wiki, String label) {
        for (Map.Entry<String, Resource> e : store.entrySet()) {
            Resource r = e.getValue();
            String library = element(r.text(), "td:libraryUuid");
            if (library == null || !Pattern.compile("<td:label\\b[^>]*>" + Pattern.quote(escape(label)) + "</td:label>").matcher(r.text()).find()) {
                continue;
            }
            if (library.equals(wiki)) {
                return e.getKey();
            }
            for (Resource w : store.values()) {
                if (w.text().contains("<td:label>" + escape(wiki) + "</td:label>") && w.text().contains(":td:" + library + "</id>")) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /**
     * A library's views of its drafts (.../library/{id}/view/{view}/feed), from the drafts of its feed:
     * the caller's (myDrafts), the caller's in review (docsPendingApprovals: td:approvalState pending),
     * those in review whose approvers name the caller (myPendingApprovals) and those the caller has
     * checked out (CheckedOut: td:lock owned by the caller).
     */
    private List<Resource> drafts(Call call, String feed, String view) {
        String[] caller = caller(call);
        String me = caller == null ? "" : escape(String.valueOf(caller[1]));
        List<Resource> out = new ArrayList<>();
        for (Resource m : members(feed)) {
            String text = m.text();
            Matcher author = Pattern.compile("<author>(?:(?!</author>).)*<snx:userid\\b[^>]*>([^<]*)<", Pattern.DOTALL).matcher(text);
            boolean mine = author.find() && author.group(1).equals(me);
            boolean inReview = text.contains("<td:approvalState>pending</td:approvalState>");
            boolean lockedByMe = Pattern.compile("<td:lock\\b[^>]*>(?:(?!</td:lock>).)*<snx:userid\\b[^>]*>" + Pattern.quote(me) + "<",
                    Pattern.DOTALL).matcher(text).find();
            boolean toMe = false;
            Matcher approver = Pattern.compile("<td:approver\\b[^>]*>").matcher(text);
            while (approver.find()) {
                toMe |= approver.group().contains("td:approverId=\"" + me + "\"") && approver.group().contains("td:approvalState=\"pending\"");
            }
            if (typesOf(m).contains("draft") && ("myDrafts".equals(view) ? mine : "docsPendingApprovals".equals(view) ? mine && inReview
                    : "CheckedOut".equals(view) ? lockedByMe : toMe)) {
                out.add(m);
            }
        }
        return out;
    }

    /**
     * The pages of a wiki (named by id or label) that its listing lacks, wherever they were posted
     * or put: for its feed, all of them; for its tree (nav/{node}/feed), those under that node (at
     * @root, those with no parent or the wiki as parent) as the tree's JSON items, children counted.
     */
    private synchronized List<Resource> wikiPages(String wiki, String node, List<Resource> listed) throws IOException {
        Set<String> names = new HashSet<>(Set.of(wiki));
        for (Resource w : store.values()) {
            String id = isXml(w.body) ? element(w.text(), "id") : null;
            String label = element(w.text(), "td:label");
            if (id != null && label != null && !w.text().contains("libraryUuid>") && (id.endsWith(":td:" + wiki) || label.equals(escape(wiki)))) {
                names.add(id.substring(id.lastIndexOf(':') + 1));
                names.add(unescape(label));
            }
        }
        Map<String, Resource> pages = new LinkedHashMap<>();
        Map<String, Element> entries = new HashMap<>();
        for (Resource r : store.values()) {
            Element e = isXml(r.body) && r.text().contains("libraryUuid>") ? parseXml(r.body).getDocumentElement() : null;
            Element library = e == null ? null : child(e, TD, "library");
            Element in = library == null ? null : child(library, TD, "libraryUuid");
            if (in != null && names.contains(in.getTextContent()) && (typesOf(r).isEmpty() || typesOf(r).contains("page"))) {
                String id = child(e, TD, "uuid") != null ? child(e, TD, "uuid").getTextContent()
                        : child(e, ATOM, "id").getTextContent().replaceAll(".*:", "");
                pages.putIfAbsent(id, r);
                entries.putIfAbsent(id, e);
            }
        }
        java.util.function.Function<String, String> parentOf = id -> {
            Element parent = child(entries.get(id), TD, "parentUuid");
            return parent == null || names.contains(parent.getTextContent()) ? "@root" : parent.getTextContent();
        };
        List<Resource> out = new ArrayList<>();
        for (String id : pages.keySet()) {
            if (listed.stream().anyMatch(m -> idsOf(m).contains(id)) || (node != null && !node.equals(parentOf.apply(id)))) {
                continue;
            }
            long children = pages.keySet().stream().filter(c -> id.equals(parentOf.apply(c))).count();
            String parent = parentOf.apply(id).equals("@root") ? "" : ",\"parent\":\"" + jsonEscape(parentOf.apply(id)) + "\"";
            out.add(node == null ? pages.get(id) : new Resource(("{\"id\":\"" + jsonEscape(id) + "\",\"title\":\""
                    + jsonEscape(child(entries.get(id), ATOM, "title").getTextContent()) + "\",\"label\":\""
                    + jsonEscape(child(entries.get(id), TD, "label").getTextContent()) + "\"" + parent + ",\"childSize\":" + children
                    + ",\"root\":false}").getBytes(StandardCharsets.UTF_8), "application/json", new LinkedHashMap<>()));
        }
        return out;
    }

    /**
     * The entry a POST adds to: the stored entry whose id ends in an id the call names (a path
     * segment, e.g. the wiki of .../wiki/{id}/feed, or an id parameter, e.g. topicUuid=), or a wiki
     * (an entry in no library) whose label a path segment names (.../wiki/{label}/feed); or null.
     */
    private synchronized Resource postedInto(Call call) {
        List<String> ids = new ArrayList<>(List.of(call.path.substring(1).split("/")));
        call.query.forEach((name, values) -> ids.addAll(namesMember(name) ? values : List.of()));
        for (Resource r : store.values()) {
            String id = isXml(r.body) ? element(r.text(), "id") : null;
            String label = r.text().contains("libraryUuid>") ? null : element(r.text(), "td:label");
            if (id != null && ids.stream().anyMatch(i -> id.endsWith(":" + i) || escape(i).equals(label))) {
                return r;
            }
        }
        return null;
    }

    /**
     * An accepted answer (a reply flagged answer) marks the topic it replies to, through any replies
     * it replies to, answered (flag category answered), which the app reads.
     */
    private synchronized void markAnswered(String reply) {
        Matcher ref = Pattern.compile("<(?:\\w+:)?in-reply-to\\b[^>]*\\bref=\"([^\"]+)\"").matcher(reply);
        if (!ref.find()) {
            return;
        }
        for (Map.Entry<String, Resource> e : store.entrySet()) {
            String text = e.getValue().text();
            if (text.contains("<id>" + ref.group(1) + "</id>")) {
                if (typesOf(e.getValue()).contains("forum-reply")) {
                    markAnswered(text);
                } else if (!text.contains("term=\"answered\"")) {
                    put(e.getKey(), text.replaceFirst("</entry>\\s*$", "<category term=\"answered\" scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\"/></entry>")
                            .getBytes(StandardCharsets.UTF_8), e.getValue().contentType, e.getValue().scope);
                }
                return;
            }
        }
    }

    /** Collections that the app lists (answered with an empty feed or list while they hold nothing). */
    private static boolean isCollection(Call call) {
        String last = lastSegment(call.path).toLowerCase(Locale.ROOT).replaceAll("\\.(do|json|xml)$", "");
        String format = call.param("format");
        if (call.param("ps") != null || call.param("page") != null || call.param("pageSize") != null || call.param("sI") != null) {
            // the caller asks for a page of a list
            return true;
        }
        if (call.path.contains("/entry/")) {
            // one entry addressed by its query (a blog's /feed/entry/atom?entryid=)
            return false;
        }
        return (format != null && format.startsWith("json")) || last.endsWith("feed") || last.equals("atom")
                || last.startsWith("@") || last.equals("my") || last.equals("all") || last.equals("public") || last.equals("typeahead")
                || (last.endsWith("s") && !last.equals("status") && !last.endsWith("ss"));
    }

    /** The members a collection query asks for: its scope, category, search text and order. */
    private List<Resource> select(Call call, List<Resource> members) {
        List<Resource> out = new ArrayList<>();
        List<String> categories = call.query.get("category");
        if (categories == null && call.path.matches(".*/wiki/[^/]+/page/[^/]+/feed")) {
            // a wiki page's feed, asked for no category, is its comments
            categories = List.of("comment");
        }
        String text = call.param("query");
        String typed = Stream.of("searchString", "member", "search_text").map(call::param)
                .filter(Objects::nonNull).map(t -> t.toLowerCase(Locale.ROOT)).findFirst().orElse(null);
        String group = call.param("filterValue") == null ? null : call.param("filterValue").toLowerCase(Locale.ROOT);
        for (Resource m : members) {
            boolean in = true;
            for (Map.Entry<String, String> e : m.scope.entrySet()) {
                String want = call.param(e.getKey());
                in &= want == null || want.equals(e.getValue());
            }
            if (categories != null && !categories.contains("all")) {
                Set<String> types = typesOf(m);
                boolean any = types.isEmpty();
                for (String c : categories) {
                    any |= types.contains(c);
                }
                in &= any;
            }
            for (String tag : call.query.getOrDefault("tag", List.of())) {
                // a tag is an Atom category; JSON members (the action center's entries) carry none
                in &= m.json() || m.text().contains("term=\"" + escape(tag) + "\"");
            }
            for (String constraint : call.query.getOrDefault("constraint", List.of())) {
                // {"type":"category","values":["Person/<id>"|"Tag/<term>"]}: the member carries each
                Matcher value = Pattern.compile("\"(Person|Tag)/([^\"]*)\"").matcher(jsonUnescape(constraint));
                while (value.find()) {
                    in &= facetValues(m, "Person".equals(value.group(1))).containsKey(value.group(2));
                }
            }
            if (text != null && !text.isEmpty()) {
                // the words of the entry, not its markup
                in &= m.text().replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
            }
            if (typed != null) {
                // a people type-ahead: the people whose name or e-mail holds the typed text
                Matcher said = Pattern.compile("\"(?:name|email)\"\\s*:\\s*\"([^\"]*)\"").matcher(m.text());
                in &= said.results().anyMatch(r -> r.group(1).toLowerCase(Locale.ROOT).contains(typed));
            }
            if (group != null) {
                // a community type-ahead: the communities whose name (title) holds the typed text
                Matcher title = Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"").matcher(m.text());
                in &= title.find() && title.group(1).toLowerCase(Locale.ROOT).contains(group);
            }
            if (in) {
                out.add(m);
            }
        }
        if (call.path.endsWith("/connections.do")) {
            out = connections(call, out);
        }
        String sortBy = call.param("sortBy") != null ? call.param("sortBy") : call.param("sK");
        if (sortBy != null) {
            String order = String.valueOf(call.param("sortOrder") != null ? call.param("sortOrder") : call.param("sO"));
            Comparator<Resource> by = Comparator.comparing(m -> sortKey(m, sortBy));
            out.sort(order.toLowerCase(Locale.ROOT).startsWith("desc") ? by.reversed() : by);
        }
        return out;
    }

    /**
     * The folders (of .../collections/feed) shared with the caller: those whose roles
     * (.../collection/{id}/roles, where the folder's members are read) name the caller's user id.
     */
    private List<Resource> sharedWithCaller(Call call, List<Resource> folders) {
        String[] caller = caller(call);
        String api = call.path.replaceAll("/collections/feed$", "");
        List<Resource> out = new ArrayList<>();
        for (Resource folder : folders) {
            String id = element(folder.text(), "td:uuid");
            for (Resource role : members(api + "/collection/" + id + "/roles")) {
                if (caller != null && role.text().contains("id=\"" + escape(caller[1]) + "\"")) {
                    out.add(folder);
                    break;
                }
            }
        }
        return out;
    }

    /** The terms of an entry's type categories (scheme .../type), e.g. comment, version, document. */
    private static Set<String> typesOf(Resource m) {
        Set<String> types = new HashSet<>();
        Matcher c = Pattern.compile("<category\\b[^>]*>").matcher(m.text());
        while (c.find()) {
            String tag = c.group();
            Matcher scheme = Pattern.compile("scheme=\"([^\"]*)\"").matcher(tag);
            Matcher term = Pattern.compile("term=\"([^\"]*)\"").matcher(tag);
            if (scheme.find() && scheme.group(1).endsWith("/type") && term.find()) {
                types.add(term.group(1));
            }
        }
        return types;
    }

    private static String sortKey(Resource m, String sortBy) {
        String key = sortBy.toLowerCase(Locale.ROOT);
        String[] names = key.contains("name") || key.contains("title") || key.contains("label")
                ? new String[] { "title", "name", "displayName", "label" }
                : key.startsWith("publish") || key.startsWith("creat") ? new String[] { "published", "td:created", "created" }
                : new String[] { "updated", "td:modified", "modified", "published" };
        String text = m.text();
        for (String name : names) {
            Matcher x = Pattern.compile("<" + name + "\\b[^>]*>([^<]*)<").matcher(text);
            if (x.find()) {
                return x.group(1).toLowerCase(Locale.ROOT);
            }
            Matcher j = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
            if (j.find()) {
                return j.group(1).toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    /** The resources stored directly under a collection path, in the order they were sent. */
    private synchronized List<Resource> members(String path) {
        List<Resource> list = new ArrayList<>();
        String prefix = path.equals("/") ? "/" : path + "/";
        for (Map.Entry<String, Resource> e : store.entrySet()) {
            String rest = e.getKey().startsWith(prefix) ? e.getKey().substring(prefix.length()) : null;
            if (rest != null && !rest.isEmpty() && rest.indexOf('/') < 0) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    /** Query parameters that ask for a form, a page or an order, never for one entry. */
    private static final Set<String> NOT_NAMING = new HashSet<>(List.of("format", "lang", "ps", "page", "pageSize",
            "sI", "startIndex", "count", "sortBy", "sortOrder", "sK", "sO", "outputType", "output", "acls",
            "includeTags", "screenDensity", "connectionType", "type", "source", "category", "query", "facet"));

    /** Query parameters that name one entry by its id (entryId, itemId, topicUuid, ...) or its url. */
    private static boolean namesMember(String param) {
        String p = param.toLowerCase(Locale.ROOT);
        return p.endsWith("id") || p.endsWith("uuid") || p.endsWith("anchor") || p.equals("url") || p.equals("href");
    }

    /** Whether the query names an entry by its id (activityNodeUuid=, entryId=, ...). */
    private static boolean namingQuery(Call call) {
        return call.query.keySet().stream().anyMatch(CollaborationServer::namesMember);
    }

    /** Ids look like ids: they hold a digit (server-made ids are UUIDs). */
    private static boolean idLike(String value) {
        return value.length() >= 2 && value.matches(".*\\d.*") && !value.contains("/");
    }

    /**
     * The member of the path that the call's query names: by a value that is its id (its last
     * path segment, the id its entry or JSON carries) or, for a url parameter, its link (as a
     * bookmark holds its url); a parameter that scopes the member (e.g. communityUuid) does not
     * name it.
     */
    private synchronized String memberNamedByQuery(Call call) {
        String prefix = call.path + "/";
        // a single resource's path (profile.do?key=|email=|userid=) is named by any of its values
        boolean single = !isCollection(call);
        for (Map.Entry<String, List<String>> q : call.query.entrySet()) {
            boolean byContent = single && !NOT_NAMING.contains(q.getKey());
            if (!namesMember(q.getKey()) && !byContent) {
                continue;
            }
            boolean url = q.getKey().equalsIgnoreCase("url") || q.getKey().equalsIgnoreCase("href");
            for (String value : q.getValue()) {
                if (value.isEmpty()) {
                    continue;
                }
                for (Map.Entry<String, Resource> e : store.entrySet()) {
                    String k = e.getKey();
                    if (!k.startsWith(prefix) || k.indexOf('/', prefix.length()) >= 0
                            || value.equals(e.getValue().scope.get(q.getKey()))) {
                        continue;
                    }
                    if (k.equals(prefix + value) || idsOf(e.getValue()).contains(value)
                            || (url && e.getValue().text().contains("href=\"" + escape(value) + "\""))
                            || (byContent && value.length() > 1 && e.getValue().text().toLowerCase(Locale.ROOT)
                                    .contains(">" + escape(value).toLowerCase(Locale.ROOT) + "<"))) {
                        return k;
                    }
                }
            }
        }
        return null;
    }

    /** The ids an entry carries: its <id> (and the part after the urn's kind), uuids, a JSON id. */
    private static Set<String> idsOf(Resource r) {
        Set<String> ids = new HashSet<>();
        String text = r.text();
        Matcher link = Pattern.compile("<link\\b[^>]*>").matcher(text);
        while (link.find()) {
            Matcher href = Pattern.compile("href=\"[^\"]*/([^/\"]+)\"").matcher(link.group());
            if (link.group().contains("rel=\"alternate\"") && href.find()) {
                ids.add(href.group(1));
            }
        }
        Matcher id = Pattern.compile("<id>([^<]*)</id>|<[\\w:]*[uU]uid>([^<]*)<|^\\s*\\{\\s*\"id\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
        while (id.find()) {
            String v = id.group(1) != null ? id.group(1) : id.group(2) != null ? id.group(2) : id.group(3);
            ids.add(v);
            String tail = v.substring(v.lastIndexOf(':') + 1);
            ids.add(tail);
            ids.add(tail.substring(tail.indexOf('-') + 1));
        }
        return ids;
    }

    /**
     * The entry that the call names anywhere on the server: the API names one entry under
     * several paths (a file's entry at /basic/api/document/{id}/entry, a community at
     * .../community/instance?communityUuid={id}), so a path segment or id parameter that is the id
     * of a stored entry finds it.
     */
    private synchronized String entryNamedAnywhere(Call call) {
        List<String> ids = new ArrayList<>();
        String[] segments = call.path.split("/");
        for (int i = segments.length - 1; i > 0; i--) {
            if (idLike(segments[i])) {
                ids.add(segments[i]);
            }
        }
        List<String> named = new ArrayList<>();
        for (Map.Entry<String, List<String>> q : call.query.entrySet()) {
            if (namesMember(q.getKey())) {
                named.addAll(q.getValue());
            }
        }
        ids.addAll(named);
        for (String id : ids) {
            for (String k : store.keySet()) {
                if (k.endsWith("/" + id) && !k.equals(call.path) && isXmlOrJson(store.get(k))) {
                    return k;
                }
            }
        }
        for (String id : ids) {
            for (Map.Entry<String, Resource> e : store.entrySet()) {
                if (isXmlOrJson(e.getValue()) && !id.isEmpty() && idsOf(e.getValue()).contains(id)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    private static boolean isXmlOrJson(Resource r) {
        return r.contentType != null && (r.contentType.contains("xml") || r.contentType.contains("json"));
    }

    /**
     * A search's facets (facet={"id":"Person"|"Tag",...}), counted over all the matching members:
     * their authors and their tags.
     */
    private static String facets(Call call, List<Resource> matched) {
        List<String> asked = call.query.get("facet");
        if (asked == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("<ibmsc:facets xmlns:ibmsc=\"http://www.ibm.com/search/content/2010\">");
        for (String facet : asked) {
            Matcher id = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"").matcher(facet);
            if (!id.find()) {
                continue;
            }
            boolean person = "Person".equalsIgnoreCase(id.group(1));
            Map<String, Integer> counts = new LinkedHashMap<>();
            Map<String, String> labels = new HashMap<>();
            for (Resource m : matched) {
                for (Map.Entry<String, String> v : facetValues(m, person).entrySet()) {
                    String key = (person ? "Person/" : "Tag/") + v.getKey();
                    counts.merge(key, 1, Integer::sum);
                    labels.put(key, v.getValue());
                }
            }
            sb.append("<ibmsc:facet ibmsc:id=\"").append(escape(id.group(1))).append("\">");
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                sb.append("<ibmsc:facetValue ibmsc:id=\"").append(escape(e.getKey())).append("\" ibmsc:label=\"")
                        .append(escape(labels.get(e.getKey()))).append("\" ibmsc:weight=\"").append(e.getValue()).append("\"/>");
            }
            sb.append("</ibmsc:facet>");
        }
        return sb.append("</ibmsc:facets>").toString();
    }

    /** An entry's people (author userid, or name when it has none, to name) or tags (term to term). */
    private static Map<String, String> facetValues(Resource m, boolean person) {
        Map<String, String> values = new LinkedHashMap<>();
        if (person) {
            Matcher author = Pattern.compile("<author>(.*?)</author>", Pattern.DOTALL).matcher(m.text());
            while (author.find()) {
                String name = element(author.group(1), "name");
                String userid = element(author.group(1), "snx:userid");
                if (name != null) {
                    values.put(userid == null || userid.isEmpty() ? name : userid, name);
                }
            }
        } else {
            Matcher tag = Pattern.compile("<category term=\"([^\"]*)\"(?![^>]*scheme)").matcher(m.text());
            while (tag.find()) {
                values.put(tag.group(1), tag.group(1));
            }
        }
        return values;
    }

    private byte[] atomFeed(Call call, List<Resource> members, int total, boolean more, String facets) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<feed xmlns=\"" + ATOM + "\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">");
        sb.append("<id>").append(escape(feedId(call.request.path))).append("</id>");
        sb.append("<updated>").append(now()).append("</updated>");
        sb.append("<opensearch:totalResults>").append(total).append("</opensearch:totalResults>");
        sb.append("<link rel=\"self\" href=\"").append(escape(getUrl() + call.request.path + (call.rawQuery == null ? "" : "?" + call.rawQuery))).append("\"/>");
        if (more) {
            String page = call.param("page");
            Map<String, List<String>> next = new LinkedHashMap<>(call.query);
            next.put("page", List.of(Integer.toString(page == null ? 2 : Integer.parseInt(page) + 1)));
            next.remove("sI");
            next.remove("startIndex");
            sb.append("<link rel=\"next\" href=\"").append(escape(getUrl() + call.path + "?" + format(next))).append("\"/>");
        }
        sb.append(facets);
        for (Resource r : members) {
            sb.append(r.text().replaceFirst("^\\s*<\\?xml[^>]*\\?>", ""));
        }
        sb.append("</feed>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A feed's id: a blog's entry feed (/{handle}/feed/entries/atom, /{handle}/api/entries) is the
     * blogs urn of the blog with that handle, which the blogs parser requires; others the URL.
     */
    private String feedId(String path) {
        Matcher m = Pattern.compile("^(?:.*/)?([^/]+)/(?:feed/entries/atom|api/entries)$").matcher(path);
        if (m.find()) {
            String handle = m.group(1);
            String blogId = path.endsWith("/feed/entries/atom") ? handle : null;
            for (String text : holdingHandle(handle)) {
                Matcher id = Pattern.compile("urn:lsid:ibm\\.com:blogs:blog-([^<\"]+)").matcher(text);
                if (id.find()) {
                    blogId = id.group(1);
                }
            }
            if (blogId != null) {
                return "urn:lsid:ibm.com:blogs:entries-" + blogId;
            }
        }
        return getUrl() + path;
    }

    /** A blog's posts are one collection under its API's address (.../blogs/{handle}/api/entries) and its feed's (.../feed/entries/atom): held under the API's. */
    private static String blogPosts(String path) {
        return path.replaceFirst("^(.*/blogs/[^/]+)/feed/entries/atom(?=/|$)", "$1/api/entries");
    }

    /** Whether the path is a blog's entry feed (.../blogs/{handle}/api/entries, .../feed/entries/atom) whose handle no stored blog holds. */
    private boolean noSuchBlog(String path) {
        Matcher m = Pattern.compile("^(?:.*/)?blogs/([^/]+)/(?:feed/entries/atom|api/entries)$").matcher(path);
        return m.find() && holdingHandle(m.group(1)).isEmpty();
    }

    /** The texts of the stored entries that hold this blog handle (snx:handle). */
    private synchronized List<String> holdingHandle(String handle) {
        List<String> texts = new ArrayList<>();
        for (Resource r : store.values()) {
            String text = r.text();
            if (text.contains(">" + handle + "</snx:handle>")) {
                texts.add(text);
            }
        }
        return texts;
    }

    /** The id of the blog post that a comment replies to (thr:in-reply-to ref="urn:lsid:ibm.com:blogs:entry-{id}"), or null. */
    private static String repliesTo(String comment) {
        Matcher ref = Pattern.compile("in-reply-to\\b[^>]*\\bref=\"urn:lsid:ibm\\.com:blogs:entry-([^\"]+)\"").matcher(comment);
        return ref.find() ? ref.group(1) : null;
    }

    /**
     * One more comment or like on the blog post of this id among the blog's posts (.../blogs/{handle}/api/entries):
     * its rank of that scheme (.../comment, .../recommendations) goes up by one.
     */
    private synchronized void countOnPost(String blog, String postId, String scheme) {
        for (Map.Entry<String, Resource> e : store.entrySet()) {
            if (!e.getKey().startsWith(blog + "/api/entries/") || !idsOf(e.getValue()).contains(postId)) {
                continue;
            }
            String text = e.getValue().text();
            Matcher rank = Pattern.compile("<(?:\\w+:)?rank\\b[^>]*scheme=\"" + Pattern.quote(SNX + "/" + scheme) + "\"[^>]*>(\\d+)<").matcher(text);
            text = rank.find() ? text.substring(0, rank.start(1)) + (Integer.parseInt(rank.group(1)) + 1) + text.substring(rank.end(1))
                    : text.substring(0, text.lastIndexOf("</entry>")) + "<snx:rank xmlns:snx=\"" + SNX + "\" scheme=\"" + SNX + "/" + scheme
                            + "\">1</snx:rank></entry>";
            e.setValue(new Resource(text.getBytes(StandardCharsets.UTF_8), e.getValue().contentType, e.getValue().scope));
            return;
        }
    }

    /** A JSON collection under the key its caller reads; format=json:id lists the member ids. */
    private static byte[] jsonList(Call call, List<Resource> members, int total) {
        String format = String.valueOf(call.param("format"));
        String key = format.startsWith("json") || call.path.contains("/basic/api/") || call.path.contains("autoCompleteMembers")
                || call.path.endsWith("/json/members") ? "items"
                : call.path.endsWith("/itm/api/entries") ? "entries" : call.path.contains("/opensocial/") ? "entry" : "list";
        StringBuilder sb = new StringBuilder("{\"totalResults\":").append(total).append(",\"").append(key).append("\":[");
        for (int i = 0; i < members.size(); i++) {
            sb.append(i > 0 ? "," : "");
            String text = members.get(i).text();
            if ("json:id".equals(format)) {
                Matcher m = Pattern.compile(members.get(i).json() ? "\"id\"\\s*:\\s*\"([^\"]*)\"" : "<td:uuid>([^<]*)<").matcher(text);
                sb.append('"').append(m.find() ? jsonEscape(m.group(1)) : "").append('"');
            } else {
                sb.append(text);
            }
        }
        return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- entries

    /**
     * The entry the server holds for a posted one: the sent elements with the server's id, links
     * and times (and td:uuid on the files/wikis API).
     */
    private byte[] newEntry(Call call, String id, String location, String sent) throws IOException {
        Document doc = parseXml(sent.getBytes(StandardCharsets.UTF_8));
        Element entry = doc.getDocumentElement();
        boolean td = call.path.contains("/basic/api/") || sent.contains(TD);
        setChild(entry, ATOM, "id", "urn:lsid:ibm.com:" + urnKind(call.path, td) + id);
        if (td && child(entry, TD, "uuid") == null) {
            setChild(entry, TD, "td:uuid", id);
        }
        if (td && child(entry, TD, "label") == null && child(entry, ATOM, "title") != null) {
            // a files/wikis entry is named by its label: its title as sent
            setChild(entry, TD, "td:label", child(entry, ATOM, "title").getTextContent());
        }
        Resource into = postedInto(call);
        Matcher wiki = Pattern.compile(".*/wiki/([^/]+)/feed").matcher(call.path);
        if (td && wiki.matches() && child(entry, TD, "library") == null) {
            // a new page belongs to the wiki it was posted to (by id or label), which it names by id
            Element library = doc.createElementNS(TD, "td:library");
            entry.appendChild(library);
            String in = into == null ? null : element(into.text(), "id");
            setChild(library, TD, "td:libraryUuid", in == null ? wiki.group(1) : in.substring(in.lastIndexOf(':') + 1));
        }
        if (td && wiki.matches()) {
            // a page's text is its media, which its enclosure link names
            String media = call.path.replaceAll("/feed$", "/page/" + id + "/media");
            Element content = child(entry, ATOM, "content");
            put(media, (content == null ? "" : content.getTextContent()).getBytes(StandardCharsets.UTF_8), "text/html", new LinkedHashMap<>());
            addLink(entry, "enclosure", getUrl() + media);
        }
        if (td && sent.matches("(?s).*<category[^>]*term=\"collection\"[^>]*>.*") && child(entry, SNX, "rank") == null) {
            // a new folder holds no items yet, and its maker has the owner's rights
            Element rank = doc.createElementNS(SNX, "snx:rank");
            rank.setAttribute("scheme", ITEM_RANK);
            rank.setTextContent("0");
            entry.appendChild(rank);
            setChild(entry, TD, "td:permissions", OWNER_RIGHTS);
        }
        if (sent.matches("(?s).*<category[^>]*term=\"community\"[^>]*>.*") && child(entry, SNX, "communityUuid") == null) {
            // a new community is named by its uuid
            setChild(entry, SNX, "snx:communityUuid", id);
        } else if (call.param("communityUuid") != null && child(entry, SNX, "communityUuid") == null) {
            // an entry posted to a community's collection (?communityUuid=) names that community
            setChild(entry, SNX, "snx:communityUuid", call.param("communityUuid"));
        }
        for (Node n = entry.getFirstChild(), next; n != null; n = next) {
            next = n.getNextSibling();
            if (n instanceof Element && !n.hasAttributes() && !n.hasChildNodes()) {
                // a field sent empty (an activity node's blank snx:duedate): the server holds no value for it
                entry.removeChild(n);
            }
        }
        if (call.path.endsWith("/activity") && call.param("activityUuid") != null) {
            // a node posted into an activity names it and comes after its other nodes
            setChild(entry, SNX, "snx:activity", call.param("activityUuid"));
            setChild(entry, SNX, "snx:position", Integer.toString(lastPosition(call.path.replaceAll("activity$", "descendants"), call.param("activityUuid")) + 1000));
        }
        Element contributor = child(entry, ATOM, "contributor");
        Element userId = contributor == null || child(contributor, ATOM, "name") != null ? null : child(contributor, SNX, "userid");
        String[] person = userId == null ? null : person(userId.getTextContent());
        if (person != null) {
            // a member named by user id only (a community's new member): named as the person the server holds
            setChild(contributor, ATOM, "name", person[0]);
            if (person[1] != null) {
                setChild(contributor, ATOM, "email", person[1]);
            }
            if (child(entry, ATOM, "title") == null) {
                setChild(entry, ATOM, "title", person[0]);
            }
        }
        String now = now();
        if (child(entry, ATOM, "published") == null) {
            setChild(entry, ATOM, "published", now);
        }
        setChild(entry, ATOM, "updated", now);
        String[] caller = caller(call);
        if (child(entry, ATOM, "author") == null && caller != null) {
            Element author = doc.createElementNS(ATOM, "author");
            Element name = doc.createElementNS(ATOM, "name");
            name.setTextContent(caller[0]);
            author.appendChild(name);
            if (caller[1] != null) {
                Element userid = doc.createElementNS(SNX, "snx:userid");
                userid.setTextContent(caller[1]);
                author.appendChild(userid);
            }
            entry.appendChild(author);
        }
        if (call.path.endsWith("/connections.do") && call.param("userid") != null && caller != null && caller[1] != null) {
            // an invitation: a connection from the caller (its source, who titles it) to the person invited (userid)
            Element connection = doc.createElementNS(SNX, "snx:connection");
            for (String[] end : new String[][] { { "source", caller[1] }, { "target", call.param("userid") } }) {
                Element side = doc.createElementNS(ATOM, "contributor");
                side.setAttributeNS(SNX, "snx:rel", "http://www.ibm.com/xmlns/prod/sn/connection/" + end[0]);
                setChild(side, SNX, "snx:userid", end[1]);
                connection.appendChild(side);
            }
            entry.appendChild(connection);
            if (child(entry, ATOM, "title") == null) {
                setChild(entry, ATOM, "title", caller[0]);
            }
        }
        Matcher post = Pattern.compile("(.*/blogs/[^/]+)/api/entries").matcher(call.path);
        if (post.matches() && child(entry, ATOM, "title") != null) {
            // a blog post's page is named by its blog's handle and its anchor, the words of its title
            addLink(entry, "alternate", getUrl() + post.group(1) + "/entry/"
                    + child(entry, ATOM, "title").getTextContent().trim().replaceAll("\\W+", "_").toLowerCase(Locale.ROOT));
        }
        String thread = call.param("forumUuid") != null ? call.param("forumUuid") : call.param("topicUuid");
        if (thread != null && child(entry, "http://purl.org/syndication/thread/1.0", "in-reply-to") == null) {
            // a new topic (reply) replies to the forum (topic) it is posted to, which files it there
            Element inReplyTo = doc.createElementNS("http://purl.org/syndication/thread/1.0", "thr:in-reply-to");
            inReplyTo.setAttribute("ref", "urn:lsid:ibm.com:" + urnKind(call.path, td) + thread);
            entry.appendChild(inReplyTo);
        }
        if (into != null && !sent.contains("permissions>")) {
            // the creator's permissions: those the caller holds on what it posts into (a page's wiki, a reply's topic)
            for (Node n = parseXml(into.body).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("permissions".equals(n.getLocalName())) {
                    entry.appendChild(doc.importNode(n, true));
                }
            }
        }
        addLink(entry, "edit", location);
        addLink(entry, "self", location);
        addLink(entry, "alternate", getUrl() + call.path.replaceAll("/(feed|atom|api)(/.*)?$", "") + "/" + id);
        return serialize(doc);
    }

    /** The last snx:position among an activity's nodes (its descendants, by nodeUuid), 0 when it has none. */
    private int lastPosition(String descendants, String activity) {
        int last = 0;
        for (Resource m : members(descendants)) {
            String position = element(m.text(), "snx:position");
            if (activity.equals(m.scope.get("nodeUuid")) && position != null) {
                last = Math.max(last, Integer.parseInt(position));
            }
        }
        return last;
    }

    /** The configuration at this path that the caller stored as theirs, else the last one stored there. */
    private Resource configuration(Call call, String path) {
        Resource own = call.user == null ? null : get(path + "/" + call.user);
        return own != null ? own : get(path);
    }

    /**
     * Who calls: the signed-in user, with the user id and name that the user's configuration
     * (/homepage/Configuration: userId, userName) gives; without sign-in, or without one of their own, the last one stored.
     */
    private String[] caller(Call call) {
        Resource config = configuration(call, "/homepage/Configuration");
        String userId = null;
        String userName = null;
        if (config != null) {
            Matcher id = Pattern.compile("\"userId\"\\s*:\\s*\"([^\"]*)\"").matcher(config.text());
            Matcher name = Pattern.compile("\"userName\"\\s*:\\s*\"([^\"]*)\"").matcher(config.text());
            userId = id.find() ? id.group(1) : null;
            userName = name.find() ? name.group(1) : null;
        }
        if (call.user != null) {
            return new String[] { userName != null && call.user.equals(userName) ? userName : call.user,
                    userId != null ? userId : call.user };
        }
        return userId == null && userName == null ? null : new String[] { userName != null ? userName : userId, userId };
    }

    /** The caller as an OpenSocial person (JSON): their profile urn and name. */
    private String person(Call call) {
        String[] caller = caller(call);
        return caller == null ? "{}" : "{\"id\":\"urn:lsid:lconn.ibm.com:profiles.person:" + jsonEscape(String.valueOf(caller[1]))
                + "\",\"displayName\":\"" + jsonEscape(caller[0]) + "\",\"objectType\":\"person\"}";
    }

    /**
     * The stream entry of a status update (the posted note, held with this id): the poster posted it on the profiles
     * service (at profiles), the note its object, named by its text and linked to its page.
     */
    private byte[] statusEntry(Call call, String id, String note, String profiles) {
        Matcher content = Pattern.compile("\"content\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(note);
        String text = content.find() ? content.group(1) : "\"\"";
        String now = now();
        String[] caller = caller(call);
        String page = profiles + "/html/profileView.do?userid=" + (caller == null ? "" : caller[1]) + "&entryid=" + id;
        return ("{\"id\":\"urn:lsid:lconn.ibm.com:activitystreams.entry:" + id + "\",\"verb\":\"post\",\"title\":\""
                + jsonEscape(caller == null ? "" : caller[0]) + " posted a status update\",\"content\":" + text
                + ",\"published\":\"" + now + "\",\"updated\":\"" + now + "\",\"actor\":" + person(call)
                + ",\"generator\":{\"id\":\"profiles\",\"displayName\":\"Profiles\",\"url\":\"" + jsonEscape(profiles) + "\"}"
                + ",\"object\":{\"id\":\"urn:lsid:lconn.ibm.com:profiles.note:" + id + "\",\"objectType\":\"note\",\"displayName\":" + text
                + ",\"summary\":" + text + ",\"url\":\"" + jsonEscape(page) + "\",\"published\":\"" + now
                + "\",\"author\":" + person(call) + "}}").getBytes(StandardCharsets.UTF_8);
    }

    /** The id urn's kind, as the app's converters strip it (files/wikis td, activities oa, ...). */
    private static String urnKind(String path, boolean td) {
        if (td) {
            return "td:";
        }
        if (path.contains("forum") || path.contains("/topics") || path.contains("/replies")) {
            return "forum:";
        }
        if (path.matches(".*/api/(entries|comments|entrycomments)(/.*)?") || path.contains("blogs")) {
            return path.contains("comment") ? "blogs:comment-" : "blogs:entry-";
        }
        return "oa:";
    }

    /** An Atom entry as the server holds it: with <published> and <updated> (now) where it lacks them. */
    private static byte[] withTimes(byte[] body) {
        if (!isXml(body)) {
            return body;
        }
        try {
            Document doc = parseXml(body);
            Element entry = doc.getDocumentElement();
            if (!"entry".equals(entry.getLocalName()) || !ATOM.equals(entry.getNamespaceURI())
                    || (child(entry, ATOM, "published") != null && child(entry, ATOM, "updated") != null)) {
                return body;
            }
            String now = now();
            for (String time : new String[] { "published", "updated" }) {
                if (child(entry, ATOM, time) == null) {
                    setChild(entry, ATOM, time, now);
                }
            }
            return serialize(doc);
        } catch (IOException e) {
            // not well-formed: kept as sent
            return body;
        }
    }

    private byte[] updateEntry(byte[] old, byte[] sent) throws IOException {
        Document was = parseXml(old);
        Document doc = parseXml(sent);
        Element entry = doc.getDocumentElement();
        NodeList kept = was.getDocumentElement().getChildNodes();
        for (int i = 0; i < kept.getLength(); i++) {
            Node n = kept.item(i);
            if (n instanceof Element && child(entry, n.getNamespaceURI(), n.getLocalName()) == null) {
                entry.appendChild(doc.importNode(n, true));
            }
        }
        setChild(entry, ATOM, "updated", now());
        Element label = child(entry, TD, "versionLabel");
        Element wasLabel = child(was.getDocumentElement(), TD, "versionLabel");
        if (label != null && wasLabel != null && label.getTextContent().equals(wasLabel.getTextContent())
                && label.getTextContent().matches("\\d+")) {
            label.setTextContent(Integer.toString(Integer.parseInt(label.getTextContent()) + 1));
        }
        return serialize(doc);
    }

    private static boolean isXml(byte[] body) {
        for (byte b : body) {
            if (!Character.isWhitespace(b)) {
                return b == '<';
            }
        }
        return false;
    }

    private static Document parseXml(byte[] xml) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] serialize(Document doc) throws IOException {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Element child(Element parent, String ns, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())
                    && (ns == null ? n.getNamespaceURI() == null : ns.equals(n.getNamespaceURI()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static void setChild(Element parent, String ns, String qName, String text) {
        String local = qName.contains(":") ? qName.substring(qName.indexOf(':') + 1) : qName;
        Element e = child(parent, ns, local);
        if (e == null) {
            e = parent.getOwnerDocument().createElementNS(ns, qName);
            parent.appendChild(e);
        }
        e.setTextContent(text);
    }

    private static void addLink(Element entry, String rel, String href) {
        for (Node n = entry.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "link".equals(n.getLocalName()) && rel.equals(((Element) n).getAttribute("rel"))) {
                return;
            }
        }
        Element link = entry.getOwnerDocument().createElementNS(ATOM, "link");
        link.setAttribute("rel", rel);
        if ("alternate".equals(rel)) {
            link.setAttribute("type", "text/html");
        }
        link.setAttribute("href", href);
        entry.appendChild(link);
    }

    // ---------------------------------------------------------------- files

    /**
     * A file-diff download: the rsync delta that turns the stored source version's media into the
     * stored target version's media (both kept at the files media paths), with the target's size in
     * X-Content-Length.
     */
    private Reply diff(Call call) throws IOException {
        Resource source = get(mediaPath(call.param("libraryId"), call.param("fileId"), call.param("sourceVersionId")));
        Resource target = get(mediaPath(call.param("libraryId"), call.param("fileId"), call.param("targetVersionId")));
        if (source == null || target == null) {
            return new Reply(404, null, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RsyncUtils.generateDeltaStream(new ByteArrayInputStream(target.body),
                RsyncUtils.buildSignatureIndex(new ByteArrayInputStream(source.body), RsyncUtils.blockSizeFor(source.body.length)), out);
        // The size of the file the delta rebuilds, which the client checks its result against.
        return new Reply(200, out.toByteArray(), "application/octet-stream")
                .header("X-Content-Length", Integer.toString(target.body.length));
    }

    /**
     * A file upload: the bytes become the first version's media of a new file in the library the
     * path names (the user's own for myuserlibrary), and the reply is the file's entry, also kept
     * under the feed path. The upload must carry a nonce this server handed out, and the feed may
     * not already hold a file of that name.
     */
    private Reply upload(Call call, String slug) throws IOException {
        String nonce = call.request.header("X-Update-Nonce");
        synchronized (this) {
            if (nonce == null || !nonces.remove(nonce)) {
                return new Reply(403, null, null);
            }
        }
        String title = slug;
        if (slug.toLowerCase(Locale.ROOT).startsWith("=?utf-8?b?") && slug.endsWith("?=")) {
            title = new String(Base64.getDecoder().decode(slug.substring(10, slug.length() - 2)), StandardCharsets.UTF_8);
        }
        // A library holds one file per name: a second upload of the same name is a conflict.
        String titleElement = "<title type=\"text\">" + escape(title) + "</title>";
        for (Resource r : members(call.path)) {
            if (r.text().contains(titleElement)) {
                return new Reply(409, null, null);
            }
        }
        String fileId = UUID.randomUUID().toString();
        // the uploader is the file's author and modifier, with the owner's rights
        String[] caller = caller(call);
        String owner = caller == null ? "" : "<name>" + escape(caller[0]) + "</name><snx:userid xmlns:snx=\"" + SNX + "\">"
                + escape(String.valueOf(caller[1])) + "</snx:userid>";
        byte[] out = fileEntry(call.path, fileId, title, call.body, call.type, "<author>" + owner + "</author><td:modifier>" + owner
                + "</td:modifier><td:permissions>" + OWNER_RIGHTS + "</td:permissions>");
        put(call.path + "/" + fileId, out, "application/atom+xml", scopeOf(call));
        return new Reply(201, out, "application/atom+xml").header("Location", getUrl() + call.path + "/" + fileId);
    }

    /**
     * A new version of a held file (a media PUT to its entry): the bytes become the new version's
     * media, and the entry gets the new version id and label, times and enclosure.
     */
    private Reply newVersion(Call call, String key, Resource old) {
        String nonce = call.request.header("X-Update-Nonce");
        synchronized (this) {
            if (nonce == null || !nonces.remove(nonce)) {
                return new Reply(403, null, null);
            }
        }
        String text = old.text();
        String libraryId = element(text, "td:libraryId");
        String fileId = element(text, "td:uuid");
        String label = element(text, "td:versionLabel");
        String versionId = UUID.randomUUID().toString();
        String mediaPath = mediaPath(libraryId, fileId, versionId);
        put(mediaPath, call.body, call.type, new LinkedHashMap<>());
        String now = now();
        text = text.replaceFirst("<td:versionUuid>[^<]*<", "<td:versionUuid>" + versionId + "<")
                .replaceFirst("<td:versionLabel>[^<]*<", "<td:versionLabel>"
                        + (label != null && label.matches("\\d+") ? Integer.parseInt(label) + 1 : 2) + "<")
                .replaceFirst("<td:modified>[^<]*<", "<td:modified>" + now + "<")
                .replaceFirst("<updated>[^<]*<", "<updated>" + now + "<")
                .replaceFirst("<link rel=\"enclosure\"[^>]*>", Matcher.quoteReplacement("<link rel=\"enclosure\" type=\""
                        + escape(call.type == null ? "application/octet-stream" : call.type) + "\" length=\""
                        + call.body.length + "\" href=\"" + getUrl() + mediaPath + "\"/>"));
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        put(key, out, old.contentType, old.scope);
        return new Reply(200, out, old.contentType);
    }

    private static String element(String text, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)<").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** A new file's entry, its bytes kept as the first version's media. */
    private byte[] fileEntry(String path, String fileId, String title, byte[] media, String type, String extra) {
        String libraryId = userLibraryId;
        String[] segments = path.split("/");
        for (int i = 0; i + 1 < segments.length; i++) {
            if ("library".equals(segments[i]) || "communitylibrary".equals(segments[i])) {
                libraryId = segments[i + 1];
            }
        }
        String versionId = UUID.randomUUID().toString();
        String now = now();
        String mediaPath = mediaPath(libraryId, fileId, versionId);
        put(mediaPath, media, type, new LinkedHashMap<>());
        String entryUrl = getUrl() + path + "/" + fileId;
        String entry = "<entry xmlns=\"" + ATOM + "\" xmlns:td=\"" + TD + "\">"
                + "<id>urn:lsid:ibm.com:td:" + fileId + "</id><td:uuid>" + fileId + "</td:uuid>"
                + "<title type=\"text\">" + escape(title) + "</title>" + extra
                + "<td:libraryId>" + libraryId + "</td:libraryId><td:versionUuid>" + versionId + "</td:versionUuid>"
                + "<td:versionLabel>1</td:versionLabel><td:created>" + now + "</td:created><td:modified>" + now + "</td:modified>"
                + "<published>" + now + "</published><updated>" + now + "</updated>"
                + "<category term=\"document\" scheme=\"tag:ibm.com,2006:td/type\" label=\"document\"/>"
                + "<link rel=\"edit\" href=\"" + escape(entryUrl) + "\"/><link rel=\"self\" href=\"" + escape(entryUrl) + "\"/>"
                + "<link rel=\"enclosure\" type=\"" + escape(type == null ? "application/octet-stream" : type) + "\" length=\""
                + media.length + "\" href=\"" + getUrl() + mediaPath + "\"/></entry>";
        return entry.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A library upload as a browser form (multipart): the file part becomes a new file entry of
     * the collection, with the form's title, description, label and tags; the reply is the HTML
     * envelope a form upload gets: the status in a meta tag and JSON with the entry's self link.
     */
    private Reply formUpload(Call call) throws IOException {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        byte[] media = new byte[0];
        String mediaType = null;
        String fileName = null;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(call.type);
        if (!b.find()) {
            return new Reply(400, null, null);
        }
        byte[] boundary = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(call.body, boundary, 0); i >= 0; i = indexOf(call.body, boundary, i + boundary.length)) {
            marks.add(i);
        }
        for (int p = 0; p + 1 < marks.size(); p++) {
            int start = marks.get(p) + boundary.length + 2;
            int headEnd = indexOf(call.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                continue;
            }
            String head = new String(call.body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(call.body, headEnd + 4, marks.get(p + 1) - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\r\n;]+)").matcher(head);
            if (file.find()) {
                fileName = file.group(1);
                media = value;
                mediaType = type.find() ? type.group(1).trim() : "application/octet-stream";
            } else if (name.find()) {
                fields.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(value, StandardCharsets.UTF_8));
            }
        }
        String title = first(fields, "title") != null ? first(fields, "title") : fileName;
        StringBuilder extra = new StringBuilder();
        if (first(fields, "description") != null) {
            extra.append("<summary type=\"text\">").append(escape(first(fields, "description"))).append("</summary>");
        }
        if (first(fields, "label") != null) {
            extra.append("<td:label>").append(escape(first(fields, "label"))).append("</td:label>");
        }
        for (String tag : fields.getOrDefault("tag", List.of())) {
            extra.append("<category term=\"").append(escape(tag)).append("\"/>");
        }
        String[] caller = caller(call);
        if (caller != null) {
            // the uploader is the document's author
            extra.append("<author><name>").append(escape(caller[0])).append("</name><snx:userid xmlns:snx=\"").append(SNX).append("\">")
                    .append(escape(String.valueOf(caller[1]))).append("</snx:userid></author>");
        }
        // the document inherits the rights its library's entry gives the user
        Resource library = get(call.path.replaceAll("/feed$", "/entry"));
        Matcher rights = Pattern.compile("<td:permissions>[^<]*</td:permissions>").matcher(library == null ? "" : library.text());
        if (rights.find()) {
            extra.append(rights.group());
        }
        Matcher community = Pattern.compile("<snx:remoteApplication\\b[^>]*\\bsnx:id=\"([^\"]+)\"").matcher(library == null ? "" : library.text());
        if (community.find()) {
            // and links to the community its library belongs to (the library entry's remote application)
            extra.append("<link rel=\"via\" href=\"").append(escape(getUrl() + "/communities/service/html/communityview?communityUuid="))
                    .append(community.group(1)).append("\"/>");
        }
        if ("true".equals(call.param("lock"))) {
            // a document uploaded locked is checked out by the uploader
            extra.append(lockOf(caller, "HARD"));
        }
        // a library's document type and the values of its properties (field i: snxFid_i, snxPstId_i, snxValue_i_0)
        if (call.param("doctype") != null) {
            extra.append("<td:documenttype>").append(escape(call.param("doctype"))).append("</td:documenttype>");
        }
        for (String key : fields.keySet()) {
            Matcher field = Pattern.compile("snxFid_(\\d+)").matcher(key);
            if (field.matches()) {
                String i = field.group(1);
                extra.append("<snx:field xmlns:snx=\"").append(SNX).append("\" snx:fid=\"").append(escape(first(fields, key)))
                        .append("\" snx:pstId=\"").append(escape(String.valueOf(first(fields, "snxPstId_" + i)))).append("\">")
                        .append(escape(String.valueOf(first(fields, "snxValue_" + i + "_0")))).append("</snx:field>");
            }
        }
        String fileId = UUID.randomUUID().toString();
        byte[] entry = fileEntry(call.path, fileId, title == null ? fileId : title, media, mediaType, extra.toString());
        if ("true".equals(call.param("draft"))) {
            // a draft is typed so (instead of a document)
            entry = new String(entry, StandardCharsets.UTF_8).replace("term=\"document\" scheme=\"tag:ibm.com,2006:td/type\" label=\"document\"",
                    "term=\"draft\" scheme=\"tag:ibm.com,2006:td/type\" label=\"draft\"").getBytes(StandardCharsets.UTF_8);
        }
        put(call.path + "/" + fileId, entry, "application/atom+xml", scopeOf(call));
        String self = call.path + "/" + fileId;
        String json = "{\"id\":\"" + fileId + "\",\"links\":[{\"rel\":\"self\",\"href\":\"" + jsonEscape(self) + "\"}]}";
        String html = "<html><head><meta name=\"status\" content=\"200\"/></head><body>" + escape(json) + "</body></html>";
        return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Files added to a device's sync list ({"entries":[{"uuid":..., "autosync":..., "containerid":...}]}
     * posted to .../synclist/{device}): each file the server holds is kept on that device's list
     * (.../synclist/{device}/{file id}) as the list shows it: its title, library, version, type, size
     * and modified time, with what was sent and the device; the reply lists the files added.
     */
    private Reply addToSyncList(Call call) {
        String device = lastSegment(call.path);
        List<String> added = new ArrayList<>();
        Matcher sent = Pattern.compile("\\{[^{}]*\\}").matcher(new String(call.body, StandardCharsets.UTF_8));
        while (sent.find()) {
            Matcher uuid = Pattern.compile("\"uuid\"\\s*:\\s*\"([^\"]+)\"").matcher(sent.group());
            String file = uuid.find() ? fileEntry(uuid.group(1)) : null;
            if (file == null) {
                continue;
            }
            Matcher enclosure = Pattern.compile("<link\\b[^>]*rel=\"enclosure\"[^>]*>").matcher(file);
            String link = enclosure.find() ? enclosure.group() : "";
            Matcher size = Pattern.compile("length=\"(\\d+)\"").matcher(link);
            Matcher mime = Pattern.compile("type=\"([^\"]*)\"").matcher(link);
            Matcher title = Pattern.compile("<title\\b[^>]*>([^<]*)<").matcher(file);
            StringBuilder entry = new StringBuilder("{\"uuid\":\"").append(jsonEscape(uuid.group(1))).append('"');
            entry.append(",\"title\":\"").append(title.find() ? jsonEscape(unescape(title.group(1))) : "").append('"');
            String[][] fields = { { "libraryid", "td:libraryId" }, { "versionid", "td:versionUuid" },
                    { "versionlabel", "td:versionLabel" }, { "lastmodifiedtime", "td:modified" } };
            for (String[] f : fields) {
                if (element(file, f[1]) != null) {
                    entry.append(",\"").append(f[0]).append("\":\"").append(jsonEscape(element(file, f[1]))).append('"');
                }
            }
            entry.append(",\"mimetype\":\"").append(mime.find() ? jsonEscape(mime.group(1)) : "").append('"');
            entry.append(",\"size\":\"").append(size.find() ? size.group(1) : "0").append('"');
            // what the device sent of the file on its list: auto sync and the container it was added from
            Matcher value = Pattern.compile("\"(autosync|container\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)").matcher(sent.group());
            while (value.find()) {
                entry.append(",\"").append(value.group(1)).append("\":").append(value.group(2));
            }
            entry.append(",\"deviceids\":{\"").append(jsonEscape(device)).append("\":\"").append(jsonEscape(device)).append("\"}}");
            put(call.path + "/" + uuid.group(1), entry.toString().getBytes(StandardCharsets.UTF_8), "application/json", new LinkedHashMap<>());
            added.add(entry.toString());
        }
        String json = "{\"entries\":[" + String.join(",", added) + "]}";
        return new Reply(200, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The user's sync list: the files on the lists of all the user's devices, each once with the devices that hold it. */
    private synchronized Reply syncList(String path) {
        Map<String, String> files = new LinkedHashMap<>();
        for (Map.Entry<String, Resource> e : store.entrySet()) {
            if (e.getKey().matches(Pattern.quote(path) + "/[^/]+/[^/]+") && e.getValue().json()) {
                String entry = e.getValue().text();
                String devices = entry.substring(entry.lastIndexOf("\"deviceids\":{") + 13, entry.length() - 2);
                files.merge(lastSegment(e.getKey()), entry, (held, more) -> held.replace("\"deviceids\":{", "\"deviceids\":{" + devices + ","));
            }
        }
        String json = "{\"totalResults\":" + files.size() + ",\"entries\":[" + String.join(",", files.values()) + "]}";
        return new Reply(200, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /**
     * A file's lock (.../document/{id}/lock): a POST (type=hard) puts the caller's lock on the file's
     * entry (td:lock of that type, with its owner and lock time), a DELETE takes it off (type NONE);
     * answered 204.
     */
    private Reply lock(Call call) {
        String key;
        synchronized (this) {
            key = entryNamedAnywhere(call);
        }
        Resource file = key == null ? null : get(key);
        if (file == null) {
            return new Reply(404, null, null);
        }
        String lock = "DELETE".equals(call.method) ? "<td:lock xmlns:td=\"" + TD + "\" td:type=\"NONE\"/>"
                : lockOf(caller(call), String.valueOf(call.param("type")).toUpperCase(Locale.ROOT));
        String text = file.text().replaceAll("(?s)<td:lock\\b[^>]*/>|<td:lock\\b.*?</td:lock>", "");
        text = text.substring(0, text.lastIndexOf("</entry>")) + lock + "</entry>";
        put(key, text.getBytes(StandardCharsets.UTF_8), file.contentType, file.scope);
        return new Reply(204, null, null);
    }

    /** The caller's lock of this type (td:lock with its owner and lock time). */
    private String lockOf(String[] caller, String type) {
        return "<td:lock xmlns:td=\"" + TD + "\" td:type=\"" + escape(type) + "\"><td:owner>" + (caller == null ? ""
                : "<name>" + escape(caller[0]) + "</name><snx:userid xmlns:snx=\"" + SNX + "\">" + escape(String.valueOf(caller[1]))
                + "</snx:userid>") + "</td:owner><td:lockTime>" + now() + "</td:lockTime></td:lock>";
    }

    /**
     * Items added to folders by id (and files pinned: one posted to .../myfavorites/documents/feed is
     * listed there by the file's entry, under its id; answered 204): entries naming a td:itemId posted to a folder's feed
     * (.../collection/{id}/feed: that file or folder is added to it) or, typed collection, to a
     * file's feed (.../document/{id}/feed: the file is added to each folder named). The folder's
     * feed then lists the item's entry as the server holds it (under .../collection/{id}/feed/{item id},
     * where a DELETE naming the item takes it out again); answered 204. A share posted to a folder's
     * feed (an entry's <role ca:type=...><member ca:id=.../>) is kept among the folder's roles,
     * under .../collection/{id}/roles/{member id}; one posted to a file's feed is kept by keepShares
     * (answered 204 too). Null for other posts.
     */
    private Reply addToFolders(Call call) {
        Matcher pinned = Pattern.compile("<(?:\\w+:)?itemId\\b[^>]*>([^<]+)<").matcher(new String(call.body, StandardCharsets.UTF_8));
        String file = call.path.endsWith("/myfavorites/documents/feed") && pinned.find() ? fileEntry(pinned.group(1)) : null;
        if (file != null) {
            // a pinned file: the pinned feed lists the file's own entry, under its id
            put(call.path + "/" + pinned.group(1), file.getBytes(StandardCharsets.UTF_8), "application/atom+xml", new LinkedHashMap<>());
            return new Reply(204, null, null);
        }
        Matcher target = Pattern.compile("(.*)/(collection|document)/([^/]+)/feed").matcher(call.path);
        if (!target.matches() || !isXml(call.body)) {
            return null;
        }
        boolean toFolder = "collection".equals(target.group(2));
        boolean any = false;
        Matcher entry = Pattern.compile("<entry\\b.*?</entry>", Pattern.DOTALL).matcher(new String(call.body, StandardCharsets.UTF_8));
        while (entry.find()) {
            Matcher member = Pattern.compile("<member\\b[^>]*\\bca:id=\"([^\"]+)\"").matcher(entry.group());
            if (toFolder && entry.group().contains("<role") && member.find()) {
                // a share: the member keeps that role among the folder's roles, under its id
                put(target.group(1) + "/collection/" + target.group(3) + "/roles/" + member.group(1),
                        named(entry.group(), member.group(1)).getBytes(StandardCharsets.UTF_8), "application/atom+xml", new LinkedHashMap<>());
                any = true;
                continue;
            }
            if (!toFolder && (entry.group().contains("term=\"share\"") || entry.group().contains("term=\"community\""))) {
                // a file's share: kept in the file's permissions feed
                keepShares(target.group(1), target.group(3), entry.group());
                any = true;
                continue;
            }
            Matcher item = Pattern.compile("<(?:\\w+:)?itemId\\b[^>]*>([^<]+)<").matcher(entry.group());
            if (!item.find() || (!toFolder && !entry.group().contains("term=\"collection\""))) {
                continue;
            }
            String folder = toFolder ? target.group(3) : item.group(1);
            String itemId = toFolder ? item.group(1) : target.group(3);
            String held = fileEntry(itemId);
            if (held != null) {
                put(target.group(1) + "/collection/" + folder + "/feed/" + itemId, held.getBytes(StandardCharsets.UTF_8),
                        "application/atom+xml", new LinkedHashMap<>());
                countItems(folder, members(target.group(1) + "/collection/" + folder + "/feed").size());
                any = true;
            }
        }
        return any ? new Reply(204, null, null) : null;
    }

    /** Sets the item count (snx:rank) of the stored entries of the folder with this id. */
    private synchronized void countItems(String folderId, int count) {
        for (Map.Entry<String, Resource> e : store.entrySet()) {
            Resource f = e.getValue();
            if (idsOf(f).contains(folderId)) {
                String text = f.text().replaceFirst("(<snx:rank\\b[^>]*" + Pattern.quote(ITEM_RANK) + "\"[^>]*>)\\d+<", "$1" + count + "<");
                e.setValue(new Resource(text.getBytes(StandardCharsets.UTF_8), f.contentType, f.scope));
            }
        }
    }

    /** The stored entry of the file (or folder) with this id (its td:uuid), or null. */
    private synchronized String fileEntry(String fileId) {
        for (Resource r : store.values()) {
            String text = r.text();
            if (text.contains("<td:uuid>" + escape(fileId) + "</td:uuid>")) {
                return text;
            }
        }
        return null;
    }

    /**
     * A file's share posted to its feed (.../document/{id}/feed): each person it names (<sharedWith>) or its community
     * (td:itemId) is kept in the file's permissions feed (.../library/{library}/document/{id}/permissions/feed/{member id})
     * in the JSON form that feed lists: type, id, the person's name and e-mail (a community's title) as the server holds
     * them, and the permission.
     */
    private void keepShares(String api, String fileId, String entry) {
        String file = fileEntry(fileId);
        String feed = api + "/library/" + (file == null ? "" : element(file, "td:libraryId")) + "/document/" + fileId + "/permissions/feed/";
        Matcher person = Pattern.compile("<sharedWith\\b.*?<sharePermission>([^<]*)<.*?<(?:\\w+:)?userid\\b[^>]*>([^<]+)<", Pattern.DOTALL).matcher(entry);
        while (person.find()) {
            keepShare(feed, person.group(2), person.group(1), "type", "\"user\"", "name", held(person.group(2), "name"), "email", held(person.group(2), "email"));
        }
        Matcher community = Pattern.compile("<(?:\\w+:)?itemId\\b[^>]*>([^<]+)<").matcher(entry);
        Matcher permission = Pattern.compile("<(?:\\w+:)?sharePermission\\b[^>]*>([^<]*)<").matcher(entry);
        if (entry.contains("term=\"community\"") && community.find()) {
            String id = community.group(1);
            keepShare(feed, id, permission.find() ? permission.group(1) : "View", "type", "\"collection\"", "collectionType", "\"community\"",
                    "externalContainerId", "\"" + jsonEscape(id) + "\"", "title", held(id, "title"));
        }
    }

    /** One share in a file's permissions feed, under its member's id: the id, these fields (JSON values, null ones left out), the permission. */
    private void keepShare(String feed, String id, String permission, String... fields) {
        StringBuilder json = new StringBuilder("{\"id\":\"").append(jsonEscape(id)).append('"');
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                json.append(",\"").append(fields[i]).append("\":").append(fields[i + 1]);
            }
        }
        String p = "\"" + jsonEscape(unescape(permission)) + "\"";
        json.append(",\"permission\":").append(p).append(",\"sharePermission\":").append(p).append('}');
        put(feed + id, json.toString().getBytes(StandardCharsets.UTF_8), "application/json", new LinkedHashMap<>());
    }

    /** A field (a JSON string) of the JSON object the server holds for this id (its "id" or "userid"), or null. */
    private synchronized String held(String id, String field) {
        for (Resource r : store.values()) {
            Matcher value = Pattern.compile("\"" + field + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(r.text());
            if (r.json() && r.text().matches("(?s).*\"(?:id|userid)\"\\s*:\\s*\"" + Pattern.quote(id) + "\".*") && value.find()) {
                return value.group(1);
            }
        }
        return null;
    }

    /** A share's member as the server names it: with the name and e-mail of the person of that id it holds (JSON). */
    private String named(String share, String userId) {
        String[] person = person(userId);
        return person == null ? share : share.replaceFirst("<member\\b", Matcher.quoteReplacement("<member ca:display-name=\""
                + escape(person[0]) + "\"" + (person[1] != null ? " ca:email=\"" + escape(person[1]) + "\"" : "")));
    }

    /** The name and e-mail (null if none) of the person of that id the server holds (JSON), or null. */
    private synchronized String[] person(String userId) {
        for (Resource r : store.values()) {
            Matcher name = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"").matcher(r.text());
            Matcher email = Pattern.compile("\"email\"\\s*:\\s*\"([^\"]*)\"").matcher(r.text());
            if (r.json() && r.text().matches("(?s).*\"(?:id|userid)\"\\s*:\\s*\"" + Pattern.quote(userId) + "\".*") && name.find()) {
                return new String[] { name.group(1), email.find() ? email.group(1) : null };
            }
        }
        return null;
    }

    /** Where the files service keeps a version's media (the app's own media path under /files). */
    public static String mediaPath(String libraryId, String fileId, String versionId) {
        return "/files/basic/api/library/" + libraryId + "/document/" + fileId + "/version/" + versionId + "/media";
    }

    // ---------------------------------------------------------------- helpers

    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static int intParam(Call call, int otherwise, String... names) {
        for (String name : names) {
            String v = call.param(name);
            if (v != null && v.matches("\\d+")) {
                return Integer.parseInt(v);
            }
        }
        return otherwise;
    }

    private static String now() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(new Date());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** JSON string escapes (\\/, \\", \\\\, \\uXXXX) as the characters they stand for. */
    private static String jsonUnescape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                if (n == 'u' && i + 4 < text.length()) {
                    sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                } else if (n == '/' || n == '\\') {
                    sb.append(n);
                } else {
                    // keep \" escaped, so that quoted values still end at a bare quote
                    sb.append(c).append(n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String jsonEscape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String first(Map<String, List<String>> map, String key) {
        List<String> values = map.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String format(Map<String, List<String>> query) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            for (String v : e.getValue()) {
                sb.append(sb.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(v));
            }
        }
        return sb.toString();
    }

    private static Map<String, List<String>> parse(String query) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), k -> new ArrayList<>())
                            .add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void write(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        if (reply.body == null || reply.body.length == 0 || reply.status == 204 || reply.status == 205) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply.body);
            }
        }
    }
}
