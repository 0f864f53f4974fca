/*
 * Turns any Iterable into a list of JSON-ready values and rebuilds a Collection from a JSONArray.
 * Deserialization picks a concrete class through newCollection, then converts each element with
 * ValueDeserializer using the first type argument, so the target type must be parameterized.
 */
package app.json.convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;

import types.TypeUtil;

public class CollectionConverter implements Serializer, Deserializer{

	/**
	 * Interfaces take the first implementation they accept, so Collection and Set give HashSet,
	 * SortedSet gives TreeSet and List gives ArrayList. Any class outside these branches needs an
	 * accessible no-arg constructor.
	 */
	public static Collection newCollection(Class<?> clzz, Type type) {
		Collection col = null;
		if (clzz == AbstractCollection.class) {
			col = new ArrayList();
		}
		// Set
		else if (clzz.isAssignableFrom(HashSet.class)) {
			col = new HashSet();
		} else if (clzz.isAssignableFrom(LinkedHashSet.class)) {
			col = new LinkedHashSet();
		} else if (clzz.isAssignableFrom(TreeSet.class)) {
			col = new TreeSet();
		} else if (clzz.isAssignableFrom(ArrayList.class)) {
			col = new ArrayList();
		} else if (clzz.isAssignableFrom(EnumSet.class)) {
			// The enum class for the empty EnumSet is taken from the first type argument.
			Type enumType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			col = EnumSet.noneOf((Class) enumType);
		} else {
			try {
				col = (Collection) clzz.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("create instane error, class " + clzz.getName());
			}
		}
		return col;
	}
	/**
	 * 序列化
	 */
	@Override
	public Object serialize(Object obj) {
		Iterable iterable = (Iterable) obj;
		List list = new ArrayList();
		for(Object o : iterable){
			list.add(ValueSerializer.toJsonValue(o));
		}
		return list;
	}
	/**
	 * 反序列化
	 */
	@Override
	public Object deserialize(Object data, Type type) {
		if (!data.getClass().equals(JSONArray.class)) {
			return null;
		} else {
			Class c = TypeUtil.getRawClass(type);
			JSONArray jarray = (JSONArray) data;
			Collection col = newCollection(c, type);

			if (type instanceof ParameterizedType) {
				Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];

				for (int i = 0, size = jarray.length(); i < size; i++) {
					col.add(ValueDeserializer.fromJsonValue(jarray.opt(i), elementType));
				}
			} else {
				// A raw collection type is rejected because no element type is known to convert
				// with.
				throw new IllegalArgumentException("Does not support the implement for generics.");
			}
			return col;
		}
	}
	@Override
	public boolean supports(Class clzz) {
		return Collection.class.isAssignableFrom(clzz);
	}

}
