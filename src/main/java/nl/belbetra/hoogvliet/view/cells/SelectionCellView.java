/*
 * A tappable selection row whose label text can come from an XML attribute. It keeps its own
 * enabled flag. When disabled, it does not handle touches and shows a disable mask overlay. When
 * enabled, a highlight mask shows on press and hides on release or cancel, and then the normal
 * touch handling runs.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

public class SelectionCellView extends LinearLayout {

	/**
	 * Kept apart from View's enabled state, because setEnabled below does not call super.
	 */
	private boolean enabled = true;

	public SelectionCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.selection_cell, this);
        
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectionCellView);
		CharSequence sequence = a.getString(R.styleable.SelectionCellView_text);
		if (sequence != null) {
			setText(sequence.toString());
		}
		a.recycle();
	}
	
	public void setText(String text) {
		TextView textView = (TextView) findViewById(R.id.cell_text);
		textView.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (enabled) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				findViewById(R.id.cell_highlight_mask).setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				findViewById(R.id.cell_highlight_mask).setVisibility(View.GONE);
			}
			// While disabled this returns false, so the view does not take the gesture and no
			// click fires.
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	@Override
	public void setEnabled(boolean newState) {
		enabled = newState;
		if (enabled == true) {
			findViewById(R.id.cell_disable_mask).setVisibility(View.GONE);
		} else {
			findViewById(R.id.cell_disable_mask).setVisibility(View.VISIBLE);
		}
	}
	
	public boolean getEnabled() {
		return enabled;
	}

}
