/*
 * Checks single-document finds against two items, pen with qty 3 and ink with qty 4, inserted
 * fresh before each test. An id may be plain hex text or the text of the {$oid=...} map a POJO's
 * _id holds. A condition may be a Map or a DBObject, with _id in either form. A malformed or empty
 * id gives null, or false from isExist, instead of failing.
 */
package mou.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.HashMap;
import java.util.Map;

import mou.mongodb.TestServer.Item;

import org.bson.types.ObjectId;
import org.junit.Before;
import org.junit.Test;

/**
 * find one document by id or by condition, in FindOneUtil and MongoCollectionUtil
 */
public class FindOneUtilTest {
	private static final String COLL = "findone";
	/**
	 * Plain hex text of pen's ObjectId, taken from the "upserted" field of the insert's write
	 * result.
	 */
	private String id;
	private Item pen;

	@Before
	public void setUp() {
		TestServer.start(COLL);
		id = MongoCollectionUtil.insertObj(COLL, new Item("pen", 3)).getLastError().get("upserted").toString();
		MongoCollectionUtil.insertObj(COLL, new Item("ink", 4));
		// Read back through the library so that its _id holds the map form that the tests reuse.
		pen = FindOneUtil.findOneByIdObject(COLL, id, Item.class);
	}

	@Test
	public void findOneByIdPlainAndOidForm() {
		assertEquals("pen", pen.name);
		// the POJO's _id is a map whose text is {$oid=...}
		String oidForm = pen._id.toString();
		assertEquals(Integer.valueOf(3), MongoCollectionUtil.findOneByIdObject(COLL, oidForm, Item.class).qty);
		DBObject fields = new BasicDBObject("name", 1);
		DBObject byFields = FindOneUtil.findOneByIdFields(COLL, oidForm, fields);
		assertEquals("pen", byFields.get("name"));
		assertFalse(byFields.containsField("qty"));
		// The plain id text parses to the stored ObjectId, and null fields return the whole
		// document.
		assertEquals(new ObjectId(id), MongoCollectionUtil.findOneByIdFields(COLL, id, null).get("_id"));
	}

	@Test
	public void findOneByConditionFromMapOrDBObject() {
		Map<String, Object> condition = new HashMap<String, Object>();
		// _id is given as the map's text, and the condition still matches pen.
		condition.put("_id", pen._id.toString());
		condition.put("name", "pen");
		assertEquals(Integer.valueOf(3), FindOneUtil.findOneByConditionObject(COLL, condition, Item.class).qty);
		assertEquals("pen", MongoCollectionUtil.findOneByConditionObject(COLL, condition, Item.class).name);
		DBObject byFields = FindOneUtil.findOneByConditionDBObject(COLL, condition, new BasicDBObject("qty", 1));
		assertEquals(3, byFields.get("qty"));
		assertFalse(byFields.containsField("name"));
		DBObject ink = new BasicDBObject("name", "ink");
		assertEquals(4, MongoCollectionUtil.findOneByConditionDBObject(COLL, ink, null).get("qty"));
		assertEquals(Integer.valueOf(4), FindOneUtil.findOneByConditionObject(COLL, ink, Item.class).qty);
		// A plain hex string as _id in a DBObject condition also matches, giving pen's qty 3.
		DBObject byId = new BasicDBObject("_id", id);
		assertEquals(3, FindOneUtil.findOneByConditionDBObject(COLL, byId, null).get("qty"));
		DBObject none = new BasicDBObject("name", "none");
		assertNull(MongoCollectionUtil.findOneByConditionObject(COLL, none, Item.class));
	}

	@Test
	public void isExist() {
		assertTrue(FindOneUtil.isExist(COLL, id));
		assertTrue(FindOneUtil.isExist(COLL, pen._id.toString()));
		// A freshly made ObjectId was never stored, so this answers false.
		assertFalse(FindOneUtil.isExist(COLL, new ObjectId().toString()));
	}

	@Test
	public void malformedIdAnswersNull() {
		assertFalse(FindOneUtil.isExist(COLL, "not-an-id"));
		assertNull(FindOneUtil.findOneByIdObject(COLL, "not-an-id", Item.class));
		// An empty id answers null just as a malformed one does.
		assertNull(FindOneUtil.findOneByIdFields(COLL, "", null));
		assertNull(MongoCollectionUtil.findOneByIdObject(COLL, "not-an-id", Item.class));
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("_id", "not-an-id");
		assertNull(FindOneUtil.findOneByConditionDBObject(COLL, condition, null));
		assertNull(MongoCollectionUtil.findOneByConditionDBObject(COLL, condition, null));
	}

}
