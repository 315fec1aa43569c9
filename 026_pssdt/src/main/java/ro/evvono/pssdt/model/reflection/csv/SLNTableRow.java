package ro.evvono.pssdt.model.reflection.csv;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * A row of table data with its column names and values.
 */
public class SLNTableRow {

    private int rowIndex;
    private Map<Integer, String> columnNames;
    private List<String> columnValues;

	public SLNTableRow(int rowIndex, Map<Integer, String> columnNames, List<String> columnValues) {
        this.rowIndex = rowIndex;
        this.columnNames = columnNames;
        this.columnValues = columnValues;
    }
	
	/**
	 * The new row shares this row's column-name map and value list rather than copying them.
	 */
	public SLNTableRow changeRawIndex(int index) {
		return new SLNTableRow(index, columnNames, columnValues);
	}

    public int getNofColumns() {
        return columnValues.size();
    }

	public String replace(String colPrefix, String inputValue) {
       
		String result= inputValue;
		
		int nofColNames= this.columnNames.size();
		int nofColValues= columnValues.size();
		
		// Loops over the larger count so every named column gets replaced, using "" when a row has
		// fewer values than names.
		int range= Math.max(nofColNames, nofColValues);
		
		for (int i= 0; i < range; i++) {
			
			// first put default values to ensure that they will be used when replacing
			String colValue= i < nofColValues ? columnValues.get(i).trim() : "";
			// Column names are keyed from 1, matching the placeholder numbers <CP1>, <CP2> and so
			// on.
			String colName= this.columnNames.get(i + 1);
			
			// colValue may contain string with $, $0 === $ namely these are references to table columns
			// and all of these must be escaped >> if not we may interpret $0 as a template value
			colValue= Matcher.quoteReplacement(colValue);

			// replace default col name : <CP0> <CP1>
			result= result.replaceAll("<" + colPrefix + (i+1) + ">", colValue);
			
			// replace if we have custom columns names : <CPName1> , <CPSomeName> etc.
			if(colName != null) {
				// Names are used in a regex unquoted, so a name with regex characters changes what
				// matches.
				result= result.replaceAll("<" + colPrefix + colName + ">", colValue);
			}
			
		}
		
		// replace value for row_index <CP0> or <CProw_index>
		result= result.replaceAll("<" + colPrefix + "0>", Integer.toString(rowIndex));
		result= result.replaceAll("<" + colPrefix + "row_index>", Integer.toString(rowIndex));

        return result;

    }
	
	public String getColumnName(int index) {
        return columnNames.get(index);
    }
    
    public String getColumnValue(int index) {
        
		// Indexes are 1-based; out of range gives "" rather than an exception.
		if(index < 1 || index > columnValues.size()) {
        	return "";
        }
        
		return columnValues.get(index - 1);
    }

	@Override
	public String toString()
	{
		StringBuilder representation=  new StringBuilder();
		
		representation.append(Integer.toString(rowIndex));
		representation.append(": ");
		
		boolean hasNoValues= true;
		for (String columnValue : columnValues) 
		{
			if(!hasNoValues) {
				representation.append(" | ");
			}
			representation.append(columnValue);
			hasNoValues= false;
		}
		
		
		return representation.toString();
	}
	
}
