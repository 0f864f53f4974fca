/*
 * Stores an enum as its constant name and restores it by name; an unknown name makes Enum.valueOf
 * throw IllegalArgumentException.
 */
package app.json.convert;

import java.lang.reflect.Type;

/**
 * 枚举的字符串与对象转化类
 * 使用枚举的字符串方式存储
 */
public class EnumConverter implements Serializer, Deserializer {
	/**
	 * 序列化
	 */
	@Override
	public Object serialize(Object obj) {
		return ((Enum)obj).name();
	}
	/**
	 * 反序列化
	 */
	@Override
	public Object deserialize(Object data, Type type) {
		return Enum.valueOf((Class)type, data.toString());
	}
	
	@Override
	public boolean supports(Class clzz) {
		return Enum.class.isAssignableFrom(clzz);
	}

}
