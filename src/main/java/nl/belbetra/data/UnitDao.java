/*
 * Reads and seeds the unit table and turns item quantities into display text such as a number
 * followed by a singular or plural unit name. getInitStatementsArray supplies the rows, and the
 * base DataAccessObject queries them through findByProperties and findAll, with this class also
 * acting as its own row mapper. getQuantityStringsMapForItems fills a per-instance cache of every
 * unit keyed by code on its first call and reuses it until clearUnitMap sets it back to null, so
 * unit rows changed in between are not seen. That cache is shared by the two wrapper methods for
 * discount articles and grocery items, while getUnitWithCode and getUnitList query the database on
 * every call.
 */
package nl.belbetra.data;

import android.database.Cursor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.dornevio.android.data.dao.DataRowMapper;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.ItemWithQuantity;
import nl.belbetra.model.Unit;

/**
 * Serves as both the data access object for Unit and the mapper that turns cursor rows into Unit
 * objects, so the base class can be handed this same instance wherever it needs a mapper.
 */
public class UnitDao extends DataAccessObject<Unit> implements DataRowMapper<Unit> {

    public UnitDao() {
        super(Unit.class);
    }



    /**
     * Returns the seed rows for the Unit table, one complete INSERT per unit, with _ID running
     * from 1 to 58 and every row using languageCode 'NL'. Of the columns, this class reads only
     * code, name, namePlural, allowSelection and the two conditional-conversion triples (limit,
     * unit, factor); convertToGroceryUnit and conversionFactor are written here but not used by
     * any method in this class.
     */
    @Override
    public String[] getInitStatementsArray() {
        // In the seeded data only the G and ML rows carry a first conditional conversion, with a
        // limit of 1000 and targets KG and L; every row leaves the second conversion with unit
        // NULL, so the second rule never fires for seeded units. Eight rows (CUP, GLASS, PINCH,
        // TABLESPOON, TEASPOON, CL, DISCOUNTPACK, BUCKET) have allowSelection 0 and so are left
        // out of getUnitList. The plural for SILO doubles the single quote, which is how SQL
        // escapes a quote inside a string literal.
        String[] list= {"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(1,'BOTTLE','fles','flessen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(2,'BOX','doos','dozen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(3,'BUNDLE','bos','bossen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(4,'CAN','blik','blikken',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(5,'CLOVE','teentje','teentjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(6,'CM','cm.','cm.',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(7,'CRATE','krat','kratten',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(8,'CUP','kopje','kopjes',0,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(9,'DL','dl.','dl.',1,'ML',100.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(10,'G','gr.','gr.',1,NULL,1.0,1000.0,'KG',0.00100000004749745,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(11,'GLASS','glas','glazen',0,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(12,'KG','kg.','kg.',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(13,'L','l.','l.',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(14,'LEAF','blaadje','blaadjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(15,'M','m.','m.',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(16,'ML','ml.','ml.',1,NULL,1.0,1000.0,'L',0.00100000004749745,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(17,'PACK','pak','pakken',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(18,'PIECE','stuk','stuks',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(19,'PINCH','mespuntje','mespuntjes',0,'G',1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(20,'POT','pot','potten',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(21,'SACK','zak','zakken',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(22,'SLICE','plakje','plakjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(23,'TABLESPOON','eetlepel','eetlepels',0,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(24,'TEASPOON','theelepel','theelepels',0,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(25,'BEKER','beker','bekers',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(26,'BUS','bus','bussen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(27,'CONTAINER','bak','bakken',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(28,'FLACON','flacon','flacons',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(29,'ROLL','rol','rollen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(30,'TUB','kuipje','kuipjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(31,'TUBE','tube','tubes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(32,'PLATE','schaal','schalen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(33,'SILO','silo','silo''s',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(34,'TOWEL','doekje','doekjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(35,'SMALLCONTAINER','bakje','bakjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(36,'CL','cl.','cl.',0,'ML',10.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(37,'DISCOUNTPACK','voordeelpak','voordeelpakken',0,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(38,'REFILL','navulling','navullingen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(39,'TABLET','tablet','tabletten',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(40,'SMALLPOT','potje','potjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(41,'SMALLPACK','pakje','pakjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(42,'BUCKET','emmer','emmers',0,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(43,'PACKDOUBLE','dubbelpak','dubbelpakken',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(44,'DISH','schotel','schotels',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(45,'SQUEEZEPACK','knijpverpakking','knijpverpakkingen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(46,'CUPS','cupje','cupjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(47,'ARTIKEL','artikel','artikelen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(48,'SMALLBOX','doosje','doosjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(49,'HALF','halfje','halfjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(50,'HEAD','krop','kroppen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(51,'SMALLCAN','blikje','blikjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(52,'SMALLBOTTLE','flesje','flesjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(53,'BRUSH','borstel','borstels',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(54,'PAIR','paar','paar',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(55,'FLASK','flacon','flacons',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(56,'STRINGBAG','net','netjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(57,'SMALLSTRINGBAG','netje','netjes',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');",
"INSERT INTO Unit (_ID, code, name, namePlural, allowSelection, convertToGroceryUnit, conversionFactor, conditionalConversionLimit1, conditionalConversionUnit1, conditionalConversionFactor1, conditionalConversionLimit2, conditionalConversionUnit2, conditionalConversionFactor2, languageCode) VALUES(58,'BAR','reep','repen',1,NULL,1.0,0.0,NULL,1.0,0.0,NULL,1.0,'NL');"};
        // The array initializer builds a new array on every call, so a caller that changes the
        // returned array does not affect what later calls return.
        return list;
    }

