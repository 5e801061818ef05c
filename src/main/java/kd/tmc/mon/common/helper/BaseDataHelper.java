package kd.tmc.mon.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Exchange rates from the bd_exrate records of an exchange-rate table.
 */
public class BaseDataHelper {
	/**
	 * 1 for the same currency, else the rate of the table's newest record from one currency to the
	 * other that is effective on the date, else null.
	 */
	public static BigDecimal getExchangeRate(Long currencyId, Long toCurrencyId, Long exRateTableId, Date date) {
		if (currencyId.equals(toCurrencyId)) {
			return BigDecimal.ONE;
		}
		QFilter tableQf = new QFilter("exratetable", "=", exRateTableId);
		QFilter effectQf = new QFilter("effectdate", "<", date).or(new QFilter("effectdate", "=", date));
		DynamicObject[] exrates = BusinessDataServiceHelper.load("bd_exrate", "rate,effectdate", new QFilter[] {tableQf,
				new QFilter("currency", "=", currencyId), new QFilter("tocurrency", "=", toCurrencyId), effectQf});
		return Arrays.stream(exrates).max(Comparator.comparing(exrate -> (Date) exrate.get("effectdate")))
				.map(exrate -> exrate.getBigDecimal("rate")).orElse(null);
	}

	/**
	 * False, with a tip that names the card and the currencies, when a currency has no rate to the
	 * aim currency.
	 */
	public static boolean verifyExchangeRateCard(List<Long> currencyIds, Long aimCurrency, Long exRateTableId, Date date,
			String cardName, AbstractFormPlugin plugin) {
		List<Long> noRateIds = currencyIds.stream().filter(id -> getExchangeRate(id, aimCurrency, exRateTableId, date) == null)
				.collect(Collectors.toList());
		if (noRateIds.isEmpty()) {
			return true;
		}
		String names = Arrays.stream(BusinessDataServiceHelper.load("bd_currency", "name",
				new QFilter[] {new QFilter("id", "in", noRateIds)})).map(currency -> currency.getString("name"))
				.collect(Collectors.joining("、"));
		plugin.getView().showTipNotification(ResManager.loadKDString("%1$s：币种%2$s没有到本位币的汇率，请先维护汇率。",
				"BaseDataHelper_0", "tmc-mon-common", cardName, names));
		return false;
	}
}
