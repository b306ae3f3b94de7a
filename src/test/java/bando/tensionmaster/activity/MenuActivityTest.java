/*
 * Drives the menu screen through its buttons and the screens they open, the help button's pressed
 * look, the language list with its stored LangType setting, the exit dialog shown on back, and the
 * size of the help image. Picking a language finishes the menu; pickLanguage follows to the new
 * menu, so each later step acts on the fresh screen. firstBeltList shows that the calculator's
 * belt rows follow the chosen language.
 */
package bando.tensionmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import bando.tensionmaster.R;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppHarness {

    @Test
    public void buttonsOpenTheirScreens() {
        MenuActivity menu = startMenu();
        menu.findViewById(R.id.menu_calculate_button).performClick();
        // follow takes the activity each click is expected to start, so the calculator, weight and
        // help screens are each checked in turn.
        follow(menu, CalculatorActivity.class);
        menu.findViewById(R.id.menu_weight_button).performClick();
        follow(menu, WeightCalculatorActivity.class);

        View help = menu.findViewById(R.id.help_button);
        assertEquals(View.VISIBLE, help.getVisibility());
        // Pressing down must switch the background to active_help, and lifting must restore
        // default_help; getCreatedFromResId shows which resource the drawable came from.
        help.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(R.drawable.active_help, shadowOf(help.getBackground()).getCreatedFromResId());
        help.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(R.drawable.default_help, shadowOf(help.getBackground()).getCreatedFromResId());
        help.performClick();
        follow(menu, HelpShowActivity.class);
    }

    private static MotionEvent touch(int action) {
        // A touch at (1, 1) with meta state 0, whose down time and event time are both now.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0);
    }

    private static MenuActivity pickLanguage(MenuActivity menu, int position) {
        ListView list = openList(menu.findViewById(R.id.editLanguage));
        // The position is the row index in the list order checked below; for example 5 is Deutsch
        // and 9 is ไทย.
        list.performItemClick(null, position, 0);
        // The posted work must run before the menu can report that it is finishing.
        idle();
        assertTrue(menu.isFinishing());
        return follow(menu, MenuActivity.class);
    }

    private static String firstBeltList(MenuActivity menu) {
        menu.findViewById(R.id.menu_calculate_button).performClick();
        CalculatorActivity calculator = follow(menu, CalculatorActivity.class);
        // toString gives the "[a, b]" form that the tests compare as text.
        return shown(openList(calculator.findViewById(R.id.editBeltType1))).toString();
    }

    @Test
    public void languagePickStoresItAndListsThatLanguagesRows() {
        MenuActivity menu = startMenu();
        // This order fixes the positions used below: 0 gives "jp", 1 gives "uk", 5 gives "de" and
        // 9 gives "th".
        assertEquals(Arrays.asList("日本語", "English (UK)", "English (US)", "中文(简体)", "中文(繁體)",
                "Deutsch", "Français", "Español", "Русский", "ไทย"),
                shown(openList(menu.findViewById(R.id.editLanguage))));

        MenuActivity german = pickLanguage(menu, 5);
        assertEquals("de", setting("LangType"));
        // After the pick, the belt rows come from the German rows, tagged [de].
        assertEquals("[V-belts [de], Flat belts [de]]", firstBeltList(german));

        MenuActivity japanese = pickLanguage(german, 0);
        assertEquals("jp", setting("LangType"));
        assertEquals("[V-belts [jp], Flat belts [jp]]", firstBeltList(japanese));

        MenuActivity british = pickLanguage(japanese, 1);
        assertEquals("uk", setting("LangType"));
        // The British pick also sets Locale.UK in the new menu's resource configuration, beyond
        // the stored setting.
        assertEquals(Locale.UK, british.getResources().getConfiguration().locale);
    }

    @Test
    public void thaiHidesTheHelpButton() {
        MenuActivity thai = pickLanguage(startMenu(), 9);
        assertEquals("th", setting("LangType"));
        // INVISIBLE rather than GONE, so the button still keeps its place in the layout.
        assertEquals(View.INVISIBLE, thai.findViewById(R.id.help_button).getVisibility());
    }

    /** Back on the menu, then the exit dialog's button; whether the menu and launcher finished. */
    private static String backThen(int button) {
        BandoActivity bando = startBando();
        MenuActivity menu = follow(bando, MenuActivity.class);
        // The back key brings up the exit dialog rather than leaving at once.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        latestDialog().getButton(button).performClick();
        idle();
        // Joins the two finishing flags, menu first and launcher second, so each test checks both
        // with one string.
        return menu.isFinishing() + " " + bando.isFinishing();
    }

    @Test
    public void backThenOkClosesMenuAndLauncher() {
        assertEquals("true true", backThen(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void backThenCancelKeepsTheApp() {
        assertEquals("false false", backThen(AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void helpImageFillsElevenTwelfthsOfTheScreen() {
        MenuActivity menu = startMenu();
        menu.findViewById(R.id.help_button).performClick();
        HelpShowActivity help = follow(menu, HelpShowActivity.class);
        DisplayMetrics metrics = help.getResources().getDisplayMetrics();
        ImageView image = help.findViewById(R.id.help_image_view);
        // Integer division: for a 320-pixel width the expected width is 3520 / 12 = 293.
        assertEquals(11 * metrics.widthPixels / 12, image.getLayoutParams().width);
        // the placeholder is 240 x 360 pixels
        assertEquals(image.getLayoutParams().width * 1.5, image.getLayoutParams().height, 1.0);
    }
}
