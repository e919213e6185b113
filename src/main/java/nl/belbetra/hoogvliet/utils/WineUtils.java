/*
 * Maps a numeric wine code from 1 to 8 to its display texts, category data and images, all read
 * from Android resources. Each lookup is a switch over the code. Codes 1–3, 4–6 and 7–8 share the
 * red, white and rose category resources, while descriptions, suggestions, names and small and
 * medium images exist per code. Lookups return null (or 0 for the colour id) when the code is
 * outside the range or the Resources argument is null. getSpannableDescriptionForWineWithCode
 * builds on the description and suggestion lookups to produce one styled text.
 */
package nl.belbetra.hoogvliet.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import nl.belbetra.hoogvliet.app.R;

public class WineUtils {
	/**
	 * Valid codes run contiguously from 1 to 8. Every switch below has one case per constant, so
	 * adding a code means adding a case to each method.
	 */
	public static final int WINE_CODE_ONE = 1;
	public static final int WINE_CODE_TWO = 2;
	public static final int WINE_CODE_THREE = 3;
	public static final int WINE_CODE_FOUR = 4;
	public static final int WINE_CODE_FIVE = 5;
	public static final int WINE_CODE_SIX = 6;
	public static final int WINE_CODE_SEVEN = 7;
	public static final int WINE_CODE_EIGHT = 8;
	
	/**
	 * Inclusive bounds of the valid codes, usable for range checks before calling the lookups.
	 */
	public static final int WINE_CODE_MIN = WINE_CODE_ONE;
	public static final int WINE_CODE_MAX = WINE_CODE_EIGHT;
	
	/**
	 * Returns the per-code description string, or null when resources is null or the code is not
	 * 1–8.
	 */
	public static String getDescriptionForWineWithCode(int wineCode, Resources resources) {
		String wineDescription = null;
		
		// Without Resources nothing can be looked up, so the method falls through to return null.
		if (resources != null) {
			switch (wineCode) {
			case WINE_CODE_ONE:
				wineDescription = resources.getString(R.string.wine_description_code_1);
				break;
			case WINE_CODE_TWO:
				wineDescription = resources.getString(R.string.wine_description_code_2);
				break;
			case WINE_CODE_THREE:
				wineDescription = resources.getString(R.string.wine_description_code_3);
				break;
			case WINE_CODE_FOUR:
				wineDescription = resources.getString(R.string.wine_description_code_4);
				break;
			case WINE_CODE_FIVE:
				wineDescription = resources.getString(R.string.wine_description_code_5);
				break;
			case WINE_CODE_SIX:
				wineDescription = resources.getString(R.string.wine_description_code_6);
				break;
			case WINE_CODE_SEVEN:
				wineDescription = resources.getString(R.string.wine_description_code_7);
				break;
			case WINE_CODE_EIGHT:
				wineDescription = resources.getString(R.string.wine_description_code_8);
				break;
			// Unknown codes leave the result null rather than throwing, so callers must
			// null-check.
			default:
				break;
			}
		}
		
		return wineDescription;
	}
	
	/**
	 * Same contract as the description lookup, but it reads the per-code suggestions string.
	 */
	public static String getSuggestionsForWineWithCode(int wineCode, Resources resources) {
		String wineSuggestions = null;
		
		if (resources != null) {
			switch (wineCode) {
			case WINE_CODE_ONE:
				wineSuggestions = resources.getString(R.string.wine_suggestions_code_1);
				break;
			case WINE_CODE_TWO:
				wineSuggestions = resources.getString(R.string.wine_suggestions_code_2);
				break;
			case WINE_CODE_THREE:
				wineSuggestions = resources.getString(R.string.wine_suggestions_code_3);
				break;
			case WINE_CODE_FOUR:
				wineSuggestions = resources.getString(R.string.wine_suggestions_code_4);
				break;
			case WINE_CODE_FIVE:
				wineSuggestions = resources.getString(R.string.wine_suggestions_code_5);
				break;
			case WINE_CODE_SIX:
				wineSuggestions = resources.getString(R.string.wine_suggestions_code_6);
				break;
			case WINE_CODE_SEVEN:
				wineSuggestions = resources.getString(R.string.wine_suggestions_code_7);
				break;
			case WINE_CODE_EIGHT:
				wineSuggestions = resources.getString(R.string.wine_suggestions_code_8);
				break;
			default:
				break;
			}
		}
		
		return wineSuggestions;
	}
	
