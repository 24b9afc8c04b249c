// Stand-in for the app's backend (phoneassistant-service, user-service, uum-server, source-service and the
// callout-lite web pages), which can't be had here: one loopback HTTP server with only the endpoints that
// app.net.assistant.AssistantApi calls. It works from its own in-memory state, seeded by backend/seed.json.
// Every JSON reply is HTTP 200 with the envelope ApiCallback parses: {"code":0,"msg":"success","data":...};
// an error has a non-zero code (401 missing or bad token, 400 bad parameter, 404 unknown item, and the codes below).
// GET takes query parameters, POST a JSON object body; upload/common is multipart/form-data.
// Start: main([port]) prints the base URL; in-process: new BackendServer().start(0), getBaseUrl(), stop().
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class BackendServer {

    public static final int BAD_REQUEST = 400, UNAUTHORIZED = 401, NOT_FOUND = 404;
    public static final int WRONG_CAPTCHA = 100100001, TAG_FORMAT = 100200001, TAG_EXISTS = 100200002,
            NUMBER_EXISTS = 100300001;
    private static final String PA = "/phoneassistant-service/v1";
    private static final long CAPTCHA_MILLIS = 5 * 60 * 1000;
    private static final String UPDATE_PATH = "/download/update.apk";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();    // userId -> user and its settings
    private final Map<String, String> tokens = new HashMap<>();             // token -> userId
    private final Map<String, String[]> captchas = new HashMap<>();         // "44:7000000000" -> {code, expiry}
    private final Map<String, String> lastCaptchas = new HashMap<>();       // phone -> last code issued
    private final List<JsonObject> records = new ArrayList<>();             // all users' records, newest first
    private final Map<String, byte[]> files = new HashMap<>();              // path -> uploaded or served file
    private long nextId = 1;
    private HttpServer server;

    public BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("backend/seed.json is not on the class path");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            users.put(user.get("userId").getAsString(), initUser(user));
        }
        List<JsonElement> seeded = new ArrayList<>();
        seed.getAsJsonArray("records").forEach(seeded::add);
        seeded.sort((a, b) -> Long.compare(b.getAsJsonObject().get("minutesAgo").getAsLong(),
                a.getAsJsonObject().get("minutesAgo").getAsLong()));
        for (JsonElement r : seeded) addRecord(r.getAsJsonObject().deepCopy());
        files.put(UPDATE_PATH, ("Update package " + seed.getAsJsonObject("update").get("latestVersion").getAsString()
                + " from the backend stand-in\n").getBytes(StandardCharsets.UTF_8));
        registerRoutes();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening at " + backend.getBaseUrl());
    }

    /** Starts on 127.0.0.1 at the given port; 0 picks a free one. */
    public synchronized BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        // Stopped outside the lock: the server waits for a request in hand, which takes the lock.
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last captcha issued for the phone, as a person reads it from the log; null if none. */
    public synchronized String getLastCaptcha(String phone) {
        return lastCaptchas.get(phone);
    }

    // ---- Endpoints. "data:" gives the reply's data shape; "-" means no data. -------------------------------

    private void registerRoutes() {
        // {phone, code(area code without "+")} data: -. The code goes to System.out.
        open("/uum-server/v1/captchas", this::sendCaptcha);
        // {username, areaCode, captcha, isoCountry} data: {token, newUser, userId, phone, areaCode, code, isoCountry, nickname, avatar, email}
        open("/uum-server/v1/tokens", this::login);
        // data: {userId, phone, areaCode, code, isoCountry, nickname, avatar, email}
        user("/user-service/v1/company/user/userInfo", c -> profile(c.user));
        user("/user-service/v1/company/user/delete", this::deleteUser);                   // data: -

        // {pageSize, lastId} data: {list:[record], totalCount, isShowGuide}. record: {id, sessionCode, shareId, phone,
        //  contactName, nickname, relationship, isRead, isAssistantRefuse, isCallOut, isExample, beginTime(ms),
        //  duration(s), summarize, parseContactName, parseEventContent, parseEventTime(ms), eventUsed, shareCount}
        user(PA + "/record/list", this::recordList);
        // {sessionCode} data: record + dialogueList:[{dialogueNo, isCustomer, chatText, likeFlag, customAnswer}]
        user(PA + "/record/getRecordDetail", c -> view(c.user, record(c), true));
        user(PA + "/record/read", c -> { record(c).addProperty("isRead", true); return null; }); // {sessionCode} data: -
        user(PA + "/record/delete", c -> { records.remove(record(c)); return null; });    // {sessionCode} data: -
        // {newestId} data: Int, the user's records with an id above newestId (all when it is empty)
        user(PA + "/record/getNewCallCount", c -> new JsonPrimitive(
                mine(c.user, r -> id(r) > c.num("newestId", 0)).size()));
        user(PA + "/record/statistics", this::statistics);        // data: {currentWeekRecordCount, totalRecordCount}
        user(PA + "/record/event", this::recordEvent);            // {sessionCode, eventContent, eventTime} data: -
        user(PA + "/record/contact-info", this::contactInfo);     // {sessionCode, nickname, relationship} data: -
        user(PA + "/record/dialogue/custom", this::dialogueCustom); // {sessionCode, dialogueNo, likeFlag|customAnswer} data: -

        user(PA + "/notice/edit", this::noticeEdit);              // {enable|emailEnable|smsEnable: 0/1} data: -
        // data: {enable, emailEnable, smsEnable, email, noticeIntents:[{noticeType, intent("a;b"), allFlag}]}
        user(PA + "/notice/info", c -> c.user.getAsJsonObject("notice"));
        user(PA + "/notice/saveNoticeEmail", this::saveNoticeEmail); // {email} data: -
        user(PA + "/notice/saveNoticeIntent", this::saveNoticeIntent); // {intent("a;b"), noticeType, allFlag} data: -
        // data: [{intent, intentType(0 fixed, 1 custom), noticeType, extra}]
        user(PA + "/noticeIntent/queryAllIntent", this::allIntents);
        user(PA + "/noticeIntent/addCustomIntent", this::addCustomIntent); // {intent, noticeType} data: -
        user(PA + "/noticeIntent/deleteCustomIntent", this::deleteCustomIntent); // {intent, noticeType} data: -

        user(PA + "/refuse/add", this::addRefuse);                // {type, num, name} data: {id, type, num, name, createTime}
        user(PA + "/refuse/delete", this::deleteRefuse);          // {num} or {id} data: -
        user(PA + "/refuse/list", this::refuseList);              // {lastId, pageSize} data: {list:[as add], totalCount}

        user(PA + "/assistant/setCallScene", this::setCallScene); // {callScene 0..2} data: -
        user(PA + "/assistant/queryCallScene", c -> obj("callScene", c.user.get("callScene")));  // data: {callScene}
        user(PA + "/assistant/work/working", c -> assistants(c.user, a -> a.get("working").getAsBoolean()));
        user(PA + "/assistant/work/enable", this::enableWork);    // {id} data: -
        // {pageNum, pageSize, ignoreWorking} data: {list:[assistant], total, pageNum, pageSize};
        // assistant: {id, name, avatar, description, working}; work/working gives data: [assistant]
        user("/source-service/v1/virtual-assistant/page", this::assistantPage);

        // {mobile, countryCode, isoCountry} data: [{name, enableCode, disableCode}] for the country
        user(PA + "/callforward/carriers", this::carriers);
        // data: {state}: 1 once a call reached the assistant (a record that is not the example), else 0
        user(PA + "/callforward/state", c -> obj("state", new JsonPrimitive(forwarding(c.user) ? 1 : 0)));
        user(PA + "/push/bind", c -> { c.user.add("push", c.params); return null; }); // {pushId, pushType, pushDevice} data: -
        user(PA + "/push/unbind", c -> { c.user.remove("push"); return null; });        // data: -
        user(PA + "/contact-info/sync", this::syncContacts);      // {deviceId, contacts:[{name, phone}]} data: {count}
        user(PA + "/upload/common", this::upload);                // multipart file, fileSource data: {url}

        // {feedbackNameList("a,b"), pageNum, pageSize} data: {list:[form], total}; form: {feedbackName, scoreTip,
        //  secondaryTip, userMessageTip, secondaryLabel, scoreEnable, secondaryEnable, userMessageEnable,
        //  scoreRequired, secondaryRequired, userMessageRequired, scoreConfig:[{score, label}]}
        open(PA + "/feedback/form/page", this::feedbackForms);
        // {feedbackName, userMessage, feedbackProductId, score, scoreLabel, secondaryLabel} data: -
        user(PA + "/feedback/user/submit", this::submitFeedback);
        open(PA + "/countryCode/queryAll", c -> seed.get("countryCodes")); // data: [{abbreviation, code, name}]
        open(PA + "/abtest/list", this::abTests);                 // {expIds("a,b"), mobile} data: [{expId, schemeId}]
        open(PA + "/assistant/module/switch", c -> seed.get("moduleSwitch")); // data: {personalCardSwitch}
        open(PA + "/share/title", this::shareTitle);             // data: {title, content, mainImageUrl, url}
        user(PA + "/share/callback", this::shareCallback);        // {sessionCode} data: -
        open(PA + "/community/group/info", this::communityGroup); // {type: QQ|DISCORD} data: {key, number}
        // header version; data: {forceUpdate, latestVersion, latestFlag, releaseNotes, downloadUrl, state}
        open(PA + "/version/getUpdateInfo", this::updateInfo);
        // Also served: GET /callout-lite/[lang/]app/<page> (HTML), /callout-lite/app/share/<shareId> (a shared
        // record's dialogue), /download/update.apk and the uploaded /files/<name>.
    }

    private JsonElement sendCaptcha(Call c) throws ApiException {
        String phone = c.need("phone"), area = c.need("code").replace("+", "");
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(area + ":" + phone, new String[]{code, String.valueOf(now() + CAPTCHA_MILLIS)});
        lastCaptchas.put(phone, code);
        System.out.println("[backend] captcha for +" + area + " " + phone + ": " + code);
        return null;
    }

    private JsonElement login(Call c) throws ApiException {
        String phone = c.need("username"), areaCode = "+" + c.need("areaCode").replace("+", "");
        String key = areaCode.substring(1) + ":" + phone;
        String[] issued = captchas.get(key);
        if (issued == null || now() > Long.parseLong(issued[1]) || !issued[0].equals(c.str("captcha"))) {
            throw new ApiException(WRONG_CAPTCHA, "wrong or expired captcha");
        }
        captchas.remove(key);
        JsonObject user = users.values().stream().filter(u -> phone.equals(u.get("phone").getAsString())
                && areaCode.equals(u.get("areaCode").getAsString())).findFirst().orElse(null);
        boolean newUser = user == null;
        if (newUser) {
            user = new JsonObject();
            user.addProperty("userId", String.valueOf(10000 + nextId++));
            user.addProperty("phone", phone);
            user.addProperty("areaCode", areaCode);
            user.addProperty("isoCountry", c.str("isoCountry") == null ? "" : c.str("isoCountry").toUpperCase());
            user.addProperty("nickname", "");
            user.addProperty("email", "");
            users.put(user.get("userId").getAsString(), initUser(user));
            JsonObject example = seed.getAsJsonObject("exampleRecord").deepCopy();
            example.addProperty("owner", user.get("userId").getAsString());
            addRecord(example);
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, user.get("userId").getAsString());
        JsonObject data = profile(user);
        data.addProperty("token", token);
        data.addProperty("newUser", newUser);
        return data;
    }

    private JsonElement deleteUser(Call c) {
        String userId = c.user.get("userId").getAsString();
        users.remove(userId);
        tokens.values().removeIf(userId::equals);
        records.removeIf(r -> userId.equals(r.get("owner").getAsString()));
        return null;
    }

    private JsonElement recordList(Call c) {
        long lastId = c.num("lastId", Long.MAX_VALUE);
        int pageSize = (int) Math.max(1, Math.min(100, c.num("pageSize", 20)));
        List<JsonObject> all = mine(c.user, r -> true);
        JsonArray list = new JsonArray();
        all.stream().filter(r -> id(r) < lastId).limit(pageSize).forEach(r -> list.add(view(c.user, r, false)));
        JsonObject page = obj("list", list);
        page.addProperty("totalCount", all.size());
        page.addProperty("isShowGuide", !forwarding(c.user));
        return page;
    }

    private JsonElement statistics(Call c) {
        ZoneId zone;
        try {
            zone = ZoneId.of(c.headers.getFirst("Timezone"));
        } catch (RuntimeException e) {
            zone = ZoneId.systemDefault();
        }
        long weekStart = ZonedDateTime.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        JsonObject data = obj("currentWeekRecordCount",
                new JsonPrimitive(mine(c.user, r -> r.get("beginTime").getAsLong() >= weekStart).size()));
        data.addProperty("totalRecordCount", mine(c.user, r -> true).size());
        return data;
    }

    private JsonElement recordEvent(Call c) throws ApiException {
        JsonObject record = record(c);
        JsonObject event = obj("eventContent", c.params.get("eventContent"));
        event.add("eventTime", c.params.get("eventTime"));
        if (!record.has("events")) record.add("events", new JsonArray());
        record.getAsJsonArray("events").add(event);
        record.addProperty("eventUsed", true);
        return null;
    }

    private JsonElement contactInfo(Call c) throws ApiException {
        JsonObject record = record(c);
        record.addProperty("nickname", c.str("nickname"));
        record.addProperty("relationship", c.str("relationship"));
        if (c.str("nickname") != null && !c.str("nickname").isEmpty()) record.addProperty("contactName", c.str("nickname"));
        return null;
    }

    private JsonElement dialogueCustom(Call c) throws ApiException {
        long dialogueNo = c.num("dialogueNo", -1);
        for (JsonElement e : record(c).getAsJsonArray("dialogueList")) {
            JsonObject line = e.getAsJsonObject();
            if (line.get("dialogueNo").getAsLong() != dialogueNo) continue;
            if (c.params.has("likeFlag")) line.addProperty("likeFlag", c.num("likeFlag", 0));
            if (c.str("customAnswer") != null) line.addProperty("customAnswer", c.str("customAnswer"));
            return null;
        }
        throw new ApiException(NOT_FOUND, "no such dialogue line");
    }

    private JsonElement noticeEdit(Call c) {
        JsonObject notice = c.user.getAsJsonObject("notice");
        for (String key : new String[]{"enable", "emailEnable", "smsEnable"}) {
            if (c.params.has(key)) notice.addProperty(key, c.num(key, 0) == 0 ? 0 : 1);
        }
        return null;
    }

    private JsonElement saveNoticeEmail(Call c) throws ApiException {
        String email = c.need("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiException(BAD_REQUEST, "invalid email");
        c.user.getAsJsonObject("notice").addProperty("email", email);
        c.user.addProperty("email", email);
        return null;
    }

    private JsonElement saveNoticeIntent(Call c) {
        long noticeType = c.num("noticeType", 0);
        JsonArray saved = c.user.getAsJsonObject("notice").getAsJsonArray("noticeIntents");
        saved.asList().removeIf(e -> e.getAsJsonObject().get("noticeType").getAsLong() == noticeType);
        JsonObject entry = obj("noticeType", new JsonPrimitive(noticeType));
        entry.addProperty("intent", c.str("intent") == null ? "" : c.str("intent"));
        entry.addProperty("allFlag", c.num("allFlag", 0));
        saved.add(entry);
        return null;
    }

    private JsonElement allIntents(Call c) {
        JsonArray all = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("intents")) {
            all.add(intent(e.getAsJsonObject().get("intent").getAsString(), 0, e.getAsJsonObject().get("noticeType").getAsLong()));
        }
        all.addAll(c.user.getAsJsonArray("customIntents"));
        return all;
    }

    private JsonElement addCustomIntent(Call c) throws ApiException {
        String text = c.str("intent") == null ? "" : c.str("intent").trim();
        long noticeType = c.num("noticeType", 0);
        if (text.isEmpty() || text.length() > 20 || text.contains(";")) throw new ApiException(TAG_FORMAT, "invalid tag");
        for (JsonElement e : allIntents(c).getAsJsonArray()) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("intent").getAsString().equals(text) && i.get("noticeType").getAsLong() == noticeType) {
                throw new ApiException(TAG_EXISTS, "tag exists");
            }
        }
        c.user.getAsJsonArray("customIntents").add(intent(text, 1, noticeType));
        return null;
    }

    private JsonElement deleteCustomIntent(Call c) throws ApiException {
        String text = c.need("intent");
        long noticeType = c.num("noticeType", 0);
        if (!c.user.getAsJsonArray("customIntents").asList().removeIf(e -> text.equals(e.getAsJsonObject()
                .get("intent").getAsString()) && e.getAsJsonObject().get("noticeType").getAsLong() == noticeType)) {
            throw new ApiException(NOT_FOUND, "no such tag");
        }
        for (JsonElement e : c.user.getAsJsonObject("notice").getAsJsonArray("noticeIntents")) {
            JsonObject saved = e.getAsJsonObject();
            if (saved.get("noticeType").getAsLong() != noticeType) continue;
            List<String> kept = new ArrayList<>(Arrays.asList(saved.get("intent").getAsString().split(";")));
            kept.remove(text);
            saved.addProperty("intent", String.join(";", kept));
        }
        return null;
    }

    private JsonElement addRefuse(Call c) throws ApiException {
        String num = c.need("num").replaceAll("[\\s-]", "");
        JsonArray list = c.user.getAsJsonArray("refuse");
        for (JsonElement e : list) {
            if (num.equals(e.getAsJsonObject().get("num").getAsString())) throw new ApiException(NUMBER_EXISTS, "number exists");
        }
        JsonObject entry = obj("id", new JsonPrimitive(String.valueOf(nextId++)));
        entry.addProperty("type", c.num("type", 1));
        entry.addProperty("num", num);
        entry.addProperty("name", c.str("name") == null ? "" : c.str("name"));
        entry.addProperty("createTime", now());
        list.asList().add(0, entry);
        return entry;
    }

    private JsonElement deleteRefuse(Call c) throws ApiException {
        String id = c.str("id"), num = c.str("num");
        if (!c.user.getAsJsonArray("refuse").asList().removeIf(e -> e.getAsJsonObject().get("id").getAsString().equals(id)
                || e.getAsJsonObject().get("num").getAsString().equals(num))) {
            throw new ApiException(NOT_FOUND, "no such number");
        }
        return null;
    }

    private JsonElement refuseList(Call c) {
        long lastId = c.num("lastId", Long.MAX_VALUE);
        JsonArray all = c.user.getAsJsonArray("refuse"), list = new JsonArray();
        all.asList().stream().filter(e -> id(e.getAsJsonObject()) < lastId).limit(Math.max(1, c.num("pageSize", 20)))
                .forEach(list::add);
        JsonObject page = obj("list", list);
        page.addProperty("totalCount", all.size());
        return page;
    }

    private JsonElement setCallScene(Call c) throws ApiException {
        long scene = c.num("callScene", -1);
        if (scene < 0 || scene > 2) throw new ApiException(BAD_REQUEST, "invalid callScene");
        c.user.addProperty("callScene", scene);
        return null;
    }

    private JsonElement enableWork(Call c) throws ApiException {
        String id = c.need("id");
        if (assistants(c.user, a -> id.equals(a.get("id").getAsString())).isEmpty()) {
            throw new ApiException(NOT_FOUND, "no such assistant");
        }
        c.user.addProperty("workingAssistant", id);
        return null;
    }

    private JsonElement assistantPage(Call c) {
        boolean ignoreWorking = "true".equals(c.str("ignoreWorking"));
        JsonArray all = assistants(c.user, a -> !(ignoreWorking && a.get("working").getAsBoolean())), list = new JsonArray();
        long pageNum = Math.max(1, c.num("pageNum", 1)), pageSize = Math.max(1, c.num("pageSize", 10));
        all.asList().stream().skip((pageNum - 1) * pageSize).limit(pageSize).forEach(list::add);
        JsonObject page = obj("list", list);
        page.addProperty("total", all.size());
        page.addProperty("pageNum", pageNum);
        page.addProperty("pageSize", pageSize);
        return page;
    }

    private JsonElement carriers(Call c) {
        String iso = c.str("isoCountry") != null ? c.str("isoCountry") : c.user.get("isoCountry").getAsString();
        JsonElement list = seed.getAsJsonObject("carriers").get(iso.toUpperCase());
        return list == null ? new JsonArray() : list;
    }

    private JsonElement syncContacts(Call c) throws ApiException {
        if (!c.params.has("contacts") || !c.params.get("contacts").isJsonArray()) {
            throw new ApiException(BAD_REQUEST, "contacts missing");
        }
        c.user.add("contacts", c.params.get("contacts"));
        c.user.addProperty("contactsDeviceId", c.str("deviceId"));
        return obj("count", new JsonPrimitive(c.params.getAsJsonArray("contacts").size()));
    }

    private JsonElement upload(Call c) throws ApiException {
        Part file = c.parts.get("file");
        if (file == null || file.data.length == 0) throw new ApiException(BAD_REQUEST, "file missing");
        String name = file.fileName == null ? "" : file.fileName;
        String path = "/files/" + Long.toHexString(random.nextLong() & Long.MAX_VALUE)
                + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        files.put(path, file.data);
        String url = getBaseUrl() + path;
        Part source = c.parts.get("fileSource");
        if (source != null && "profile".equals(new String(source.data, StandardCharsets.UTF_8))) {
            c.user.addProperty("avatar", url);
        }
        return obj("url", new JsonPrimitive(url));
    }

    private JsonElement feedbackForms(Call c) {
        String names = c.str("feedbackNameList");
        JsonArray all = forms(names == null || names.isEmpty() ? null : Arrays.asList(names.split(","))), list = new JsonArray();
        long pageNum = Math.max(1, c.num("pageNum", 1)), pageSize = Math.max(1, c.num("pageSize", all.size() + 1));
        all.asList().stream().skip((pageNum - 1) * pageSize).limit(pageSize).forEach(list::add);
        JsonObject page = obj("list", list);
        page.addProperty("total", all.size());
        return page;
    }

    private JsonElement submitFeedback(Call c) throws ApiException {
        String name = c.need("feedbackName");
        if (forms(List.of(name)).isEmpty()) throw new ApiException(BAD_REQUEST, "no such feedback form");
        JsonObject entry = c.params.deepCopy();
        entry.addProperty("time", now());
        c.user.getAsJsonArray("feedback").add(entry);
        return null;
    }

    /** The seeded feedback forms with one of the names; all of them for null. */
    private JsonArray forms(List<String> names) {
        JsonArray forms = new JsonArray();
        seed.getAsJsonArray("feedbackForms").forEach(f -> {
            if (names == null || names.contains(f.getAsJsonObject().get("feedbackName").getAsString())) forms.add(f);
        });
        return forms;
    }

    private JsonElement abTests(Call c) {
        JsonArray list = new JsonArray();
        JsonObject experiments = seed.getAsJsonObject("experiments");
        for (String expId : (c.str("expIds") == null ? "" : c.str("expIds")).split(",")) {
            JsonArray schemes = experiments.getAsJsonArray(expId.trim());
            if (schemes == null) continue;
            // The same mobile always falls into the same scheme of an experiment.
            int index = Math.floorMod((c.str("mobile") + ":" + expId.trim()).hashCode(), schemes.size());
            JsonObject status = obj("expId", new JsonPrimitive(expId.trim()));
            status.add("schemeId", schemes.get(index));
            list.add(status);
        }
        return list;
    }

    private JsonElement shareTitle(Call c) {
        JsonObject share = seed.getAsJsonObject("share").deepCopy();
        share.addProperty("url", getBaseUrl() + "/callout-lite/zh/app/app_share");
        return share;
    }

    private JsonElement shareCallback(Call c) throws ApiException {
        JsonObject record = record(c);
        record.addProperty("shareCount", record.has("shareCount") ? record.get("shareCount").getAsInt() + 1 : 1);
        return null;
    }

    private JsonElement communityGroup(Call c) throws ApiException {
        JsonElement group = seed.getAsJsonObject("communityGroups").get(c.need("type").toUpperCase());
        if (group == null) throw new ApiException(NOT_FOUND, "no such group");
        return group;
    }

    private JsonElement updateInfo(Call c) {
        JsonObject update = seed.getAsJsonObject("update");
        String version = c.headers.getFirst("version") == null ? "0" : c.headers.getFirst("version");
        JsonObject data = obj("latestVersion", update.get("latestVersion"));
        data.addProperty("forceUpdate", compareVersions(version, update.get("minVersion").getAsString()) < 0);
        data.addProperty("latestFlag", compareVersions(version, update.get("latestVersion").getAsString()) >= 0);
        data.add("releaseNotes", update.get("releaseNotes"));
        data.addProperty("downloadUrl", getBaseUrl() + UPDATE_PATH);
        data.add("state", update.get("state"));
        return data;
    }

    // ---- State helpers ---------------------------------------------------------------------------------------

    private JsonObject initUser(JsonObject user) {
        JsonObject notice = new JsonObject();
        notice.addProperty("enable", 1);
        notice.addProperty("emailEnable", 0);
        notice.addProperty("smsEnable", 0);
        notice.addProperty("email", user.has("email") ? user.get("email").getAsString() : "");
        notice.add("noticeIntents", new JsonArray());
        user.add("notice", notice);
        if (!user.has("avatar")) user.addProperty("avatar", "");
        user.addProperty("code", user.get("areaCode").getAsString().replace("+", ""));
        user.addProperty("callScene", 0);
        user.addProperty("workingAssistant", seed.getAsJsonArray("assistants").get(0).getAsJsonObject().get("id").getAsString());
        for (String list : new String[]{"customIntents", "refuse", "contacts", "feedback"}) user.add(list, new JsonArray());
        return user;
    }

    /** Gives the record an id above every other and its times from minutesAgo, newest first in records. */
    private void addRecord(JsonObject record) {
        long id = nextId++;
        record.addProperty("id", String.valueOf(id));
        if (record.has("isExample") && record.get("isExample").getAsBoolean()) {
            record.addProperty("sessionCode", "example-" + id);
            record.addProperty("shareId", "example" + id);
        }
        record.addProperty("beginTime", now() - record.remove("minutesAgo").getAsLong() * 60_000);
        JsonElement eventIn = record.remove("parseEventTimeInMinutes");
        if (eventIn != null) record.addProperty("parseEventTime", now() + eventIn.getAsLong() * 60_000);
        for (String flag : new String[]{"isRead", "isAssistantRefuse", "isCallOut", "isExample", "eventUsed"}) {
            if (!record.has(flag)) record.addProperty(flag, false);
        }
        records.add(0, record);
    }

    private List<JsonObject> mine(JsonObject user, Predicate<JsonObject> filter) {
        String userId = user.get("userId").getAsString();
        return records.stream().filter(r -> userId.equals(r.get("owner").getAsString()) && filter.test(r)).toList();
    }

    private JsonObject record(Call c) throws ApiException {
        String sessionCode = c.need("sessionCode");
        return mine(c.user, r -> sessionCode.equals(r.get("sessionCode").getAsString())).stream().findFirst()
                .orElseThrow(() -> new ApiException(NOT_FOUND, "no such record"));
    }

    /** A record as the app sees it: the owner left out, the contact name filled from synced contacts. */
    private JsonObject view(JsonObject user, JsonObject record, boolean withDialogue) {
        JsonObject view = record.deepCopy();
        view.remove("owner");
        view.remove("events");
        if (!withDialogue) view.remove("dialogueList");
        if (view.has("recordUrl")) view.addProperty("recordUrl", getBaseUrl() + view.get("recordUrl").getAsString());
        if (!view.has("contactName") || view.get("contactName").getAsString().isEmpty()) {
            for (JsonElement e : user.getAsJsonArray("contacts")) {
                JsonObject contact = e.getAsJsonObject();
                if (contact.has("phone") && contact.has("name") && digits(contact.get("phone").getAsString())
                        .endsWith(digits(view.get("phone").getAsString()))) {
                    view.add("contactName", contact.get("name"));
                    break;
                }
            }
        }
        return view;
    }

    private boolean forwarding(JsonObject user) {
        return !mine(user, r -> !r.get("isExample").getAsBoolean()).isEmpty();
    }

    private JsonArray assistants(JsonObject user, Predicate<JsonObject> filter) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("assistants")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("working", a.get("id").getAsString().equals(user.get("workingAssistant").getAsString()));
            if (filter.test(a)) list.add(a);
        }
        return list;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        for (String key : new String[]{"userId", "phone", "areaCode", "code", "isoCountry", "nickname", "avatar", "email"}) {
            p.add(key, user.get(key));
        }
        return p;
    }

    private static JsonObject intent(String text, int intentType, long noticeType) {
        JsonObject i = obj("intent", new JsonPrimitive(text));
        i.addProperty("intentType", intentType);
        i.addProperty("noticeType", noticeType);
        i.addProperty("extra", "");
        return i;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static long id(JsonObject o) {
        return Long.parseLong(o.get("id").getAsString());
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parseInt(x[i]) : 0, i < y.length ? parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int parseInt(String s) {
        String d = digits(s);
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /** Wall-clock time; Instant, not System.currentTimeMillis, which Robolectric fakes in the tests. */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    // ---- HTTP ------------------------------------------------------------------------------------------------

    private interface Handler {
        JsonElement handle(Call c) throws ApiException;
    }

    private record Route(boolean auth, Handler handler) {
    }

    private record Part(String fileName, byte[] data) {
    }

    private static final class ApiException extends Exception {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its parameters (query and JSON body merged), headers, multipart parts and user. */
    private static final class Call {
        JsonObject params = new JsonObject();
        Map<String, Part> parts = new HashMap<>();
        Headers headers;
        JsonObject user;

        String str(String key) {
            JsonElement v = params.get(key);
            return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
        }

        String need(String key) throws ApiException {
            String v = str(key);
            if (v == null || v.isEmpty()) throw new ApiException(BAD_REQUEST, key + " missing");
            return v;
        }

        long num(String key, long fallback) {
            try {
                return Long.parseLong(str(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    private void open(String path, Handler handler) {
        routes.put(path, new Route(false, handler));
    }

    private void user(String path, Handler handler) {
        routes.put(path, new Route(true, handler));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/callout-lite/")) {
                String html = page(path.substring("/callout-lite/".length()));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<h1>Not found</h1>" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (files.containsKey(path)) {
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, type == null ? "application/octet-stream" : type, files.get(path));
                return;
            }
            JsonObject envelope = new JsonObject();
            JsonElement data = null;
            try {
                Route route = routes.get(path);
                if (route == null) throw new ApiException(NOT_FOUND, "no such endpoint: " + path);
                Call call = new Call();
                call.headers = ex.getRequestHeaders();
                parseQuery(ex.getRequestURI().getRawQuery(), call.params);
                String type = call.headers.getFirst("Content-Type") == null ? "" : call.headers.getFirst("Content-Type");
                if (type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call.parts);
                } else if (body.length > 0) {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{")) JsonParser.parseString(text).getAsJsonObject().entrySet()
                            .forEach(e -> call.params.add(e.getKey(), e.getValue()));
                    else parseQuery(text, call.params);
                }
                if (route.auth) {
                    String auth = call.headers.getFirst("Authorization");
                    String userId = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7).trim());
                    call.user = userId == null ? null : users.get(userId);
                    if (call.user == null) throw new ApiException(UNAUTHORIZED, "not logged in");
                }
                data = route.handler.handle(call);
                envelope.addProperty("code", 0);
                envelope.addProperty("msg", "success");
            } catch (ApiException e) {
                envelope.addProperty("code", e.code);
                envelope.addProperty("msg", e.getMessage());
            } catch (RuntimeException e) {
                envelope.addProperty("code", BAD_REQUEST);
                envelope.addProperty("msg", "bad request: " + e);
            }
            if (data != null) envelope.add("data", data);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The callout-lite pages: "[lang/]app/<name>" from the seed, and "app/share/<shareId>" from the records. */
    private String page(String path) {
        String name = path.replaceFirst("^[a-z]{2}/", "").replaceFirst("^app/", "");
        if (name.startsWith("share/")) {
            String shareId = name.substring("share/".length());
            JsonObject record = records.stream().filter(r -> shareId.equals(r.get("shareId").getAsString()))
                    .findFirst().orElse(null);
            if (record == null) return null;
            StringBuilder lines = new StringBuilder("<p>" + escape(record.get("summarize").getAsString()) + "</p>");
            for (JsonElement e : record.getAsJsonArray("dialogueList")) {
                JsonObject line = e.getAsJsonObject();
                lines.append("<p><b>").append(line.get("isCustomer").getAsBoolean() ? "Caller" : "Assistant")
                        .append(":</b> ").append(escape(line.get("chatText").getAsString())).append("</p>");
            }
            return html("Shared call", lines.toString());
        }
        JsonObject page = seed.getAsJsonObject("pages").getAsJsonObject(name);
        if (page == null) return null;
        return html(page.get("title").getAsString(), page.get("body").getAsString()
                .replace("{downloadUrl}", getBaseUrl() + UPDATE_PATH).replace("{baseUrl}", getBaseUrl()));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void parseQuery(String query, JsonObject into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body into its named parts. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, Part> into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);  // one char per byte, so indexes match
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2, headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = text.substring(headersStart, headersEnd);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (name != null) into.put(name, new Part(fileName, Arrays.copyOfRange(body, headersEnd + 4, next)));
            start = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
