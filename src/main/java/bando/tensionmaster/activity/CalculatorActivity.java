/*
 * Converts between belt vibration frequency and belt tension force, using the span, the width and
 * a coefficient set looked up for the chosen belt type, and can store the shown pair as one
 * semicolon-separated record. The compute button must produce a non-zero result before the save
 * button is enabled, and saving disables save again. Three TextWatcher classes adapt separators to
 * the language setting. On an edit they clear the computed value and switch compute back on.
 * Shared flags tell each watcher when the code itself is rewriting a field, so one programmatic
 * change does not set off another.
 */
package bando.tensionmaster.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.database.TensionDataReader;

import bando.tensionmaster.R;
import bando.tensionmaster.util.DensityUtil;
import bando.tensionmaster.util.FieldDropdownListener;
import bando.tensionmaster.util.UserInfoDbHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import ui.views.FormViews;

/**
 * Calculator screen: computes the belt frequency from the tension force
 * or the tension force from the frequency and stores the result.
 */
public class CalculatorActivity extends Activity
{
	/**
	 * Holds the activity itself; it is used to reach the window service and, when saving, to
	 * obtain the UserInfoDbHelper instance.
	 */
	Context context = null;
	/** database handle passed on when a result is stored */
	SQLiteDatabase sqliteDb = null;
	
	/** views of the calculator layout */
	private FormViews views;
	
	/**
	 * Nothing in this class assigns this field, so every FieldDropdownListener below receives null
	 * for it.
	 */
	private Configuration configuration;
	
	/** access to belt data and settings */ 
	private TensionDataReader database;
	
	/**
	 * Screen height in pixels, read in onCreate and used only to size the header image.
	 */
	int screenHeight;
	
	/**
	 * "true" selects the comma as decimal separator with '.' as grouping (German symbols); any
	 * other value selects '.' as decimal and ',' as grouping. It is read once in onCreate, and
	 * each watcher receives this value when it is constructed.
	 */
	String settingValue;
	
	/** last dropdown listener attached to an input field */
	private FieldDropdownListener listener;
	
	/**
	 * Caret position computed in onTextChanged and applied in afterTextChanged by every
	 * GenericInputWatcher; one field shares it because only one field is edited at a time.
	 */
	private int genericCursor = 0;
	
	/**
	 * Same handoff for the frequency field's LeftValueWatcher.
	 */
	private int leftCursor = 0;
	/**
	 * Same handoff for the force field's RightValueWatcher.
	 */
	private int rightCursor = 0;
	
	/**
	 * True while the frequency field holds a computed value (firstComputed) or the force field
	 * does (secondComputed); GenericInputWatcher uses them to decide which of the two to empty
	 * after an edit.
	 */
	boolean firstComputed = false;
	boolean secondComputed = false;

	/**
	 * Frequency and force texts at the last computation, with the grouping separator removed; the
	 * value watchers compare the current stripped text against them to tell a reformatting of the
	 * computed value from a real user edit.
	 */
	String firstDigits = "";
	String secondDigits = "";
	/**
	 * Each is true only while the code empties a field: clearingSecond for the force field
	 * (checked by RightValueWatcher), clearingFirst for the frequency field (checked by
	 * LeftValueWatcher). Without them, clearing one field would make its watcher clear the other
	 * as well.
	 */
	boolean clearingSecond = false;
	boolean clearingFirst = false;
	
	/**
	 * Set by the reset buttons while they empty a field: resettingSecond while the frequency is
	 * cleared (checked by LeftValueWatcher), resettingFirst while the force is cleared (checked by
	 * RightValueWatcher).
	 */
	boolean resettingSecond = false;
	boolean resettingFirst = false;
	
	/** number of the input field that has the focus */
	int focusedField=0;
	
	/**
	 * Header image whose height is set from the screen height in onCreate.
	 */
	private ImageView headerImage;
	ViewGroup.LayoutParams titleLayoutParams;

	/**
	 * shows an alert dialog with the given message
	 * @param text
	 */
	private void showAlert(String text){
		// The positive button has no listener, so it only dismisses the dialog.
		Builder builder = new Builder(this);
		builder.setTitle( getString(R.string.title_alert));
		builder.setMessage( text);
		builder.setPositiveButton( getString(R.string.ok), null);
		builder.show();
	}
	
