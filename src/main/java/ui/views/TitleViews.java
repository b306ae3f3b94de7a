/*
 * Binds the language input and its label from the current activity's layout by id, once, at
 * construction.
 */
package ui.views;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import bando.tensionmaster.activity.R;

public class TitleViews {

    public EditText languageInput;
    public TextView languageKeyLabel;

    public TitleViews(Activity activity) {
        languageInput = (EditText) activity.findViewById(R.id.editLanguage);
        languageKeyLabel = (TextView) activity.findViewById(R.id.inputText3);
    }
}
