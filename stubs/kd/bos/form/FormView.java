/*
 * Stand-in for the host platform's form view: opens a form from its form file on the class path,
 * creates its plug-in and fires the opening events, and keeps the tips and the forms it shows.
 */
package kd.bos.form;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import kd.bos.form.chart.PieChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView {
	private final FormModel model = new FormModel();
	private final Map<String, Control> controls = new LinkedHashMap<>();
	private final FormShowParameter formShowParameter = new FormShowParameter();
	private final String pageId = UUID.randomUUID().toString().replace("-", "");
	private final List<String> tips = new ArrayList<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();

	/**
	 * Fields with an empty value start as null, and true/false become Boolean.
	 */
	public static FormView open(String formId) throws Exception {
		Properties form = new Properties();
		try (InputStream in = FormView.class.getResourceAsStream("/" + formId + ".properties")) {
			form.load(in);
		}
		FormView view = new FormView();
		for (String key : form.stringPropertyNames()) {
			String value = form.getProperty(key);
			if ("labels".equals(key)) {
				for (String label : value.split(",")) {
					view.controls.put(label, new Label(label));
				}
			} else if ("piechart".equals(key)) {
				view.controls.put(value, new PieChart(value));
			} else if (!"plugin".equals(key)) {
				boolean isBoolean = "true".equals(value) || "false".equals(value);
				view.model.setValue(key, value.isEmpty() ? null : isBoolean ? Boolean.valueOf(value) : value);
			}
		}
		AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(form.getProperty("plugin")).newInstance();
		plugin.setView(view);
		EventObject e = new EventObject(view);
		plugin.registerListener(e);
		plugin.afterCreateNewData(e);
		plugin.beforeBindData(e);
		view.model.listener = plugin;
		return view;
	}

	public FormModel getModel() {
		return model;
	}

	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(key);
	}

	public Map<String, Control> getControls() {
		return controls;
	}

	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public String getPageId() {
		return pageId;
	}

	/**
	 * This only records the text for getTips; the platform's view shows it to the user as a
	 * notification.
	 */
	public void showTipNotification(String text) {
		tips.add(text);
	}

	public List<String> getTips() {
		return tips;
	}

	/**
	 * This only records the parameter for getShownForms; the platform's view opens the form.
	 */
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
	}

	public List<FormShowParameter> getShownForms() {
		return shownForms;
	}
}
