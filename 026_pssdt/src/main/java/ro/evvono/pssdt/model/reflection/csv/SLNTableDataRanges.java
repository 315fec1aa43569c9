package ro.evvono.pssdt.model.reflection.csv;

import antlr.collections.AST;

/**
 * Represents the range definition for table
 *
 * <p>SLNTableDataRanges</p>
 *
 */
public class SLNTableDataRanges extends SLNTableData {

	/** input ranges AST **/
    private AST inputRanges;

    /**
     * Constructor
     * @param rawRangesString string with the raw ranges
     * @param rangeAST AST of the input ranges
     */
    public SLNTableDataRanges(String rawRangesString, AST rangeAST) {
        super();
        this.inputRanges= rangeAST;
		// Processing runs in the constructor; with a null AST it returns at once, leaving the
		// table empty.
		this.processData();
    }

	@Override
	public void processData()
	{
		// A null AST means there are no ranges, so the table keeps no rows.
		if(this.inputRanges== null)
		{
			return;
		}

	}
}
