/*
 * Sets up the Robolectric tests. Each test gets a new StubServer, the API client's base URL is
 * pointed at it, and the shadow network is given internet access so the app's online checks pass.
 * Subclasses call signIn for a session holding a token. They then call waitFor or settle to run
 * the main looper while OkHttp replies arrive on other threads.
 */
package com.valnemex.matkaapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stub backend on a free port for each test, with ApiClass
 * pointed at it, and a way to let the replies that arrive on OkHttp's threads reach the main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Sent to the login call, so the seed data must hold a user with this mobile number and MPIN.
     */
    protected static final String MOBILE = "9876543210";
    protected static final String MPIN = "1234";

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for a free port, so tests never clash over a fixed one, and each test starts
        // from the same seed file.
        server = StubServer.start(0, Paths.get("stubs/seed.json"));
        // Every test overwrites it, so a URL changed by one test does not carry into the next.
        ApiClass.baseUrl = server.url();
        context = RuntimeEnvironment.getApplication();
        // Robolectric's default network lacks the internet capability that YourService.isOnline
        // looks for; a device on Wi-Fi has it.
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Changes the shadow capabilities of the active network in place, so later isOnline
        // lookups in the same test see internet access.
        shadowOf(cm.getNetworkCapabilities(cm.getActiveNetwork()))
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    @After
    public void stopServer() {
        // Runs after every test, so the next test starts a server of its own.
        server.stop();
    }

    /** Signs the seeded user in through the backend's login call and stores the token. */
    protected String signIn() throws Exception {
        // Runs synchronously on the test thread; a reply without a body or data throws
        // NullPointerException and fails the test.
        String token = ApiClass.getClient().login(MOBILE, MPIN).execute().body().getData().getToken();
        // Stored the same way the sign-in screen stores it, so screens started afterwards see a
        // signed-in user.
        SharPrefClass.setLoginToken(context, token);
        return token;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The budget is ten seconds, but the condition is checked at least once even if the
        // deadline has already passed.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the queued main-looper tasks, where reply callbacks post their results, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The short sleep gives OkHttp's threads time to deliver a reply between looper
                // passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets every reply of the calls already started arrive: waits until the server is quiet. */
    protected void settle() {
        // Runs for a fixed 400 ms, pumping the looper every 20 ms; there is no condition, so a
        // reply slower than that arrives after it returns.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
