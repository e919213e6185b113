package nl.belbetra.xml;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.dornevio.android.util.FileUtil;
import nl.dornevio.android.util.XmlBuilder;
import nl.belbetra.model.ArticleGroup;
import nl.belbetra.model.Category;
import nl.belbetra.model.DiscountArticleGroup;
import nl.belbetra.model.MenuGroup;
import nl.belbetra.model.Unit;
import nl.belbetra.service.BelbeTraUpdateManager;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for check for updates response
 */
public class ResponseCheckForUpdatesHandler extends ResponseHandler{

	// constants
	private static final String ELEMENT_CONTENT_UPDATE = "contentUpdate";
	private static final String ELEMENT_CONTENT_UPDATE_ATTR_CONSUMER_ID = "consumerID";
	private static final String ELEMENT_UPDATES = "updates";
	private static final String ELEMENT_DELETIONS = "deletions";
	/**
	 * The short element names are matched case-insensitively against the response and also reused
	 * as tag names in addGetUpdatesNodes.
	 */
	private static final String ELEMENT_ARTICLE_GROUP = "wadb";
	private static final String ELEMENT_ARTICLE_GROUP_ATTR_GENERIC = "generic";
	private static final String ELEMENT_DISCOUNT_ARTICLE_GROUP = "aidb";
	private static final String ELEMENT_MENU_GROUP = "midb";
	private static final String ELEMENT_UNIT = "unit";
	private static final String ELEMENT_CATEGORY = "category";

	// group id, formula, name, lastUpdatedDate and new are common for all groups
	private static final String ELEMENT_GROUP_ATTR_ID = "id";
	private static final String ELEMENT_GROUP_ATTR_FORMULA = "formula";
	private static final String ELEMENT_GROUP_ATTR_NAME = "name";
	private static final String ELEMENT_GROUP_ATTR_LAST_UPDATED_DATE = "lastUpdatedDate";
	private static final String ELEMENT_GROUP_ATTR_NEW = "new";
	private static final String ELEMENT_GROUP_ATTR_VERSION = "version";

	// member variables
	/** consumer id */
	private String consumerId;
	
	/** are we within the <updates> element */
	private boolean isUpdates;
	
	/** are we within the <deletions> element */
	private boolean isDeletions;
	
	/** list of updated article groups */
	private final ArrayList<ArticleGroup> updateArticleGroups = new ArrayList<ArticleGroup>();
	
	/** list of updated discount article groups */
	private final ArrayList<DiscountArticleGroup> updateDiscountArticleGroups = new ArrayList<DiscountArticleGroup>();
	
	/** list of update menu groups */
	private final ArrayList<MenuGroup> updateMenuGroups = new ArrayList<MenuGroup>();
	
	/** list of updated units */
	private final ArrayList<Unit> updateUnits = new ArrayList<Unit>();
	
	/** list of updated categories */
	private final ArrayList<Category> updateCategories = new ArrayList<Category>();
	
	/** list of deleted article groups */
	private final ArrayList<ArticleGroup> deletionsArticleGroups = new ArrayList<ArticleGroup>();
	
	/** list of deleted discount article groups */
	private final ArrayList<DiscountArticleGroup> deletionsDiscountArticleGroups = new ArrayList<DiscountArticleGroup>();
	
	/** list of deleted update menu groups */
	private final ArrayList<MenuGroup> deletionsMenuGroups = new ArrayList<MenuGroup>();
	
	/** list of deleted units */
	private final ArrayList<Unit> deletionsUnits = new ArrayList<Unit>();
	
	/** list of deleted categories */
	private final ArrayList<Category> deletionsCategories = new ArrayList<Category>();

	/** the Date parser for reading dates in yyyy-MM-d'T'HH:mm:ss format */
	private final SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-d'T'HH:mm:ss");
	
