/*
 * Draws a discount badge: a rotated action label on a banner, a star text, a circle image, and
 * four text layouts inside the circle, of which setTextInCircle shows at most one. The constructor
 * inflates the layout, loads two asset typefaces and caches every child view, so all setters rely
 * on those cached references. setTextInCircle hides all four circle containers, then picks one by
 * the article's flags and fills it from the comma-split circle string; when only a normal price
 * applies it hands off to setPrice, which shows the price layout again. setActionString, setStars,
 * setPriceFontColor and setImageWithId each change their own views.
 */
package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.model.DiscountArticle;

public class DiscountPriceView extends LinearLayout {

	private TextView m_tvAction = null;
	private TextView m_tvPriceIntegerPart = null;
	private TextView m_tvPriceFractionalPart = null;
	private TextView m_tvPriceStars = null;
	private TextView m_tvDigitsWithTextDigitsPart = null;
	private TextView m_tvDigitsWithTextTextPart = null;
	private TextView m_tvPriceTextFirstPart = null;
	private TextView m_tvPriceTextSecondPart = null;
	private TextView m_tvIs2ePriceTextFirstPart = null;
	private TextView m_tvIs2ePriceTextSecondPart = null;
	private TextView m_tvIs2ePriceTextThirdPart = null;

	/**
	 * The circle background is set by setImageWithId; the two actionbar images are shown and
	 * hidden together with the action label in setActionString.
	 */
	private ImageView m_ivPriceCircleImage = null;
	private ImageView m_ivActionbarIcon = null;
	private ImageView m_ivActionbarBGIcon = null;

	/**
	 * Containers for the circle layouts; setTextInCircle hides them all and then makes at most one
	 * visible, while m_rlPriceText holds the numeric price written by setPrice.
	 */
	private FrameLayout m_flIs2e = null;
	private FrameLayout m_flIsDigitsWithText = null;
	private RelativeLayout m_rlPriceText = null;
	private FrameLayout m_flPriceText = null;

	/**
	 * Both are loaded per instance in the constructor; the condensed italic one is for the action
	 * label and for measuring it in setActionString, the other for all price and star texts.
	 */
	private Typeface tf_AGBE_XBdCnIt = null;
	private Typeface tf_AGBE_XBd = null;

	public DiscountPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating into this view must come first, because every findViewById below searches the
		// children this call adds.
		layoutInflater.inflate(R.layout.discounts_price_view, this);

		tf_AGBE_XBdCnIt = Typeface.createFromAsset(context.getAssets(),
				"fonts/AkzidenzGroteskBE-XBdCnIt.otf");
		tf_AGBE_XBd = Typeface.createFromAsset(context.getAssets(),
				"fonts/AkzidenzGroteskBE-XBd.ttf");

		
		m_tvAction = (TextView) findViewById(R.id.discounts_price_view_actionbar_text);

		// setFillAfter keeps the label at the animation's end rotation instead of letting it
		// return to unrotated when the animation ends.
		RotateAnimation ranim = (RotateAnimation)AnimationUtils.loadAnimation(context, R.anim.rotate_text_animation);
		ranim.setFillAfter(true);
		m_tvAction.setTypeface(tf_AGBE_XBdCnIt);
		m_tvAction.setAnimation(ranim);
		
		m_tvPriceIntegerPart = (TextView) findViewById(R.id.discounts_price_view_int_price_part);
		m_tvPriceIntegerPart.setTypeface(tf_AGBE_XBd);

		m_tvPriceFractionalPart = (TextView) findViewById(R.id.discounts_price_view_fract_price_part);
		m_tvPriceFractionalPart.setTypeface(tf_AGBE_XBd);

		m_tvPriceStars = (TextView) findViewById(R.id.discounts_price_view_stars);
		m_tvPriceStars.setTypeface(tf_AGBE_XBd);

