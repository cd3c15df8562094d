package mou.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

/**
 * <p>Title: FindBatchUtil.java</p>
 */
public class FindBatchUtil {
	
	/**
	 * batch find, return DBObject list
	 * 
	 * @param collectionName
	 * @param query
	 * @param returnFields
	 * @param sort
	 * @return
	 */
	public static List<DBObject> findBatchDBObject(String collectionName, DBObject query,DBObject returnFields, DBObject sort){
		// This returns null, not an empty list, when nothing matches, so callers must check for
		// null. The cursor is closed in the finally block on every path.
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		List<DBObject> rtnList = null;
		DBCursor dbCursor = null;
		if(sort == null)
			dbCursor = collection.find(query, returnFields);
		else
			dbCursor = collection.find(query, returnFields).sort(sort);
		try{
			// The first hasNext decides between null and a list, so a non-null result always holds
			// at least one document.
			if(dbCursor.hasNext()){
				rtnList = new ArrayList<DBObject>();
				while(dbCursor.hasNext()){
					DBObject object = dbCursor.next() ;
					rtnList.add(object);
				}
			}
			else{
				return rtnList;
			}
		}finally{
			dbCursor.close() ;
		}
		return rtnList;
	}
	
	/**
	 * batch find, return Object list
	 * 
	 * @param collectionName
	 * @param query
	 * @param clazz
	 * @param sort
	 * @return
	 */
	public static <T> List<T> findBatchObject(String collectionName, DBObject query,Class<T> clazz, DBObject sort){
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		List<T> rtnList = null;
		DBCursor dbCursor = null;
		if(sort == null)
			dbCursor = collection.find(query);
		else
			dbCursor = collection.find(query).sort(sort);
		try{
			// The same null-on-empty rule applies here. Each document is mapped into clazz through
			// its JSON text.
			if(dbCursor.hasNext()){
				rtnList = new ArrayList<T>();
				while(dbCursor.hasNext()){
					DBObject object = dbCursor.next();
					rtnList.add(DBObjectUtil.DBObject2Obj(object, clazz));
				}
			}
			else{
				return rtnList;
			}
		}finally{
			dbCursor.close() ;
		}
		return rtnList;
	}
	
	/**
	 * batch find by page, return DBObject list
	 * 
	 * @param collectionName
	 * @param query
	 * @param returnFields
	 * @param pageInfo		{curpagenum:1, pagecount:10}
	 * @param sort
	 * @return
	 */
	public static List<DBObject> findBatchPageDBObject(String collectionName, DBObject query,DBObject returnFields,Map pageInfo, DBObject sort){
		if(pageInfo ==null || pageInfo.isEmpty()){
			return findBatchDBObject(collectionName, query, returnFields, sort);
		}else{
			PageVO pagevo = new PageVO();
			// Both values must be Integer, and any other number type fails the cast. Skip and
			// limit come from PageVO rather than being computed here.
			pagevo.setCurpagenum((Integer)pageInfo.get("curpagenum"));
			pagevo.setPagecount((Integer)pageInfo.get("pagecount"));
			int startoffset = pagevo.getStartoffset();
			int pagecount = pagevo.getPagecount();
			return findBatchPageDBObject(collectionName, query, returnFields, startoffset, pagecount, sort);
		}
	}
	
	/**
	 * batch find by page, return DBObject list
	 * 
	 * @param collectionName
	 * @param query
	 * @param returnFields
	 * @param skip
	 * @param limit
	 * @param sort
	 * @return
	 */
	public static List<DBObject> findBatchPageDBObject(String collectionName, DBObject query,DBObject returnFields,int skip, int limit, DBObject sort){
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		List<DBObject> rtnList = null;
		DBCursor dbCursor = null;
		if(sort == null)
			dbCursor = collection.find(query, returnFields).skip(skip).limit(limit);
		else
			dbCursor = collection.find(query, returnFields).sort(sort).skip(skip).limit(limit);
		try{
			// An empty page yields null, the same as an unpaged search with no matches.
			if(dbCursor.hasNext()){
				rtnList = new ArrayList<DBObject>();
				while(dbCursor.hasNext()){
					DBObject object = dbCursor.next() ;
					rtnList.add(object);
				}
			}
			else{
				return rtnList;
			}
		}finally{
			dbCursor.close() ;
		}
		return rtnList;
	}
	