	/**
	 * Dispatches on element name; consumerID comes from the root element, and units and categories
	 * are only checked after readGroups reports the element is not a group.
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes atts)
	throws SAXException {
		
		// read the consumerId at the beginning
		if(localName.equalsIgnoreCase(ELEMENT_CONTENT_UPDATE)){
			// Null when the root lacks consumerID, which skips the write in endDocument.
			consumerId = atts.getValue(ELEMENT_CONTENT_UPDATE_ATTR_CONSUMER_ID);
		}else if(localName.equalsIgnoreCase(ELEMENT_UPDATES)){
			isUpdates = true;
		}else if(localName.equalsIgnoreCase(ELEMENT_DELETIONS)){
			isDeletions = true;
		}else if(!readGroups(localName, atts)){
			// a unit or category
			if(localName.equalsIgnoreCase(ELEMENT_UNIT)){
				parseUnit(atts);
			}else if(localName.equalsIgnoreCase(ELEMENT_CATEGORY)){
				parseCategory(atts);
			}
		}
		
        // The superclass still sees every element, including those handled above.
        super.startElement(uri, localName, name, atts);
	}

	@Override
	public void endElement(String uri, String localName, String name)
	throws SAXException {
		
		// update booleans
		if(localName.equalsIgnoreCase(ELEMENT_UPDATES)){
			// Clearing the flags at the close tag means items after </updates> but outside
			// <deletions> are parsed and then dropped.
			isUpdates = false;
		}else if(localName.equalsIgnoreCase(ELEMENT_DELETIONS)){
			isDeletions = false;
		}
		
		super.endElement(uri, localName, name);	
	}

	@Override
	public void endDocument() throws SAXException {
		// The consumer id is persisted only when no error was flagged and the root carried a
		// consumerID.
		if(!hasError && consumerId != null)
		{
			String storedConsumerId = null;
			try {
				// A read failure leaves storedConsumerId null, which forces a write below.
				storedConsumerId = FileUtil.readFile("consumerID");
			} catch (IOException e) {
				FileUtil.appendLog(e.getStackTrace());
				e.printStackTrace();
			}

			// if reading of storedConsumerId failed or
			// if storedConsumerId does not equal previous consumer id
			// then update it
			if(storedConsumerId == null ||
					!storedConsumerId.equals(consumerId)){
				// update the consumer id
				try {
					// Writes only when the value changed or could not be read, so an unchanged id
					// is not rewritten.
					FileUtil.writeFile("consumerID", consumerId);
				} catch (IOException e) {
					FileUtil.appendLog(e.getStackTrace());
					e.printStackTrace();
				}
			}
		}

		super.endDocument();
	}
	
	// reads one of the groups, message 3 signals a found update
	private Boolean readGroups(String localName, Attributes atts){
		
		// Returns true for the three group elements even outside both sections, so they never
		// reach the unit or category checks. A ParseException returns false, and the element is
		// then skipped.
		try{
		
			// try the article group
			if(localName.equalsIgnoreCase(ELEMENT_ARTICLE_GROUP)){
				
				// parse the group
				ArticleGroup articleGroup = new ArticleGroup();
				readAttributesForArticleGroup(articleGroup, atts);
				
				// read the generic boolean
				Boolean generic = Boolean.valueOf(atts.getValue(ELEMENT_ARTICLE_GROUP_ATTR_GENERIC));
				// Boolean.valueOf yields true only for "true" in any case; a missing or other
				// value stores 0.
				articleGroup.generic = generic? 1L: 0L;
				
				if(isUpdates){
					updateArticleGroups.add(articleGroup);
					// Message code 3 is sent once per stored group, never for units, categories or
					// groups outside a section.
					BelbeTraUpdateManager.sendMessage(BelbeTraUpdateManager.UPDATE_STARTED, 0, 0);
				}else if (isDeletions){
					deletionsArticleGroups.add(articleGroup);
					BelbeTraUpdateManager.sendMessage(BelbeTraUpdateManager.UPDATE_STARTED, 0, 0);
				}
				
				// it is one of ours
				return true;
			}else if(localName.equalsIgnoreCase(ELEMENT_MENU_GROUP)){
				
				// parse the menu group
				MenuGroup menuGroup = new MenuGroup();
				readAttributesForMenuGroup(menuGroup, atts);
				
				if(isUpdates){
					updateMenuGroups.add(menuGroup);
					BelbeTraUpdateManager.sendMessage(BelbeTraUpdateManager.UPDATE_STARTED, 0, 0);
				}else if (isDeletions){
					deletionsMenuGroups.add(menuGroup);
					BelbeTraUpdateManager.sendMessage(BelbeTraUpdateManager.UPDATE_STARTED, 0, 0);
				}
								
				// it is one of ours
				return true;
			}else if(localName.equalsIgnoreCase(ELEMENT_DISCOUNT_ARTICLE_GROUP)){
				
				// parse the group
				DiscountArticleGroup discountArticleGroup = new DiscountArticleGroup();
				readAttributesForDiscountGroup(discountArticleGroup, atts);
				
				if(isUpdates){
					updateDiscountArticleGroups.add(discountArticleGroup);
					BelbeTraUpdateManager.sendMessage(BelbeTraUpdateManager.UPDATE_STARTED, 0, 0);
				}else if (isDeletions){
					deletionsDiscountArticleGroups.add(discountArticleGroup);
					BelbeTraUpdateManager.sendMessage(BelbeTraUpdateManager.UPDATE_STARTED, 0, 0);
				}
								
				// it is one of ours
				return true;
			}
		} catch (ParseException e) {
			FileUtil.appendLog(e.getStackTrace());
			e.printStackTrace();
		}
		
		return false;		
	}
	
	/**
	 * read common group fields
	 * @param articleGroup to fill
	 * @param atts
	 */
	private void readAttributesForArticleGroup(ArticleGroup articleGroup, 
			Attributes atts) throws ParseException{
		
		// read common group fields
		articleGroup.id = Long.valueOf(atts.getValue(ELEMENT_GROUP_ATTR_ID));
		articleGroup.formulaCode = atts.getValue(ELEMENT_GROUP_ATTR_FORMULA);
		articleGroup.name = atts.getValue(ELEMENT_GROUP_ATTR_NAME);
		// A missing or non-numeric id or version makes Long.valueOf throw NumberFormatException,
		// which readGroups does not catch, so it ends the parse.
		articleGroup.version = Long.valueOf(atts.getValue(ELEMENT_GROUP_ATTR_VERSION));
		// A missing new attribute reads as false.
		articleGroup.isNew = Boolean.valueOf(atts.getValue(ELEMENT_GROUP_ATTR_NEW));
		
		// read last updated date
		articleGroup.lastUpdatedDate = dateParser.parse(atts.getValue(ELEMENT_GROUP_ATTR_LAST_UPDATED_DATE));
	}
	
