/*
 * Checks a round trip between three forms without a server. JSON whose _id is {"$oid": ...}
 * becomes a DBObject holding a real ObjectId. That becomes a POJO whose _id is a map carrying
 * "$oid". The POJO then converts back to an equal DBObject and to the same JSON text, field order
 * included.
 */
package mou.mongodb;

import static org.junit.Assert.assertEquals;

import com.mongodb.DBObject;

import java.util.Map;

import mou.mongodb.TestServer.Item;
import mou.mongodb.util.JsonUtil;

import org.bson.types.ObjectId;
import org.junit.Test;

/**
 * conversions between JSON, POJOs and DBObject; no server needed
 */
public class DBObjectUtilTest {

	@Test
	public void convertBetweenJsonPojoAndDBObject() {
		ObjectId id = new ObjectId();
		DBObject fromJson = DBObjectUtil.Json2DBObject("{\"_id\":{\"$oid\":\"" + id + "\"},\"name\":\"pen\",\"qty\":3}");
		assertEquals(id, fromJson.get("_id"));
		assertEquals(3, fromJson.get("qty"));

		Item item = DBObjectUtil.DBObject2Obj(fromJson, Item.class);
		assertEquals("pen", item.name);
		assertEquals(id.toString(), ((Map<?, ?>) item._id).get("$oid"));

		DBObject back = DBObjectUtil.Obj2DBObject(item);
		assertEquals(fromJson, back);
		assertEquals("{\"_id\":{\"$oid\":\"" + id + "\"},\"name\":\"pen\",\"qty\":3}", JsonUtil.toJsonStr(item));
	}

}
