package ui.views;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import bando.tensionmaster.activity.R;

public class KeypadViews {

    public EditText input1;
    public EditText input2;
    public EditText input3;
    public EditText input4;
    public Button startButton;
    public Button stopButton;
    public Button button1;
    public Button button2;
    public Button button3;

    public KeypadViews(Activity activity) {
        input1 = (EditText) activity.findViewById(R.id.input6);
        startButton = (Button) activity.findViewById(R.id.button1);
        input2 = (EditText) activity.findViewById(R.id.input7);
        stopButton = (Button) activity.findViewById(R.id.button2);
        input3 = (EditText) activity.findViewById(R.id.input8);
        input4 = (EditText) activity.findViewById(R.id.input5);
        button1 = (Button) activity.findViewById(R.id.button_129);
        button2 = (Button) activity.findViewById(R.id.button_131);
        button3 = (Button) activity.findViewById(R.id.button_132);
    }
}
