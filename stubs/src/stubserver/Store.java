// Stand-in for the app's backend, written from the app's calls (apiclass/ApiInterface and the way the
// screens read the replies). Not the real server: all state is in memory, seeded from seed.json, and
// every reply is computed from that state. This file holds the state and the rules of each call.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Keeps users, games, rates, bids, a points ledger and withdraw requests in memory, and answers
 * each app call from that state through handle(), which lets only login through without a token
 * and otherwise maps the token to a user or replies with code 505. Unknown paths give null from
 * handle(). A bid call parses its items, checks each one with the rule for its game family and
 * then its points, and refuses the whole batch on the first bad item. Only then does commit()
 * debit the total and write one debit ledger entry per bid. declareMain, declareDesawar and
 * declareStarline store a day's result and settle that game's unsettled bids placed on that date,
 * crediting a win of points times earning over cost; the constructor runs the seed's results
 * through these same methods after the games are loaded.
 */
final class Store {

    static final DateTimeFormatter HM = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("hh:mm a").toFormatter(Locale.US);
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    static final List<String> PROFILE_KEYS = List.of("username", "email", "account_holder_name",
            "bank_account_no", "ifsc_code", "bank_name", "branch_address", "paytm_mobile_no",
            "phonepe_mobile_no", "gpay_mobile_no");
    static final List<String> SETTING_KEYS = List.of("upi_payment_id", "upi_name", "minimum_deposit",
            "maximum_deposit", "minimum_bid_amount", "maximum_bid_amount", "minimum_withdraw",
            "maximum_withdraw", "minimum_transfer", "maximum_transfer");
    static final List<String> CONTACT_KEYS = List.of("whatsapp_number", "phone_number1", "phone_number2",
            "reach_us_email", "marquee_text");
    static final Set<String> MAIN_TYPES = Set.of("single_digit", "jodi_digit", "single_panna",
            "double_panna", "triple_panna", "half_sangam", "full_sangam");
    static final Set<String> STARLINE_TYPES = Set.of("single_digit", "single_panna", "double_panna",
            "triple_panna");
    static final Set<String> DESAWAR_TYPES = Set.of("left_digit", "right_digit", "jodi_digit");
    static final Set<String> WITHDRAW_METHODS = Set.of("bank_account_no", "paytm_mobile_no",
            "phonepe_mobile_no", "gpay_mobile_no");

    // ---------------------------------------------------------------- state

    static final class User {
        String mobile, mpin, token;
        long balance;
        final Map<String, String> profile = new LinkedHashMap<>();
    }

    static final class Rate {
        String type, name, cost, earning;
    }

    static final class Market {
        String id, name, chartUrl;
        LocalTime open, close;
        boolean runsToday;
        final Map<LocalDate, String[]> results = new HashMap<>(); // {open pana, close pana}, either may be null
    }

    static final class Desawar {
        String id, name;
        LocalTime time;
        boolean play;
        final Map<LocalDate, String> results = new HashMap<>(); // jodi "47"
    }

    static final class Starline {
        String id;
        LocalTime time;
        boolean play;
        final Map<LocalDate, String> results = new HashMap<>(); // pana "123"

        String name() {
            return time.format(HM);
        }
    }

    static final class Bid {
        String family; // main | starline | desawar
        String mobile, gameId, gameName, type, detail;
        String session = "", openDigit = "", closeDigit = "", openPana = "", closePana = "";
        String leftDigit = "", rightDigit = "";
        long points, winPoints;
        LocalDateTime biddedAt, wonAt, declaredAt;
    }

    static final class Entry {
        String mobile, transType, msg, det, status;
        long points;
        LocalDateTime at;
    }

    static final class Withdraw {
        long id;
        String mobile, method, destination, status;
        long points;
        LocalDateTime at;
    }

    final LocalDateTime start = LocalDateTime.now().withNano(0);
    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(); // token -> mobile
    final Map<String, Market> markets = new LinkedHashMap<>();
    final Map<String, Desawar> desawar = new LinkedHashMap<>();
    final Map<String, Starline> starline = new LinkedHashMap<>();
    final List<Rate> gameRates = new ArrayList<>(), desawarRates = new ArrayList<>(),
            starlineRates = new ArrayList<>();
    String desawarChart = "", starlineChart = "";
    final List<Bid> bids = new ArrayList<>();
    final List<Entry> ledger = new ArrayList<>();
    final List<Withdraw> withdraws = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    // ---------------------------------------------------------------- seed

