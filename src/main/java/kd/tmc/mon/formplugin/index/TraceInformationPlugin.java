/*
 * Builds a transaction-information dashboard card that totals bank movements and commercial bills
 * for the organisations from getOrgList, over the current day or month, and shows the results in
 * the main currency of the current organisation. propertyChanged and afterCreateNewData both
 * recompute through getSumMoney. getSumMoney calls sumMoney for bank flows (journals, transaction
 * details or both, chosen by the datasource field) and inOutMoneyCountBill for payable and
 * endorsed receivable bills, then fills a total label, a pie chart and four in/out label pairs.
 * Every amount shown is divided by 10000 and rounded to two places. Clicking the total opens the
 * mon_fundflow report with the same filters.
 */
package kd.tmc.mon.formplugin.index;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.mon.common.helper.BaseDataHelper;
import kd.tmc.mon.common.helper.OrgHelper;

/**
 * Inherits getOrgList, getCurrencyName, getNumberFormat, drawPiechart and
 * diffCurrencyToMainCurrency from CommonMethodsPlugin; each recalculation reads the querycycle,
 * statsinneracct, exratetable and datasource fields straight from the model.
 */
public class TraceInformationPlugin extends CommonMethodsPlugin implements ClickListener {
	/**
	 * Localised card title, passed to the pie chart, the exchange-rate check and every currency
	 * conversion so that their messages name this card.
	 */
	private String cardName = ResManager.loadKDString("交易信息","TraceInformationPlugin_0","tmc-mon-formplugin",new Object[0]);
	/**
	 * Registers clicks on the summoney label so that click can open the report, and turns on
	 * timer-elapsed events for the form.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[]{"summoney"});
		getView().getFormShowParameter().setListentimerElapsed(true);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}
	
	/**
	 * A change to any of the four filter fields triggers a full recalculation. The start date
	 * always comes from querycycle in the model, even when another field changed.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		Date beginDate;
		String propName = e.getProperty().getName();
		switch (propName) {
		case "querycycle":
		case "statsinneracct":
		case "exratetable":
		case "datasource":
			String queryCycle = (String) getView().getModel().getValue("querycycle");
			beginDate = getDateByQueryCycle(queryCycle);
			getSumMoney(beginDate);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fills the exchange-rate table from the login organisation before the first calculation. The
	 * first start date is fixed at the first day of the month, whatever querycycle holds.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		getView().getFormShowParameter().getAppId();
		long orgId =  RequestContext.get().getOrgId();
		getModel().setValue("exratetable", OrgHelper.getExrateTable(orgId));
		Date beginDate = this.getDateByQueryCycle("month");
		getSumMoney(beginDate);
	}
	
	//统计资金总额
	private void getSumMoney(Date beginDate) {
		// A null organisation list means there is nothing to total, so every label keeps its
		// previous text.
		List<Long> orgList = getOrgList();
		if (orgList == null) {
			return;
		}
		QFilter orgFilter = new QFilter("company","in",orgList.toArray());
		// The reporting currency is the main currency of the current organisation, not of each
		// organisation in the list. An id of 0 is handled the same as a missing one: a tip is
		// shown and nothing is drawn.
		Long currency = OrgHelper.getMainCurrency(TmcOrgDataHelper.getCurrentOrgId());
		if(currency == null || "0".equals(String.valueOf(currency))) {
			getView().showTipNotification(ResManager.loadKDString("请设置组织本位币种","TraceInformationPlugin_1","tmc-mon-formplugin",new Object[0]));
			return ;
		}
		HashMap<String, Object> returnData = sumMoney(orgList, currency, beginDate);
		// sumMoney returns null when the exchange-rate check fails. The method then stops, and the
		// card keeps its earlier figures.
		if (returnData == null) {
			return;
		}
		BigDecimal sumMoneyUnit = (BigDecimal) returnData.get("sumMoney");
		BigDecimal sumMoney = null;
		// Converts to units of ten thousand, rounded half-up. For example 1234567 becomes 123.46.
		// A zero or missing total skips the division and falls through to the zero case below.
		if (null != sumMoneyUnit && sumMoneyUnit.compareTo(BigDecimal.ZERO) != 0) {
			sumMoney = sumMoneyUnit.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP);
		}
		if (sumMoney == null) {
			// Both the raw total and the displayed total become zero, so the pie chart gets a
			// non-null grand total.
			sumMoneyUnit = sumMoney = BigDecimal.ZERO;
		}
		Label label = this.getView().getControl("summoney");
		label.setText(getCurrencyName(currency, new String[] {"sign"}) + getNumberFormat(sumMoney == null ? BigDecimal.ZERO : sumMoney));
		BigDecimal sumMoneyMainCurrency = (BigDecimal) returnData.get("MainCurrencyMoney");
		if (sumMoneyMainCurrency == null) {
			sumMoneyMainCurrency = BigDecimal.ZERO;
		}
		// This is the unconverted sum of the largest foreign currency, read from
		// currencyTotalMoney. With no foreign rows it is null and is replaced by zero.
		BigDecimal sumMoneyNotMainCurrency =  (BigDecimal)returnData.get("maxCurrencyMoney");
		if (sumMoneyNotMainCurrency == null) {
			sumMoneyNotMainCurrency = BigDecimal.ZERO;
		}
		Object currencyPk = returnData.get("currencyMaxId");
 		drawPiechart(currency, sumMoneyMainCurrency, currencyPk, sumMoneyNotMainCurrency, sumMoneyUnit,"trace",cardName);
		
 		BigDecimal incount = (BigDecimal) returnData.get("incount");
 		BigDecimal outcount = (BigDecimal) returnData.get("outcount");
 		BigDecimal inTotal = (BigDecimal) returnData.get("inTotal");
 		BigDecimal outTotal = (BigDecimal) returnData.get("outTotal");
 		Label intotal = this.getView().getControl("intotal");
 		Label outtotal = this.getView().getControl("outtotal");
 		Label inticket = this.getView().getControl("inticket");
 		Label outticket = this.getView().getControl("outticket");
 	    Label[] labels = new Label[]{intotal,outtotal,inticket,outticket};
 	    Label intotalsum = this.getView().getControl("intotalsum");
 		Label outtotalsum = this.getView().getControl("outtotalsum");
 		Label inticketsum = this.getView().getControl("inticketsum");
 		Label outticketsum = this.getView().getControl("outticketsum");
 		Label[] labelsums = new Label[]{intotalsum,outtotalsum,inticketsum,outticketsum};
 		String unit = ResManager.loadKDString("张","TraceInformationPlugin_2","tmc-mon-formplugin",new Object[0]);
 		String unitCapital = ResManager.loadKDString("笔","TraceInformationPlugin_3","tmc-mon-formplugin",new Object[0]);
 		// flag is the next free slot in the label pairs. Only non-zero categories take a slot, so
 		// the visible rows pack to the top in the order bank in, bank out, payable bills,
 		// receivable bills. At most four increments are possible, so the index stays within 0..3.
 		int flag = 0;
 		if (incount != null && incount.compareTo(BigDecimal.ZERO) != 0) {
 			labels[flag].setText(new StringBuilder(ResManager.loadKDString("收入资金","TraceInformationPlugin_4","tmc-mon-formplugin",new Object[0])).append("(")
 					.append(incount).append(unitCapital).append(")").toString());
 			// The count and amount use the keys incount and inTotal from sumMoney. There these
 			// keys hold the count and converted total of rows with a non-zero debit side.
 			labelsums[flag].setText(getCurrencyName(currency, new String[] {"sign"}) + getNumberFormat(inTotal.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP)));
 			flag++;
 		}
 		if (outcount != null && outcount.compareTo(BigDecimal.ZERO) != 0) {
 			labels[flag].setText(new StringBuilder(ResManager.loadKDString("支出资金","TraceInformationPlugin_5","tmc-mon-formplugin",new Object[0])).append("(").append(outcount).append(unitCapital).append(")").toString());
 			labelsums[flag].setText(getCurrencyName(currency, new String[] {"sign"}) + getNumberFormat(outTotal.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP)));
 			flag++;
 		}
 		HashMap<String, BigDecimal> dataMap = inOutMoneyCountBill(orgFilter, currency , beginDate);
 		BigDecimal payCount = dataMap.get("payCount");
 		BigDecimal recCount = dataMap.get("recCount");
 		BigDecimal payTotal = dataMap.get("payTotal");
 		BigDecimal recTotal = dataMap.get("recTotal");
 		// payCount and payTotal come from cdm_payablebill, and recCount and recTotal from endorsed
 		// cdm_receivablebill records. Each is shown with the label text written on its line.
 		if (payCount != null && payCount.compareTo(BigDecimal.ZERO) != 0) {
 			labels[flag++].setText(new StringBuilder(ResManager.loadKDString("收入票据","TraceInformationPlugin_6","tmc-mon-formplugin",new Object[0])).append("(").append(payCount).append(unit).append(")").toString());
 			labelsums[flag - 1].setText(getCurrencyName(currency, new String[] {"sign"}) + getNumberFormat(payTotal.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP)));
 		}
 		if (recCount != null && recCount.compareTo(BigDecimal.ZERO) != 0) {
 			labels[flag++].setText(new StringBuilder(ResManager.loadKDString("支出票据","TraceInformationPlugin_7","tmc-mon-formplugin",new Object[0])).append("(").append(recCount).append(unit).append(")").toString());
 			labelsums[flag - 1].setText(getCurrencyName(currency, new String[] {"sign"}) + getNumberFormat(recTotal.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP)));
 		}
 		// Blanks every slot no category used. When all four are filled, flag is 4 and the loop
 		// does nothing.
 		for (int i = flag; i <= 3; i++) {
 			labels[i].setText(null);
 			labelsums[i].setText(null);
 		}
	}
	//根据查询周期
	private HashMap<String, BigDecimal> inOutMoneyCountBill(QFilter orgFilter, Long currency, Date beginDate) {
		// The issue date must fall in the range from beginDate (inclusive, built as "greater or
		// equal") to getCalendarEndTime (exclusive). The same range is used for both bill types.
		QFilter begQf = (new QFilter("issuedate", ">", beginDate)).or(new QFilter("issuedate", "=", beginDate));
		QFilter endQf = new QFilter("issuedate", "<", getCalendarEndTime());
		DynamicObject[] payablebills = BusinessDataServiceHelper.load("cdm_payablebill",
				"id,currency,amount", new QFilter[] {orgFilter,begQf.and(endQf)});
		HashMap<Long, BigDecimal> payTotalMoney = new HashMap<Long, BigDecimal>();
		HashMap<Long, BigDecimal> recTotalMoney = new HashMap<Long, BigDecimal>();
		BigDecimal recCount = BigDecimal.ZERO;
		BigDecimal payCount = BigDecimal.ZERO;
		// Amounts are summed per currency id, and records with no currency are skipped entirely,
		// so they add neither amount nor count. The count grows by one for each counted bill.
		if (payablebills != null && payablebills.length >0) {
			for (DynamicObject payablebill : payablebills) {
				DynamicObject currencyData = payablebill.getDynamicObject("currency");
				if (currencyData != null) {
					Long currencyId = (Long) payablebill.getDynamicObject("currency").getPkValue();
					BigDecimal amount = payablebill.getBigDecimal("amount");
					BigDecimal sumMoney = payTotalMoney.get(currencyId);
					if (sumMoney == null) {
						sumMoney = amount;
						payTotalMoney.put(currencyId, sumMoney);
					} else {
						sumMoney = sumMoney.add(amount);
						payTotalMoney.put(currencyId, sumMoney);
					}
					payCount = payCount.add(BigDecimal.ONE);
				}
			}
		}
		// Only receivable bills whose draftbillstatus is endorsed are counted. Payable bills have
		// no status filter.
		QFilter receiveQf = new QFilter("draftbillstatus", "=", "endorsed");
		//endorsed ：已背书
		DynamicObject[] receivebills = BusinessDataServiceHelper.load("cdm_receivablebill","id,currency,amount",
				new QFilter[] {orgFilter,receiveQf,begQf.and(endQf)});
		if (receivebills != null && receivebills.length >0) {
			for (DynamicObject receivebill : receivebills) {
				DynamicObject currencyData = receivebill.getDynamicObject("currency");
				if (currencyData != null) {
					Long currencyId = (Long) receivebill.getDynamicObject("currency").getPkValue();
					BigDecimal amount = receivebill.getBigDecimal("amount");
					BigDecimal sumMoney = recTotalMoney.get(currencyId);
					if (sumMoney == null) {
						sumMoney = amount;
						recTotalMoney.put(currencyId, sumMoney);
					} else {
						sumMoney = sumMoney.add(amount);
						recTotalMoney.put(currencyId, sumMoney);
					}
					recCount = recCount.add(BigDecimal.ONE);
				}
			}
		}
		// The per-currency maps are converted to the target currency by the inherited
		// diffCurrencyToMainCurrency. The counts need no conversion.
		BigDecimal payTotal = diffCurrencyToMainCurrency(payTotalMoney,currency,cardName);
		BigDecimal recTotal = diffCurrencyToMainCurrency(recTotalMoney,currency,cardName);
		HashMap<String, BigDecimal> returnData = new HashMap<String, BigDecimal>();
		returnData.put("payCount", payCount);
		returnData.put("recCount", recCount);
		returnData.put("payTotal", payTotal);
		returnData.put("recTotal", recTotal);
		return returnData;
	}
	
	/**
	 * Exclusive end of the query range. For "date" it is the day after today; for any other value
	 * it is the first day of next month. Paired with getDateByQueryCycle, "date" covers today only
	 * and "month" covers the whole current month.
	 */
	private Date getCalendarEndTime() {
		Object querycycle = getModel().getValue("querycycle");
		Date endDate = null;
		Date currDate = DateUtils.getCurrentDate();
		if ("date".equals(String.valueOf(querycycle))) {
			endDate = DateUtils.getNextDay(currDate, 1);
        } else {
        	endDate = DateUtils.getFirstDayOfMonth(DateUtils.getNextMonth(currDate, 1));
        }
		return endDate;
	}
	
