package kd.tmc.mon.formplugin.index;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.mon.common.helper.BaseDataHelper;

/**
 * Methods shared by the monitoring cards: organisations, currency names, number format, currency
 * conversion and the pie chart.
 */
public class CommonMethodsPlugin extends AbstractFormPlugin {
	/**
	 * The organisations the user may see in mon_fundflow, or null when there are none.
	 */
	protected List<Long> getOrgList() {
		List<Long> orgList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),
				"mon", "mon_fundflow", "47150e89000000ac");
		return orgList.isEmpty() ? null : orgList;
	}

	/**
	 * The currency's values of the given properties, joined; empty when there is no such currency.
	 */
	protected String getCurrencyName(Long currencyId, String[] properties) {
		DynamicObject[] currencies = BusinessDataServiceHelper.load("bd_currency", String.join(",", properties),
				new QFilter[] {new QFilter("id", "=", currencyId)});
		return Arrays.stream(currencies).flatMap(currency -> Arrays.stream(properties).map(currency::getString))
				.collect(Collectors.joining());
	}

	protected String getNumberFormat(BigDecimal amount) {
		return new DecimalFormat("#,##0.00").format(amount);
	}

	/**
	 * The sum of each amount converted to the aim currency by the rates of the exratetable field.
	 * When a currency has no rate, the check shows a tip naming the card and the sum is zero.
	 */
	protected BigDecimal diffCurrencyToMainCurrency(Map<Long, BigDecimal> currencyMoney, Long aimCurrency, String cardName) {
		BigDecimal total = BigDecimal.ZERO;
		Long exRateTableId = Optional.ofNullable((DynamicObject) getModel().getValue("exratetable")).map(v -> v.getLong("id")).orElse(0L);
		Date date = new Date();
		if (!BaseDataHelper.verifyExchangeRateCard(new ArrayList<>(currencyMoney.keySet()), aimCurrency, exRateTableId, date, cardName, this)) {
			return total;
		}
		for (Map.Entry<Long, BigDecimal> entry : currencyMoney.entrySet()) {
			total = total.add(entry.getValue().multiply(BaseDataHelper.getExchangeRate(entry.getKey(), aimCurrency, exRateTableId, date)));
		}
		return total;
	}

	/**
	 * Redraws the type + "piechart" control in ten-thousands: the main currency, the largest
	 * foreign currency converted to it, and what is left of the total as "其他".
	 */
	protected void drawPiechart(Long currency, BigDecimal mainMoney, Object currencyPk, BigDecimal notMainMoney,
			BigDecimal totalMoney, String type, String cardName) {
		Map<Long, BigDecimal> notMainCurrencyMoney = new HashMap<>();
		if (currencyPk != null) {
			notMainCurrencyMoney.put((Long) currencyPk, notMainMoney);
		}
		BigDecimal notMainMoneyConverted = diffCurrencyToMainCurrency(notMainCurrencyMoney, currency, cardName);
		BigDecimal otherMoney = totalMoney.subtract(mainMoney).subtract(notMainMoneyConverted);
		PieChart pieChart = getView().getControl(type + "piechart");
		pieChart.clearData();
		pieChart.createPieSeries(cardName).setData(new ItemValue[] {
				new ItemValue(getCurrencyName(currency, new String[] {"name"}), toTenThousand(mainMoney)),
				new ItemValue(getCurrencyName((Long) currencyPk, new String[] {"name"}), toTenThousand(notMainMoneyConverted)),
				new ItemValue(ResManager.loadKDString("其他","CommonMethodsPlugin_0","tmc-mon-formplugin",new Object[0]), toTenThousand(otherMoney))});
	}

	private BigDecimal toTenThousand(BigDecimal money) {
		return money.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP);
	}
}
