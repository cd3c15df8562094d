package mou.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBObject;

import org.junit.After;
import org.junit.Test;

/**
 * connecting and choosing the default database, and the reports on it
 */
public class MongoClientManagerTest {

	@After
	public void backToTestdb() {
		TestServer.start("other");
	}

	@Test
	public void laterCallsGoToTheDatabaseLastChosen() {
		TestServer.start("other");
		MongoClientManager.init("localhost", "db_one");
		MongoCollectionUtil.insertJson("other", "{\"n\":1}");
		MongoClientManager.init("db_two");
		assertEquals("db_two", MongoClientManager.getDB_NAME());
		MongoCollectionUtil.insertJson("other", "{\"n\":2}");
		MongoCollectionUtil.insertJson("other", "{\"n\":3}");
		assertEquals(1, MongoClientManager.getCollection("db_one", "other").count());
		assertEquals(2, MongoClientManager.getDb("db_two").getCollection("other").count());
		assertEquals(0, MongoClientManager.getCollection("testdb", "other").count());
	}

	@Test
	public void reportOnDatabaseAndCollections() {
		TestServer.start("other").insert(new BasicDBObject("n", 1), new BasicDBObject("n", 2));
		assertTrue(MongoDbUtil.getAllCollectionNames("testdb").contains("other"));
		assertTrue(MongoDbUtil.getDbInfo("testdb").contains("db : testdb\ncollections : \n1:"));
		String report = MongoDbUtil.getDbInfoWithCollSize("testdb");
		assertTrue(report.contains("collection : testdb.other\ncount_num : 2"));
		assertTrue(report.startsWith("共【" + MongoDbUtil.getAllCollectionNames(MongoClientManager.getDb()).size() + "】个collection"));
		assertTrue(MongoDbUtil.getCollectionInfo(MongoClientManager.getDb(), "other").contains("count_num : 2"));
	}

}