    /**
     * Has no column logic of its own: the whole cursor-to-Unit mapping is delegated to the
     * inherited mapEntityToModel.
     */
    @Override
    public Unit mapRow(Cursor pCursor) {
        return mapEntityToModel(pCursor);
    }

    /**
     * Looks up a unit by its code with a fresh database query, never through the in-memory cache
     * that the quantity-string method fills.
     */
    public Unit getUnitWithCode(String strCode) {
        List<Unit> lstUnits = findByProperties("code",strCode);
        // An empty result gives null rather than an exception. If several rows had the same code,
        // the first one in the order returned by findByProperties would be chosen.
        return(lstUnits.size()>0?lstUnits.get(0):null);
    }

    // Get appropriate unit name for selected quantity: if the quantity is 1
    // then get singular form of unit name, otherwise get plural form
    public String getUnitNameForQuantity(Unit unit, double quantity) {
        // Chooses singular or plural by comparing the quantity for exact equality with 1. So 1.0
        // gives name, while 0, 0.5 and 2 all give namePlural. After a gram-to-kilogram conversion,
        // 1000 g becomes 1000 × 0.00100000004749745 = 1.0000000475, which is not equal to 1, so
        // the plural form is picked. For KG and L the singular and plural texts are the same, so
        // the output looks unchanged.
        String strUnitName;
        if(unit!= null) {
            if (1 == quantity) {
                strUnitName = unit.name;
            } else {
                strUnitName = unit.namePlural;
            }
        } else {
            // A null unit, including an unknown code resolved through getUnitWithCode, yields this
            // placeholder text instead of throwing.
            strUnitName = "[NONE]";
        }
        return(strUnitName);
    }

    /**
     * Resolves the code with a database query on every call and then applies the same
     * singular/plural rule. A code with no matching row ends up as the "[NONE]" placeholder.
     */
    public String getUnitNameForQuantity(String unitCode, double quantity) {
        return(getUnitNameForQuantity(getUnitWithCode(unitCode),quantity));
    }


