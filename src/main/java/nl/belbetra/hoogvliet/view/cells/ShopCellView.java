/*
 * A shop list row that shows a name, three detail lines, a distance and a remark. Its setters look
 * up their label or line in the inflated cell_shop_list layout on each call instead of keeping the
 * views in fields.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

public class ShopCellView extends LinearLayout {

	public ShopCellView(Context context) {
		super(context);
        
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_shop_list, this);
	}

	public void setTerminatorLineVisibility(boolean isVisible) {
		// GONE also frees the line's space in the layout.
		ImageView terminatorLine = (ImageView)findViewById(R.id.terminator_line);				
		terminatorLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);		
	}

	public void setText(String newText) {
		TextView textView = (TextView)findViewById(R.id.text);
		textView.setText(newText);
	}

	public void setDetailedText1(String newText) {
		TextView textView = (TextView)findViewById(R.id.detailed1);
		textView.setText(newText);
	}

	public void setDetailedText2(String newText) {
		TextView textView = (TextView)findViewById(R.id.detailed2);
		textView.setText(newText);
	}

	public void setDetailedText3(String newText) {
		TextView textView = (TextView)findViewById(R.id.detailed3);
		textView.setText(newText);
	}
	
	public void setDistance(String strDistance) {
		TextView textView = (TextView)findViewById( R.id.distance );
		textView.setText( strDistance );
	}
	
	public void setRemark(String strRemark) {
		// A null remark is shown as empty text.
		if (strRemark == null) strRemark = "";

		TextView textView = (TextView)findViewById( R.id.remark_label );
		textView.setText(strRemark);
	}
}
