/*
 * Collects the objects of a get updates response into five lists, one per element kind, while the
 * SAX parse runs. startElement matches the element's local name, ignoring case, and hands its
 * attributes, wrapped in an XmlAttrUtil, to the matching parse method; other elements are passed
 * over. Dates in discount groups and discount articles all go through one shared SimpleDateFormat.
 * After parseInputStream has returned, callers read the results through the getters, which give
 * the live lists.
 */
package nl.belbetra.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.dornevio.android.util.XmlAttrUtil;
import nl.belbetra.model.Article;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.DiscountArticleGroup;
import nl.belbetra.model.Menu;
import nl.belbetra.model.MenuIngredient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for get updates response: one element per object, its attributes named as the fields
 * of the model class. Menu type and style come as the strings Menu.setTypeByString and
 * Menu.setStyleByString accept, flags as true or false.
 */
public class ResponseGetUpdatesHandler extends ResponseHandler {

	// constants
	private static final String ELEMENT_ARTICLE = "article";
	/**
	 * Element names are compared with equalsIgnoreCase, so discountArticle and DISCOUNTARTICLE
	 * both match.
	 */
	private static final String ELEMENT_MENU = "menu";
	private static final String ELEMENT_MENU_INGREDIENT = "menuIngredient";
	private static final String ELEMENT_DISCOUNT_ARTICLE_GROUP = "discountArticleGroup";
	private static final String ELEMENT_DISCOUNT_ARTICLE = "discountArticle";

	// member variables
	/** list of received articles */
	private final ArrayList<Article> articles = new ArrayList<Article>();

	/** list of received menus */
	private final ArrayList<Menu> menus = new ArrayList<Menu>();

	/** list of received menu ingredients */
	private final ArrayList<MenuIngredient> menuIngredients = new ArrayList<MenuIngredient>();

	/** list of received discount article groups */
	private final ArrayList<DiscountArticleGroup> discountArticleGroups = new ArrayList<DiscountArticleGroup>();

	/** list of received discount articles */
	private final ArrayList<DiscountArticle> discountArticles = new ArrayList<DiscountArticle>();

