/*
 * Runs the title menu screen. onCreate builds the TitleViews, creates a LanguageDatabase, and then
 * calls applyLanguage, which stores the current resource Configuration in a field. Because the
 * help button's setup reads that field's locale, applyLanguage must come first. The calculator,
 * weight and help buttons each start their own activity. The back key opens an exit confirmation
 * whose OK button sends an "ExitApp" broadcast and finishes this activity.
 */
package bando.tensionmaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.database.LanguageDatabase;
import ui.views.TitleViews;

import bando.tensionmaster.R;
import bando.tensionmaster.util.BaseActivity;
import bando.tensionmaster.util.FieldDropdownListener;

public class MenuActivity extends BaseActivity {

	private TitleViews menuViews;
	private FieldDropdownListener languageSwitcher;

	TextView calculatorButton = null;
	TextView weightButton = null;

	public Configuration configuration;

	private Button helpButton = null;

	/**
	 * OK dismisses the dialog and then calls exitApp; Cancel only dismisses it and leaves the menu
	 * open.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_message);
		builder.setTitle(R.string.calculator_label);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitApp();
			}

		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void exitApp() {

		// The broadcast carries only the plain action string ExitApp, with no extras, and goes to
		// any receiver registered for that action. This activity then closes itself through the
		// superclass finish.
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		sendBroadcast(intent);
		super.finish();
	}

	/**
	 * Needs menuViews to exist already, because the language input and its label come from it. The
	 * same Configuration object is kept in the field, handed to FieldDropdownListener, and then
	 * written back into the resources with the current display metrics.
	 */
	public void applyLanguage() {
		getSharedPreferences("language_choice", MODE_PRIVATE);
		Resources resources = getResources();
		configuration = resources.getConfiguration();
		languageSwitcher = new FieldDropdownListener(MenuActivity.this,
				menuViews.languageInput, menuViews.languageKeyLabel, configuration);
		menuViews.languageInput.setOnClickListener(languageSwitcher);
	
		DisplayMetrics dm = resources.getDisplayMetrics();
		resources.updateConfiguration(configuration, dm);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_screen);

		menuViews = new TitleViews(this);

		new LanguageDatabase(this);
	
		// This must run before the locale check below, because that check reads the configuration
		// field that applyLanguage assigns.
		applyLanguage();
		
		helpButton = (Button) findViewById(R.id.help_button);
		
		// For Thai the button is INVISIBLE rather than GONE, so it still takes up its place in the
		// layout, and it gets no listeners.
		if("th".equals(configuration.locale.getLanguage())){
			helpButton.setVisibility(View.INVISIBLE);
		}else{
			helpButton.setVisibility(View.VISIBLE);
			// Swaps the button background between the active and default images on press and
			// release. Returning false leaves the event unconsumed, so the click listener below
			// still fires.
			helpButton.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.active_help);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.default_help);
					}
					return false;
				}
			});
			helpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					
					intent.setClass(MenuActivity.this, HelpShowActivity.class);
					
					MenuActivity.this.startActivity(intent);
				}
			});
		}
		

		calculatorButton = (TextView) findViewById(R.id.menu_calculate_button);
		calculatorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this, CalculatorActivity.class);
				MenuActivity.this.startActivity(intent);
			}
		});

		weightButton = (TextView) findViewById(R.id.menu_weight_button);
		weightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this,
						WeightCalculatorActivity.class);
				
				MenuActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * The back key shows the exit dialog and moves the task to the background. Returning true
	 * stops the default back handling, so the activity is not finished here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.showExitDialog();

			this.moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.exit_menu_item) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