	/**
	 * method before load the activity, initial the database and some other
	 * content which need to be ready before loading
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first so that findViewById below finds the header image.
        setContentView(R.layout.calculator_activity);
        
        context = this;
        
        views = new FormViews(this);
        
        this.database = new TensionDataReader(this);

        WindowManager windowService = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        
		headerImage = (ImageView)findViewById(R.id.headerImage);
		DisplayMetrics metrics = new DisplayMetrics();
		windowService.getDefaultDisplay().getMetrics(metrics);
		// Height comes from the display metrics; the header becomes one twentieth of it, e.g. 1920
		// px gives 96 px.
		screenHeight = metrics.heightPixels;
		this.titleLayoutParams	= headerImage.getLayoutParams();
		titleLayoutParams.height = screenHeight/20;
		headerImage.setLayoutParams(titleLayoutParams);
        
        // Only the "setting" entry is used. This value is fixed for the watchers created below,
        // while the compute handler reads it again on each click.
        Map<String,String> languageSetting = this.database.getLanguageSetting();
		settingValue=languageSetting.get( "setting").toString();

//		register as dropdown listener
		this.listener = new FieldDropdownListener( this,views.firstInput, views.firstLabel, configuration );
		// this.listener is overwritten for every field, so after onCreate it holds the listener of
		// the last field that got one.
		views.firstInput.setOnClickListener( this.listener );
		views.firstInput.setFocusable(true);
		views.firstInput.setFocusableInTouchMode(true);
		// The first selection field starts with the focus.
		views.firstInput.requestFocus();
		// The selection fields use GenericInputWatcher, so changing a selection also clears a
		// shown result and re-enables compute.
		views.firstInput.addTextChangedListener( new GenericInputWatcher( views.firstInput, settingValue) );

		this.listener = new FieldDropdownListener( this,views.secondInput, views.secondLabel,configuration);
		views.secondInput.setOnClickListener( this.listener );
		views.secondInput.addTextChangedListener( new GenericInputWatcher( views.secondInput, settingValue ) );

		this.listener = new FieldDropdownListener( this,views.thirdInput, views.thirdLabel,configuration);
		views.thirdInput.setOnClickListener( this.listener );

		views.thirdInput.addTextChangedListener( new GenericInputWatcher( views.thirdInput , settingValue) );

		this.listener = new FieldDropdownListener(this, views.fourthInput, views.fourthLabel,configuration);
		views.fourthInput.setOnClickListener( this.listener );
		
		views.fourthInput.addTextChangedListener( new GenericInputWatcher( views.fourthInput ,settingValue));
		
//		allow up to two lines
		views.fourthInput.setSingleLine( false );
		views.fourthInput.setMaxLines( 2 );
		
//		accepts digits and decimal separators only
		DigitsKeyListener keyListener = new DigitsKeyListener( false,true ){
			// One listener instance is shared by the width, span, frequency and force fields. It
			// is unsigned with decimals allowed, and it accepts both '.' and ',', which the
			// watchers then rewrite to suit the language setting.
			@Override
			protected char[] getAcceptedChars() {
				return new char[]{ '1','2','3','4','5','6','7','8','9','0','.',','};
			}
		};

		this.listener = new FieldDropdownListener(this, views.eighthInput, views.eighthLabel,configuration);
		views.eighthInput.setOnClickListener( this.listener );
		// The dropdown listener set just above is replaced by null, so this field is typed through
		// keyListener instead of picked from a list.
		views.eighthInput.setOnClickListener(null);
		views.eighthInput.setKeyListener( keyListener );
		
		views.eighthInput.addTextChangedListener( new GenericInputWatcher( views.eighthInput, this.settingValue ) );
		// focusedField records the last numeric field that gained focus; only the values 6 and 7
		// are read later, to put the caret at the end after a computed value is written.
		views.eighthInput.setOnFocusChangeListener( new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					focusedField=8;
				}
			}
		});
		
		// The icon is scaled to the field's line height and placed at the right end.
		views.fifthInput.setCompoundDrawables(null, null, DensityUtil.getScaledDrawable( this, R.drawable.beltwidth, views.fifthInput.getLineHeight() ), null);

		views.fifthInput.setKeyListener( keyListener );
		views.fifthInput.addTextChangedListener( new GenericInputWatcher( views.fifthInput, this.settingValue ) );
		views.fifthInput.setOnFocusChangeListener( new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					focusedField=5;
				}
			}
		});

//		set the ex-image at the right side of the EditView
		views.sixthInput.setCompoundDrawables(null, null, DensityUtil.getScaledDrawable( this, R.drawable.frequency, views.sixthInput.getLineHeight() ), null);
		views.sixthInput.setKeyListener( keyListener );

		// This field receives grouped, computed numbers, so it uses LeftValueWatcher rather than
		// the generic one.
		views.sixthInput.addTextChangedListener( new LeftValueWatcher( views.sixthInput, settingValue ) );
//		long click is disabled
		views.sixthInput.setLongClickable( false );
		views.sixthInput.setOnFocusChangeListener( new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					focusedField=6;
				}
			}
		});
		// firstButton clears the frequency and keeps the force as the input.
		views.firstButton.setOnClickListener( new ResetSecondResultListener() );
		
//		set the ex-image at the right side of the EditView
		views.seventhInput.setCompoundDrawables(null, null, DensityUtil.getScaledDrawable( this, R.drawable.objectforce, views.seventhInput.getLineHeight()), null);
		views.seventhInput.setKeyListener( keyListener );
		// RightValueWatcher mirrors LeftValueWatcher for the force field.
		views.seventhInput.addTextChangedListener( new RightValueWatcher( views.seventhInput, settingValue ) );
		views.seventhInput.setLongClickable( false );
		views.seventhInput.setOnFocusChangeListener( new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					focusedField=7;
				}
			}
		});
		// secondButton clears the force and keeps the frequency as the input.
		views.secondButton.setOnClickListener(new ResetFirstResultListener());
		
		// Save stays disabled until a computation yields a non-zero result.
		views.button131.setEnabled(false);
		// Computes the missing one of frequency and force. The checks run in order and the first
		// failure shows its alert and stops.
		views.button129.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

//				the first label is empty
				if( "".equals( views.firstLabel.getText().toString() )){
					showAlert(getString(R.string.toast_first));
				}
//				the second label is empty
				else if("".equals( views.secondLabel.getText().toString() )){
					 showAlert(getString(R.string.toast_second ));
				}
//				the third label is empty
				else if("".equals( views.thirdLabel.getText().toString() )){
					showAlert(getString(R.string.toast_third ));
				}
//				the fourth label is empty
				else if("".equals( views.fourthLabel.getText().toString() )){
					showAlert(getString(R.string.toast_fourth ));
				}
//				the eighth input is empty or zero
				else if("".equals( views.eighthInput.getText().toString() ) || views.eighthInput.getText().toString().matches("[0.,]+") ){
					showAlert(getString(R.string.toast_eighth ));
				}
//				the fifth input is empty or zero
				else if("".equals( views.fifthInput.getText().toString() ) || views.fifthInput.getText().toString().matches("[0.,]+") ){
					showAlert(getString(R.string.toast_fifth ));
				}
//				the sixth and seventh are both empty or one is zero
				else if(("".equals( views.sixthInput.getText().toString() ) && "".equals( views.seventhInput.getText().toString() )) || views.sixthInput.getText().toString().matches("[0.,]+") || views.seventhInput.getText().toString().matches("[0.,]+")){
					showAlert(getString(R.string.toast_inputerror ));
				}
				else{
					Map<String,String> coefficientMap;

//					a fourth label of "0" means the belt type is taken from the third label
					if(views.fourthLabel.getText().toString().equals( "0") ){
						coefficientMap = database.getCoefficient( views.thirdLabel.getText().toString() );
					}
					else{
						coefficientMap = database.getCoefficient( views.fourthLabel.getText().toString() );
					}
					
					// Parsing follows the setting stored at click time, while the watchers keep
					// the value read in onCreate.
					String settingValue = database.getLanguageSetting().get("setting").toString();
					
					double beltwidth =0 ;
					double beltspan =0 ;
					double frequency =0 ;
					double tensionforce =0 ;
					if( !views.fifthInput.getText().toString().equals( "" ) ){
						if(settingValue.equals("true")){
							// The span field has no grouping separator, so only the decimal comma
							// is turned into '.', e.g. "12,5" becomes 12.5.
							beltspan = Double.valueOf( views.fifthInput.getText().toString().replace(",", ".") );
						}
						else{
							beltspan = Double.valueOf( views.fifthInput.getText().toString() );
						}
						
					}
					if( !views.sixthInput.getText().toString().equals( "" ) ){
						if(settingValue.equals("true")){
							// Grouping dots are removed before the decimal comma becomes '.', e.g.
							// "1.234,50" becomes "1234.50".
							frequency = Double.valueOf( views.sixthInput.getText().toString().replace(".", "").replace(",", ".") );
						}
						else{
							// Grouping commas are removed, e.g. "1,234.50" becomes 1234.50.
							frequency = Double.valueOf( views.sixthInput.getText().toString().replace(",", "") );
						}

					}
					if( !views.seventhInput.getText().toString().equals( "" ) ){
						if(settingValue.equals("true")){
							tensionforce = Double.valueOf( views.seventhInput.getText().toString().replace(".", "").replace(",", ".") );
						}
						else{
							tensionforce = Double.valueOf( views.seventhInput.getText().toString().replace(",", "") );
					}
					}
					
					// The span limit "sb" decides which coefficient formula is used below.
					double maxbeltspan = Double.valueOf( coefficientMap.get("sb") );
					double coeffA = Double.valueOf( coefficientMap.get("a0") );
					double coeffB = Double.valueOf( coefficientMap.get("b0") );
					double coeffC = Double.valueOf( coefficientMap.get("b1") );
					// "W" picks the width source: 0 fixes it at 1, 1 takes the typed width, 2
					// looks it up for the selected width entry. Any other value leaves beltwidth
					// at 0.
					if( coefficientMap.get("W").toString().equals("0") ){
						beltwidth = 1;
					}
//					W == 1: the width is entered by the user
					else if( coefficientMap.get("W").toString().equals("1") ){
						if(settingValue.equals("true")){
							beltwidth = Double.valueOf( views.eighthInput.getText().toString().replace(",", ".") );
						}
						else{
							beltwidth = Double.valueOf( views.eighthInput.getText().toString() );
						}
						
					}
//					W == 2: the width is looked up for the selected entry
					else if( coefficientMap.get("W").toString().equals("2") ){
						Map<String,String> widthMap = database.getWidth( views.eighthLabel.getText().toString() );
						beltwidth = Double.valueOf( widthMap.get("Width") );
					}
					
					double widthCoeff = Double.valueOf( coefficientMap.get("m0") );
					double value=0;
					double result=0;
					// The width is scaled by "m0" before it enters both formulas and the 60
					// threshold.
					beltwidth = widthCoeff*beltwidth;
					
					// A result is computed only when exactly one of frequency and force is
					// non-zero. When both hold values, neither branch runs and the buttons below
					// stay as they are.
					if(tensionforce!=0 && frequency==0){
						// Span in mm becomes metres, doubled. Example: span 500 gives length 1.0,
						// so value 1. With force 100, span*a0+b0 equal to 1 and scaled width 10,
						// the root is sqrt(100/1/10*1000) = 100.
						double length = 2*( beltspan/1000 );
						value = 1/length;
						// Up to the span limit the divisor depends on the span (span*a0+b0);
						// beyond it the constant "b1" is used.
						if(beltspan<=maxbeltspan){
							value = (value)*Math.sqrt( ( tensionforce/(beltspan*coeffA+coeffB) )/beltwidth*1000 );
						}
						else{
							value = (value)*Math.sqrt( ( tensionforce/(coeffC) )/beltwidth*1000 );
						}
						// Example continued: 10*500/1000 = 5 is below 60, so the result is divided
						// by 1.76*10^-0.12, about 1.335, giving about 74.9 Hz.
						if( (beltwidth*beltspan/1000) < 60 ){
							value = value/(1.76*Math.pow(beltwidth, -0.12 ));
							result = value;
						}
						else{
							result = value;
						}
						
						// Building from String.valueOf rounds the printed decimal rather than the
						// binary double, so 2.675 becomes 2.68 with HALF_UP.
						BigDecimal b = new BigDecimal( String.valueOf( result ) );  
						b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
						
						Locale symbols = Locale.ENGLISH;
						if(settingValue.equals("true")){
							// The formatter below takes its symbols from this locale, whatever the
							// device's own.
							symbols = Locale.GERMAN;
						}
						// Pattern "#,##0.00" turns 1234.5 into "1,234.50", or "1.234,50" with the
						// German symbols.
						DecimalFormat df = new DecimalFormat();
						df.applyPattern("#,##0.00");
						df.setDecimalFormatSymbols(new DecimalFormatSymbols(symbols));
                        
						// Both digit copies are stored without grouping before setText runs, so
						// the frequency field's watcher sees its new text as equal to firstDigits
						// and leaves the force field alone.
						if(settingValue.equals("true")){
							firstDigits=df.format(b).replace(".", "");
							secondDigits=views.seventhInput.getText().toString().replace(".", "");
						}
						else{
							firstDigits=df.format(b).replace(",", "");
							secondDigits=views.seventhInput.getText().toString().replace(",", "");
						}
						// setText runs LeftValueWatcher on the formatted value; firstDigits must
						// already hold the stripped copy at this point.
						views.sixthInput.setText( df.format( b ) );
						// The teal background marks the computed field; the watchers and reset
						// buttons restore the normal edit background.
						views.sixthInput.setBackgroundColor( Color.parseColor( "#008B8B") );
						firstComputed=true;
						secondComputed=false;
						// The caret is moved to the end only if the user was in this field.
						if(focusedField==6){
							Selection.setSelection( views.sixthInput.getText() , views.sixthInput.getText().length() );	
						} 
					}

					// Inverse of the formula above. Example: 74.9 Hz with scaled width 10 and span
					// 500 is first multiplied back by about 1.335, giving about 100.
					if(tensionforce==0 && frequency!=0){
						if( (beltwidth*beltspan/1000) < 60 ){
							frequency = 1.76*Math.pow(beltwidth, -0.12 )*frequency;
						}

						// 4*L²*f² with L in metres: 4*0.25*100² = 10000, then *10/1000 = 100, then
						// *(span*a0+b0) = 100 N.
						value = 4*Math.pow( (beltspan/1000), 2 )*Math.pow( frequency, 2 );

						value=value*beltwidth/1000;
						if(beltspan<=maxbeltspan){
							value = value*(beltspan*coeffA+coeffB);
						}
						else{
							value = value*coeffC;
						}
						
						result = value;
						
						BigDecimal b = new BigDecimal( String.valueOf( result ) );  
						b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
						
						Locale symbols = Locale.ENGLISH;
						if(settingValue.equals("true")){
							symbols = Locale.GERMAN;
						}
						DecimalFormat df = new DecimalFormat();
						df.applyPattern("#,##0.00");
						df.setDecimalFormatSymbols(new DecimalFormatSymbols(symbols));
                        
						if(settingValue.equals("true")){
							// Here the frequency is the typed input and the force is the result,
							// so the digit copies come from the field text and the formatted
							// result in that order.
							firstDigits=views.sixthInput.getText().toString().replace(".", "");
							secondDigits=df.format(b).replace(".", "");
						}
						else{
							firstDigits=views.sixthInput.getText().toString().replace(",", "");
							secondDigits=df.format(b).replace(",", "");
						}
						
						// setText runs RightValueWatcher, which finds secondDigits already equal
						// to the stripped text.
						views.seventhInput.setText(df.format( b ));
						views.seventhInput.setBackgroundColor( Color.parseColor( "#008B8B") );
						secondComputed=true;
						firstComputed=false;
						if(focusedField==7){
							Selection.setSelection( views.seventhInput.getText() , views.seventhInput.getText().length() );	
						}
					}
					// With a zero result, whether no branch ran or the formula gave 0, both
					// buttons keep their state.
					if(result != 0){
						views.button129.setEnabled(false);
						views.button131.setEnabled(true);
					}
				}
			}
		});

		// Opens TensionRecommendActivity for the selected belt type, once the four selection
		// labels are filled.
		views.button130.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
//				the first label is empty
				if( "".equals( views.firstLabel.getText().toString() )){
					showAlert(getString(R.string.toast_first));
				}
//				the second label is empty
				else if("".equals( views.secondLabel.getText().toString() )){
					 showAlert(getString(R.string.toast_second ));
				}
//				the third label is empty
				else if("".equals( views.thirdLabel.getText().toString() )){
					showAlert(getString(R.string.toast_third ));
				}
//				the fourth label is empty
				else if("".equals( views.fourthLabel.getText().toString() )){
					showAlert(getString(R.string.toast_fourth ));
				}
				else{
					Intent intent = new Intent();
					intent.setClass( CalculatorActivity.this, TensionRecommendActivity.class );
				
//					a fourth label of "0" means the belt type is taken from the third label
					Bundle bundle = new Bundle();
					if(views.fourthLabel.getText().toString().equals( "0") ){
						bundle.putString( "beltType4Id", views.thirdLabel.getText().toString() );
					}
					else{
						bundle.putString( "beltType4Id", views.fourthLabel.getText().toString() );
					}
					
					intent.putExtras(bundle);
					startActivity( intent );
				}
			}
		});
		
		// Stores the shown pair; this button is enabled only after a successful computation.
		views.button131.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Map<String,String> coefficientMap;
//				a fourth label of "0" means the belt type is taken from the third label
				if(views.fourthLabel.getText().toString().equals( "0") ){
					coefficientMap = database.getCoefficient( views.thirdLabel.getText().toString() );
				}
				else{
					coefficientMap = database.getCoefficient( views.fourthLabel.getText().toString() );
				}
				// For the record the width stays text: for W 1 it is the typed input as entered,
				// without separator rewriting.
				String beltWidth = "";
				if( coefficientMap.get("W").toString().equals("0") ){
					beltWidth = "1";
				}
				else if( coefficientMap.get("W").toString().equals("1") ){
					beltWidth = views.eighthInput.getText().toString();
				}
				else if( coefficientMap.get("W").toString().equals("2") ){
					Map<String,String> widthMap = database.getWidth( views.eighthLabel.getText().toString() );
					beltWidth = widthMap.get("Width").toString();	
				}
				else{
					beltWidth = null;
				}
//				get the date and time
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				String formatTime = formatter.format( new Date() );
				String formatTime2 = formatter2.format( new Date() );
				// The ID has one-second resolution, so two saves within the same second build the
				// same ID string.
				String ID = "ID"+formatTime;

				String recordData;
//				build the record to store
				if(settingValue.equals("true")){
					String firstData = views.sixthInput.getText().toString().replace(".", "");
					String secondData = views.seventhInput.getText().toString().replace(".", "");
					recordData = formatTime2+";"+
							     coefficientMap.get("name").toString() +";"+
							     "W = ;"+beltWidth+";"+
							     views.fifthInput.getText().toString()+";"+"mm;"+
							     firstData+";"+"Hz;"+
							     secondData+";"+"N";
				}
				else{
					String firstData = views.sixthInput.getText().toString().replace(",", "");
					String secondData = views.seventhInput.getText().toString().replace(",", "");
					
					recordData = formatTime2+";"+
		    			     coefficientMap.get("name").toString() +";"+
		    			     "W = ;"+beltWidth+";"+
		    			     views.fifthInput.getText().toString()+";"+"mm;"+
		    			     firstData+";"+"Hz;"+
		    			     secondData+";"+"N";
				}

				// insertResult receives the shared helper and the sqliteDb field as this class
				// holds it.
				UserInfoDbHelper helper = UserInfoDbHelper.getInstance( CalculatorActivity.this.context );
				database.insertResult(ID, recordData, helper, sqliteDb );
			
//				alert to show the success		
				Builder builder = new Builder(CalculatorActivity.this);
				builder.setTitle(getString(R.string.calculatorSaveF));
				builder.setMessage( getString(R.string.calculatorSaveS));
				builder.setPositiveButton( "OK", null );
				builder.show();
				// Save turns itself off, so the same result is stored once; the next successful
				// computation enables it again.
				views.button131.setEnabled(false);
				
			}
		});
		
		// Starts DataShowActivity with no extras.
		views.button132.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intentLoadResult = new Intent();
        		intentLoadResult.setClass( CalculatorActivity.this, DataShowActivity.class );
        		CalculatorActivity.this.startActivity( intentLoadResult );
			}
		});

	}
		
	/**
	 * Watches the selection, span and width fields. It rewrites typed separators to suit the
	 * language setting and, after an edit, empties a shown result and re-enables compute.
	 */
	class GenericInputWatcher implements TextWatcher{
		EditText editText;
		String previousText;
		String setting;
		
