// Stand-in for the app's cloud server (http://api.server.example:8086): every request the app makes, state in memory
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers service_serviceAction.do (serviceName + method + JSON parameters) and wxpay_topay.do, both posted as
 * forms, upload_uploadFile.do and the downloads of the app file, the firmware file and uploaded images.
 * Every answer is {"code": "OK", "result": ...} or {"code": "F00xx"}:
 * F0001 mobile already registered, F0004 account neither e-mail nor mobile number, F0005 account not
 * registered, F0006 wrong password / code already used, F0007 e-mail not registered, F0008 and F0009
 * too many codes this day / hour, F0011 e-mail already registered, F0012 code type unknown,
 * F0013 code expired, F0014 wrong code, F0016 token not valid, F0002 no such record of this user.
 */
public class CloudServer {

    public static final int PORT = 8086;
    static final int FREE_SMS = 10;                 // SMS allowance of a new account
    static final long CODE_LIFE = 30 * 60 * 1000L;  // an e-mail code is valid 30 minutes
    static final long HOUR = 3600 * 1000L;
    static final String MOBILE_CODE = "000000";     // the app sends it once the SMS service checked the number
    /**
     * Fixed texts take the place of a merchant's WeChat app id, partner id and API key, so a sign
     * computed from them is not one that WeChat would accept.
     */
    static final String WECHAT_APP_ID = "WECHAT_APP_ID", WECHAT_PARTNER_ID = "WECHAT_PARTNER_ID", WECHAT_KEY = "WECHAT_API_KEY";

    // the one app version and firmware it serves
    static final int FIRMWARE_VERSION = 2;
    private int appVersion = 2;
    private String appVersionName = "1.1";
    static final String APP_PATH = "/download/jone.apk", FIRMWARE_PATH = "/download/j1.hex";

    // the calls that need the token login issued
    static final Set<String> SIGNED_IN = Set.of("userService.updatePwd", "userService.getBabyList", "userService.savaBaby",
            "userService.updateBaby", "userService.deleteBabyById", "sendNumberService.getSendNumberByUserId",
            "sendNumberService.saveSendNumber", "sendNumberService.updateSendNumber", "sendNumberService.deleteSendNumber",
            "sendCountService.getSendCountByUserId", "smsMessageService.massTextingByMobile", "orderService.saveOrder",
            "orderService.getOrderByUserId", "jOneDataService.saveJOneData", "jOneDataService.getJOneDataByData",
            "imagesService.getImageUrl");

    static class User {
        String userId, account, password, token;
        int smsCount = FREE_SMS;
    }

    static class Code {
        String code, type;
        long time;
        boolean used;
    }

