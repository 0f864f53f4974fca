/*
 * Returns values unchanged in both directions for every class that TypeUtil.isSimpleType accepts,
 * and ignores the type argument.
 */
package app.json.convert;

import java.lang.reflect.Type;

import types.TypeUtil;

/**
 * 原样传递对象
 */
public class PassThroughConverter implements Serializer, Deserializer {

	/**
	 * 序列化
	 */
	@Override
	public Object serialize(Object obj) {
		return obj;
	}
	/**
	 * 反序列化
	 */
	@Override
	public Object deserialize(Object data, Type type) {
		return data;
	}

	@Override
	public boolean supports(Class clzz) {
		return TypeUtil.isSimpleType(clzz);
	}

}