    /**
     * Get one human-readable quantity string (qty + unit name) for each one of the
     * supplied items.
     */
    /*
        Unit lookups are done only once (the UnitDao keeps a little table in memory)
     */
    HashMap<String, Unit> m_mapAllUnits = null;
    /**
     * Builds one "quantity unit-name" string per item, keyed by the item's getUniqueKey. A null
     * list returns null and an empty list returns an empty map. When two items share a unique key,
     * the later item's string replaces the earlier one. The first call loads every unit into
     * m_mapAllUnits, and later calls reuse it until clearUnitMap is called.
     */
    public HashMap<Long, String> getQuantityStringsMapForItems(ArrayList<ItemWithQuantity> lstItems) {
        HashMap<Long, String> map = null;
        // Without this check the for-each loop below would throw a NullPointerException on a null
        // list; with it, callers receive null instead.
        if (lstItems!=null) {
            // Cache all units
            if(m_mapAllUnits==null) {
                // The cache is filled at most once per instance between clearUnitMap calls, so
                // unit rows added or changed after this point are not seen. The map is keyed by
                // unit code, so if two units shared a code, the one put in last would win.
                m_mapAllUnits = new HashMap<>();
                List<Unit> lstAllUnits = this.findAll();
                for(Unit unit : lstAllUnits) {
                    m_mapAllUnits.put(unit.code, unit);
                }
            }


            // The result map is created only after the cache exists, so every lookup in the loop
            // below can use m_mapAllUnits without a null check.
            map = new HashMap<>();
            for (ItemWithQuantity item : lstItems) {
                // Use the (pre-fetched) unit
                Unit itemUnit = m_mapAllUnits.get(item.getUnitCode());
                // If the item's unit code is not in the cache, itemUnit is null, no conversion is
                // applied, and the quantity is shown as it is.
                double dQuantity = item.getQuantity();
                String unitCode = item.getUnitCode();
                // Applies up to two threshold rules taken from the item's own unit, in order. The
                // second rule is tested against the quantity as it stands after the first, but it
                // still uses the limits and factors of the original unit rather than those of the
                // unit converted to. The comparison is >=, so a quantity exactly at the limit also
                // converts.
                if(itemUnit!=null) {
                    // Now see if we have to do some conversion (from say 1000 ml to 1 l)
                    if ((itemUnit.conditionalConversionUnit1 != null) && (dQuantity >= itemUnit.conditionalConversionLimit1)) {
                        // Worked example: 1500 G is at least the limit of 1000, so it becomes 1500
                        // × 0.00100000004749745 = 1.5000000712, and the code switches to KG. By
                        // contrast, 999 G stays at 999 with code G.
                        dQuantity *= itemUnit.conditionalConversionFactor1;
                        // The display name is later taken from the target code in the cache. If
                        // that target code has no cached unit, the name falls back to "[NONE]"
                        // while the quantity still shows its converted value.
                        unitCode = itemUnit.conditionalConversionUnit1;
                    }

                    // With the seeded rows this condition is always false, because every
                    // conditionalConversionUnit2 is NULL. It only matters for units whose data
                    // sets a second target.
                    if ((itemUnit.conditionalConversionUnit2 != null) && (dQuantity >= itemUnit.conditionalConversionLimit2)) {
                        dQuantity *= itemUnit.conditionalConversionFactor2;
                        unitCode = itemUnit.conditionalConversionUnit2;
                    }
                }
                // And finally, get the correct quantity string (kg instead of gr, based on
                // the new math, see above).

                DecimalFormat objQtyFormatter = new DecimalFormat();
                // The formatter is built with the default locale, so the decimal and grouping
                // separators follow the device setting; for example, 1500 shows as "1,500" under
                // an English locale.
                objQtyFormatter.setMinimumIntegerDigits(1);
                // With at least one integer digit, 0 to 2 decimals and DecimalFormat's default
                // half-even rounding, 1.5000000712 shows as "1.5", 2.0 as "2", 0.5 as "0.5" and
                // 0.125 as "0.12".
                objQtyFormatter.setMinimumFractionDigits(0);
                objQtyFormatter.setMaximumFractionDigits(2);
                String strQuantity = objQtyFormatter.format(dQuantity);
                // The unit name is chosen from the unrounded quantity, not from the formatted
                // text, so a quantity of 0.999 PIECE prints as "1" yet takes the plural "stuks".
                // When unitCode is null, the result is the number followed by a single space and
                // nothing else.
                String strManReadableQty = String.format("%s %s", strQuantity, (unitCode != null ? getUnitNameForQuantity(m_mapAllUnits.get(unitCode), dQuantity) : ""));
                // Items whose unique keys collide overwrite each other's strings here, so the map
                // can end up with fewer entries than the input list has items.
                map.put(item.getUniqueKey(), strManReadableQty);
            }
        }
        // Null only when the input list was null; otherwise the map has one entry per distinct
        // unique key.
        return(map);
    }