	/**
	 * Needs no Resources because the subcodes are fixed literals. Codes 1–3, 4–6 and 7–8 use the
	 * same grouping as the red, white and rose category methods, and any other code returns null.
	 */
	public static String getArticleSubcodeForWineWithCode(int wineCode) {
		String articleSubcode  = null;
		
		switch (wineCode) {
		case WINE_CODE_ONE:
		case WINE_CODE_TWO:
		case WINE_CODE_THREE:
			articleSubcode = "ROOD";
			break;
		case WINE_CODE_FOUR:
		case WINE_CODE_FIVE:
		case WINE_CODE_SIX:
			articleSubcode = "WIT";
			break;
		case WINE_CODE_SEVEN:
		case WINE_CODE_EIGHT:
			articleSubcode = "ROSE";
			break;
		default:
			break;
		}
		
		return articleSubcode;
	}
	
	/**
	 * Returns the localized category name for the code's group, or null for a null Resources or an
	 * unknown code.
	 */
	public static String getCategoryNameForWineWithCode(int wineCode, Resources resources) {
		String categoryName = null;
		
		if (resources != null) {
			switch (wineCode) {
			case WINE_CODE_ONE:
			case WINE_CODE_TWO:
			case WINE_CODE_THREE:
				categoryName = resources.getString(R.string.wine_category_name_red);
				break;
			case WINE_CODE_FOUR:
			case WINE_CODE_FIVE:
			case WINE_CODE_SIX:
				categoryName = resources.getString(R.string.wine_category_name_white);
				break;
			case WINE_CODE_SEVEN:
			case WINE_CODE_EIGHT:
				categoryName = resources.getString(R.string.wine_category_name_rose);
				break;
			default:
				break;
			}
		}
		
		return categoryName;
	}
	
	/**
	 * Returns the per-code wine name string, or null when resources is null or the code is out of
	 * range.
	 */
	public static String getNameForWineWithCode(int wineCode, Resources resources) {
		String wineName = null;
		
		if (resources != null) {
			switch (wineCode) {
			case WINE_CODE_ONE:
				wineName = resources.getString(R.string.wine_name_code_1);
				break;
			case WINE_CODE_TWO:
				wineName = resources.getString(R.string.wine_name_code_2);
				break;
			case WINE_CODE_THREE:
				wineName = resources.getString(R.string.wine_name_code_3);
				break;
			case WINE_CODE_FOUR:
				wineName = resources.getString(R.string.wine_name_code_4);
				break;
			case WINE_CODE_FIVE:
				wineName = resources.getString(R.string.wine_name_code_5);
				break;
			case WINE_CODE_SIX:
				wineName = resources.getString(R.string.wine_name_code_6);
				break;
			case WINE_CODE_SEVEN:
				wineName = resources.getString(R.string.wine_name_code_7);
				break;
			case WINE_CODE_EIGHT:
				wineName = resources.getString(R.string.wine_name_code_8);
				break;
			default:
				break;
			}
		}
		
		return wineName;
	}
	
	/**
	 * Returns a colour resource id, not a resolved colour value, so the caller must still resolve
	 * it through Resources. Unknown codes give 0, which is not a valid resource id.
	 */
	public static int getCategoryColorForWineWithCode(int wineCode) {
		int categoryColor = 0;
		
		switch (wineCode) {
		case WINE_CODE_ONE:
		case WINE_CODE_TWO:
		case WINE_CODE_THREE:
			categoryColor = R.color.wine_category_color_red;
			break;
		case WINE_CODE_FOUR:
		case WINE_CODE_FIVE:
		case WINE_CODE_SIX:
			categoryColor = R.color.wine_category_color_white;
			break;
		case WINE_CODE_SEVEN:
		case WINE_CODE_EIGHT:
			categoryColor = R.color.wine_category_color_rose;
			break;
		default:
			break;
		}
		
		return categoryColor;
	}
	
