/*
 * Converts a Java object into a JSON value; supports tells which classes an implementation takes.
 */
package app.json.convert;

/**
 * Java 对象转为 JSON 值（Map、List 或简单类型）
 */
public interface Serializer {
	Object serialize(Object obj);

	boolean supports(Class clzz);
}
