/*
 * Builds readable text reports on a database: a numbered list of its collection names, or, in the
 * size variant, a collection count followed by each collection's full name and document count. The
 * overloads that take a name resolve the DB through MongoClientManager and hand it to the
 * DB-taking versions.
 */
package mou.mongodb;

import com.mongodb.DB;
import com.mongodb.DBCollection;

import java.util.Set;

/**
 * mongodb数据库相关工具方法
 */
public class MongoDbUtil {
	
	/**自动取出集合方法 */
	public static Set<String> getAllCollectionNames(String dbName) {
		 return MongoClientManager.getDbClient().getDB(dbName).getCollectionNames();
	}
	
	/**获取数据库中所有的集合名 */
	public static Set<String> getAllCollectionNames(DB db) {
		 return db.getCollectionNames();
	}
	
	/**获取数据库信息 */
	public static String getDbInfo(String dbName) {
		return getDbInfo(MongoClientManager.getDb(dbName));
	}
	
	/** 获取数据库和集合信息 */
	public static String getDbInfoWithCollSize(String dbName) {
		return getDbInfoWithCollSize(MongoClientManager.getDb(dbName));
	}

	/**获取数据库(名称)信息 */
	public static String getDbInfo(DB db) {
		// A null DB yields null instead of a report.
		if (db == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("\n----db----");
		sb.append("\n").append("db : ")
				.append(db.getName());
		sb.append("\n").append("collections : ");
		Set<String> collections = getAllCollectionNames(db);
		int i = 0;
		for (String collName : collections) {
			// Collections are numbered from 1 in the order the returned set yields them.
			sb.append("\n").append(++i).append(":").append(collName);
		}
		sb.append("\n").append("---------------------");
		return sb.toString();
	}

	/**获取数据库名称和集合名称,集合的文档数 */
	public static String getDbInfoWithCollSize(DB db) {
		if (db == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		Set<String> collections = getAllCollectionNames(db);
		// The header gives the number of collections, and each collection's block from
		// getCollectionInfo follows on a new line.
		sb.append("共【" + collections.size() + "】个collection");
		for (String collName : collections) {
			sb.append("\n" + getCollectionInfo(db, collName));
		}
		return sb.toString();

	}

	/**获取集合(名称和文档数)信息 */
	public static String getCollectionInfo(DB db,
			String collectionName) {
		DBCollection collection = db.getCollection(collectionName);
		return getCollectionInfo(collection);
	}

	/**获取集合名称和文档数 */
	public static String getCollectionInfo(DBCollection collection) {
		if (collection == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("\n----collection----");
		// collection.getDB() is appended through its toString.
		sb.append("\n").append("db : ").append(collection.getDB());
		sb.append("\n").append("collection : ")
				.append(collection.getFullName());
		sb.append("\n").append("count_num : ").append(
				collection.getCount());
		sb.append("\n").append("---------------------");
		return sb.toString();
	}

}
