/*
 * Turns a parsed JSON value into the target Type by handing it to the first converter whose
 * supports accepts the type's raw class. A null JSON value gives null before any converter is
 * asked.
 */
package app.json.convert;

import java.lang.reflect.Type;

import types.TypeUtil;

public final class ValueDeserializer {

	/**
	 * 依次尝试，BeanConverter 接受所有类型，放在最后
	 */
	private static final Deserializer[] DESERIALIZERS = { new PassThroughConverter(), new DateConverter(),
			new EnumConverter(), new ArrayConverter(), new CollectionConverter(), new BeanConverter() };

	private ValueDeserializer() {
	}

	public static Object fromJsonValue(Object json, Type type) {
		if (json == null) {
			return null;
		}
		// getRawClass throws IllegalArgumentException for a type variable or wildcard, so such a
		// target fails before any converter is tried.
		Class rawClass = TypeUtil.getRawClass(type);
		for (Deserializer deserializer : DESERIALIZERS) {
			if (deserializer.supports(rawClass)) {
				return deserializer.deserialize(json, type);
			}
		}
		return null;
	}
}
