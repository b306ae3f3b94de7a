/*
 * Looks up the form widgets of the current activity's layout by id and exposes them as public
 * fields for other code to read and wire. The activity must have set its content view first, since
 * a view missing from the layout leaves its field null. Several ids are the same ones KeypadViews
 * binds: input6, input7, input8, button1, button2 and button_129 to button_132. Built on the same
 * layout, both holders point at the same widgets.
 */
package ui.views;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bando.tensionmaster.activity.R;

public class FormViews {

    public EditText firstInput;
    public EditText secondInput;
    public EditText thirdInput;
    public EditText fourthInput;
    public EditText fifthInput;
    public EditText sixthInput;
    public EditText seventhInput;
    public EditText eighthInput;
    public TextView firstLabel;
    public TextView secondLabel;
    public TextView thirdLabel;
    public TextView fourthLabel;
    public TextView eighthLabel;
    public Button button129;
    public Button button130;
    public Button button131;
    public Button button132;
    public Button firstButton;
    public Button secondButton;

    /**
     * All lookups happen once, here, so the fields keep these views even if the activity later
     * changes its content view; labels exist only for the first four inputs and the width input.
     */
    public FormViews(Activity activity) {
        firstInput = (EditText) activity.findViewById(R.id.editBeltType1);
        firstLabel = (TextView) activity.findViewById(R.id.editKeyBeltType1);
        secondInput = (EditText) activity.findViewById(R.id.editBeltType2);
        secondLabel = (TextView) activity.findViewById(R.id.editKeyBeltType2);
        thirdInput = (EditText) activity.findViewById(R.id.editBeltType3);
        thirdLabel = (TextView) activity.findViewById(R.id.editKeyBeltType3);
        fourthInput = (EditText) activity.findViewById(R.id.editBeltType4);
        fourthLabel = (TextView) activity.findViewById(R.id.editKeyBeltType4);
        fifthInput = (EditText) activity.findViewById(R.id.input6);
        firstButton = (Button) activity.findViewById(R.id.button1);
        sixthInput = (EditText) activity.findViewById(R.id.input7);
        secondButton = (Button) activity.findViewById(R.id.button2);
        seventhInput = (EditText) activity.findViewById(R.id.input8);
        eighthInput = (EditText) activity.findViewById(R.id.editWidth);
        eighthLabel = (TextView) activity.findViewById(R.id.editKeyWidth);
        button129 = (Button) activity.findViewById(R.id.button_129);
        button130 = (Button) activity.findViewById(R.id.button_130);
        button131 = (Button) activity.findViewById(R.id.button_131);
        button132 = (Button) activity.findViewById(R.id.button_132);
    }
}
