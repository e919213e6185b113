/*
 * Pins what DiscountArticle derives from its properties JSON and prices, and how DiscountPriceView
 * splits and places those values. Every article comes from the article helper, which sets the
 * fields and then parses the properties, so each derived value follows from exactly the JSON
 * given.
 */
package nl.belbetra.hoogvliet.app.Discounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.view.DiscountPriceView;
import nl.belbetra.model.DiscountArticle;

/** The price and discount rules the details screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class DiscountRulesTest {

	@Test
	public void propertiesGiveTheDiscountKind() {
		// Theme gr with codes "op,2+1" selects the 2+1 gratis image and no price circle; the star
		// text is checked word for word, decimal comma included.
		DiscountArticle gratis = article("{\"theme\":\"gr\",\"codes\":\"op,2+1\"}", 2.29, 1.53);
		assertTrue(gratis.showGratisThemeImage());
		assertEquals(DiscountArticle.THEME_GRATIS_2_PLUS_1, gratis.getResourceIdForGratisThemeImage());
		assertEquals(-1, gratis.getResourceIdForPriceCircleImage());
		assertEquals("**", gratis.getStarsString());
		assertEquals("** U krijgt 33,34% korting op de totaalprijs.", gratis.getStarsDescription());
		assertEquals(DiscountArticle.ICON_OP_BLUE, gratis.getResourceIdForOpIsOpImage());

		// specialp 2ehp gives the split circle text and a yellow circle with black price text.
		DiscountArticle halfPrice = article("{\"theme\":\"gr\",\"specialp\":\"2ehp\",\"action\":\"2e halve prijs\"}", 6.49, 4.87);
		assertEquals("2e, halve prijs", halfPrice.getStringForCirclePrice());
		assertEquals(DiscountArticle.ICON_PRICE_YELLOW, halfPrice.getResourceIdForPriceCircleImage());
		assertEquals(Color.BLACK, halfPrice.getPriceFontColor());
		assertEquals("2e halve prijs", halfPrice.getCircleActionString());

		// Theme ko with a percentage specialp counts as percentage korting: a red circle, white
		// text and an empty action string.
		DiscountArticle korting = article("{\"theme\":\"ko\",\"specialp\":\"25p\",\"action\":\"korting\"}", 5.98, 4.49);
		assertTrue(korting.isProcentAndThemeKorting());
		assertEquals(DiscountArticle.ICON_PRICE_RED, korting.getResourceIdForPriceCircleImage());
		assertEquals(Color.WHITE, korting.getPriceFontColor());
		assertEquals("", korting.getCircleActionString());

		// The old prices pair the article's price with fromp, and the range in discountedp comes
		// out as "1.99 / 2.49".
		DiscountArticle plain = article("{\"theme\":\"gr\",\"fromp\":\"3.00\",\"discountedp\":\"1.99 - 2.49\"}", 2.5, 1.99);
		assertTrue(plain.showNormalPrice());
		assertEquals("2.50 / 3.00", plain.getOldPrices());
		assertEquals("1.99 / 2.49", plain.getDiscountedPrices());
		assertEquals("van 2.50 voor 1.99 ", plain.getFromToPrice());
	}

	@Test
	public void propertiesThatAreNotJsonReadAsAbsent() {
		// Truncated JSON reads as having no properties at all.
		DiscountArticle broken = article("{\"theme\":", 2.5, 1.99);
		assertNull(broken.getPropertyValueForKey(DiscountArticle.PROPERTY_THEME));
		// Setting a property on unreadable JSON leaves the stored string as it was.
		broken.setCustomProperty(DiscountArticle.PROPERTY_THEME, "gr");
		assertEquals("{\"theme\":", broken.properties);
	}

	@Test
	public void priceViewSplitsThePriceAndPicksTheCircleText() {
		DiscountPriceView view = new DiscountPriceView(Robolectric.buildActivity(android.app.Activity.class).get(), null);
		view.setTextInCircle(article("{\"theme\":\"gr\"}", 4.99, 3.99));
		// The discount price 3.99 is split at the point: "3." goes to the whole part and "99" to
		// the fraction.
		assertEquals("3.", text(view, R.id.discounts_price_view_int_price_part));
		assertEquals("99", text(view, R.id.discounts_price_view_fract_price_part));
		// Unlike 3.99, 12.5 is shown whole as "12.50", with an empty fraction part.
		view.setPrice(12.5);
		assertEquals("12.50", text(view, R.id.discounts_price_view_int_price_part));
		assertEquals("", text(view, R.id.discounts_price_view_fract_price_part));

		// specialp 1+1g hides the price and shows "1+1" next to "gratis".
		view.setTextInCircle(article("{\"theme\":\"gr\",\"specialp\":\"1+1g\"}", 3.0, 1.5));
		assertEquals(View.GONE, view.findViewById(R.id.price_layout).getVisibility());
		assertEquals("1+1", text(view, R.id.is_digits_with_text_digits_part));
		assertEquals("gratis", text(view, R.id.is_digits_with_text_text_part));

		// 2ehp switches to the 2e layout and hides the digits-with-text layout.
		view.setTextInCircle(article("{\"theme\":\"gr\",\"specialp\":\"2ehp\"}", 3.0, 2.25));
		assertEquals(View.VISIBLE, view.findViewById(R.id.is2e_layout).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.is_digits_with_text_layout).getVisibility());
		assertEquals("halve prijs", text(view, R.id.is2e_text_view_third_part));

		// specialptext is split at the comma, and "Actie," leaves an empty second part.
		view.setTextInCircle(article("{\"theme\":\"gr\",\"specialptext\":\"Actie,\"}", 3.0, 2.0));
		assertEquals("Actie", text(view, R.id.discounts_price_view_text_part1));
		assertEquals("", text(view, R.id.discounts_price_view_text_part2));

		// An empty action string hides the action bar text.
		view.setActionString("");
		assertFalse(view.findViewById(R.id.discounts_price_view_actionbar_text).isShown());
	}

	private static DiscountArticle article(String properties, double price, double discountPrice) {
		DiscountArticle article = new DiscountArticle();
		article.properties = properties;
		article.price = price;
		article.dicountPrice = discountPrice;
		// Must follow the field assignments, since the derived values are read from those fields.
		article.parseArticlePropertiesString();
		return article;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
