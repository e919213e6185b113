/*
 * Models one discount article with prices, validity dates, quantities and up to three wine codes,
 * plus a free-form JSON `properties` column. The JSON is parsed lazily into a cached JSONObject.
 * `parseArticlePropertiesString` turns its theme, stars and comma-separated code lists into
 * private boolean flags. The display methods (`show*`, `getResourceId*`, `getString*`,
 * `getStars*`, `crossedOut`) work only from those flags, so `parseArticlePropertiesString` must
 * run first; until then every flag is false. The quantity methods pick the first complete
 * quantity/unit pair, and prices are formatted with two decimals and a dot separator.
 */
package nl.belbetra.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import android.graphics.Color;

import nl.dornevio.android.data.dao.annotations.Column;
import nl.dornevio.android.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountArticle implements ItemWithQuantity, TwitterableItem 
{	
	/**
	 * Not auto-numbered, so the caller must supply the id. `getUniqueKey` unboxes it and therefore
	 * needs it to be non-null.
	 */
	@Column(autoNumber = false)
	public Long id;
	
	@Column(nullable = false)
	public String formulaCode;
	
	@Column(nullable = false)
	public Long groupId;
	
	@Column
	public Long articleId;
	
	@Column(nullable = false)
	public String articleCode;
	
	@Column
	public String articleSubcode;
	
	@Column(nullable = false)
	public String name;
	
	@Column
	public String byLine;
	
	@Column(nullable = false)
	public Double quantity1;
	
	@Column(nullable = false)
	public String unitCode1;
	
	@Column
	public Double quantity2;
	
	@Column
	public String unitCode2;	
	
	@Column	
	public String wineCode1;
	
	@Column
	public String wineCode2;
	
	@Column
	public String wineCode3;
	
	@Column(nullable = false)
	public Double price;
	
	/**
	 * Shown after "voor" in `getFromToPrice`; a value of 0 leaves that part out.
	 */
	@Column(nullable = false)
	public Double dicountPrice;

	@Column(nullable = false)
	public Date fromDate;

	@Column(nullable = false)
	public Date toDate;
	
	@Column(nullable = false)
	public Long ownImage;
	
	@Column(nullable = false)
	public Long hasNameIcon;
	
	/**
	 * Holds JSON object text whose keys are the `PROPERTY_` constants below. Null or "" is read as
	 * an empty object.
	 */
	@Column
	public String properties;
	
	
	/**
	 * Parses `properties` on first use and caches the result. If parsing fails, the cache stays
	 * null and the parse is tried again on the next call, so every caller must handle a null
	 * return.
	 */
	private JSONObject getPropertiesObject()
	{
		if( propertiesObject == null )
		{
			try 
			{
				String strJSON = "{}";
				// Treats a null or empty column as "{}", so an article without properties gets an
				// empty object instead of a parse error.
				if(  properties != null && properties.compareTo("") != 0  )
				{
					strJSON = properties;
				}					
				propertiesObject = new JSONObject( strJSON );
			}
			catch (JSONException e) 
			{
				// The exception is logged and swallowed; `propertiesObject` stays null, which is
				// why `setCustomProperty` and `getPropertyValueForKey` both check for null before
				// using it.
				FileUtil.appendLog( e.getStackTrace() );
				e.printStackTrace();
			}
		}
		return propertiesObject;
	}
	
	/**
	 * Writes into the cached object, then reserializes it into properties so the stored column
	 * matches the cache. Properties that are not valid JSON are left as they are.
	 */
	public void setCustomProperty( String key, String value )
	{
		try 
		{
			// Each call returns the same cached instance once parsing has succeeded, so the `put`
			// and the `toString` below act on one object.
			if( getPropertiesObject() != null )
			{
				getPropertiesObject().put( key, value );
				properties = getPropertiesObject().toString();
			}
		}
		catch (JSONException e) 
		{
			FileUtil.appendLog( e.getStackTrace() );
			e.printStackTrace();
		}		
	}
	
	/**
	 * A missing key makes get throw JSONException, which is swallowed, so absent keys read as
	 * null, as do all keys of properties that are not valid JSON. The value must be a JSON string
	 * for the cast to succeed.
	 */
	public String getPropertyValueForKey( String strKey )
	{
		String strValue = null;
		
		if( propertiesObject == null )
		{
			// initialize propertiesObject
			getPropertiesObject(); 
		}
		
		try 
		{				
			if( propertiesObject != null )
				strValue = (String)propertiesObject.get( strKey );
		}
		catch (JSONException e) 
		{
		}
		return strValue;
	}	
	
	/**
	 * Cache for `getPropertiesObject`; nothing resets it. Assigning `properties` directly after
	 * the first read is therefore not seen by later reads; only `setCustomProperty` keeps the text
	 * and the cache in step.
	 */
	private JSONObject propertiesObject = null;	
	
	

    /**
     * JSON keys looked up in `properties`; the values are expected to be JSON strings (see
     * `getPropertyValueForKey`).
     */
    public static final String PROPERTY_PRICE_PER_UNIT = "ppu";
    public static final String PROPERTY_EXTRA_FROM_PRICES = "fromp";
    public static final String PROPERTY_DISCOUNTED_PRICES = "discountedp";
    
    public static final String PROPERTY_SPECIAL_PRICE = "specialp";
    public static final String PROPERTY_SPECIAL_PRICE_TEXT = "specialptext";
    public static final String PROPERTY_PACKAGING = "pkg";
    public static final String PROPERTY_CODES = "codes";
    public static final String PROPERTY_STARS = "stars";
    public static final String PROPERTY_THEME = "theme";
    public static final String PROPERTY_ACTION_TEXT = "action";
    public static final String PROPERTY_SECTION = "section";

    public static final String PROPERTY_WINECODE_PREFIX = "winecode=";

    /**
     * Flags derived by `parseArticlePropertiesString`. Apart from the theme flags and the two
     * voordeel flags, it only ever sets them to true, so a second call on the same instance keeps
     * flags set by the first.
     */
    private boolean isOpIsOp = false;
    private boolean isPrijsKraker = false;
    private boolean isHollands = false; 	 	// Hollands product.
    private boolean is16Plus = false; 		 	// 16+ product.
    private boolean is18Plus = false; 		 	// 18+ product.
    private boolean isHalvePrijs = false; 	 // Halve prijs.
    private boolean isGratis = false; 		 // Gratis.
    private boolean isPrijs2Halen = false; 	 // 2 halen 1 betalen.
    private boolean isPrijs3Halen = false; 	 // 3 halen 2 betalen.
    private boolean isPrijs2Betalen = false; 	 // 2 betalen 3 halen.
    private boolean isProcent = false; 		 // ?-%
    private boolean isPrijs2eHalen = false; 	
    private boolean is1Plus1Gratis = false;
    private boolean is2Plus1Gratis = false;
    private boolean is3Plus1Gratis = false;
    private boolean is2eGratis = false;	
    private boolean is1Plus12H1B = false; 	
    private boolean isSpecialPrice = false;
    private boolean isKnownSpecialPrice = false;
    
    private boolean isThemeGratis = false;
    
    private boolean is1Plus1 = false;
    private boolean is2Plus1 = false;
    private boolean is2Is1 = false;
    private boolean is3Plus1 = false;
    private boolean is3Is2 = false;
    private boolean is4Is3 = false;
    private boolean is2Plus2 = false;
    private boolean is4Plus1 = false;
    
    private boolean isThemeKorting = false;
    
    private boolean is30PercentKorting = false;
    private boolean is40PercentKorting = false;
    private boolean is50PercentKorting = false;
    
    private boolean isThemeVolumeVoordeel = false;
    
    private boolean isPartijVoordeel = false;
    private boolean isVolumeVoordeel = false;
    
    /**
     * `procent` is only read when `isProcent` is set. `stars` comes from the stars key but is
     * overridden by certain codes.
     */
    private int procent = 0;
    private int stars = 0;
    /**
     * Starts as "", but parsing replaces it with null when the theme key is absent; the theme
     * comparisons call `equals` on the literal, so null is harmless.
     */
    private String theme = "";
    private String specialPriceText = "";
    private String propertySection = null;

    /**
     * Public copy of the price-per-unit property, filled only by `parseArticlePropertiesString`;
     * null until then or when the key is absent.
     */
    public String pricePerUnit = null;	
	
	
	/**
	 * Reads theme, stars, the codes list and the special-price list from the properties into the
	 * flag fields. The special-price step comes last because it calls `showGratisThemeImage`,
	 * which depends on the theme and code flags set earlier.
	 */
	public void parseArticlePropertiesString() 
	{
        pricePerUnit = getPropertyValueForKey( PROPERTY_PRICE_PER_UNIT );
		
		theme = getPropertyValueForKey( PROPERTY_THEME );
		specialPriceText = getPropertyValueForKey( PROPERTY_SPECIAL_PRICE_TEXT );
		
        // Without a theme key none of the theme flags is set.
        isThemeGratis = "gr".equals(theme);
        isThemeKorting = "ko".equals(theme);
        
        isThemeVolumeVoordeel = "vv".equals(theme);
        
        isPartijVoordeel = false;
        isVolumeVoordeel = false;
        
        
        // `Integer.parseInt` throws `NumberFormatException` for a non-integer value, and nothing
        // here catches it.
        if( getPropertyValueForKey( PROPERTY_STARS ) != null )
        {
            stars = Integer.parseInt( getPropertyValueForKey( PROPERTY_STARS ) );
        }
        else
        {
        	stars = 0;
        }
                
        // Tokens are split on "," and matched exactly, without trimming, and unknown tokens are
        // ignored. For "op,pk" both flags are set; for "op, pk" the second token " pk" matches
        // nothing.
        String codesValue = getPropertyValueForKey( PROPERTY_CODES );
        if( codesValue != null )
        {
            String[] lstCodeStrings = codesValue.split(",");
            for( String strCode : lstCodeStrings )
            {
                if( strCode.compareTo( "op" ) == 0 )
                {
                    isOpIsOp = true;
                }
                else if( strCode.compareTo( "pk" ) == 0 )
                {
                    isPrijsKraker = true;
                }
                else if( strCode.compareTo( "16" ) == 0 )
                {
                    is16Plus = true;
                }
                else if( strCode.compareTo( "18" ) == 0 )
                {
                    is18Plus = true;
                }
                else if( strCode.compareTo( "nl" ) == 0 )
                {
                    isHollands = true;
                }
                else if( strCode.compareTo( "1+1" ) == 0 )
                {
                    is1Plus1 = true;
                    // Codes overwrite the stars value from the stars key, and a later code
                    // overwrites an earlier one. For stars "5" with codes "1+1,3+1", stars ends as
                    // 3.
                    stars = 1;
                }
                else if( strCode.compareTo( "2+1" ) == 0 )
                {
                    is2Plus1 = true;
                    stars = 2;
                }
                else if( strCode.compareTo( "2=1" ) == 0 )
                {
                    is2Is1 = true;
                    stars = 1;
                }
                else if( strCode.compareTo( "3+1" ) == 0 )
                {
                    is3Plus1 = true;
                    stars = 3;
                }
                else if( strCode.compareTo( "3=2" ) == 0 )
                {
                    is3Is2 = true;
                    stars = 2;
                }
                else if( strCode.compareTo( "4=3" ) == 0 )
                {
                    is4Is3 = true;
                    stars = 3;
                }
                else if( strCode.compareTo( "30p" ) == 0 )
                {
                    // This "30p" is matched in the codes list and sets the korting flag used by
                    // `getResourceIdForKortingThemeImage` and `showKortingArrow`. The same token
                    // in the special-price list sets `isProcent` instead.
                    is30PercentKorting = true;
                }
                else if( strCode.compareTo( "40p" ) == 0 )
                {
                    is40PercentKorting = true;
                }
                else if( strCode.compareTo( "50p" ) == 0 )
                {
                    is50PercentKorting = true;
                }
                else if( strCode.compareTo( "2+2" ) == 0 )
                {
                    is2Plus2 = true;
                }
                else if( strCode.compareTo( "4+1" ) == 0 )
                {
                    is4Plus1 = true;
                }
            }    
        }
        
        String specialCodesValue = getPropertyValueForKey( PROPERTY_SPECIAL_PRICE );
        if( specialCodesValue == null )
        {
        	// Without a special-price key, the article counts as special only when it has a
        	// special price text and does not show the gratis theme image; it is never a known
        	// special price.
        	this.isSpecialPrice = ! showGratisThemeImage() && specialPriceText != null ;
        	this.isKnownSpecialPrice = false;
        }
        else
        {
            String[] lstSpecialCodes = specialCodesValue.split(",");
            
        	// Starts by assuming every listed code is recognised; an unrecognised code clears
        	// `isKnownSpecialPrice` below.
        	this.isSpecialPrice = true;            	
            this.isKnownSpecialPrice = true;
            
            // With the gratis theme image shown, the special-price codes are not examined at all,
            // so none of the halve/gratis/procent flags get set.
            if( showGratisThemeImage()  )
            {
	            this.isSpecialPrice = true;
	            this.isKnownSpecialPrice = true;
            }
            else
            {
                for( String strSpecialCode : lstSpecialCodes )
                {
                    if( strSpecialCode.compareTo( "hp" ) == 0 )
                    {
                        isHalvePrijs = true;
                    }
                    else if( strSpecialCode.compareTo( "gratis" ) == 0 )
                    {
                        isGratis = true;
                    }
                    else if( strSpecialCode.compareTo( "2h" ) == 0 )
                    {
                        isPrijs2Halen = true;
                    }
                    else if( strSpecialCode.compareTo( "2b" ) == 0 )
                    {
                        isPrijs2Betalen = true;
                    }
                    else if( strSpecialCode.compareTo( "3h" ) == 0 )
                    {
                        isPrijs3Halen = true;
                    }
                    else if( strSpecialCode.compareTo( "5p" ) == 0 )
                    {
                        // For a percentage code, `procent` keeps the value of the last percentage
                        // code in the list. For "5p,20p" it ends as 20.
                        isProcent = true;
                        procent = 5;
                    }
                    else if( strSpecialCode.compareTo( "10p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 10;
                    }
                    else if( strSpecialCode.compareTo( "15p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 15;
                    }
                    else if( strSpecialCode.compareTo( "20p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 20;
                    }
                    else if( strSpecialCode.compareTo( "25p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 25;
                    }
                    else if( strSpecialCode.compareTo( "30p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 30;
                    }
                    else if( strSpecialCode.compareTo( "33p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 33;
                    }
                    else if( strSpecialCode.compareTo( "35p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 35;
                    }
                    else if( strSpecialCode.compareTo( "40p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 40;
                    }
                    else if( strSpecialCode.compareTo( "45p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 45;
                    }
                    else if( strSpecialCode.compareTo( "50p" ) == 0 )
                    {
                        isProcent = true;
                        procent = 50;
                    }
                    else if( strSpecialCode.compareTo( "2ehp" ) == 0 )
                    {
                        isPrijs2eHalen = true;
                    }
                    else if( strSpecialCode.compareTo( "1+1g" ) == 0 )
                    {
                        is1Plus1Gratis = true;
                    }
                    else if( strSpecialCode.compareTo( "2+1g" ) == 0 )
                    {
                        is2Plus1Gratis = true;
                    }
                    else if( strSpecialCode.compareTo( "3+1g" ) == 0 )
                    {
                        is3Plus1Gratis = true;
                    }
                    else if( strSpecialCode.compareTo( "2eg" ) == 0 )
                    {
                        is2eGratis = true;
                    }
                    else if( strSpecialCode.compareTo( "1+1-2h1bg" ) == 0 )
                    {
                        is1Plus12H1B = true;
                    }
                    else
                    {
                        // An unrecognised code marks the price as unknown and makes special-ness
                        // depend on the text; later known codes don't undo this. For "hp,xx" with
                        // no text key, `isHalvePrijs` is true but `isSpecialPrice` ends false.
                        this.isKnownSpecialPrice = false;
                        this.isSpecialPrice = specialPriceText != null;
                    }
                }
            }
        }
	}	
	
	/**
	 * Caches the section value lazily. A missing key leaves the cache null, so the lookup is
	 * repeated on every call.
	 */
	public String getPropertySection()
	{
		if( propertySection == null )
		{	
			 propertySection = getPropertyValueForKey( PROPERTY_SECTION );
		}
		return propertySection;
	}
    
	/**
	 * True only when no crossed-out-suppressing flag is set and the gratis theme image isn't
	 * shown. For example, an article with just the "pk" code is crossed out.
	 */
	public boolean crossedOut()
	{
		return 		!isPrijs2Halen 
				&&	!isPrijs2Betalen 
				&&	!isHalvePrijs 
				&&	!isProcent 
				&&	!isGratis
				&& ! showGratisThemeImage();
	}
	
    /**
     * Requires both the "gr" theme and at least one of the eight code flags; the theme alone is
     * not enough.
     */
    public boolean showGratisThemeImage() 
    {
        return isThemeGratis && (is1Plus1 || is2Plus1 || is2Is1 || is3Plus1 || is3Is2 || is4Is3 || is2Plus2 || is4Plus1 );
    }

    /**
     * False whenever the price is special or the gratis theme image applies. The stars methods use
     * this to decide whether to show anything.
     */
    public boolean showNormalPrice() 
    {
        return (! isSpecialPrice ) && ( ! showGratisThemeImage() ); 
    }	
	
    /**
     * The first matching flag in this fixed order wins, so codes "2+1,1+1" still yield
     * `THEME_GRATIS_1_PLUS_1`. Returns -1 when the theme isn't "gr" or no code flag is set.
     */
    public int getResourceIdForGratisThemeImage() 
    {
        if (isThemeGratis)
        {
            if (is1Plus1)
                return THEME_GRATIS_1_PLUS_1;
            else if (is2Plus1)
                return THEME_GRATIS_2_PLUS_1;
            else if (is3Plus1)
                return THEME_GRATIS_3_PLUS_1;
            else if (is2Is1)
                return THEME_GRATIS_2_EQUAL_1;
            else if (is3Is2)
                return THEME_GRATIS_3_EQUAL_2;
            else if (is4Is3)
                return THEME_GRATIS_4_EQUAL_3;
            else if (is2Plus2)
                return THEME_GRATIS_2_PLUS_2;
            else if (is4Plus1)
                return THEME_GRATIS_4_PLUS_1;
        }
        
        return -1;
    }	
    
    /**
     * Needs the "ko" theme plus one of the "30p"/"40p"/"50p" codes; otherwise returns -1.
     */
    public int getResourceIdForKortingThemeImage() 
    {
        if (isThemeKorting)
        {
            if (is30PercentKorting || is40PercentKorting || is50PercentKorting)
                return THEME_K0RTING;
        }
        
        return -1;
    }    
    
	
    public int getResourceIdForVoordeelThemeImage()
    {
    	int resourceId = -1;
    	
    	if( isThemeVolumeVoordeel )
    	{
            if( isVolumeVoordeel )
            {
            	resourceId = THEME_VOORDEEL_VOLUME;
            }
            else if( isPartijVoordeel )
            {
            	resourceId = THEME_VOORDEEL_PARTIJ;
            }
    	}
    	
    	return resourceId;
    }
    
    public int getResourceIdForBackgroundImage()
    {
        return DISCOUNT_BG;
    }    
    
    public int getResourceIdForOpIsOpImage() 
    {
        // -1 is the "no image" result throughout these resource methods.
        return isOpIsOp ?  ICON_OP_BLUE : -1;
    }
    
    public int getResourceIdForPrijskrakerImage() 
    {
        return -1;
    }    
    
    public int getResourceIdForHollandsImage() 
    {	
    	// no Hollands label in 16 or 18+ products
        return isHollands && !(is16Plus || is18Plus) ? ICON_HOLLAND_NOTEXT : -1;
    }
    
    public int getResourceIdForAlcoholTabakImage() 
    {	
        // Shown for both age codes; `getResourceIdForHollandsImage` suppresses its icon in exactly
        // these cases.
        return is16Plus || is18Plus ?  ICON_ALCOHOLTABAK : -1;
    }    
    
    
    public boolean isProcentAndThemeKorting()
    {
    	return isProcent && isThemeKorting;
    }
    
    public boolean showKortingArrow() 
    {
    	return 	is30PercentKorting || is40PercentKorting || is50PercentKorting ;
    }    
    
    public boolean isProcentAndNotThemeKorting()
    {
    	return isProcent && ! isThemeKorting;
    }    
    
    /**
     * Returns -1 when the gratis theme image is shown. Otherwise it picks yellow for a special
     * price unless it is a percentage with the "ko" theme, and red in all other cases, including
     * normal prices.
     */
    public int getResourceIdForPriceCircleImage() 
    {	
    	if( showGratisThemeImage() )
    	{
    		return -1;
    	}
    	
    	return isSpecialPrice && ! isProcentAndThemeKorting() 
    										? ICON_PRICE_YELLOW
    										: ICON_PRICE_RED;
    }  
    
	/**
	 * Returns "" instead of null when the packaging key is missing, so callers can append it
	 * directly.
	 */
	public String getQuantitiesDescription()
	{
		String strPackaging = getPropertyValueForKey( PROPERTY_PACKAGING );
		if( strPackaging == null )
		{
			strPackaging = "";
		}
		return strPackaging;
	}    
    
    
    /**
     * Requires an action text, no gratis theme image, and not the
     * special-percentage-with-"ko"-theme case that `getResourceIdForPriceCircleImage` also treats
     * separately.
     */
    public boolean showActionBar()
    {
    	return ! showGratisThemeImage() && ! ( isSpecialPrice && isProcentAndThemeKorting() ) && 
    			getPropertyValueForKey( PROPERTY_ACTION_TEXT ) != null;
    }
    
    /**
     * Returns "" whenever `showActionBar` is false, so callers can use the result without checking
     * the flag first.
     */
    public String getCircleActionString()
    {
    	String actionText;    	
    	
    	if( ! showActionBar() )
    	{
    		actionText = "";
    	}
    	else
    	{
	    	actionText = getPropertyValueForKey( PROPERTY_ACTION_TEXT );
			if( actionText == null )
			{
				actionText = "";
			}
    	}	
    	
    	return actionText;
    }     
    
    public String getSpecialPriceText()
    {
    	// Only returns the text when at least one special code was unrecognised (or the special
    	// key was absent) and no gratis theme image is shown. It can return null when there is no
    	// text key.
    	return ( ! isKnownSpecialPrice &&  ! showGratisThemeImage() ) ? specialPriceText : "";
    }
    
    
    /**
     * The first flag set in this fixed order decides the circle text; each flag matches one
     * special-price code. If none is set, the special price text is used, or "" for a non-special
     * price.
     */
    public String getStringForCirclePrice()
    {	
    	String circleText;
    	
        if (isHalvePrijs)
        {
            circleText = "halve, prijs";
        }
        else if (isGratis)
        {
            circleText = "gratis";
        }
        else if (isPrijs2Halen)
        {
        	circleText = "2 halen, 1 betalen";
        }
        else if (isPrijs3Halen)
        {
        	circleText = "3 halen, 2 betalen";
        }
        else if (isPrijs2Betalen)
        {
        	circleText = "2 betalen, 3 halen";
        }
        else if (isProcent)
        {
            // Formats the stored percentage as a whole number, e.g. `procent` 25 gives "25%".
            String result = String.format( "%d", procent );
            circleText = result + "%";
        }
        else if (isPrijs2eHalen)
        {
        	circleText = "2e, halve prijs";
        }        
        else if (is1Plus1Gratis)
        {
        	circleText = "1+1, gratis";
        }
        else if (is2Plus1Gratis)
        {
        	circleText = "2+1, gratis";
        }
        else if (is3Plus1Gratis)
        {
        	circleText = "3+1, gratis";
        }        
        else if (is2eGratis)
        {
        	circleText = "2e, gratis";
        }
        else if (is1Plus12H1B)
        {
        	circleText = "1+1 2 halen, 1 betalen";
        }
        else
        {
        	// Can be null when the price is special but there is no special price text key.
        	circleText = isSpecialPrice ? specialPriceText : "";
        }
        
        return circleText;
    } 
	
	
	/**
	 * Joins the formatted base price with the extra "fromp" entries, which are appended as stored,
	 * not reformatted. Price 2.5 with fromp "3.00,4.00" gives "2.50 / 3.00 / 4.00"; price 0 gives
	 * "3.00 / 4.00".
	 */
	public String getOldPrices()
	{
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		String pattern = "##0.00";
		DecimalFormat df = new DecimalFormat(pattern, dfs);
		
        String strOldPrices = null;
        // A price of 0 is left out, and if there are also no extra prices the method returns null.
        if( this.price != 0 )
        {
        	strOldPrices = df.format( this.price );
        }

		String strExtraFromPrices = getPropertyValueForKey( PROPERTY_EXTRA_FROM_PRICES );
 
        if( strExtraFromPrices != null )
        {
            String[] lstOldPrices = strExtraFromPrices.split(",");

            for( String strPrice : lstOldPrices )
            {
            	// The first element becomes the start of the string when there is no base price;
            	// later ones are joined with " / ".
            	strOldPrices = strOldPrices == null ? strPrice : String.format( "%s / %s", strOldPrices, strPrice );
            }
        }
		
		return strOldPrices;
	}
	
	
	/**
	 * Splits the discounted-prices value on " - " and rejoins the parts with " / ". For example,
	 * "1.99 - 2.49" gives "1.99 / 2.49", and a missing key gives "".
	 */
	public String getDiscountedPrices()
	{
        String strDiscountedPrices = "";
 
		String strExtraDiscountedPrices = getPropertyValueForKey( PROPERTY_DISCOUNTED_PRICES );
        if( strExtraDiscountedPrices != null )
        {
            String[] lstDiscountedPrices = strExtraDiscountedPrices.split(" - ");
            
            for( String strPrice : lstDiscountedPrices )
            {
            	// An empty leading part is skipped over, because the result is still "" and the
            	// next part simply replaces it.
            	if( ! strDiscountedPrices.equals("") )
            	{
            		strDiscountedPrices = String.format( "%s / %s", strDiscountedPrices, strPrice );
            	}
            	else
            	{            	
            		strDiscountedPrices = strPrice;
            	}
            }
        }
		
		return strDiscountedPrices;
	}	
	
	
	/**
	 * Returns color to be used for the general text regarding the specific article
	 * 
	 */
	public int getFontColor()
	{
		return Color.BLACK;
	}

	/**
	 * White is used only on the red circle; black is used for yellow and for no circle (-1).
	 */
	public int getPriceFontColor()
	{
		int clr = Color.BLACK;
	
		if( getResourceIdForPriceCircleImage() == ICON_PRICE_RED )
		{
			clr = Color.WHITE;
		}
		
		return clr;
	}	
	
	
    
    public boolean isSuperPrice()
    {
		return isPrijsKraker;
    }	
    
    
    public boolean isWineArticle()
    {
    	// Any one non-null wine code is enough.
    	return wineCode1 != null || wineCode2 != null || wineCode3 != null;
    } 
    
    
    
	/**
	 * Prefers the first quantity/unit pair and uses the second only when the first is incomplete;
	 * returns -1 when neither pair has both values. `getUnitCode` uses the same test, so the two
	 * results always come from the same pair.
	 */
	@Override
	public double getQuantity() 
	{
		double dResult = -1;
		
		if( quantity1 != null && unitCode1 != null )
		{
			dResult = quantity1;
		}
		else if( quantity2 != null && unitCode2 != null )
		{
			dResult = quantity2;
		}			

		return dResult;
	}

	@Override
	public String getUnitCode() 
	{
		// Null when neither pair is complete, matching the -1 from `getQuantity`.
		String strUnitCode = null;
		
		if( quantity1 != null && unitCode1 != null )
		{
			strUnitCode = unitCode1;
		}
		else if( quantity2 != null && unitCode2 != null )
		{
			strUnitCode = unitCode2;
		}		
		
		return strUnitCode;
	}
	
	@Override
	public long getUniqueKey()
	{
		// Unboxes `id`, so this throws `NullPointerException` if the id was never set.
		return this.id;
	}
	
	/**
	 * Returns the non-null wine codes in field order. `Integer.valueOf` throws
	 * `NumberFormatException` for a non-numeric code.
	 */
	public ArrayList<Integer> getWineCodes()
	{
		ArrayList<Integer> lstWineCodes = new ArrayList<Integer>();
		
		// extract wine codes
		
    	if( wineCode1 != null )
    	{
    		lstWineCodes.add( Integer.valueOf( wineCode1 ) );
    	}
    	
    	if( wineCode2 != null )
    	{
    		lstWineCodes.add( Integer.valueOf( wineCode2 ) );
    	}	    	
    	
    	if( wineCode3 != null )
    	{
    		lstWineCodes.add( Integer.valueOf( wineCode3 ) );
    	}

		return lstWineCodes;
	} 	
	
	

	/**
	 * Builds a multi-line share text from the name, byline, packaging and the van/voor prices; it
	 * ends with a photo label and a literal `${imageURL}` token that is not filled in here.
	 */
	@Override
	public String getShortTextForTwitting() 
	{
        StringBuilder builder = new StringBuilder();
       
        builder.append( "Mooie Voorbeeldmarkt aanbieding:" );
        builder.append( "\r\n" );
        
        
        builder.append( this.name );
        builder.append( " - " );
        
        if( this.byLine != null )
        {
            builder.append( this.byLine );
            builder.append( " " );
        }
        
        String strQty = getQuantitiesDescription();        
        // `getQuantitiesDescription` never returns null, so this branch always runs and adds a
        // space even when there is no packaging.
        if( strQty != null  )
        {
            builder.append( strQty );
            builder.append( " " );
        }
        
        builder.append( getFromToPrice() );
        
        builder.append( " - " );
       
        builder.append( "foto: " );
        builder.append( "${imageURL}" );
        
        return builder.toString();
	}	
	
	
	/**
	 * Builds "van X " and "voor Y " with two decimals, leaving out any zero amount. Price 2.5 and
	 * `dicountPrice` 1.99 give "van 2.50 voor 1.99 ", trailing space included. Both fields are
	 * unboxed, so neither may be null.
	 */
	public String getFromToPrice() 
	{	
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		String pattern = "##0.00";
		DecimalFormat df = new DecimalFormat(pattern, dfs);
		
		StringBuilder result = new StringBuilder();
		
        if( this.price != 0 )
        {
        	result.append( String.format( "van " + df.format( this.price ) + " " ) );
        }
        
        if( this.dicountPrice != 0 )
        {
        	result.append( String.format( "voor " + df.format( this.dicountPrice ) + " " ) );
        }     
    	
        return result.toString(); 
	}	
	
	
    /**
     * Repeats "*" once per star, e.g. stars 2 gives "**", but only when the normal price isn't
     * shown; otherwise it returns "".
     */
    public String getStarsString()
    {
    	String star = "*";
    	
    	String strStars = "";
    	
        if( ! showNormalPrice() )
        {
        	for( int i = 0; i < stars; i++ )
        	{
        		strStars = strStars.concat( star );
        	}
        	return strStars;
        }
        else
        {
        	return strStars;
        }
    }
    
    /**
     * Only star counts 1 to 3 have a description; any other count, or a normal price, gives "".
     */
    public String getStarsDescription()
    {
    	String description = "";
    	
        if( ! showNormalPrice() )
        {
        	switch (stars)
            {
                case 1:
                	description = "* U krijgt 50% korting op de totaalprijs.";
                	break;
                case 2:
                	description = "** U krijgt 33,34% korting op de totaalprijs.";
                	break;
                case 3:
                	description = "*** U krijgt 25% korting op de totaalprijs.";
                	break;
    	        default:
    	        	description = "";
    	        	break;	
            }
        }
        else
        {
        	description = "";
        }
        
        return description;
    }      
    
    
    public boolean isHalvePrijs() { return isHalvePrijs; }


	
    public boolean isGratis() { return isGratis; }
        

	
    public boolean isPrijs2Halen() { return isPrijs2Halen; }
       

	
    public boolean isPrijs3Halen() { return isPrijs3Halen; }
        

	
    public boolean isPrijs2Betalen() { return isPrijs2Betalen; }
        

	
    public boolean isPrijs2eHalen() { return isPrijs2eHalen; }
        

	
    public boolean is1Plus1Gratis() { return is1Plus1Gratis; }
        
	
    public boolean is2Plus1Gratis() { return is2Plus1Gratis; }
        

	
    public boolean is3Plus1Gratis() { return is3Plus1Gratis; }
        

	
    public boolean is2eGratis() { return is2eGratis; }


	
    public boolean is1Plus12H1B() { return is1Plus12H1B; }
       
	
    public boolean isSpecialPrice() { return isSpecialPrice; }
	
	
	/**
	 * Resource identifiers returned by the `getResourceId*` methods; -1 is used there for "none".
	 */
	public static final int THEME_GRATIS_1_PLUS_1 = 0;
    public static final int THEME_GRATIS_2_PLUS_1 = 1;
    public static final int THEME_GRATIS_3_PLUS_1 = 2;
    public static final int THEME_GRATIS_2_EQUAL_1 = 3;
    public static final int THEME_GRATIS_3_EQUAL_2 = 4;
    public static final int THEME_GRATIS_4_EQUAL_3 = 5;
    public static final int THEME_K0RTING = 6;
    
    public static final int THEME_GRATIS_2_PLUS_2 = 20;
    public static final int THEME_GRATIS_4_PLUS_1 = 21;
    
    
    public static final int DISCOUNT_BG = 12;
    public static final int DISCOUNT_BG_RED = 11;
    
    public static final int ICON_OP_WHITE = 13;
    public static final int ICON_OP_RED = 14;
    public static final int ICON_OP_BLUE = 22;
    
    
    public static final int ICON_PRIJSKRAKER = 15;
    public static final int ICON_HOLLAND_NOTEXT = 16;
    public static final int ICON_ALCOHOLTABAK = 17;
    
    public static final int ICON_PRICE_RED = 18;
    public static final int ICON_PRICE_YELLOW = 19;
    
    
    public static final int THEME_VOORDEEL_VOLUME = 9;
    public static final int THEME_VOORDEEL_PARTIJ = 10;
    
    
}// END OF DiscountArticle
