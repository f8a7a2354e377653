/*
 * Robolectric tests of UserDao's cart table. setUp logs in user 7 through the app singleton, and
 * the DAO's list queries follow that current user name, so switching it shows another cart.
 * addToCart repeats the app's add-to-cart rule on top of getShopCart, addShopCart and
 * updateShopCart. The other tests call the DAO directly and check rows by the ident that
 * addShopCart returns.
 */
package com.easemob.helpdeskdemo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.cruise.model.ShopCartModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The local cart rules, through UserDao: a row is one product, spec, unit and colour; adding the
 * same one again adds to that row's count through its ident.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {
	/**
	 * Built fresh for each test on the Robolectric application.
	 */
	private UserDao dao;

	@Before
	public void setUp() {
		// Must come before any list call, because listing and deleting are checked against this
		// user; eachUserHasTheirOwnCart switches it.
		DemoApplication.getInstance().setUserName("7");
		dao = new UserDao(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Closes the database opened through DemoDBManager during the test.
		DemoDBManager.getInstance().closeDB();
	}

	/**
	 * A full row for user 7 with spec id 1, unit 根 and price 12.5. Only factory, product, spec
	 * name, colour and count vary.
	 */
	private ContentValues item(int factoryId, int productId, String spec, String color, int cnt) {
		ContentValues values = new ContentValues();
		values.put(UserDao.SHOPCART_FactoryID, factoryId);
		values.put(UserDao.SHOPCART_FactoryName, "厂家" + factoryId);
		values.put(UserDao.SHOPCART_OWNER, 7);
		values.put(UserDao.SHOPCART_ProductID, productId);
		values.put(UserDao.SHOPCART_ProductName, "产品" + productId);
		values.put(UserDao.SHOPCART_ProductSpecID, 1);
		values.put(UserDao.SHOPCART_ProductSpecName, spec);
		values.put(UserDao.SHOPCART_ProductUnit, "根");
		values.put(UserDao.SHOPCART_ProductColor, color);
		values.put(UserDao.SHOPCART_ProductPrice, 12.5);
		values.put(UserDao.SHOPCART_ProductCnt, cnt);
		values.put(UserDao.SHOPCART_UpdateTime, "20260101120000");
		return values;
	}

	/** What ProductDetail and QuickActivity do on add to cart. */
	private void addToCart(ContentValues values) {
		// The lookup key is product id, spec name, unit and colour. Factory and spec id take no
		// part in it.
		ShopCartModel row = dao.getShopCart(values.getAsInteger(UserDao.SHOPCART_ProductID),
				values.getAsString(UserDao.SHOPCART_ProductSpecName),
				values.getAsString(UserDao.SHOPCART_ProductUnit),
				values.getAsString(UserDao.SHOPCART_ProductColor));
		if (row == null) {
			dao.addShopCart(values);
		} else {
			// An existing row gets the sum, so 2 already there plus 3 new gives 5. The row's ident
			// makes the update hit that row instead of adding a new one.
			values.put(UserDao.SHOPCART_ProductCnt, values.getAsInteger(UserDao.SHOPCART_ProductCnt) + row.getProductCnt());
			values.put(UserDao.SHOPCART_ID, row.getID());
			dao.updateShopCart(values);
		}
	}

	@Test
	public void addStoresANewRowFoundByProductSpecUnitAndColour() {
		addToCart(item(3, 11, "DN20", "白", 2));

		ShopCartModel row = dao.getShopCart(11, "DN20", "根", "白");
		assertEquals(2, row.getProductCnt());
		assertEquals(3, row.getFactoryId());
		assertEquals(12.5, row.getProductPrice(), 0);
		// The same product with another spec name is a different row.
		assertNull(dao.getShopCart(11, "DN25", "根", "白"));
		assertEquals(1, dao.getShopCartList("").size());
	}

	@Test
	public void addingTheSameItemAgainAddsToItsRow() {
		addToCart(item(3, 11, "DN20", "白", 2));
		addToCart(item(3, 11, "DN20", "白", 3));
		// A different colour, so this makes a second row rather than adding to the white one.
		addToCart(item(3, 11, "DN20", "灰", 1));

		List<ShopCartModel> list = dao.getShopCartList("");
		assertEquals(2, list.size());
		assertEquals(5, dao.getShopCart(11, "DN20", "根", "白").getProductCnt());
		assertEquals(1, dao.getShopCart(11, "DN20", "根", "灰").getProductCnt());
	}

	@Test
	public void updateChangesOnlyTheRowNamedByIdent() {
		int first = (int) dao.addShopCart(item(3, 11, "DN20", "白", 2));
		int second = (int) dao.addShopCart(item(3, 12, "DN20", "白", 4));
		assertNotEquals(first, second);

		ContentValues values = new ContentValues();
		values.put(UserDao.SHOPCART_ProductCnt, 9);
		values.put(UserDao.SHOPCART_ID, first);
		// The update reports how many rows it changed. Values without an ident change none, as the
		// end of the test checks.
		assertEquals(1, dao.updateShopCart(values));

		assertEquals(9, (int) dao.getShopCartContentValues(first).getAsInteger(UserDao.SHOPCART_ProductCnt));
		assertEquals(4, (int) dao.getShopCartContentValues(second).getAsInteger(UserDao.SHOPCART_ProductCnt));

		ContentValues noIdent = new ContentValues();
		noIdent.put(UserDao.SHOPCART_ProductCnt, 1);
		assertEquals(0, dao.updateShopCart(noIdent));
	}

	@Test
	public void listByIdsGivesThoseRowsGroupedByFactory() {
		// Factories 5, 4 and 2 in adding order, so the expected order below comes from sorting,
		// not insertion.
		int a = (int) dao.addShopCart(item(5, 11, "DN20", "白", 1));
		dao.addShopCart(item(4, 12, "DN20", "白", 1));
		int c = (int) dao.addShopCart(item(2, 13, "DN20", "白", 1));

		// Idents joined by commas select those rows. An empty string selects the whole cart, as
		// the last assert shows.
		List<ShopCartModel> list = dao.getShopCartList(a + "," + c);
		assertEquals(2, list.size());
		// Factory 2 comes before factory 5, and pos counts 0, 1 in that order.
		assertEquals(13, list.get(0).getProductId());
		assertEquals(0, list.get(0).getPos());
		assertEquals(11, list.get(1).getProductId());
		assertEquals(1, list.get(1).getPos());
		assertEquals(3, dao.getShopCartList("").size());
	}

	@Test
	public void eachUserHasTheirOwnCart() {
		addToCart(item(3, 11, "DN20", "白", 2));
		// Switching the current user makes the same DAO see an empty cart, and switching back
		// shows the row again.
		DemoApplication.getInstance().setUserName("8");
		assertEquals(0, dao.getShopCartList("").size());
		DemoApplication.getInstance().setUserName("7");
		assertEquals(1, dao.getShopCartList("").size());
	}

	@Test
	public void deleteRemovesRowsByIdent() {
		int a = (int) dao.addShopCart(item(3, 11, "DN20", "白", 1));
		int b = (int) dao.addShopCart(item(3, 12, "DN20", "白", 1));
		int c = (int) dao.addShopCart(item(3, 13, "DN20", "白", 1));

		dao.deleteShopCart(b);
		assertNull(dao.getShopCartContentValues(b));
		assertEquals(2, dao.getShopCartList("").size());

		// The list form deletes the given idents for the named user.
		dao.deleteShopCart(Arrays.asList(a, c), "7");
		assertEquals(0, dao.getShopCartList("").size());
	}
}