	/**
	 * Decodes the small per-code image into a new Bitmap on each call, or returns null for a null
	 * Resources or an unknown code.
	 */
	public static Bitmap getSmallWineCodeImage(int wineCode, Resources resources) {
		// -1 marks "no image chosen". Generated resource ids are positive, so the later > 0 check
		// tells a matched code from an unmatched one.
		int wineImageResourceId = -1;
		
		if (resources != null) {
			switch (wineCode) {
			case WINE_CODE_ONE:
				wineImageResourceId = R.drawable.hv_winecode_1_small;
				break;
			case WINE_CODE_TWO:
				wineImageResourceId = R.drawable.hv_winecode_2_small;
				break;
			case WINE_CODE_THREE:
				wineImageResourceId = R.drawable.hv_winecode_3_small;
				break;
			case WINE_CODE_FOUR:
				wineImageResourceId = R.drawable.hv_winecode_4_small;
				break;
			case WINE_CODE_FIVE:
				wineImageResourceId = R.drawable.hv_winecode_5_small;
				break;
			case WINE_CODE_SIX:
				wineImageResourceId = R.drawable.hv_winecode_6_small;
				break;
			case WINE_CODE_SEVEN:
				wineImageResourceId = R.drawable.hv_winecode_7_small;
				break;
			case WINE_CODE_EIGHT:
				wineImageResourceId = R.drawable.hv_winecode_8_small;
				break;
			default:
				break;
			}
		}
		
		Bitmap bmWineCodeImage = null;
		
		// Decoding happens only after a case matched. An unknown code therefore never reaches
		// BitmapFactory.
		if ((wineImageResourceId > 0) && (resources != null)) {
			bmWineCodeImage = BitmapFactory.decodeResource(resources, wineImageResourceId);
		}
		
		return bmWineCodeImage;
	}
	
	/**
	 * Same flow as the small image, using the medium per-code drawables.
	 */
	public static Bitmap getMediumWineCodeImage(int wineCode, Resources resources) {
		int wineImageResourceId = -1;
		
		if (resources != null) {
			switch (wineCode) {
			case WINE_CODE_ONE:
				wineImageResourceId = R.drawable.hv_winecode_1_medium;
				break;
			case WINE_CODE_TWO:
				wineImageResourceId = R.drawable.hv_winecode_2_medium;
				break;
			case WINE_CODE_THREE:
				wineImageResourceId = R.drawable.hv_winecode_3_medium;
				break;
			case WINE_CODE_FOUR:
				wineImageResourceId = R.drawable.hv_winecode_4_medium;
				break;
			case WINE_CODE_FIVE:
				wineImageResourceId = R.drawable.hv_winecode_5_medium;
				break;
			case WINE_CODE_SIX:
				wineImageResourceId = R.drawable.hv_winecode_6_medium;
				break;
			case WINE_CODE_SEVEN:
				wineImageResourceId = R.drawable.hv_winecode_7_medium;
				break;
			case WINE_CODE_EIGHT:
				wineImageResourceId = R.drawable.hv_winecode_8_medium;
				break;
			default:
				break;
			}
		}
		
		Bitmap bmWineCodeImage = null;
		
		if ((wineImageResourceId > 0) && (resources != null)) {
			bmWineCodeImage = BitmapFactory.decodeResource(resources, wineImageResourceId);
		}
		
		return bmWineCodeImage;
	}
	
