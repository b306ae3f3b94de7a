package ui.views;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import bando.tensionmaster.activity.R;

public class TitleViews {

    public EditText inputField;
    public TextView titleLabel;

    public TitleViews(Activity activity) {
        inputField = (EditText) activity.findViewById(R.id.editLanguage);
        titleLabel = (TextView) activity.findViewById(R.id.inputText3);
    }
}
