/*
 * Checks writes through MongoCollectionUtil by reading the results through the driver collection
 * that TestServer returns already emptied. Inserts report the new id in the write result's
 * "upserted" field. Removes and updates take plain hex ids, {"$oid": ...} JSON ids or conditions.
 * Empty or null conditions and malformed ids are refused with null, and every document stays in
 * place.
 */
package mou.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;

import java.util.Arrays;

import mou.mongodb.TestServer.Item;

import org.bson.types.ObjectId;
import org.junit.Before;
import org.junit.Test;

/**
 * insert, remove and update through MongoCollectionUtil, checked against what the server holds
 */
public class MongoCollectionUtilTest {
	private static final String COLL = "items";
	/**
	 * Driver handle used to check results without going through the library's own finds.
	 */
	private DBCollection coll;

	@Before
	public void setUp() {
		coll = TestServer.start(COLL);
	}

	/**
	 * Returns the new document's id as plain hex text, the form new ObjectId(...) accepts below.
	 */
	private String insert(String name, int qty) {
		return MongoCollectionUtil.insertObj(COLL, new Item(name, qty)).getLastError().get("upserted").toString();
	}

	@Test
	public void insertObjAndJsonReportTheSavedId() {
		Object objId = MongoCollectionUtil.insertObj(COLL, new Item("pen", 3)).getLastError().get("upserted");
		Object jsonId = MongoCollectionUtil.insertJson(COLL, "{\"name\":\"ink\",\"qty\":4}").getLastError().get("upserted");
		assertEquals("pen", coll.findOne(new BasicDBObject("_id", objId)).get("name"));
		assertEquals(4, coll.findOne(new BasicDBObject("_id", jsonId)).get("qty"));
		assertEquals(2, coll.count());
	}

	@Test
	public void batchInsertOrderedAndUnordered() {
		// Batch inserts with the ordered flag set true and then false, and each reports two
		// documents inserted.
		assertEquals(2, MongoCollectionUtil.batchInsertObjs(COLL, Arrays.asList(new Item("a", 1), new Item("b", 2)), true).getInsertedCount());
		assertEquals(2, MongoCollectionUtil.batchInsertJsons(COLL, Arrays.asList("{\"name\":\"c\"}", "{\"name\":\"d\"}"), false).getInsertedCount());
		assertEquals(4, coll.count());
		assertEquals(2, coll.findOne(new BasicDBObject("name", "b")).get("qty"));
		assertEquals(1, coll.count(new BasicDBObject("name", "d")));
	}

	@Test
	public void removeByIdByIdsAndByCondition() {
		String a = insert("a", 1);
		String b = insert("b", 2);
		String c = insert("c", 3);
		insert("d", 4);
		insert("e", 5);
		// Removes a by its {"$oid": ...} JSON form, then b and c by plain ids, which leaves d and
		// e.
		MongoCollectionUtil.removeById(COLL, "{\"$oid\":\"" + a + "\"}");
		MongoCollectionUtil.removeByIds(COLL, Arrays.asList(b, c));
		assertEquals(2, coll.count());
		MongoCollectionUtil.remove(COLL, new BasicDBObject("name", "d"));
		// The variant with an explicit write concern removes in the same way.
		MongoCollectionUtil.remove(COLL, new BasicDBObject("name", "e"), WriteConcern.ACKNOWLEDGED);
		assertEquals(0, coll.count());
	}

	@Test
	public void malformedIdOrEmptyQueryRemovesNothing() {
		String a = insert("a", 1);
		insert("b", 2);
		// One malformed id refuses the whole batch, so a is kept as well and the count stays 2.
		assertNull(MongoCollectionUtil.removeByIds(COLL, Arrays.asList(a, "not-an-id")));
		assertNull(MongoCollectionUtil.removeById(COLL, "not-an-id"));
		// An empty query would match everything, so it is refused with null. Emptying the
		// collection is done with clearCollection.
		assertNull(MongoCollectionUtil.remove(COLL, new BasicDBObject()));
		assertNull(MongoCollectionUtil.remove(COLL, null, WriteConcern.ACKNOWLEDGED));
		assertNull(MongoCollectionUtil.findAndRemove(COLL, new BasicDBObject()));
		assertEquals(2, coll.count());
	}

	@Test
	public void findAndRemoveHandsTheDocumentBack() {
		String a = insert("a", 1);
		insert("b", 2);
		// The removed document is handed back, so its fields can still be read.
		assertEquals("a", MongoCollectionUtil.findAndRemoveById(COLL, "{\"$oid\":\"" + a + "\"}").get("name"));
		assertEquals(2, MongoCollectionUtil.findAndRemove(COLL, new BasicDBObject("name", "b")).get("qty"));
		assertEquals(0, coll.count());
	}

	@Test
	public void clearCollectionEmptiesIt() {
		insert("a", 1);
		insert("b", 2);
		MongoCollectionUtil.clearCollection(COLL);
		assertEquals(0, coll.count());
	}

	@Test
	public void updateByIdUpsertMultiAndReplace() {
		String a = insert("a", 1);
		insert("b", 2);
		MongoCollectionUtil.updateOneById(COLL, a, new BasicDBObject("$set", new BasicDBObject("qty", 10)));
		assertEquals(10, coll.findOne(new BasicDBObject("_id", new ObjectId(a))).get("qty"));

		// With upsert true and multi false, no document named z exists, so one is inserted with
		// qty 7 and its new _id comes back as "upserted".
		Object upserted = MongoCollectionUtil.update(COLL, new BasicDBObject("name", "z"), new BasicDBObject("name", "z").append("qty", 7), true, false).getLastError().get("upserted");
		assertEquals(7, coll.findOne(new BasicDBObject("name", "z")).get("qty"));
		assertEquals(coll.findOne(new BasicDBObject("name", "z")).get("_id"), upserted);
		// An empty query with multi true increments every document: a goes from 10 to 11, b from 2
		// to 3, z from 7 to 8.
		MongoCollectionUtil.update(COLL, new BasicDBObject(), new BasicDBObject("$inc", new BasicDBObject("qty", 1)), false, true);
		assertEquals(3, coll.findOne(new BasicDBObject("name", "b")).get("qty"));
		assertEquals(8, coll.findOne(new BasicDBObject("name", "z")).get("qty"));

		Item replacement = new Item("A", null);
		// Replaces the whole document rather than setting fields, so the null qty makes qty read
		// back as null.
		MongoCollectionUtil.updateOneObjectById(COLL, a, replacement);
		DBObject replaced = coll.findOne(new BasicDBObject("_id", new ObjectId(a)));
		assertEquals("A", replaced.get("name"));
		assertNull(replaced.get("qty"));
	}

	@Test
	public void updateEveryMatchOrOnlyTheFirst() {
		insert("a", 1);
		insert("a", 1);
		// Of two equal documents, the one-match update sets only one, while the condition update
		// sets both.
		MongoCollectionUtil.updateOneByCondition(COLL, new BasicDBObject("name", "a"), new BasicDBObject("$set", new BasicDBObject("qty", 5)));
		assertEquals(1, coll.count(new BasicDBObject("qty", 5)));
		MongoCollectionUtil.updateByCondition(COLL, new BasicDBObject("name", "a"), new BasicDBObject("$set", new BasicDBObject("qty", 6)));
		assertEquals(2, coll.count(new BasicDBObject("qty", 6)));
	}

}
