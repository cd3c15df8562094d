/*
 * Checks that init with only a database name switches the default database for later calls. One
 * insert lands in db_one and two in db_two, while testdb's collection, emptied by TestServer,
 * stays at zero.
 */
package mou.mongodb;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * connecting and choosing the default database
 */
public class MongoClientManagerTest {

	/**
	 * Restores testdb as the default, so later tests do not write into db_two.
	 */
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

}
