/*
 * Exercises the weight calculator. The tests compute a frequency from mass, span and tension and
 * then a tension back, check that edits clear stale results, check the alert for each missing
 * input and check the comma-decimal setting. They also save a result and find it listed on the
 * saved-data screen. openWeight opens the screen from the menu with a setting string: the tests
 * pass "false" for point decimals and "true" for comma decimals.
 */
package bando.tensionmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import bando.tensionmaster.R;
import bando.tensionmaster.util.UserInfoDbHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeightCalculatorActivityTest extends AppHarness {

    static WeightCalculatorActivity openWeight(String languageSetting) {
        return openFromMenu(R.id.menu_weight_button, WeightCalculatorActivity.class, languageSetting);
    }

    /** Mass into input6, span into input7 and tension into input5, then compute. */
    static void computeFromTension(WeightCalculatorActivity weight, String mass, String span, String tension) {
        type(weight, R.id.input6, mass);
        compute(weight, R.id.input7, span, R.id.input5, tension);
    }

    @Test
    public void tensionGivesFrequencyAndBack() {
        // a device whose own language writes decimal commas, with the point setting
        Locale.setDefault(Locale.GERMANY);
        WeightCalculatorActivity weight = openWeight("false");
        computeFromTension(weight, "1", "500", "100");
        assertEquals("179.67", text(weight, R.id.input8));
        // button_129 stays disabled while a result is shown.
        assertFalse(weight.findViewById(R.id.button_129).isEnabled());

        // the tension's reset keeps the frequency
        weight.findViewById(R.id.button2).performClick();
        assertEquals("", text(weight, R.id.input5));
        assertEquals("179.67", text(weight, R.id.input8));
        weight.findViewById(R.id.button_129).performClick();
        // (2 * 0.5)^2 * (179.67 * 1.76)^2 * 1 / 1000, rounded to two places
        assertEquals("99.99", text(weight, R.id.input5));

        // the frequency's reset keeps the tension
        weight.findViewById(R.id.button1).performClick();
        assertEquals("", text(weight, R.id.input8));
        assertEquals("99.99", text(weight, R.id.input5));
    }

    @Test
    public void heavyLongBeltsSkipTheCorrection() {
        WeightCalculatorActivity weight = openWeight("false");
        computeFromTension(weight, "100", "1000", "400");
        // 100 g/m * 1 m is not below 60: sqrt(400 / 100 * 1000) / 2
        assertEquals("31.62", text(weight, R.id.input8));
    }

    @Test
    public void anEditAfterAResultClearsIt() {
        WeightCalculatorActivity weight = openWeight("false");
        computeFromTension(weight, "1", "500", "100");
        // Editing the span clears the computed frequency, enables button_129 again and leaves
        // button_131 disabled, as there is no result to save.
        type(weight, R.id.input7, "600");
        assertEquals("", text(weight, R.id.input8));
        assertTrue(weight.findViewById(R.id.button_129).isEnabled());
        assertFalse(weight.findViewById(R.id.button_131).isEnabled());
    }

    @Test
    public void anEditClearsTheLatestResultNotATypedValue() {
        WeightCalculatorActivity weight = openWeight("false");
        computeFromTension(weight, "1", "500", "100");
        // The same helper runs with input8 and input5 swapped, so the rule is checked for both
        // directions of the calculation.
        assertEquals("150|", typeComputeAndEditSpan(weight, R.id.input8, "150", R.id.input5, R.id.input7, "600"));
        weight.findViewById(R.id.button_129).performClick();
        assertEquals("50|", typeComputeAndEditSpan(weight, R.id.input5, "50", R.id.input8, R.id.input7, "700"));
    }

    @Test
    public void missingInputsShowTheirAlerts() {
        WeightCalculatorActivity weight = openWeight("false");
        type(weight, R.id.input7, "500");
        type(weight, R.id.input5, "100");
        weight.findViewById(R.id.button_129).performClick();
        assertEquals(weight.getString(R.string.warning_mass), latestDialogMessage());
        // A mass of zero counts as missing and gives the same alert as an empty field.
        type(weight, R.id.input6, "0.0");
        weight.findViewById(R.id.button_129).performClick();
        assertEquals(weight.getString(R.string.warning_mass), latestDialogMessage());

        type(weight, R.id.input6, "1");
        // With mass present but the span emptied, the span's own alert appears.
        type(weight, R.id.input7, "");
        weight.findViewById(R.id.button_129).performClick();
        assertEquals(weight.getString(R.string.warning_diameter), latestDialogMessage());

        type(weight, R.id.input7, "500");
        type(weight, R.id.input5, "");
        weight.findViewById(R.id.button_129).performClick();
        assertEquals(weight.getString(R.string.warning_both), latestDialogMessage());
        // A lone "." counts as an empty tension, just like "", when the frequency is empty too.
        type(weight, R.id.input5, ".");
        weight.findViewById(R.id.button_129).performClick();
        assertEquals(weight.getString(R.string.warning_both), latestDialogMessage());
    }

    @Test
    public void commaSettingReadsCommaDecimals() {
        WeightCalculatorActivity weight = openWeight("true");
        // With the comma setting, "0,5" is read as 0.5, and the result is written with a comma as
        // well.
        computeFromTension(weight, "0,5", "500", "100");
        // mass 0.5: sqrt(100 / 0.5 * 1000) / (1.76 * 0.5^-0.12)
        assertEquals("233,82", text(weight, R.id.input8));
    }

    @Test
    public void saveStoresOneResultThatSavedDataLists() throws Exception {
        WeightCalculatorActivity weight = openWeight("false");
        computeFromTension(weight, "1", "500", "100");
        // Cut down to the whole second, because the stored time has no milliseconds; for example
        // 12:00:05.700 becomes 12:00:05.000, so a save later in that second still passes >=
        // before.
        long before = System.currentTimeMillis() / 1000 * 1000;
        weight.findViewById(R.id.button_131).performClick();
        long after = System.currentTimeMillis();
        // button_131 turns off after one save, which is why the table holds exactly one row.
        assertFalse(weight.findViewById(R.id.button_131).isEnabled());

        String record;
        try (Cursor c = UserInfoDbHelper.getInstance(weight).getReadableDatabase()
                .rawQuery("select Id, Results from M_Results", null)) {
            assertEquals(1, c.getCount());
            c.moveToNext();
            // The Id is "ID" followed by 14 digits.
            assertTrue(c.getString(0).matches("ID\\d{14}"));
            record = c.getString(1);
        }
        assertTrue(record, record.matches(
                "\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d;1;g/m;500;mm;179.67;Hz;100;N"));
        // the save time, on the 24-hour clock
        long saved = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(record.substring(0, 19)).getTime();
        assertTrue(record, saved >= before && saved <= after);

        // button_132 opens DataShowActivity, the saved-data list.
        weight.findViewById(R.id.button_132).performClick();
        DataShowActivity data = follow(weight, DataShowActivity.class);
        ListView list = data.findViewById(R.id.lv);
        // getView builds the first row, whose contentTV must show the stored record text
        // unchanged.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.contentTV);
        assertEquals(record, row.getText().toString());
    }
}
