package app.json.convert;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.alipay.a_2;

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
		// Only an exact a_2 instance is converted; any other data, including a subclass, yields
		// null.
		if (!data.getClass().equals(a_2.class)) {
			return null;
		}else {
			a_2 jarray = (a_2) data;
			if (type instanceof GenericArrayType) {
				throw new IllegalArgumentException("Does not support generic array!");
			} else {
				// The element class comes from the array class itself, so int[] builds a primitive
				// int array rather than Integer[].
				Class elementClass = ((Class)type).getComponentType();
				int len = jarray.a();
				Object array = Array.newInstance(elementClass, len);
				for(int i=0;i<len; i++){
					Array.set(array, i, ValueDeserializer.fromJsonValue(jarray.a(i), elementClass));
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