    /**
     * Returns the units marked selectable, keyed by singular display name, from a fresh query
     * rather than the cache. The cast requires findByProperties to return an ArrayList; any other
     * List type would throw ClassCastException. Because the key is the display name, units with
     * the same name collapse into one entry: FLACON and FLASK are both seeded as 'flacon', so only
     * whichever is put in last remains.
     */
    public HashMap<String, Unit> getUnitList() {
        ArrayList<Unit> list = (ArrayList<Unit>) this.findByProperties("allowSelection", "1");
        HashMap<String,Unit> resultHash = new HashMap<>();
        // A raw Iterator is used, so each element needs the explicit cast to Unit below.
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            Unit unit = (Unit) iter.next();
            resultHash.put(unit.name,unit);
        }
        return(resultHash);
    }

    /**
     * Wraps discount articles so they can share the quantity formatting path, returning strings
     * keyed by each article's unique key. A null list throws NullPointerException from the
     * for-each loop rather than returning null as the shared method would.
     */
    public HashMap<Long, String> getFormattedQuantityStringsForDsicountArticles(ArrayList<DiscountArticle> lstArticles) {

        // A separate list is needed because ArrayList<DiscountArticle> is not assignable to
        // ArrayList<ItemWithQuantity> under Java's invariant generics, even though each article is
        // an ItemWithQuantity.
        ArrayList<ItemWithQuantity> lstArticleInterfaces = new ArrayList<ItemWithQuantity>();
        for(DiscountArticle article : lstArticles) {
            lstArticleInterfaces.add(article);
        }

        return getQuantityStringsMapForItems(lstArticleInterfaces);
    }

    /**
     * Formats grocery items through the shared method and then re-keys the strings by the
     * GroceryItem objects themselves, so lookups depend on GroceryItem's equals and hashCode. An
     * empty list gives an empty map, and a null list throws NullPointerException in the first
     * loop.
     */
    public HashMap<GroceryItem, String> getFormattedQuantityStringsForGroceryItems(ArrayList<GroceryItem> lstGroceries) {

        HashMap<GroceryItem, String> mapGroceryQuantityStrings = new HashMap<GroceryItem, String>();

        // Like the discount-article wrapper, the items are copied because generic list types do
        // not convert to ArrayList<ItemWithQuantity>.
        ArrayList<ItemWithQuantity> lstGroceryInterfaces = new ArrayList<ItemWithQuantity>();
        for(GroceryItem grItem : lstGroceries) {
            lstGroceryInterfaces.add(grItem);
        }
        // Never null here, since a non-null list was passed in. It is keyed by unique key, so two
        // groceries with the same key receive the same string.
        HashMap<Long, String> mapReadableStringsById = getQuantityStringsMapForItems(lstGroceryInterfaces);

        for(GroceryItem grItem: lstGroceries) {
            // Each grocery looks up its string by its own unique key, so every input item gets an
            // entry even when several items share a key.
            mapGroceryQuantityStrings.put(grItem, mapReadableStringsById.get(grItem.getUniqueKey()));
        }
        return mapGroceryQuantityStrings;
    }

    /**
     * Drops the unit cache so that the next getQuantityStringsMapForItems call reloads all units
     * from the database. Call this after the unit table changes, or the formatted strings keep
     * using the old rows.
     */
    public void clearUnitMap() {
        m_mapAllUnits = null;

    }
}
