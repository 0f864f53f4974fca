/*
 * Represents a Date as its epoch milliseconds and rebuilds it from that number; deserialize needs
 * data that is a Long.
 */
package app.json.convert;

import java.lang.reflect.Type;
import java.util.Date;

public class DateConverter implements Serializer, Deserializer {
	/**
	 * 序列化
	 */
	@Override
	public Object serialize(Object obj) {
		return ((Date)obj).getTime();
	}
	
	/**
	 * 反序列化
	 */
	@Override
	public Object deserialize(Object data, Type type) {
		return new Date((Long)data);
	}

	@Override
	public boolean supports(Class clzz) {
		return Date.class.isAssignableFrom(clzz);
	}

}