	/** the Date parser for reading dates in yyyy-MM-d'T'HH:mm:ss format */
	private final SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-d'T'HH:mm:ss");

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts)
	throws SAXException {

		// A fresh wrapper is made for each element, since each element brings its own attributes.
		XmlAttrUtil util = new XmlAttrUtil(atts);
		try {
			if(localName.equalsIgnoreCase(ELEMENT_ARTICLE)){
				// The lists are never cleared, so a second stream fed to the same handler appends
				// to the results of the first.
				articles.add(parseArticle(util));
			}else if(localName.equalsIgnoreCase(ELEMENT_MENU)){
				menus.add(parseMenu(util));
			}else if(localName.equalsIgnoreCase(ELEMENT_MENU_INGREDIENT)){
				menuIngredients.add(parseMenuIngredient(util));
			}else if(localName.equalsIgnoreCase(ELEMENT_DISCOUNT_ARTICLE_GROUP)){
				discountArticleGroups.add(parseDiscountArticleGroup(util));
			}else if(localName.equalsIgnoreCase(ELEMENT_DISCOUNT_ARTICLE)){
				discountArticles.add(parseDiscountArticle(util));
			}
		} catch (ParseException e) {
			// a date that does not parse ends the parse, parseInputStream then reports FALSE
			throw new SAXException(e);
		}

		// Called for every element, matched or not, after any object has been stored.
		super.startElement(uri, localName, name, atts);
	}

	// parse an Article from attributes
	private Article parseArticle(XmlAttrUtil util){
		Article article = new Article();
		article.id = util.parseLong("id");
		article.code = util.parseString("code");
		article.subcode = util.parseString("subcode");
		article.name = util.parseString("name");
		article.category = util.parseString("category");
		article.formulaCode = util.parseString("formulaCode");
		article.defaultUnit = util.parseString("defaultUnit");
		article.defaultQuantity = util.parseDouble("defaultQuantity");
		article.groupId = util.parseLong("groupId");
		return article;
	}

	// parse a Menu from attributes; a new menu is prepared for its own number of persons
	private Menu parseMenu(XmlAttrUtil util){
		Menu menu = new Menu();
		menu.id = util.parseLong("id");
		menu.name = util.parseString("name");
		menu.setTypeByString(util.parseString("type"));
		menu.setStyleByString(util.parseString("style"));
		menu.time = util.parseLong("time");
		menu.persons = util.parseLong("persons");
		menu.actualPersons = menu.persons;
		menu.recipe = util.parseString("recipe");
		menu.groupId = util.parseLong("groupId");
		menu.wineCode = util.parseString("wineCode");
		menu.isNew = util.parseBoolean("isNew", false);
		return menu;
	}

	// parse a MenuIngredient from attributes
	private MenuIngredient parseMenuIngredient(XmlAttrUtil util){
		MenuIngredient menuIngredient = new MenuIngredient();
		menuIngredient.id = util.parseLong("id");
		menuIngredient.menuId = util.parseLong("menuId");
		menuIngredient.quantity = util.parseDouble("quantity");
		menuIngredient.unitCode = util.parseString("unitCode");
		menuIngredient.articleCode = util.parseString("articleCode");
		menuIngredient.articleSubcode = util.parseString("articleSubcode");
		menuIngredient.description = util.parseString("description");
		return menuIngredient;
	}

	// parse a DiscountArticleGroup from attributes
	private DiscountArticleGroup parseDiscountArticleGroup(XmlAttrUtil util) throws ParseException{
		DiscountArticleGroup discountArticleGroup = new DiscountArticleGroup();
		discountArticleGroup.id = util.parseLong("id");
		discountArticleGroup.formulaCode = util.parseString("formulaCode");
		discountArticleGroup.name = util.parseString("name");
		discountArticleGroup.label = util.parseString("label");
		// Each date goes through parseDate, so a missing attribute leaves the field null, while a
		// present but unreadable one raises ParseException.
		discountArticleGroup.fromDate = parseDate(util.parseString("fromDate"));
		discountArticleGroup.toDate = parseDate(util.parseString("toDate"));
		discountArticleGroup.lastUpdatedDate = parseDate(util.parseString("lastUpdatedDate"));
		discountArticleGroup.version = util.parseLong("version");
		discountArticleGroup.validArticleCount = util.parseLong("validArticleCount");
		return discountArticleGroup;
	}

	// parse a DiscountArticle from attributes
	private DiscountArticle parseDiscountArticle(XmlAttrUtil util) throws ParseException{
		DiscountArticle discountArticle = new DiscountArticle();
		discountArticle.id = util.parseLong("id");
		discountArticle.formulaCode = util.parseString("formulaCode");
		discountArticle.groupId = util.parseLong("groupId");
		discountArticle.articleCode = util.parseString("articleCode");
		discountArticle.articleSubcode = util.parseString("articleSubcode");
		discountArticle.name = util.parseString("name");
		discountArticle.byLine = util.parseString("byLine");
		discountArticle.quantity1 = util.parseDouble("quantity1");
		discountArticle.unitCode1 = util.parseString("unitCode1");
		discountArticle.quantity2 = util.parseDouble("quantity2");
		discountArticle.unitCode2 = util.parseString("unitCode2");
		discountArticle.wineCode1 = util.parseString("wineCode1");
		discountArticle.wineCode2 = util.parseString("wineCode2");
		discountArticle.wineCode3 = util.parseString("wineCode3");
		discountArticle.price = util.parseDouble("price");
		// Attribute key and field are both spelled dicountPrice; renaming one without the other
		// loses the value.
		discountArticle.dicountPrice = util.parseDouble("dicountPrice");
		discountArticle.fromDate = parseDate(util.parseString("fromDate"));
		discountArticle.toDate = parseDate(util.parseString("toDate"));
		discountArticle.ownImage = util.parseBoolean("ownImage", false);
		discountArticle.hasNameIcon = util.parseBoolean("hasNameIcon", false);
		discountArticle.properties = util.parseString("properties");
		return discountArticle;
	}

	// a missing date stays null
	private Date parseDate(String value) throws ParseException{
		// The single d in the pattern accepts both one- and two-digit days.
		return value == null? null: dateParser.parse(value);
	}

	// getters
	public ArrayList<Article> getArticles() {
		// Returns the list itself, not a copy, so changes made by the caller show in the handler.
		return articles;
	}

	public ArrayList<Menu> getMenus() {
		return menus;
	}

	public ArrayList<MenuIngredient> getMenuIngredients() {
		return menuIngredients;
	}

	public ArrayList<DiscountArticleGroup> getDiscountArticleGroups() {
		return discountArticleGroups;
	}

	public ArrayList<DiscountArticle> getDiscountArticles() {
		return discountArticles;
	}
}
