/*
 * Stand-in for the host platform's record: field values by name for one entity.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.Named;

public class DynamicObject {
	private final String entityName;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(String entityName) {
		this.entityName = entityName;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : ((Number) value).longValue();
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * This stub always reads the "id" field, not the primary-key property of the entity's type.
	 */
	public Object getPkValue() {
		return get("id");
	}

	public Named getDataEntityType() {
		return () -> entityName;
	}
}
