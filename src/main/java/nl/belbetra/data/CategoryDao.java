/*
 * Data access for Category rows whose setup statements seed a fixed list of thirteen categories.
 */
package nl.belbetra.data;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.Category;

public class CategoryDao extends DataAccessObject<Category> {

    public CategoryDao() {
        super(Category.class);
    }
    
    @Override
    public String[] getInitStatementsArray() {
        // Each seed row gives an explicit _ID from 1 to 13, a code, a display name and
        // languageCode 'NL', so the ids are the same wherever these statements run; a new category
        // needs its own statement with the next free id, 14.
        String[] list = new String[] {
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(1,'VEGIE','Vegetarisch','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(2,'VTABLE','Groente','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(3,'FRUIT','Fruit','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(4,'MEAT','Vlees','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(5,'FISH','Vis','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(6,'BREAD','Brood','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(7,'DAIRY','Zuivel','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(8,'DV','Diepvries','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(9,'NFOOD','Nonfood','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(10,'DRYGRO','Houdbaar','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(11,'OTHER','Overig','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(12,'SMEAT','Vleeswaren','NL');",
            "INSERT INTO Category (_ID, code, name, languageCode) VALUES(13,'CHEESE','Kaas','NL');"
        };
        return list;
    }
}
