/*
 * Stand-in for the host platform's pie chart control: the series drawn since it was last cleared.
 */
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class PieChart extends Control {
	private final List<PieSeries> series = new ArrayList<>();

	public PieChart(String key) {
		super(key);
	}

	public void clearData() {
		series.clear();
	}

	public PieSeries createPieSeries(String name) {
		PieSeries pieSeries = new PieSeries();
		series.add(pieSeries);
		return pieSeries;
	}

	public List<PieSeries> getSeries() {
		return series;
	}
}
