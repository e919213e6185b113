/*
 * Data access for Formula rows; CLIENT_FORMULA_CODE is the formula code both discount DAOs bind in
 * their current-date queries.
 */
package nl.belbetra.data;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.Formula;

public class FormulaDao extends DataAccessObject<Formula> {

    public static final String CLIENT_FORMULA_CODE = "HOOGVLIET";

    public FormulaDao() {
        super(Formula.class);
    }

}
