/*
 * A recipe detail row with a title, a note that can be hidden, a details image and a terminator
 * line, built either from XML attributes or in code. Both constructors run inflateAndBindViews
 * first, since every setter uses the fields it fills. The XML constructor then applies the name,
 * the visibility flags, text size, style and line count. The code-only constructor leaves the
 * layout's own values.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

public class RecipeDetailsCellView extends FrameLayout {
	private static final int LONG_TEXT_VERTICAL_PADDING = 6;

	protected TextView m_tvCellTitle;
	protected ImageView m_ivDetailsImage;
	protected ImageView m_ivTerminatorLine;
	protected TextView m_tvCellNote;
	
	public RecipeDetailsCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before any attribute is read, because the setters below use the bound views.
		inflateAndBindViews(context);
        
		// The indexes are positions in the RecipeDetailsCellView styleable array.
		// Defaults: terminator shown, note hidden, size 14 sp, bold, one line. The size comes in
		// pixels.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecipeDetailsCellView);

		CharSequence name = a.getString(R.styleable.RecipeDetailsCellView_name);
		// Without a name attribute the title keeps the layout's text.
		if(name != null) {
			setName(name.toString());
		}
		setTerminatorVisible(a.getBoolean(R.styleable.RecipeDetailsCellView_terminator_visible, true));
		setNoteVisible(a.getBoolean(R.styleable.RecipeDetailsCellView_note_visible, false));
		int nDefaultTextSize = 14;
		m_tvCellTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.RecipeDetailsCellView_android_textSize, nDefaultTextSize * getResources().getDisplayMetrics().scaledDensity));

		setTextStyle(Typeface.defaultFromStyle(a.getInt(R.styleable.RecipeDetailsCellView_android_textStyle, Typeface.BOLD)));
		final int nDefaultNumberOfLines = 1;
		int nNumberOfLines = a.getInt(R.styleable.RecipeDetailsCellView_android_lines, nDefaultNumberOfLines);
		// A title of more than one line gets 6 px of top and bottom padding, and its left and
		// right padding stay. A value of 1, or 0 or less, keeps the layout's padding.
		if(1 < nNumberOfLines) {
			m_tvCellTitle.setPadding(m_tvCellTitle.getPaddingLeft(), LONG_TEXT_VERTICAL_PADDING,
					m_tvCellTitle.getPaddingRight(), LONG_TEXT_VERTICAL_PADDING);
		}
		setNumberOfLines(nNumberOfLines);
		a.recycle();	

	}

	public RecipeDetailsCellView(Context context) {
		super( context );
		inflateAndBindViews(context);
	}
	
	public void setName(String name) {
		m_tvCellTitle.setText(name);
	}
	
	public void setNote(String note) {
		m_tvCellNote.setText(note);
	}

	public void setDetailsImage(Bitmap image) {
		m_ivDetailsImage.setImageBitmap(image);
	}

	/**
	 * null must not be passed, because unboxing it throws NullPointerException. GONE removes the
	 * line from the layout instead of only hiding it.
	 */
	public void setTerminatorVisible(Boolean visible) {
		if (visible) {
			m_ivTerminatorLine.setVisibility(VISIBLE);
		} else {
			m_ivTerminatorLine.setVisibility(GONE);
		}
	}
	
	public void setNoteVisible(Boolean visible) {
		if (visible) {
			m_tvCellNote.setVisibility(VISIBLE);
		} else {
			m_tvCellNote.setVisibility(GONE);
		}
	}
	
	public void setNumberOfLines(Integer lines) {
		m_tvCellTitle.setLines(lines);
	}
	
	/**
	 * The constructor sets the size in pixels, but this passes size to
	 * TextView.setTextSize(float), which reads it as sp.
	 */
	public void setTextSize(Integer size) {
		m_tvCellTitle.setTextSize(size);
	}
	
	public void setTextStyle(Typeface style) {
		m_tvCellTitle.setTypeface(style);
	}
	
	private void inflateAndBindViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recipe_details_cell, this);
		m_tvCellTitle = (TextView) findViewById(R.id.recipe_descr_cell_name);
		m_tvCellNote = (TextView) findViewById(R.id.recipe_descr_cell_note);
		m_ivDetailsImage = (ImageView) findViewById(R.id.details_button_image);
		m_ivTerminatorLine = (ImageView) findViewById(R.id.recipe_description_cell_terminator);
	}

}
