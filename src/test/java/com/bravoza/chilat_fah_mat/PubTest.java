/*
 * Robolectric tests of the house-ad flow: settings fetched on start from the link_file_info
 * address, the popup chosen by pub_code, and the ad screen. A local HttpServer on that address's
 * port serves files from a folder, and AsyncTask work waits on a PausedExecutorService so start()
 * can run it all and then idle the main looper. PubActivity holds its settings in static fields
 * that outlive each activity and test, so they are reset before every test.
 */
package com.bravoza.chilat_fah_mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bravoza.chilat_fah_mat.utils.HandleXML;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PubTest {
    private HttpServer server;
    private PausedExecutorService executor;

    @Before
    public void resetSettings() {
        PubActivity.cnxIsShow = false;
        PubActivity.connected = false;
        PubActivity.pub_code = null;
        PubActivity.pubShowNumber = 0;
        executor = new PausedExecutorService();
        // Queued AsyncTasks now wait in this executor until runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopServer() {
        // Other tests open posts: no house ad is left on for them
        PubActivity.cnxIsShow = false;
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves stubs/server, the stand-in of the app's server, where link_file_info points. */
    private void startServer() throws Exception {
        startServer("stubs/server");
    }

    /** Serves the given folder in its place. */
    private void startServer(String folder) throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.link_file_info));
        // Binds loopback on the port taken from the link_file_info URL, so the app's own request
        // for that address reaches this server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
        server.createContext("/", exchange -> {
            // The request path resolves under the folder: a file is sent with 200, a directory
            // gives 200 with no body, anything else 404; a length of -1 tells the server no body
            // follows.
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.exists() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the queued fetch, then idles the main looper so the work posted back to it is
        // applied.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String startedBy(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Explicit intents report their class name, view intents their URI.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void startFetchesSettingsThenPostsShowHouseAdEveryLoop() throws Exception {
        startServer();
        MainActivity main = start();

        // A served settings file turns the ad on, shows the check toast and fills every setting;
        // the banner and interstitial ids are expected to be the app's own string values.
        assertTrue(PubActivity.cnxIsShow);
        assertEquals(main.getString(R.string.message_check_popup), ShadowToast.getTextOfLatestToast());
        assertEquals("31", PubActivity.pub_code);
        assertEquals("2", PubActivity.pub_loop);
        assertEquals("http://localhost:8642/pub.html?apps", PubActivity.app_link);
        assertEquals("http://localhost:8642/pub.html?about", PubActivity.app_about);
        assertEquals("http://localhost:8642/pub.html", PubActivity.pub_page);
        assertEquals(main.getString(R.string.admob_banniere_id), PubActivity.app_code_ban);
        assertEquals(main.getString(R.string.admob_interstitiel_id), PubActivity.app_code_inter);

        // With pub_loop "2", the first post opened starts PubActivity, the second does not, and
        // the third does again.
        assertEquals(PubActivity.class.getName(), startedBy(PostTest.open("2", 0)));
        assertNull(startedBy(PostTest.open("2", 0)));
        assertEquals(PubActivity.class.getName(), startedBy(PostTest.open("2", 0)));
    }

    @Test
    public void startWithServerDownFetchesNothing() {
        // No server runs here, so the fetch fails and leaves the ad off with no toast.
        start();
        assertFalse(PubActivity.cnxIsShow);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(startedBy(PostTest.open("2", 0)));
    }

    @Test
    public void startWithSettingsFileMissingKeepsOwnLinks() throws Exception {
        startServer(Files.createTempDirectory("server").toString());
        // Start waits on the main thread until the fetch ends: it must end when it fails
        HandleXML xml = new HandleXML(RuntimeEnvironment.getApplication().getString(R.string.link_file_info));
        // fetchXML returns before the fetch ends, so parsingInProgress is polled up to 100 times
        // at 100 ms, about 10 seconds, until it clears.
        xml.fetchXML();
        for (int i = 0; i < 100 && xml.parsingInProgress; i++) {
            Thread.sleep(100);
        }
        assertFalse(xml.parsingInProgress);

        MainActivity main = start();
        assertFalse(PubActivity.cnxIsShow);
        assertNull(ShadowToast.getTextOfLatestToast());
        // With no settings file served, app_link keeps the other_app string.
        assertEquals(main.getString(R.string.other_app), PubActivity.app_link);
    }

    @Test
    public void parseKeepsTagNamesForMissingValues() throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // The unknown tag is skipped; app_link, absent here, is expected to come back as its own
        // tag name.
        parser.setInput(new StringReader("<info><pub_code>22</pub_code><other>x</other><pub_loop>3</pub_loop></info>"));
        HandleXML xml = new HandleXML("unused");
        xml.parseXMLAndStoreIt(parser);

        assertFalse(xml.parsingInProgress);
        assertEquals("22", xml.getPubCode());
        assertEquals("3", xml.getPubLoop());
        assertEquals("app_link", xml.getAppLink());
    }

    @Test
    public void popupOpensWhatEachCodeAsks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PubActivity.pub_loop = "1";
        PubActivity.pub_link = "https://www.example.com/ad";
        PubActivity.pub_package_app = "com.example.houseapp";
        String store = "https://play.google.com/store/apps/details?id=com.example.houseapp";

        PubActivity.pub_code = "21";
        // Per the test, code 21 opens pub_link, 22 opens the store page of pub_package_app, and 32
        // starts PubActivity with that store page stored as link.
        new PubActivity().popup(activity);
        assertEquals(PubActivity.pub_link, startedBy(activity));

        PubActivity.pub_code = "22";
        new PubActivity().popup(activity);
        assertEquals(store, startedBy(activity));

        PubActivity.pub_code = "32";
        new PubActivity().popup(activity);
        assertEquals(PubActivity.class.getName(), startedBy(activity));
        assertEquals(store, PubActivity.link);

        PackageInfo installed = new PackageInfo();
        installed.packageName = PubActivity.pub_package_app;
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // Once pub_package_app is installed, code 32 starts nothing.
        new PubActivity().popup(activity);
        assertNull(startedBy(activity));

        PubActivity.pub_code = "0";
        new PubActivity().popup(activity);
        assertEquals(4, PubActivity.pubShowNumber);
    }

    @Test
    public void pubScreenLoadsPageOpensLinkOnTouchAndCloses() {
        PubActivity.pub_page = "http://localhost:8642/pub.html";
        PubActivity.link = "https://www.example.com/ad";
        PubActivity pub = Robolectric.buildActivity(PubActivity.class).setup().get();
        WebView webView = pub.findViewById(R.id.webView);
        assertEquals(PubActivity.pub_page, shadowOf(webView).getLastLoadedUrl());

        // A full down, move, up gesture on the WebView is expected to start the link once and
        // finish the screen; a second read finds no further intent.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            webView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        assertEquals(PubActivity.link, startedBy(pub));
        assertNull(startedBy(pub));
        assertTrue(pub.isFinishing());

        PubActivity again = Robolectric.buildActivity(PubActivity.class).setup().get();
        // The close button alone also finishes the screen.
        again.findViewById(R.id.pub_close).performClick();
        assertTrue(again.isFinishing());
    }
}