	//sum money 根据查询周期
	private HashMap<String, Object> sumMoney(List<Long> orgList, Long aimCurrency, Date beginDate) {
		// Bank rows are filtered by createtime when querycycle is "date" and by bookdate
		// otherwise. Both use an inclusive start and an exclusive end.
		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		BigDecimal total = BigDecimal.ZERO;
		BigDecimal mainCurrencyMoney = BigDecimal.ZERO;
		
		List<QFilter> baseFilters = new ArrayList<QFilter>(2);
		QFilter begindateQf = null;
		QFilter enddateQf = null;
		Object querycycle = getModel().getValue("querycycle");
		if (querycycle != null && "date".equals(querycycle)) {
			begindateQf = new QFilter("createtime", ">=", beginDate);
			enddateQf = new QFilter("createtime", "<", getCalendarEndTime());
		}else {
			begindateQf = new QFilter("bookdate", ">=", beginDate);
			enddateQf = new QFilter("bookdate", "<", getCalendarEndTime());
		}
		boolean statsInnerAcct = (boolean) getModel().getValue("statsinneracct");
		// When inner accounts are excluded, the rows are limited to bank accounts whose inneracct
		// is 0. The result is an id list passed as an accountbank "in" filter to both queries.
		if (!statsInnerAcct) {
			QFilter acctFilter = new QFilter("inneracct","=", 0L);
			DynamicObjectCollection accts = QueryServiceHelper.query("am_accountbank", "id",
					new QFilter[] { acctFilter });
			List<Long> acctIds = accts.stream().map(e -> {
				return e.getLong("id");
			}).collect(Collectors.toList());
			QFilter innerAcctFilter = new QFilter("accountbank","in",acctIds);
			baseFilters.add(innerAcctFilter);
		}
		Long exRateTableId = Optional.ofNullable(((DynamicObject)getModel().getValue("exratetable"))).
				map(v -> {return v.getLong("id");}).orElse(0L);
		String dataSource = (String) getView().getModel().getValue("datasource");
		List<DynamicObject> finalData = new ArrayList<>(10);
		// "bankjournal" loads journals only and "bankbalance" loads transaction details only.
		// "directconnacct" loads both, each limited by complementary account filters so that an
		// account feeds only one of the sources. Any other value leaves finalData empty.
		switch (dataSource) {
		case "bankjournal":
			DynamicObject[] bankjournals = queryBankJournal(dataSource,orgList,baseFilters,begindateQf,enddateQf);
			finalData.addAll(Arrays.asList(bankjournals));
			break;
		case "bankbalance":
			DynamicObject[] transDetailsDo = queryTransDetail(dataSource,orgList,baseFilters, beginDate);
			finalData.addAll(Arrays.asList(transDetailsDo));
			break;
		case "directconnacct":
			DynamicObject[] queryBankJournal = queryBankJournal(dataSource,orgList,baseFilters,begindateQf,enddateQf);
			finalData.addAll(Arrays.asList(queryBankJournal));
			DynamicObject[] queryTransDetail = queryTransDetail(dataSource,orgList,baseFilters, beginDate);
			finalData.addAll(Arrays.asList(queryTransDetail));
			break;
		default:
			break;
		}
		
		HashMap<Long, BigDecimal> currencyTotalMoney = new HashMap<Long, BigDecimal>();
		HashMap<Long, BigDecimal> notMaincurrencyTotalMoney = new HashMap<Long, BigDecimal>();
		HashMap<Long, BigDecimal> inTotalMoney = new HashMap<Long, BigDecimal>();
		HashMap<Long, BigDecimal> outTotalMoney = new HashMap<Long, BigDecimal>();
		BigDecimal inCount = BigDecimal.ZERO,outCount = BigDecimal.ZERO;
		Long currencyId;
		BigDecimal sumAcctOutMoney ;
		BigDecimal sumAcctInMoney ;
		for (DynamicObject bankjournal : finalData) {
			DynamicObject currencyData = bankjournal.getDynamicObject("currency");
			if (currencyData == null) {
				continue;
			}
			currencyId = (Long) bankjournal.getDynamicObject("currency").getPkValue();
			BigDecimal debitamount = BigDecimal.ZERO,creditamount  = BigDecimal.ZERO;
			// Journal rows keep their own debit and credit. Transaction-detail rows are read with
			// the two sides swapped, so that both sources add to the same debit and credit totals
			// below.
			if ("cas_bankjournal".equals(bankjournal.getDataEntityType().getName())) {
				debitamount = bankjournal.getBigDecimal("debitamount");
				creditamount = bankjournal.getBigDecimal("creditamount");
			}
			else if ("bei_transdetail".equals(bankjournal.getDataEntityType().getName())) {
				debitamount = bankjournal.getBigDecimal("creditamount");
				creditamount = bankjournal.getBigDecimal("debitamount");
			}
			BigDecimal sumMoney = currencyTotalMoney.get(currencyId);
			if (debitamount == null) {
				debitamount = BigDecimal.ZERO;
			}
			if (creditamount == null) {
				creditamount = BigDecimal.ZERO;
			}
			// currencyTotalMoney holds debit plus credit per currency. Main-currency rows also add
			// to mainCurrencyMoney; every other currency is tracked in notMaincurrencyTotalMoney
			// for the largest-currency slice of the pie chart.
			if (sumMoney ==  null) {
				sumMoney = debitamount.add(creditamount);
				currencyTotalMoney.put(currencyId, sumMoney);
			}else {
				sumMoney = sumMoney.add(debitamount).add(creditamount);
				currencyTotalMoney.put(currencyId, sumMoney);
			}
			if (currencyId.compareTo(aimCurrency) == 0) {
				mainCurrencyMoney = mainCurrencyMoney.add(debitamount.add(creditamount));
			}else {
				BigDecimal notMainsumMoney = notMaincurrencyTotalMoney.get(currencyId);
				if (notMainsumMoney ==  null) {
					notMainsumMoney = debitamount.add(creditamount);
					notMaincurrencyTotalMoney.put(currencyId, notMainsumMoney);
				}else {
					notMainsumMoney = notMainsumMoney.add(debitamount).add(creditamount);
					notMaincurrencyTotalMoney.put(currencyId, notMainsumMoney);
				}
			}
			// A row with both sides non-zero counts once in each direction. The debit side goes
			// into outTotalMoney and outCount, the credit side into inTotalMoney and inCount.
			if (debitamount.compareTo(BigDecimal.ZERO) != 0) {
				sumAcctOutMoney = outTotalMoney.get(currencyId);
				if (sumAcctOutMoney == null) {
					outTotalMoney.put(currencyId, debitamount);
				}else {
					sumAcctOutMoney = sumAcctOutMoney.add(debitamount);
					outTotalMoney.put(currencyId, sumAcctOutMoney);
				}
				outCount = outCount.add(BigDecimal.ONE);
			}
			if (creditamount.compareTo(BigDecimal.ZERO) != 0) {
				sumAcctInMoney = inTotalMoney.get(currencyId);
				if (sumAcctInMoney == null) {
					inTotalMoney.put(currencyId, creditamount);
				}else {
					sumAcctInMoney = sumAcctInMoney.add(creditamount);
					inTotalMoney.put(currencyId, sumAcctInMoney);
				}
				inCount = inCount.add(BigDecimal.ONE);
			}
		}
		
		ArrayList<Long> currencyIds = new ArrayList<Long>(currencyTotalMoney.size());
		for (Map.Entry<Long, BigDecimal> entry : currencyTotalMoney.entrySet()) {
			currencyIds.add(entry.getKey());
		}
		// The check covers every currency found in the rows, for the chosen exchange-rate table and
		// today's date. When it reports false, the method returns null and the caller draws
		// nothing.
		boolean flagExist = BaseDataHelper.verifyExchangeRateCard(
				currencyIds, 
				aimCurrency,
				exRateTableId, 
				new Date(),
				cardName,this);
		if (!flagExist) {
			return null;
		}
		// Rates are taken as of today, not as of the queried period, and a currency without a rate
		// is skipped, which lowers the total. For example {A: 100, B: 500} with rates 7 and 1
		// gives a total of 1200.
		for (Map.Entry<Long, BigDecimal> entry : currencyTotalMoney.entrySet()) {
			Long id = entry.getKey();
			BigDecimal exchangeRate = BaseDataHelper.getExchangeRate(
					id,
					aimCurrency,
					exRateTableId, 
					new Date());
			if(null == exchangeRate) {
				continue;
			}
			BigDecimal totalMoney = entry.getValue();
			totalMoney=totalMoney.multiply(exchangeRate);
			total = total.add(totalMoney);
		}
		BigDecimal maxMoney = null;
		Long currencyMaxId = null;
		for (Map.Entry<Long, BigDecimal> entry : notMaincurrencyTotalMoney.entrySet()) {
			Long id = entry.getKey();
			BigDecimal exchangeRate = BaseDataHelper.getExchangeRate(
					id,
					aimCurrency,
					exRateTableId, 
					new Date());
			if(null == exchangeRate) {
				continue;
			}
			BigDecimal totalMoney = entry.getValue();
			totalMoney=totalMoney.multiply(exchangeRate);
			// Tracks the foreign currency with the largest converted total. After maxMoney is
			// updated, a comparison result of 0 means the current entry is the maximum, so its id
			// is kept. On a tie, the later entry wins.
			if (maxMoney == null) {
				maxMoney = totalMoney;
				currencyMaxId = id;
			}
			maxMoney = maxMoney.compareTo(totalMoney) > 0 ? maxMoney : totalMoney ;
			currencyMaxId = maxMoney.compareTo(totalMoney) > 0 ? currencyMaxId : id;
		}
		// The amount placed in the map is the raw currency total, not the converted one. When
		// there is no foreign currency, both currencyMaxId and the amount are null.
		BigDecimal maxCurrencyMoney = currencyTotalMoney.get(currencyMaxId);
		returnMap.put("currencyMaxId", currencyMaxId);
		returnMap.put("maxCurrencyMoney",maxCurrencyMoney);
		returnMap.put("sumMoney", total);
		returnMap.put("MainCurrencyMoney", mainCurrencyMoney);

		BigDecimal inTotal = diffCurrencyToMainCurrency(inTotalMoney,aimCurrency,cardName);
		BigDecimal outTotal = diffCurrencyToMainCurrency(outTotalMoney,aimCurrency,cardName);
		// The keys are filled crosswise: incount and inTotal get the debit-side count and total,
		// and outcount and outTotal get the credit-side values. getSumMoney reads these keys as
		// they are filled here.
		returnMap.put("incount", outCount);
		returnMap.put("outcount", inCount);
		returnMap.put("inTotal", outTotal);
		returnMap.put("outTotal", inTotal);
		return returnMap;
	}
	
