/*
 * Shows one wine as a line of text and an image, inflated from wine_map_cell straight into this
 * frame. Each constructor first sets the integer wine code from an argument, from the wine_code
 * XML attribute or from the default -1. It then inflates and binds the two child views, so the
 * setters can be called as soon as construction returns.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

public class WineCellView extends FrameLayout {
    private TextView m_tvWineDescription = null;
    private ImageView m_ivWineCode = null;
    private int m_nWineCode = -1;

    public WineCellView(Context context) {
        super(context);
        this.inflateLayoutAndBindViews(context);
    }

    public WineCellView(Context context, int p_nWineCode) {
        super(context);
        m_nWineCode = p_nWineCode;
        this.inflateLayoutAndBindViews(context);
    }

    public WineCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typed array is read once for wine_code, with -1 used when the attribute is absent,
        // and is recycled right after, as Android requires.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WineCellView);
        m_nWineCode = a.getInt(R.styleable.WineCellView_wine_code, -1);
        a.recycle();
        this.inflateLayoutAndBindViews(context);
    }

    public WineCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WineCellView);
        m_nWineCode = a.getInt(R.styleable.WineCellView_wine_code, -1);
        a.recycle();
        this.inflateLayoutAndBindViews(context);
    }

    private void inflateLayoutAndBindViews(Context p_context) {
        LayoutInflater inflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children to this frame, which is why
        // findViewById on this finds them below.
        inflater.inflate(R.layout.wine_map_cell, this);
        /**
         * bind the views...
         */
        m_tvWineDescription = (TextView)this.findViewById(R.id.wine_cell_text);
        m_ivWineCode = (ImageView)this.findViewById(R.id.wine_cell_image);
    }

    public void setWineCodeImage(Bitmap p_bmp) {
        // A null bitmap is ignored, so the image already shown stays in place.
        if ( p_bmp != null ) {
            m_ivWineCode.setImageBitmap(p_bmp);
        }
    }

    public void setWineDescription(CharSequence text, TextView.BufferType type) {
        m_tvWineDescription.setText(text, type);
    }

    public void setWineDescription(String p_strDesc) {
        m_tvWineDescription.setText(p_strDesc);
    }

    public int getWineCode() {
        return m_nWineCode;
    }

}
