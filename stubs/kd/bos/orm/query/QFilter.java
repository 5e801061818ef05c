/*
 * Stand-in for the host platform's query filter: a condition on one property, or two filters
 * joined by and/or, that tests a record in memory.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final QFilter left;
	private final QFilter right;

	public QFilter(String property, String cp, Object value) {
		this(property, cp, value, null, null);
	}

	private QFilter(String property, String cp, Object value, QFilter left, QFilter right) {
		this.property = property;
		this.cp = cp;
		this.value = value;
		this.left = left;
		this.right = right;
	}

	public QFilter and(QFilter other) {
		return new QFilter(null, "and", null, this, other);
	}

	public QFilter or(QFilter other) {
		return new QFilter(null, "or", null, this, other);
	}

	/**
	 * A dotted property walks references; a missing value matches only "not in".
	 */
	public boolean test(DynamicObject record) {
		if ("and".equals(cp)) {
			return left.test(record) && right.test(record);
		}
		if ("or".equals(cp)) {
			return left.test(record) || right.test(record);
		}
		Object actual = record;
		for (String name : property.split("\\.")) {
			actual = actual instanceof DynamicObject ? ((DynamicObject) actual).get(name) : null;
		}
		if (actual == null) {
			return "not in".equals(cp);
		}
		switch (cp) {
		case "=":
			return compare(actual, value) == 0;
		case ">":
			return compare(actual, value) > 0;
		case "<":
			return compare(actual, value) < 0;
		case ">=":
			return compare(actual, value) >= 0;
		case "in":
			return contains(actual);
		case "not in":
			return !contains(actual);
		// Any other operator, such as "<=", "!=" or "like", throws here, whereas the platform's
		// QFilter accepts them.
		default:
			throw new IllegalArgumentException(cp);
		}
	}

	private boolean contains(Object actual) {
		Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
		return values.stream().anyMatch(v -> compare(actual, v) == 0);
	}

	private static int compare(Object actual, Object expected) {
		if (actual instanceof DynamicObject && !(expected instanceof DynamicObject)) {
			actual = ((DynamicObject) actual).getPkValue();
		}
		if (actual instanceof Number && expected instanceof Number) {
			return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString()));
		}
		if (actual instanceof Date && expected instanceof Date) {
			return ((Date) actual).compareTo((Date) expected);
		}
		return String.valueOf(actual).compareTo(String.valueOf(expected));
	}
}
