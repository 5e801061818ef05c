/*
 * Stand-in for the host platform's pie chart series: its slices.
 */
package kd.bos.form.chart;

public class PieSeries {
	private ItemValue[] data = new ItemValue[0];

	public ItemValue[] getData() {
		return data;
	}

	public void setData(ItemValue[] data) {
		this.data = data;
	}
}
