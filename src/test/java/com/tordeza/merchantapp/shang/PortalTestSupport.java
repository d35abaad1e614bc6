package com.tordeza.merchantapp.shang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_InternetConnection;
import com.tordeza.merchantapp.shang.util.Obj_OfflineData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import fi.iki.elonen.NanoHTTPD;
import org.robolectric.Robolectric;
import portal.PortalStandIn;

/**
 * The one test helper: starts the portal stand-in once (ShangAPI is pointed at it by the
 * "shang.portal" setting), puts it back to its seed data and forgets the app's singletons,
 * which keep the first Context they get, and the Snackbar queue before each test; idles the main
 * looper until a portal answer has arrived.
 */
public final class PortalTestSupport {
    public static PortalStandIn portal;
    /**
     * This is 0 until the first start, so the system picks a free port. The port is kept
     * afterwards, so every later start, in or out of process, matches the address already set in
     * "shang.portal".
     */
    private static int port;

    public static void setUp() throws Exception {
        if (portal == null) {
            portal = new PortalStandIn(port);
            // The second argument makes the server threads daemons, so a server left running does
            // not keep the test JVM alive.
            portal.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            port = portal.getListeningPort();
            // Set only once, because the port never changes after the first start.
            System.setProperty("shang.portal", "http://127.0.0.1:" + port);
        }
        // Runs before every test, even when the server is already up, so each test starts from the
        // seed data.
        portal.reset();
        clear(ShangAPI.class, "shangAPI");
        clear(Obj_OfflineData.class, "obj_offlineData");
        clear(Obj_InternetConnection.class, "cm");
        // and the Snackbar queue, whose last Snackbar would otherwise hold back the next test's first
        clear(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager");
    }

    /**
     * Sets a static field to null through reflection. A renamed field fails here with
     * NoSuchFieldException.
     */
    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the stand-in by itself, as the README's command does (its main class, in a process of
     * its own), on the port the app is pointed at; the next setUp() starts the in-process one again.
     */
    public static Process runPortalByItself() throws Exception {
        // Stopping frees the port for the child process. Setting the field to null makes the next
        // setUp start a new in-process server on the same port.
        portal.stop();
        portal = null;
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dportal.port=" + port,
                "-cp", System.getProperty("java.class.path"), "portal.PortalStandIn").redirectErrorStream(true).start();
        // Blocks until the child prints its first line. With stderr merged into it, a start-up
        // error becomes the assertion's message.
        String started = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream())).readLine();
        org.junit.Assert.assertTrue(started, started.startsWith("Portal stand-in at http://127.0.0.1:" + port));
        return process;
    }

    /** Idles the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs 10 ms of posted main-looper work, so callbacks reach the test only here. The
            // sleep below gives the HTTP client's threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the portal's answer");
    }

    /**
     * Starts the app from its launcher, as a user would, and returns the home screen once the
     * company profile has loaded; logs in first when a user is given.
     */
    public static HomeFragmentActivity startApp(String user, String password) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity finishes itself once the company profile has loaded.
        waitFor(() -> main.isFinishing());
        if (user != null) {
            // Logs in before the home screen is built, so the home screen opens already logged in.
            login(main, user, password);
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
        // Gives the home screen a second of looper time to run the work it posted on start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** Presses a button of the dialog shown last, as a user would. */
    public static void pressDialogButton(int which) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The list's item at the position, laid out as on a phone's screen. */
    public static android.view.View item(android.support.v7.widget.RecyclerView rv, int position) {
        // Exact sizes for a 1080 px wide screen make the RecyclerView lay out its children. Only
        // items that fit in 4000 px become children, and a position past them gives null.
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.getChildAt(position);
    }

    /** The text of the Snackbar the activity shows, or null. */
    public static String snackbarText(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Pulls the list down, as a user's swipe does: its spinner shows and its listener runs. */
    public static void pull(android.support.v4.widget.SwipeRefreshLayout srl) throws Exception {
        // setRefreshing does not call the listener, so the private mListener is read and called,
        // as a swipe would do.
        srl.setRefreshing(true);
        Field listener = srl.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    /** Turns the phone's network off. */
    public static void goOffline(Context context) {
        // A null active network is what ConnectivityManager reports when there is no connection.
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The home screen's page: 0 Home, 1 Stores, 2 Account. */
    public static Fragment page(HomeFragmentActivity home, int position) {
        return ((HomeFragmentActivity.VpAdapter) home.getVp().getAdapter()).getItem(position);
    }

    /** Logs in through the app's own ShangAPI, as the login screens do. */
    public static void login(Context activity, String user, String password) throws Exception {
        Answer answer = new Answer();
        ShangAPI.getInstance(activity).getLoginAPI(user, password, answer);
        answer.await();
    }

    public static void loginMerchant(Context activity) throws Exception {
        login(activity, "merchant@shangbakery.test", "merchant123");
    }

    public static void loginMember(Context activity) throws Exception {
        login(activity, "member@mail.test", "member123");
    }

    /** Keeps what a ShangAPI call handed on. */
    public static class Answer implements ShangAPI.HttpPostCallback {
        /**
         * These fields are volatile because the callbacks can run on another thread while waitFor
         * polls on the test thread.
         */
        public volatile boolean done, success;
        public volatile String response;
        public volatile Object object;
        public volatile Throwable throwable;

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, Object typeObject) {
            response = responseString;
            object = typeObject;
            success = true;
            // done is written last, so a reader that sees it true also sees the fields set before
            // it.
            done = true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
            response = responseString;
            throwable = t;
            // success stays false. When the portal answered with an error result, throwable is
            // null.
            done = true;
        }

        public Answer await() throws Exception {
            waitFor(() -> done);
            return this;
        }
    }
}
