/*
 * Links a category code to an article id, with its own auto-numbered id.
 */
package nl.belbetra.model;

import nl.dornevio.android.data.dao.annotations.Column;

public class ArticleCategory {
	@Column(autoNumber = true)
	public Long id;
	
	@Column(nullable = false)
	public String categoryCode;
	
	@Column(nullable = false)
	public Long artilceId;

}
