/*
 * Stand-in for the app's own server (ApiConstants.kApiHost + the paths of ApiConstants), which
 * can't be had. It is not the maker's code: every path, form field and answer below is worked out
 * from what the app posts and what it parses. It runs on the JDK's com.sun.net.httpserver and
 * keeps its state in memory: accounts, the tokens handed out at login, family members, devices,
 * targets and the records of every kind. It also stands in for two services on other hosts: the
 * tracker maker's device service and the Open Food Facts product API that the barcode scan asks.
 */
package com.landato.wellnesscoach.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The server the app talks to, on 127.0.0.1.
 *
 * Every answer is HTTP 200. A call that needs a session and carries an unknown token (form field
 * or query parameter "token") gets the plain text "Token expired"; any other answer is JSON:
 * {"code":"SUCCESS","message":"","message_en":"","data":...} or {"code":"FAIL","message":...,
 * "message_en":...}. Paths are matched without regard to case, and a leading "en/" or "fr/" (the
 * Wi-Fi scale setting) is dropped.
 *
 * The records (weight, tensiometer, pedometer, sleep, a5sleep, workout, thermometer,
 * cooking/recipe, cooking/product, trophy) share one generic store: "kind/create" and
 * "kind/batchcreate" (a JSON list in "entitys") add records, "kind/read" lists the account's
 * records (those of the posted memberId when there is one), "kind/update" changes one,
 * "kind/delete" removes those whose ids are posted (one id, or a list such as "[12,13]") and
 * "kind/deletes" removes those of the posted day ("date", yyyy-MM-dd). A posted field is taken
 * under whatever casing the app sends it (PointId, TotalMuscleMass, device_modelnumber...) and
 * answered under the name and type the app reads; the server gives each record its id and, when
 * none is posted, the account's user as member.
 *
 * It also stands in for the tracker maker's device service (ApiConstants.kServiceGetDeviceInfo,
 * pointed at {@link #baseUrl()} + {@link #MAKERS_DEVICE_SERVICE}): a JSON query
 * {"keytype":"sn","value":...} gets what the maker's register holds for that serial number.
 *
 * And for the Open Food Facts product API (ApiConstants.kServiceGetFoodInfo, pointed at
 * {@link #baseUrl()} + {@link #FOOD_PRODUCT_SERVICE}): a GET of "code.json" gets status 1 and the
 * product registered under that barcode (code, product_name, nutriments per 100 g,
 * nutrition_grades), or status 0 for a code with none.
 *
 * Use: {@code StandInServer server = StandInServer.start();} then point ApiConstants.kApiHost at
 * {@link #baseUrl()}, and {@link #stop()} at the end; or run {@link #main} with a port.
 */
public final class StandInServer {

    private static final String TOKEN_EXPIRED = "Token expired";
    /** The path of the tracker maker's device service. */
    public static final String MAKERS_DEVICE_SERVICE = "openapi_service/device/api/getDeviceinfo";
    /** The path of the Open Food Facts product API, which the barcode and ".json" follow. */
    public static final String FOOD_PRODUCT_SERVICE = "api/v0/product/";
    /** The maker's answer for a serial number it did not make, which the app looks for. */
    private static final String DEVICE_NOT_FOUND = "未找到该设备，请扫描正确的二维码。";
    private static final String OWNER = "_owner";
    /** Keeps "data":null and null fields, which the app tells apart from missing ones. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private boolean verbose;

    private long nextId = 1001;
    /** Accounts by user id, in the user kind's field names plus "password" and the initial weight. */
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    /** Session tokens to user ids. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Records of every kind, each tagged with the user id of the account that owns it. */
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    /** The tracker maker's register: the devices it made, by serial number. */
    private final Map<String, Map<String, String>> madeDevices = new HashMap<>();
    /** The product API's products, by barcode. */
    private final Map<String, JsonObject> foodProducts = new HashMap<>();
    /** The last form posted to each path, for tests. */
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        return new StandInServer(0);
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** The value for ApiConstants.kApiHost: "http://127.0.0.1:port/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests: copies of the stored records of one store ("family", "device", "weight"...). */
    public synchronized List<Map<String, String>> stored(String name) {
        List<Map<String, String>> copies = new ArrayList<>();
        for (Map<String, String> record : records.getOrDefault(name, List.of())) {
            copies.add(new HashMap<>(record));
        }
        return copies;
    }

    /** What the server holds, for tests: a copy of the account with this e-mail, or null. */
    public synchronized Map<String, String> account(String email) {
        Map<String, String> account = accountWithEmail(email);
        return account == null ? null : new HashMap<>(account);
    }

    /** What the server holds, for tests: copies of the records of a kind ("target", "meals",
     * "weight"...) that the account with this e-mail owns. */
    public synchronized List<Map<String, String>> records(String kind, String email) {
        List<Map<String, String>> found = new ArrayList<>();
        Map<String, String> account = accountWithEmail(email);
        for (Map<String, String> record : records.getOrDefault(kind, List.of())) {
            if (account != null && account.get("id").equals(record.get(OWNER))) {
                found.add(new HashMap<>(record));
            }
        }
        return found;
    }

    /** Serves on 127.0.0.1 at the given port (8080 by default) until stopped, logging each call. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.verbose = true;
        System.out.println("Server stand-in at " + server.baseUrl() + " (Ctrl-C stops it)");
    }

    /** The tracker maker's register, for tests: a device it made (sn, deviceId, mac, name). */
    public synchronized void madeDevice(String sn, String deviceId, String mac, String name) {
        madeDevices.put(sn, Map.of("sn", sn, "deviceId", deviceId, "mac", mac, "name", name));
    }

    /** The product API, for tests: a product under its barcode, its nutriments per 100 g. */
    public synchronized void foodProduct(String code, String name, String nutritionGrade, double kcal,
            double proteins, double carbohydrates, double fat, double fiber, double sodium) {
        JsonObject per100g = new JsonObject();
        per100g.addProperty("energy-kcal_100g", kcal);
        per100g.addProperty("proteins_100g", proteins);
        per100g.addProperty("carbohydrates_100g", carbohydrates);
        per100g.addProperty("fat_100g", fat);
        per100g.addProperty("fiber_100g", fiber);
        per100g.addProperty("sodium_100g", sodium);
        JsonObject product = new JsonObject();
        product.addProperty("code", code);
        product.addProperty("product_name", name);
        product.add("nutriments", per100g);
        product.addProperty("nutrition_grades", nutritionGrade);
        foodProducts.put(code, product);
    }

    /** What the app last posted to a path (such as "user/login"), for tests; null if nothing. */
    public synchronized Map<String, String> lastForm(String path) {
        return lastForms.get(path.toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------------------------------
    // Kinds: the fields the app reads for each kind, with their JSON types, and the other names
    // the app posts them under.

    private static final class Kind {
        final String idKey;
        final String memberKey;
        final Map<String, Character> fields = new LinkedHashMap<>();
        final Map<String, String> aliases = new HashMap<>();

        Kind(String idKey, String memberKey) {
            this.idKey = idKey;
            this.memberKey = memberKey;
        }

        /** type: S string, I integer, D decimal, B boolean. */
        Kind field(String name, char type) {
            fields.put(name, type);
            return this;
        }

        Kind alias(String posted, String name) {
            aliases.put(posted.toLowerCase(Locale.ROOT), name);
            return this;
        }

        /** The field a posted key stands for, or the key itself when it is none of them. */
        String nameOf(String posted) {
            String alias = aliases.get(posted.toLowerCase(Locale.ROOT));
            if (alias != null) {
                return alias;
            }
            for (String name : fields.keySet()) {
                if (name.equalsIgnoreCase(posted)) {
                    return name;
                }
            }
            return posted;
        }
    }

    private static final Map<String, Kind> KINDS = new HashMap<>();
    private static final Kind USER = new Kind("id", "id")
            .field("id", 'S').field("firstname", 'S').field("lastname", 'S').field("email", 'S')
            .field("gender", 'S').field("birthday", 'S').field("size", 'D').field("weight", 'D')
            .field("waist", 'D').field("picture", 'S').field("optin", 'I').field("inscriptionDate", 'S')
            .field("address", 'S').field("premium", 'B').field("token", 'S').field("athleteLevel", 'I')
            .field("accessTokenByOther", 'S')
            .alias("height", "size").alias("token2", "accessTokenByOther");
    private static final Kind TARGET = new Kind("Id", "MemberId")
            .field("Id", 'I').field("Weight", 'D').field("Step", 'I').field("Sleep", 'I').field("Kcal", 'I')
            .field("Protein", 'D').field("Fat", 'D').field("Fiber", 'D').field("Carbs", 'D')
            .field("Sodium", 'D').field("MemberId", 'I');
    private static final Kind MEALS = new Kind("id", "memberId")
            .field("meal1", 'S').field("meal2", 'S').field("meal3", 'S').field("meal4", 'S')
            .field("meal5", 'S').field("meal6", 'S');
    private static final Kind FAMILY = new Kind("familyId", "memberId")
            .field("familyId", 'I').field("memberId", 'I').field("date", 'S').field("familyUserName", 'S')
            .field("age", 'I').field("size", 'I').field("weight", 'D').field("athleteLevel", 'I')
            .field("gender", 'S').field("birthday", 'S').field("relation", 'S')
            .alias("name", "familyUserName").alias("familyAccountId", "familyId");
    private static final Kind DEVICE = new Kind("Id", "MemberId")
            .field("Id", 'I').field("Device_Name", 'S').field("Device_Address", 'S').field("Device_Type", 'S')
            .field("Device_Id", 'S').field("Device_Sn", 'S').field("Device_Pairflags", 'S')
            .field("Device_ModelNumber", 'S').field("Device_Password", 'S').field("Device_BrocastID", 'S')
            .field("Software_Version", 'S').field("Hardware_Version", 'S').field("Firmware_Version", 'S')
            .field("Manufacture_Name", 'S').field("Device_SystemID", 'S').field("Device_Model", 'S')
            .field("User_Number", 'I').field("User_Name", 'S').field("Service_Uuid", 'S')
            .field("Device_Status", 'S').field("Max_User_Number", 'I').field("Protocol_Type", 'S')
            .field("MemberId", 'I');
    private static final Kind WIFI_SCALE = new Kind("Id", "MemberId")
            .field("Id", 'I').field("Mac", 'S').field("ScaleUserID", 'S').field("SN", 'S').field("MemberId", 'S')
            .field("UploadDate", 'S').field("CreatedDate", 'S').field("SSID", 'S').field("WaitRepair", 'S')
            .field("UploadDateTimeSpan", 'S').field("Lang", 'S');

    static {
        KINDS.put("weight", new Kind("id", "memberId")
                .field("id", 'S').field("date", 'S').field("weight", 'D').field("muscle", 'D')
                .field("fatMass", 'D').field("boneMass", 'D').field("bodyWater", 'D').field("memberId", 'S')
                .field("source", 'S').field("totalMuscleMass", 'D')
                .alias("idUser", "memberId"));
        KINDS.put("tensiometer", new Kind("id", "memberId")
                .field("id", 'S').field("date", 'S').field("hearthbeat", 'I').field("systolic", 'D')
                .field("diastolic", 'D').field("memberId", 'S').field("source", 'S')
                .alias("heartbeat", "hearthbeat").alias("idUser", "memberId"));
        KINDS.put("pedometer", new Kind("id", "memberId")
                .field("id", 'S').field("date", 'S').field("step", 'I').field("calories", 'D')
                .field("distance", 'D').field("uptime", 'D').field("memberId", 'S').field("source", 'S')
                .alias("idUser", "memberId"));
        KINDS.put("sleep", new Kind("id", "memberId")
                .field("id", 'S').field("date", 'S').field("sleepTime", 'D').field("bedtimeInt", 'I')
                .field("sunriseInt", 'I').field("awakening", 'D').field("lightSleep", 'D')
                .field("deepSleep", 'D').field("memberId", 'S').field("source", 'S')
                .alias("bedtime", "bedtimeInt").alias("sunrise", "sunriseInt").alias("idUser", "memberId"));
        KINDS.put("a5sleep", new Kind("Id", "MemberId")
                .field("Id", 'I').field("userId", 'S').field("Status", 'S').field("StartTime", 'I')
                .field("EndTime", 'I').field("Duration", 'I').field("GetUpTime", 'D').field("SleepTime", 'D')
                .field("SleepHours", 'D').field("Date", 'S').field("Source", 'S').field("MemberId", 'I'));
        KINDS.put("workout", new Kind("Id", "MemberId")
                .field("Id", 'I').field("Time", 'I').field("TotalSteps", 'I').field("TotalCalories", 'D')
                .field("MaxHeartRate", 'I').field("AvgHeartRate", 'I').field("MaxSpeed", 'D')
                .field("AvgSpeed", 'D').field("Distance", 'D').field("MaxPitch", 'I').field("AvgPitch", 'I')
                .field("StartUTC", 'S').field("EndUTC", 'S').field("HeartRates", 'S').field("Calories", 'S')
                .field("Paces", 'S').field("Laps", 'I').field("MeasureTime", 'S').field("SportsMode", 'S')
                .field("MemberId", 'I').field("userId", 'S').field("Source", 'S'));
        KINDS.put("thermometer", new Kind("thermometerId", "memberId")
                .field("thermometerId", 'I').field("userId", 'S').field("familyId", 'S').field("memberId", 'I')
                .field("date", 'S').field("measureType", 'S').field("temperature", 'D').field("note", 'S')
                .field("medicineName", 'S').field("createTime", 'S'));
        KINDS.put("cooking/recipe", new Kind("id", "memberId")
                .field("id", 'S').field("name", 'S').field("type", 'S').field("productList", 'S')
                .field("dayDate", 'S').field("hourDate", 'S').field("quantitiesConsumed", 'D')
                .field("source", 'S').field("pointId", 'I').field("memberId", 'S')
                .alias("productsJson", "productList").alias("idUser", "memberId"));
        KINDS.put("cooking/product", new Kind("id", "memberId")
                .field("id", 'S').field("name", 'S').field("quantity", 'D').field("calories", 'D')
                .field("protein", 'D').field("carbohydrate", 'D').field("lipid", 'D').field("fiber", 'D')
                .field("sodium", 'D').field("addedDate", 'S').field("nutriScore", 'S').field("memberId", 'S'));
        KINDS.put("trophy", new Kind("id", "memberId")
                .field("id", 'S').field("name", 'S').field("description", 'S').field("category", 'S')
                .field("date", 'S').field("memberId", 'S'));
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            Map<String, String> form = new HashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), form);
            String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").toLowerCase(Locale.ROOT);
            path = path.replaceFirst("^(en|fr)/", "");
            if (path.equals(MAKERS_DEVICE_SERVICE.toLowerCase(Locale.ROOT))) {
                body = deviceInfo(JsonParser.parseString(posted).getAsJsonObject());
            } else if (path.startsWith(FOOD_PRODUCT_SERVICE) && path.endsWith(".json")) {
                String file = exchange.getRequestURI().getPath();
                body = foodProductInfo(file.substring(file.lastIndexOf('/') + 1, file.length() - ".json".length()));
            } else {
                readForm(posted, form);
                lastForms.put(path, form);
                body = answer(path, form);
            }
        } catch (RuntimeException e) {
            body = fail("backend error: " + e);
        }
        if (verbose) {
            System.out.println(exchange.getRequestURI().getPath() + " -> "
                    + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain")
                + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The tracker maker's device service: code 200 and the device made under the serial number. */
    private String deviceInfo(JsonObject query) {
        Map<String, String> device = madeDevices.get(query.get("value").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", device == null ? 404 : 200);
        answer.addProperty("msg", device == null ? DEVICE_NOT_FOUND : "");
        answer.add("data", device == null ? JsonNull.INSTANCE : GSON.toJsonTree(device));
        return GSON.toJson(answer);
    }

    /** The product API: status 1 and the product registered under the barcode, or status 0. */
    private String foodProductInfo(String code) {
        JsonObject product = foodProducts.get(code);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("status", product == null ? 0 : 1);
        answer.addProperty("status_verbose", product == null ? "product not found" : "product found");
        if (product != null) {
            answer.add("product", product);
        }
        return GSON.toJson(answer);
    }

    private static void readForm(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private String answer(String path, Map<String, String> form) {
        switch (path) {
            case "user/add":
                return addUser(form);
            case "user/login":
                return login(form);
            case "user/reset-password":
                return accountWithEmail(form.get("email")) != null ? success(JsonNull.INSTANCE)
                        : fail("Your email and password are not valid");
            default:
                break;
        }
        String token = form.get("token");
        String userId = token == null ? null : tokens.get(token);
        if (userId == null) {
            return TOKEN_EXPIRED;
        }
        Map<String, String> account = accounts.get(userId);
        switch (path) {
            case "user/current":
                return success(userJson(account, token));
            case "user/update":
                return updateUser(account, form, token);
            case "user/updateemail":
                return updateEmail(account, form, token);
            case "user/delete":
                return deleteAccount(userId);
            case "user/setaccesstoken":
                account.put("accessTokenByOther", form.getOrDefault("token2", ""));
                return success(userJson(account, token));
            case "user/getinitialweight":
                JsonObject initial = new JsonObject();
                initial.addProperty("weight", account.get("initialWeight"));
                initial.addProperty("date", account.get("initialWeightDate"));
                return success(initial);
            case "user/setinitialweight":
                account.put("initialWeight", form.getOrDefault("Weight", form.get("weight")));
                account.put("initialWeightDate", form.getOrDefault("date", now()));
                return success(new JsonPrimitive(account.get("initialWeightDate")));
            case "user/downloadmemberdata":
                return success(new JsonPrimitive(account.get("email")));
            case "user/getbluetoothuserbymac":
                return bluetoothUsers(form.get("mac"));
            case "target/create":
                removeAll("target", userId, null, null);
                return success(list(TARGET, List.of(add("target", TARGET, form, userId))));
            case "target/read":
                return success(list(TARGET, recordsOf("target", userId, null, TARGET)));
            case "meals/save":
                removeAll("meals", userId, null, null);
                return success(list(MEALS, List.of(add("meals", MEALS, form, userId))));
            case "meals/read":
                List<Map<String, String>> meals = recordsOf("meals", userId, null, MEALS);
                return success(meals.isEmpty() ? JsonNull.INSTANCE : json(MEALS, meals.get(0)));
            case "familyaccount/create":
                return createFamily(form, userId);
            case "familyaccount/read":
                return success(list(FAMILY, recordsOf("family", userId, null, FAMILY)));
            case "familyaccount/update":
                return updateRecord("family", FAMILY, form, userId, form.get("familyAccountId"));
            case "familyaccount/delete":
                List<Map<String, String>> gone = removeIds("family", FAMILY, userId, form.get("familyAccountId"));
                return gone.isEmpty() ? fail("Family member not found") : success(list(FAMILY, gone));
            case "devices/create":
                return createDevice(form, userId);
            case "devices/read":
                JsonObject devices = new JsonObject();
                devices.add("Devices", list(DEVICE, recordsOf("device", userId, null, DEVICE)));
                devices.add("WifiScaleSetting", list(WIFI_SCALE, recordsOf("wifiscale", userId, null, WIFI_SCALE)));
                return success(devices);
            case "devices/delete":
                return success(list(DEVICE, removeAll("device", userId, "Device_Type", form.get("type"))));
            case "devices/deletewifiscale":
                return success(list(WIFI_SCALE, removeIds("wifiscale", WIFI_SCALE, userId, form.get("id"))));
            case "wifi/setting":
                return bindWifiScale(form, userId);
            default:
                return records(path, form, userId);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Accounts

    private String addUser(Map<String, String> form) {
        String email = form.get("email");
        if (email == null || email.isEmpty() || form.get("password") == null) {
            return fail("email and password are required");
        }
        if (accountWithEmail(email) != null) {
            return fail("This email is exists");
        }
        String userId = String.valueOf(nextId++);
        Map<String, String> account = new HashMap<>();
        put(USER, account, form);
        account.put("id", userId);
        account.put("password", form.get("password"));
        accounts.put(userId, account);
        return success(userJson(account, newToken(userId)));
    }

    private String login(Map<String, String> form) {
        Map<String, String> account = accountWithEmail(form.get("name"));
        if (account == null) {
            return fail("The email address does not exist");
        }
        if (!account.get("password").equals(form.get("password"))) {
            return fail("Your email or password are incorrect");
        }
        return success(new JsonPrimitive(newToken(account.get("id"))));
    }

    /** Tokens start with the user id, as the app reads them ("1001-..."). */
    private String newToken(String userId) {
        String token = userId + "-" + UUID.randomUUID();
        tokens.put(token, userId);
        return token;
    }

    private Map<String, String> accountWithEmail(String email) {
        for (Map<String, String> account : accounts.values()) {
            if (account.get("email") != null && account.get("email").equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private String updateUser(Map<String, String> account, Map<String, String> form, String token) {
        put(USER, account, form);
        if (form.get("password") != null && !form.get("password").isEmpty()) {
            account.put("password", form.get("password"));
        }
        return success(userJson(account, token));
    }

    private String updateEmail(Map<String, String> account, Map<String, String> form, String token) {
        String email = form.get("email");
        Map<String, String> holder = accountWithEmail(email);
        if (email == null || email.isEmpty() || (holder != null && holder != account)) {
            return fail("This email is exists");
        }
        account.put("email", email);
        return success(userJson(account, token));
    }

    /** Removes the account, its sessions and everything it owns. */
    private String deleteAccount(String userId) {
        accounts.remove(userId);
        tokens.values().removeIf(userId::equals);
        for (List<Map<String, String>> kind : records.values()) {
            kind.removeIf(record -> userId.equals(record.get(OWNER)));
        }
        return success(JsonNull.INSTANCE);
    }

    private JsonObject userJson(Map<String, String> account, String token) {
        JsonObject json = json(USER, account);
        json.addProperty("token", token);
        return json;
    }

    /** Which users of which accounts hold the user numbers of the scale with this address. */
    private String bluetoothUsers(String mac) {
        JsonArray users = new JsonArray();
        for (Map<String, String> device : records.getOrDefault("device", List.of())) {
            String number = device.get("User_Number");
            if (mac != null && mac.equalsIgnoreCase(device.get("Device_Address")) && number != null) {
                Map<String, String> holder = accounts.get(device.get(OWNER));
                JsonObject user = new JsonObject();
                user.addProperty("username", (holder.getOrDefault("firstname", "") + " "
                        + holder.getOrDefault("lastname", "")).trim());
                user.add("number", typed('I', number));
                users.add(user);
            }
        }
        return success(users);
    }

    // ---------------------------------------------------------------------------------------
    // Family and devices

    /**
     * familyUserList is a JSON list of names or of member objects; answers with the whole family.
     */
    private String createFamily(Map<String, String> form, String userId) {
        for (JsonElement item : JsonParser.parseString(form.getOrDefault("familyUserList", "[]")).getAsJsonArray()) {
            Map<String, String> member = item.isJsonObject() ? flatten(item.getAsJsonObject()) : new HashMap<>();
            if (!item.isJsonObject()) {
                member.put("familyUserName", item.getAsString());
            }
            member.put("date", now());
            add("family", FAMILY, member, userId);
        }
        return success(list(FAMILY, recordsOf("family", userId, null, FAMILY)));
    }

    /** An account keeps one device of each type: a new one replaces the one it had. */
    private String createDevice(Map<String, String> form, String userId) {
        Map<String, String> device = new HashMap<>();
        put(DEVICE, device, form);
        removeAll("device", userId, "Device_Type", device.get("Device_Type"));
        return success(list(DEVICE, List.of(add("device", DEVICE, form, userId))));
    }

    /**
     * Binds the Wi-Fi scale with this address to the account, in place of the one it had; a scale
     * with no address is none the server knows ("Success": false).
     */
    private String bindWifiScale(Map<String, String> form, String userId) {
        if (blank(form.get("mac"))) {
            JsonObject refused = JsonParser.parseString(fail("unknown scale")).getAsJsonObject();
            refused.addProperty("Success", false);
            return GSON.toJson(refused);
        }
        removeAll("wifiscale", userId, null, null);
        Map<String, String> scale = new HashMap<>();
        scale.put("Mac", form.getOrDefault("mac", ""));
        scale.put("CreatedDate", now());
        Map<String, String> bound = add("wifiscale", WIFI_SCALE, scale, userId);
        JsonObject answer = envelope(list(WIFI_SCALE, List.of(bound)));
        answer.addProperty("Success", true);
        return GSON.toJson(answer);
    }

    // ---------------------------------------------------------------------------------------
    // The generic record store

    private String records(String path, Map<String, String> form, String userId) {
        int slash = path.lastIndexOf('/');
        Kind kind = slash < 0 ? null : KINDS.get(path.substring(0, slash));
        if (kind == null) {
            return fail("unknown service " + path);
        }
        String name = path.substring(0, slash);
        String member = blank(form.get("memberId")) ? null : form.get("memberId");
        switch (path.substring(slash + 1)) {
            case "create":
                return success(list(kind, List.of(add(name, kind, form, userId))));
            case "batchcreate":
                List<Map<String, String>> added = new ArrayList<>();
                for (JsonElement item : JsonParser.parseString(form.getOrDefault("entitys", "[]")).getAsJsonArray()) {
                    added.add(add(name, kind, flatten(item.getAsJsonObject()), userId));
                }
                return success(list(kind, added));
            case "read":
                return success(list(kind, recordsOf(name, userId, member, kind)));
            case "update":
                return updateRecord(name, kind, form, userId, form.getOrDefault(kind.idKey, form.get("id")));
            case "delete":
                return success(list(kind, removeIds(name, kind, userId, form.getOrDefault(kind.idKey, form.get("id")))));
            case "deletes":
                return success(list(kind, removeDay(name, kind, userId, member, form.get("date"))));
            default:
                return fail("unknown service " + path);
        }
    }

    /** Stores a new record of the posted fields under a new id, with the account's user as member
     * unless one is posted. */
    private Map<String, String> add(String name, Kind kind, Map<String, String> fields, String userId) {
        Map<String, String> record = new LinkedHashMap<>();
        put(kind, record, fields);
        record.put(kind.idKey, String.valueOf(nextId++));
        String member = record.get(kind.memberKey);
        if (blank(member) || "0".equals(member)) {
            record.put(kind.memberKey, userId);
        }
        if (kind.fields.containsKey("userId") && (blank(record.get("userId")) || "0".equals(record.get("userId")))) {
            record.put("userId", userId);
        }
        if (kind.fields.containsKey("createTime")) {
            record.put("createTime", now());
        }
        record.put(OWNER, userId);
        records.computeIfAbsent(name, k -> new ArrayList<>()).add(record);
        return record;
    }

    /** Copies posted fields under the kind's names; an empty value never hides a posted one. */
    private static void put(Kind kind, Map<String, String> record, Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if ("token".equals(field.getKey()) || field.getValue() == null) {
                continue;
            }
            String key = kind.nameOf(field.getKey());
            if (field.getValue().isEmpty() && !blank(record.get(key))) {
                continue;
            }
            record.put(key, field.getValue());
        }
    }

    private String updateRecord(String name, Kind kind, Map<String, String> form, String userId, String id) {
        for (Map<String, String> record : recordsOf(name, userId, null, kind)) {
            if (record.get(kind.idKey).equals(id)) {
                Map<String, String> changes = new HashMap<>(form);
                changes.keySet().removeIf(key -> kind.nameOf(key).equals(kind.idKey));
                put(kind, record, changes);
                return success(list(kind, List.of(record)));
            }
        }
        return fail("record " + id + " not found");
    }

    /** The account's records of this kind, only those of the member when one is given. */
    private List<Map<String, String>> recordsOf(String name, String userId, String member, Kind kind) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : records.getOrDefault(name, List.of())) {
            if (userId.equals(record.get(OWNER)) && (member == null || member.equals(record.get(kind.memberKey)))) {
                found.add(record);
            }
        }
        return found;
    }

    /** Removes the account's records of this kind whose field equals the value (all when field
     * is null). */
    private List<Map<String, String>> removeAll(String name, String userId, String field, String value) {
        List<Map<String, String>> removed = new ArrayList<>();
        Iterator<Map<String, String>> it = records.getOrDefault(name, new ArrayList<>()).iterator();
        while (it.hasNext()) {
            Map<String, String> record = it.next();
            if (userId.equals(record.get(OWNER)) && (field == null || (value != null && value.equals(record.get(field))))) {
                it.remove();
                removed.add(record);
            }
        }
        return removed;
    }

    /** ids: one id, or a JSON list of ids such as "[12,13]". */
    private List<Map<String, String>> removeIds(String name, Kind kind, String userId, String ids) {
        List<Map<String, String>> removed = new ArrayList<>();
        if (ids == null) {
            return removed;
        }
        for (String id : ids.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            removed.addAll(removeAll(name, userId, kind.idKey, id));
        }
        return removed;
    }

    private List<Map<String, String>> removeDay(String name, Kind kind, String userId, String member, String date) {
        String day = dayOf(date);
        List<Map<String, String>> removed = new ArrayList<>();
        Iterator<Map<String, String>> it = records.getOrDefault(name, new ArrayList<>()).iterator();
        while (it.hasNext()) {
            Map<String, String> record = it.next();
            boolean sameDay = day != null && (day.equals(dayOf(record.get("date"))) || day.equals(dayOf(record.get("Date")))
                    || day.equals(dayOf(record.get("dayDate"))));
            if (sameDay && userId.equals(record.get(OWNER)) && (member == null || member.equals(record.get(kind.memberKey)))) {
                it.remove();
                removed.add(record);
            }
        }
        return removed;
    }

    // ---------------------------------------------------------------------------------------
    // JSON

    /** One record in the names and types the app reads; fields never posted are left out. */
    private static JsonObject json(Kind kind, Map<String, String> record) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Character> field : kind.fields.entrySet()) {
            JsonElement value = typed(field.getValue(), record.get(field.getKey()));
            if (value != null) {
                json.add(field.getKey(), value);
            }
        }
        return json;
    }

    private static JsonArray list(Kind kind, List<Map<String, String>> found) {
        JsonArray array = new JsonArray();
        for (Map<String, String> record : found) {
            array.add(json(kind, record));
        }
        return array;
    }

    /** The value as the JSON type the app reads, or null when it is absent or not a number. */
    private static JsonElement typed(char type, String value) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case 'B':
                return new JsonPrimitive("true".equalsIgnoreCase(value) || "1".equals(value));
            case 'I':
            case 'D':
                try {
                    double number = Double.parseDouble(value.trim());
                    return type == 'I' ? new JsonPrimitive((long) number) : new JsonPrimitive(number);
                } catch (NumberFormatException e) {
                    return null;
                }
            default:
                return new JsonPrimitive(value);
        }
    }

    /** A posted JSON object as form fields: scalars as text, nested objects and lists as JSON. */
    private static Map<String, String> flatten(JsonObject object) {
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (!value.isJsonNull()) {
                fields.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return fields;
    }

    private static String success(JsonElement data) {
        return GSON.toJson(envelope(data));
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "SUCCESS");
        answer.addProperty("message", "");
        answer.addProperty("message_en", "");
        answer.add("data", data);
        return answer;
    }

    private static String fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "FAIL");
        answer.addProperty("message", message);
        answer.addProperty("message_en", message);
        return answer.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Dates

    private static boolean blank(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }

    private static String now() {
        return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "dd-MMM-yyyy", "dd/MM/yyyy", "yyyy/MM/dd"};

    /** The day (yyyy-MM-dd) a date of the app falls on, in any of the forms it writes, or null. */
    private static String dayOf(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(date.trim(), position);
            if (parsed != null && (position.getIndex() == date.trim().length()
                    || !Character.isLetterOrDigit(date.trim().charAt(position.getIndex())))) {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(parsed);
            }
        }
        return null;
    }
}
