/*
 * Stand-in for the host platform's data model of a form: field values by name. Once the form is
 * open, each setValue fires the plug-in's propertyChanged.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormModel {
	private final Map<String, Object> values = new HashMap<>();
	AbstractFormPlugin listener;

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
		if (listener != null) {
			listener.propertyChanged(new PropertyChangedArgs(() -> name));
		}
	}
}
