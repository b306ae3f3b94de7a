/*
 * Binds the four result text views of the current activity's layout by id, once at construction,
 * so callers can write results into them; it must be built after setContentView.
 */
package ui.views;

import android.app.Activity;
import android.widget.TextView;

import bando.tensionmaster.activity.R;

public class ResultViews {

    public TextView beltType1Text;
    public TextView beltType2Text;
    public TextView beltType3Text;
    public TextView typeNameText;

    public ResultViews(Activity activity) {
        beltType1Text = (TextView) activity.findViewById(R.id.textView1);
        beltType2Text = (TextView) activity.findViewById(R.id.textView2);
        beltType3Text = (TextView) activity.findViewById(R.id.textView3);
        typeNameText = (TextView) activity.findViewById(R.id.textView4);
    }
}
