/*
 * Stand-in for the treasury base platform's organisation helper: the login organisation, and a
 * plain permission check that grants every organisation in the store.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcOrgDataHelper {
	public static long getCurrentOrgId() {
		return RequestContext.get().getOrgId();
	}

	public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entityNum, String permItem) {
		return Arrays.stream(BusinessDataServiceHelper.load("bos_org", "id", new QFilter[0]))
				.map(org -> (Long) org.getPkValue()).collect(Collectors.toList());
	}
}
