// Stand-in for the team-collaboration server the app talks to (it can't be had here): a small HTTP
// server on a free local port. It keeps what clients send per path (POST/PUT of entries and files,
// DELETE) and serves it back on GET: an entry or file as it was stored, a collection path as an
// Atom feed (or a JSON list) built from the entries stored under it, and a file-diff download as an
// rsync delta computed from two stored versions; a file upload (a media POST named by its Slug) as
// the new file's Atom entry, built from the name, type and bytes sent. No reply is canned.
package stubs.server;

import com.ibm.lotus.connections.delta.RsyncUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class CollaborationServer {

    /** One stored resource: the bytes sent and their content type. */
    public static final class Resource {
        public final byte[] body;
        public final String contentType;

        Resource(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One request as it arrived, for checks of what the app sent. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final Map<String, Resource> store = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    /** Update nonces handed out and not yet used by an upload. */
    private final Set<String> nonces = new HashSet<>();
    /** The signed-in user's own library, where uploads to myuserlibrary go. */
    private final String userLibraryId = UUID.randomUUID().toString();
    private HttpServer server;

    /** Starts on a free port of the loopback interface. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The root URL the account's server setting points at, e.g. http://127.0.0.1:41234 */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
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

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-Method-Override");
            if ("POST".equals(method) && override != null) {
                method = override.toUpperCase();
            }
            String path = normalize(exchange.getRequestURI().getPath());
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");

            synchronized (this) {
                requests.add(new Request(method, path, query, body));
            }

            switch (method) {
                case "PUT":
                    put(path, body, type);
                    reply(exchange, 200, body, type);
                    break;
                case "POST": {
                    String slug = exchange.getRequestHeaders().getFirst("Slug");
                    if (slug != null) {
                        upload(exchange, path, body, type, slug);
                        break;
                    }
                    // A POST to a collection adds a member under it; its new path is the Location.
                    String member = path + "/" + UUID.randomUUID();
                    put(member, body, type);
                    exchange.getResponseHeaders().add("Location", getUrl() + member);
                    reply(exchange, 201, body, type);
                    break;
                }
                case "DELETE": {
                    boolean removed;
                    synchronized (this) {
                        removed = store.remove(path) != null;
                        removed |= store.keySet().removeIf(k -> k.startsWith(path + "/"));
                    }
                    reply(exchange, removed ? 204 : 404, null, null);
                    break;
                }
                case "HEAD":
                case "GET":
                    if (path.endsWith("/api/nonce")) {
                        String nonce = UUID.randomUUID().toString();
                        synchronized (this) {
                            nonces.add(nonce);
                        }
                        reply(exchange, 200, nonce.getBytes(StandardCharsets.UTF_8), "text/plain");
                        break;
                    }
                    get(exchange, path, query, "HEAD".equals(method));
                    break;
                default:
                    reply(exchange, 405, null, null);
            }
        } catch (RuntimeException | IOException e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            exchange.close();
        }
    }

    private synchronized void put(String path, byte[] body, String type) {
        store.put(path, new Resource(body, type));
    }

    private void get(HttpExchange exchange, String path, String query, boolean head) throws IOException {
        if (path.endsWith("/download") && path.contains("filediff")) {
            diff(exchange, query);
            return;
        }
        Resource r = get(path);
        if (r != null) {
            reply(exchange, 200, head ? null : r.body, r.contentType);
            return;
        }
        List<Resource> members = members(path);
        if (members.isEmpty()) {
            reply(exchange, 404, null, null);
            return;
        }
        boolean json = members.get(0).contentType != null && members.get(0).contentType.contains("json");
        byte[] out = json ? jsonList(members) : atomFeed(path, members);
        reply(exchange, 200, head ? null : out, json ? "application/json" : "application/atom+xml");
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

    private byte[] atomFeed(String path, List<Resource> members) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">");
        sb.append("<id>").append(getUrl()).append(path).append("</id>");
        sb.append("<opensearch:totalResults>").append(members.size()).append("</opensearch:totalResults>");
        for (Resource r : members) {
            String entry = r.text().replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
            sb.append(entry);
        }
        sb.append("</feed>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] jsonList(List<Resource> members) {
        StringBuilder sb = new StringBuilder("{\"items\":[");
        for (int i = 0; i < members.size(); i++) {
            sb.append(i > 0 ? "," : "").append(members.get(i).text());
        }
        return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A file-diff download: the rsync delta that turns the stored source version's media into the
     * stored target version's media (both kept at the files media paths), with the target's size in
     * X-Content-Length.
     */
    private void diff(HttpExchange exchange, String query) throws IOException {
        Map<String, String> q = parse(query);
        Resource source = get(mediaPath(q.get("libraryId"), q.get("fileId"), q.get("sourceVersionId")));
        Resource target = get(mediaPath(q.get("libraryId"), q.get("fileId"), q.get("targetVersionId")));
        if (source == null || target == null) {
            reply(exchange, 404, null, null);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RsyncUtils.generateDeltaStream(new ByteArrayInputStream(target.body),
                RsyncUtils.buildSignatureIndex(new ByteArrayInputStream(source.body), RsyncUtils.blockSizeFor(source.body.length)), out);
        // The size of the file the delta rebuilds, which the client checks its result against.
        exchange.getResponseHeaders().set("X-Content-Length", Integer.toString(target.body.length));
        reply(exchange, 200, out.toByteArray(), "application/octet-stream");
    }

    /**
     * A file upload: the bytes become the first version's media of a new file in the library the
     * path names (the user's own for myuserlibrary), and the reply is the file's entry, also kept
     * under the feed path. The upload must carry a nonce this server handed out, and the feed may
     * not already hold a file of that name.
     */
    private void upload(HttpExchange exchange, String path, byte[] body, String type, String slug) throws IOException {
        String nonce = exchange.getRequestHeaders().getFirst("X-Update-Nonce");
        synchronized (this) {
            if (nonce == null || !nonces.remove(nonce)) {
                reply(exchange, 403, null, null);
                return;
            }
        }
        String title = slug;
        if (slug.toLowerCase().startsWith("=?utf-8?b?") && slug.endsWith("?=")) {
            title = new String(Base64.getDecoder().decode(slug.substring(10, slug.length() - 2)), StandardCharsets.UTF_8);
        }
        // A library holds one file per name: a second upload of the same name is a conflict.
        String titleElement = "<title type=\"text\">" + escape(title) + "</title>";
        for (Resource r : members(path)) {
            if (r.text().contains(titleElement)) {
                reply(exchange, 409, null, null);
                return;
            }
        }
        String libraryId = userLibraryId;
        String[] segments = path.split("/");
        for (int i = 0; i + 1 < segments.length; i++) {
            if ("library".equals(segments[i])) {
                libraryId = segments[i + 1];
            }
        }
        String fileId = UUID.randomUUID().toString();
        String versionId = UUID.randomUUID().toString();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = iso.format(new Date());
        String media = mediaPath(libraryId, fileId, versionId);
        put(media, body, type);
        String entry = "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\">"
                + "<id>urn:lsid:ibm.com:td:" + fileId + "</id><td:uuid>" + fileId + "</td:uuid>"
                + "<title type=\"text\">" + escape(title) + "</title>"
                + "<td:libraryId>" + libraryId + "</td:libraryId><td:versionUuid>" + versionId + "</td:versionUuid>"
                + "<td:versionLabel>1</td:versionLabel><td:created>" + now + "</td:created><td:modified>" + now + "</td:modified>"
                + "<updated>" + now + "</updated>"
                + "<link rel=\"enclosure\" type=\"" + escape(type == null ? "application/octet-stream" : type) + "\" length=\""
                + body.length + "\" href=\"" + getUrl() + media + "\"/></entry>";
        byte[] out = entry.getBytes(StandardCharsets.UTF_8);
        put(path + "/" + fileId, out, "application/atom+xml");
        exchange.getResponseHeaders().add("Location", getUrl() + path + "/" + fileId);
        reply(exchange, 201, out, "application/atom+xml");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Where the files service keeps a version's media (the app's own media path under /files). */
    public static String mediaPath(String libraryId, String fileId, String versionId) {
        return "/files/basic/api/library/" + libraryId + "/document/" + fileId + "/version/" + versionId + "/media";
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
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

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
