/*
 * One ingredient row of a menu: Menu fetches rows by menuId, and quantity is counted in the unit
 * named by unitCode.
 */
package nl.belbetra.model;

import nl.dornevio.android.data.dao.annotations.Column;

public class MenuIngredient {

    @Column(nullable = false)
    public Long menuId;

    @Column(nullable = false)
    public Double quantity;

    @Column(nullable = false)
    public String unitCode;
    
    @Column(nullable = false)
    public String articleCode;

    @Column
    public String articleSubcode;

    @Column
	public Long articleId;

    @Column
    public String description;

    @Column(autoNumber = false)
	public Long id;  
}
