package bando.tensionmaster.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bando.tensionmaster.util.UserInfoDbHelper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a person does, from BandoActivity, with the update server down (the
 * download's proxy points at a closed port on this machine), and cleans up after each test.
 */
public abstract class AppHarness {
    private Locale savedLocale;

    @Before
    public void pointDownloadsAtThisMachine() throws Exception {
        savedLocale = Locale.getDefault();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useProxyPort(closedPort);
    }

    static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void cleanUp() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Locale.setDefault(savedLocale);
        Field instance = UserInfoDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The launcher screen, after its 3 s wait. */
    static BandoActivity startBando() {
        BandoActivity bando = prepared(Robolectric.buildActivity(BandoActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return bando;
    }

    /** The launcher screen once its worker has prepared the data. */
    static BandoActivity prepared(BandoActivity bando) {
        try {
            bando.dataPreparer.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        return bando;
    }

    /** The next screen that the activity started, leaving out permission requests. */
    static Intent nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Starts the screen that the given one asked for, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextScreen(from);
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The start, the Language setting ('true' for comma decimals), then a menu button's screen. */
    static <T extends Activity> T openFromMenu(int button, Class<T> type, String languageSetting) {
        MenuActivity menu = startMenu();
        UserInfoDbHelper.getInstance(menu).getWritableDatabase()
                .execSQL("update M_Setting set Setting = ? where ID = 'Language'", new Object[]{languageSetting});
        menu.findViewById(button).performClick();
        return follow(menu, type);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Types span and the known value into their fields, then presses compute (button_129). */
    static void compute(Activity activity, int spanId, String span, int valueId, String value) {
        type(activity, spanId, span);
        type(activity, valueId, value);
        activity.findViewById(R.id.button_129).performClick();
    }

    /**
     * Types a value over a computed one, computes the other field from it, then edits the span;
     * gives "typed|other" afterwards.
     */
    static String typeComputeAndEditSpan(Activity activity, int typedId, String typed, int otherId, int spanId, String span) {
        type(activity, typedId, typed);
        activity.findViewById(R.id.button_129).performClick();
        type(activity, spanId, span);
        return text(activity, typedId) + "|" + text(activity, otherId);
    }

    /** A row of M_Setting in the user database, or null. */
    static String setting(String id) {
        SQLiteDatabase db = UserInfoDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("select Setting from M_Setting where ID = ?", new String[]{id})) {
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    static MenuActivity startMenu() {
        return follow(startBando(), MenuActivity.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a field that opens FieldDropdownListener's list and returns that list. */
    static ListView openList(View field) {
        field.performClick();
        idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            texts.add(row.getText().toString());
        }
        return texts;
    }

    static void pick(View field, String text) {
        ListView list = openList(field);
        int position = shown(list).indexOf(text);
        if (position < 0) {
            throw new AssertionError(text + " is not in " + shown(list));
        }
        list.performItemClick(null, position, 0);
        idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String latestDialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }
}
