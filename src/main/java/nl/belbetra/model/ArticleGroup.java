/*
 * Data holder for an article group with formula, name, version and update date as annotated
 * columns; isNew carries no column annotation.
 */
package nl.belbetra.model;

import java.util.Date;

import nl.dornevio.android.data.dao.annotations.Column;

public class ArticleGroup {
	@Column(autoNumber = false)
	public Long id;
	
	@Column(nullable = false)
	public String formulaCode;

	@Column(nullable = false)
	public String name;

	@Column(nullable = false)
	public Long version;

	@Column(nullable = false)
	public Long generic;

	@Column
	public Date lastUpdatedDate;

	public Boolean isNew;
}