		m_ivPriceCircleImage = (ImageView)findViewById(R.id.hv_discounts_price_view_image);
		m_ivActionbarIcon = (ImageView)findViewById(R.id.hv_discounts_price_actionbar_view_image);
		m_ivActionbarBGIcon = (ImageView)findViewById(R.id.hv_discount_price_actionbar_bg_view);

		m_flIs2e = (FrameLayout) findViewById(R.id.is2e_layout);
		m_flIsDigitsWithText = (FrameLayout) findViewById(R.id.is_digits_with_text_layout);
		m_rlPriceText = (RelativeLayout) findViewById(R.id.price_layout);
		m_flPriceText = (FrameLayout) findViewById(R.id.discounts_price_view_text_layout);

		// These children are looked up inside their own container rather than the whole view, so
		// each reference belongs to the container that setTextInCircle shows.
		m_tvDigitsWithTextDigitsPart = (TextView) m_flIsDigitsWithText
				.findViewById(R.id.is_digits_with_text_digits_part);
		m_tvDigitsWithTextDigitsPart.setTypeface(tf_AGBE_XBd);

		m_tvDigitsWithTextTextPart = (TextView) m_flIsDigitsWithText
				.findViewById(R.id.is_digits_with_text_text_part);
		m_tvDigitsWithTextTextPart.setTypeface(tf_AGBE_XBd);

		m_tvPriceTextFirstPart = (TextView) m_flPriceText
				.findViewById(R.id.discounts_price_view_text_part1);
		m_tvPriceTextFirstPart.setTypeface(tf_AGBE_XBd);

		m_tvPriceTextSecondPart = (TextView) m_flPriceText
				.findViewById(R.id.discounts_price_view_text_part2);
		m_tvPriceTextSecondPart.setTypeface(tf_AGBE_XBd);

		m_tvIs2ePriceTextFirstPart = (TextView) m_flIs2e
				.findViewById(R.id.is2e_text_view_first_part);
		m_tvIs2ePriceTextFirstPart.setTypeface(tf_AGBE_XBd);

		m_tvIs2ePriceTextSecondPart = (TextView) m_flIs2e
				.findViewById(R.id.is2e_text_view_second_part);
		m_tvIs2ePriceTextSecondPart.setTypeface(tf_AGBE_XBd);

