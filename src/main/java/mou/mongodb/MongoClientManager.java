package mou.mongodb;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.mongodb.WriteConcern;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mou.mongodb.util.StringUtil;

/**
 * <p>Title: MongoClientManager.java</p>
 */
public class MongoClientManager {
	private static volatile MongoClient mongoClient;
	private static String INIT_LOCK = "1";
	private static DB db;
	private static String DB_NAME = "mydb";
	private static volatile Map<String,DB> dbs;
	private static String HOST = "localhost";
	
	/**
	 * initialize MongoClient, if it's needed, and return it
	 * 
	 * @return
	 */
	public static MongoClient getDbClient(){
		if(mongoClient == null){
			// initMongoClient checks again for an existing client, so a second thread reaching
			// this point does not build another one.
			synchronized (INIT_LOCK) {
				initMongoClient();
			}
		}
		return mongoClient;
	}
	
	/**
	 * initialize MongoClient and DB, if it's needed
	 * 
	 * @param host
	 * @param dbName
	 */
	public static void init(String host, String dbName){
		if(dbName!=null && dbName.trim().length()>0)
			DB_NAME = dbName;
		if(StringUtil.isNotEmpty(host))
			HOST = host;
		// HOST only matters before the first client is created; after that a new host is ignored.
		// DB_NAME changes at any time and redirects every later getCollection(collectionName).
		if(mongoClient == null){
			initMongoClient();
		}
		if(dbs.get(DB_NAME)!=null)
			return;
		db  = mongoClient.getDB(DB_NAME);
		dbs.put(DB_NAME, db);
	}
	
	/**
	 * initialize MongoClient and DB, if it's needed
	 * 
	 * @param dbName
	 */
	public static void init(String dbName){
		if(dbName!=null && dbName.trim().length()>0)
			DB_NAME = dbName;
		if(mongoClient == null){
			initMongoClient();
		}
		if(dbs.get(DB_NAME)!=null)
			return;
		db  = mongoClient.getDB(DB_NAME);
		dbs.put(DB_NAME, db);
	}

	/**
	 * initialize MongoClient and DatabaseName list, if it's needed
	 */
	public static synchronized void initMongoClient(){
		System.out.println("init----------");
		if(mongoClient != null)
			return;
		try {
			
			// The port is fixed at 27017. dbs is created before the client is published, so a thread
			// that sees the client also sees the map.
			dbs = new ConcurrentHashMap<String, DB>();
			mongoClient = new MongoClient(HOST, 27017);
			
			//print all database
			List<String> dbNames = mongoClient.getDatabaseNames();
			for(String s: dbNames){
				System.out.println("DatabaseName->"+s);
			}
			System.out.println("END===========initMongoClient============");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * get DB by dbName, if it's needed
	 * 
	 * @param dbName
	 * @return
	 */
	public static DB getDb(String dbName){
		if(dbName==null || dbName.trim().length()==0)
			return null;
		MongoClient client = getDbClient();
		if(client == null)
			return null;
		if(dbs.containsKey(dbName)){
			return dbs.get(dbName);
		}else{
			DB db = client.getDB(dbName);
			// The write concern is set on the shared client, so it covers every DB obtained from
			// it. It is set again each time a new name is cached.
			client.setWriteConcern(WriteConcern.JOURNALED);
			dbs.put(dbName, db);
		}
		return dbs.get(dbName);
		
	}
	
	/**
	 * get DB by default dbName
	 * 
	 * @return
	 */
	public static DB getDb(){
		return getDb(DB_NAME);
	}
	
	/**
	 * get default dbName
	 * 
	 * @return
	 */
	public static String getDB_NAME(){
		return DB_NAME;
	}
	
	/**
	 * return collection for default DB name
	 * 
	 * @param collectionName
	 * @return
	 */
	public static DBCollection getCollection(String collectionName){
		return getDb().getCollection(collectionName);
	}
	
	/**
	 * return collection for DB name
	 * 
	 * @param dbName
	 * @param collectionName
	 * @return
	 */
	public static DBCollection getCollection(String dbName,String collectionName){
		return getDb(dbName).getCollection(collectionName);
	}
	
}
