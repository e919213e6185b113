/*
 * Data holder for an article with code, name, formula, group and default unit and quantity, with
 * annotated columns; category carries no annotation.
 */
package nl.belbetra.model;

import nl.dornevio.android.data.dao.annotations.Column;

public class Article {
	@Column(autoNumber = false)
	public Long id;

	@Column(nullable = false)
	public String code;

	@Column(nullable = false)
	public String name;

    public String category;

	@Column
	public String subcode;

    @Column(nullable = false)
	public String formulaCode;

    @Column
    public String defaultUnit;

    @Column(nullable = false)
    public Double defaultQuantity;

	@Column(nullable = false)
	public Long groupId;

}
