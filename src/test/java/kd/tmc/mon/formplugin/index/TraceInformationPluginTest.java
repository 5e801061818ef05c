/*
 * Each test opens mon_traceinformation on records saved through BusinessDataServiceHelper, then
 * checks the card's label texts, joined with "|" in control order, and its pie slices, all in
 * ten-thousands. setUp empties the store and signs in organisation 100, whose main currency is CNY
 * and whose rate table is table. It also saves a plain account and one with a bank interface.
 * Helpers save field-name/value pairs with dates counted in days from today. Tests then set model
 * values, switch organisation or click to make the card recompute.
 */
package kd.tmc.mon.formplugin.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.chart.PieChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Opens the card as the host does, on records saved to the store with dates relative to today.
 */
public class TraceInformationPluginTest {
	private DynamicObject cny;
	private DynamicObject usd;
	/**
	 * The organisation's exchange-rate table; rate() writes every rate into it.
	 */
	private DynamicObject table;
	private DynamicObject plain;
	/**
	 * Differs from plain only by issetbankinterface = 1.
	 */
	private DynamicObject direct;

	@Before
	public void setUp() {
		// Emptying the store first keeps records from one test out of the next.
		BusinessDataServiceHelper.clear();
		RequestContext.get().setOrgId(100L);
		cny = save("bd_currency", "id", 1L, "name", "人民币", "sign", "¥");
		usd = save("bd_currency", "id", 2L, "name", "美元", "sign", "$");
		table = save("bd_exratetable", "id", 1L);
		save("bos_org", "id", 100L, "currency", cny, "exratetable", table);
		// Arguments are id, inneracct, isvirtual, issetbankinterface, virtualtype.
		plain = account(1L, 0L, 0L, 0L, null);
		direct = account(3L, 0L, 0L, 1L, null);
	}

	@Test
	public void openingShowsTheMonthInTenThousands() throws Exception {
		DynamicObject eur = save("bd_currency", "id", 3L, "name", "欧元", "sign", "€");
		rate(usd, "6", -30);
		rate(usd, "7", 0);
		// Dated tomorrow, so it is not yet effective; the newest rate effective today is 7, which
		// replaces the older 6.
		rate(usd, "9", 1);
		rate(eur, "8", 0);
		journal(plain, cny, "30000", "0", 0);
		journal(plain, usd, "0", "1000", 0);
		journal(plain, eur, "100", "0", 0);
		bill("cdm_payablebill", "20000", null);
		bill("cdm_receivablebill", "5000", "endorsed");
		bill("cdm_receivablebill", "9999", "registered");
		FormView view = FormView.open("mon_traceinformation");
		// Total 30000 + 1000 USD × 7 + 100 EUR × 8 = 37800, i.e. 3.78. Income is 30000 + 800 =
		// 3.08 and payment is 7000 = 0.70. The payable bill counts as incoming (2.00), the
		// endorsed receivable as outgoing (0.50), and the registered receivable is left out; bills
		// are not part of the total.
		assertEquals("¥3.78|收入资金(2笔)|支出资金(1笔)|收入票据(1张)|支出票据(1张)|¥3.08|¥0.70|¥2.00|¥0.50", texts(view));
		// CNY 30000 = 3.00, USD converted 7000 = 0.70, and the rest 3.78 − 3.00 − 0.70 = 0.08.
		assertEquals("[人民币=3.00, 美元=0.70, 其他=0.08]", slices(view));
	}

	@Test
	public void changingAFilterRecomputes() throws Exception {
		journal(plain, cny, "10000", "0", 0);
		journal(plain, cny, "20000", "0", -1);
		journal(direct, cny, "40000", "0", 0);
		save("bei_transdetail", "company", 100L, "accountbank", plain, "currency", cny, "debitamount", new BigDecimal("80000"), "bizdate", day(0));
		save("bei_transdetail", "company", 100L, "accountbank", direct, "currency", cny, "creditamount", new BigDecimal("160000"), "bizdate", day(0));
		FormView view = FormView.open("mon_traceinformation");
		// All three journals count: 10000 + 20000 + 40000 = 70000.
		assertEquals("¥7.00", text(view, "summoney"));
		view.getModel().setValue("querycycle", "date");
		// With the date cycle the journal created yesterday drops out: 10000 + 40000 = 50000.
		assertEquals("¥5.00", text(view, "summoney"));
		view.getModel().setValue("datasource", "bankbalance");
		// On transaction details, the 160000 credit counts as income and the 80000 debit as
		// payment, the reverse of the journals; bill labels stay null.
		assertEquals("¥24.00|收入资金(1笔)|支出资金(1笔)|null|null|¥16.00|¥8.00|null|null", texts(view));
		view.getModel().setValue("datasource", "directconnacct");
		// 170000 is the plain account's journal from today (10000) plus the direct account's
		// 160000 credit detail.
		assertEquals("¥17.00|收入资金(2笔)|null|null|null|¥17.00|null|null|null", texts(view));
	}

	@Test
	public void clickingTheTotalShowsTheFundFlowReport() throws Exception {
		FormView view = FormView.open("mon_traceinformation");
		view.<Control>getControl("summoney").click();
		FormShowParameter shown = view.getShownForms().get(0);
		assertEquals("mon_fundflow", shown.getFormId());
		assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
		// The report's page id is this view's page id with "fromtrace" appended.
		assertEquals(view.getPageId() + "fromtrace", shown.getPageId());
		assertEquals("{exratetable=1, filter_currencyunit=10000}", shown.getCustomParams().toString());
		// The filter items are compared in the order they were added.
		assertEquals("{filter_stadimension=01, filter_staperiod=04, filter_queryway=org, filter_org=[100], filter_repcurrency=1,"
				+ " exratetable=1, datasource=bankjournal, statsinneracct=false}",
				((ReportShowParameter) shown).getQueryParam().getFilter().getFilterItems().toString());
	}

