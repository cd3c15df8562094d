/*
 * Static helpers run create, read, update and delete operations on MongoDB collections through the
 * legacy DBCollection API, and each overload that takes a name first resolves the collection
 * through MongoClientManager.getCollection. DBObjectUtil turns entities and JSON strings into
 * DBObjects on the way in and turns found documents back into entity classes on the way out.
 * Id-based methods accept either a bare ObjectId hex string or text that wraps one after an "$oid"
 * marker, and they return null without querying when the id is empty or invalid. Batch finds
 * return null, not an empty list, when nothing matches, and paged finds read the page number and
 * size from a map through PageVO.
 */
package mou.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.BulkWriteOperation;
import com.mongodb.BulkWriteResult;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mou.mongodb.util.JsonUtil;

import org.bson.types.ObjectId;

/**
 * mongodb集合表相关工具
 */
public class MongoCollectionUtil {

	/**通过Entity对象保存数据 */
	public static WriteResult insertObj(DBCollection collection,
			Object obj) {
		// Obj2DBObject converts the entity to a DBObject, and save then inserts it, filling in an
		// _id when it has none, or replaces the stored document that has the same _id;
		// WriteConcern.SAFE makes the call wait for the server to acknowledge the write.
		DBObject dbObject = DBObjectUtil.Obj2DBObject(obj);
		WriteResult result = collection.save(dbObject, WriteConcern.SAFE);
		// The saved document's _id goes into the result's last-error object under "upserted", so
		// callers read a new id from the same key that update fills; this put replaces any value
		// the server reported under that key.
		result.getLastError().put("upserted", dbObject.get("_id"));
		return result;
	}

	/**通过Json字符串保存数据 */
	public static WriteResult insertJson(DBCollection collection,
			String jsonStr) {
		// JSON.parse returns a DBObject only for a JSON object, so jsonStr must hold an object and
		// not an array or a scalar for this cast to succeed.
		DBObject dbObject = (DBObject) JSON.parse(jsonStr);
		WriteResult result = collection.save(dbObject, WriteConcern.SAFE);
		result.getLastError().put("upserted", dbObject.get("_id"));
		return result;
	}

