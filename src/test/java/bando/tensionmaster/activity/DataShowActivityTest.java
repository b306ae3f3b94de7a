/*
 * Tests the saved-results screen. Results are inserted through LanguageSettingsReader as the
 * calculators store them, and the screen then lists them. Rows are ticked by tapping the row or
 * its check box; ticked rows are deleted after a yes, or exported to a text file that is shared
 * through a chooser. The ten-record tests check that ticks and select-all hold for rows outside
 * the visible part of the list, since a ListView draws only some rows and rebinds them on
 * scrolling.
 */
package bando.tensionmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.database.LanguageSettingsReader;
import bando.tensionmaster.util.UserInfoDbHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataShowActivityTest extends AppHarness {
    /**
     * Records in the stored format: one with a W width label and one with a g/m value.
     */
    private static final String[] RECORDS = {
            "2026/12/16 10:00:00;A-section;W = ;1;500;mm;431.01;Hz;100;N",
            "2026/12/16 10:00:01;1;g/m;500;mm;179.67;Hz;100;N",
            "2026/12/16 10:00:02;SPZ;W = ;6;500;mm;353.69;Hz;100;N"};

    /** Ten results, more than the list shows at once. */
    private static final String[] TEN = new String[10];
    static {
        for (int i = 0; i < TEN.length; i++) {
            // Only the last digit of the time changes, so the ten rows are distinct and keep a
            // fixed order.
            TEN[i] = "2026/12/16 10:00:0" + i + ";1;g/m;500;mm;179.67;Hz;100;N";
        }
    }

    /** The start, three results saved as the calculators save them, then the saved data. */
    private static DataShowActivity openWithThreeResults() {
        return openWith(RECORDS);
    }

    private static DataShowActivity openWith(String... records) {
        BandoActivity bando = startBando();
        for (int i = 0; i < records.length; i++) {
            // Each id ends with the record's index, so ids sorted by Id come back in insertion
            // order; the id checked after deletion is that of index 1.
            new LanguageSettingsReader(bando).insertResult("ID2026121610000" + i, records[i],
                    UserInfoDbHelper.getInstance(bando), null);
        }
        // The screen is built after the inserts, so it reads every record on creation; idle runs
        // any posted work.
        DataShowActivity data = Robolectric.buildActivity(DataShowActivity.class).setup().get();
        idle();
        return data;
    }

    private static List<String> listed(DataShowActivity data) {
        ListView list = data.findViewById(R.id.lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than from the drawn children, so every record
            // is read even when fewer rows are on screen.
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.contentTV);
            rows.add(row.getText().toString());
        }
        return rows;
    }

    private static void tapRow(DataShowActivity data, int position) {
        ListView list = data.findViewById(R.id.lv);
        // The tap goes to a freshly built row view, so the tick counts only if the adapter keeps
        // it by position rather than in the view.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** Scrolls the list as a finger does, so that the row at position is drawn. */
    private static View drawnRow(ListView list, int position) {
        // setSelection scrolls the position into view, and after idle its child index is the
        // position minus the first visible position.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static boolean ticked(ListView list, int position) {
        return ((CheckBox) drawnRow(list, position).findViewById(R.id.delete_choice)).isChecked();
    }

    private static String exported(DataShowActivity data) throws Exception {
        data.findViewById(R.id.export).performClick();
        // Export writes into a sdcard folder under the working directory, and the file is read
        // back as UTF-8.
        return new String(Files.readAllBytes(new File("sdcard/tensionmaster/Tension Master Data.txt").toPath()),
                StandardCharsets.UTF_8);
    }

    private static List<String> storedIds(DataShowActivity data) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = UserInfoDbHelper.getInstance(data).getReadableDatabase()
                .rawQuery("select Id from M_Results order by Id", null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    @Test
    public void listsEveryStoredResult() {
        assertEquals(List.of(RECORDS), listed(openWithThreeResults()));
    }

    @Test
    public void deleteRemovesTheSelectedAfterYes() {
        DataShowActivity data = openWithThreeResults();
        // Rows 0 and 2 are ticked. Answering no keeps all three stored; answering yes removes both
        // and leaves only record 1.
        tapRow(data, 0);
        tapRow(data, 2);
        data.findViewById(R.id.delete).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(3, storedIds(data).size());

        data.findViewById(R.id.delete).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(RECORDS[1]), listed(data));
        assertEquals(List.of("ID20261216100001"), storedIds(data));
    }

    @Test
    public void exportWritesTheSelectedAndSharesTheFile() throws Exception {
        DataShowActivity data = openWithThreeResults();
        ListView list = data.findViewById(R.id.lv);
        // a tap on the row's own check box selects it too
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_choice).performClick();
        tapRow(data, 1);
        data.findViewById(R.id.export).performClick();

        File file = new File("sdcard/tensionmaster/Tension Master Data.txt");
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Each ticked record ends with \r\n, and the file then has one more \n and the platform
        // line separator.
        assertEquals(RECORDS[0] + "\r\n" + RECORDS[1] + "\r\n\n" + System.lineSeparator(), written);

        // The share goes through a chooser that wraps ACTION_SEND. Its stream Uri comes from the
        // app's file provider, with "/root" plus the canonical file path as its path, and the text
        // is a timestamp.
        Intent chooser = nextScreen(data);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bando.tensionmaster.activity.provider", stream.getAuthority());
        assertEquals("/root" + file.getCanonicalPath(), stream.getPath());
        assertEquals("Tension Master Data", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void exportThatCannotWriteTheFileSharesNothing() throws Exception {
        DataShowActivity data = openWithThreeResults();
        tapRow(data, 0);
        // a folder stands where the file goes
        File target = new File("sdcard/tensionmaster/Tension Master Data.txt");
        target.delete();
        File blocker = new File(target, "x");
        assertTrue(blocker.mkdirs());
        try {
            data.findViewById(R.id.export).performClick();
            assertEquals(data.getString(R.string.exportError), latestDialogMessage());
            Intent next = nextScreen(data);
            assertFalse(next != null && Intent.ACTION_CHOOSER.equals(next.getAction()));
        } finally {
            blocker.delete();
            target.delete();
        }
    }

    @Test
    public void deleteAndExportWithNothingSelectedShowAlerts() {
        DataShowActivity data = openWithThreeResults();
        // With no rows ticked, both buttons show their alerts and nothing is deleted.
        data.findViewById(R.id.delete).performClick();
        assertEquals(data.getString(R.string.deleteZeroError), latestDialogMessage());
        data.findViewById(R.id.export).performClick();
        assertEquals(data.getString(R.string.exportZeroError), latestDialogMessage());
        assertEquals(3, storedIds(data).size());
    }

    @Test
    public void selectAllTogglesToSelectNone() {
        DataShowActivity data = openWithThreeResults();
        Button selectAll = data.findViewById(R.id.selectAll);
        // Each press flips the label between selectAll and selectnoneAll.
        selectAll.performClick();
        assertEquals(data.getString(R.string.selectnoneAll), selectAll.getText().toString());
        selectAll.performClick();
        assertEquals(data.getString(R.string.selectAll), selectAll.getText().toString());
    }

    @Test
    public void selectAllReachesRowsNotYetDrawn() throws Exception {
        DataShowActivity data = openWith(TEN);
        ListView list = data.findViewById(R.id.lv);
        // Fewer children than records shows that some rows are not drawn when select all is
        // pressed.
        assertTrue(list.getChildCount() < TEN.length);
        data.findViewById(R.id.selectAll).performClick();
        String all = String.join("\r\n", TEN) + "\r\n\n" + System.lineSeparator();
        // All ten are exported, and still are after rows 9 and 0 are scrolled into view and
        // rebound.
        assertEquals(all, exported(data));
        drawnRow(list, 9);
        drawnRow(list, 0);
        assertEquals(all, exported(data));

        // A second press unticks every row, drawn or not, so export then finds nothing.
        data.findViewById(R.id.selectAll).performClick();
        assertFalse(ticked(list, 0) || ticked(list, 9));
        data.findViewById(R.id.export).performClick();
        assertEquals(data.getString(R.string.exportZeroError), latestDialogMessage());

        // Select all followed by delete and yes empties both the list and the table.
        data.findViewById(R.id.selectAll).performClick();
        data.findViewById(R.id.delete).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(List.of(), storedIds(data));
    }

    @Test
    public void aTappedRowKeepsItsTickOutOfSight() throws Exception {
        DataShowActivity data = openWith(TEN);
        ListView list = data.findViewById(R.id.lv);
        // Each row is scrolled into view before it is tapped, and ticked scrolls again, so the
        // ticks must survive rows being redrawn.
        drawnRow(list, 0).performClick();
        drawnRow(list, 9).performClick();
        assertTrue(ticked(list, 0));
        assertEquals(TEN[0] + "\r\n" + TEN[9] + "\r\n\n" + System.lineSeparator(), exported(data));
    }
}
