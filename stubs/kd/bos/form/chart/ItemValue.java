/*
 * Stand-in for the host platform's chart item: one named value.
 */
package kd.bos.form.chart;

public class ItemValue {
	private final String name;
	private final Number value;

	public ItemValue(String name, Number value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
