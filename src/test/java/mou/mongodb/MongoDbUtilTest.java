/*
 * Checks the text reports on testdb after putting two documents in "other": the collection names,
 * the database summary and the per-collection counts. The sized report opens with the number of
 * collections in the default database, which TestServer sets to testdb.
 */
package mou.mongodb;

import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBObject;

import org.junit.Test;

/**
 * reports on a database and its collections
 */
public class MongoDbUtilTest {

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
