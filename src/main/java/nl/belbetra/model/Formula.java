/*
 * Storage record for a formula: an auto-numbered id, a code, a name and an optional website.
 */
package nl.belbetra.model;

import nl.dornevio.android.data.dao.annotations.Column;

public class Formula
{
	@Column(autoNumber = true)
	public Long id;
	
	@Column(nullable = false)
	public String code;
	
	@Column(nullable = false)
	public String name;
	
	@Column
	public String website;
}
