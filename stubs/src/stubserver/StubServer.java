// Stand-in for the app's backend, written from the app's calls (apiclass/ApiInterface and the way the
// screens read the replies). Not the real server. This file is the HTTP side (JDK httpserver, form
// POSTs in, JSON envelopes out) and the Java API tests use: start/stop, result declaration and
// read accessors for assertions. The state and the rules are in Store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {

    /** One bid as stored. family is "main", "starline" or "desawar"; times are "yyyy-MM-dd HH:mm:ss" or null. */
    public record Bid(String family, String gameId, String gameName, String gameType, String session,
                      String openDigit, String closeDigit, String openPana, String closePana,
                      String leftDigit, String rightDigit, long points, long winPoints,
                      String biddedAt, String wonAt, String declaredAt) {
    }

    /** One wallet ledger row. transType is "credit" or "debit". */
    public record LedgerEntry(long points, String transType, String transMsg, String transDet,
                              String status, String createdAt) {
    }

    /** One withdraw request. method is the profile field name, destination its value at request time. */
    public record WithdrawRequest(long id, long points, String method, String destination, String status,
                                  String createdAt) {
    }

    private final Store store;
    private final HttpServer http;
    private final Gson gson = new Gson();

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the state read from the seed file. */
    public static StubServer start(int port, Path seed) {
        try {
            return new StubServer(new Store(Files.readString(seed)), port);
        } catch (IOException e) {
            throw new RuntimeException("stub server failed to start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://localhost:PORT/ (a base URL for Retrofit). */
    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            JsonObject reply;
            int code = 200;
            if (!Store.PATHS.contains(path)) {
                code = 404;
                reply = Store.fail("404", "Unknown call: " + path);
            } else if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                code = 405;
                reply = Store.fail("405", "Use POST");
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = store.handle(path, form(body));
            }
            byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
        }
        return f;
    }

    // ---------------------------------------------------------------- results

    /**
     * Declares a main market's result for a date and settles the bids it decides. Either pana may
     * be null (e.g. only the open result so far); a null keeps what was declared before. Open
     * single digit / pana bids are decided by the open pana, Close ones by the close pana, jodi and
     * sangam bids once both are known. Returns the number of bids settled by this call.
     */
    public int declareResult(String marketId, LocalDate date, String openPana, String closePana) {
        return store.declareMain(marketId, date, openPana, closePana);
    }

    /** Declares a Desawar game's 2-digit result ("47": left 4, right 7) and settles its bids of that date. */
    public int declareDesawarResult(String gameId, LocalDate date, String jodi) {
        return store.declareDesawar(gameId, date, jodi);
    }

    /** Declares a Starline draw's 3-digit pana and settles its bids of that date (digit = pana's digit sum mod 10). */
    public int declareStarlineResult(String gameId, LocalDate date, String pana) {
        return store.declareStarline(gameId, date, pana);
    }

    // ---------------------------------------------------------------- read accessors

    /** The balance of a user, or -1 for an unknown mobile. */
    public long balance(String mobile) {
        synchronized (store) {
            Store.User u = store.users.get(mobile);
            return u == null ? -1 : u.balance;
        }
    }

    public String mpin(String mobile) {
        synchronized (store) {
            Store.User u = store.users.get(mobile);
            return u == null ? null : u.mpin;
        }
    }

    /** The token issued by the user's latest login (null before any login). */
    public String token(String mobile) {
        synchronized (store) {
            Store.User u = store.users.get(mobile);
            return u == null ? null : u.token;
        }
    }

    /** A profile field as user_info returns it (username, email, bank_account_no, paytm_mobile_no, ...). */
    public String profile(String mobile, String field) {
        synchronized (store) {
            Store.User u = store.users.get(mobile);
            return u == null ? null : u.profile.get(field);
        }
    }

    /** The user's bids of all three families, oldest first. */
    public List<Bid> bids(String mobile) {
        synchronized (store) {
            List<Bid> out = new ArrayList<>();
            for (Store.Bid b : store.bids) {
                if (!b.mobile.equals(mobile)) continue;
                out.add(new Bid(b.family, b.gameId, b.gameName, b.type, b.session, b.openDigit, b.closeDigit,
                        b.openPana, b.closePana, b.leftDigit, b.rightDigit, b.points, b.winPoints,
                        Store.ts(b.biddedAt), Store.ts(b.wonAt), Store.ts(b.declaredAt)));
            }
            return out;
        }
    }

    /** The user's wallet ledger, oldest first. */
    public List<LedgerEntry> ledger(String mobile) {
        synchronized (store) {
            List<LedgerEntry> out = new ArrayList<>();
            for (Store.Entry e : store.ledger) {
                if (e.mobile.equals(mobile))
                    out.add(new LedgerEntry(e.points, e.transType, e.msg, e.det, e.status, Store.ts(e.at)));
            }
            return out;
        }
    }

    /** The user's withdraw requests, oldest first. */
    public List<WithdrawRequest> withdrawRequests(String mobile) {
        synchronized (store) {
            List<WithdrawRequest> out = new ArrayList<>();
            for (Store.Withdraw w : store.withdraws) {
                if (w.mobile.equals(mobile))
                    out.add(new WithdrawRequest(w.id, w.points, w.method, w.destination, w.status, Store.ts(w.at)));
            }
            return out;
        }
    }

    /** Args: [port (default 8080)] [seed path (default stubs/seed.json)]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/seed.json");
        StubServer s = start(port, seed);
        System.out.println(s.url());
    }
}
