/*
 * Contract for items offering short tweet text, with two template placeholder strings.
 */
package nl.belbetra.model;

public interface TwitterableItem {

	public static final String TEMPLATE_NODE_IMAGE_URL = "${imageURL}";
	public static final String TEMPLATE_NODE_WINE_DESCR = "${wineDescr}";
	
	
	public String getShortTextForTwitting();
}