    private final HttpServer server;
    private final Random random = new SecureRandom();
    private final KeyPair orderKey;
    // one count for every server the JVM starts: the app's database outlives a server, its ids must not repeat
    private static int nextId = 1;
    private final Map<String, User> users = new HashMap<>();                // by account
    private final Map<String, Code> codes = new HashMap<>();                // last code per e-mail
    private final Map<String, List<Long>> codeTimes = new HashMap<>();      // codes sent per e-mail
    private final Map<String, JSONObject> babies = new LinkedHashMap<>();   // by id
    private final Map<String, JSONObject> relatives = new LinkedHashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final TreeMap<String, JSONObject> temperatures = new TreeMap<>(); // babyId/date/hour
    private final Map<String, String> images = new HashMap<>();             // stored name -> path
    private final Map<String, byte[]> files = new HashMap<>();              // path -> content

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        log("listening on port " + (args.length > 0 ? args[0] : PORT));
    }

    public static CloudServer start(int port) throws Exception {
        return new CloudServer(port);
    }

    private CloudServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        orderKey = generator.generateKeyPair();
        Random content = new Random(port);
        byte[] app = new byte[64 * 1024];
        content.nextBytes(app);
        files.put(APP_PATH, app);
        byte[] firmware = new byte[4 * 1024];
        content.nextBytes(firmware);
        files.put(FIRMWARE_PATH, intelHex(firmware));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves this app version as the latest one instead of 1.1. */
    public synchronized void setAppVersion(int version, String name) {
        appVersion = version;
        appVersionName = name;
    }

    public void stop() {
        server.stop(0);
    }

    static void log(String text) {
        System.out.println("[cloud server] " + text);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");
            // the calls come as posted forms, passwords and tokens out of the address; the upload names its file in the query
            boolean form = post && !path.equals("/upload_uploadFile.do");
            Map<String, String> query = query(form ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
            JSONObject answer = null;
            if (path.equals("/service_serviceAction.do") && form) {
                answer = service(query.get("serviceName") + "." + query.get("method"), new JSONObject(query.get("parameters")), host);
            } else if (path.equals("/wxpay_topay.do") && form) {
                answer = weChatOrder(new JSONObject(query));
            } else if (path.equals("/upload_uploadFile.do") && post) {
                answer = upload(query, ex.getRequestBody().readAllBytes());
            } else if (files.containsKey(path) && get) {
                send(ex, 200, "application/octet-stream", files.get(path));
                return;
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("bad request " + ex.getRequestURI() + ": " + e);
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private JSONObject service(String call, JSONObject params, String host) throws Exception {
        switch (call) {
            case "userService.sendVaildCode": return sendCode(params.optString("value"), params.optString("type"));
            case "userService.isExistsAccount": return checkAccount(params.optString("email"), params.optString("vaildCode"));
            case "userService.register": return register(params);
            case "userService.login": return login(params.optString("account"), params.optString("password"));
            case "userService.resetPwd": return resetPassword(params.optString("account"), params.optString("vaildCode"), params.optString("newPwd"));
            case "appVersionService.getAppVersion": return "1".equals(params.optString("id")) ? ok(version(host)) : fail("F0002");
        }
        if (!SIGNED_IN.contains(call)) return null;
        User user = signedIn(params);
        if (user == null) return fail("F0016");
        switch (call) {
            case "userService.updatePwd":
                if (!user.password.equals(params.optString("password"))) return fail("F0006");
                user.password = params.optString("newPwd");
                return ok("");
            case "userService.getBabyList": {   // newest first
                JSONArray all = list(babies, user), newestFirst = new JSONArray();
                for (int i = all.length() - 1; i >= 0; i--) newestFirst.put(all.get(i));
                return ok(newestFirst);
            }
            case "userService.savaBaby": {
                JSONObject baby = new JSONObject().put("id", String.valueOf(nextId++)).put("userId", user.userId).put("logo", "");
                babies.put(baby.getString("id"), babyFields(baby, params));
                return ok(baby.getString("id"));
            }
            case "userService.updateBaby": {
                JSONObject baby = own(babies, params.optString("id"), user);
                return baby == null ? fail("F0002") : ok(babyFields(baby, params).getString("id"));
            }
            case "userService.deleteBabyById": {
                if (own(babies, params.optString("id"), user) == null) return fail("F0002");
                babies.remove(params.optString("id"));
                temperatures.keySet().removeIf(k -> k.startsWith(params.optString("id") + "/"));
                return ok("");
            }
            case "sendNumberService.getSendNumberByUserId": return ok(list(relatives, user));
            case "sendNumberService.saveSendNumber": {
                JSONObject people = new JSONObject().put("id", String.valueOf(nextId++)).put("userId", user.userId)
                        .put("nickname", params.optString("nickname")).put("number", params.optString("number"));
                relatives.put(people.getString("id"), people);
                return ok(people.getString("id"));
            }
            case "sendNumberService.updateSendNumber": {
                JSONObject people = own(relatives, params.optString("id"), user);
                if (people == null) return fail("F0002");
                people.put("nickname", params.optString("nickname")).put("number", params.optString("number"));
                return ok(people.getString("id"));
            }
            case "sendNumberService.deleteSendNumber":
                if (own(relatives, params.optString("id"), user) == null) return fail("F0002");
                relatives.remove(params.optString("id"));
                return ok("");
            case "sendCountService.getSendCountByUserId": return ok(new JSONObject().put("count", user.smsCount));
            case "smsMessageService.massTextingByMobile": {
                int sent = 0;
                for (JSONObject people : relatives.values()) {
                    if (user.smsCount <= 0) break;
                    if (!people.optString("userId").equals(user.userId)) continue;
                    user.smsCount--;
                    sent++;
                    log("SMS to " + people.optString("number") + ": " + params.optString("babyName") + " " + params.optString("temperature"));
                }
                return ok(new JSONObject().put("sent", sent).put("count", user.smsCount));
            }
            case "orderService.saveOrder": {
                JSONObject order = order(user, params.optString("name"), params.optString("price"));
                Signature sign = Signature.getInstance("SHA1withRSA");
                sign.initSign(orderKey.getPrivate());
                sign.update(params.optString("orderInfo").replace("outTradeNo", order.getString("orderCode"))
                        .replace("!!", "&").getBytes(StandardCharsets.UTF_8));
                order.put("remark", Base64.getEncoder().encodeToString(sign.sign()));
                return ok(order);
            }
            case "orderService.getOrderByUserId": {
                JSONArray result = new JSONArray();
                for (JSONObject order : orders) {
                    if (order.getString("userId").equals(user.userId)
                            && (params.optString("state").isEmpty() || params.optString("state").equals(order.getString("state")))) {
                        result.put(order);
                    }
                }
                return ok(result);
            }
            case "jOneDataService.saveJOneData": {
                if (own(babies, params.optString("babyId"), user) == null) return fail("F0002");
                JSONObject row = new JSONObject().put("babyId", params.optString("babyId")).put("date", params.optString("date"))
                        .put("hour", params.getInt("hour")).put("temperature", params.optString("temperature"));
                temperatures.put(String.format("%s/%s/%02d", params.optString("babyId"), params.optString("date"), params.getInt("hour")), row);
                return ok("");
            }
            case "jOneDataService.getJOneDataByData": {
                if (own(babies, params.optString("babyId"), user) == null) return fail("F0002");
                String day = params.optString("babyId") + "/" + params.optString("date") + "/";
                return ok(new JSONArray(temperatures.subMap(day, day + "\uffff").values()));
            }
            case "imagesService.getImageUrl": {
                String path = images.get(params.optString("imageId"));
                return path == null ? fail("F0002") : ok(host.substring("http://".length()) + path);
            }
        }
        return null;
    }

    /** the account's user when the token is the one its last login issued (and the userId, if sent, is its own) */
    private User signedIn(JSONObject params) {
        User user = users.get(params.optString("account"));
        boolean valid = user != null && user.token != null && user.token.equals(params.optString("token"))
                && params.optString("userId", user.userId).equals(user.userId);
        return valid ? user : null;
    }

    private JSONObject sendCode(String email, String type) throws Exception {
        if (!isEmail(email)) return fail("F0004");
        if (!type.equals("register") && !type.equals("reset")) return fail("F0012");
        if (type.equals("register") && users.containsKey(email)) return fail("F0011");
        if (type.equals("reset") && !users.containsKey(email)) return fail("F0007");
        long now = System.currentTimeMillis();
        List<Long> sent = codeTimes.computeIfAbsent(email, k -> new ArrayList<>());
        sent.removeIf(t -> now - t > 24 * HOUR);
        if (sent.size() >= 10) return fail("F0008");
        if (sent.stream().filter(t -> now - t < HOUR).count() >= 5) return fail("F0009");
        sent.add(now);
        Code code = new Code();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.type = type;
        code.time = now;
        codes.put(email, code);
        log("e-mail code for " + email + " (" + type + "): " + code.code);
        return ok("");
    }

    /** null when the code fits the account and type */
    private String codeError(String account, String code, String type) {
        if (!isEmail(account)) return MOBILE_CODE.equals(code) ? null : "F0014";
        Code issued = codes.get(account);
        if (issued == null || !issued.type.equals(type) || !issued.code.equals(code)) return "F0014";
        if (issued.used) return "F0006";
        return System.currentTimeMillis() - issued.time > CODE_LIFE ? "F0013" : null;
    }

    private JSONObject checkAccount(String email, String code) throws Exception {
        Code issued = codes.get(email);
        String type = issued == null ? "register" : issued.type;
        if (type.equals("register") && users.containsKey(email)) return fail("F0011");
        if (type.equals("reset") && !users.containsKey(email)) return fail("F0005");
        String error = codeError(email, code, type);
        return error == null ? ok("") : fail(error);
    }

    private JSONObject register(JSONObject params) throws Exception {
        String account = params.optString("email").isEmpty() ? params.optString("mobile") : params.optString("email");
        if (!isEmail(account) && !isMobile(account)) return fail("F0004");
        if (users.containsKey(account)) return fail(isEmail(account) ? "F0011" : "F0001");
        String error = codeError(account, params.optString("vaildCode"), "register");
        if (error != null) return fail(error);
        if (isEmail(account)) codes.get(account).used = true;
        User user = new User();
        user.userId = String.valueOf(nextId++);
        user.account = account;
        user.password = params.optString("password");
        users.put(account, user);
        return ok(details(user));
    }

    private JSONObject login(String account, String password) throws Exception {
        User user = users.get(account);
        if (user == null) return fail(isEmail(account) || isMobile(account) ? "F0005" : "F0004");
        if (!user.password.equals(password)) return fail("F0006");
        user.token = UUID.randomUUID().toString().replace("-", "");
        return ok(new JSONObject().put("token", user.token).put("userDetails", details(user)));
    }

    private JSONObject resetPassword(String account, String code, String password) throws Exception {
        if (!isEmail(account) && !isMobile(account)) return fail("F0004");
        User user = users.get(account);
        if (user == null) return fail("F0005");
        String error = codeError(account, code, "reset");
        if (error != null) return fail(error);
        if (isEmail(account)) codes.get(account).used = true;
        user.password = password;
        return ok("");
    }

    private JSONObject version(String host) throws Exception {
        return new JSONObject().put("id", "1").put("version", appVersion).put("remark", appVersionName)
                .put("hardwareVersion", FIRMWARE_VERSION).put("appUrl", host + APP_PATH).put("hardwareUrl", host + FIRMWARE_PATH);
    }

    private JSONObject weChatOrder(JSONObject params) throws Exception {
        User user = signedIn(params);
        if (user == null) return fail("F0016");
        JSONObject order = order(user, params.optString("name"), params.optString("price")).put("remark", params.optString("body"));
        // the fields the WeChat SDK takes, signed the way WeChat app payments are
        Map<String, String> req = new TreeMap<>();
        req.put("appid", WECHAT_APP_ID);
        req.put("partnerid", WECHAT_PARTNER_ID);
        // WeChat app payments expect a prepay id returned by WeChat's unified-order API. This stub
        // never calls WeChat and builds the id from the order code instead.
        req.put("prepayid", "wx" + order.getString("orderCode"));
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        req.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append("key=").append(WECHAT_KEY).toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) sign.append(String.format("%02X", b));
        req.put("sign", sign.toString());
        return ok(new JSONObject(req));
    }

    /** a new order, unpaid (state "0") */
    private JSONObject order(User user, String name, String price) throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject order = new JSONObject().put("orderCode", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextId++))
                .put("userId", user.userId).put("name", name).put("price", price).put("state", "0").put("remark", "")
                .put("time", now).put("createTime", now).put("createUser", user.account)
                .put("lastUpdateTime", now).put("lastUpdateUser", user.account);
        orders.add(order);
        return order;
    }

    private JSONObject upload(Map<String, String> query, byte[] content) throws Exception {
        String userId = query.getOrDefault("userId", "");
        if (users.values().stream().noneMatch(u -> u.userId.equals(userId))) return fail("F0016");
        String original = query.getOrDefault("originalName", "");
        String name = UUID.randomUUID().toString().replace("-", "");
        String path = "/upload/" + name + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : "");
        files.put(path, content);
        images.put(name, path);
        JSONObject baby = babies.get(query.getOrDefault("objectId", ""));
        if ("baby".equals(query.get("type")) && baby != null && baby.getString("userId").equals(userId)) {
            baby.put("logo", name);
        }
        return ok(name);
    }

    private static JSONObject babyFields(JSONObject baby, JSONObject params) throws Exception {
        for (String key : new String[] {"nickname", "birthday", "remark"}) baby.put(key, params.optString(key));
        for (String key : new String[] {"age", "sex", "height", "weight"}) baby.put(key, params.optInt(key));
        return baby;
    }

    private static JSONObject own(Map<String, JSONObject> rows, String id, User user) {
        JSONObject row = rows.get(id);
        return row != null && row.optString("userId").equals(user.userId) ? row : null;
    }

    private static JSONArray list(Map<String, JSONObject> rows, User user) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject row : rows.values()) {
            if (row.optString("userId").equals(user.userId)) result.put(row);
        }
        return result;
    }

    private static JSONObject details(User user) throws Exception {
        return new JSONObject().put("userId", user.userId).put("account", user.account)
                .put("email", isEmail(user.account) ? user.account : "").put("mobile", isEmail(user.account) ? "" : user.account);
    }

    static boolean isEmail(String s) {
        return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    static boolean isMobile(String s) {
        return s.matches("\\+?[0-9]{5,15}");
    }

    static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("code", "OK").put("result", result);
    }

    static JSONObject fail(String code) throws Exception {
        return new JSONObject().put("code", code);
    }

    /** the bytes as Intel HEX records of 16 bytes, then the end record */
    static byte[] intelHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (int at = 0; at < data.length; at += 16) {
            int n = Math.min(16, data.length - at);
            int sum = n + (at >> 8) + (at & 0xff);
            hex.append(String.format(":%02X%04X00", n, at));
            for (int i = 0; i < n; i++) {
                hex.append(String.format("%02X", data[at + i] & 0xff));
                sum += data[at + i] & 0xff;
            }
            hex.append(String.format("%02X\r\n", -sum & 0xff));
        }
        return hex.append(":00000001FF\r\n").toString().getBytes(StandardCharsets.US_ASCII);
    }
}
