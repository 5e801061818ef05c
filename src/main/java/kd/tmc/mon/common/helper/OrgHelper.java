package kd.tmc.mon.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads an organisation's exchange-rate table and main currency from its bos_org record.
 */
public class OrgHelper {
	public static DynamicObject getExrateTable(long orgId) {
		DynamicObject org = loadOrg(orgId);
		return org == null ? null : org.getDynamicObject("exratetable");
	}

	/**
	 * The id of the organisation's main currency, or null when it has none.
	 */
	public static Long getMainCurrency(Long orgId) {
		DynamicObject org = loadOrg(orgId);
		DynamicObject currency = org == null ? null : org.getDynamicObject("currency");
		return currency == null ? null : (Long) currency.getPkValue();
	}

	private static DynamicObject loadOrg(Long orgId) {
		DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "id,currency,exratetable",
				new QFilter[] {new QFilter("id", "=", orgId)});
		return orgs.length > 0 ? orgs[0] : null;
	}
}
