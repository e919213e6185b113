/*
 * Shows a single cooking tip whose title and description come from string extras of the starting
 * intent. Each extra is optional: when one is absent, its view keeps the text from the layout.
 */
package nl.belbetra.hoogvliet.app.Products;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.view.InfoView;

public class HoogvlietCookingTipActivity extends HoogvlietBaseSensorActivity{
    /**
     * Extra keys that a starting intent uses to pass the tip's title and description.
     */
    public static final String INTENT_EXTRA_COOKING_TIP_NAME = "cookingTipName";
    public static final String INTENT_EXTRA_COOKING_TIP_DESCR = "cookingTipDescr";
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_cooking_tip);
        
        Intent intent = getIntent();
        String strCookingTipName = intent.getStringExtra(INTENT_EXTRA_COOKING_TIP_NAME);        
        // The title is written into the InfoView only when the extra was supplied.
        if(strCookingTipName != null){
            InfoView ivCookingTipInfo =  (InfoView)findViewById(R.id.products_cooking_tip_info);
            ivCookingTipInfo.setText(strCookingTipName);
        }
        String strCookingTipDescription = intent.getStringExtra(INTENT_EXTRA_COOKING_TIP_DESCR);
        if(strCookingTipDescription != null){
            TextView tvCookingTipDescr = (TextView)findViewById(R.id.products_cooking_tip_descr);
            tvCookingTipDescr.setText(strCookingTipDescription);
        }
    }
}
