package de.brariro.impulse.extension.log.csv;

import static de.brariro.impulse.extension.log.abstrac.AbstractLogOption.SIGNAL_TEXT;

import de.brariro.impulse.cells.serializer.ReaderConfiguration;
import de.brariro.impulse.cells.serializer.Serializer;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.pattern.element.CellAnnotation;

/**
 * The configuration of a CSV log reader: each row is split by the separator into columns, which
 * become signals (mode 0), the members of one struct signal (mode 1) or the members of log
 * signals (mode 2). Column n is source n of the domain, name and tag settings, whose modes are
 * those of AbstractLogOption.
 */
@CellAnnotation(type = CsvConfiguration.TYPE, dynamicChildOf = "impulse.serializer")
public class CsvConfiguration extends ReaderConfiguration {

	public static final String TYPE = "impulse.serializer.configuration.csv";

	/** 0 signals, 1 members, 2 log. */
	public int mode;
	/** One character. */
	public String separator = ",";
	/** The first row read, counted from 0. */
	public int firstRow;
	/** 1 to 25. */
	public int noOfColumns = 2;
	/** The names of the columns. */
	public String column1, column2, column3, column4, column5, column6, column7, column8, column9, column10,
			column11, column12, column13, column14, column15, column16, column17, column18, column19, column20,
			column21, column22, column23, column24, column25;
	/** The types of the columns (AbstractLogOption.SIGNAL_*). */
	public int type1 = SIGNAL_TEXT, type2 = SIGNAL_TEXT, type3 = SIGNAL_TEXT, type4 = SIGNAL_TEXT, type5 = SIGNAL_TEXT,
			type6 = SIGNAL_TEXT, type7 = SIGNAL_TEXT, type8 = SIGNAL_TEXT, type9 = SIGNAL_TEXT, type10 = SIGNAL_TEXT,
			type11 = SIGNAL_TEXT, type12 = SIGNAL_TEXT, type13 = SIGNAL_TEXT, type14 = SIGNAL_TEXT, type15 = SIGNAL_TEXT,
			type16 = SIGNAL_TEXT, type17 = SIGNAL_TEXT, type18 = SIGNAL_TEXT, type19 = SIGNAL_TEXT, type20 = SIGNAL_TEXT,
			type21 = SIGNAL_TEXT, type22 = SIGNAL_TEXT, type23 = SIGNAL_TEXT, type24 = SIGNAL_TEXT, type25 = SIGNAL_TEXT;

	public String domainBase = TimeBase.us.toString();
	public int domainMode, domainSource;
	public String domainUnit, dateFormat = "yyyy-MM-dd HH:mm:ss,SSS";
	public int domain2Mode, domain2Source;
	public String domain2Unit;

	public int nameMode, name1Source, name2Mode, name2Source;
	public String name0, nameSeparator = "\\.", namePrefix;

	public int tagSource;
	public String fatalPattern, errorPattern = "error|ERROR|Error", warningPattern = "WARN|warning|WARNING|Warning",
			successPattern, infoPattern, debugPattern, tracePattern;

	@Override
	public boolean supports(Serializer serializer) {
		return "de.brariro.impulse.serializer.log.csv".equals(serializer.id);
	}
}