	/**
	 * read common group fields
	 * @param menuGroup to fill
	 * @param atts
	 */
	private void readAttributesForMenuGroup(MenuGroup menuGroup, 
			Attributes atts) throws ParseException{
		
		// read common group fields
		menuGroup.id = Long.valueOf(atts.getValue(ELEMENT_GROUP_ATTR_ID));
		menuGroup.formulaCode = atts.getValue(ELEMENT_GROUP_ATTR_FORMULA);
		menuGroup.name = atts.getValue(ELEMENT_GROUP_ATTR_NAME);
		menuGroup.version = Long.valueOf(atts.getValue(ELEMENT_GROUP_ATTR_VERSION));
		menuGroup.isNew = Boolean.valueOf(atts.getValue(ELEMENT_GROUP_ATTR_NEW));

		// read last updated date
		menuGroup.lastUpdatedDate = dateParser.parse(atts.getValue(ELEMENT_GROUP_ATTR_LAST_UPDATED_DATE));
	}
	
	/**
	 * read common group fields
	 * @param discountGroup to fill
	 * @param atts
	 */
	private void readAttributesForDiscountGroup(DiscountArticleGroup discountGroup, 
			Attributes atts) throws ParseException{
		
		// read common group fields
		discountGroup.id = Long.valueOf(atts.getValue(ELEMENT_GROUP_ATTR_ID));
		// Deletions carry only id and version; formulaCode, name, date and isNew stay unset for
		// them.
		discountGroup.version = Long.valueOf(atts.getValue(ELEMENT_GROUP_ATTR_VERSION));
		
		// The test is on isDeletions alone, so a discount group outside both sections still reads
		// all fields.
		if(!isDeletions){
			// only in updates section
			discountGroup.formulaCode = atts.getValue(ELEMENT_GROUP_ATTR_FORMULA);
			discountGroup.name = atts.getValue(ELEMENT_GROUP_ATTR_NAME);
			// The single d pattern letter accepts one- or two-digit days when parsing.
			discountGroup.lastUpdatedDate = dateParser.parse(atts.getValue(ELEMENT_GROUP_ATTR_LAST_UPDATED_DATE));
			discountGroup.isNew = Boolean.valueOf(atts.getValue(ELEMENT_GROUP_ATTR_NEW));
		}
	}
	