		m_tvIs2ePriceTextThirdPart = (TextView) m_flIs2e
				.findViewById(R.id.is2e_text_view_third_part);
		m_tvIs2ePriceTextThirdPart.setTypeface(tf_AGBE_XBd);

	}

	public void setActionString(String strAction) {
		// Null and empty both take the else branch, which hides the label and its two images as
		// INVISIBLE, so they keep their layout space, and clears the text.
		if (strAction != null && strAction.compareTo("") != 0) {

			float density = getResources().getDisplayMetrics().density;

			// Measures the text in pixels at size 18 with the label's font; a width under 100
			// keeps size 18 with no padding, otherwise the label drops to 13 with an 8 dp top
			// inset converted through density.
			Paint paint = new Paint();
			Rect bounds = new Rect();
			paint.setTypeface(tf_AGBE_XBdCnIt);
			paint.setTextSize(18);
			paint.getTextBounds(strAction, 0, strAction.length(), bounds);
			if (bounds.width() < 100) {
				m_tvAction.setTextSize(18);
				m_tvAction.setPadding(0, 0, 0, 0);
			} else {
				m_tvAction.setTextSize(13);
				m_tvAction.setPadding(0, (int) (8 * density), 0, 0);
			}
			
			m_ivActionbarIcon.setVisibility(View.VISIBLE);
			m_tvAction.setVisibility(View.VISIBLE);
			m_ivActionbarBGIcon.setVisibility(View.VISIBLE);

			m_tvAction.setText(strAction);
		} else {
			m_tvAction.setVisibility(View.INVISIBLE);
			m_ivActionbarIcon.setVisibility(View.INVISIBLE);
			m_ivActionbarBGIcon.setVisibility(View.INVISIBLE);
			m_tvAction.setText("");
		}
	}

	public void setStars(String stars) {
		// Same rule as the action label: null or empty clears the text and hides it while keeping
		// its space.
		if (stars != null && stars.compareTo("") != 0) {
			m_tvPriceStars.setText(stars);
			m_tvPriceStars.setVisibility(View.VISIBLE);
		} else {
			m_tvPriceStars.setText("");
			m_tvPriceStars.setVisibility(View.INVISIBLE);
		}
	}

	public void setPrice(double price) {

		// intValue truncates toward zero, so 3.49 gives 3.
		int nIntPartOfPrice = new Double(price).intValue();

		m_rlPriceText.setVisibility(VISIBLE);

		// US symbols force a '.' decimal separator whatever the device locale, which the substring
		// steps below rely on; the pattern always gives two decimals, so 12.5 becomes "12.50".
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		String pattern = "##0.00";
		DecimalFormat df = new DecimalFormat(pattern, dfs);

		// Prices of 10 and above go into the integer view at size 40 as one string with an empty
		// fraction view; smaller ones use size 70 for the integer and a separate fraction text.
		if (nIntPartOfPrice > 9) {

			m_tvPriceIntegerPart.setTextSize(40);
			m_tvPriceIntegerPart.setText(df.format(price));
			m_tvPriceFractionalPart.setText("");

		} else {

			m_tvPriceIntegerPart.setTextSize(70);
			m_tvPriceIntegerPart.setText(String.valueOf(nIntPartOfPrice) + ".");

			// Trace for 3.49: the integer view shows "3.", the difference formats as "0.49",
			// cutting after '.' leaves "49", and with no ',' indexOf returns -1 so the second cut
			// keeps the whole string.
			String strFractionPart = df.format(price - nIntPartOfPrice);
			strFractionPart = strFractionPart
					.substring(strFractionPart.indexOf(".") + 1);
			strFractionPart = strFractionPart.substring(strFractionPart
					.indexOf(",") + 1);
			m_tvPriceFractionalPart.setText(strFractionPart);
		}

	}

	/**
	 * Recolours every price text across all four circle layouts plus the stars, but not the action
	 * label.
	 */
	public void setPriceFontColor(int newColor) {
		m_tvPriceIntegerPart.setTextColor(newColor);
		m_tvPriceFractionalPart.setTextColor(newColor);
		m_tvPriceStars.setTextColor(newColor);
		m_tvIs2ePriceTextFirstPart.setTextColor(newColor);
		m_tvIs2ePriceTextSecondPart.setTextColor(newColor);
		m_tvIs2ePriceTextThirdPart.setTextColor(newColor);
		m_tvDigitsWithTextDigitsPart.setTextColor(newColor);
		m_tvDigitsWithTextTextPart.setTextColor(newColor);
		m_tvPriceTextFirstPart.setTextColor(newColor);
		m_tvPriceTextSecondPart.setTextColor(newColor);
	}

	/**
	 * An article matching several flag groups gets the layout of the earliest matching branch
	 * below; if no branch matches, every circle container stays GONE.
	 */
	public void setTextInCircle(DiscountArticle article) {
		// hide all text boxes and show the correct one with correct style
		m_rlPriceText.setVisibility(GONE);
		m_flIs2e.setVisibility(GONE);
		m_flPriceText.setVisibility(GONE);
		m_flIsDigitsWithText.setVisibility(GONE);
		// Both parts come from the same circle string split at its first comma, e.g. "1+1, gratis"
		// gives "1+1" and "gratis".
		String strPriceFirstPart = getFirstPartOfString(article
				.getStringForCirclePrice());
		String strPriceSecondPart = getSecondPartOfString(article
				.getStringForCirclePrice());

		// The paddings below are written in dp and multiplied by density to get the pixels
		// setPadding expects.
		float density = getResources().getDisplayMetrics().density;

		if (article.is2eGratis() || article.isPrijs2eHalen()) {

			m_flIs2e.setVisibility(VISIBLE);
			// The two variants differ only in offsets and the third part's size; the first two
			// texts keep what the layout gives them and only the third is filled, from the part
			// after the comma.
			if (article.isPrijs2eHalen()) {
				m_tvIs2ePriceTextFirstPart.setPadding((int) (22 * density),
						(int) (8 * density), 0, 0);
				m_tvIs2ePriceTextSecondPart.setPadding((int) (52 * density),
						(int) (6 * density), 0, 0);
				m_tvIs2ePriceTextThirdPart.setText(strPriceSecondPart);
				m_tvIs2ePriceTextThirdPart.setPadding((int) (15 * density),
						(int) (65 * density), 0, 0);
				m_tvIs2ePriceTextThirdPart.setTextSize(16);
			} else {
				m_tvIs2ePriceTextFirstPart.setPadding((int) (22 * density),
						(int) (14 * density), 0, 0);
				m_tvIs2ePriceTextSecondPart.setPadding((int) (52 * density),
						(int) (12 * density), 0, 0);
				m_tvIs2ePriceTextThirdPart.setText(strPriceSecondPart);
				m_tvIs2ePriceTextThirdPart.setPadding((int) (16 * density),
						(int) (68 * density), 0, 0);
				m_tvIs2ePriceTextThirdPart.setTextSize(22);
			}

		} else if (article.is1Plus1Gratis() || article.is2Plus1Gratis()
				|| article.is3Plus1Gratis()
				|| article.isProcentAndThemeKorting()
				|| article.isProcentAndNotThemeKorting()) {

			m_flIsDigitsWithText.setVisibility(VISIBLE);

			// Counting offers show the first part as large digits with the second part below; the
			// percentage variants label the digits with "korting", except a theme discount with
			// the arrow shown, which gets lower digits and an empty label.
			if (article.is1Plus1Gratis() || article.is2Plus1Gratis()
					|| article.is3Plus1Gratis()) {

				m_tvDigitsWithTextDigitsPart.setPadding((int) (16 * density),
						(int) (25 * density), 0, 0);
				m_tvDigitsWithTextDigitsPart.setText(strPriceFirstPart);
				m_tvDigitsWithTextDigitsPart.setTextSize(50);

				m_tvDigitsWithTextTextPart.setPadding((int) (24 * density),
						(int) (70 * density), 0, 0);
				m_tvDigitsWithTextTextPart.setText(strPriceSecondPart);
				m_tvDigitsWithTextTextPart.setTextSize(22);

			} else if (article.isProcentAndNotThemeKorting()
					|| (article.isProcentAndThemeKorting() && !article
							.showKortingArrow())) {

				m_tvDigitsWithTextDigitsPart.setPadding((int) (21 * density),
						(int) (20 * density), 0, 0);
				m_tvDigitsWithTextDigitsPart.setText(strPriceFirstPart);
				m_tvDigitsWithTextDigitsPart.setTextSize(40);

				m_tvDigitsWithTextTextPart.setPadding((int) (20 * density),
						(int) (60 * density), 0, 0);
				m_tvDigitsWithTextTextPart.setText("korting");
				m_tvDigitsWithTextTextPart.setTextSize(22);

			} else {
				m_tvDigitsWithTextDigitsPart.setPadding((int) (16 * density),
						(int) (40 * density), 0, 0);
				m_tvDigitsWithTextDigitsPart.setText(strPriceFirstPart);
				m_tvDigitsWithTextDigitsPart.setTextSize(40);
				m_tvDigitsWithTextTextPart.setText("");
			}

		} else if (article.isSpecialPrice() || article.is1Plus12H1B()
				|| article.isGratis() || article.isHalvePrijs()
				|| article.isPrijs2Betalen() || article.isPrijs2Halen()
				|| article.isPrijs3Halen()) {

			m_flPriceText.setVisibility(VISIBLE);
			// Each subtype changes only offsets, sizes and whether the second line is used; the
			// gratis and final special-price cases set the second text to "" so text left by an
			// earlier call is cleared.
			if (article.isPrijs2Betalen() || article.isPrijs2Halen()
					|| article.isPrijs3Halen()) {

				m_tvPriceTextFirstPart.setPadding(0, (int) (30 * density), 0, 0);
				m_tvPriceTextFirstPart.setTextSize(20);
				m_tvPriceTextFirstPart.setText(strPriceFirstPart);

				m_tvPriceTextSecondPart.setPadding(0, (int) (50 * density), 0,
						0);
				m_tvPriceTextSecondPart.setTextSize(20);
				m_tvPriceTextSecondPart.setText(strPriceSecondPart);

			} else if (article.is1Plus12H1B()) {

				m_tvPriceTextFirstPart.setPadding(0, (int) (44 * density), 0, 0);
				m_tvPriceTextFirstPart.setTextSize(16);
				m_tvPriceTextFirstPart.setText(strPriceFirstPart);

				m_tvPriceTextSecondPart.setPadding(0, (int) (60 * density), 0,
						0);
				m_tvPriceTextSecondPart.setTextSize(16);
				m_tvPriceTextSecondPart.setText(strPriceSecondPart);

			} else if (article.isHalvePrijs()) {

				m_tvPriceTextFirstPart.setPadding(0, (int) (22 * density), 0, 0);
				m_tvPriceTextFirstPart.setTextSize(34);
				m_tvPriceTextFirstPart.setText(strPriceFirstPart);

				m_tvPriceTextSecondPart.setPadding(0, (int) (52 * density), 0,
						0);
				m_tvPriceTextSecondPart.setTextSize(34);
				m_tvPriceTextSecondPart.setText(strPriceSecondPart);

			} else if (article.isGratis()) {

				m_tvPriceTextFirstPart.setPadding(0, (int) (31 * density), 0, 0);
				m_tvPriceTextFirstPart.setTextSize(40);
				m_tvPriceTextFirstPart.setText(strPriceFirstPart);
				m_tvPriceTextSecondPart.setText("");

			} else {

				m_tvPriceTextFirstPart.setPadding(0, (int) (30 * density), 0, 0);
				m_tvPriceTextFirstPart.setTextSize(16);
				m_tvPriceTextFirstPart.setText(strPriceFirstPart);
				m_tvPriceTextSecondPart.setText("");
				
			}
		} else if (article.showNormalPrice()) {
			// setPrice makes the price layout visible again after the hiding at the top of this
			// method.
			setPrice(article.dicountPrice);
		}
	}

	/**
	 * Skips the comma and the one character after it. For example, "1+1, gratis" gives "gratis". A
	 * comma at index 0 or at the end, or no comma at all, yields "".
	 */
	private String getSecondPartOfString(String text) {

		return (text.indexOf(",") > 0) ? text.substring(Math.min(
				text.indexOf(",") + 2, text.length())) : "";

	}

	/**
	 * Returns the text before the first comma, e.g. "1+1, gratis" gives "1+1"; with no comma, or a
	 * comma at index 0, the whole text is returned.
	 */
	private String getFirstPartOfString(String text) {
		return (text.indexOf(",") > 0) ? text.substring(0, text.indexOf(",")) : text;
	}

	/**
	 * Ids of 0 or less are ignored, and a resource that fails to decode leaves the current image
	 * in place.
	 */
	public void setImageWithId(int imageId) {
		if (imageId > 0) {
			Bitmap bmImage = BitmapFactory.decodeResource(getResources(),
					imageId);
			if (bmImage == null) {
				return;
			}
			m_ivPriceCircleImage.setImageBitmap(bmImage);
		}
	}

}