	/**
	 * batch find by page, return Object list
	 * 
	 * @param collectionName
	 * @param query
	 * @param clazz
	 * @param pageInfo		{curpagenum:1, pagecount:10}
	 * @param sort
	 * @return
	 */
	public static <T> List<T> findBatchPageObject(String collectionName, DBObject query,Class<T> clazz, Map pageInfo, DBObject sort){
		if(pageInfo ==null || pageInfo.isEmpty()){
			return findBatchObject(collectionName, query, clazz, sort);
		}else{
			PageVO pagevo = new PageVO();
			pagevo.setCurpagenum((Integer)pageInfo.get("curpagenum"));
			pagevo.setPagecount((Integer)pageInfo.get("pagecount"));
			int startoffset = pagevo.getStartoffset();
			int pagecount = pagevo.getPagecount();
			return findBatchPageObject(collectionName, query, clazz, startoffset, pagecount, sort);
		}
	}
	
	/**
	 * batch find by page, return Object list
	 * 
	 * @param collectionName
	 * @param query
	 * @param clazz
	 * @param skip
	 * @param limit
	 * @param sort
	 * @return
	 */
	public static <T> List<T> findBatchPageObject(String collectionName, DBObject query,Class<T> clazz, int skip, int limit, DBObject sort){
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		List<T> rtnList = null;
		DBCursor dbCursor = null;
		if(sort == null)
			dbCursor = collection.find(query).skip(skip).limit(limit);
		else
			dbCursor = collection.find(query).sort(sort).skip(skip).limit(limit);
		try{
			if(dbCursor.hasNext()){
				rtnList = new ArrayList<T>();
				while(dbCursor.hasNext()){
					DBObject object = dbCursor.next();
					rtnList.add(DBObjectUtil.DBObject2Obj(object, clazz));
				}
			}
			else{
				return rtnList;
			}
		}finally{
			dbCursor.close() ;
		}
		return rtnList;
	}
	
	/**
	 * batch find by ids, return DBObject list
	 * 
	 * @param collectionName
	 * @param _ids
	 * @return the order is random
	 */
	public static List<DBObject> findBatchDBObjectByIds(String collectionName, List<String> _ids){
		// A null or empty id list returns null without querying.
		if(_ids!=null && !_ids.isEmpty()){
			List<ObjectId> oids = new ArrayList<ObjectId>();
			DBObject inSet = new BasicDBObject();
			
			for(String _id: _ids){
				// An id may arrive as extended JSON containing "$oid":"...". The marker is 7
				// characters long, so idx+7 to idx+31 keeps the 24 characters after it. Fewer than
				// 24 characters after the marker throws StringIndexOutOfBoundsException.
				int idx = _id.indexOf("$oid\":\"");
    			if(idx>=0){
    				System.out.println("["+_id+"]");
    				_id = _id.substring(idx+7, idx+31);
    				System.out.println("["+_id+"]");
    			}
    			// One invalid id aborts the whole lookup with null rather than skipping that id.
    			if(!ObjectId.isValid(_id))
    				return null;
				oids.add(new ObjectId(_id));
			}
			// Duplicate ids do no harm in $in. The result order is not the order of the input
			// list, and ids with no document are simply absent.
			inSet.put("$in", oids);
			DBObject query = new BasicDBObject();
			query.put("_id", inSet);
			return findBatchDBObject(collectionName, query, null, null);
		}
		return null;
	}
	
	/**
	 * This counts matches without reading the documents.
	 */
	public static long findBatchCount(String collectionName, DBObject query){
		DBCollection collection = MongoClientManager.getCollection(collectionName);
		return collection.count(query);
	}
}
