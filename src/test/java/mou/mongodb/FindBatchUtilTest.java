/*
 * Checks multi-document finds against seven items with qty 1 to 7, recreated before each test, so
 * only an explicit sort fixes the order of results. Paging comes either as a map with "curpagenum"
 * and "pagecount", where either value may be missing, or as two plain numbers. The tests pin down
 * the defaults and what happens past the last page. When nothing matches, or a page starts past
 * the end, finds give null rather than an empty list. Count returns the number of matches.
 */
package mou.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mou.mongodb.TestServer.Item;
import mou.mongodb.util.JsonUtil;

import org.junit.Before;
import org.junit.Test;

/**
 * batch, page, by-ids and count finds in FindBatchUtil and MongoCollectionUtil
 */
public class FindBatchUtilTest {
	private static final String COLL = "batch";
	private static final DBObject ALL = new BasicDBObject();
	/**
	 * Descending qty, so sorted results read 7 down to 1 and the first row is n7.
	 */
	private static final DBObject BY_QTY_DESC = new BasicDBObject("qty", -1);

	@Before
	public void setUp() {
		TestServer.start(COLL);
		// qty 1..7, inserted out of order
		for (int qty : new int[] { 4, 1, 7, 3, 6, 2, 5 })
			MongoCollectionUtil.insertObj(COLL, new Item("n" + qty, qty));
	}

	/**
	 * Keeps row order, so a page's contents can be compared as one list.
	 */
	private static List<Object> qtys(List<DBObject> rows) {
		List<Object> qtys = new ArrayList<Object>();
		for (DBObject row : rows)
			qtys.add(row.get("qty"));
		return qtys;
	}

	/**
	 * Either argument may be null, which lets the tests reach the defaults.
	 */
	private static Map<String, Integer> page(Integer curpagenum, Integer pagecount) {
		Map<String, Integer> pageInfo = new HashMap<String, Integer>();
		pageInfo.put("curpagenum", curpagenum);
		pageInfo.put("pagecount", pagecount);
		return pageInfo;
	}

	@Test
	public void findBatchSortedOrNot() {
		DBObject fields = new BasicDBObject("qty", 1);
		List<DBObject> sorted = FindBatchUtil.findBatchDBObject(COLL, ALL, fields, BY_QTY_DESC);
		assertEquals(Arrays.<Object> asList(7, 6, 5, 4, 3, 2, 1), qtys(sorted));
		// The projection {qty: 1} keeps qty and the _id but leaves out name.
		assertFalse(sorted.get(0).containsField("name"));
		assertEquals(7, FindBatchUtil.findBatchDBObject(COLL, ALL, null, null).size());
		assertEquals("n7", FindBatchUtil.findBatchObject(COLL, ALL, Item.class, BY_QTY_DESC).get(0).name);
		// $lte 3 matches qty 1, 2 and 3.
		assertEquals(3, FindBatchUtil.findBatchObject(COLL, new BasicDBObject("qty", new BasicDBObject("$lte", 3)), Item.class, null).size());
		assertEquals(1, MongoCollectionUtil.findBatchDBObject(COLL, new BasicDBObject("name", "n2"), null).size());
		assertEquals(Integer.valueOf(5), MongoCollectionUtil.findBatch(COLL, new BasicDBObject("name", "n5"), Item.class).get(0).qty);
	}

	@Test
	public void findOnePageSorted() {
		// Page 2 of size 3 skips 7, 6 and 5 and gives 4, 3, 2. Page 3 then holds only the leftover
		// 1.
		assertEquals(Arrays.<Object> asList(4, 3, 2), qtys(FindBatchUtil.findBatchPageDBObject(COLL, ALL, null, page(2, 3), BY_QTY_DESC)));
		assertEquals(Arrays.<Object> asList(1), qtys(MongoCollectionUtil.findBatchPageDBObject(COLL, ALL, null, page(3, 3), BY_QTY_DESC)));
		// The two-number form acts as skip then limit. Here skip 2, limit 2 gives 5, 4, and below,
		// skipping 5 of 7 leaves 2 rows even with a limit of 4.
		assertEquals(Arrays.<Object> asList(5, 4), qtys(MongoCollectionUtil.findBatchPageDBObject(COLL, ALL, null, 2, 2, BY_QTY_DESC)));
		// Page 1 of size 2 is n7, n6, so index 1 is n6. Page 3 of size 2 is n3, n2.
		assertEquals("n6", FindBatchUtil.findBatchPageObject(COLL, ALL, Item.class, page(1, 2), BY_QTY_DESC).get(1).name);
		assertEquals("n2", MongoCollectionUtil.findBatchPageObject(COLL, ALL, Item.class, page(3, 2), BY_QTY_DESC).get(1).name);
		assertEquals(2, FindBatchUtil.findBatchPageObject(COLL, ALL, Item.class, 5, 4, null).size());
		// an empty page map means no paging at all
		assertEquals(7, FindBatchUtil.findBatchPageDBObject(COLL, ALL, null, new HashMap<String, Integer>(), null).size());
	}

	@Test
	public void pageDefaultsToFirstPageOfFive() {
		// With both values null the page is 1 and the size is 5, giving 7 to 3. Page 2 with no
		// size then leaves 2, 1.
		assertEquals(Arrays.<Object> asList(7, 6, 5, 4, 3), qtys(FindBatchUtil.findBatchPageDBObject(COLL, ALL, null, page(null, null), BY_QTY_DESC)));
		assertEquals(Arrays.<Object> asList(2, 1), qtys(MongoCollectionUtil.findBatchPageDBObject(COLL, ALL, null, page(2, null), BY_QTY_DESC)));
	}

	@Test
	public void noMatchGivesNull() {
		DBObject none = new BasicDBObject("name", "none");
		assertNull(FindBatchUtil.findBatchDBObject(COLL, none, null, null));
		assertNull(FindBatchUtil.findBatchObject(COLL, none, Item.class, BY_QTY_DESC));
		assertNull(MongoCollectionUtil.findBatch(COLL, none, Item.class));
		assertNull(MongoCollectionUtil.findBatchDBObject(COLL, none, null));
		// Page 3 of size 5 would skip 10 of only seven rows, so it is past the end and answers
		// null.
		assertNull(FindBatchUtil.findBatchPageDBObject(COLL, ALL, null, page(3, 5), null));
		assertNull(MongoCollectionUtil.findBatchPageObject(COLL, none, Item.class, page(1, 5), null));
	}

	@Test
	public void findByIdsInOidForm() {
		List<Item> items = FindBatchUtil.findBatchObject(COLL, new BasicDBObject("qty", new BasicDBObject("$gt", 5)), Item.class, null);
		List<String> ids = new ArrayList<String>();
		for (Item item : items)
			ids.add(JsonUtil.toJsonStr(item._id));
		List<DBObject> found = FindBatchUtil.findBatchDBObjectByIds(COLL, ids);
		// $gt 5 matched qty 6 and 7, so both ids are found.
		assertEquals(2, found.size());
		ids.add("{\"$oid\":\"not-an-object-id-at-all!\"}");
		// A single id that is not a valid ObjectId makes the whole lookup answer null, not just
		// the two good ones.
		assertNull(FindBatchUtil.findBatchDBObjectByIds(COLL, ids));
	}

	@Test
	public void countMatches() {
		assertEquals(7, FindBatchUtil.findBatchCount(COLL, ALL));
		// Only qty 6 and 7 are above 5.
		assertEquals(2, MongoCollectionUtil.findBatchCount(COLL, new BasicDBObject("qty", new BasicDBObject("$gt", 5))));
	}

}
