// Stand-in for the app's own API servers, which can't be had here. It serves, on this machine, the
// endpoints that the app's clients call, answers from what each request carries, in the forms the
// clients parse (encrypted where they decrypt, with the app's AesCipher and the keys the app holds),
// and takes the AWS S3 uploads and SNS calls of the app too. Licences are always refused.
// start() points the app at it through the system property francais4e.server.
package standin;

import android.content.Context;

import com.amazonaws.util.BinaryUtils;
import com.amazonaws.util.Md5Utils;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.crypto.AesCipher;
import com.pelrotia.app.francais4e.util.crypto.Hashing;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServerStandIn {
    public static final String SETTING = "francais4e.server";
    /** Draws one device may make in one contest. */
    static final int DRAWS_PER_CONTEST = 5;

    private final HttpServer server;
    private final String loginSecret;
    private final Map<String, String> catalogues = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String[]> accounts = Collections.synchronizedMap(new HashMap<String, String[]>());
    private final Set<String> nonces = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Integer> draws = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final Map<String, Boolean> rewardClaimed = Collections.synchronizedMap(new HashMap<String, Boolean>());
    public final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> subscriptions = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, byte[]> objects = Collections.synchronizedMap(new HashMap<String, byte[]>());
    public final List<String> topicSubscriptions = Collections.synchronizedList(new ArrayList<String>());

    private ApiServerStandIn(Context context) throws IOException {
        String uid = context.getString(R.string.application_uid);
        // The app's secret, as LoginManager reads it, to check the login tokens.
        loginSecret = AesCipher.decryptWithHexKey(context.getString(R.string.login_secret),
                SecretKeys.XML_ENC_KEY.text, SecretKeys.XML_ENC_IV.text).substring(uid.length());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in and points the app's clients at it. */
    public static ApiServerStandIn start(Context context) throws IOException {
        ApiServerStandIn standIn = new ApiServerStandIn(context);
        System.setProperty(SETTING, standIn.base());
        return standIn;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        System.clearProperty(SETTING);
        server.stop(0);
    }

    /** The catalogue served at app/<uid>.json. */
    public void publishCatalogue(String applicationUid, String json) {
        catalogues.put(applicationUid, json);
    }

    public void addAccount(String login, String password, String firstName, int id) {
        accounts.put(login, new String[]{password, firstName, String.valueOf(id)});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        try {
            String catalogue = path.startsWith("app/") ? catalogues.get(path.substring(4, path.length() - 5)) : null;
            if (catalogue != null) {
                answer(exchange, 200, catalogue);
            } else if (path.equals("license_access")) {
                answer(exchange, 200, encrypt(new JSONObject().put("status", 1), SecretKeys.LICENSE_KEY, SecretKeys.LICENSE_IV));
            } else if (path.equals("application_access")) {
                // status 3: this device is over its limit
                answer(exchange, 200, encrypt(new JSONObject().put("status", 3), SecretKeys.LICENSE_KEY, SecretKeys.LICENSE_IV));
            } else if (path.equals("draw_register")) {
                answer(exchange, 200, encrypt(registerDraw(new JSONObject(decrypt(body, SecretKeys.CONTEST_KEY, SecretKeys.CONTEST_IV))),
                        SecretKeys.CONTEST_KEY, SecretKeys.CONTEST_IV));
            } else if (path.equals("draw_reward")) {
                answer(exchange, 200, encrypt(claimReward(new JSONObject(decrypt(body, SecretKeys.CONTEST_KEY, SecretKeys.CONTEST_IV))),
                        SecretKeys.CONTEST_KEY, SecretKeys.CONTEST_IV));
            } else if (path.startsWith("login_services/") && path.endsWith("/nonce")) {
                String nonce = UUID.randomUUID().toString();
                nonces.add(nonce);
                answer(exchange, 200, new JSONObject().put("nonce", nonce).toString());
            } else if (path.startsWith("login_services/") && path.endsWith("/login")) {
                answer(exchange, 200, login(new JSONObject(body)).toString());
            } else if (path.equals("s3_token_credentials")) {
                answer(exchange, 200, encrypt(credentials(decrypt(body, SecretKeys.S3_CREDENTIALS_KEY, SecretKeys.S3_CREDENTIALS_IV)),
                        SecretKeys.S3_CREDENTIALS_KEY, SecretKeys.S3_CREDENTIALS_IV));
            } else if (path.equals("feedbacks.json")) {
                feedbacks.add(new JSONObject(body));
                answer(exchange, 201, new JSONObject().put("id", feedbacks.size()).toString());
            } else if (path.equals("subscriber/subscribe")) {
                JSONObject subscription = new JSONObject(body);
                boolean valid = subscription.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
                if (valid)
                    subscriptions.add(subscription);
                answer(exchange, valid ? 200 : 422, new JSONObject().put("status", valid ? "ok" : "invalid").toString());
            } else if (exchange.getRequestMethod().equals("PUT")) {
                // Any PUT not matched above is stored as an S3 object under its whole path, bucket
                // included; unlike S3, no request signature or credentials are checked, so the
                // random keys from credentials are accepted like any others.
                putObject(exchange, path, raw);
            } else if (body.contains("Action=")) {
                answer(exchange, 200, notificationService(form(body)));
            } else {
                answer(exchange, 404, "");
            }
        } catch (Exception e) {
            answer(exchange, 500, String.valueOf(e));
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decrypt(String body, SecretKeys key, SecretKeys iv) {
        return AesCipher.decryptWithHexKey(body, key.text, iv.text);
    }

    private static String encrypt(JSONObject json, SecretKeys key, SecretKeys iv) {
        return AesCipher.encryptWithHexKey(json.toString(), key.text, iv.text);
    }

    /** The first draw of a device in a contest wins its prize; the later ones win nothing. */
    private JSONObject registerDraw(JSONObject request) throws Exception {
        String draw = request.getString("device_uid") + "/" + request.getInt("contest_id");
        int count = draws.containsKey(draw) ? draws.get(draw) + 1 : 1;
        draws.put(draw, count);
        if (count > DRAWS_PER_CONTEST)
            return new JSONObject().put("status", 2);
        String token = UUID.randomUUID().toString();
        String prize = count == 1 ? "Lot du concours " + request.getInt("contest_id") : "";
        if (!prize.isEmpty())
            rewardClaimed.put(token, false);
        return new JSONObject().put("status", 4).put("token", token).put("prize", prize);
    }

    /** status 0: claimed now; 2: claimed before; 1: no such prize. */
    private JSONObject claimReward(JSONObject request) throws Exception {
        Boolean claimed = rewardClaimed.get(request.optString("token"));
        if (claimed != null)
            rewardClaimed.put(request.optString("token"), true);
        return new JSONObject().put("status", claimed == null ? 1 : claimed ? 2 : 0);
    }

    /** The token must be the hash of a nonce given out here and of the app's secret. */
    private JSONObject login(JSONObject request) throws Exception {
        boolean appKnown = false;
        for (String nonce : new ArrayList<>(nonces))
            appKnown |= Hashing.hash(nonce + loginSecret).equals(request.optString("authenticity_token"));
        String[] account = accounts.get(request.optString("login"));
        if (!appKnown || account == null || !account[0].equals(request.optString("password")))
            return new JSONObject().put("status", "error").put("message", "Identifiant ou mot de passe incorrect.");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        String expiration = iso.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        JSONObject user = new JSONObject().put("id", Integer.parseInt(account[2])).put("first_name", account[1]);
        return new JSONObject().put("status", "ok").put("user", user).put("login_expiration_date", expiration);
    }

    /** Short-lived upload keys for the feedback screenshot; the request is its nonce and the app uid. */
    private static JSONObject credentials(String request) throws Exception {
        return new JSONObject().put("status", "ok").put("nonce", request.substring(0, 10))
                .put("access_key_id", UUID.randomUUID().toString()).put("secret_access_key", UUID.randomUUID().toString())
                .put("session_token", UUID.randomUUID().toString());
    }

    /**
     * An S3 object upload: its own bytes are kept, and their MD5 returned as the ETag that the SDK
     * checks. The SDK reads the header under S3's spelling alone, and the JDK's server writes every
     * name it is given as "Etag", so the name goes into the header map as it is.
     */
    @SuppressWarnings("unchecked")
    private void putObject(HttpExchange exchange, String path, byte[] body) throws Exception {
        byte[] bytes = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Content-Sha256")).startsWith("STREAMING-") ? unchunk(body) : body;
        objects.put(path, bytes);
        Field names = Headers.class.getDeclaredField("map");
        names.setAccessible(true);
        ((Map<String, List<String>>) names.get(exchange.getResponseHeaders()))
                .put("ETag", Collections.singletonList("\"" + BinaryUtils.toHex(Md5Utils.computeMD5Hash(bytes)) + "\""));
        answer(exchange, 200, "");
    }

    /** The data of a streaming (aws-chunked) body: chunks of "size-in-hex;chunk-signature=...\r\n" and data, up to a chunk of size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = 0;
        while (true) {
            int lineEnd = text.indexOf("\r\n", at);
            String size = text.substring(at, lineEnd).split(";")[0];
            int length = Integer.parseInt(size.trim(), 16);
            if (length == 0)
                return data.toByteArray();
            // Each chunk's signature is dropped unchecked, whereas S3 verifies every chunk
            // signature against the request's seed signature before it keeps the data.
            data.write(body, lineEnd + 2, length);
            at = lineEnd + 2 + length + 2;
        }
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    /** The two SNS calls of the app: an endpoint for a device token, and its subscription to a topic. */
    private String notificationService(Map<String, String> call) {
        String action = call.get("Action");
        String result;
        if ("CreatePlatformEndpoint".equals(action)) {
            result = "<EndpointArn>" + call.get("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/"
                    + UUID.nameUUIDFromBytes(call.get("Token").getBytes(StandardCharsets.UTF_8)) + "</EndpointArn>";
        } else {
            topicSubscriptions.add(call.get("TopicArn") + " " + call.get("Endpoint"));
            result = "<SubscriptionArn>" + call.get("TopicArn") + ":" + UUID.randomUUID() + "</SubscriptionArn>";
        }
        return "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><" + action + "Result>" + result
                + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                + "</RequestId></ResponseMetadata></" + action + "Response>";
    }
}
