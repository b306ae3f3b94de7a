/*
 * Tests the launcher screen through AppHarness, with the update server unreachable in every test.
 * The first start copies the bundled data file and seeds the user settings from the device locale.
 * Three seconds later it opens the menu. The harness clears the proxy properties and the
 * user-database singleton after each test, so each test begins as a first start.
 */
package bando.tensionmaster.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bando.tensionmaster.util.UserInfoDbHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BandoActivityTest extends AppHarness {

    @Test
    public void firstStartPreparesDataAndOpensMenuAfterThreeSeconds() throws Exception {
        // This is set before the activity is built because the Language setting is taken from the
        // default locale during the first start; a US locale gives the point setting "false".
        Locale.setDefault(Locale.US);
        // prepared waits on the worker thread instead of the 3 s timer, so the data checks below
        // run before any screen is started.
        BandoActivity bando = prepared(Robolectric.buildActivity(BandoActivity.class).setup().get());

        // the update server is down: the bundled file is copied
        File copied = bando.getDatabasePath("TensionMaster.db");
        // Byte-for-byte equality shows that the raw resource was copied unchanged, which is the
        // path taken when the download fails.
        try (InputStream bundled = bando.getResources().openRawResource(R.raw.tensionmaster)) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(copied.toPath()));
        }
        // LangType is jp even on a US device, and the configuration locale checked below is
        // Japanese to match.
        assertEquals("jp", setting("LangType"));
        assertEquals("false", setting("Language"));
        SQLiteDatabase db = UserInfoDbHelper.getInstance(bando).getReadableDatabase();
        // A count query always returns one row, so this only shows that M_Results exists and can
        // be queried.
        try (Cursor c = db.rawQuery("select count(*) from M_Results", null)) {
            assertTrue(c.moveToNext());
        }
        assertEquals(Locale.JAPAN, bando.getResources().getConfiguration().locale);

        // At 2.9 s no screen has started yet; the last 0.1 s reaches the 3 s delay, and then the
        // menu start appears.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextScreen(bando));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        follow(bando, MenuActivity.class);
    }

    @Test
    public void germanDeviceUsesCommaDecimals() {
        // With a German default locale the first start stores "true", meaning comma decimals.
        Locale.setDefault(Locale.GERMANY);
        startBando();
        assertEquals("true", setting("Language"));
    }

    @Test
    public void secondStartKeepsTheCopiedFile() throws Exception {
        // The first start copies the file, and a marker row is then written straight into that
        // copy.
        BandoActivity first = startBando();
        File copied = first.getDatabasePath("TensionMaster.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copied.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("insert into M_Int values ('xx', 'Marker')");
        db.close();

        // A second start must leave the existing copy alone; a fresh copy of the bundled file
        // would lose the marker row counted below.
        startBando();
        db = SQLiteDatabase.openDatabase(copied.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select count(*) from M_Int where LangType = 'xx'", null)) {
            c.moveToNext();
            assertEquals(1, c.getInt(0));
        }
        db.close();
    }
}
