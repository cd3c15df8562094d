/*
 * Looks up a single document in a collection, found by id or by a condition, and returns it as a
 * POJO (through DBObjectUtil), as a raw DBObject, or as an existence flag. Each method first
 * normalises the id: if the string holds "$oid=", only the 24 characters after it are kept. The id
 * is then checked with ObjectId.isValid, and an invalid id gives null or false before any query
 * runs. The condition variants swap the _id value for a real ObjectId so it matches stored
 * ObjectId keys.
 */
package mou.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.Map;

import mou.mongodb.util.StringUtil;

import org.bson.types.ObjectId;

/**
 * <p>Title: FindOneUtil.java</p>
 */
public class FindOneUtil {
	
	/**
	 * if the id exist in collection
	 * 
	 * @param collectionName
	 * @param id
	 * @return
	 */
	public static boolean isExist(String collectionName, String id){
		if(StringUtil.isEmpty(id))
			return false;
		// Starts 5 characters past the match, which is the length of "$oid=", and keeps 24
		// characters, the length of an ObjectId hex string; for a match at index 2 that keeps
		// characters 7 to 30. If fewer than 24 characters follow, substring throws
		// StringIndexOutOfBoundsException.
		int idx = id.indexOf("$oid=");
		if(idx>=0){
			id = id.substring(idx+5, idx+29);
		}
		if(!ObjectId.isValid(id))
			return false;

		DBCollection collection = MongoClientManager.getCollection(collectionName);
		try{
			// Only an exact count of 1 gives true; any exception from the driver is turned into
			// false rather than thrown.
			long count = collection.count(new BasicDBObject("_id",new ObjectId(id)));
			if(count == 1)
				return true;
		}catch(Exception e){
			return false;
		}
		return false;
	}
	
	/**
	 * find one POJO by id
	 * 
	 * @param collectionName
	 * @param id
	 * @param clazz
	 * @return
	 */
	public static <T> T findOneByIdObject(String collectionName, String id ,Class<T> clazz){
		if(StringUtil.isEmpty(id))
			return null;
		int idx = id.indexOf("$oid=");
		if(idx>=0){
			id = id.substring(idx+5, idx+29);
		}
		if(!ObjectId.isValid(id))
			return null;

		DBCollection collection = MongoClientManager.getCollection(collectionName);
		// Not wrapped in try, so driver exceptions reach the caller here, unlike in isExist and
		// findOneByIdFields.
		DBObject obj = collection.findOne(new BasicDBObject("_id",new ObjectId(id)));
		if(obj == null)
			return null;
		return DBObjectUtil.DBObject2Obj(obj, clazz);
	}
	
	/**
	 * find one DBObject by id and fields
	 * 
	 * @param collectionName
	 * @param id
	 * @param fields
	 * @return
	 */
	public static DBObject findOneByIdFields(String collectionName, String id ,DBObject fields){
		if(StringUtil.isEmpty(id))
			return null;
		int idx = id.indexOf("$oid=");
		if(idx>=0){
			id = id.substring(idx+5, idx+29);
		}
		if(!ObjectId.isValid(id))
			return null;

		DBCollection collection = MongoClientManager.getCollection(collectionName);
		try{
			// A null fields argument returns the whole document; otherwise only the chosen fields
			// come back.
			if(fields ==null)
				return collection.findOne(new BasicDBObject("_id",new ObjectId(id)));
			else
				return collection.findOne(new BasicDBObject("_id",new ObjectId(id)), fields);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * find one POJO by condition
	 * 
	 * @param collectionName
	 * @param condition
	 * @param clazz
	 * @return
	 */
	public static <T> T findOneByConditionObject(String collectionName, Map<String, Object> condition ,Class<T> clazz){
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		String id = null;
		// The condition must not be null. The _id value is read through toString, so an ObjectId
		// value yields its hex form and passes the validity check.
		if(condition.get("_id")!=null){
			id = condition.get("_id").toString();
			int idx = id.indexOf("$oid=");
			if(idx>=0){
				id = id.substring(idx+5, idx+29);
			}
			if(!ObjectId.isValid(id))
				return null;
		}
		
		// The map goes through a JSON round trip, so _id is put back afterwards as an ObjectId to
		// keep the query matching on that type.
		DBObject conditionNew = DBObjectUtil.Obj2DBObject(condition);
		if(id!=null)
			conditionNew.put("_id", new ObjectId(id));
		DBObject obj = collection.findOne(conditionNew);
		if(obj == null)
			return null;
		return DBObjectUtil.DBObject2Obj(obj, clazz);
	}
	
	/**
	 * find one POJO by condition
	 * 
	 * @param collectionName
	 * @param condition
	 * @param clazz
	 * @return
	 */
	public static <T> T findOneByConditionObject(String collectionName, DBObject condition ,Class<T> clazz){
		String id = null;
		if(condition.get("_id")!=null){
			id = condition.get("_id").toString();
			int idx = id.indexOf("$oid=");
			if(idx>=0){
				id = id.substring(idx+5, idx+29);
			}
			if(!ObjectId.isValid(id))
				return null;
		}
		
		// Writes the ObjectId into the caller's own condition object, so the caller sees _id
		// changed after the call.
		if(id!=null)
			condition.put("_id", new ObjectId(id));
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		DBObject obj = collection.findOne(condition);
		if(obj == null)
			return null;
		return DBObjectUtil.DBObject2Obj(obj, clazz);
	}
	
	/**
	 * find one DBObject by condition and fields
	 * 
	 * @param collectionName
	 * @param condition
	 * @param fields
	 * @return
	 */
	public static DBObject findOneByConditionDBObject(String collectionName, Map<String, Object> condition ,DBObject fields){
		String id = null;
		if(condition.get("_id")!=null){
			id = condition.get("_id").toString();
			int idx = id.indexOf("$oid=");
			if(idx>=0){
				id = id.substring(idx+5, idx+29);
			}
			if(!ObjectId.isValid(id))
				return null;
		}
		
		DBObject conditionNew = DBObjectUtil.Obj2DBObject(condition);
		if(id!=null)
			conditionNew.put("_id", new ObjectId(id));
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		if(fields ==null)
			return collection.findOne(conditionNew);
		else
			return collection.findOne(conditionNew, fields);
	}
	
	/**
	 * find one DBObject by condition and fields
	 * 
	 * @param collectionName
	 * @param condition
	 * @param fields
	 * @return
	 */
	public static DBObject findOneByConditionDBObject(String collectionName, DBObject condition ,DBObject fields){
		String id = null;
		if(condition.get("_id")!=null){
			id = condition.get("_id").toString();
			int idx = id.indexOf("$oid=");
			if(idx>=0){
				id = id.substring(idx+5, idx+29);
			}
			if(!ObjectId.isValid(id))
				return null;
		}
		
		// As in the other DBObject overload, this changes the _id entry of the DBObject the caller
		// passed in.
		if(id!=null)
			condition.put("_id", new ObjectId(id));
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		if(fields ==null)
			return collection.findOne(condition);
		else
			return collection.findOne(condition, fields);
	}

}
