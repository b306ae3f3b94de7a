package bando.tensionmaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.database.LanguageSettingsReader;
import ui.views.KeypadViews;

import bando.tensionmaster.R;
import bando.tensionmaster.util.DensityUtil;
import bando.tensionmaster.util.UserInfoDbHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class WeightCalculatorActivity extends Activity {
	
	private ImageView headerImage;
	Context context = null; 
	SQLiteDatabase database = null;
	private LanguageSettingsReader settings;
	String decimalSetting;
	private KeypadViews views;
	ViewGroup.LayoutParams imageLayoutParams;
	int screenHeight;
	
	private int dimensionCursor = 0;
	private int frequencyCursor = 0;
	private int forceCursor = 0;
	
	boolean frequencyComputed = false;
	boolean forceComputed = false;
	
	String frequencyDigits = "";
	String forceDigits = "";
	
	boolean forceClearing = false;
	boolean frequencyClearing = false;
	
	boolean frequencyButtonClearing = false;
	boolean forceButtonClearing = false;
	
	int focusedField = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        setContentView(R.layout.weightlayout);
        context = this;
        views = new KeypadViews(this);
        
        settings = new LanguageSettingsReader(this);
       
        WindowManager manager = (WindowManager) context.getSystemService(WINDOW_SERVICE);

        headerImage = (ImageView)findViewById(R.id.ImageView01);
        
        //
        // Get the screen dimensions
        //
        
        DisplayMetrics screen = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(screen);

        screenHeight = screen.heightPixels;
 
        //
        // Resize the header image height
        //
        
        imageLayoutParams = headerImage.getLayoutParams();
    	// The header takes one twentieth of the screen height. Example: 1920 px gives 96 px.
    	imageLayoutParams.height = ((screenHeight/20));
    	headerImage.setLayoutParams(imageLayoutParams);
    	
        HashMap<String,String> properties = (HashMap<String,String>) settings.getLanguageSetting();
        // The settings map must contain "setting". The string "true" selects ',' as the decimal
        // separator and '.' for grouping.
        decimalSetting = properties.get("setting").toString();

        //
        // Listener for the dimension field
        //
        
        class LinearDensityInputWatcher implements TextWatcher {
        	
        	EditText editText;
        	String localeFlag;
        	String previousText;
        	
        	/**
        	 * Watches massInput and diameterInput. One instance per field shares dimensionCursor, which works
        	 * because only one field is edited at a time.
        	 */
        	public LinearDensityInputWatcher(EditText editText, String localeFlag) {
        		
        		this.editText = editText;
        		this.localeFlag = localeFlag;
        	}

        	/**
        	 * A result is dropped only when the text before the edit had at most one separator.
        	 * Only the field that was computed is cleared, and computeButton is re-enabled.
        	 */
        	public void afterTextChanged(Editable s) {
				
        		int decimalCount = 0;
        		char previousArray[] = previousText.toCharArray();
        		
        		for(int i = 0; i < previousText.length(); i++){
        			
        			if((previousArray[i] == ',')||(previousArray[i] == '.')){
        				
        				decimalCount++;
        			}
        		}
        		
        		if(!(previousText.equals(editText.getText().toString()))&&(decimalCount<=1)){
        			
        			if((!views.computeButton.isEnabled()&&views.saveButton.isEnabled())||(!views.computeButton.isEnabled()&&!views.saveButton.isEnabled())){
        				
        				if(frequencyComputed){
        					
        					frequencyClearing = true;
        						
        					views.frequencyInput.setText("");
        					views.frequencyInput.setBackgroundResource(android.R.drawable.edit_text);
        				
        					frequencyClearing = false;
        					frequencyComputed = false;
        					views.computeButton.setEnabled(true);
        					views.saveButton.setEnabled(false);
        				}
        				else if(forceComputed){
        				
        					forceClearing = true;
        						
        					views.forceInput.setText("");
        					views.forceInput.setBackgroundResource(android.R.drawable.edit_text);
        				
        					forceClearing = false;
        					forceComputed = false;
        					views.computeButton.setEnabled(true);
        					views.saveButton.setEnabled(false);        				
        				}
        				
        			}
            		
        			views.computeButton.setEnabled(true);
        			views.saveButton.setEnabled(false);
        		}
        		
        		// Restores the cursor computed in onTextChanged. Rewrites done with setText there
        		// otherwise leave it at the start.
        		Selection.setSelection(s, dimensionCursor);    
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				previousText = s.toString();
				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// In comma mode ',' is the only decimal separator. A '.' is removed if a ','
				// already exists, or turned into ',' otherwise. The rewrite re-enters this watcher
				// with text that no longer matches, so the recursion stops.
				if("true".equals(localeFlag)){ // if the locale setting is used
					
					// Set the cursor to the end
					dimensionCursor = editText.getText().length();
					
					// if the cursor is neither at the beginning nor at the end
					
					if(editText.getSelectionStart() != 0 && editText.getSelectionStart() < editText.getText().length()){
						
						int selectInt = editText.getSelectionStart();
						
						if(editText.getText().toString().contains(",") && editText.getText().toString().contains(".")){
							
							editText.setText(editText.getText().toString().replace(".", ""));
							
							dimensionCursor = selectInt - 1;
							
							Selection.setSelection(editText.getText(), dimensionCursor);
						}
						else if(editText.getText().toString().contains(".")){
							
							editText.setText(editText.getText().toString().replace(".", ","));
							
							dimensionCursor = selectInt;
							
							Selection.setSelection(editText.getText(), dimensionCursor);
						}
						else{
							
							dimensionCursor = editText.getSelectionStart();
						}
					}
					
					if(editText.getText().toString().endsWith(".")){
						
						editText.setText(editText.getText().toString().replace(".", ","));
						
						dimensionCursor = editText.getText().length();
						
						Selection.setSelection(editText.getText(), dimensionCursor);
						return;
					}
					
					if(editText.getText().toString().contains(",")){
						
						String text = editText.getText().toString();
						char[] textArray = text.toCharArray();
						
						int decimalCount = 0;
						for(int i = 0; i < text.length(); i++){
							
							if((textArray[i] == ',')){
								
								decimalCount++;
							}
						}
						
						// Remove the surplus ","
						
						if(decimalCount > 1){
							
							// A second ',' is removed at the position just typed. When the cursor
							// is at 0, the trailing ',' is removed instead.
							int selectInt = editText.getSelectionStart();
							String head;
							String tail;
							
							if(editText.getText().toString().endsWith(",") && selectInt == 0){
								
								tail = editText.getText().toString().substring(0, text.length() - 1);
								selectInt = editText.getText().length() - 1;
								head = "";
							}
							else if(textArray[dimensionCursor - 1] == ','){
								
								head = editText.getText().toString().substring(0, dimensionCursor - 1);
								tail = dimensionCursor < text.length() ? editText.getText().toString().substring(dimensionCursor, text.length()) : "";
								selectInt--;
							}
							else{
								
								tail = "";
								head = "";
							}
							
							String newText = head + tail;
							editText.setText(newText);
							
							dimensionCursor = selectInt;
							
							Selection.setSelection(editText.getText(), dimensionCursor);
							return;
						}
						
						if(editText.getSelectionStart() != 0){
							
							dimensionCursor = editText.getSelectionStart();
							
							Selection.setSelection(editText.getText(), dimensionCursor);
							return;
						}
					}
					
					// If the cursor is at the beginning
					
					if(editText.getSelectionStart() == 0){
						
						dimensionCursor = 0;
					}
				}
				else{ // if this is English
					
					// Set the cursor to the end
					dimensionCursor = editText.getText().length();
					
					// In English mode massInput and diameterInput are parsed by Double.valueOf without
					// stripping, so any ',' is removed and the cursor moves back by one.
					if(editText.getText().toString().endsWith(",") || (editText.getSelectionStart() != 0 && editText.getText().toString().contains(","))){
						
						int selectInt = editText.getSelectionStart();
						
						editText.setText(editText.getText().toString().replace(",", ""));
						
						dimensionCursor = selectInt - 1;
						
						Selection.setSelection(editText.getText(), dimensionCursor);
						return;
					}
					
					if(editText.getSelectionStart() != 0 && editText.getSelectionStart() < editText.getText().length()){
						
						dimensionCursor = editText.getSelectionStart();
						return;
					}
					
					// If the cursor is at the beginning
					
					if(editText.getSelectionStart() == 0){
						
						dimensionCursor = 0;
					}
				}        			
        	}
        };
        
        
    	// Clears the frequency field and returns the tension field to raw input, dropping any
    	// computed state.
    	class ClearFrequencyListener implements View.OnClickListener {
    		
    	     @Override
    		public void onClick(View v) {
    	    	
    	    	// frequencyButtonClearing keeps FrequencyInputWatcher from treating this clear as a user
    	    	// edit and wiping forceInput.
    	    	frequencyButtonClearing = true;
    	    	views.frequencyInput.setText("");
    			
				frequencyButtonClearing = false;
    	    	
	    		// Grouping separators left from a formatted result are removed so forceInput is
	    		// editable and parseable as typed input.
	    		if(decimalSetting.equals("true")){
	    			
	    			views.forceInput.setText(views.forceInput.getText().toString().replace(".", ""));
	    		}
	    		else{
	    			
	    			views.forceInput.setText(views.forceInput.getText().toString().replace(",", ""));
	    		}
	    		
	    		// Programmatic setText can move the cursor, so it is put back at the end if forceInput
	    		// has focus. The codes are 10 for massInput, 5 for diameterInput, 6 for frequencyInput and 7 for
	    		// forceInput.
	    		if(focusedField == 7){
        			
        			Selection.setSelection(views.forceInput.getText(), views.forceInput.getText().length());
        			
        		}
				
				
				views.frequencyInput.setBackgroundResource(android.R.drawable.edit_text);
				views.forceInput.setBackgroundResource(android.R.drawable.edit_text);
				
				frequencyComputed = false;
				forceComputed = false;
				
				views.computeButton.setEnabled(true);
				views.saveButton.setEnabled(false); 			
    	     }
    	};
    	
    	// Mirror of ClearFrequencyListener: clears the tension field and returns the frequency
    	// field to raw input.
    	class ClearForceListener implements View.OnClickListener {
    		
  	      	@Override
    		public void onClick(View v) {
    	    	
	      		forceButtonClearing = true;
    	    	views.forceInput.setText("");
				forceButtonClearing = false;

				if(decimalSetting.equals("true")){
	    			
	    			views.frequencyInput.setText(views.frequencyInput.getText().toString().replace(".", ""));
	    		}
	    		else{
	    			
	    			views.frequencyInput.setText(views.frequencyInput.getText().toString().replace(",", ""));
	    		}

				if(focusedField == 6){
        			
        			Selection.setSelection(views.frequencyInput.getText(), views.frequencyInput.getText().length());
        			
        		}
				
				views.frequencyInput.setBackgroundResource(android.R.drawable.edit_text);
				views.forceInput.setBackgroundResource(android.R.drawable.edit_text);
				
				frequencyComputed = false;
				forceComputed = false;
				
				views.computeButton.setEnabled(true);
				views.saveButton.setEnabled(false); 			
    	     }
    	};

    	// Validation of the input of the mass per length
    	
    	views.massInput.setCompoundDrawables(null, null, DensityUtil.getScaledDrawable(this, R.drawable.linear, views.massInput.getLineHeight()), null);
        
        // Shared by all four fields. Digits plus both '.' and ',' are accepted, since either can
        // be the decimal key depending on the mode.
        DigitsKeyListener keyListener = new DigitsKeyListener(false,true) {
        	
        	char [] digits = {'1','2','3','4','5','6','7','8','9','0','.',','};

			@Override
			protected char[] getAcceptedChars() {
				return digits;
			}
		};
		
		views.massInput.setKeyListener(keyListener);
		views.massInput.addTextChangedListener(new LinearDensityInputWatcher(views.massInput, decimalSetting));
		
		views.massInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					
					focusedField = 10;
				}
			}
		});

    	
        // Validation of the input of diameter
    	
    	views.diameterInput.setCompoundDrawables(null, null, DensityUtil.getScaledDrawable(this, R.drawable.diameter, views.diameterInput.getLineHeight()), null);
		
		views.diameterInput.setKeyListener(keyListener);
		views.diameterInput.addTextChangedListener(new LinearDensityInputWatcher(views.diameterInput, decimalSetting));
		
		views.diameterInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					
					focusedField = 5;
				}
			}
		});
		
		// Watches forceInput. It keeps a single decimal separator for the active mode, strips grouping
		// once the user edits, keeps the cursor in forceCursor, and clears the computed frequency on
		// user edits.
		class ForceInputWatcher implements TextWatcher {
        	
        	EditText editText;
        	String localeFlag;
        	String previousText;
        	
        	public ForceInputWatcher(EditText editText, String localeFlag) {
        		
        		this.editText = editText;
        		this.localeFlag = localeFlag;
        	}

        	public void afterTextChanged(Editable s) {
        		
        		if(decimalSetting.equals("true")){
	        		// Same rule as FrequencyInputWatcher, mirrored: forceClearing and forceButtonClearing
	        		// mark programmatic changes to forceInput, and forceDigits holds the last computed or
	        		// entered tension without grouping separators.
	        		if(!(previousText.equals(editText.getText()))&&(!forceClearing && !forceButtonClearing)&&!(forceDigits.equals(editText.getText().toString().replace(".", "")))){
	        			
	            		// Both alternatives reduce to "computeButton is disabled", which holds only
	            		// after a computation, saved or not. In that state, editing this field
	            		// invalidates the computed frequency.
	            		if((!views.computeButton.isEnabled()&&views.saveButton.isEnabled())||(!views.computeButton.isEnabled()&&!views.saveButton.isEnabled())){
	            			        				
	            				// The flag must be raised before setText and lowered after it.
	            				// setText runs FrequencyInputWatcher synchronously, and that
	            				// watcher must see frequencyClearing set so it does not clear forceInput in
	            				// turn.
	            				frequencyClearing = true;
	            				views.frequencyInput.setText("");
	            				views.frequencyInput.setBackgroundResource(android.R.drawable.edit_text);
		            			views.forceInput.setBackgroundResource(android.R.drawable.edit_text);
	            				frequencyClearing = false;
	            		}

	        			views.computeButton.setEnabled(true);
	        			views.saveButton.setEnabled(false); 
	        		}
        		}
        		else{
        			
            		if(!(previousText.equals(editText.getText()))&&(!forceClearing && !forceButtonClearing)&&!(forceDigits.equals(editText.getText().toString().replace(",", "")))){
                				
	        			if((!views.computeButton.isEnabled()&&views.saveButton.isEnabled())||(!views.computeButton.isEnabled()&&!views.saveButton.isEnabled())){
	            			        				
	            			frequencyClearing = true;
	            				
	            			views.frequencyInput.setText("");
	            				
	            			views.frequencyInput.setBackgroundResource(android.R.drawable.edit_text);
	            			views.forceInput.setBackgroundResource(android.R.drawable.edit_text);
	            				
	            			frequencyClearing = false;
	            		}
	        			
	        			views.computeButton.setEnabled(true);
	        			views.saveButton.setEnabled(false); 
	            			        			
	        		}				
        		}
            	Selection.setSelection(s, forceCursor);
        	}
        			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				previousText = s.toString();
				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if("true".equals(localeFlag)){ // if the locale setting is used
					
					String text = editText.getText().toString();
					
					// editText.setText inside this method re-enters the watcher synchronously.
					// When a rewrite produces the same text as before, beforeTextChanged stores
					// that text as previousText and this check ends the recursion. The end-of-text
					// branches below call setText even when nothing changed, so they rely on this.
					if(!previousText.equals(text)) {
						
						// Set the cursor to the end
						forceCursor = editText.getText().length();

						char previousArray[] = previousText.toCharArray();
						
						int decimalCount = 0;
						for(int i = 0; i < previousText.length(); i++){
							
							if((previousArray[i] == '.')){
								
								decimalCount++;
							}
						}
						
						if(decimalCount == 0){ // Do this if there was no "." in the previous text and the locale setting is used
							
							// if the cursor is not at the end
							
							if(editText.getSelectionStart() < editText.getText().length()){
		
								// If the cursor is at the beginning
								
								if(editText.getSelectionStart() == 0){
				        			 
			        				forceCursor = 0;
			        			 }
								else{
									
									int selectInt = editText.getSelectionStart();
									char[] textArray = text.toCharArray();
									
									if(text.contains(".")){
										
										// With no '.' before the edit, any '.' now present was
										// just typed and becomes ','. If that yields two commas,
										// the character left of the cursor is removed. Example:
										// "12,5" with ',' typed at 1 gives "1,2,5", which is
										// restored to "12,5" with the cursor at 1.
										text = text.replace(".", ",");
									}
									
									char[] newArray = text.toCharArray();
									
									int decimalCount2 = 0;
									for(int i = 0; i < text.length(); i++){
										
										if((newArray[i] == ',')){
											
											decimalCount2++;
										}
									}
									
									if(decimalCount2 > 1){
										
										text = text.substring(0, selectInt - 1) + text.substring(selectInt, text.length());
										
										selectInt = selectInt - 1;
									}
									
									editText.setText(text);
									
									forceCursor = selectInt;
									
								}

								Selection.setSelection(editText.getText(), forceCursor);
								
							}								
							else{
								
								if(text.endsWith(".")){
									
									text = text.replace(".", ",");
									forceCursor = text.length();
									
	 								Selection.setSelection(editText.getText(), forceCursor);
	 							}
								
								if(text.endsWith(",")){
									
									char[] dArray = text.toCharArray();
									
									int decCount = 0;
									
									for(int k = 0; k < text.length(); k++){
										
										if((dArray[k] == ',')){
											
											decCount++;
										}
									}
									
									if(decCount > 1){
										
										text = text.substring(0, text.length()-1);
										
									}
									
									forceCursor = text.length();
									
	 								Selection.setSelection(editText.getText(), forceCursor);
	 							}
								
								editText.setText(text);
								
								forceCursor = text.length();
								
	 							Selection.setSelection(editText.getText(), forceCursor);
								
								
							}								
						}
						else{ // Do this if there was a "." in the previous text
														
							char[] dArray = text.toCharArray();
							
							// decVar counts the grouping dots left of the cursor, so the cursor
							// can move back by that many once they are stripped. Example:
							// "1.234,50" with the cursor at 5 becomes "1234,50" with the cursor at
							// 4.
							int selectInt = editText.getSelectionStart();
							
							int decVar = 0;
							
							for(int k = 0; k < selectInt; k++){
								
								if((dArray[k] == '.')){
									
									decVar++;
								}
							}
							
							if(editText.getSelectionStart() < editText.getText().length()){
								
								// if the cursor is at beginning
								
								if(editText.getSelectionStart() == 0){
				        			 
			        				forceCursor = 0;
			        			}
								else{
									
									char[] newArray = text.toCharArray();
									
									// A '.' typed just left of the cursor is treated as a decimal
									// key and turned into ','. If that makes a second ',', the
									// typed character is dropped again and the cursor moves back
									// by one.
									if(newArray[selectInt - 1] == '.'){
										
										text = text.substring(0, selectInt - 1) + "," + text.substring(editText.getSelectionStart(), text.length());
									}
									
									char[] newArray3 = text.toCharArray();
									
									int dec2 = 0;
									
									for(int j = 0; j < text.length(); j++){
										
										if((newArray3[j] == ',')){
											
											dec2++;
										}
									}
									
									if(dec2 > 1){
										
										text = text.substring(0, selectInt -1) + text.substring(editText.getSelectionStart(), text.length());
										selectInt = selectInt -1;
										
									}
									else{
										
										text = text.replace(".", "");
										selectInt = selectInt - decVar;
										
									}
									
									editText.setText(text);
									
									forceCursor = selectInt;
									
	 								Selection.setSelection(editText.getText(), forceCursor);
	 							}

								Selection.setSelection(editText.getText(), forceCursor);
								
							}								
							else{
								
								// At the end of the text a trailing '.' becomes ','. A trailing
								// ',' that would be the second one is cut off. Otherwise every '.'
								// grouping separator is removed, so the field holds raw digits
								// again.
								if(text.endsWith(".")){
									
									text = text.substring(0, text.length() - 1);
									text = text + ",";
									forceCursor = text.length();
		 								Selection.setSelection(editText.getText(), forceCursor);
		 						}
								
								if(text.endsWith(",")){
									
									char[] dArray2 = text.toCharArray();
									
									int decCount2 = 0;
									
									for(int k = 0; k < text.length(); k++){
										
										if((dArray2[k] == ',')){
											
											decCount2++;
										}
									}
									
									if(decCount2 > 1){
										
										
										text = text.substring(0, text.length()-1);
										
										
									}
									
									forceCursor = text.length();
									
	 								Selection.setSelection(editText.getText(), forceCursor);
	 							}
								else{
									
									text = text.replace(".", "");
								}
								
								editText.setText(text);
								
								forceCursor = text.length();
								
	 							Selection.setSelection(editText.getText(), forceCursor);
								
							}								
						}
					}		
				}
				else{ // if this is English
					
					String text = editText.getText().toString();
					
					if(!previousText.equals(text)) {
						
						// Set the cursor to the end
						forceCursor = editText.getText().length();

						char previousArray[] = previousText.toCharArray();
						
						int decimalCount = 0;
						for(int i = 0; i < previousText.length(); i++){
							
							if((previousArray[i] == ',')){
								
								decimalCount++;
							}
						}
						
						if(decimalCount == 0){// Do this if there was no "," in the previous text and the locale setting is not used
							
							// if the cursor is not at the end
							
							if(editText.getSelectionStart() < editText.getText().length()){
		
								// A ',' typed mid-text in English mode is removed again, and the
								// cursor moves back by the commas left of it, so the field never
								// holds a comma that was not produced by the formatter.
								int selectInt = editText.getSelectionStart();
								
								char[] newArray2 = text.toCharArray();
								
								int decVar = 0;
								
								for(int k = 0; k < selectInt; k++){
									
									if((newArray2[k] == ',')){
										
										decVar++;
									}
								}
								
								// If the cursor is at the beginning
								
								if(editText.getSelectionStart() == 0){
				        			 
			        				forceCursor = 0;

								}
								else{

									text = text.replace(",", "");
									selectInt = selectInt - decVar;
									
		 						}
								
								editText.setText(text);
								
								forceCursor = selectInt;
								
	 							Selection.setSelection(editText.getText(), forceCursor);
								
							}								
							else{
								
								// A ',' typed at the end in English mode is dropped.
								if(text.endsWith(",")){
									
									text = text.substring(0, text.length() - 1);
	 							}
								
								editText.setText(text);
								
								forceCursor = text.length();
								
	 							Selection.setSelection(editText.getText(), forceCursor);
								
							}								
						}
						else{ // Do this if there was a "," in the previous text
														
							
							// In English mode ',' is only a grouping separator from a formatted
							// result. Deleting a ',' just left of the cursor removes only that
							// one. Any other edit strips all of them and moves the cursor back by
							// the number that were left of it. Example: "1,234.50" at 5 becomes
							// "1234.50" at 4.
							int selectInt = editText.getSelectionStart();

							char[] newArray2 = text.toCharArray();
							
							int decVar = 0;
							
							for(int k = 0; k < selectInt; k++){
								
								if((newArray2[k] == ',')){
									
									decVar++;
								}
							}
							
							// if the cursor is not at the end
							
							if(editText.getSelectionStart() < editText.getText().length()){
		
								// If the cursor is at the beginning
								
								if(editText.getSelectionStart() == 0){
				        			 
			        				forceCursor = 0;
			        			}
								else{
							
									char[] newArray3 = text.toCharArray();
									
									if(newArray3[selectInt - 1] == ','){
										
										text = text.substring(0, selectInt - 1) + text.substring(editText.getSelectionStart(), text.length());
										selectInt = selectInt -1;
										
									}
									else{
										
										text = text.replace(",", "");
										selectInt = selectInt - decVar;
										
									}								
									
									editText.setText(text);
									
									forceCursor = selectInt;
									
	 								Selection.setSelection(editText.getText(), forceCursor);
	 							}

								Selection.setSelection(editText.getText(), forceCursor);
								
							}								
							else{
								
								if(text.endsWith(",")){
									
									text = text.substring(0, text.length()-1);
	 							}
								else{

									text = text.replace(",", "");
								}
								
								editText.setText(text);
								
								forceCursor = text.length();
								
	 							Selection.setSelection(editText.getText(), forceCursor);
								
							}								
						}
					}
				}        			
        	}
        };
        
        // Watches frequencyInput and mirrors ForceInputWatcher with frequencyCursor, frequencyDigits
        // and the frequency flags, clearing the computed tension instead.
        class FrequencyInputWatcher implements TextWatcher {
        	
        	EditText editText;
        	String localeFlag;
        	String previousText;
        	
        	public FrequencyInputWatcher(EditText editText, String localeFlag) {
        		
        		this.editText = editText;
        		this.localeFlag = localeFlag;
        	}

        	public void afterTextChanged(Editable s) {
        		
        		if(decimalSetting.equals("true")){
	        		// The reset is skipped when the change comes from one of three places: the
	        		// clear buttons (frequencyButtonClearing), another watcher clearing this field
	        		// (frequencyClearing), or the computed result written by computeButton (the text matches
	        		// frequencyDigits once grouping is removed). Only a real user edit drops the other
	        		// field's result.
	        		if(!(previousText.equals(editText.getText()))&&(!frequencyClearing && !frequencyButtonClearing)&&!(frequencyDigits.equals(editText.getText().toString().replace(".", "")))){
	        			
	            		if((!views.computeButton.isEnabled()&&views.saveButton.isEnabled())||(!views.computeButton.isEnabled()&&!views.saveButton.isEnabled())){
	            			        				
	            				forceClearing = true;
	            				views.forceInput.setText("");
	            				views.frequencyInput.setBackgroundResource(android.R.drawable.edit_text);
	            				views.forceInput.setBackgroundResource(android.R.drawable.edit_text);
	            				forceClearing = false;
	            		}
	        			views.computeButton.setEnabled(true);
	        			views.saveButton.setEnabled(false);
	        		}
        		}
        		else{
        			
            		if(!(previousText.equals(editText.getText()))&&(!frequencyClearing && !frequencyButtonClearing)&&!(frequencyDigits.equals(editText.getText().toString().replace(",", "")))){
                				
	        			if((!views.computeButton.isEnabled()&&views.saveButton.isEnabled())||(!views.computeButton.isEnabled()&&!views.saveButton.isEnabled())){
	            			        				
	            			forceClearing = true;
	            				
	            			views.forceInput.setText("");
	            				
	            			views.frequencyInput.setBackgroundResource(android.R.drawable.edit_text);
	            			views.forceInput.setBackgroundResource(android.R.drawable.edit_text);
	            				
	            			forceClearing = false;
	            		}
	        			
	        			views.computeButton.setEnabled(true);
	        			views.saveButton.setEnabled(false); 
	            			        			
	        		}				
        		}
            	Selection.setSelection(s, frequencyCursor);
        	}
        			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				previousText = s.toString();
				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if("true".equals(localeFlag)){ // if the locale setting is used
					
					String text = editText.getText().toString();
					
					if(!previousText.equals(text)) {
						
						// Set the cursor to the end
						frequencyCursor = editText.getText().length();

						char previousArray[] = previousText.toCharArray();
						
						int decimalCount = 0;
						for(int i = 0; i < previousText.length(); i++){
							
							if((previousArray[i] == '.')){
								
								decimalCount++;
							}
						}
						
						if(decimalCount == 0){ // Do this if there was no "." in the previous text and the locale setting is used
							
							// if the cursor is not at the end
							
							if(editText.getSelectionStart() < editText.getText().length()){
		
								// If the cursor is at the beginning
								
								if(editText.getSelectionStart() == 0){
				        			 
			        				frequencyCursor = 0;
			        			 }
								else{
									
									int selectInt = editText.getSelectionStart();
									char[] textArray = text.toCharArray();
									
									if(text.contains(".")){
										
										text = text.replace(".", ",");
									}
									
									char[] newArray = text.toCharArray();
									
									int decimalCount2 = 0;
									for(int i = 0; i < text.length(); i++){
										
										if((newArray[i] == ',')){
											
											decimalCount2++;
										}
									}
									
									if(decimalCount2 > 1){
										
										text = text.substring(0, selectInt - 1) + text.substring(selectInt, text.length());
										
										selectInt = selectInt - 1;
									}
									
									editText.setText(text);
									
									frequencyCursor = selectInt;
									
								}

								Selection.setSelection(editText.getText(), frequencyCursor);
								
							}								
							else{
								
								if(text.endsWith(".")){
									
									text = text.replace(".", ",");
									frequencyCursor = text.length();
									
	 								Selection.setSelection(editText.getText(), frequencyCursor);
	 							}
								
								if(text.endsWith(",")){
									
									char[] dArray = text.toCharArray();
									
									int decCount = 0;
									
									for(int k = 0; k < text.length(); k++){
										
										if((dArray[k] == ',')){
											
											decCount++;
										}
									}
									
									if(decCount > 1){
										
										text = text.substring(0, text.length()-1);
										
									}
									
									frequencyCursor = text.length();
									
	 								Selection.setSelection(editText.getText(), frequencyCursor);
	 							}
								
								editText.setText(text);
								
								frequencyCursor = text.length();
								
	 							Selection.setSelection(editText.getText(), frequencyCursor);
								
								
							}								
						}
						else{ // Do this if there was a "." in the previous text
														
							char[] dArray = text.toCharArray();
							
							int selectInt = editText.getSelectionStart();
							
							int decVar = 0;
							
							for(int k = 0; k < selectInt; k++){
								
								if((dArray[k] == '.')){
									
									decVar++;
								}
							}
							
							if(editText.getSelectionStart() < editText.getText().length()){
								
								// if the cursor is at beginning
								
								if(editText.getSelectionStart() == 0){
				        			 
			        				frequencyCursor = 0;
			        			}
								else{
									
									char[] newArray = text.toCharArray();
									
									if(newArray[selectInt - 1] == '.'){
										
										text = text.substring(0, selectInt - 1) + "," + text.substring(editText.getSelectionStart(), text.length());
									}
									
									char[] newArray3 = text.toCharArray();
									
									int dec2 = 0;
									
									for(int j = 0; j < text.length(); j++){
										
										if((newArray3[j] == ',')){
											
											dec2++;
										}
									}
									
									if(dec2 > 1){
										
										text = text.substring(0, selectInt -1) + text.substring(editText.getSelectionStart(), text.length());
										selectInt = selectInt -1;
										
									}
									else{
										
										text = text.replace(".", "");
										selectInt = selectInt - decVar;
										
									}
									
									editText.setText(text);
									
									frequencyCursor = selectInt;
									
	 								Selection.setSelection(editText.getText(), frequencyCursor);
	 							}

								Selection.setSelection(editText.getText(), frequencyCursor);
								
							}								
							else{
								
								if(text.endsWith(".")){
									
									text = text.substring(0, text.length() - 1);
									text = text + ",";
									frequencyCursor = text.length();
		 								Selection.setSelection(editText.getText(), frequencyCursor);
		 						}
								
								if(text.endsWith(",")){
									
									char[] dArray2 = text.toCharArray();
									
									int decCount2 = 0;
									
									for(int k = 0; k < text.length(); k++){
										
										if((dArray2[k] == ',')){
											
											decCount2++;
										}
									}
									
									if(decCount2 > 1){
										
										
										text = text.substring(0, text.length()-1);
										
										
									}
									
									frequencyCursor = text.length();
									
	 								Selection.setSelection(editText.getText(), frequencyCursor);
	 							}
								else{
									
									text = text.replace(".", "");
								}
								
								editText.setText(text);
								
								frequencyCursor = text.length();
								
	 							Selection.setSelection(editText.getText(), frequencyCursor);
								
							}								
						}
					}		
				}
				else{ // if this is English
					
					String text = editText.getText().toString();
					
					if(!previousText.equals(text)) {
						
						// Set the cursor to the end
						frequencyCursor = editText.getText().length();

						char previousArray[] = previousText.toCharArray();
						
						int decimalCount = 0;
						for(int i = 0; i < previousText.length(); i++){
							
							if((previousArray[i] == ',')){
								
								decimalCount++;
							}
						}
						
						if(decimalCount == 0){// Do this if there was no "," in the previous text and the locale setting is not used
							
							// if the cursor is not at the end
							
							if(editText.getSelectionStart() < editText.getText().length()){
		
								int selectInt = editText.getSelectionStart();
								
								char[] newArray2 = text.toCharArray();
								
								int decVar = 0;
								
								for(int k = 0; k < selectInt; k++){
									
									if((newArray2[k] == ',')){
										
										decVar++;
									}
								}
								
								// If the cursor is at the beginning
								
								if(editText.getSelectionStart() == 0){
				        			 
			        				frequencyCursor = 0;

								}
								else{

									text = text.replace(",", "");
									selectInt = selectInt - decVar;
									
		 						}
								
								editText.setText(text);
								
								frequencyCursor = selectInt;
								
	 							Selection.setSelection(editText.getText(), frequencyCursor);
								
							}								
							else{
								
								if(text.endsWith(",")){
									
									text = text.substring(0, text.length() - 1);
	 							}
								
								editText.setText(text);
								
								frequencyCursor = text.length();
								
	 							Selection.setSelection(editText.getText(), frequencyCursor);
								
							}								
						}
						else{ // Do this if there was a "," in the previous text
														
							
							int selectInt = editText.getSelectionStart();

							char[] newArray2 = text.toCharArray();
							
							int decVar = 0;
							
							for(int k = 0; k < selectInt; k++){
								
								if((newArray2[k] == ',')){
									
									decVar++;
								}
							}
							
							// if the cursor is not at the end
							
							if(editText.getSelectionStart() < editText.getText().length()){
		
								// If the cursor is at the beginning
								
								if(editText.getSelectionStart() == 0){
				        			 
			        				frequencyCursor = 0;
			        			}
								else{
							
									char[] newArray3 = text.toCharArray();
									
									if(newArray3[selectInt - 1] == ','){
										
										text = text.substring(0, selectInt - 1) + text.substring(editText.getSelectionStart(), text.length());
										selectInt = selectInt -1;
										
									}
									else{
										
										text = text.replace(",", "");
										selectInt = selectInt - decVar;
										
									}								
									
									editText.setText(text);
									
									frequencyCursor = selectInt;
									
	 								Selection.setSelection(editText.getText(), frequencyCursor);
	 							}

								Selection.setSelection(editText.getText(), frequencyCursor);
								
							}								
							else{
								
								if(text.endsWith(",")){
									
									text = text.substring(0, text.length()-1);
	 							}
								else{

									text = text.replace(",", "");
								}
								
								editText.setText(text);
								
								frequencyCursor = text.length();
								
	 							Selection.setSelection(editText.getText(), frequencyCursor);
								
							}								
						}
					}
				}        			
        	}
        };
		
    	// Validation of the input of frequency
		
    	views.frequencyInput.setCompoundDrawables(null, null, DensityUtil.getScaledDrawable(this, R.drawable.frequency, views.frequencyInput.getLineHeight()), null);
    	
		views.frequencyInput.setKeyListener(keyListener);
		views.frequencyInput.addTextChangedListener(new FrequencyInputWatcher(views.frequencyInput, decimalSetting));
		views.frequencyInput.setLongClickable(false);
		views.frequencyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					
					focusedField = 6;
				}
			}
		});

        views.clearFrequencyButton.setOnClickListener(new ClearFrequencyListener());		
        
        // Validation of the input of tension
    	
    	views.forceInput.setCompoundDrawables(null, null, DensityUtil.getScaledDrawable(this, R.drawable.force, views.forceInput.getLineHeight()), null);
		
		views.forceInput.setKeyListener(keyListener);
		views.forceInput.addTextChangedListener(new ForceInputWatcher(views.forceInput, decimalSetting));
		views.forceInput.setLongClickable(false);

		views.forceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					
					focusedField = 7;
				}
			}
		});
    
        views.clearForceButton.setOnClickListener(new ClearForceListener());
        
        // Saving is possible only after a computation.
        views.saveButton.setEnabled(false);
        
        views.computeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// A computation needs mass and diameter, at least one of frequency and tension,
				// and no field that is zero ("0", "0.00") or only a separator. If both frequency
				// and tension are filled, neither branch below runs and the buttons stay as they
				// are.
				if("".equals(views.massInput.getText().toString()) || views.massInput.getText().toString().matches("[0.,]+")){
					
			    	showAlert(getString(R.string.warning_mass));
				}
				else if("".equals(views.diameterInput.getText().toString()) || views.diameterInput.getText().toString().matches("[0.,]+")){
					
			    	showAlert(getString(R.string.warning_diameter));
				}
				else if(("".equals(views.frequencyInput.getText().toString()) && "".equals(views.forceInput.getText().toString())) || views.frequencyInput.getText().toString().matches("[0.,]+") || views.forceInput.getText().toString().matches("[0.,]+")){
					
			    	showAlert(getString(R.string.warning_both));
				}
				else{
					
					// Get the properties of the app  
					
			        HashMap<String,String> properties = (HashMap<String,String>) settings.getLanguageSetting();
			        	        
			        // This local shadows the field. Parsing here follows the setting stored at
			        // click time, while the watchers keep the value read in onCreate.
			        String decimalSetting = properties.get("setting").toString();
			        
			        //
			        // Get the input data
					//    	
					
					double mass = 0;
					double diameter = 0;
					double frequency = 0;
					double tension = 0;
					
					if(!views.massInput.getText().toString().equals("")){
						
						if(decimalSetting.equals("true")){
				        	
				        	// massInput and diameterInput are never formatted by the app, so only the
				        	// decimal comma needs converting. Their watchers keep ',' out of them
				        	// in English mode.
				        	mass = Double.valueOf(views.massInput.getText().toString().replace(",","."));
				        }
				        else{
				        	
				        	mass = Double.valueOf(views.massInput.getText().toString());
				        }
						
					}
					
					if(!views.diameterInput.getText().toString().equals("")){
				        
				        if(decimalSetting.equals("true")){
				        	
				        	diameter = Double.valueOf(views.diameterInput.getText().toString().replace(",","."));
				        }
				        else{
				        	
				        	diameter = Double.valueOf(views.diameterInput.getText().toString());
				        }

					}
					
					if(!views.frequencyInput.getText().toString().equals("")){
				        
                        if(decimalSetting.equals("true")){
				        	
				        	// In comma mode, frequencyInput and forceInput may carry '.' grouping from a
				        	// formatted result, so the dots are removed before ',' becomes the
				        	// decimal point. Example: "1.234,50" becomes 1234.5.
				        	frequency = Double.valueOf(views.frequencyInput.getText().toString().replace(".","").replace(",", "."));
				        }
				        else{
				        	
				        	frequency = Double.valueOf(views.frequencyInput.getText().toString().replace(",", ""));
				        }
					}
					
					if(!views.forceInput.getText().toString().equals("")){
				        
                        if(decimalSetting.equals("true")){
				        	
				        	tension = Double.valueOf(views.forceInput.getText().toString().replace(".","").replace(",", "."));
				        }
				        else{
				        	
				        	tension = Double.valueOf(views.forceInput.getText().toString().replace(",", ""));
				        }
					}
					
					double frequencyResult = 0;
					double tensionResult = 0;
					
					// Compute the frequency from the tension
					
					if(tension != 0 && frequency == 0){

						// Frequency = sqrt(T·1000/m) / (2·d/1000), with m in g/m, d in mm and T in
						// N. Example: m = 1, d = 500, T = 100 gives sqrt(100000) ≈ 316.23 times a
						// factor of 1, so 316.23.
						double tensionFactor = 1/(diameter*2/1000);
						
						frequency = Math.sqrt(tension/mass*1000)*tensionFactor;
						
						// The correction applies only when mass·diameter/1000 < 60. Example:
						// 1·500/1000 = 0.5, so 316.23 / (1^-0.12·1.76) ≈ 179.67.
						if((mass*diameter/1000)<60){

							frequencyResult = frequency/(Math.pow(mass, -0.12)*1.76);
						}
						else{
							
							frequencyResult = frequency;
						}

						// The BigDecimal is built from the decimal string so HALF_UP rounds the
						// printed digits, not the binary expansion of the double. Example: "2.675"
						// becomes 2.68.
						BigDecimal frequencyDec = new BigDecimal(String.valueOf(frequencyResult)).setScale(2,BigDecimal.ROUND_HALF_UP);
						
						Locale symbols = Locale.ENGLISH;
						if(decimalSetting.equals("true")){
							
							// The formatter below takes its symbols from this locale, whatever
							// the device's own.
							symbols = Locale.GERMAN;

						}
						
						DecimalFormat nFormat = new DecimalFormat();
						// Two decimals with grouping. Example: 1234.5 is shown as "1,234.50" in
						// English and "1.234,50" with the German symbols.
						nFormat.applyPattern("#,##0.00");
						nFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(symbols));
						
						if(decimalSetting.equals("true")){
						
							// frequencyDigits and forceDigits must be set before frequencyInput is rewritten below.
							// Setting frequencyInput fires FrequencyInputWatcher, and that watcher's
							// afterTextChanged compares the new text, with grouping dots stripped,
							// against frequencyDigits. A match marks the change as the app's own output,
							// so forceInput is not cleared. Example: "1.234,50" is stored as
							// "1234,50".
							frequencyDigits = nFormat.format(frequencyDec).replace(".","");
							forceDigits = views.forceInput.getText().toString().replace(".","");
						}
						else{
							
							frequencyDigits = nFormat.format(frequencyDec).replace(",","");
							forceDigits = views.forceInput.getText().toString().replace(",","");
						}
						
						views.frequencyInput.setText(nFormat.format(frequencyDec));
						views.frequencyInput.setBackgroundColor(Color.parseColor("#008B8B"));
						
						
						frequencyComputed = true;
						forceComputed = false;
						
						if(focusedField == 6){
		        			
		        			Selection.setSelection(views.frequencyInput.getText(), views.frequencyInput.getText().length());
		        			
		        		}

					}
					
					// Compute the tension from the frequency
					
					if(tension == 0 && frequency != 0){
						
						// This branch is the exact inverse of the one above, before rounding.
						// frequency was overwritten above, but that branch ran only with tension
						// non-zero, so this one is still skipped then.
						double uncorrectedFrequency;
						
						if((mass*diameter/1000)<60){

							uncorrectedFrequency = frequency*(Math.pow(mass, -0.12)*1.76);
						}
						else{
							
							uncorrectedFrequency = frequency;
						}

						// T = (2·d/1000)²·f²·m/1000. Example: 179.67 Hz is first scaled back to
						// 316.22, and with d = 500 and m = 1 this gives 1·99995/1000 ≈ 99.995,
						// shown as 100.00.
						tensionResult = Math.pow(diameter/1000, 2)*4*Math.pow(uncorrectedFrequency, 2)*mass/1000;

						BigDecimal tensionDec = new BigDecimal(String.valueOf(tensionResult)).setScale(2,BigDecimal.ROUND_HALF_UP);
										
						Locale symbols = Locale.ENGLISH;
						if(decimalSetting.equals("true")){
							
							symbols = Locale.GERMAN;

						}
						
						DecimalFormat nFormat = new DecimalFormat();
						nFormat.applyPattern("#,##0.00");
						nFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(symbols));
						
						if(decimalSetting.equals("true")){
						
							frequencyDigits = views.frequencyInput.getText().toString().replace(".","");
							forceDigits = nFormat.format(tensionDec).replace(".","");
						}
						else{
							
							frequencyDigits = views.frequencyInput.getText().toString().replace(",","");
							forceDigits = nFormat.format(tensionDec).replace(",","");
						}
						
						views.forceInput.setText(nFormat.format(tensionDec));
						views.forceInput.setBackgroundColor(Color.parseColor("#008B8B"));

						forceComputed = true;
						frequencyComputed = false;
						
						if(focusedField == 7){
		        			
		        			Selection.setSelection(views.forceInput.getText(), views.forceInput.getText().length());
		        			
		        		}
						
					}
					
	        		// After a computation computeButton is disabled and saveButton is enabled. The
	        		// watchers treat a disabled computeButton as "a result is shown" and re-enable it on
	        		// any user edit.
	        		if(frequencyResult != 0 || tensionResult != 0){
	        			views.computeButton.setEnabled(false);
	        			views.saveButton.setEnabled(true); 
	        		}
				}					
			}
		});
        
        views.saveButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					
				String key = "ID";
				String value = "";
				
		        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		                
		        String currentDate = dateFormat.format(new Date());
		        String currentTime = timeFormat.format(new Date());
		        // The key is "ID" followed by the timestamp to the second, on the 24-hour clock.
		        String currentID = key + currentDate;
		        
		        String frequencyData = "";
		        String tensionData = "";
		        
		        if(decimalSetting.equals("true")){
		        	
		        	// Grouping separators are stripped so the stored numbers contain only the
		        	// decimal separator of the current mode.
		        	frequencyData = views.frequencyInput.getText().toString().replace(".", "");
					tensionData = views.forceInput.getText().toString().replace(".", "");

		        }
		        else{
		        	
		        	frequencyData = views.frequencyInput.getText().toString().replace(",", "");
					tensionData = views.forceInput.getText().toString().replace(",", "");

		        }
		        
		        // Stored record: time;mass;g/m;diameter;mm;frequency;Hz;tension;N. Frequency and
		        // tension are written without grouping separators. Mass and diameter are written
		        // exactly as typed.
		        value = currentTime + ";" 
							+ views.massInput.getText().toString() + ";" + "g/m" + ";" 
							+ views.diameterInput.getText().toString() + ";" + "mm" + ";" 
							+ frequencyData + ";" + "Hz" + ";"
							+ tensionData + ";" + "N";
				
				UserInfoDbHelper dbHelper = UserInfoDbHelper.getInstance(context);
			
				settings.insertResult(currentID, value, dbHelper, database);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(WeightCalculatorActivity.this);
		    	builder.setTitle(getString(R.string.information));
		    	builder.setMessage(getString(R.string.message1));
		    	builder.setPositiveButton("OK", null);
		    	builder.show();					
				
				// One save per computation. saveButton is enabled again only by the next computation.
				views.saveButton.setEnabled(false);
			}
		});
        
        views.savedDataButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent  intent = new Intent();
				intent.setClass(WeightCalculatorActivity.this, DataShowActivity.class);
				startActivity(intent);
			}
		});        
        
    }
    
	/**
	 * Shows a warning dialog with a single dismiss button.
	 */
	private void showAlert(String content) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(content);
		builder.setPositiveButton(getString(R.string.ok), null);
		builder.show();
	}
}
