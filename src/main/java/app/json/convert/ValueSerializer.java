/*
 * Turns a Java object into a JSON value by sending it to the first serializer that supports its
 * runtime class, so array order decides ties. A null object gives null.
 */
package app.json.convert;

public final class ValueSerializer {

	/**
	 * 依次尝试，BeanConverter 接受所有类型，放在最后
	 */
	private static final Serializer[] SERIALIZERS = { new PassThroughConverter(), new DateConverter(),
			new EnumConverter(), new ArrayConverter(), new CollectionConverter(), new BeanConverter() };

	private ValueSerializer() {
	}

	public static Object toJsonValue(Object obj) {
		if (obj == null) {
			return null;
		}
		for (Serializer serializer : SERIALIZERS) {
			if (serializer.supports(obj.getClass())) {
				return serializer.serialize(obj);
			}
		}
		return null;
	}
}