	// parse a Unit from attributes
	private void parseUnit(Attributes atts){
		
		// Units outside <updates> and <deletions> are ignored.
		if(isUpdates){
			Unit unit = new Unit(atts);
			updateUnits.add(unit);
		}else if(isDeletions){
			Unit unit = new Unit(atts);
			deletionsUnits.add(unit);
		}
	}
		
	// parse a Category from attributes
	private void parseCategory(Attributes atts){
				
		// Categories follow the same rule as units: kept only inside a section.
		if(isUpdates){
			Category category = new Category(atts);
			updateCategories.add(category);
		}else if(isDeletions){
			Category category = new Category(atts);
			deletionsCategories.add(category);
		}
	}
	
	// getters
	public ArrayList<ArticleGroup> getUpdateArticleGroups() {
		// Getters return the live lists, so callers share and can change the handler's state.
		return updateArticleGroups;
	}

	public ArrayList<DiscountArticleGroup> getUpdateDiscountArticleGroups() {
		return updateDiscountArticleGroups;
	}

	public ArrayList<MenuGroup> getUpdateMenuGroups() {
		return updateMenuGroups;
	}

	public ArrayList<Unit> getUpdateUnits() {
		return updateUnits;
	}

	public ArrayList<Category> getUpdateCategories() {
		return updateCategories;
	}

	public ArrayList<ArticleGroup> getDeletionsArticleGroups() {
		return deletionsArticleGroups;
	}

	public ArrayList<DiscountArticleGroup> getDeletionsDiscountArticleGroups() {
		return deletionsDiscountArticleGroups;
	}

	public ArrayList<MenuGroup> getDeletionsMenuGroups() {
		return deletionsMenuGroups;
	}

	public ArrayList<Unit> getDeletionsUnits() {
		return deletionsUnits;
	}

	public ArrayList<Category> getDeletionsCategories() {
		return deletionsCategories;
	}

	private void addArticleGroupNode(XmlBuilder xmlBuilder, ArrayList<?> articleGroups, 
			String parentName){
		
		// Wraps the children in a plural tag, for example wadb becomes wadbs, with one child per
		// group holding only id and version.
		xmlBuilder.openTag(parentName + "s");
		
		for(Object object : articleGroups){
			// Every list element must be an ArticleGroup or the cast throws ClassCastException.
			ArticleGroup articleGroup = (ArticleGroup)object;
			
			xmlBuilder.addTag(parentName, null, ELEMENT_GROUP_ATTR_ID, articleGroup.id, 
					ELEMENT_GROUP_ATTR_VERSION, articleGroup.version);
		}
		
		xmlBuilder.closeTag();
	}
	
	private void addMenuGroupNode(XmlBuilder xmlBuilder, ArrayList<?> menuGroups, String parentName){

		xmlBuilder.openTag(parentName + "s");
		
		for(Object object : menuGroups){
			MenuGroup menuGroup = (MenuGroup)object;
			
			xmlBuilder.addTag(parentName, null, ELEMENT_GROUP_ATTR_ID, menuGroup.id, 
					ELEMENT_GROUP_ATTR_VERSION, menuGroup.version);
		}
		
		xmlBuilder.closeTag();
	}
	
	private void addDiscountGroupNode(XmlBuilder xmlBuilder, ArrayList<?> discountGroups, 
			String parentName){

		xmlBuilder.openTag(parentName + "s");
		
		for(Object object : discountGroups){
			DiscountArticleGroup discountGroup = (DiscountArticleGroup)object;
			
			xmlBuilder.addTag(parentName, null, ELEMENT_GROUP_ATTR_ID, discountGroup.id, 
					ELEMENT_GROUP_ATTR_VERSION, discountGroup.version);
		}
		
		xmlBuilder.closeTag();
	}
	
	/**
	 * create the nodes required for the getUpdates web service
	 * @param xmlBuilder to add the nodes to
	 */
	public void addGetUpdatesNodes(XmlBuilder xmlBuilder){
		// Only the updated groups are echoed, in article, menu, discount order; deletions, units
		// and categories are not sent.
		addArticleGroupNode(xmlBuilder, updateArticleGroups, ELEMENT_ARTICLE_GROUP);
		addMenuGroupNode(xmlBuilder, updateMenuGroups, ELEMENT_MENU_GROUP);
		addDiscountGroupNode(xmlBuilder, updateDiscountArticleGroups, ELEMENT_DISCOUNT_ARTICLE_GROUP);
	}
}
