package mou.mongodb;

import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import mou.mongodb.util.JsonUtil;

/**
 * <p>Title: DBObjectUtil.java</p>
 */
public class DBObjectUtil {
	
	/**
	 * convert json to DBObject
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static DBObject Json2DBObject(String jsonStr){
		// The parsed value is cast to DBObject, so the text must be a JSON object or array; a bare
		// JSON scalar makes the cast fail.
		return (DBObject)JSON.parse(jsonStr);
	}
	
	/**
	 * convert Object(POJO) to DBObject
	 * 
	 * @param obj
	 * @return
	 */
	public static DBObject Obj2DBObject(Object obj){
		return (DBObject)JSON.parse(JsonUtil.toJsonStr(obj));
	}
	
	/**
	 * convert DBObject to Object(POJO)
	 * 
	 * @param DbObj
	 * @param clazz
	 * @return
	 */
	public static <T> T DBObject2Obj(DBObject DbObj, Class<T> clazz){
		// This goes through the DBObject's JSON text, so Gson receives every field in the driver's
		// JSON form.
		return JsonUtil.getGson().fromJson(DbObj.toString(), clazz);
	}
	
}
