/**
 * A short tour of the library against a running server (see README: start stubs/ first).
 */
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mou.mongodb.FindBatchUtil;
import mou.mongodb.FindOneUtil;
import mou.mongodb.MongoClientManager;
import mou.mongodb.MongoCollectionUtil;
import mou.mongodb.MongoDbUtil;

/**
 * Walks once through insert, find, paging, count, update and remove against a server on localhost.
 */
public class Example {

	/** a caller's POJO; _id takes the driver's JSON form, {"$oid": "..."} */
	static class Book {
		/**
		 * Left unset by the constructor. The id used below is the one the insert reports in its
		 * write result.
		 */
		Object _id;
		String title;
		int year;

		Book(String title, int year) {
			this.title = title;
			this.year = year;
		}
	}

	public static void main(String[] args) {
		MongoClientManager.init("localhost", "exampledb");
		String coll = "books";
		// Emptying "books" first makes the printed counts depend only on this run: three books,
		// then two after one removal.
		MongoCollectionUtil.clearCollection(coll);

		WriteResult saved = MongoCollectionUtil.insertObj(coll, new Book("Dune", 1965));
		// Plain hex text of the new ObjectId, the form that findOneByIdObject and updateOneById
		// take below.
		String id = saved.getLastError().get("upserted").toString();
		System.out.println("inserted from a POJO, _id " + id);
		MongoCollectionUtil.insertJson(coll, "{\"title\": \"Emma\", \"year\": 1815}");
		MongoCollectionUtil.insertJson(coll, "{\"title\": \"Ulysses\", \"year\": 1922}");
		System.out.println("inserted two from JSON");

		Book byId = FindOneUtil.findOneByIdObject(coll, id, Book.class);
		System.out.println("found by id: " + byId.title + " (" + byId.year + ")");
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("title", "Emma");
		// Null fields returns the whole matching document.
		System.out.println("found by condition: " + FindOneUtil.findOneByConditionDBObject(coll, condition, null));

		Map<String, Integer> pageInfo = new HashMap<String, Integer>();
		pageInfo.put("curpagenum", 1);
		pageInfo.put("pagecount", 2);
		// Page 1 with two per page, sorted by year ascending, gives Emma (1815) and Ulysses
		// (1922). Dune (1965) falls on page 2.
		List<DBObject> page = FindBatchUtil.findBatchPageDBObject(coll, new BasicDBObject(), null, pageInfo, new BasicDBObject("year", 1));
		System.out.println("first page of 2, by year: " + page);
		// $gt 1900 matches Ulysses and Dune, so this prints 2.
		System.out.println("count after 1900: " + FindBatchUtil.findBatchCount(coll, new BasicDBObject("year", new BasicDBObject("$gt", 1900))));

		// $set changes only year and keeps title, so the next find shows Dune with 1966.
		MongoCollectionUtil.updateOneById(coll, id, new BasicDBObject("$set", new BasicDBObject("year", 1966)));
		System.out.println("after update: " + FindOneUtil.findOneByIdFields(coll, id, null));
		MongoCollectionUtil.remove(coll, new BasicDBObject("title", "Ulysses"));
		System.out.println("after remove, count: " + FindBatchUtil.findBatchCount(coll, new BasicDBObject()));

		// Prints per-collection document counts for the same database chosen at init.
		System.out.println(MongoDbUtil.getDbInfoWithCollSize("exampledb"));
	}

}