	/**通过Entity对象保存数据 */
	public static WriteResult insertObj(String collectionName, Object obj) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return insertObj(collection, obj);
	}

	/**通过Json字符串保存数据 */
	public static WriteResult insertJson(String collectionName, String jsonStr) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return insertJson(collection, jsonStr);
	}

	/**批量插入数据(Entity对象) */
	public static BulkWriteResult batchInsertObjs(DBCollection collection,
			List<? extends Object> objs, boolean isOrder) {
		BulkWriteOperation builder = null;
		// An ordered bulk operation stops at the first failed insert, and an unordered one
		// attempts every insert; in both cases all inserts reach the server in the single execute
		// call.
		if (isOrder) {
			builder = collection.initializeOrderedBulkOperation();
		} else {
			builder = collection.initializeUnorderedBulkOperation();
		}
		for (Object obj : objs) {
			builder.insert(DBObjectUtil.Obj2DBObject(obj));
		}
		return builder.execute();
	}

	/**批量插入数据(Json字符串) */
	public static BulkWriteResult batchInsertJsons(DBCollection collection,
			List<String> jsonsStr, boolean isOrder) {
		BulkWriteOperation builder = null;
		if (isOrder) {
			builder = collection.initializeOrderedBulkOperation();
		} else {
			builder = collection.initializeUnorderedBulkOperation();
		}
		for (String jsonStr : jsonsStr) {
			builder.insert(DBObjectUtil.Json2DBObject(jsonStr));
		}
		return builder.execute();
	}

	/**批量插入数据(Entity对象) */
	public static BulkWriteResult batchInsertObjs(String collectionName,
			List<? extends Object> objs, boolean isOrder) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return batchInsertObjs(collection, objs, isOrder);
	}

	/**批量插入数据(Json字符串) */
	public static BulkWriteResult batchInsertJsons(String collectionName,
			List<String> jsonsStr, boolean isOrder) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return batchInsertJsons(collection, jsonsStr, isOrder);
	}
	
	/**根据ID查询单条数据(返回数据放入指定的Entity中) */
	public static <T> T findOneByIdObject(String collectionName,
			String id, Class<T> clazz) {
		// A null or empty id, an id that is still invalid after extraction and an id that matches
		// no document all return null, so callers cannot tell these cases apart.
		if (id == null || id.length()==0) {
			return null;
		}
		// When the id is text around an "$oid=" marker, such as "{$oid=0123456789abcdef01234567}",
		// the marker sits at index 1, so substring(6, 30) keeps exactly the 24 hex characters
		// after it.
		int idx = id.indexOf("$oid=");
		if(idx>=0) {
			id = id.substring(idx+5, idx+29);
		}
		
		// The check runs before new ObjectId, whose constructor rejects strings that are not valid
		// hex, so bad input yields null instead of an exception.
		if(!ObjectId.isValid(id)) {
			return null;
		}
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		DBObject obj = collection.findOne(new BasicDBObject("_id", new ObjectId(id)));
		if (obj == null) {
			return null;
		}
		return DBObjectUtil.DBObject2Obj(obj, clazz);

	}
	
	/**根据ID查询单条数据(返回DBObject) */
	public static DBObject findOneByIdFields(String collectionName,
			String id, DBObject fields) {
		if (id == null || id.length()==0) {
			return null;
		}
		int idx = id.indexOf("$oid=");
		if(idx>=0) {
			id = id.substring(idx+5, idx+29);
		}
		
		if(!ObjectId.isValid(id)) {
			return null;
		}
		
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		DBObject obj;
		try {
			// A null fields projection returns every field of the document.
			if (fields == null) {
				obj = collection.findOne(new BasicDBObject("_id", new ObjectId(id)));
			} else {
				obj = collection.findOne(new BasicDBObject("_id", new ObjectId(id)), fields);
			}
		} catch (Exception e) {
			return null;
		}
		return obj;
	}

	/**根据查询条件查询单条数据 (返回数据放入指定的Entity中) */
	public static <T> T findOneByConditionObject(String collectionName,
			Map<String, Object> condition, Class<T> clazz) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		String id = null; 
		// The _id entry may be an ObjectId or a string, and toString gives the hex form in both
		// cases; that text is then unwrapped from "$oid=" and validated like a bare id.
		if(condition.get("_id")!=null) {
			id = condition.get("_id").toString();
			int idx = id.indexOf("$oid=");
			if(idx>=0) {
				id = id.substring(idx+5, idx+29);
			}
			
			if(!ObjectId.isValid(id)) {
				return null;
			}
		}
		
		// The map is converted first and its _id is then overwritten with a real ObjectId, so the
		// query matches stored ObjectId keys and not a string.
		DBObject conditionNew = DBObjectUtil.Obj2DBObject(condition);
		if(id!=null) {
			conditionNew.put("_id", new ObjectId(id));
		}
		
		System.out.println("++++++++++++++++++++++++");
		System.out.println(conditionNew);
		DBObject obj = collection.findOne(conditionNew);
		System.out.println("++++++++++++++++++++++++");
		if (obj == null) {
			return null;
		}
		return DBObjectUtil.DBObject2Obj(obj, clazz);
	}

	/**根据查询条件查询单条数据 (返回数据放入指定的Entity中) */
	public static <T> T findOneByConditionObject(String collectionName,
			DBObject condition, Class<T> clazz) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		// This overload passes the condition to the driver unchanged, so any _id in it must
		// already be an ObjectId to match one.
		DBObject obj = collection.findOne(condition);
		if (obj == null) {
			return null;
		}
		return DBObjectUtil.DBObject2Obj(obj, clazz);
	}

	/**根据查询条件查询单条数据(返回DBObject) */
	public static DBObject findOneByConditionDBObject(String collectionName,
			Map<String, Object> condition, DBObject fields) {
		String id = null; 
		if(condition.get("_id")!=null) {
			id = condition.get("_id").toString();
			int idx = id.indexOf("$oid=");
			if(idx>=0) {
				id = id.substring(idx+5, idx+29);
			}
			if(!ObjectId.isValid(id)) {
				return null;
			}
		}
		
		DBObject conditionNew = DBObjectUtil.Obj2DBObject(condition);
		if(id!=null) {
			conditionNew.put("_id", new ObjectId(id));
		}
		
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		if (fields == null) {
			return collection.findOne(conditionNew);
		} else {
			return collection.findOne(conditionNew, fields);
		}
	}

	/**根据查询条件查询单条数据(返回DBObject) */
	public static DBObject findOneByConditionDBObject(String collectionName,
			DBObject condition, DBObject fields) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		if (fields == null) {
			return collection.findOne(condition);
		}
		return collection.findOne(condition, fields);
	}

	/**批量查询数据(返回DBObject) */
	public static List<DBObject> findBatchDBObject(String collectionName,
			DBObject query, DBObject returnFields) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		List<DBObject> rtnList = null;
		DBCursor dbCursor = collection.find(query, returnFields);
		try {
			// The list is created only when the cursor has a first document, so no match gives
			// null. The finally block closes the cursor after the early return and also after a
			// failure partway through the read.
			if (dbCursor.hasNext()) {
				rtnList = new ArrayList<DBObject>();
				while (dbCursor.hasNext()) {
					DBObject object = dbCursor.next();
					rtnList.add(object);
				}
				return rtnList;
			}
		} finally {
			dbCursor.close();
		}
		return rtnList;

	}

	/**批量查询数据(返回数据放入指定的Entity中) */
	public static <T> List<T> findBatch(String collectionName,
			DBObject query, Class<T> clazz) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		List<T> rtnList = null;
		DBCursor dbCursor = collection.find(query);
		try {
			if (dbCursor.hasNext()) {
				rtnList = new ArrayList<T>();
				while (dbCursor.hasNext()) {
					DBObject object = dbCursor.next();
					// Each document is mapped to clazz as it is read, so a mapping failure stops
					// the loop, and finally still closes the cursor.
					rtnList.add(DBObjectUtil.DBObject2Obj(object, clazz));
				}
				return rtnList;
			}
		} finally {
			dbCursor.close();
		}
		return rtnList;

	}

	/**批量分页查询数据(返回DBObject) */
	public static List<DBObject> findBatchPageDBObject(String collectionName,
			DBObject query, DBObject returnFields, Map pageInfo, DBObject sort) {
		PageVO pagevo = new PageVO();
		// pageInfo must hold Integer values under "curpagenum" and "pagecount". PageVO turns a
		// missing page into 1 and a missing size into 5, so page 3 with size 10 gives skip 20 and
		// limit 10.
		pagevo.setCurpagenum((Integer) pageInfo.get("curpagenum"));
		pagevo.setPagecount((Integer) pageInfo.get("pagecount"));
		int startoffset = pagevo.getStartoffset();
		int pagecount = pagevo.getPagecount();
		return findBatchPageDBObject(collectionName, query, returnFields, startoffset, pagecount, sort);
		
	}

	/**批量分页查询数据(返回DBObject) */
	public static List<DBObject> findBatchPageDBObject(String collectionName,
			DBObject query, DBObject returnFields, int skip, int limit,
			DBObject sort) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		List<DBObject> rtnList = null;
		DBCursor dbCursor = null;
		// Without a sort, skip and limit apply to the server's natural order, which MongoDB does
		// not promise to keep fixed from one call to the next.
		if (sort == null) {
			dbCursor = collection.find(query, returnFields).skip(skip).limit(limit);
		} else {
			dbCursor = collection.find(query, returnFields).sort(sort).skip(skip).limit(limit);
		}
		try {
			if (dbCursor.hasNext()) {
				rtnList = new ArrayList<DBObject>();
				while (dbCursor.hasNext()) {
					DBObject object = dbCursor.next();
					rtnList.add(object);
				}
				return rtnList;
			}
		} finally {
			dbCursor.close();
		}
		return rtnList;

	}

	/**批量分页查询数据(返回数据放入指定的Entity中) */
	public static <T> List<T> findBatchPageObject(String collectionName,
			DBObject query, Class<T> clazz, Map pageInfo, DBObject sort) {
		PageVO pagevo = new PageVO();
		// The same page-map rules apply here as in findBatchPageDBObject.
		pagevo.setCurpagenum((Integer) pageInfo.get("curpagenum"));
		pagevo.setPagecount((Integer) pageInfo.get("pagecount"));
		int startoffset = pagevo.getStartoffset();
		int pagecount = pagevo.getPagecount();
		return findBatchPageObject(collectionName, query, clazz, startoffset, pagecount, sort);
	}

	/**批量分页查询数据(返回数据放入指定的Entity中) */
	public static <T> List<T> findBatchPageObject(String collectionName,
			DBObject query, Class<T> clazz, int skip, int limit, DBObject sort) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		List<T> rtnList = null;
		DBCursor dbCursor = null;
		if (sort == null) {
			// This variant applies no projection, so whole documents reach DBObject2Obj.
			dbCursor = collection.find(query).skip(skip).limit(limit);
		} else {
			dbCursor = collection.find(query).sort(sort).skip(skip).limit(limit);
		}
		try {
			if (dbCursor.hasNext()) {
				rtnList = new ArrayList<T>();
				while (dbCursor.hasNext()) {
					DBObject object = dbCursor.next();
					rtnList.add(DBObjectUtil.DBObject2Obj(object, clazz));
				}
				return rtnList;
			}
		} finally {
			dbCursor.close();
		}
		return rtnList;

	}

	/**批量数据查询总数量 */
	public static long findBatchCount(String collectionName,
			DBObject query) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		// It counts with the same query the batch finds take, so the result is the total to divide
		// into their pages.
		return collection.count(query);

	}

	/**提取文档 */
	public static DBObject findAndRemove(String collectionName,
			DBObject query) {
		// A null or empty query is refused with null, so this method never removes an arbitrary
		// first document.
		if (query == null || query.keySet().isEmpty())
			return null;
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		// findAndRemove deletes one matching document and returns it as it was before removal, or
		// returns null when nothing matches.
		return collection.findAndRemove(query);
	}

	/**根据id提取文档 */
	public static DBObject findAndRemoveById(String collectionName,
			String _id) {
		if (_id == null || _id.trim().equals(""))
			return null;
		// This marker is the JSON form of seven characters, as in
		// {"$oid":"0123456789abcdef01234567"}, where idx is 2 and substring(9, 33) keeps the 24
		// hex characters; the "$oid=" form that the find methods accept is not unwrapped here.
		int idx = _id.indexOf("$oid\":\"");
		if(idx>=0) {
			System.out.println("[" + _id + "]");
			_id = _id.substring(idx+7, idx+31);
			System.out.println("[" + _id + "]");
		}
		if(!ObjectId.isValid(_id)) {
			return null;
		}
		DBObject query = new BasicDBObject();
		query.put("_id", new ObjectId(_id));
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return collection.findAndRemove(query);
	}

	/**根据id删除文档 */
	public static WriteResult removeById(String collectionName,
			String _id) {
		// Whitespace-only ids are refused along with null and empty ones.
		if (_id == null || _id.trim().equals("")) {
			return null;
		}
		
		int idx = _id.indexOf("$oid\":\"");
		if(idx>=0) {
			System.out.println("[" + _id + "]");
			_id = _id.substring(idx+7, idx+31);
			System.out.println("[" + _id + "]");
		}
		
		if(!ObjectId.isValid(_id)) {
			return null;
		}
		
		DBObject query = new BasicDBObject();
		query.put("_id", new ObjectId(_id));
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return collection.remove(query);
	}
	
	/**根据多个id删除文档 */
	public static WriteResult removeByIds(String collectionName,
			List<String> _ids) {
		if (_ids == null || _ids.isEmpty()) {
			return null;
		}
		
		List<ObjectId> oids = new ArrayList<ObjectId>();
		DBObject inSet = new BasicDBObject();
		// Each id gets the same JSON-marker unwrapping and validation as in removeById. One
		// invalid id returns null before any query is built, so in that case nothing is removed.
		for(String _id : _ids) {
			int idx = _id.indexOf("$oid\":\"");
			if(idx>=0) {
				System.out.println("[" + _id + "]");
				_id = _id.substring(idx+7, idx+31);
				System.out.println("[" + _id + "]");
			}
			
			if(!ObjectId.isValid(_id)) {
				return null;
			}
			
			oids.add(new ObjectId(_id));
		}
		
		// All ids go into a single $in query, so one remove call deletes every listed document; a
		// duplicate id only matches the same document again.
		inSet.put("$in", oids);
		DBObject query = new BasicDBObject();
		query.put("_id", inSet);
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return collection.remove(query);
	}


	/**根据条件删除文档 */
	public static WriteResult remove(String collectionName,
			DBObject query) {
		// An empty query would match the whole collection, so it is refused here; clearCollection
		// is the method that deletes everything.
		if (query == null || query.keySet().isEmpty()) {
			return null;
		}
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return collection.remove(query);
	}

	/**根据条件删除文档 */
	public static WriteResult remove(String collectionName,
			DBObject query, WriteConcern concern) {
		if (query == null || query.keySet().isEmpty()) {
			return null;
		}
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return collection.remove(query, concern);
	}

	/**清空集合 */
	public static WriteResult clearCollection(String collectionName) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		DBObject delCondition = new BasicDBObject();
		// The empty condition matches every document, so this removes all of them and leaves the
		// collection and its indexes in place.
		return collection.remove(delCondition);
	}

	/**根据Document的_id更新数据 */
	public static WriteResult updateOneById(String collectionName,
			String id, DBObject update) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);

		// No "$oid" unwrapping happens here, so id must already be a bare ObjectId hex string.
		if(!ObjectId.isValid(id)) {
			return null;
		}
	
		DBObject query = new BasicDBObject();
		query.put("_id", new ObjectId(id));
		System.out.println(update);
		// The arguments mean no upsert and multi set to true, and JOURNALED makes the call wait
		// until the write is in the server's journal.
		return collection.update(query, update, false, true,
				WriteConcern.JOURNALED);
	}

	/**通用数据更新 */
	public static WriteResult update(String collectionName,
			DBObject q, DBObject o, boolean upsert, boolean multi) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		WriteResult result = collection.update(q, o, upsert, multi);
		// The server reports the _id of a document it inserted under "upserted"; only when it reports
		// none is the _id of the update document o put there (null when o has no _id).
		if (result.getLastError().get("upserted") == null) {
			result.getLastError().put("upserted", o.get("_id"));
		}
		return result;

	}

	/**根据_id更新数据(Entity) */
	public static WriteResult updateOneObjectById(
			String collectionName, String id, Object updateObj) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		if(!ObjectId.isValid(id)) {
			return null;
		}	
		DBObject query = new BasicDBObject();
		query.put("_id", new ObjectId(id));
		// The converted entity is sent as the whole update document, with the driver's defaults of
		// no upsert and a single document.
		DBObject updateDBObject = DBObjectUtil.Obj2DBObject(updateObj);
		System.out.println("Object----update--------\n" + JsonUtil.toJsonStr(updateObj));
		System.out.println("DBObject--update---------\n" + updateDBObject);
		return collection.update(query, updateDBObject);
	}

	/**根据查询条件批量更新数据 */
	public static WriteResult updateByCondition(
			String collectionName, DBObject query, DBObject update) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		// Every match is updated (multi true) without an upsert, and the call waits for the
		// journal as updateOneById does.
		return collection.update(query, update, false, true,
				WriteConcern.JOURNALED);
	}

	/**根据条件更新单条数据(不插入, 只影响查询到的第一条数据) */
	public static WriteResult updateOneByCondition(
			String collectionName, DBObject query, DBObject update) {
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return collection.update(query, update, false, false);
	}

}