		public GenericInputWatcher(EditText editText,String setting){
			this.editText = editText;
			this.setting = setting;
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			
			// previousText is the text captured in beforeTextChanged, which TextWatcher calls
			// before this method.
			char[] charTemp = previousText.toCharArray();
			int dotNumber =0;
			
			for(int i=0; i<previousText.length(); i++){
				if( charTemp[i]==',' || charTemp[i]=='.'){
					dotNumber = dotNumber + 1;
				}
			}
			
			// Acts only when the text changed and the previous text had at most one separator.
			if(!previousText.equals( editText.getText().toString() ) && dotNumber<=1){
				// The two alternatives together amount to "compute is disabled", i.e. a result is
				// shown, whether or not it was saved.
				if( !views.button129.isEnabled() && views.button131.isEnabled() || (!views.button129.isEnabled() && !views.button131.isEnabled())){
					if( firstComputed ){
						// The flag stops LeftValueWatcher from emptying the force field while the
						// computed frequency is removed.
						clearingFirst = true;
						views.sixthInput.setText("");
						views.sixthInput.setBackgroundResource( android.R.drawable.edit_text );
						clearingFirst = false;
						firstComputed = false;
						views.button129.setEnabled(true);
						views.button131.setEnabled(false);
					}
					else if(secondComputed){
						// Likewise stops RightValueWatcher from emptying the frequency while the
						// computed force is removed.
						clearingSecond=true;
						views.seventhInput.setText("");
						views.seventhInput.setBackgroundResource( android.R.drawable.edit_text );
						clearingSecond=false;
						secondComputed=false;
						views.button129.setEnabled(true);
						views.button131.setEnabled(false);
					}
				}
				// Any accepted change re-enables compute and disables save, even when no result
				// was shown.
				views.button129.setEnabled(true);
				views.button131.setEnabled(false);
			}			
			// Applies the caret worked out in onTextChanged, after any nested setText has
			// finished.
			Selection.setSelection ( s, genericCursor);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			// The snapshot is taken before every change, including the ones that setText below
			// causes.
			previousText = s.toString();
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

			String str = "";
			int beforeInsert =0;
			
			char[] charTemp =null;

			// Comma mode: '.' is rewritten to ',' and extra commas are dropped.
			if("true" .equals( setting )){ // deal with ,
			
				// By default the caret goes to the end of the text.
				genericCursor = editText.getText().length();
					
				// Only when the caret is inside the text, neither at its start nor at its end.
				if( editText.getSelectionStart() != 0 && editText.getSelectionStart() < editText.getText().length()){
					beforeInsert = editText.getSelectionStart();
					// Example: typing '.' into "12,5" after the 1 gives "1.2,5" with the caret at
					// 2; the dot is removed, giving "12,5" with the caret at 1.
					if( editText.getText().toString().contains(",") && editText.getText().toString().contains(".")){
						editText.setText( editText.getText().toString().replace(".", "") );
						genericCursor = beforeInsert -1;
						Selection.setSelection( editText.getText() , genericCursor );		
					}
					else if(editText.getText().toString().contains(".")){
						editText.setText( editText.getText().toString().replace(".", ",") );
						genericCursor = beforeInsert;
						Selection.setSelection( editText.getText() , genericCursor );	
					}
					else{
						genericCursor = editText.getSelectionStart();
					}
				}
				
				// Example: "12." becomes "12,". This setText runs the watcher again on the
				// corrected text, and the method returns here.
				if(editText.getText().toString().endsWith(".")){
					editText.setText( editText.getText().toString().replace(".", ",") );
					genericCursor = editText.getText().length();
					Selection.setSelection( editText.getText() , genericCursor );
					return;
				}
				if(editText.getText().toString().contains(",")){
					str = editText.getText().toString();
					charTemp = str.toCharArray();
					int commaNumber = 0;
					for(int i=0; i<str.length(); i++){
						if( charTemp[i]==',' ){
							commaNumber = commaNumber + 1;
						}
					}
					// More than one comma: the newly typed comma is removed.
					if(commaNumber > 1){
						beforeInsert = editText.getSelectionStart();
						String head;
						String tail;
						// Text ends with a comma while the caret is at 0: the last character is
						// dropped and the caret goes just before the end.
						if( editText.getText().toString().endsWith(",") && beforeInsert==0 ){
							tail = editText.getText().toString().substring( 0, str.length()-1 );
							beforeInsert = editText.getText().length()-1;
							head = "";
						}
						else if( charTemp[ genericCursor - 1 ] == ',' ){
							head = editText.getText().toString().substring( 0, genericCursor-1 );
							tail = genericCursor < str.length() ? editText.getText().toString().substring( genericCursor, str.length() ) : "";
							beforeInsert = beforeInsert - 1 ;
						}
						else{
							// neither case applies: the text is cleared
							tail = "";
							head = "";
						}
						editText.setText( head + tail );
						genericCursor = beforeInsert;
						Selection.setSelection( editText.getText() , genericCursor );
						return;
					}
					// A single comma is kept, and so is the caret position.
					if(editText.getSelectionStart() != 0){
						genericCursor = editText.getSelectionStart();
						Selection.setSelection( editText.getText() , genericCursor );
						return;
					}
				}
				if(editText.getSelectionStart() == 0){
					genericCursor = 0 ;
				}
			}
			else{
				// Dot mode: commas are removed. Example: "12," becomes "12" with the caret at 2.
				genericCursor = editText.getText().length();
				if( editText.getText().toString().endsWith(",") || editText.getSelectionStart() != 0 && editText.getText().toString().contains(",") ){
					beforeInsert = editText.getSelectionStart();
					editText.setText( editText.getText().toString().replace(",", "") );
					genericCursor = beforeInsert-1 ;
					Selection.setSelection( editText.getText() , genericCursor );
				}
				else if(editText.getSelectionStart() != 0 && editText.getSelectionStart() <editText.getText().length()){
					genericCursor = editText.getSelectionStart();
				}
				else if(editText.getSelectionStart() == 0){
					genericCursor = 0 ;
				}
			}		
		}	
	}

