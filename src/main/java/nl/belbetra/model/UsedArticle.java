/*
 * Records how often an article was used for a formula and serializes it for upload.
 * JSONRepresentation writes the formula, names, codes and count under one-letter keys; the subcode
 * goes through putOpt, so a null subcode is left out.
 */
package nl.belbetra.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.dornevio.android.data.dao.annotations.Column;

import org.json.JSONException;
import org.json.JSONObject;

public class UsedArticle {

	@Column(autoNumber = true)
	public Long id;

	@Column(nullable = false)
	public String formulaCode;

	@Column
	public Long articleId;

	@Column(nullable = false)
	public String articleName;

	@Column(nullable = false)
	public String articleCode;

	@Column
	public String articleSubcode;

	@Column(nullable = false)
	public Long useCount;

	@Column(nullable = false)
	public Date lastDateAdded;

	@Column(nullable = false)
	public boolean uploaded;
	
	public JSONObject JSONRepresentation() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("f", formulaCode);
		jsonObject.put("n", articleName);
		jsonObject.put("c", articleCode);
		jsonObject.putOpt("s", articleSubcode);
		jsonObject.put("u", useCount);
		
		// The "d" value is the moment of serialization in UTC, ending in +0000, not lastDateAdded.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		jsonObject.put("d", format.format(new Date()));				
		return jsonObject;
	}
}
