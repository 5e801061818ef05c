/*
 * Does the host's part for the transaction-information card: saves the records of a data file,
 * signs in as an organisation, opens mon_traceinformation, then applies each argument and prints
 * the card.
 *
 * java -cp target/classes TraceInformationExample DATAFILE ORGID [field=value | click]...
 */
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.chart.PieChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class TraceInformationExample {
	/**
	 * Records saved from the data file, keyed by entity name + "#" + primary key, so a later line
	 * or argument can refer to one by that text.
	 */
	private static final Map<String, DynamicObject> RECORDS = new HashMap<>();

	public static void main(String[] args) throws Exception {
		// Wraps standard output in an auto-flushing UTF-8 stream so the Chinese label texts print
		// intact.
		System.setOut(new PrintStream(System.out, true, "UTF-8"));
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("\\s+");
			// A blank line trims to "" and splits into one empty part, so it is skipped along with
			// lines that start with #.
			if (parts[0].isEmpty() || parts[0].startsWith("#")) {
				continue;
			}
			DynamicObject record = BusinessDataServiceHelper.newDynamicObject(parts[0]);
			for (int i = 1; i < parts.length; i++) {
				// The limit of 2 keeps any further "=" inside the value.
				String[] field = parts[i].split("=", 2);
				record.set(field[0], parse(field[1]));
			}
			BusinessDataServiceHelper.save(record);
			// A record is registered only after its fields are set and it is saved, so later lines
			// can refer to it but its own line cannot.
			RECORDS.put(parts[0] + "#" + record.getPkValue(), record);
		}
		// The organisation is set after the data is saved and before the form opens, because
		// opening runs the plug-in's events that compute the card.
		RequestContext.get().setOrgId(Long.parseLong(args[1]));
		FormView view = FormView.open("mon_traceinformation");
		print(view, "open", 0, 0);
		for (int i = 2; i < args.length; i++) {
			// Sizes taken before the step let print show only the tips and forms that this step
			// added.
			int tips = view.getTips().size();
			int shownForms = view.getShownForms().size();
			if ("click".equals(args[i])) {
				// "click" presses the total label. Any other argument sets a model field, and once
				// the form is open that change makes the card recompute.
				view.<Control>getControl("summoney").click();
			} else {
				String[] field = args[i].split("=", 2);
				view.getModel().setValue(field[0], parse(field[1]));
			}
			print(view, args[i], tips, shownForms);
		}
	}

	/**
	 * A value as the data file writes it: a reference entity#id, a date, a Boolean, a BigDecimal,
	 * a Long or a String.
	 */
	private static Object parse(String value) throws Exception {
		// Forms are tried in this order: a reference, today±n, a yyyy-MM-dd date, true/false, a
		// decimal with a dot, a whole number, then plain text. For example, "7" gives Long 7 while
		// "7.0" gives a BigDecimal.
		if (RECORDS.containsKey(value)) {
			return RECORDS.get(value);
		}
		if (value.matches("today([+-]\\d+)?")) {
			// "today" has length 5 and gives today; "today-3" parses "-3" and gives three days
			// earlier.
			return DateUtils.getNextDay(DateUtils.getCurrentDate(), value.length() > 5 ? Integer.parseInt(value.substring(5)) : 0);
		}
		if (value.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return new SimpleDateFormat("yyyy-MM-dd").parse(value);
		}
		if ("true".equals(value) || "false".equals(value)) {
			return Boolean.valueOf(value);
		}
		if (value.matches("-?\\d+\\.\\d+")) {
			return new BigDecimal(value);
		}
		return value.matches("-?\\d+") ? (Object) Long.valueOf(value) : value;
	}

	private static void print(FormView view, String step, int oldTips, int oldShownForms) {
		System.out.println("== " + step);
		// Every control that is not a Label is read as a pie chart, and each of its series prints
		// on its own line.
		for (Control control : view.getControls().values()) {
			if (control instanceof Label) {
				System.out.println(control.getKey() + ": " + ((Label) control).getText());
			} else {
				((PieChart) control).getSeries().forEach(series -> System.out.println(control.getKey() + ": " + Arrays.toString(series.getData())));
			}
		}
		view.getTips().subList(oldTips, view.getTips().size()).forEach(tip -> System.out.println("tip: " + tip));
		for (FormShowParameter form : view.getShownForms().subList(oldShownForms, view.getShownForms().size())) {
			// Each newly shown form is read as a report so that its filter items can be printed.
			System.out.println("form: " + form.getFormId() + " " + form.getOpenStyle().getShowType() + " " + form.getPageId()
					+ " " + form.getCustomParams() + " " + ((ReportShowParameter) form).getQueryParam().getFilter().getFilterItems());
		}
	}
}