	/**
	 * Watches the force field, which may hold a grouped computed value. onTextChanged strips
	 * grouping separators and fixes the decimal separator; afterTextChanged empties the frequency
	 * when the user really edits the force.
	 */
	class RightValueWatcher implements TextWatcher{
		EditText editText;
		String previousText;
		String setting;
		
		public RightValueWatcher(EditText editText,String setting){
			this.editText = editText;
			this.setting = setting ;
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			// Reads the activity's current settingValue, while onTextChanged uses the copy passed
			// in.
			if(settingValue.equals("true")){
				// Skipped while the code clears this field or the force reset runs, and when the
				// text without grouping equals secondDigits, i.e. it is just the computed value
				// reformatted.
				if(!previousText.equals( editText.getText() ) && !clearingSecond && !resettingFirst &&
				   !secondDigits.equals( editText.getText().toString().replace(".", "")  )){
					if( !views.button129.isEnabled() && views.button131.isEnabled() || (!views.button129.isEnabled() && !views.button131.isEnabled())){
						// With a result shown, the frequency is emptied under clearingFirst, so
						// LeftValueWatcher does not empty this field in turn.
						clearingFirst=true;
						views.sixthInput.setText("");
						views.sixthInput.setBackgroundResource( android.R.drawable.edit_text );
						views.seventhInput.setBackgroundResource( android.R.drawable.edit_text );
						clearingFirst = false;
					}
					views.button129.setEnabled(true);
					views.button131.setEnabled(false);
				}
			}
			else{
				if(!previousText.equals( editText.getText() ) && !clearingSecond && !resettingFirst &&
						   !secondDigits.equals( editText.getText().toString().replace(",", "")  )){
					if( !views.button129.isEnabled() && views.button131.isEnabled() || (!views.button129.isEnabled() && !views.button131.isEnabled())){
						clearingFirst=true;
						views.sixthInput.setText("");
						views.sixthInput.setBackgroundResource( android.R.drawable.edit_text );
						views.seventhInput.setBackgroundResource( android.R.drawable.edit_text );
						
						clearingFirst = false;
					}
					views.button129.setEnabled(true);
					views.button131.setEnabled(false);
				}
			}
			// Applies the caret worked out in onTextChanged.
			Selection.setSelection ( s, rightCursor);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			previousText = s.toString();
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int changedCount) {

			String str = "";
			int countDotsPrevious =0;
			int beforeInsert =0;
			int deletePoint = 0;

			char[] charTemp2;
			char[] charTemp = null;

			// Comma mode: '.' is the grouping separator and ',' the decimal one.
			if("true".equals( setting )){ // deal with .
			
				str = editText.getText().toString();
				
				// Runs only when the text really differs from the snapshot; this also stops the
				// nested call that follows setText below.
				if( ! previousText.equals( str )  ){
					rightCursor=editText.getText().length();
					charTemp = previousText.toCharArray();
					for(int i=0; i<previousText.length(); i++){
						if( charTemp[i]=='.'){
							countDotsPrevious = countDotsPrevious + 1;
						}
					}
					// The previous text had no grouping dots, so it was plain typed input.
					if( countDotsPrevious == 0 ){ // previous string has no '.'
						if( editText.getSelectionStart() < editText.getText().length()){ // cursor is between
							if(editText.getSelectionStart() == 0){
								rightCursor=0;
							}
							else{
								// '.' becomes ',', a second ',' is removed
								beforeInsert = editText.getSelectionStart(); 
								charTemp = str.toCharArray();
								if( str.contains(".")){
									str = str.replace(".", ",");
								}
								charTemp2 = str.toCharArray();
								int count2 = 0;
								for(int i=0; i<str.length(); i++){
									if( charTemp2[i]==','){
										count2 = count2 + 1;
									}
								}
								if( count2 > 1 ){
									deletePoint = beforeInsert-1;
									str = str.substring(0, beforeInsert-1) +
									str.substring( beforeInsert, str.length() );
									beforeInsert = deletePoint ;	
								}
								editText.setText(str);
								rightCursor=beforeInsert;
							}
							Selection.setSelection ( editText.getText(), rightCursor);
						}
						else{ // cursor at the end
							// A trailing '.' becomes the decimal comma, e.g. "12." becomes "12,".
							if(str.endsWith(".")){
								str = str.replace(".", ",");
								rightCursor=str.length();
								Selection.setSelection ( editText.getText(), rightCursor);
							}
							// A trailing comma that is not the only one is dropped, e.g. "1,5,"
							// becomes "1,5".
							if(str.endsWith(",")){
								charTemp = str.toCharArray();
								int count2 = 0;
								for(int i=0; i<str.length(); i++){
									if( charTemp[i]==','){
										count2 = count2 + 1;
									}
								}
								if( count2 > 1 ){
									str = str.substring(0, str.length()-1);
								}
								rightCursor=str.length();
								Selection.setSelection ( editText.getText(), rightCursor);
							}
							// The rewritten text is always set back and the caret goes to the end.
							editText.setText(str);
							rightCursor=str.length();
							Selection.setSelection ( editText.getText(), rightCursor);
						}
					}
					else{
						// The previous text had grouping dots, as in a computed "1.234,50". count2
						// counts the dots before the caret so the caret can be shifted when they
						// are removed.
						beforeInsert = editText.getSelectionStart();
						charTemp = str.toCharArray();
						int count2=0;
						for(int i=0; i<beforeInsert; i++){
							if( charTemp[i] == '.' ){
								count2 = count2 + 1;
							}
						}
						if( editText.getSelectionStart() < editText.getText().length()){ // cursor is between
							if(editText.getSelectionStart() == 0){
								rightCursor=0;
							}
							else{
								beforeInsert = editText.getSelectionStart();
								// A '.' just typed before the caret is taken as the decimal comma.
								if(charTemp[beforeInsert-1]=='.'){
									str = str.substring(0, beforeInsert-1)+','+
									str.substring(beforeInsert, str.length());
								}
								charTemp2 = str.toCharArray();
								int count = 0;
								for(int i=0; i<str.length(); i++){
									if( charTemp2[i]==','){
										count = count + 1;
									}
								}
								// If that gives two commas, the typed character is cut again.
								if( count > 1 ){
									deletePoint = beforeInsert -1 ;
									str = str.substring(0, deletePoint) + str.substring( beforeInsert, str.length() );
									beforeInsert = deletePoint;
								}
								else{
									// Example: typing 5 after the 2 in "1.234,50" gives
									// "1.2534,50" with the caret at 4; one dot lies before it, so
									// the result is "12534,50" with the caret at 3.
									str = str.replace(".", "");
									beforeInsert = beforeInsert - count2;
								}					
								editText.setText(str);
								rightCursor=beforeInsert;
								Selection.setSelection ( editText.getText(), rightCursor);
							}
							Selection.setSelection ( editText.getText(), rightCursor);
						}
						else{ // cursor at the end
							// A trailing '.' is replaced by ','.
							if(str.endsWith(".")){
								str = str.substring(0, str.length()-1) + ",";
								rightCursor=str.length();
								Selection.setSelection ( editText.getText(), rightCursor);
							}
							if(str.endsWith(",")){
								charTemp2 = str.toCharArray();
								int count = 0;
								for(int i=0; i<str.length(); i++){
									if( charTemp2[i]==','){
										count = count + 1;
									}
								}
								if( count > 1 ){
									str = str.substring(0, str.length()-1);
								}
								rightCursor=str.length();
								Selection.setSelection ( editText.getText(), rightCursor);
							}
							else{
								// Example: deleting the last digit of "1.234,50" gives "1.234,5",
								// which becomes "1234,5".
								str = str.replace(".", "");
							}
							editText.setText(str);
							rightCursor=str.length();
							Selection.setSelection ( editText.getText(), rightCursor);
						}
					}
				}      
			}
			else{		

				// Dot mode: ',' is the grouping separator and is removed.
				str = editText.getText().toString();

				if( ! previousText.equals( str )  ){
					rightCursor=editText.getText().length();
					charTemp = previousText.toCharArray();
					for(int i=0; i<previousText.length(); i++){
						if( charTemp[i]==','){
							countDotsPrevious = countDotsPrevious + 1;
						}
					}
					// The previous text had no grouping commas.
					if( countDotsPrevious == 0 ){ // previous string has no ','
						if( editText.getSelectionStart() < editText.getText().length()){ // cursor is between
							beforeInsert = editText.getSelectionStart();
							charTemp = str.toCharArray();
							int count = 0;
							for(int i=0; i<beforeInsert; i++){
								if( charTemp[i]==','){
									count = count + 1;
								}
							}
							// Caret at the start: nothing is removed and the caret stays at 0.
							if(editText.getSelectionStart() == 0){
								rightCursor=0;
							}
							else{
								// All commas go, and the caret moves back by the number of commas
								// that stood before it.
								str = str.replace(",", "");
								beforeInsert = beforeInsert-count;
							}			
							editText.setText(str);
							rightCursor=beforeInsert;
							Selection.setSelection ( editText.getText(), rightCursor);
						}
						else{ // cursor at the end
							// A trailing comma is dropped, e.g. "12," becomes "12".
							if(str.endsWith(",")){
								str = str.substring(0, str.length()-1);
							}
							editText.setText(str);
							rightCursor=str.length();
							Selection.setSelection ( editText.getText(), rightCursor);
						}
					}
					else{
						// The previous text had grouping commas, as in a computed "1,234.50".
						beforeInsert = editText.getSelectionStart();
						charTemp = str.toCharArray();
						int count=0;
						for(int i=0; i<beforeInsert; i++){
							if( charTemp[i]==','){
								count = count + 1;
							}
						}
						if( editText.getSelectionStart() < editText.getText().length()){ // cursor is between
							if(editText.getSelectionStart() == 0){
								rightCursor=0;
							}
							else{
								beforeInsert = editText.getSelectionStart();
								// A comma just typed before the caret is removed again, and the
								// caret moves back one.
								if(charTemp[beforeInsert-1]==','){
									deletePoint = beforeInsert -1 ;
									str = str.substring(0, deletePoint) + str.substring( beforeInsert, str.length() );
									beforeInsert = deletePoint;
								}
								else{
									// Otherwise all grouping commas go, e.g. "1,2534.50" with the
									// caret at 4 becomes "12534.50" with the caret at 3.
									str = str.replace(",", "");
									beforeInsert = beforeInsert - count;
								}					
								editText.setText(str);
								rightCursor=beforeInsert;
								Selection.setSelection ( editText.getText(), rightCursor);
							}
							Selection.setSelection ( editText.getText(), rightCursor);
						}
						else{ // cursor at the end
							if(str.endsWith(",")){
								str = str.substring(0, str.length()-1);
							}
							else{
								// Example: deleting the last digit of "1,234.50" gives "1,234.5",
								// which becomes "1234.5".
								str = str.replace(",", "");
							}
							editText.setText(str);
							rightCursor=str.length();
							Selection.setSelection ( editText.getText(), rightCursor);
						}
					}  
				}
			}
		}	
	}

