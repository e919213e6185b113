/*
 * Screen where the user types a zip code of at most four characters. An input filter rejects edits
 * that would make the text longer and enables the search button exactly when the resulting text is
 * non-empty. The OK handler opens the shop list in zip-code mode with the typed text as an extra.
 */
package nl.belbetra.hoogvliet.app.Information;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.view.HeaderView;

public class HVShopZipCodeInputActivity extends HoogvlietBaseSensorActivity {

	EditText m_editText = null;
	Button m_searchButton = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.zipcode_input);

        m_searchButton = (Button)findViewById(R.id.header_ok_button);
        m_searchButton.setMinimumWidth(60);
        m_searchButton.setMinimumHeight(30);
        // Stays disabled until the input filter sees non-empty text.
        m_searchButton.setEnabled(false);
        m_searchButton.setText(getString(R.string.search));
        m_searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_selector));

        HeaderView hView = (HeaderView)findViewById(R.id.header_view);
        hView.setOkButtonVisible(true);

        m_editText = (EditText)findViewById(R.id.zipcode_input);
 
        m_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) { 
					// Forces the soft keyboard to stay visible once the field gains focus.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
				}
			}
		}); 

        InputFilter filter =new InputFilter() {
        
        	public CharSequence filter(
        			CharSequence source, 
        			int start, 
        			int end, 
        			Spanned dest, 
        			int dstart, 
        			int dend) {

        		// Length after the edit: current length, minus the replaced range, plus the
        		// inserted text. Typing one character after "123" gives 3 + 0 + 1 = 4 and is
        		// accepted. Deleting the only character of "1" gives 1 + (0 - 1) + 0 = 0, which
        		// disables the button.
        		final int zipcodeLength = dest.length() + (dstart - dend) + (end - start);

        		m_searchButton.setEnabled(zipcodeLength != 0);
        		
            	if (zipcodeLength > 4) {
            		// An empty result drops the whole insertion, so a paste that would pass four
            		// characters is rejected, not truncated.
            		return "";
            	}

            	// Null tells the framework to accept the edit unchanged.
            	return null;
            }
        };

        m_editText.setFilters(new InputFilter[]{filter});
    }

    public void onClickOkButton(View view) {
    	String zipcode = m_editText.getText().toString();

    	// Empty text opens nothing.
    	if (zipcode.length() > 0) {
    		Intent intent = new Intent(HVShopZipCodeInputActivity.this, HVShopListActivity.class);
    		intent.putExtra("mode", HVShopListActivity.MODE_ZIPCODE);
    		intent.putExtra("zipcode", zipcode);
    		startActivity(intent);
    	}
    }
}
