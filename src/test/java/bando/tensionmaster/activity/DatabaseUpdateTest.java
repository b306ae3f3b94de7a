/*
 * Checks how the launcher screen brings its database up to date, at start, from a local HTTP
 * server that it reaches through a proxy port. Before each test, serveOtherData copies the bundled
 * raw database to a temp file, puts "Updated " in front of every M_BeltType1 TypeName, dates the
 * file a day back and wraps it in an UpdateServer that is not yet started. stopServer stops that
 * server and deletes the file after each test. A test tells which copy the app ended up with by
 * comparing the calculator's first belt list against BUNDLED or SERVED. Two tests use their own
 * HttpServer instead, one to cut a response short and one to hold it back.
 */
package bando.tensionmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest extends AppHarness {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, used to age files through
     * setLastModified.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * The first belt list as read from the unchanged bundled database, expected whenever the app
     * keeps its local copy.
     */
    private static final List<String> BUNDLED = Arrays.asList("V-belts [jp]", "Flat belts [jp]");
    /**
     * The same rows after serveOtherData's SQL update, expected once the app has taken the served
     * file.
     */
    private static final List<String> SERVED = Arrays.asList("Updated V-belts [jp]", "Updated Flat belts [jp]");

    private File served;
    private UpdateServer server;

    /** The server's file: the bundled data with other level-1 names, a day old. */
    @Before
    public void serveOtherData() throws Exception {
        // A fresh temp file per test, so each run starts from its own copy.
        served = File.createTempFile("served", ".db");
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.tensionmaster)) {
            // REPLACE_EXISTING is needed because createTempFile has already made the empty file;
            // without it Files.copy would throw FileAlreadyExistsException.
            Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(served.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // SQL || joins the strings, so "V-belts [jp]" becomes "Updated V-belts [jp]", matching
        // SERVED.
        db.execSQL("update M_BeltType1 set TypeName = 'Updated ' || TypeName");
        db.close();
        // The time is set after close so that the database writes cannot move it forward again. At
        // one day old it sits between bundledCopy(2 * DAY), which is older, and bundledCopy(0),
        // which is newer; UpdateServer sends this time as Last-Modified.
        served.setLastModified(System.currentTimeMillis() - DAY);
        // Port 0 lets the system pick a free port, which port() reads back for useProxyPort.
        server = new UpdateServer(0, served);
    }

    @After
    public void stopServer() {
        server.stop();
        served.delete();
    }

    /**
     * Walks from the launcher to the menu and then to the calculator, opens the first belt type
     * list and returns its rows in order.
     */
    private static List<String> firstBeltList(BandoActivity bando) {
        MenuActivity menu = follow(bando, MenuActivity.class);
        menu.findViewById(R.id.menu_calculate_button).performClick();
        CalculatorActivity calculator = follow(menu, CalculatorActivity.class);
        return shown(openList(calculator.findViewById(R.id.editBeltType1)));
    }

    /** A first start with the server down, so the bundled copy is in place, of the given age. */
    private static File bundledCopy(long age) {
        File local = startBando().getDatabasePath("TensionMaster.db");
        // The age counts back from now: 2 * DAY makes the local copy older than the served file,
        // and 0 makes it newer.
        local.setLastModified(System.currentTimeMillis() - age);
        return local;
    }

    @Test
    public void firstStartDownloadsTheServersFile() {
        // The server must be started and the proxy port set before startBando, because the update
        // runs when the launcher starts.
        server.start();
        useProxyPort(server.port());
        BandoActivity bando = startBando();
        assertEquals("100%", ((TextView) bando.findViewById(R.id.percentView)).getText().toString());
        ProgressBar progress = bando.findViewById(R.id.progressBar1);
        // The bar's maximum must equal the file's byte count, which UpdateServer sends as the
        // response length, and the bar must end full.
        assertEquals(served.length(), progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(SERVED, firstBeltList(bando));
    }

    @Test
    public void olderLocalFileIsReplaced() {
        File local = bundledCopy(2 * DAY);
        server.start();
        useProxyPort(server.port());
        BandoActivity bando = startBando();
        assertEquals(SERVED, firstBeltList(bando));
        // After the swap, no TensionMaster1.db may be left in the database directory.
        assertFalse(new File(local.getParent(), "TensionMaster1.db").exists());
    }

    @Test
    public void newerLocalFileIsKept() {
        // An age of 0 makes the local copy a day newer than the served file, so the bundled names
        // must stay.
        bundledCopy(0);
        server.start();
        useProxyPort(server.port());
        assertEquals(BUNDLED, firstBeltList(startBando()));
    }

    /**
     * A server on this machine that answers once release opens, new as of now, with the served
     * file's length but only the given share of its bytes, as a connection that drops does.
     */
    private HttpServer answering(CountDownLatch release, double share) throws IOException {
        // Binds to loopback on port 0, so the system picks a free port that only this machine can
        // reach.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            try {
                // The wait is capped at 10 seconds so that a latch which never opens cannot hang
                // the test; a CountDownLatch(0) passes at once.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            byte[] body = Files.readAllBytes(served.toPath());
            // A Last-Modified of now makes this file newer than any local copy the test made
            // earlier.
            exchange.getResponseHeaders().set("Last-Modified",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
            exchange.sendResponseHeaders(200, body.length);
            // The header promises the full length, but only (int) (length * share) bytes are
            // written; with share 0.5 and a 1,000-byte file that is 500 bytes, and the close ends
            // the body short.
            exchange.getResponseBody().write(body, 0, (int) (body.length * share));
            exchange.close();
        });
        http.start();
        useProxyPort(http.getAddress().getPort());
        return http;
    }

    @Test
    public void aDownloadCutShortKeepsTheOlderLocalFile() throws Exception {
        File local = bundledCopy(2 * DAY);
        HttpServer cut = answering(new CountDownLatch(0), 0.5);
        try {
            // The local copy is two days old and the served one is newer, yet the bundled rows
            // remain, because the half-sent file must not replace it.
            assertEquals(BUNDLED, firstBeltList(startBando()));
            assertFalse(new File(local.getParent(), "TensionMaster1.db").exists());
        } finally {
            cut.stop(0);
        }
    }

    @Test
    public void theScreenIsUpWhileTheServerIsSlow() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = answering(release, 1);
        try {
            // Builds the activity directly through setup() rather than startBando, so the test can
            // look at it while the server is still held on the latch.
            BandoActivity bando = Robolectric.buildActivity(BandoActivity.class).setup().get();
            // No database exists yet while the request is blocked, yet the screen is already
            // built.
            assertFalse(bando.getDatabasePath("TensionMaster.db").exists());
            release.countDown();
            prepared(bando);
            // Advances the paused main looper's clock by 3 seconds, so tasks posted for that span
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("100%", ((TextView) bando.findViewById(R.id.percentView)).getText().toString());
            assertEquals(SERVED, firstBeltList(bando));
        } finally {
            slow.stop(0);
        }
    }
}