	/**
	 * Mirror of RightValueWatcher for the frequency field: it uses leftCursor and firstDigits, and
	 * a real edit here empties the force field.
	 */
	class LeftValueWatcher implements TextWatcher{
		EditText editText;
		String previousText;
		String setting;
		
		public LeftValueWatcher(EditText editText,String setting){
			this.editText = editText;
			this.setting = setting;
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			if( settingValue.equals("true")){
				// Skipped while the code clears this field or the frequency reset runs, and when
				// the stripped text equals firstDigits.
				if( !previousText.equals( editText.getText() ) && !clearingFirst && !resettingSecond && 
				!firstDigits.equals( editText.getText().toString().replace(".", "")  )){
					if( !views.button129.isEnabled() && views.button131.isEnabled() || (!views.button129.isEnabled() && !views.button131.isEnabled())){
						// clearingSecond keeps RightValueWatcher from emptying this frequency
						// field while the force is cleared.
						clearingSecond=true;
						views.seventhInput.setText("");
						views.sixthInput.setBackgroundResource( android.R.drawable.edit_text );
						views.seventhInput.setBackgroundResource( android.R.drawable.edit_text );						
						clearingSecond = false;
					}
					views.button129.setEnabled(true);
					views.button131.setEnabled(false);
				}
			}
			else{
				if(!previousText.equals( editText.getText() ) && !clearingFirst && !resettingSecond &&
				   !firstDigits.equals( editText.getText().toString().replace(",", "")  )){
					if( !views.button129.isEnabled() && views.button131.isEnabled() || (!views.button129.isEnabled() && !views.button131.isEnabled())){
						clearingSecond=true;
						views.seventhInput.setText("");
						views.sixthInput.setBackgroundResource( android.R.drawable.edit_text );
						views.seventhInput.setBackgroundResource( android.R.drawable.edit_text );
						
						clearingSecond = false;
					}
					views.button129.setEnabled(true);
					views.button131.setEnabled(false);
				}
			}
			// Applies the caret worked out in onTextChanged.
			Selection.setSelection ( s, leftCursor);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			previousText = s.toString();
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int changedCount) {

			String str = "";
			int countDotsPrevious =0;
			int beforeInsert =0;
			int deletePoint = 0;

			char[] charTemp2;
			char[] charTemp = null;

			// Comma mode; the steps match RightValueWatcher.onTextChanged with leftCursor.
			if("true" .equals( setting )){ // deal with .
			
				str = editText.getText().toString();
				
				if( ! previousText.equals( str )  ){
					
					leftCursor=editText.getText().length();

					charTemp = previousText.toCharArray();
					for(int i=0; i<previousText.length(); i++){
						if( charTemp[i]=='.'){
							countDotsPrevious = countDotsPrevious + 1;
						}
					}
					// Plain typed input: a '.' becomes ',' and a second comma is cut at the caret.
					if( countDotsPrevious == 0 ){ // previous string has no '.'
						if( editText.getSelectionStart() < editText.getText().length()){ // cursor is between
							if(editText.getSelectionStart() == 0){
								leftCursor = 0;
							}
							else{
								// '.' becomes ',', a second ',' is removed
								beforeInsert = editText.getSelectionStart(); 
								charTemp = str.toCharArray();
								if( str.contains(".")){
									str = str.replace(".", ",");
								}
								charTemp2 = str.toCharArray();
								int count2 = 0;
								for(int i=0; i<str.length(); i++){
									if( charTemp2[i]==','){
										count2 = count2 + 1;
									}
								}
								if( count2 > 1 ){
									deletePoint = beforeInsert-1;
									str = str.substring(0, beforeInsert-1) +
									str.substring( beforeInsert, str.length() );
									beforeInsert = deletePoint ;	
								}
								editText.setText(str);
								leftCursor=beforeInsert;
							}
							Selection.setSelection ( editText.getText(), leftCursor);
						}
						else{ // cursor at the end
							if(str.endsWith(".")){
								str = str.replace(".", ",");
								leftCursor=str.length();
								Selection.setSelection ( editText.getText(), leftCursor);
							}
							if(str.endsWith(",")){
								charTemp = str.toCharArray();
								int count2 = 0;
								for(int i=0; i<str.length(); i++){
									if( charTemp[i]==','){
										count2 = count2 + 1;
									}
								}
								if( count2 > 1 ){
									str = str.substring(0, str.length()-1);
								}
								leftCursor=str.length();
								Selection.setSelection ( editText.getText(), leftCursor);
							}
							editText.setText(str);
							leftCursor=str.length();
							Selection.setSelection ( editText.getText(), leftCursor);
						}
					}
					else{
						// A grouped previous value: dots are removed and the caret moves back by
						// the dots that stood before it.
						beforeInsert = editText.getSelectionStart();
						charTemp = str.toCharArray();
						int count2=0;
						for(int i=0; i<beforeInsert; i++){
							if( charTemp[i] == '.' ){
								count2 = count2 + 1;
							}
						}
						if( editText.getSelectionStart() < editText.getText().length()){ // cursor is between
							if(editText.getSelectionStart() == 0){
								leftCursor = 0;
							}
							else{
								beforeInsert = editText.getSelectionStart();
								if(charTemp[beforeInsert-1]=='.'){
									str = str.substring(0, beforeInsert-1)+','+
									str.substring(beforeInsert, str.length());
								}
								charTemp2 = str.toCharArray();
								int count = 0;
								for(int i=0; i<str.length(); i++){
									if( charTemp2[i]==','){
										count = count + 1;
									}
								}
								if( count > 1 ){
									deletePoint = beforeInsert -1 ;
									str = str.substring(0, deletePoint) + str.substring( beforeInsert, str.length() );
									beforeInsert = deletePoint;
								}
								else{
									// Example: "1.2534,50" with the caret at 4 becomes "12534,50"
									// with the caret at 3.
									str = str.replace(".", "");
									beforeInsert = beforeInsert - count2;
								}					
								editText.setText(str);
								leftCursor=beforeInsert;
								Selection.setSelection ( editText.getText(), leftCursor);
							}
							Selection.setSelection ( editText.getText(), leftCursor);
						}
						else{ // cursor at the end
							if(str.endsWith(".")){
								str = str.substring(0, str.length()-1) + ",";
								leftCursor=str.length();
								Selection.setSelection ( editText.getText(), leftCursor);
							}
							if(str.endsWith(",")){
								charTemp2 = str.toCharArray();
								int count = 0;
								for(int i=0; i<str.length(); i++){
									if( charTemp2[i]==','){
										count = count + 1;
									}
								}
								if( count > 1 ){
									str = str.substring(0, str.length()-1);
								}
								leftCursor=str.length();
								Selection.setSelection ( editText.getText(), leftCursor);
							}
							else{
								// Example: "1.234,5" becomes "1234,5".
								str = str.replace(".", "");
							}
							editText.setText(str);
							leftCursor=str.length();
							Selection.setSelection ( editText.getText(), leftCursor);
						}
					}
				}      
			}
			else{		
				
				// Dot mode: grouping commas are removed and a trailing comma is dropped.
				str = editText.getText().toString();

				if( ! previousText.equals( str )  ){
					leftCursor = editText.getText().length();

					charTemp = previousText.toCharArray();
					for(int i=0; i<previousText.length(); i++){
						if( charTemp[i]==','){
							countDotsPrevious = countDotsPrevious + 1;
						}
					}
					if( countDotsPrevious == 0 ){ // previous string has no ','
						if( editText.getSelectionStart() < editText.getText().length()){ // cursor is between
							beforeInsert = editText.getSelectionStart();
							charTemp = str.toCharArray();
							int count = 0;
							for(int i=0; i<beforeInsert; i++){
								if( charTemp[i]==','){
									count = count + 1;
								}
							}
							if(editText.getSelectionStart() == 0){
								leftCursor = 0;
							}
							else{
								// The caret moves back by the number of commas removed before it.
								str = str.replace(",", "");
								beforeInsert = beforeInsert-count;
							}			
							editText.setText(str);
							leftCursor=beforeInsert;
							Selection.setSelection ( editText.getText(), leftCursor);
						}
						else{ // cursor at the end
							if(str.endsWith(",")){
								str = str.substring(0, str.length()-1);
							}
							editText.setText(str);
							leftCursor=str.length();
							Selection.setSelection ( editText.getText(), leftCursor);
						}
					}
					else{
						beforeInsert = editText.getSelectionStart();
						charTemp = str.toCharArray();
						int count=0;
						for(int i=0; i<beforeInsert; i++){
							if( charTemp[i]==','){
								count = count + 1;
							}
						}
						if( editText.getSelectionStart() < editText.getText().length()){ // cursor is between
							if(editText.getSelectionStart() == 0){
								leftCursor = 0;
							}
							else{
								beforeInsert = editText.getSelectionStart();
								// A comma typed just before the caret is cut again.
								if(charTemp[beforeInsert-1]==','){
									deletePoint = beforeInsert -1 ;
									str = str.substring(0, deletePoint) + str.substring( beforeInsert, str.length() );
									beforeInsert = deletePoint;
								}
								else{
									str = str.replace(",", "");
									beforeInsert = beforeInsert - count;
								}					
								editText.setText(str);
								leftCursor=beforeInsert;
								Selection.setSelection ( editText.getText(), leftCursor);
							}
							Selection.setSelection ( editText.getText(), leftCursor);
						}
						else{ // cursor at the end
							if(str.endsWith(",")){
								str = str.substring(0, str.length()-1);
							}
							else{
								// Example: "1,234.5" becomes "1234.5".
								str = str.replace(",", "");
							}
							editText.setText(str);
							leftCursor=str.length();
							Selection.setSelection ( editText.getText(), leftCursor);
						}
					}
				}
			}
		}	
	}
			