    Store(String seedJson) {
        JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
        JsonObject s = seed.getAsJsonObject("settings");
        for (String k : SETTING_KEYS) settings.put(k, str(s, k));
        for (String k : CONTACT_KEYS) settings.put(k, str(s, k));
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.mobile = str(o, "mobile");
            u.mpin = str(o, "mpin");
            u.balance = o.has("balance") ? o.get("balance").getAsLong() : 0;
            for (String k : PROFILE_KEYS) u.profile.put(k, str(o, k));
            users.put(u.mobile, u);
            for (JsonElement le : arr(o, "ledger")) {
                JsonObject l = le.getAsJsonObject();
                Entry en = entry(u.mobile, l.get("points").getAsLong(), str(l, "trans_type"),
                        str(l, "trans_msg"), str(l, "trans_det"));
                String at = str(l, "created_at");
                if (!at.isEmpty()) en.at = at.matches("[+-]\\d+") ? start.plusMinutes(Long.parseLong(at))
                        : LocalDateTime.parse(at, TS);
            }
        }
        readRates(arr(seed, "game_rates"), gameRates);
        for (JsonElement e : arr(seed, "markets")) {
            JsonObject o = e.getAsJsonObject();
            Market m = new Market();
            m.id = str(o, "id");
            m.name = str(o, "name");
            m.open = seedTime(str(o, "open_time"));
            m.close = seedTime(str(o, "close_time"));
            m.runsToday = !o.has("market_open") || o.get("market_open").getAsBoolean();
            m.chartUrl = str(o, "chart_url");
            markets.put(m.id, m);
        }
        JsonObject d = seed.getAsJsonObject("desawar");
        desawarChart = str(d, "chart_url");
        readRates(arr(d, "rates"), desawarRates);
        for (JsonElement e : arr(d, "games")) {
            JsonObject o = e.getAsJsonObject();
            Desawar g = new Desawar();
            g.id = str(o, "id");
            g.name = str(o, "name");
            g.time = seedTime(str(o, "time"));
            g.play = !o.has("play") || o.get("play").getAsBoolean();
            desawar.put(g.id, g);
        }
        JsonObject sl = seed.getAsJsonObject("starline");
        starlineChart = str(sl, "chart_url");
        readRates(arr(sl, "rates"), starlineRates);
        for (JsonElement e : arr(sl, "games")) {
            JsonObject o = e.getAsJsonObject();
            Starline g = new Starline();
            g.id = str(o, "id");
            g.time = seedTime(str(o, "time"));
            g.play = !o.has("play") || o.get("play").getAsBoolean();
            starline.put(g.id, g);
        }
        // Results given in the seed go through the same declaration path as declareResult().
        for (JsonElement e : arr(seed, "markets")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement r : arr(o, "results")) {
                JsonObject ro = r.getAsJsonObject();
                declareMain(str(o, "id"), seedDate(str(ro, "date")), nul(str(ro, "open_pana")),
                        nul(str(ro, "close_pana")));
            }
        }
        for (JsonElement e : arr(d, "games")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement r : arr(o, "results")) {
                JsonObject ro = r.getAsJsonObject();
                declareDesawar(str(o, "id"), seedDate(str(ro, "date")), str(ro, "result"));
            }
        }
        for (JsonElement e : arr(sl, "games")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement r : arr(o, "results")) {
                JsonObject ro = r.getAsJsonObject();
                declareStarline(str(o, "id"), seedDate(str(ro, "date")), str(ro, "result"));
            }
        }
    }

    private static void readRates(JsonArray a, List<Rate> into) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            Rate r = new Rate();
            r.type = str(o, "game_type");
            r.name = str(o, "name");
            r.cost = str(o, "cost_amount");
            r.earning = str(o, "earning_amount");
            into.add(r);
        }
    }

    /** "hh:mm a", or a minute offset from server start ("+90", "-30") clamped into today. */
    LocalTime seedTime(String s) {
        if (s.matches("[+-]\\d+")) {
            long m = start.getHour() * 60L + start.getMinute() + Long.parseLong(s);
            m = Math.max(0, Math.min(23 * 60 + 59, m));
            return LocalTime.of((int) (m / 60), (int) (m % 60));
        }
        return LocalTime.parse(s, HM);
    }

    /** "yyyy-MM-dd", or a day offset from today ("-1" = yesterday, "0" = today). */
    LocalDate seedDate(String s) {
        if (s.matches("[+-]?\\d{1,4}")) return start.toLocalDate().plusDays(Long.parseLong(s));
        return LocalDate.parse(s);
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String k) {
        if (o == null) return "";
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String nul(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    static String v(String s) {
        return s == null ? "" : s.trim();
    }

    static String ts(LocalDateTime t) {
        return t == null ? null : t.format(TS);
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    /** Same test as the client's TimeUtility.isCloseTimePast: strictly after today's hh:mm:00. */
    static boolean past(LocalTime t) {
        return LocalTime.now().isAfter(t);
    }

    static boolean digit(String s) {
        return s.matches("[0-9]");
    }

    static boolean pana(String s) {
        return s.matches("[0-9]{3}");
    }

    static String panaKind(String p) {
        char a = p.charAt(0), b = p.charAt(1), c = p.charAt(2);
        if (a == b && b == c) return "triple_panna";
        if (a != b && b != c && a != c) return "single_panna";
        return "double_panna";
    }

    static String ank(String pana) {
        int s = 0;
        for (char ch : pana.toCharArray()) s += ch - '0';
        return String.valueOf(s % 10);
    }

    static boolean samePana(String a, String b) {
        if (a == null || b == null || a.length() != 3 || b.length() != 3) return false;
        char[] x = a.toCharArray(), y = b.toCharArray();
        Arrays.sort(x);
        Arrays.sort(y);
        return Arrays.equals(x, y);
    }

    static String label(String type) {
        switch (type) {
            case "single_digit": return "Single Digit";
            case "jodi_digit": return "Jodi Digit";
            case "single_panna": return "Single Pana";
            case "double_panna": return "Double Pana";
            case "triple_panna": return "Triple Pana";
            case "half_sangam": return "Half Sangam";
            case "full_sangam": return "Full Sangam";
            case "left_digit": return "Left Digit";
            case "right_digit": return "Right Digit";
            default: return type;
        }
    }

    static long rateWin(List<Rate> rates, String type, long points) {
        for (Rate r : rates) {
            if (r.type.equals(type)) {
                long cost = Long.parseLong(r.cost), earning = Long.parseLong(r.earning);
                return cost == 0 ? 0 : points * earning / cost;
            }
        }
        return 0;
    }

    long setting(String k) {
        return Long.parseLong(settings.get(k));
    }

    Entry entry(String mobile, long points, String type, String msg, String det) {
        Entry e = new Entry();
        e.mobile = mobile;
        e.points = points;
        e.transType = type;
        e.msg = msg;
        e.det = det;
        e.status = "success";
        e.at = now();
        ledger.add(e);
        return e;
    }

    // ---------------------------------------------------------------- envelope

    static JsonObject env(String status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = env("success", "200", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject fail(String code, String message) {
        return env("failed", code, message);
    }

    static JsonObject expired() {
        return fail("505", "Session expired, please sign in again");
    }

    // ---------------------------------------------------------------- dispatch

    synchronized JsonObject handle(String path, Map<String, String> f) {
        if (path.equals("login")) return login(f);
        User u = tokens.containsKey(v(f.get("token"))) ? users.get(tokens.get(v(f.get("token")))) : null;
        if (u == null) return expired();
        switch (path) {
            case "customer_status": return customerStatus(u);
            case "user_info": return ok("User info", profile(u));
            case "change_mpin": return changeMpin(u, v(f.get("mpin")));
            case "market_list": return marketList(LocalDate.now(), "Market list");
            case "market_result_history": return resultHistory(v(f.get("date")));
            case "game_rates": return ok("Game rates", rates(gameRates));
            case "desawar_list": return desawarList();
            case "starline_list": return starlineList();
            case "wallet_statement": return statement(u, false);
            case "withdraw_statement": return statement(u, true);
            case "bid_history": return mainHistory(u, v(f.get("from_date")), v(f.get("to_date")), false);
            case "win_history": return mainHistory(u, v(f.get("from_date")), v(f.get("to_date")), true);
            case "starline_history": return familyHistory(u, "starline", "1".equals(v(f.get("wins"))));
            case "desawar_history": return familyHistory(u, "desawar", "1".equals(v(f.get("wins"))));
            case "place_bid": return placeBid(u, f.get("bids"));
            case "desawar_place_bid": return placeDesawarBid(u, f.get("bids"));
            case "withdraw_request": return withdraw(u, v(f.get("points")), v(f.get("method")));
            case "update_bank": return updateBank(u, f);
            case "update_paytm": return updateNumber(u, "paytm_mobile_no", "Paytm", v(f.get("number")));
            case "update_phonepe": return updateNumber(u, "phonepe_mobile_no", "PhonePe", v(f.get("number")));
            case "update_gpay": return updateNumber(u, "gpay_mobile_no", "GPay", v(f.get("number")));
            default: return null;
        }
    }

    static final Set<String> PATHS = Set.of("login", "customer_status", "user_info", "change_mpin",
            "market_list", "market_result_history", "game_rates", "desawar_list", "starline_list",
            "wallet_statement", "withdraw_statement", "bid_history", "win_history", "starline_history",
            "desawar_history", "place_bid", "desawar_place_bid", "withdraw_request", "update_bank",
            "update_paytm", "update_phonepe", "update_gpay");

    // ---------------------------------------------------------------- account calls

    private JsonObject login(Map<String, String> f) {
        User u = users.get(v(f.get("mobile")));
        if (u == null || !u.mpin.equals(v(f.get("mpin")))) return fail("401", "Invalid mobile number or MPIN");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        u.token = sb.toString();
        tokens.put(u.token, u.mobile);
        return ok("Login successful", profile(u));
    }

    private JsonObject profile(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("token", u.token);
        d.addProperty("username", u.profile.get("username"));
        d.addProperty("mobile", u.mobile);
        for (String k : PROFILE_KEYS) if (!k.equals("username")) d.addProperty(k, u.profile.get(k));
        for (String k : CONTACT_KEYS) d.addProperty(k, settings.get(k));
        return d;
    }

    private JsonObject customerStatus(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("available_points", String.valueOf(u.balance));
        for (String k : SETTING_KEYS) d.addProperty(k, settings.get(k));
        return ok("Customer status", d);
    }

    private JsonObject changeMpin(User u, String mpin) {
        if (!mpin.matches("[0-9]{4}")) return fail("400", "MPIN must be exactly 4 digits");
        u.mpin = mpin;
        return ok("MPIN changed successfully", null);
    }

    private JsonObject updateBank(User u, Map<String, String> f) {
        for (String k : List.of("account_holder_name", "bank_account_no", "ifsc_code", "bank_name",
                "branch_address")) {
            if (f.containsKey(k)) u.profile.put(k, v(f.get(k)));
        }
        return ok("Bank details updated", null);
    }

    private JsonObject updateNumber(User u, String key, String label, String number) {
        if (number.isEmpty()) return fail("400", "Enter your " + label + " number");
        u.profile.put(key, number);
        return ok(label + " number updated", null);
    }

    private JsonObject withdraw(User u, String pts, String method) {
        if (!pts.matches("[0-9]{1,9}")) return fail("400", "Enter the points to withdraw");
        long p = Long.parseLong(pts);
        if (p < setting("minimum_withdraw")) return fail("400", "Minimum withdraw is " + settings.get("minimum_withdraw"));
        if (p > setting("maximum_withdraw")) return fail("400", "Maximum withdraw is " + settings.get("maximum_withdraw"));
        if (p > u.balance) return fail("400", "Insufficient balance");
        if (!WITHDRAW_METHODS.contains(method)) return fail("400", "Unknown withdraw method");
        String dest = v(u.profile.get(method));
        if (dest.isEmpty()) return fail("400", "Add your " + method.replace('_', ' ') + " in your profile first");
        u.balance -= p;
        Withdraw w = new Withdraw();
        w.id = withdraws.size() + 1;
        w.mobile = u.mobile;
        w.points = p;
        w.method = method;
        w.destination = dest;
        w.status = "pending";
        w.at = now();
        withdraws.add(w);
        entry(u.mobile, p, "debit", "Withdraw request", "To " + method + " " + dest).status = "pending";
        return ok("Withdraw request of " + p + " points submitted", null);
    }

    private JsonObject statement(User u, boolean withdrawOnly) {
        JsonArray rows = new JsonArray();
        List<Entry> mine = new ArrayList<>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Entry e = ledger.get(i);
            if (!e.mobile.equals(u.mobile)) continue;
            if (withdrawOnly && !(e.transType.equals("debit") && e.msg.startsWith("Withdraw"))) continue;
            mine.add(e);
        }
        mine.sort(Comparator.comparing((Entry e) -> e.at).reversed()); // stable: newest first
        for (Entry e : mine) {
            JsonObject r = new JsonObject();
            r.addProperty("points", String.valueOf(e.points));
            r.addProperty("trans_type", e.transType);
            r.addProperty("trans_det", e.det);
            r.addProperty("status", e.status);
            r.addProperty("created_at", ts(e.at));
            r.addProperty("trans_msg", e.msg);
            rows.add(r);
        }
        JsonObject d = new JsonObject();
        d.addProperty("available_points", String.valueOf(u.balance));
        d.add("statement", rows);
        return ok(withdrawOnly ? "Withdraw statement" : "Wallet statement", d);
    }

    // ---------------------------------------------------------------- game lists

    static String mainResult(String[] r) {
        if (r == null) return "***-**-***";
        String op = r[0], cp = r[1];
        return (op == null ? "***" : op) + "-" + (op == null ? "*" : ank(op)) + (cp == null ? "*" : ank(cp))
                + "-" + (cp == null ? "***" : cp);
    }

    private JsonObject marketList(LocalDate day, String msg) {
        JsonArray a = new JsonArray();
        boolean today = day.equals(LocalDate.now());
        for (Market m : markets.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("name", m.name);
            o.addProperty("open_time", m.open.format(HM));
            o.addProperty("close_time", m.close.format(HM));
            o.addProperty("result", mainResult(m.results.get(day)));
            o.addProperty("chart_url", m.chartUrl);
            o.addProperty("market_open", m.runsToday);
            o.addProperty("open", today && m.runsToday && !past(m.open));
            a.add(o);
        }
        return ok(msg, a);
    }

    private JsonObject resultHistory(String date) {
        LocalDate d;
        try {
            d = date.isEmpty() ? LocalDate.now() : LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            return fail("400", "Invalid date, use yyyy-MM-dd");
        }
        return marketList(d, "Results for " + d);
    }

    private static JsonArray rates(List<Rate> rates) {
        JsonArray a = new JsonArray();
        for (Rate r : rates) {
            JsonObject o = new JsonObject();
            o.addProperty("name", r.name);
            o.addProperty("cost_amount", r.cost);
            o.addProperty("earning_amount", r.earning);
            a.add(o);
        }
        return a;
    }

    private JsonObject desawarList() {
        JsonArray games = new JsonArray();
        for (Desawar g : desawar.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("time", g.time.format(HM));
            o.addProperty("result", g.results.get(LocalDate.now()));
            o.addProperty("play", g.play && !past(g.time));
            games.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("galiDesawarGame", games);
        d.add("galidesawarRates", rates(desawarRates));
        d.addProperty("gali_disawar_chart", desawarChart);
        return ok("Desawar games", d);
    }

    private JsonObject starlineList() {
        JsonArray games = new JsonArray();
        for (Starline g : starline.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("name", g.name());
            String r = g.results.get(LocalDate.now());
            o.addProperty("result", r == null ? "***-*" : r + "-" + ank(r));
            o.addProperty("play", g.play && !past(g.time));
            games.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("starlineGame", games);
        d.add("starlineRates", rates(starlineRates));
        d.addProperty("starlineChart", starlineChart);
        return ok("Starline games", d);
    }

    // ---------------------------------------------------------------- bids

    private static JsonArray bidItems(String payload) {
        if (payload == null || payload.isBlank()) return null;
        try {
            JsonElement e = JsonParser.parseString(payload);
            if (e.isJsonObject() && e.getAsJsonObject().has("bids")) e = e.getAsJsonObject().get("bids");
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** Returns the refusal text, or null when the points are a whole number within the bid limits. */
    private String checkPoints(String pts) {
        if (!pts.matches("[0-9]{1,9}")) return "points must be a whole number";
        long p = Long.parseLong(pts);
        if (p < setting("minimum_bid_amount") || p > setting("maximum_bid_amount"))
            return "points must be between " + settings.get("minimum_bid_amount") + " and "
                    + settings.get("maximum_bid_amount");
        return null;
    }

    private static String checkPana(String p, String kind) {
        if (!pana(p)) return "a pana must be 3 digits";
        if (kind != null && !panaKind(p).equals(kind)) {
            switch (kind) {
                case "single_panna": return "a single pana must have three different digits";
                case "double_panna": return "a double pana must have exactly two equal digits";
                default: return "a triple pana must have three equal digits";
            }
        }
        return null;
    }

    private JsonObject placeBid(User u, String payload) {
        return placeBids(u, payload, (it, b) -> {
            if (markets.containsKey(b.gameId)) return mainBid(markets.get(b.gameId), it, b);
            if (starline.containsKey(b.gameId)) return starlineBid(starline.get(b.gameId), it, b);
            return "unknown game " + (b.gameId.isEmpty() ? "(none)" : b.gameId);
        });
    }

    private JsonObject placeDesawarBid(User u, String payload) {
        return placeBids(u, payload, this::desawarBid);
    }

    /**
     * The loop of both bid calls: each item is checked by rule (null when it is valid), then its
     * points; one refused item refuses them all.
     */
    private JsonObject placeBids(User u, String payload, BiFunction<JsonObject, Bid, String> rule) {
        JsonArray items = bidItems(payload);
        if (items == null) return fail("400", "Invalid bids data");
        if (items.size() == 0) return fail("400", "No bids to place");
        List<Bid> made = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < items.size(); i++) {
            JsonObject it = items.get(i).isJsonObject() ? items.get(i).getAsJsonObject() : new JsonObject();
            Bid b = new Bid();
            b.mobile = u.mobile;
            b.gameId = v(str(it, "game_id"));
            b.type = v(str(it, "game_type"));
            String err = rule.apply(it, b);
            if (err == null) err = checkPoints(v(str(it, "bid_points")));
            if (err != null) return fail("400", "Bid " + (i + 1) + " refused: " + err);
            b.points = Long.parseLong(v(str(it, "bid_points")));
            total += b.points;
            made.add(b);
        }
        return commit(u, made, total);
    }

    private JsonObject commit(User u, List<Bid> made, long total) {
        if (total > u.balance) return fail("400", "Insufficient balance: bids total " + total + ", balance " + u.balance);
        u.balance -= total;
        LocalDateTime t = now();
        for (Bid b : made) {
            b.biddedAt = t;
            bids.add(b);
            entry(u.mobile, b.points, "debit", "Bid placed", b.detail);
        }
        return ok(made.size() + " bid(s) placed, " + total + " points debited", null);
    }

    private String mainBid(Market m, JsonObject it, Bid b) {
        b.family = "main";
        b.gameName = m.name;
        if (!m.runsToday) return m.name + " is closed today";
        if (!MAIN_TYPES.contains(b.type)) return "unknown game type " + b.type;
        String s = v(str(it, "session"));
        if (s.isEmpty() && (b.type.equals("jodi_digit") || b.type.equals("full_sangam"))) s = "Open";
        if (s.equalsIgnoreCase("open")) s = "Open";
        else if (s.equalsIgnoreCase("close")) s = "Close";
        else return "session must be Open or Close";
        b.session = s;
        if (s.equals("Open") && past(m.open)) return "open session of " + m.name + " is closed";
        if (s.equals("Close") && past(m.close)) return "betting for " + m.name + " is closed";
        boolean open = s.equals("Open");
        b.openDigit = v(str(it, "open_digit"));
        b.closeDigit = v(str(it, "close_digit"));
        b.openPana = v(str(it, "open_pana"));
        b.closePana = v(str(it, "close_pana"));
        String shown, err = null;
        switch (b.type) {
            case "single_digit":
                shown = open ? b.openDigit : b.closeDigit;
                if (!digit(shown)) err = "single digit needs one digit 0-9 in " + (open ? "open_digit" : "close_digit");
                break;
            case "jodi_digit":
                shown = b.openDigit + b.closeDigit;
                if (!digit(b.openDigit) || !digit(b.closeDigit)) err = "jodi needs one digit in open_digit and one in close_digit";
                break;
            case "half_sangam":
                shown = open ? b.openPana + "-" + b.closeDigit : b.openDigit + "-" + b.closePana;
                if (open && (!pana(b.openPana) || !digit(b.closeDigit)))
                    err = "open half sangam needs a 3-digit open_pana and a close_digit";
                if (!open && (!digit(b.openDigit) || !pana(b.closePana)))
                    err = "close half sangam needs an open_digit and a 3-digit close_pana";
                break;
            case "full_sangam":
                shown = b.openPana + "-" + b.closePana;
                if (!pana(b.openPana) || !pana(b.closePana)) err = "full sangam needs 3-digit open_pana and close_pana";
                break;
            default: // the three pana kinds
                shown = open ? b.openPana : b.closePana;
                err = checkPana(shown, b.type);
        }
        b.detail = m.name + " : " + label(b.type) + " : " + s + " : " + shown;
        return err;
    }

    private String starlineBid(Starline g, JsonObject it, Bid b) {
        b.family = "starline";
        b.gameName = g.name();
        if (!g.play) return "Starline " + g.name() + " is not open for play";
        if (past(g.time)) return "Starline " + g.name() + " draw is closed";
        if (!STARLINE_TYPES.contains(b.type)) return "unknown Starline game type " + b.type;
        String shown;
        if (b.type.equals("single_digit")) {
            b.openDigit = v(str(it, "open_digit"));
            shown = b.openDigit;
            if (!digit(shown)) return "single digit needs one digit 0-9 in open_digit";
        } else {
            b.openPana = v(str(it, "open_pana"));
            shown = b.openPana;
            String err = checkPana(shown, b.type);
            if (err != null) return err;
        }
        b.detail = "Starline " + g.name() + " : " + label(b.type) + " : " + shown;
        return null;
    }

    private String desawarBid(JsonObject it, Bid b) {
        b.family = "desawar";
        b.leftDigit = v(str(it, "left_digit"));
        b.rightDigit = v(str(it, "right_digit"));
        Desawar g = desawar.get(b.gameId);
        if (g == null) return "unknown game " + (b.gameId.isEmpty() ? "(none)" : b.gameId);
        if (!g.play) return g.name + " is not open for play";
        if (past(g.time)) return "betting for " + g.name + " is closed";
        if (!DESAWAR_TYPES.contains(b.type)) return "unknown game type " + b.type;
        String shown;
        if (b.type.equals("left_digit")) {
            shown = b.leftDigit;
            if (!digit(shown)) return "left digit needs one digit 0-9 in left_digit";
        } else if (b.type.equals("right_digit")) {
            shown = b.rightDigit;
            if (!digit(shown)) return "right digit needs one digit 0-9 in right_digit";
        } else {
            shown = b.leftDigit + b.rightDigit;
            if (!digit(b.leftDigit) || !digit(b.rightDigit)) return "jodi needs one digit in left_digit and one in right_digit";
        }
        b.gameName = g.name;
        b.detail = g.name + " : " + label(b.type) + " : " + shown;
        return null;
    }

    // ---------------------------------------------------------------- histories

    private static LocalDateTime bound(String s, boolean end) {
        if (s.isEmpty()) return null;
        if (s.length() == 10) return end ? LocalDate.parse(s).atTime(23, 59, 59) : LocalDate.parse(s).atStartOfDay();
        return LocalDateTime.parse(s, TS);
    }

    private JsonObject mainHistory(User u, String from, String to, boolean wins) {
        LocalDateTime lo, hi;
        try {
            lo = bound(from, false);
            hi = bound(to, true);
        } catch (DateTimeParseException e) {
            return fail("400", "Invalid date, use yyyy-MM-dd HH:mm:ss");
        }
        JsonArray a = new JsonArray();
        for (int i = bids.size() - 1; i >= 0; i--) {
            Bid b = bids.get(i);
            if (!b.family.equals("main") || !b.mobile.equals(u.mobile)) continue;
            if (wins && b.winPoints <= 0) continue;
            LocalDateTime t = wins ? b.wonAt : b.biddedAt; // wins are dated by when they were won
            if ((lo != null && t.isBefore(lo)) || (hi != null && t.isAfter(hi))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("game_name", b.gameName);
            o.addProperty("game_id", b.gameId);
            o.addProperty("game_type", b.type);
            o.addProperty("session", b.session);
            o.addProperty("open_digit", b.openDigit);
            o.addProperty("close_digit", b.closeDigit);
            o.addProperty("open_pana", b.openPana);
            o.addProperty("close_pana", b.closePana);
            o.addProperty("bid_points", String.valueOf(b.points));
            o.addProperty("win_points", String.valueOf(b.winPoints));
            o.addProperty("bidded_at", ts(b.biddedAt));
            o.addProperty("won_at", ts(b.wonAt));
            o.addProperty("declared_at", ts(b.declaredAt));
            a.add(o);
        }
        return ok(wins ? "Win history" : "Bid history", a);
    }

    private JsonObject familyHistory(User u, String family, boolean wins) {
        JsonArray a = new JsonArray();
        for (int i = bids.size() - 1; i >= 0; i--) {
            Bid b = bids.get(i);
            if (!b.family.equals(family) || !b.mobile.equals(u.mobile)) continue;
            if (wins && b.winPoints <= 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("game_name", b.gameName);
            o.addProperty("game_id", b.gameId);
            o.addProperty("game_type", b.type);
            if (family.equals("starline")) {
                o.addProperty("digit", b.openDigit);
                o.addProperty("pana", b.openPana);
            } else {
                o.addProperty("left_digit", b.leftDigit);
                o.addProperty("right_digit", b.rightDigit);
            }
            o.addProperty("bid_points", String.valueOf(b.points));
            o.addProperty("win_points", String.valueOf(b.winPoints));
            o.addProperty("bidded_at", ts(b.biddedAt));
            o.addProperty("won_at", ts(b.wonAt));
            a.add(o);
        }
        return ok(family.equals("starline") ? "Starline history" : "Desawar history", a);
    }

    // ---------------------------------------------------------------- results and settlement

    private void settle(Bid b, boolean won, List<Rate> rates, LocalDateTime t) {
        b.wonAt = t;
        b.declaredAt = t;
        b.winPoints = won ? rateWin(rates, b.type, b.points) : 0;
        if (b.winPoints > 0) {
            users.get(b.mobile).balance += b.winPoints;
            entry(b.mobile, b.winPoints, "credit", "Win", b.detail);
        }
    }

    synchronized int declareMain(String marketId, LocalDate date, String openPana, String closePana) {
        Market m = markets.get(marketId);
        if (m == null) throw new IllegalArgumentException("unknown market " + marketId);
        if ((openPana != null && !pana(openPana)) || (closePana != null && !pana(closePana)))
            throw new IllegalArgumentException("a pana is 3 digits");
        String[] r = m.results.computeIfAbsent(date, k -> new String[2]);
        if (openPana != null) r[0] = openPana;
        if (closePana != null) r[1] = closePana;
        String op = r[0], cp = r[1];
        LocalDateTime t = now();
        int n = 0;
        for (Bid b : new ArrayList<>(bids)) {
            if (!b.family.equals("main") || !b.gameId.equals(marketId) || b.wonAt != null
                    || !b.biddedAt.toLocalDate().equals(date)) continue;
            boolean open = b.session.equals("Open");
            Boolean won = null; // null = not decided yet
            switch (b.type) {
                case "single_digit":
                    if (open && op != null) won = b.openDigit.equals(ank(op));
                    if (!open && cp != null) won = b.closeDigit.equals(ank(cp));
                    break;
                case "single_panna": case "double_panna": case "triple_panna":
                    if (open && op != null) won = samePana(b.openPana, op);
                    if (!open && cp != null) won = samePana(b.closePana, cp);
                    break;
                default: // jodi and sangams need both results
                    if (op == null || cp == null) break;
                    if (b.type.equals("jodi_digit")) won = b.openDigit.equals(ank(op)) && b.closeDigit.equals(ank(cp));
                    else if (b.type.equals("full_sangam")) won = samePana(b.openPana, op) && samePana(b.closePana, cp);
                    else if (open) won = samePana(b.openPana, op) && b.closeDigit.equals(ank(cp));
                    else won = b.openDigit.equals(ank(op)) && samePana(b.closePana, cp);
            }
            if (won == null) continue;
            settle(b, won, gameRates, t);
            n++;
        }
        return n;
    }

    synchronized int declareDesawar(String gameId, LocalDate date, String jodi) {
        Desawar g = desawar.get(gameId);
        if (g == null) throw new IllegalArgumentException("unknown Desawar game " + gameId);
        if (jodi == null || !jodi.matches("[0-9]{2}")) throw new IllegalArgumentException("a Desawar result is 2 digits");
        g.results.put(date, jodi);
        String l = jodi.substring(0, 1), r = jodi.substring(1);
        LocalDateTime t = now();
        int n = 0;
        for (Bid b : new ArrayList<>(bids)) {
            if (!b.family.equals("desawar") || !b.gameId.equals(gameId) || b.wonAt != null
                    || !b.biddedAt.toLocalDate().equals(date)) continue;
            boolean won = b.type.equals("left_digit") ? b.leftDigit.equals(l)
                    : b.type.equals("right_digit") ? b.rightDigit.equals(r)
                    : (b.leftDigit + b.rightDigit).equals(jodi);
            settle(b, won, desawarRates, t);
            n++;
        }
        return n;
    }

    synchronized int declareStarline(String gameId, LocalDate date, String pana) {
        Starline g = starline.get(gameId);
        if (g == null) throw new IllegalArgumentException("unknown Starline game " + gameId);
        if (pana == null || !pana(pana)) throw new IllegalArgumentException("a Starline result is a 3-digit pana");
        g.results.put(date, pana);
        LocalDateTime t = now();
        int n = 0;
        for (Bid b : new ArrayList<>(bids)) {
            if (!b.family.equals("starline") || !b.gameId.equals(gameId) || b.wonAt != null
                    || !b.biddedAt.toLocalDate().equals(date)) continue;
            boolean won = b.type.equals("single_digit") ? b.openDigit.equals(ank(pana)) : samePana(b.openPana, pana);
            settle(b, won, starlineRates, t);
            n++;
        }
        return n;
    }
}
