/*
 * Drives the calculator screen as a user does. It is opened from the menu with a chosen Language
 * setting, a belt is picked level by level from dropdown lists, and the span plus a force or
 * frequency is typed and computed. The tests then save results and open the recommended-tension
 * screen. Belt names carry a " [jp]" suffix because the data rows are the jp ones, and the
 * expected frequencies are worked out in the comments beside them.
 */
package bando.tensionmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import bando.tensionmaster.R;
import bando.tensionmaster.util.UserInfoDbHelper;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest extends AppHarness {

    /**
     * Goes through the launcher and menu, writing languageSetting into M_Setting before the menu
     * button is pressed so the calculator reads it on start; "true" means comma decimals.
     */
    static CalculatorActivity openCalculator(String languageSetting) {
        return openFromMenu(R.id.menu_calculate_button, CalculatorActivity.class, languageSetting);
    }

    /** Span into input6 and force into input8, then compute. */
    static void computeFromForce(CalculatorActivity calc, String span, String force) {
        // The computed frequency lands in input7, which is where the tests read it.
        compute(calc, R.id.input6, span, R.id.input8, force);
    }

    /** Picks the first three levels by their names in the jp rows. */
    static void chooseThree(CalculatorActivity calc, String level1, String level2, String level3) {
        // Each pick must follow the one above it, because a level's list depends on the choice
        // above and a new pick clears every lower level.
        pick(calc.findViewById(R.id.editBeltType1), level1 + " [jp]");
        pick(calc.findViewById(R.id.editBeltType2), level2 + " [jp]");
        pick(calc.findViewById(R.id.editBeltType3), level3 + " [jp]");
    }

    /** Picks level 1 "V-belts" and level 2 "Wrapped", then the given level 3 and belt. */
    static void chooseWrapped(CalculatorActivity calc, String level3, String belt) {
        chooseThree(calc, "V-belts", "Wrapped", level3);
        // Only this path has a level 4; raw-edge belts end at level 3.
        pick(calc.findViewById(R.id.editBeltType4), belt + " [jp]");
    }

    @Test
    public void beltsAreChosenLevelByLevel() {
        // Level 1 offers exactly two entries, and after V-belts level 2 lists only its two
        // children.
        CalculatorActivity calc = openCalculator("false");
        assertEquals(Arrays.asList("V-belts [jp]", "Flat belts [jp]"),
                shown(openList(calc.findViewById(R.id.editBeltType1))));
        pick(calc.findViewById(R.id.editBeltType1), "V-belts [jp]");
        assertEquals(Arrays.asList("Wrapped [jp]", "Raw edge [jp]"),
                shown(openList(calc.findViewById(R.id.editBeltType2))));
        pick(calc.findViewById(R.id.editBeltType2), "Wrapped [jp]");
        pick(calc.findViewById(R.id.editBeltType3), "Classic [jp]");
        assertEquals(Arrays.asList("A-section [jp]", "B-section [jp]"),
                shown(openList(calc.findViewById(R.id.editBeltType4))));
        pick(calc.findViewById(R.id.editBeltType4), "A-section [jp]");

        // Each picked level fills the key field beside it; the four keys are joined with spaces so
        // one assertion covers them all.
        assertEquals("1 11 111 5", text(calc, R.id.editKeyBeltType1) + " " + text(calc, R.id.editKeyBeltType2)
                + " " + text(calc, R.id.editKeyBeltType3) + " " + text(calc, R.id.editKeyBeltType4));
        // For this belt the width is fixed text and the field cannot take focus, so it cannot be
        // typed over.
        assertEquals("W = 1", text(calc, R.id.editWidth));
        assertFalse(calc.findViewById(R.id.editWidth).isFocusable());

        // a new pick above clears every level below it
        pick(calc.findViewById(R.id.editBeltType1), "Flat belts [jp]");
        // Picking Flat belts replaces key 1 and empties levels 2 to 4, their keys and the width.
        assertEquals("2", text(calc, R.id.editKeyBeltType1));
        for (int id : new int[]{R.id.editBeltType2, R.id.editKeyBeltType2, R.id.editBeltType3,
                R.id.editKeyBeltType3, R.id.editBeltType4, R.id.editKeyBeltType4, R.id.editWidth}) {
            assertEquals("", text(calc, id));
        }
    }

    @Test
    public void withoutLevelThreeRowsTheBeltIsPickedThere() {
        CalculatorActivity calc = openCalculator("false");
        pick(calc.findViewById(R.id.editBeltType1), "V-belts [jp]");
        pick(calc.findViewById(R.id.editBeltType2), "Raw edge [jp]");
        // Raw edge has no group rows at level 3, so level 3 lists the belt itself.
        assertEquals(Arrays.asList("AX [jp]"), shown(openList(calc.findViewById(R.id.editBeltType3))));
        pick(calc.findViewById(R.id.editBeltType3), "AX [jp]");
        assertEquals("74", text(calc, R.id.editKeyBeltType3));
        // Level 4 gets "-" and key 0 instead of staying empty, while the width is still filled
        // from the belt.
        assertEquals("-", text(calc, R.id.editBeltType4));
        assertEquals("0", text(calc, R.id.editKeyBeltType4));
        assertEquals("W = 1", text(calc, R.id.editWidth));
    }

    @Test
    public void aFallbackBeltsWidthIsPickedFromTheList() {
        // Flat 90 has no fixed width, so the width field becomes a list. Each pick writes a label
        // and a key, and a later pick replaces both; the 6 in the comment below is that rib count.
        CalculatorActivity calc = openCalculator("false");
        chooseThree(calc, "Flat belts", "Polyester", "Flat 90");
        View width = calc.findViewById(R.id.editWidth);
        pick(width, "10 ribs");
        assertEquals("10 ribs|3", text(calc, R.id.editWidth) + "|" + text(calc, R.id.editKeyWidth));
        pick(width, "6 ribs");
        assertEquals("6 ribs|2", text(calc, R.id.editWidth) + "|" + text(calc, R.id.editKeyWidth));
        computeFromForce(calc, "500", "100");
        // 1/(2 * 0.5) * sqrt(100 / (500 * 0.0002 + 1.0) / (0.05 * 6) * 1000) / (1.76 * 0.3^-0.12)
        assertEquals("270.70", text(calc, R.id.input7));
    }

    @Test
    public void beltWidthFollowsTheBeltsW() {
        CalculatorActivity calc = openCalculator("false");
        chooseWrapped(calc, "Classic", "B-section");
        View width = calc.findViewById(R.id.editWidth);
        // A belt with its own W keeps the width field editable and gives it no click list.
        assertTrue(width.isFocusable());
        assertFalse(width.hasOnClickListeners());

        // Choosing again from level 1 switches to SPZ, and its width field now opens the
        // three-entry rib list.
        chooseWrapped(calc, "Narrow", "SPZ");
        assertEquals(Arrays.asList("3 ribs", "6 ribs", "10 ribs"), shown(openList(width)));
        pick(width, "6 ribs");
        assertEquals("6 ribs", text(calc, R.id.editWidth));
        assertEquals("2", text(calc, R.id.editKeyWidth));
        computeFromForce(calc, "500", "100");
        // m0 0.03 times the list's width 6
        assertEquals("353.69", text(calc, R.id.input7));
    }

    @Test
    public void forceGivesFrequencyAndFrequencyGivesForce() {
        // a device whose own language writes decimal commas, with the point setting
        Locale.setDefault(Locale.GERMANY);
        // The "false" setting keeps decimal points even on a German device, for both the typed 100
        // and the shown result.
        CalculatorActivity calc = openCalculator("false");
        chooseWrapped(calc, "Classic", "A-section");
        computeFromForce(calc, "500", "100");
        // 1/(2 * 0.5) * sqrt(100 / (500 * 0.0004 + 0.8) / 0.1 * 1000) / (1.76 * 0.1^-0.12)
        assertEquals("431.01", text(calc, R.id.input7));
        // After a compute the compute button stays disabled and save (button_131) becomes
        // available.
        assertFalse(calc.findViewById(R.id.button_129).isEnabled());
        assertTrue(calc.findViewById(R.id.button_131).isEnabled());

        // the first reset keeps the force and clears the frequency
        calc.findViewById(R.id.button1).performClick();
        assertEquals("", text(calc, R.id.input7));
        assertEquals("100", text(calc, R.id.input8));
        assertTrue(calc.findViewById(R.id.button_129).isEnabled());

        // Clearing the force and typing the earlier frequency back computes the force, which
        // returns the original 100 to two decimals; the two directions invert each other.
        type(calc, R.id.input8, "");
        type(calc, R.id.input7, "431.01");
        calc.findViewById(R.id.button_129).performClick();
        assertEquals("100.00", text(calc, R.id.input8));

        // the second reset keeps the frequency and clears the force
        calc.findViewById(R.id.button2).performClick();
        assertEquals("431.01", text(calc, R.id.input7));
        assertEquals("", text(calc, R.id.input8));
    }

    @Test
    public void spanBeyondSbAndWideBeltsTakeTheirBranches() {
        CalculatorActivity calc = openCalculator("false");
        chooseWrapped(calc, "Classic", "A-section");
        computeFromForce(calc, "1200", "100");
        // beyond SB 1000 the coefficient is b1 = 1.2
        assertEquals("163.94", text(calc, R.id.input7));

        chooseWrapped(calc, "Classic", "B-section");
        // The B-section width field is editable, so 5000 replaces its fixed W; each field is then
        // set by hand with the frequency emptied, so only the force is given.
        type(calc, R.id.editWidth, "5000");
        type(calc, R.id.input6, "1000");
        type(calc, R.id.input7, "");
        type(calc, R.id.input8, "100");
        calc.findViewById(R.id.button_129).performClick();
        // w = 0.02 * 5000 = 100, and 100 * 1 m is not below 60: no correction
        assertEquals("14.43", text(calc, R.id.input7));
    }

    @Test
    public void anEditAfterAResultClearsIt() {
        CalculatorActivity calc = openCalculator("false");
        chooseWrapped(calc, "Classic", "A-section");
        computeFromForce(calc, "500", "100");
        // Changing the span after a result empties the computed frequency and flips the buttons
        // back: compute is enabled again and save is disabled.
        type(calc, R.id.input6, "600");
        assertEquals("", text(calc, R.id.input7));
        assertTrue(calc.findViewById(R.id.button_129).isEnabled());
        assertFalse(calc.findViewById(R.id.button_131).isEnabled());
    }

    @Test
    public void anEditClearsTheLatestResultNotATypedValue() {
        CalculatorActivity calc = openCalculator("false");
        chooseWrapped(calc, "Classic", "A-section");
        computeFromForce(calc, "500", "100");
        // A value typed over the computed frequency is kept, and the force just computed from it
        // is cleared by the span edit.
        assertEquals("400|", typeComputeAndEditSpan(calc, R.id.input7, "400", R.id.input8, R.id.input6, "600"));
        // This compute rebuilds the force from the typed 400, so the reverse case starts from a
        // full pair.
        calc.findViewById(R.id.button_129).performClick();
        assertEquals("50|", typeComputeAndEditSpan(calc, R.id.input8, "50", R.id.input7, R.id.input6, "700"));
    }

    @Test
    public void missingInputsShowTheirAlerts() {
        // The alerts follow the order of what is missing: no belt, then only level 1, then no
        // span. A span of zero gives the same alert as no span.
        CalculatorActivity calc = openCalculator("false");
        calc.findViewById(R.id.button_129).performClick();
        assertEquals(calc.getString(R.string.toast_first), latestDialogMessage());

        pick(calc.findViewById(R.id.editBeltType1), "V-belts [jp]");
        calc.findViewById(R.id.button_129).performClick();
        assertEquals(calc.getString(R.string.toast_second), latestDialogMessage());

        chooseWrapped(calc, "Classic", "A-section");
        type(calc, R.id.input8, "100");
        calc.findViewById(R.id.button_129).performClick();
        assertEquals(calc.getString(R.string.toast_fifth), latestDialogMessage());
        computeFromForce(calc, "0.0", "100");
        assertEquals(calc.getString(R.string.toast_fifth), latestDialogMessage());

        // With neither force nor frequency, the input-error alert shows and the frequency field
        // stays empty.
        computeFromForce(calc, "500", "");
        assertEquals(calc.getString(R.string.toast_inputerror), latestDialogMessage());
        assertEquals("", text(calc, R.id.input7));
    }

    @Test
    public void commaSettingReadsAndShowsCommaDecimals() {
        // With the "true" setting, "." groups thousands and "," marks decimals, both when input is
        // read and when the result is written.
        CalculatorActivity calc = openCalculator("true");
        chooseWrapped(calc, "Classic", "A-section");
        computeFromForce(calc, "500", "1.234,5");
        // the force read as 1234.5
        assertEquals("1.514,37", text(calc, R.id.input7));
    }

    @Test
    public void saveStoresOneResult() {
        CalculatorActivity calc = openCalculator("false");
        chooseWrapped(calc, "Classic", "A-section");
        computeFromForce(calc, "500", "100");
        // Saving disables the save button, and the table then holds exactly one row.
        calc.findViewById(R.id.button_131).performClick();
        assertFalse(calc.findViewById(R.id.button_131).isEnabled());

        try (Cursor c = UserInfoDbHelper.getInstance(calc).getReadableDatabase()
                .rawQuery("select Id, Results from M_Results", null)) {
            assertEquals(1, c.getCount());
            c.moveToNext();
            // The Id is "ID" plus 14 digits. Results joins, with ";", the date-time, belt name,
            // width label and value, span, frequency and force, each with its unit.
            assertTrue(c.getString(0).matches("ID\\d{14}"));
            assertTrue(c.getString(1), c.getString(1).matches(
                    "\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d;A-section;W = ;1;500;mm;431.01;Hz;100;N"));
        }
        // button_132 leads to the saved-data screen.
        calc.findViewById(R.id.button_132).performClick();
        follow(calc, DataShowActivity.class);
    }

    private static TensionRecommendActivity recommend(CalculatorActivity calc) {
        // button_130 opens the recommendation screen for the belt chosen at that moment, so each
        // call starts a new one.
        calc.findViewById(R.id.button_130).performClick();
        return follow(calc, TensionRecommendActivity.class);
    }

    /**
     * Each row is built from the adapter and its four columns are joined with "|", so empty
     * columns show as adjacent bars.
     */
    private static String row(TensionRecommendActivity screen, int position) {
        android.widget.ListView list = screen.findViewById(R.id.tensions_list_view);
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.first_name_text) + "|" + text(row, R.id.second_name_text) + "|"
                + text(row, R.id.third_name_text) + "|" + text(row, R.id.fourth_name_text);
    }

    /**
     * This overload reads from a row view, whereas the inherited text reads from an Activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recommendedTensionsAreLaidOutByIdRange() {
        CalculatorActivity calc = openCalculator("false");
        chooseWrapped(calc, "Classic", "A-section");
        TensionRecommendActivity small = recommend(calc);
        // The header repeats the four chosen levels. For this belt the second column is headed
        // char_belt, the third is gone, and each row holds a condition with one value.
        assertEquals("V-belts [jp]|Wrapped [jp]|Classic [jp]|A-section [jp]", text(small, R.id.textView1)
                + "|" + text(small, R.id.textView2) + "|" + text(small, R.id.textView3) + "|" + text(small, R.id.textView4));
        assertEquals(small.getString(R.string.char_belt), text(small, R.id.second_name_text));
        assertEquals(View.GONE, small.findViewById(R.id.third_name_text).getVisibility());
        assertEquals("New belt|350||", row(small, 0));
        assertEquals("Used belt|300||", row(small, 1));

        // A narrow belt switches the layout to four headings and the cava caption, and the belt
        // name appears only on the first row.
        chooseWrapped(calc, "Narrow", "SPZ");
        TensionRecommendActivity narrow = recommend(calc);
        assertEquals(narrow.getString(R.string.char_cava), text(narrow, R.id.second_name_text));
        assertEquals(narrow.getString(R.string.char_typical_belt), text(narrow, R.id.fourth_name_text));
        assertEquals(View.VISIBLE, narrow.findViewById(R.id.cava_text).getVisibility());
        assertEquals("SPZ|280|240|200", row(narrow, 0));
        assertEquals("|260|220|180", row(narrow, 1));
    }

    @Test
    public void fallbackBeltsRecommendByTheirLevelThreeKey() {
        CalculatorActivity calc = openCalculator("false");
        // This belt was picked at level 3, so level 4 holds key 0; its table uses the a50 heading
        // and the poly25 caption and has three rows.
        chooseThree(calc, "V-belts", "Raw edge", "AX");
        TensionRecommendActivity screen = recommend(calc);
        assertEquals(screen.getString(R.string.char_a50), text(screen, R.id.second_name_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.poly25_text).getVisibility());
        assertEquals("AX|400|340|300", row(screen, 0));
        assertEquals("|380|320|280", row(screen, 1));
        assertEquals("||360|300", row(screen, 2));
    }

    @Test
    public void beltWithoutTensionsShowsNoDataDialog() {
        CalculatorActivity calc = openCalculator("false");
        // SPA has no tension rows: the screen still opens, shows the no_data alert, and leaves the
        // cava caption hidden.
        chooseWrapped(calc, "Narrow", "SPA");
        TensionRecommendActivity screen = recommend(calc);
        assertEquals(screen.getString(R.string.no_data), latestDialogMessage());
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.cava_text).getVisibility());
    }
}
