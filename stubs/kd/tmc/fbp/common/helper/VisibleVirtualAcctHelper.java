/*
 * Stand-in for the treasury base platform's virtual account helper.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class VisibleVirtualAcctHelper {
	/**
	 * Leaves out journals of online and offline virtual sub-accounts.
	 */
	public static QFilter notVirtualAcctQfTOBankJournal() {
		return new QFilter("accountbank.virtualtype", "not in", new String[] {"online", "offline"});
	}
}
