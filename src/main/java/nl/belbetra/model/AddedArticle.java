package nl.belbetra.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.dornevio.android.data.dao.annotations.Column;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article added to a sale list
 * 
 */
public class AddedArticle {

	@Column(autoNumber = true)
	public Long id;

	@Column(nullable = false)
	public String formulaCode;

	/**
	 * The code of the article
	 */
	@Column(nullable = false)
	public String articleCode;

	/**
	 * The foreign key to Article table
	 */
	@Column
	public Long articleId;

	/**
	 * The article subcode
	 */
	@Column
	public String articleSubcode;

	/**
	 * The date the article was added to the sale
	 */
	@Column(nullable = false)
	public Date dateAdded;

	/**
	 * Indicates if the line has been uploaded
	 */
	@Column(nullable = false)
	public boolean uploaded;

	@Column(nullable = false)
	public boolean manualAdd;

    @Column(nullable = false)
    public boolean discountAdd;

    public boolean barcodeAdd;

	@Column(nullable = false)
	public boolean standardBSLAdd;

	/**
	 * The menu item using which the article was added
	 */
	@Column
	public Long addedViaMenuId;

	@Column(nullable = false)
	public String articleName;

	/**
	 * Generates a JSON object repesenting this added article
	 * @return the object
	 * @throws JSONException
	 */
    public JSONObject JSONRepresentation() throws JSONException {
        JSONObject jo = new JSONObject();

		jo.put("f", formulaCode);
        jo.put("n", articleName);
		jo.put("c", articleCode);
		// putOpt leaves out "s" when the subcode is null.
		jo.putOpt("s", articleSubcode);

        // The formatter is created per call because SimpleDateFormat is not thread-safe. In UTC
        // the Z pattern writes +0000.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // "d" holds the date the article was added.
        String dateStr = formatter.format(dateAdded);

        jo.put("d", dateStr);

        // Flags and the menu id are written only when set, so a missing key means false or none.
        if ( this.addedViaMenuId != null )
            jo.putOpt("me", this.addedViaMenuId);

        if ( this.manualAdd )
            jo.putOpt("ma", this.manualAdd);

        if ( this.discountAdd )
            jo.putOpt("di", this.discountAdd);

        if ( this.barcodeAdd )
            jo.putOpt("ba", this.barcodeAdd);

		if ( this.standardBSLAdd )
			jo.putOpt("sb", this.standardBSLAdd);

        return jo;
    }
}
