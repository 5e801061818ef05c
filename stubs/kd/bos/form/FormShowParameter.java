/*
 * Stand-in for the host platform's parameters of a form to show: form id, custom parameters, open
 * style and page id.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
	private String formId;
	private String appId;
	private String pageId;
	private boolean listentimerElapsed;
	private Map<String, Object> customParams = new HashMap<>();
	private final OpenStyle openStyle = new OpenStyle();

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/**
	 * This stub has no setter, so the app id is always null, unlike the platform's parameter,
	 * which takes one through setAppId.
	 */
	public String getAppId() {
		return appId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setListentimerElapsed(boolean listentimerElapsed) {
		this.listentimerElapsed = listentimerElapsed;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}
}