	/**
	 * Loads bei_transdetail rows for the companies in orgList, dated by
	 * bizdate in the same range as the other queries, plus the shared base filters.
	 */
	private DynamicObject[] queryTransDetail(String dataSource,List<Long> orgList,List<QFilter> baseFilters,Date beginDate) {
		QFilter companyFilter = new QFilter("company", "in", orgList);
		QFilter begindateQf;
		QFilter enddateQf;
		
		begindateQf = new QFilter("bizdate", ">=", beginDate);
		enddateQf = new QFilter("bizdate", "<", getCalendarEndTime());
		
		List<QFilter> queryFilter = new ArrayList<>(10);
		queryFilter.addAll(baseFilters);
		queryFilter.add(companyFilter);
		queryFilter.add(begindateQf);
		queryFilter.add(enddateQf);
		// For "directconnacct", rows are limited to accounts flagged with a bank interface or
		// whose finorgtype is 1 or 3. This is the reverse of the filter queryBankJournal applies
		// for the same source.
		if ("directconnacct".equals(dataSource)) {
			List<QFilter> acctBankFilter = new ArrayList<>(2);
			List<String> typeList = new ArrayList<>(2);
			typeList.add("1");
			typeList.add("3");
			QFilter bankInterfaceFilter = new QFilter("issetbankinterface","=","1");
			QFilter finOrgTypeFilter = new QFilter("finorgtype","in",typeList);
			acctBankFilter.add(bankInterfaceFilter.or(finOrgTypeFilter));
			if (acctBankFilter.size() > 0) {
				DynamicObjectCollection accts = QueryServiceHelper.query("am_accountbank", "id",
						acctBankFilter.toArray(new QFilter[acctBankFilter.size()]));
				List<Long> acctIds = accts.stream().map(e -> {return e.getLong("id");}).collect(Collectors.toList());
				QFilter acctFilter = new QFilter("accountbank.id","in",acctIds);
				queryFilter.add(acctFilter);
			}
		}
		DynamicObject[] transDetailsDo = BusinessDataServiceHelper.load(
				"bei_transdetail", 
				"id,accountbank,currency,debitamount,creditamount",
				queryFilter.toArray(new QFilter[queryFilter.size()]));
		return transDetailsDo;
	}
	
