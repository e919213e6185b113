/*
 * Grocery list entry with a quantity and unit code that can be rescaled from an original person
 * count to an actual one through the unit's own rounding.
 */
package nl.belbetra.model;

import nl.dornevio.android.data.dao.annotations.Column;
import nl.belbetra.data.UnitDao;
import nl.belbetra.service.BelbeTraManager;

public class GroceryItem implements ItemWithQuantity
{
	@Column (autoNumber = true)
	public Long id;
	
	@Column(nullable = false)
	public Long listId;
	
	@Column
	public Long menuId;
	
	@Column
	public Long articleId;
	
	@Column
	public String articleCode;
	
	@Column
	public String articleSubcode;
	
	@Column(nullable = false)
	public String name;
	
	@Column(nullable = false)
	public Double quantity;
	
	@Column(nullable = false)
	public String unitCode;
	
	@Column
	public String formulaCode;
	
	@Column
	public String wineCode;

	@Column
	public String barcode;
	
	@Column
	public Long discountArticleId;

	public boolean isSelected;

	public String CategoryCode;
	
	public void updateQuantityToActualPersons( String strUnitCode, long nOriginalPersons, long nActualPersons )
	{
		if( nActualPersons != nOriginalPersons )
		{
			// Looks up the unit definition by code through the shared manager. An unknown code
			// leaves the quantity unchanged.
			UnitDao daoUnit = BelbeTraManager.getInstance().getUnitDao();
			Unit unit = daoUnit.getUnitWithCode( strUnitCode );
			if( unit != null )
			{
				// Passes the actual person count before the original one; `Unit.roundQuantity`
				// decides how the quantity scales and rounds.
				quantity = unit.roundQuantity( quantity, nActualPersons, nOriginalPersons );
			}
		}
	}	
	
	@Override
	public double getQuantity() 
	{
		return quantity;
	}

	@Override
	public String getUnitCode() 
	{
		return unitCode;
	}
	
	@Override
	public long getUniqueKey()
	{
		// This class does not override `hashCode`, so the key is the object's identity hash: two
		// instances with the same id get different keys.
		return this.hashCode();
	}
}
