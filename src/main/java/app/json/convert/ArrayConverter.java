package app.json.convert;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ArrayConverter implements Serializer, Deserializer{

	/**
	 * 序列化
	 */
	@Override
	public Object serialize(Object obj) {
		// Read through Array so primitive arrays such as int[] serialize too.
		List list = new ArrayList();
		for(int i=0, len=Array.getLength(obj); i<len; i++){
			list.add(ValueSerializer.toJsonValue(Array.get(obj, i)));
		}
		return list;
	}

	/**
	 * 反序列化
	 */
	@Override
	public Object deserialize(Object data, Type type) {
		// Only an exact JSONArray instance is converted; any other data, including a subclass, yields
		// null.
		if (!data.getClass().equals(JSONArray.class)) {
			return null;
		}else {
			JSONArray jarray = (JSONArray) data;
			if (type instanceof GenericArrayType) {
				throw new IllegalArgumentException("Does not support generic array!");
			} else {
				// The element class comes from the array class itself, so int[] builds a primitive
				// int array rather than Integer[].
				Class elementClass = ((Class)type).getComponentType();
				int len = jarray.length();
				Object array = Array.newInstance(elementClass, len);
				for(int i=0;i<len; i++){
					Array.set(array, i, ValueDeserializer.fromJsonValue(jarray.opt(i), elementClass));
				}
				return array;
			}
		}
	}
	@Override
	public boolean supports(Class clzz) {
		return clzz.isArray();
	}

}
