/*
 * Lets the user rate a menu from 0 to 5 stars and attach a free-text note to it, for the menu
 * named by the "menu_id" extra. onCreate loads the stored rating and note into the panel and the
 * text field. The star handlers only change the panel's value. onClickOkButton writes the panel
 * value and the note back to the menu and saves it through the DAO. If the rating differs from the
 * value loaded at start, it sets the "recipesRaitingChanged" flag in the "RaitingChanges"
 * preferences.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.belbetra.data.MenuDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.RaitingPannelView;
import nl.belbetra.model.Menu;
import nl.belbetra.service.BelbeTraManager;

public class HoogvlietRecipeRaitingActivity extends HoogvlietBaseSensorActivity {

	private Menu m_Menu = null;
	private MenuDao m_daoMenu = null;
	
	private RaitingPannelView m_vRaitingPannel = null;
	private EditText m_etNote = null;

	// constants
	private static final int RAITING_VALUE_ZERO = 0;
	/**
	 * Ratings run from 0 to 5. The star handlers reach zero only through a second tap on star 1,
	 * but a zero can also arrive from the stored rating.
	 */
	private static final int RAITING_VALUE_ONE = 1;
	private static final int RAITING_VALUE_TWO = 2;
	private static final int RAITING_VALUE_THREE = 3;
	private static final int RAITING_VALUE_FOUR = 4;
	private static final int RAITING_VALUE_FIVE = 5;	
	
	//record the old raiting
	private int m_nOldRating = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe_raiting_screen);
        
        // set top button
		Button saveButton = (Button)findViewById(R.id.header_ok_button);
        saveButton.setMinimumWidth(60);
        saveButton.setMinimumHeight(30);
        saveButton.setText(getString(R.string.recipe_rating_button_save_title));
        saveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_selector));
        
        // set visibility of save button
        HeaderView hView = (HeaderView) findViewById(R.id.recipe_rating_header_view);
        hView.setOkButtonVisible(true);
		
		m_vRaitingPannel = (RaitingPannelView) findViewById(R.id.raiting_pannel);
		m_etNote = (EditText) findViewById(R.id.recipe_note_text);

		// get current menu
		long uMenuId = getIntent().getLongExtra("menu_id", 0);
		m_daoMenu = BelbeTraManager.getInstance().getMenuDao();
		m_Menu = m_daoMenu.findById(uMenuId);
		
		if(m_Menu.note != null){
			m_etNote.setText(m_Menu.note);
		}
		
		// The rating is stored as a Long and narrowed to int for the panel.
		m_nOldRating = m_Menu.raiting.intValue();
		m_vRaitingPannel.setRaitingValue(m_nOldRating);	
		
    	TextView tvSubtitle = (TextView) findViewById(R.id.header_subtitle);
    	tvSubtitle.setText(m_Menu.name);
    	
	}
	
    /**
     * Only star 1 toggles. A panel at 1 drops to 0, and any other value becomes 1. Stars 2 to 5
     * set their value unconditionally.
     */
    public void onClickStar1(View view) {
    
	    // toggling if pushed again => set raiting to zero
	    if (RAITING_VALUE_ONE == m_vRaitingPannel.getRaitingValue()) {
	    	
	    	m_vRaitingPannel.setRaitingValue(RAITING_VALUE_ZERO);
	    	
	    // default case
	    } else {
	    	
	    	m_vRaitingPannel.setRaitingValue(RAITING_VALUE_ONE);
	    }
    			
    }

    public void onClickStar2(View view) {
    	m_vRaitingPannel.setRaitingValue(RAITING_VALUE_TWO);
    }
    
    public void onClickStar3(View view) {
    	m_vRaitingPannel.setRaitingValue(RAITING_VALUE_THREE);
    }
    
    public void onClickStar4(View view) {
    	m_vRaitingPannel.setRaitingValue(RAITING_VALUE_FOUR);
    }
    
    public void onClickStar5(View view) {
    	m_vRaitingPannel.setRaitingValue(RAITING_VALUE_FIVE);
    }    
    
    public void onClickOkButton(View view) {
    	
    	// save raiting
    	m_Menu.raiting = new Long(m_vRaitingPannel.getRaitingValue());
    	
    	// save note
    	String strNote = m_etNote.getText().toString();
    	// An empty field is stored as null, so clearing the text removes the note. Text made only
    	// of whitespace is kept as it is.
    	if(strNote.compareTo("") != 0){
    		m_Menu.note = strNote;
    	}else{
    		m_Menu.note = null;
    	}
    	
    	// update Menu
    	m_daoMenu.update(m_Menu);
    	
		// The int old value is compared with the saved long. A change from 3 to 3 writes nothing,
		// while 3 to 4 sets the flag. This class only ever sets the flag to true and never clears
		// it.
		if(m_nOldRating != m_Menu.raiting.longValue()){
			SharedPreferences settings = getSharedPreferences("RaitingChanges", MODE_PRIVATE);
			SharedPreferences.Editor pref = settings.edit();
			pref.putBoolean("recipesRaitingChanged", true);
			pref.commit();
		}
    	
    	// finish activity
    	finish();
    }

	/**
	 * Exposes the top of the 0 to 5 scale to other classes.
	 */
	public static int getMaxRaitingValue() {
		return RAITING_VALUE_FIVE;
	}	
	
}
