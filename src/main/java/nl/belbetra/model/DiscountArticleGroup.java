/*
 * Storage record for a group of discount articles: a caller-supplied id, a name, a validity
 * period, a last-updated date, a version and a count of valid articles.
 */
package nl.belbetra.model;

import java.util.Date;

import nl.dornevio.android.data.dao.annotations.Column;

public class DiscountArticleGroup
{
	@Column(autoNumber = false)
	public Long id;
	
	@Column(nullable = false)
	public String formulaCode;

	@Column(nullable = false)
	public String name;
	
	@Column
	public Date fromDate;
	
	@Column
	public Date toDate;
	
	@Column
	public Date lastUpdatedDate;
	 
	@Column(nullable = false)
	public Long version;
	
	@Column
	public String label;
	
	@Column(nullable = false)
	public Long validArticleCount;
	
	/**
	 * Has no Column annotation, unlike every other field here.
	 */
	public Boolean isNew;
}