	// clears the tension force and keeps the frequency as input
	class ResetFirstResultListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			// The flag makes RightValueWatcher ignore this clearing, so the frequency is not
			// emptied as well.
			resettingFirst=true;
			views.seventhInput.setText("");
			resettingFirst=false;

			if(settingValue.equals("true")){
				// Grouping is stripped so the frequency becomes plain editable input, e.g.
				// "1.234,50" becomes "1234,50"; for a computed frequency this matches firstDigits,
				// so LeftValueWatcher does not treat it as an edit.
				views.sixthInput.setText( views.sixthInput.getText().toString().replace(".", "") );
			}
			else{
				views.sixthInput.setText( views.sixthInput.getText().toString().replace(",", "") );
			}
			
			// The caret is moved to the end only when the frequency field has focus.
			if(focusedField==6){
				Selection.setSelection( views.sixthInput.getText() , views.sixthInput.getText().length() );	
			}
			views.sixthInput.setBackgroundResource( android.R.drawable.edit_text );
			views.seventhInput.setBackgroundResource( android.R.drawable.edit_text );
			// No field counts as computed any more, so compute is enabled and save disabled.
			firstComputed = false;
			secondComputed = false;
			views.button129.setEnabled(true);
			views.button131.setEnabled(false);
		}

	}	

	// clears the frequency and keeps the tension force as input
	class ResetSecondResultListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The flag makes LeftValueWatcher ignore this clearing, so the force is not emptied as
			// well.
			resettingSecond=true;
			views.sixthInput.setText("");
			resettingSecond=false;
			
			if(settingValue.equals("true")){
				// The force loses its grouping separator, e.g. "1,234.50" becomes "1234.50", and
				// stays as the input for the next computation.
				views.seventhInput.setText( views.seventhInput.getText().toString().replace(".", "") );
			}
			else{
				views.seventhInput.setText( views.seventhInput.getText().toString().replace(",", "") );
			}
			
			if(focusedField==7){
				Selection.setSelection( views.seventhInput.getText() , views.seventhInput.getText().length() );	
			}						
			views.sixthInput.setBackgroundResource( android.R.drawable.edit_text );
			views.seventhInput.setBackgroundResource( android.R.drawable.edit_text );
			
			// Both computed flags are cleared, compute is enabled and save disabled, the same end
			// state as the other reset.
			firstComputed = false;
			secondComputed = false;
			views.button129.setEnabled(true);
			views.button131.setEnabled(false);
		}
	}
	
}
