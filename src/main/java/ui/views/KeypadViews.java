/*
 * Binds the keypad screen's inputs and buttons from the current activity's layout into public
 * fields, looking them up once at construction, which must follow setContentView. It reuses ids
 * that FormViews also binds; e.g. input6 is fifthInput there and massInput here, so both holders
 * share those widgets on the same layout.
 */
package ui.views;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import bando.tensionmaster.activity.R;

public class KeypadViews {

    public EditText massInput;
    public EditText diameterInput;
    public EditText frequencyInput;
    public EditText forceInput;
    public Button clearFrequencyButton;
    public Button clearForceButton;
    public Button computeButton;
    public Button saveButton;
    public Button savedDataButton;

    public KeypadViews(Activity activity) {
        massInput = (EditText) activity.findViewById(R.id.input6);
        clearFrequencyButton = (Button) activity.findViewById(R.id.button1);
        diameterInput = (EditText) activity.findViewById(R.id.input7);
        clearForceButton = (Button) activity.findViewById(R.id.button2);
        frequencyInput = (EditText) activity.findViewById(R.id.input8);
        forceInput = (EditText) activity.findViewById(R.id.input5);
        computeButton = (Button) activity.findViewById(R.id.button_129);
        saveButton = (Button) activity.findViewById(R.id.button_131);
        savedDataButton = (Button) activity.findViewById(R.id.button_132);
    }
}
