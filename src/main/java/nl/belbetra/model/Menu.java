/*
 * Holds a stored recipe and converts its numeric type and style codes into display labels and
 * upper-case codes, which setTypeByString and setStyleByString parse back. getSubtitle joins
 * style, type and time into one line, and the share texts combine it with the recipe and an
 * ingredient list. That list comes from getHashMapWithIngredientsAndTheirQuantities, which reads
 * the shop grocery list, this menu's ingredients and the unit formatting through the
 * BelbeTraManager singleton, so id, persons and actualPersons must be set first.
 */
package nl.belbetra.model;

import java.util.ArrayList;
import java.util.HashMap;

import nl.dornevio.android.data.dao.annotations.Column;
import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.service.BelbeTraManager;

public class Menu implements TwitterableItem {
	/**
	 * Values for getSubtitle's argument; only MENU_DETAILED_SUBTITLE changes the output.
	 */
	public static final int MENU_SHORT_SUBTITLE = 0;
	public static final int MENU_DETAILED_SUBTITLE = 1;
	
	/**
	 * Codes stored in the style column; 0 is what setStyleByString leaves when nothing matches.
	 */
	public static final int MENU_STYLE_UNKNOWN = 0;
	public static final int MENU_STYLE_DUTCH = 1;
	public static final int MENU_STYLE_MEDITERRANEAN = 2;
	public static final int MENU_STYLE_ASIAN = 3;
	public static final int MENU_STYLE_CARIBIC = 4;
	public static final int MENU_STYLE_VEGETARIAN = 5;
	public static final int MENU_STYLE_KIDS = 6;
	public static final int MENU_STYLE_MY_MENU = 7;

	/**
	 * Codes stored in the type column; 0 is what setTypeByString leaves when nothing matches.
	 */
	public static final int MENU_TYPE_UNKNOWN = 0;
	public static final int MENU_TYPE_LUNCH = 1;
	public static final int MENU_TYPE_STARTER = 2;
	public static final int MENU_TYPE_MAIN = 3;
	public static final int MENU_TYPE_SIDE = 4;
	public static final int MENU_TYPE_DESSERT = 5;

	
	/**
	 * Not auto-numbered, so it must be set before storing; ingredients are looked up with this
	 * value as menuId.
	 */
	@Column(autoNumber=false)
	public Long id;
	
	@Column(nullable = false)
	public String name;
	
	@Column(nullable = false)
	public Long type;
	
	@Column(nullable = false)
	public Long raiting = 0L;	
	
	@Column(nullable = false)	
	public Long time; //in minutes
	
	@Column(nullable = false)	
	public Long persons;
	
	@Column(nullable = false)	
	public Long actualPersons;	//actual amount of persons
	
	@Column(nullable = false)	
	public String recipe; 
	
	@Column
	public String note; 
	
	@Column(nullable = false)
	public Long groupId;		//id of the MenuGroup
	
	@Column
	public String wineCode;	
	
	@Column
	public Long style;
	
	@Column(nullable = false)	
	public Long isNew;	
	
	/**
	 * Unboxes type, so a null type throws NullPointerException, which is why getSubtitle checks it
	 * first; 0 or any code outside 1 to 5 gives "onbekend".
	 */
	public String getTypeManReadableString ()
	{
		switch (type.intValue()) {
			case MENU_TYPE_LUNCH:
				return "lunch";
			case MENU_TYPE_STARTER:
				return "voorgerecht";
			case MENU_TYPE_MAIN:
				return "hoofdgerecht";
			case MENU_TYPE_SIDE:
				return "bijgerecht";
			case MENU_TYPE_DESSERT:
				return "toetje";
		}
		
		return "onbekend";
	}
	
	/**
	 * Produces the codes setTypeByString parses, so codes 1 to 5 round-trip: type 3 gives "MAIN",
	 * which maps back to 3; anything else gives "UNKNOWN", which maps to 0.
	 */
	public String getTypeString ()
	{
		String type = "UNKNOWN";
		
		switch (this.type.intValue()) {
			case MENU_TYPE_LUNCH:
				type = "LUNCH";
				break;
			case MENU_TYPE_STARTER:
				type = "STARTER";
				break;
			case MENU_TYPE_MAIN:
				type = "MAIN";
				break;
			case MENU_TYPE_SIDE:
				type = "SIDE";
				break;
			case MENU_TYPE_DESSERT:
				type = "DESSERT";
				break;
		}
		
		return type;
	}
	
