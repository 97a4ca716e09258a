/*
 * Tests the headlines widget against a local HTTP server whose status and body each test sets
 * before placing a widget. serve starts the server on a free port and points the headlines.api
 * system property at it, and stop shuts it down after each test. Results are read through
 * AppHost's helpers.
 */
package com.fenmetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadlinesWidgetProviderTest {

    /**
     * The six-line error view: a message, four empty slots and a retry hint.
     */
    private static final List<String> ERROR = List.of("Unable to load headlines", "", "", "", "", "Tap to retry");

    private HttpServer server;
    private int status = 200;
    private String body;

    @Before
    public void serve() throws Exception {
        // Read relative to the working directory; the titles expected below come from this file.
        body = Files.readString(Path.of("stubs/headlines.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads status and body at request time, so a test changes them before placing
        // the widget.
        server.createContext("/", exchange -> {
            // The declared length counts chars, so it matches the bytes written only for bodies of
            // single-byte characters.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("headlines.api", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void showsTopFiveHeadlinesAndOpensAppOnTap() throws Exception {
        int widgetId = AppHost.placeWidget();
        List<String> lines = AppHost.awaitLines(widgetId);
        assertEquals(List.of("Wire · Bridge approved", "Daily · Rain all weekend", "Local team wins",
            "Wire · Markets up", "Tech · New phone"), lines.subList(0, 5));
        // The sixth line is a clock time such as "9:05 PM"; \W also accepts a non-breaking space
        // before the AM/PM marker.
        assertTrue(lines.get(5), lines.get(5).matches("\\d{1,2}:\\d\\d\\W[AP]M"));

        // Clicking the widget root fires its pending intent; the started activity shows where it
        // led.
        AppHost.widgetHost().getViewFor(widgetId).performClick();
        assertEquals(MainActivity.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fewerItemsThanSlotsLeaveTheRestEmpty() throws Exception {
        // A single item fills only the first slot, and the other four show empty strings.
        body = "{\"items\":[{\"title\":\"One\"}]}";
        assertEquals(List.of("One", "", "", "", ""), AppHost.awaitLines(AppHost.placeWidget()).subList(0, 5));
    }

    @Test
    public void failedFetchShowsTheErrorView() throws Exception {
        // An HTTP error, an unparseable body and JSON without items each give the same error view,
        // with a new widget per case.
        status = 500;
        assertEquals(ERROR, AppHost.awaitLines(AppHost.placeWidget()));
        status = 200;
        body = "not json";
        assertEquals(ERROR, AppHost.awaitLines(AppHost.placeWidget()));
        body = "{}";
        assertEquals(ERROR, AppHost.awaitLines(AppHost.placeWidget()));
    }

    @Test
    public void tapAfterFailedFetchLoadsTheHeadlines() throws Exception {
        status = 503;
        int widgetId = AppHost.placeWidget();
        assertEquals(ERROR, AppHost.awaitLines(widgetId));

        status = 200;
        AppHost.widgetHost().getViewFor(widgetId).performClick();
        // Idling the main looper delivers the click's retry before polling, which then waits past
        // the updating state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wire · Bridge approved", AppHost.awaitLines(widgetId).get(0));
    }
}
