package ro.evvono.pssdt.model.reflection.csv;

import java.util.regex.Pattern;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Table data read from a CSV source.
 */
public class SLNTableDataCSV extends SLNTableData
{

	/** pre-compiled pattern **/
	private static final Pattern DOUBLE_QUOTE= Pattern.compile("\"\"");

	/** table name **/
	private String name;

	/** table raw data **/
	private StringBuilder rawTableData;

	public SLNTableDataCSV(String name)
	{
		super();
		this.name= name;
		this.rawTableData= new StringBuilder();
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Doubled quotes are collapsed to one before storage, so "a""b" becomes "a"b" and the quote
	 * tracking in processData sees a single quote.
	 */
	public void append(String line)
	{
		String data= DVTStringUtil.replaceAll(DOUBLE_QUOTE, line, "\"");
		this.rawTableData.append(data);
	}

	@Override
	public void processData()
	{
		// CSV rows end at newlines and cells at commas.
		this.processData(rawTableData.toString(), '\n', ',');
	}

}
