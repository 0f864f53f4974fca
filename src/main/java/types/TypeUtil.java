/*
 * These are reflection helpers. getRawClass reduces any generic Type to the Class used for
 * converter dispatch, recursing through parameterized and generic-array types. isSimpleType tests
 * a class against primitives, the eight wrappers and String.
 */
package types;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtil {

	private TypeUtil() {
	}

	/**
	 * 类型对应的 Class：Class 本身，泛型取其原始类型，泛型数组取对应的数组类
	 */
	public static Class getRawClass(Type type) {
		if (type instanceof Class) {
			return (Class) type;
		}
		if (type instanceof ParameterizedType) {
			return getRawClass(((ParameterizedType) type).getRawType());
		}
		if (type instanceof GenericArrayType) {
			Class component = getRawClass(((GenericArrayType) type).getGenericComponentType());
			// A zero-length array of the component class is made only to obtain its array Class;
			// for example, List<String>[] gives List[].class.
			return Array.newInstance(component, 0).getClass();
		}
		// TypeVariable and WildcardType, the other standard Type kinds, end here.
		throw new IllegalArgumentException("Unsupported type: " + type);
	}

	/**
	 * 基本类型、其包装类与 String 原样传递
	 */
	public static boolean isSimpleType(Class clzz) {
		// isPrimitive is also true for void.class, so void counts as simple.
		return clzz.isPrimitive() || clzz == String.class || clzz == Integer.class || clzz == Long.class
				|| clzz == Short.class || clzz == Byte.class || clzz == Float.class || clzz == Double.class
				|| clzz == Boolean.class || clzz == Character.class;
	}
}
