/*
 * Converts plain objects to and from JSON by reflection over declared fields, walking from the
 * runtime class up through each superclass until Object. Serialization reads every field through
 * readFieldValue and keeps only non-null results in a name-sorted map. Deserialization
 * instantiates the class and copies the matching keys of a JSONObject, handing each value to
 * ValueDeserializer with the field's generic type. supports accepts every class, so this converter
 * acts as the catch-all.
 */
package app.json.convert;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BeanConverter implements Serializer, Deserializer {
	/**
	 * 读取字段值，null返回null，其他转换为对应的格式
	 */
	public static Object readFieldValue(Field f, Object object) {
		if (f == null || object == null){
			return null;
		}
		// Skips static fields and the implicit field an inner class uses to hold its enclosing instance.
		if ("this$0".equals(f.getName()) || Modifier.isStatic(f.getModifiers())){
			return null;
		}
		boolean accessible = f.isAccessible();
		f.setAccessible(true);
		Object obj;
		try {
			obj = f.get(object);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		if (obj == null){
			return null;
		}
		f.setAccessible(accessible);
		return ValueSerializer.toJsonValue(obj);
	}
	
	/**
	 * 处理 javabean类型
	 * 
	 * <pre>
	 * 序列化步骤：获取每个字段名称-类型/值，其中字段可以为基本类型、bean类型。
	 * </pre>
	 */
	@Override
	public Object serialize(Object obj) {
		// TreeMap orders keys by field name. When a subclass and its superclass declare the same
		// field name they share one key, and a non-null superclass value, read later in the walk,
		// replaces the subclass value.
		Map<String, Object> map = new TreeMap<String, Object>();
		Field[] fields = null;
		Class c = obj.getClass();
		while(true){
			fields = c.getDeclaredFields();
			// The check runs after getDeclaredFields, so the fields of Object itself are never
			// read.
			if(c.equals(Object.class)){
				break;
			}
			if(fields!=null && fields.length>0){
				for(Field f : fields){
					Object res = readFieldValue(f, obj);
					if(res!=null){
						map.put(f.getName(), res);
					}
				}
			}
			c = c.getSuperclass();
		}
		return map;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object deserialize(Object data, Type type) {
		if (!data.getClass().equals(JSONObject.class)) {
			return null;
		} else {
			JSONObject jobj = (JSONObject) data;
			Class c = (Class) type;
			try {
				// Needs a no-arg constructor the caller can reach. A field is written only when
				// jobj.has(fieldName) is true and it is not static; others keep their values.
				Object obj = c.newInstance();
				Field[] fields = null;
				while (true) {
					fields = c.getDeclaredFields();
					if (c.equals(Object.class)) { //基类处理结束
						break;
					}
					if (fields != null && fields.length > 0) {
						for (Field f : fields) {
							Object res = null;
							String fieldName = f.getName();
							Type fieldType = f.getGenericType();
							if (jobj.has(fieldName) && !Modifier.isStatic(f.getModifiers())) {
								res = jobj.opt(fieldName);
								f.setAccessible(true);
								f.set(obj, ValueDeserializer.fromJsonValue(res, fieldType));
							}
						}
					}
					c = c.getSuperclass();
				}
				return obj;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**
	 * 其他类型都由BeanConverter处理
	 */
	@Override
	public boolean supports(Class clzz) {
		return true;
	}

	/**
	 * 原样抛出受检异常，不做包装
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape without being declared or wrapped;
		// the return type only exists so callers can write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
