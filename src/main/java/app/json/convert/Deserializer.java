/*
 * Converts a parsed JSON value into a requested Type; supports gates each implementation.
 */
package app.json.convert;

import java.lang.reflect.Type;

/**
 * 已解析的 JSON 值（JSONObject、JSONArray 或简单类型）转为指定类型的对象
 */
public interface Deserializer {
	Object deserialize(Object data, Type type);

	boolean supports(Class clzz);
}
