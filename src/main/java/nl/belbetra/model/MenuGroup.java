/*
 * Stored menu group that Menu.groupId refers to; isNew has no @Column annotation, unlike the other
 * fields.
 */
package nl.belbetra.model;

import java.util.Date;

import nl.dornevio.android.data.dao.annotations.Column;

public class MenuGroup {
	
	@Column (autoNumber=false)
	public Long id;
	
	@Column (nullable=false)
	public String formulaCode;
	
	@Column (nullable=false)
	public String name;
	
	@Column (nullable=false)
	public Long version;

	@Column
	public Date lastUpdatedDate;
	
	//non-standard "state" fields
	public Boolean isNew;
}
