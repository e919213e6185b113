/*
 * Holds one product entry built from a JSON object, with a count and singular and plural unit
 * names used to format an amount. The unit names start as the lowercased unit code and are
 * replaced by the names of a matching Unit found through the BelbeTraManager singleton, when one
 * is found. Changing the unit code with setUnitCode runs the same lookup again.
 */
package nl.belbetra.hoogvliet.app.barcode;

import nl.belbetra.data.UnitDao;
import nl.belbetra.model.Unit;
import nl.belbetra.service.BelbeTraManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	public String id = null;
	private String unit = null;
	private String formulaCode = null;
	private String description = null;
	private String barCode = null;
	private int count = 0;
	private String unitName = null;
	private String unitsName = null;
	
	public Product(Product p) {
		id = p.id;
		unit = p.unit;
		formulaCode = p.formulaCode;
		description = p.description;
		barCode = p.barCode;
		count = p.count;
		unitName = p.unitName;
		unitsName = p.unitsName;
	}
	
	/**
	 * Each of the keys id, formulaCode, unit, description and barCode must be present, or
	 * getString throws JSONException; the count always starts at 1.
	 */
	public Product(JSONObject obj) throws JSONException {
		id = obj.getString("id");
		formulaCode = obj.getString("formulaCode");
		unit = obj.getString("unit");
		description = obj.getString("description");
		barCode = obj.getString("barCode");
		count = 1;
		// The lowercased code serves as both singular and plural and stays if the lookup below
		// finds no unit.
		unitName = unit.toLowerCase();
		unitsName = unitName;
		getUnitNames();
	} 

	public Product copy() {
		return new Product(this);
	}
	
	/**
	 * Any null along the way (no manager, no DAO, no unit for the code) leaves the current names
	 * unchanged.
	 */
	private void getUnitNames() {
		BelbeTraManager serviceManager = BelbeTraManager.getInstance();
		if (serviceManager != null) {
			UnitDao unitDao = serviceManager.getUnitDao();
			if (unitDao != null) {
				Unit u = unitDao.getUnitWithCode(unit);
				if (u != null) {
					unitName = u.name;
					unitsName = u.namePlural;					
				}
			}
		}
	}
	
    public String name() {
    	return description;
    }

    public void incrementCount() {
    	count++;
    }
    
    /**
     * The singular is used only for a count of exactly 1; for example count 2 gives "2 " plus the
     * plural name, and count 0 also takes the plural.
     */
    public String amount() {
    	String s = count + " ";
		if (count == 1) {
			s += unitName;
		} else {
			s += unitsName;
		}
    	return s;
    }
    
    public String formulaCode() {
    	return formulaCode;
    }
    public String barCode() {
    	return barCode;
    }
    public String unitCode() {
    	return unit;
    }

  	public int count() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * If the new code has no Unit, the names already held are kept rather than reset to the new
	 * code.
	 */
	public void setUnitCode(String unitCode) {
		unit = unitCode;
		getUnitNames();
	}

	public void setName(String name) {
		description = name;
		
	}
	
}
