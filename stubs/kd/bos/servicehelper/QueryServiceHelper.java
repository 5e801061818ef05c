/*
 * Stand-in for the host platform's query service: the same rows as BusinessDataServiceHelper.load.
 */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		rows.addAll(Arrays.asList(BusinessDataServiceHelper.load(entityName, selectFields, filters)));
		return rows;
	}
}