	/**
	 * Chooses one of three background drawables by category group and decodes it, returning null
	 * when no group matched or resources is null.
	 */
	public static Bitmap getLogoImageForWineWithCode(int wineCode, Resources resources) {
		int logoImageResourceId = -1;
		
		if (resources != null) {
			switch (wineCode) {
			case WINE_CODE_ONE:
			case WINE_CODE_TWO:
			case WINE_CODE_THREE:
				logoImageResourceId = R.drawable.hv_winebg_red;
				break;
			case WINE_CODE_FOUR:
			case WINE_CODE_FIVE:
			case WINE_CODE_SIX:
				logoImageResourceId = R.drawable.hv_winebg_white;
				break;
			case WINE_CODE_SEVEN:
			case WINE_CODE_EIGHT:
				logoImageResourceId = R.drawable.hv_winebg_rose;
				break;
			default:
				break;
			}
		}
		
		Bitmap bmLogoImage = null;
		
		if ((logoImageResourceId > 0) && (resources != null)) {
			bmLogoImage = BitmapFactory.decodeResource(resources, logoImageResourceId);
		}
		
		return bmLogoImage;
	}
	
	/**
	 * Chooses the red, white or rose wineglass drawable for the code's group and decodes it, with
	 * the same null cases as the other image lookups.
	 */
	public static Bitmap getWineglassImageForWineWithCode(int wineCode, Resources resources) {
		int wineglassImageResourceId = -1;
		
		if (resources != null) {
			switch (wineCode) {
			case WINE_CODE_ONE:
			case WINE_CODE_TWO:
			case WINE_CODE_THREE:
				wineglassImageResourceId = R.drawable.hv_wineglass_red;
				break;
			case WINE_CODE_FOUR:
			case WINE_CODE_FIVE:
			case WINE_CODE_SIX:
				wineglassImageResourceId = R.drawable.hv_wineglass_white;
				break;
			case WINE_CODE_SEVEN:
			case WINE_CODE_EIGHT:
				wineglassImageResourceId = R.drawable.hv_wineglass_rose;
				break;
			default:
				break;
			}
		}
		
		Bitmap bmWineglassImage = null;
		
		if ((wineglassImageResourceId > 0) && (resources != null)) {
			bmWineglassImage = BitmapFactory.decodeResource(resources, wineglassImageResourceId);
		}
		
		return bmWineglassImage;
	}
	
	/**
	 * Builds "description title suggestions" with the title section coloured and bold. It expects
	 * a code from 1 to 8, because it reads the description's length directly.
	 */
	public static CharSequence getSpannableDescriptionForWineWithCode(int wineCode, Resources resources) {
		SpannableString spannableWineDescription = null;
		
		if (resources != null) {
			String wineDescription = getDescriptionForWineWithCode(wineCode, resources);
			String suggestionTitle = resources.getString(R.string.wine_details_recommended_menues_title);
			String wineSuggestions = getSuggestionsForWineWithCode(wineCode, resources);
			
			// The span starts at the space that follows the description, because that space sits
			// at index description.length().
			int spanStartIndex = wineDescription.length();
			// The +1 covers that leading space, so the exclusive end lands just past the title.
			// For example, a 4-char description and a 4-char title give start 4 and end 9, which
			// styles " Title".
			int spanEndIndex = spanStartIndex + suggestionTitle.length() + 1;
			
			// The separators are single spaces. The index arithmetic above depends on exactly one
			// space before the title.
			spannableWineDescription = new SpannableString(wineDescription + " " + suggestionTitle + " " + wineSuggestions);
			
			// Both spans use the same range, and flags 0 apply default span behaviour. Only the
			// title section is coloured and bolded, while the description and suggestions keep the
			// view's style.
			spannableWineDescription.setSpan(new ForegroundColorSpan(resources.getColor(R.color.info_view_bg_color)), spanStartIndex, spanEndIndex, 0);
			spannableWineDescription.setSpan(new StyleSpan(Typeface.BOLD), spanStartIndex, spanEndIndex, 0);
		}
		
		return spannableWineDescription;
	}
	
}