	@Test
	public void checksStopTheCard() throws Exception {
		// Organisation 200 has a rate table but no main currency.
		save("bos_org", "id", 200L, "exratetable", table);
		journal(plain, usd, "10000", "0", 0);
		RequestContext.get().setOrgId(200L);
		FormView view = FormView.open("mon_traceinformation");
		assertEquals(Collections.singletonList("请设置组织本位币种"), view.getTips());
		// The missing-currency tip stops the card before any label is filled.
		assertEquals(null, text(view, "summoney"));
		RequestContext.get().setOrgId(100L);
		view = FormView.open("mon_traceinformation");
		// USD has no rate in table 1, so the tip names the card and the currency, and no label or
		// slice is drawn.
		assertTrue(view.getTips().get(0).contains("交易信息") && view.getTips().get(0).contains("美元"));
		assertEquals("null|null|null|null|null|null|null|null|null", texts(view));
		assertEquals("", slices(view));
		DynamicObject chosen = save("bd_exratetable", "id", 2L);
		save("bd_exrate", "exratetable", chosen, "currency", usd, "tocurrency", cny, "rate", new BigDecimal("7"), "effectdate", day(0));
		view.getModel().setValue("exratetable", chosen);
		// Choosing table 2 in the model makes the card use its rate: 10000 × 7 = 70000.
		assertEquals("¥7.00|收入资金(1笔)|null|null|null|¥7.00|null|null|null", texts(view));
	}

	@Test
	public void innerAndVirtualAccountsRoundingAndPacking() throws Exception {
		DynamicObject inner = account(2L, 1L, 0L, 0L, null);
		journal(plain, cny, "0", "12350", 0);
		journal(inner, cny, "50000", "0", 0);
		journal(account(4L, 0L, 1L, 0L, null), cny, "1000000", "0", 0);
		journal(account(5L, 0L, 0L, 0L, "online"), cny, "2000000", "0", 0);
		bill("cdm_receivablebill", "10000", "endorsed");
		FormView view = FormView.open("mon_traceinformation");
		// Only the plain account's 12350 credit counts: 1.235 rounds half-up to 1.24. Inner,
		// virtual and online-type accounts are left out. The filled count and amount labels come
		// first, and the unused ones stay null at the end.
		assertEquals("¥1.24|支出资金(1笔)|支出票据(1张)|null|null|¥1.24|¥1.00|null|null", texts(view));
		view.getModel().setValue("statsinneracct", true);
		// Counting inner accounts adds the 50000 debit: 62350 gives 6.24, and income is 5.00. The
		// virtual and online accounts are still left out.
		assertEquals("¥6.24|收入资金(1笔)|支出资金(1笔)|支出票据(1张)|null|¥5.00|¥1.24|¥1.00|null", texts(view));
	}

	/**
	 * fields alternates a field name with its value.
	 */
	private static DynamicObject save(String entityName, Object... fields) {
		DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
		for (int i = 0; i < fields.length; i += 2) {
			record.set((String) fields[i], fields[i + 1]);
		}
		BusinessDataServiceHelper.save(record);
		return record;
	}

	private static DynamicObject account(Long id, Long inneracct, Long isvirtual, Long issetbankinterface, String virtualtype) {
		// Every account gets finorgtype 2.
		return save("am_accountbank", "id", id, "inneracct", inneracct, "isvirtual", isvirtual,
				"issetbankinterface", issetbankinterface, "finorgtype", 2L, "virtualtype", virtualtype);
	}

	private void rate(DynamicObject currency, String rate, int days) {
		// Every rate converts to CNY, in the organisation's table.
		save("bd_exrate", "exratetable", table, "currency", currency, "tocurrency", cny, "rate", new BigDecimal(rate), "effectdate", day(days));
	}

	private static void journal(DynamicObject account, DynamicObject currency, String debit, String credit, int createdDays) {
		// Every journal belongs to organisation 100 and is booked today; only the creation time
		// moves by createdDays.
		save("cas_bankjournal", "org", 100L, "accountbank", account, "currency", currency, "debitamount", new BigDecimal(debit),
				"creditamount", new BigDecimal(credit), "bookdate", day(0), "createtime", day(createdDays));
	}

	private void bill(String entityName, String amount, String status) {
		// Bills are in CNY, issued today, and the payable bill is saved with a null status.
		save(entityName, "company", 100L, "currency", cny, "amount", new BigDecimal(amount), "issuedate", day(0), "draftbillstatus", status);
	}

	private static Date day(int days) {
		return DateUtils.getNextDay(DateUtils.getCurrentDate(), days);
	}

	private static String text(FormView view, String key) {
		return view.<Label>getControl(key).getText();
	}

	private static String texts(FormView view) {
		// Only labels count, in the view's control order, and a label with no text shows as
		// "null".
		return view.getControls().values().stream().filter(control -> control instanceof Label)
				.map(control -> ((Label) control).getText()).map(String::valueOf).collect(Collectors.joining("|"));
	}

	private static String slices(FormView view) {
		// Gives "" when the chart has no series.
		return view.<PieChart>getControl("tracepiechart").getSeries().stream()
				.map(series -> Arrays.toString(series.getData())).collect(Collectors.joining());
	}
}
