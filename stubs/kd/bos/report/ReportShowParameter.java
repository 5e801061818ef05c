/*
 * Stand-in for the host platform's parameters of a report to show: its query and link flag.
 */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
	private ReportQueryParam queryParam;
	private boolean linkQuery;

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}

	public void setLinkQuery(boolean linkQuery) {
		this.linkQuery = linkQuery;
	}
}