	//maps a type string to the numeric type stored in the db
	public void setTypeByString (String strType)
	{
		// Reset first, so null or an unmatched string leaves MENU_TYPE_UNKNOWN; matching is
		// case-sensitive, so "main" also gives 0.
		type = (long) MENU_TYPE_UNKNOWN;
		
		if (strType != null)
		{
			if (strType.equals("LUNCH"))
				type = (long) MENU_TYPE_LUNCH;
			else if (strType.equals("STARTER"))
				type = (long) MENU_TYPE_STARTER;
			else if (strType.equals("MAIN"))
				type = (long) MENU_TYPE_MAIN;
			else if (strType.equals("SIDE"))
				type = (long) MENU_TYPE_SIDE;
			else if (strType.equals("DESSERT"))
				type = (long) MENU_TYPE_DESSERT;
		}
	}
	
	
	/**
	 * Same null rule as the type label; 0 or a code above 7 gives "onbekend".
	 */
	public String getStyleManReadableString ()
	{
		switch (style.intValue()) {
			case MENU_STYLE_DUTCH:
				return "Hollands";
			case MENU_STYLE_MEDITERRANEAN:
				return "Mediterraan";
			case MENU_STYLE_ASIAN:
				return "Aziatisch";
			case MENU_STYLE_CARIBIC:
				return "Caribisch";
			case MENU_STYLE_VEGETARIAN:
				return "Vegetarisch";
			case MENU_STYLE_KIDS:
				return "Kindermenu";
			case MENU_STYLE_MY_MENU:
				return "MyMenu";
		}
		
		return "onbekend";
	}
	
	/**
	 * Counterpart of setStyleByString; code 7 yields "MYMENU", the exact spelling that method
	 * expects.
	 */
	public String getStyleString ()
	{
		String style = "UNKNOWN";
		
		switch (this.style.intValue()) {
			case  MENU_STYLE_DUTCH:
				style = "DUTCH";
				break;
			case  MENU_STYLE_MEDITERRANEAN:
				style = "MEDITERRANEAN";
				break;
			case  MENU_STYLE_ASIAN:
				style = "ASIAN";
				break;
			case  MENU_STYLE_CARIBIC:
				style = "CARIBIC";
				break;
			case  MENU_STYLE_VEGETARIAN:
				style = "VEGETARIAN";
				break;
			case  MENU_STYLE_KIDS:
				style = "KIDS";
				break;
			case  MENU_STYLE_MY_MENU:
				style = "MYMENU";
				break;
		}
		
		return style;
	}
	
	public void setStyleByString (String strStyle)
	{
		// Reset first, so null or an unmatched string leaves MENU_STYLE_UNKNOWN.
		style = (long) MENU_STYLE_UNKNOWN;
		
		if (strStyle != null)
		{
			if (strStyle.equals("DUTCH"))
				style = (long) MENU_STYLE_DUTCH;
			else if (strStyle.equals("MEDITERRANEAN"))
				style = (long) MENU_STYLE_MEDITERRANEAN;
			else if (strStyle.equals("ASIAN"))
				style = (long) MENU_STYLE_ASIAN;
			else if (strStyle.equals("CARIBIC"))
				style = (long) MENU_STYLE_CARIBIC;
			else if (strStyle.equals("VEGETARIAN"))
				style = (long) MENU_STYLE_VEGETARIAN;
			else if (strStyle.equals("KIDS"))
				style = (long) MENU_STYLE_KIDS;
			else if (strStyle.equals("MYMENU"))
				style = (long) MENU_STYLE_MY_MENU;
		}
	}
	
	/**
	 * Each null part becomes "[none]"; for example style 1, type 3, time 45 gives "Hollands -
	 * hoofdgerecht - 45 min.", and the detailed form inserts "bereidingstijd " before 45; any
	 * other subtitleStyle value gives the short form.
	 */
	public String getSubtitle (int subtitleStyle)
	{
		/* Format: style - type - time */
		StringBuilder strSubtitle = new StringBuilder();
		
		if (this.style != null )
			strSubtitle.append( getStyleManReadableString() );
		else
			strSubtitle.append ("[none]");
		
		strSubtitle.append (" - ");

		if (this.type != null )
			strSubtitle.append( getTypeManReadableString() );
		else
			strSubtitle.append ("[none]");
		
		strSubtitle.append (" - ");
		
		if (this.time != null )
		{
			if ( subtitleStyle == MENU_DETAILED_SUBTITLE )
				strSubtitle.append( "bereidingstijd ");			//detailed subtitle labels the preparation time
			
			strSubtitle.append( String.format("%s min.", this.time.toString() ) );
		}
		else
			strSubtitle.append ("[none]");
		
		return strSubtitle.toString();
	}
	
