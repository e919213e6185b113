/*
 * Checks roundQuantity for five unit codes on a Unit with only its code set; the results must
 * match exactly, since the delta is 0.
 */
package nl.belbetra.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitTest {

	@Test
	public void quantitiesScaleByPersonsAndRoundByUnit() {
		assertEquals(75, unit("G").roundQuantity(130, 2, 4), 0);
		assertEquals(25, unit("ML").roundQuantity(10, 1, 4), 0);
		assertEquals(0.75, unit("KG").roundQuantity(1.5, 2, 4), 0);
		assertEquals(1, unit("PIECE").roundQuantity(1, 1, 4), 0);
		assertEquals(5, unit("SLICE").roundQuantity(3, 6, 4), 0);
	}

	private static Unit unit(String code) {
		Unit unit = new Unit();
		unit.code = code;
		return unit;
	}
}
