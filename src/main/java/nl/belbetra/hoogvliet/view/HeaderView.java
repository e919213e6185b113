/*
 * Builds a header bar from an inflated layout and XML attributes: a title, an optional subtitle,
 * side icons, an ok button, up/down arrows and a home button. No child views are cached; every
 * setter looks its view up by id on each call. The home button is shared state: setOkButtonVisible
 * and setUpDownVisible both hide it when they show their own control and show it again otherwise,
 * so whichever runs last decides its visibility.
 */
package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

public class HeaderView extends LinearLayout
{

    public HeaderView(Context context, AttributeSet attrs)
    {

        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.header, this);

        // The attributes are read and then released with recycle at the end; a missing title
        // leaves the layout's own text, and a missing subtitle becomes "" so the subtitle view is
        // hidden.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);

        String strText = attributes.getString(R.styleable.HeaderView_header_title);
        if (strText != null)
        {
            setTitle(strText);
        }

        strText = attributes.getString(R.styleable.HeaderView_header_subtitle);
        if (strText == null)
        {
            strText = "";
        }
        setSubtitle(strText);

        // Order matters for the home button: the ok-button call may hide it,
        // setHomeButtonVisible(true) shows it again, and setUpDownVisible runs last, so after
        // construction home is hidden only when up_down_visible is true. Both arrows start with
        // their enabled images.
        setIconVisible(attributes.getBoolean(R.styleable.HeaderView_icon_visible, false));
        setOkButtonVisible(attributes.getBoolean(R.styleable.HeaderView_ok_button_visible, false));
        setHomeButtonVisible(true);
        setUpButtonEnabled(true);
        setDownButtonEnabled(true);
        setUpDownVisible(attributes.getBoolean(R.styleable.HeaderView_up_down_visible, false));

        attributes.recycle();
    }

    public void setTitle(String title)
    {
    	TextView textView = (TextView) findViewById(R.id.header_title);
        textView.setText(title);
    }

    public void setSubtitle(String subtitle)
    {
    	TextView textView = (TextView) findViewById(R.id.header_subtitle);
        textView.setText(subtitle);
        // An empty subtitle is GONE so it takes no space in the header.
        if (subtitle.length() > 0)
        {
            textView.setVisibility(View.VISIBLE);
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
    }

    public void setIconVisible(Boolean visible)
    {
        // When shown, the right icon is set INVISIBLE rather than GONE, so it keeps its space
        // without being drawn; hiding makes both GONE.
        if (visible)
        {
            findViewById(R.id.header_left_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.header_right_icon).setVisibility(View.INVISIBLE);
        }
        else
        {
            findViewById(R.id.header_left_icon).setVisibility(View.GONE);
            findViewById(R.id.header_right_icon).setVisibility(View.GONE);
        }
    }

    public void setUpDownVisible(Boolean visible)
    {
        if (visible)
        {
            findViewById(R.id.header_up_down_view).setVisibility(View.VISIBLE);
            setHomeButtonVisible(false);
        }
        else
        {
            findViewById(R.id.header_up_down_view).setVisibility(View.GONE);
            setHomeButtonVisible(true);
        }
    }

    public void setHomeButtonVisible(Boolean visible)
    {
        if (visible)
        {
            findViewById(R.id.header_home_button).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.header_home_button).setVisibility(View.GONE);
        }
    }

    public void setOkButtonVisible(Boolean visible)
    {
        if (visible)
        {
            findViewById(R.id.header_ok_button).setVisibility(View.VISIBLE);
            setHomeButtonVisible(false);
        }
        else
        {
            findViewById(R.id.header_ok_button).setVisibility(View.GONE);
            setHomeButtonVisible(true);
        }
    }

    /**
     * Only click handling changes here; the button's visibility stays as it is.
     */
    public void setOkButtonClickable(Boolean clickable)
    {
    	findViewById(R.id.header_ok_button).setClickable(clickable);
    }

    /**
     * Enabled state is shown only by swapping the arrow image; the button's clickability is not
     * touched.
     */
    public void setUpButtonEnabled(Boolean enabled)
    {
    	ImageButton btnUp = (ImageButton)findViewById(R.id.header_up_button);

        if (enabled)
        {
            btnUp.setImageResource(R.drawable.arrow_up);
        }
        else
        {
        	btnUp.setImageResource(R.drawable.arrow_up_disabled);
        }
    }

    public void setDownButtonEnabled(Boolean enabled)
    {
    	ImageButton btnDown = (ImageButton)findViewById(R.id.header_down_button);
        
    	if (enabled)
        {
        	btnDown.setImageResource(R.drawable.arrow_down);
        }
        else
        {
        	btnDown.setImageResource(R.drawable.arrow_down_disabled);
        }
    }
}