	/**
	 * Loads cas_bankjournal rows by owning org, using the organisations in orgList.
	 * The date filters come from the caller, so the date field can be createtime or bookdate.
	 */
	private DynamicObject[] queryBankJournal(String dataSource,List<Long> orgList,List<QFilter> baseFilters,QFilter begindateQf,QFilter enddateQf) {
		QFilter orgFilter = new QFilter("org", "in", orgList);
		List<QFilter> queryFilter = new ArrayList<>(10);
		queryFilter.addAll(baseFilters);
		queryFilter.add(orgFilter);
		queryFilter.add(begindateQf);
		queryFilter.add(enddateQf);
		// Keeps only accounts without a bank interface and whose finorgtype is neither 1 nor 3, so
		// these accounts are not also counted from transaction details.
		if ("directconnacct".equals(dataSource)) {
			List<String> typeList = new ArrayList<>(2);
			QFilter bankInterfaceFilter = new QFilter("accountbank.issetbankinterface","=","0");
			typeList.add("1");
			typeList.add("3");
			QFilter finOrgTypeFilter = new QFilter("accountbank.finorgtype","not in",typeList);
			queryFilter.add(bankInterfaceFilter.and(finOrgTypeFilter));
		}
		queryFilter.add(VisibleVirtualAcctHelper.notVirtualAcctQfTOBankJournal());//线上线下子虚拟账户需要过滤
		// Virtual accounts are left out in two ways: by the helper's filter and by the account's
		// own isvirtual flag.
		queryFilter.add(new QFilter("accountbank.isvirtual", "=", "0"));
		
		DynamicObject[] bankjournals = BusinessDataServiceHelper.load(
				"cas_bankjournal", 
				"id,accountbank,currency,debitamount,creditamount",
				queryFilter.toArray(new QFilter[queryFilter.size()]));
		return bankjournals;
	}

