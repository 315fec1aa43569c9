package ro.evvono.pssdt.model.reflection.csv;

/**
 * Represents the inline definition for table
 *
 * <p>SLNTableDataInline</p>
 *
 */
public class SLNTableDataInline extends SLNTableData {

	/** raw data received from parser to be parsed **/
    private String rawTableData;

    /**
     * Constructor
     * @param rawTableData string with raw data
     */
    public SLNTableDataInline(String rawTableData) {
        super();
        this.rawTableData = rawTableData;
		// Parsing happens at construction, so the definitions and lines are ready as soon as the
		// object exists.
		this.processData();
    }

	@Override
	public void processData()
	{
		// Inline tables use ';' between rows and '|' between cells.
		this.processData(rawTableData, ';', '|');
	}
}
