package backend;

import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server, run in-process on this machine at the address of the
 * "flashloan.server" setting (NetConstantParams.BASE_URL). Every /api/ call is signed with
 * auth_sign = MD5(auth_tms + key) chars 8-23, where key is the device's key (the app secret before
 * registration); answers are {rs_code, rs_msg, details} with details AES-encrypted under that key.
 * The areas' endpoints live in the *Api classes beside this one; /page/ serves the web pages.
 */
public class LoanServer {
    public static final int OK = 1000;

    /** One endpoint: answers a call with a reply. */
    public interface Endpoint {
        Reply handle(Call call) throws Exception;
    }

    /** A decoded request: query and form fields, the device and its key. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        public final String key;
        public final int did;

        Call(String path, Map<String, String> params, byte[] body, String key, int did) {
            this.path = path;
            this.params = params;
            this.body = body;
            this.key = key;
            this.did = did;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The signed-in user: auth_uid, else the uid field. */
        public int uid() {
            int uid = intParam("auth_uid");
            return uid != 0 ? uid : intParam("uid");
        }
    }

    /** An answer: rs_code, rs_msg and the details (a JSON value, encrypted on the way out). */
    public static class Reply {
        final int code;
        final String msg;
        final Object details;

        public Reply(int code, String msg, Object details) {
            this.code = code;
            this.msg = msg;
            this.details = details;
        }

        public static Reply ok(Object details) {
            return new Reply(OK, "成功", details);
        }

        public static Reply fail(int code, String msg) {
            return new Reply(code, msg, null);
        }
    }

    private static LoanServer running;

    private final HttpServer http;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Set<String> unsigned = new HashSet<>();
    private final Set<String> plain = new HashSet<>();
    /** The devices: did -> key. */
    public final Map<Integer, String> deviceKeys = new LinkedHashMap<>();
    /** What the devices sent: did -> fields (registration, push token, device info). */
    public final Map<Integer, JSONObject> devices = new LinkedHashMap<>();
    /** The users: uid -> fields. */
    public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    /** The loan orders: id -> fields (made by an application, read by the order screens). */
    public final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    /** The web pages: path after /page/ -> HTML. */
    public final Map<String, String> pages = new HashMap<>();
    /** Stored files (images), served at /files/NAME. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts the one server of this process, once. */
    public static synchronized LoanServer start() throws IOException {
        if (running == null) {
            running = new LoanServer(URI.create(NetConstantParams.BASE_URL).getPort());
        }
        return running;
    }

    private LoanServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        DeviceApi.install(this);
        FormApi.install(this);
        MeApi.install(this);
        UserApi.install(this);
        OrderApi.install(this);
        LoanApi.install(this);
        http.start();
    }

    /** Serves the path with the endpoint; returns the one it served before. */
    public Endpoint route(String path, Endpoint endpoint) {
        return routes.put(path, endpoint);
    }

    /** An unsigned endpoint whose details go out as plain JSON (the app reads them unencrypted). */
    public void routePlain(String path, Endpoint endpoint) {
        routeUnsigned(path, endpoint);
        plain.add(path);
    }

    /** An endpoint that the app calls without auth_sign. */
    public void routeUnsigned(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
        unsigned.add(path);
    }

    /** A shipped data file of the server (stubs/backend/data/NAME), as JSON. */
    public static JSONObject data(String name) {
        try {
            return new JSONObject(new String(file(name), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }

    /** A shipped data file of the server, as bytes. */
    public static byte[] file(String name) {
        try (InputStream in = LoanServer.class.getResourceAsStream("data/" + name)) {
            return readAll(in);
        } catch (Exception e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }

    /** A new device with its did and key; the fields are what it registered with. */
    public synchronized JSONObject newDevice(JSONObject fields) throws Exception {
        int did = deviceKeys.size() + 1;
        String key = String.format("%016x", random.nextLong());
        deviceKeys.put(did, key);
        devices.put(did, fields);
        return new JSONObject().put("did", did).put("key", key);
    }

    /** The user signed in with this mobile, made on first sign-in. */
    public synchronized JSONObject userFor(String mobile) throws Exception {
        for (JSONObject user : users.values()) {
            if (user.optString("tel").equals(mobile)) {
                return user;
            }
        }
        int uid = 100 + users.size() + 1;
        JSONObject user = new JSONObject().put("uid", uid).put("tel", mobile).put("mobile", mobile)
                .put("is_passwd", 0).put("user_status", 1).put("matching_xd", 0).put("loan_cnt", 0);
        users.put(uid, user);
        return user;
    }

    /** The absolute address of a path on this server. */
    public static String url(String path) {
        return NetConstantParams.BASE_URL + path;
    }

    /** The user of a call, or null when it names none the server knows. */
    public synchronized JSONObject user(Call call) {
        return users.get(call.uid());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(7));
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    if (file != null) {
                        os.write(file);
                    }
                }
                return;
            }
            if (path.startsWith("/page/")) {
                type = "text/html; charset=utf-8";
                synchronized (this) {
                    reply = pages.get(path.substring(6));
                }
                if (reply == null) {
                    reply = "<html><body><h1>" + path.substring(6) + "</h1></body></html>";
                }
            } else {
                reply = answer(path.replaceFirst("^/api/", ""), params, body);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, Map<String, String> params, byte[] body) throws Exception {
        Endpoint endpoint = routes.get(path);
        if (endpoint == null) {
            return new JSONObject().put("rs_code", 4004).put("rs_msg", "no such endpoint " + path).toString();
        }
        int did = 0;
        try {
            did = Integer.parseInt(params.containsKey("auth_did") ? params.get("auth_did") : "0");
        } catch (NumberFormatException e) {
            did = 0;
        }
        String key;
        synchronized (this) {
            key = deviceKeys.containsKey(did) ? deviceKeys.get(did) : NetConstantParams.APP_SECRET;
        }
        if (!unsigned.contains(path)) {
            String sign = MD5Util.md5(params.get("auth_tms") + key).substring(8, 24);
            if (!sign.equals(params.get("auth_sign"))) {
                return new JSONObject().put("rs_code", 1002).put("rs_msg", "签名错误").toString();
            }
        }
        Reply reply;
        synchronized (this) {
            reply = endpoint.handle(new Call(path, params, body, key, did));
        }
        JSONObject json = new JSONObject().put("rs_code", reply.code).put("rs_msg", reply.msg);
        if (reply.details != null) {
            json.put("details", plain.contains(path) ? reply.details
                    : AESUtil.getInstance().encrypt(key, reply.details.toString()));
        }
        return json.toString();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