	/**
	 * "month" starts on the first day of the current month; every other value, "date" included,
	 * starts today. A null cycle is not mapped to a default.
	 */
	private Date getDateByQueryCycle(String queryCycle) {
		Date beginDate = null;
		switch (queryCycle) {
		case "month":
			beginDate = DateUtils.getFirstDayOfCurMonth();
			break;
		default:
			beginDate = DateUtils.getCurrentDate();
			break;
		}
		return beginDate;
	}
	/**
	 * Opens the fund-flow report in a new main tab with filters taken from this card: the org
	 * list, the main currency, the exchange-rate table (0 when empty), the data source and the
	 * inner-account flag. The "date" cycle selects one period code and every other value selects
	 * the other.
	 */
	private void showFormCapitalSumrpt() {
		
		ReportShowParameter showParameter = new ReportShowParameter();
	    showParameter.setFormId("mon_fundflow");
	    Map<String, Object> params = new HashMap<String,Object>();
	    showParameter.setCustomParams(params);
	    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);  
	    Long currencyId = OrgHelper.getMainCurrency(TmcOrgDataHelper.getCurrentOrgId());
	    ReportQueryParam queryParam = new ReportQueryParam();
	    FilterInfo filter = new FilterInfo();
		filter.addFilterItem("filter_stadimension","01");
		
