package mou.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * One in-memory mongo-java-server on localhost:27017 serves the whole test run, since
 * MongoClientManager keeps one client for the JVM.
 */
public class TestServer {
	private static MongoServer server;

	/**
	 * start the server once, pick "testdb" as default and return the named collection, emptied
	 * 
	 * @param collectionName
	 * @return
	 */
	public static synchronized DBCollection start(String collectionName) {
		if (server == null) {
			server = new MongoServer(new MemoryBackend());
			server.bind("localhost", 27017);
		}
		MongoClientManager.init("localhost", "testdb");
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		collection.remove(new BasicDBObject());
		return collection;
	}

	/**
	 * a caller's POJO; _id takes the driver's JSON form, as DBObjectUtil.DBObject2Obj hands it over
	 */
	public static class Item {
		public Object _id;
		public String name;
		public Integer qty;

		public Item(String name, Integer qty) {
			this.name = name;
			this.qty = qty;
		}
	}

}
