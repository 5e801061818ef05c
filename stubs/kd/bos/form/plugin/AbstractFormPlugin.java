/*
 * Stand-in for the host platform's form plug-in base: empty event handlers and access to the view
 * that created the plug-in.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormModel;
import kd.bos.form.FormView;
import kd.bos.form.control.events.ClickListener;

public abstract class AbstractFormPlugin {
	private FormView view;

	public void setView(FormView view) {
		this.view = view;
	}

	public FormView getView() {
		return view;
	}

	public FormModel getModel() {
		return view.getModel();
	}

	public void addClickListeners(String... keys) {
		for (String key : keys) {
			view.getControl(key).addClickListener((ClickListener) this);
		}
	}

	public void registerListener(EventObject e) {
	}

	public void beforeBindData(EventObject e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void propertyChanged(PropertyChangedArgs e) {
	}

	public void click(EventObject evt) {
	}
}