	@Override
	public String getShortTextForTwitting() {
		return name + " - lekker recept uit de Receptenhuis app";
	}
	
	/**
	 * Builds a CRLF-separated text: header, name, detailed subtitle, photo line, recipe,
	 * ingredients, optional wine tip, closing line.
	 */
	public String getLongTextForTwitting() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("Een lekker recept uit de Receptenhuis app:");
		builder.append("\r\n\r\n");
		
		builder.append (name); builder.append ("\r\n");
		builder.append (getSubtitle(MENU_DETAILED_SUBTITLE)); builder.append ("\r\n");
		// ${imageURL} is written literally; this method does not replace it.
		builder.append ("Foto: "); builder.append ("${imageURL}"); builder.append ("\r\n\r\n");
		builder.append ("Bereidingswijze"); builder.append ("\r\n");
		builder.append (recipe); builder.append ("\r\n\r\n");

		builder.append ("Ingrediënten"); builder.append ("\r\n");
		
		HashMap<GroceryItem, String> lstMenuIngredients = this.getHashMapWithIngredientsAndTheirQuantities();
		// Lines follow HashMap key order, not stored ingredient order, each as "- name - formatted
		// quantity".
		for (GroceryItem item: lstMenuIngredients.keySet()) {
			builder.append( String.format("- %s - %s", item.name, lstMenuIngredients.get(item)));
			builder.append("\r\n");
		}

		if (wineCode != null)
		{
			builder.append ("\r\n"); builder.append ("Wijntip"); builder.append ("\r\n");
			// wineCode must be a decimal integer, or Integer.valueOf throws NumberFormatException
			// and no text is returned; ${wineDescr} stays literal.
			int nWineCode = Integer.valueOf(this.wineCode);
			builder.append( String.format("%s (wijncode %d)", "${wineDescr}", nWineCode) );
			builder.append("\r\n");
		}
		
		builder.append ("\r\n"); builder.append ("Gevonden via de Receptenhuis app voor Android");

		return builder.toString();
	}
	
	/**
	 * Unlike the long text, the header runs straight into the name, the subtitle comes after the
	 * recipe, and there is no photo or closing line.
	 */
	public String getTextForFacebook()
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append ("Een lekker recept uit de Receptenhuis app:");
		builder.append (name);
		builder.append ("\r\n\r\n");
		builder.append ("Bereidingswijze"); builder.append ("\r\n");
		builder.append (recipe); 
		builder.append ("\r\n\r\n");
		builder.append (getSubtitle(MENU_DETAILED_SUBTITLE)); builder.append ("\r\n");
		builder.append ("Ingrediënten"); builder.append ("\r\n");
		
		//fetch ingredients, based on persons etc.
		HashMap<GroceryItem, String> lstMenuIngredients = this.getHashMapWithIngredientsAndTheirQuantities();
		for (GroceryItem item: lstMenuIngredients.keySet()) {
			builder.append( String.format("- %s - %s\r\n", item.name, lstMenuIngredients.get(item)));
		}

		if (wineCode != null)
		{
			builder.append ("\r\nWijntip\r\n");
			// Same parse rule as in getLongTextForTwitting: a non-numeric wineCode throws.
			int nWineCode = Integer.valueOf(this.wineCode);
			builder.append ( String.format("%s (wijncode %d)\r\n", "${wineDescr}", nWineCode) );
		}
		
		return builder.toString();
	}

	
	/**
	 * Keys are grocery items built from this menu's ingredients; values are the quantity strings
	 * the unit DAO formats for them.
	 */
	public HashMap<GroceryItem, String> getHashMapWithIngredientsAndTheirQuantities() {
		// If getShopGroceryList returns null, reading objGroceryList.id below throws
		// NullPointerException.
		GroceryList objGroceryList = BelbeTraManager.getInstance().getGroceryListDao().getShopGroceryList();

		// The raw casts require the DAO calls to return ArrayList instances; any other List type
		// throws ClassCastException.
		ArrayList<MenuIngredient> lstIngredients = (ArrayList) BelbeTraManager.getInstance().getMenuIngredientDao()
				.findByProperties("menuId", this.id);
		
		// Passes the recipe's persons and actualPersons together with the ingredients.
		ArrayList<GroceryItem> lstGroceryItems = (ArrayList) GroceryItemDao.transformIngredientToGroceryArray( lstIngredients, objGroceryList.id, this.persons, this.actualPersons );
		
		return BelbeTraManager.getInstance().getUnitDao()
				.getFormattedQuantityStringsForGroceryItems(lstGroceryItems);
	}
	
}