		String value = (String) getModel().getValue("querycycle");
		if (value.equals("date")) {
			filter.addFilterItem("filter_staperiod", "05");
		}else {
			filter.addFilterItem("filter_staperiod", "04");
		}
		filter.addFilterItem("filter_queryway", "org");
		filter.addFilterItem("filter_org", getOrgList());
		filter.addFilterItem("filter_repcurrency", currencyId);
		long exRateTableId = getModel().getValue("exratetable") != null ? ((DynamicObject)getModel().getValue("exratetable")).getLong("id"):0L;
		filter.addFilterItem("exratetable", exRateTableId);
		filter.addFilterItem("datasource", getModel().getValue("datasource"));
		filter.addFilterItem("statsinneracct", getModel().getValue("statsinneracct"));
		showParameter.setCustomParam("exratetable", exRateTableId);
		// The report receives a unit of 10000, matching the ten-thousand display of the card's
		// total.
		showParameter.setCustomParam("filter_currencyunit","10000");
		
		queryParam.setFilter(filter);
		showParameter.setQueryParam(queryParam);
		showParameter.setLinkQuery(true);
		// The page id is built from this view's page id, so every open from this card uses the
		// same id.
		showParameter.setPageId(this.getView().getPageId()+"fromtrace");
		this.getView().showForm(showParameter);
	}
	
	/**
	 * The key is lowercased before the comparison. Only the summoney label opens the report, and
	 * other controls are left to the superclass.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		String key = c.getKey().toLowerCase();
		if ("summoney".equals(key)) {
			showFormCapitalSumrpt();
		}
	}
}
