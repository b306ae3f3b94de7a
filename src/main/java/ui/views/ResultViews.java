package ui.views;

import android.app.Activity;
import android.widget.TextView;

import bando.tensionmaster.activity.R;

public class ResultViews {

    public TextView textOne;
    public TextView textTwo;
    public TextView textThree;
    public TextView textFour;

    public ResultViews(Activity activity) {
        textOne = (TextView) activity.findViewById(R.id.textView1);
        textTwo = (TextView) activity.findViewById(R.id.textView2);
        textThree = (TextView) activity.findViewById(R.id.textView3);
        textFour = (TextView) activity.findViewById(R.id.textView4);
    }
}
