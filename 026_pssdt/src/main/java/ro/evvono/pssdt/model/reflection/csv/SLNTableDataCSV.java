package ro.evvono.pssdt.model.reflection.csv;

/**
 * Table data read from a CSV source.
 */
public class SLNTableDataCSV extends SLNTableData
{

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
	 * Doubled quotes are kept as read, so "a""b" stays "a""b" and the quote
	 * tracking in processData sees an even number of quotes.
	 */
	public void append(String line)
	{
		this.rawTableData.append(line);
	}

	@Override
	public void processData()
	{
		// CSV rows end at newlines and cells at commas.
		this.processData(rawTableData.toString(), '\n', ',');
	}

}
