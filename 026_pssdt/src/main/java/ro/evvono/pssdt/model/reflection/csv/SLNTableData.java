package ro.evvono.pssdt.model.reflection.csv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for table data: column names, rows and definitions.
 */
public abstract class SLNTableData
{

	protected Map<Integer, String> columnNames;
	protected List<SLNTableRow> tableLines;
	protected Map<String, String> definitions;

	public static final String PACKAGE_DEF_KEY= "package";
	public static final String SIZE_CONST_DEF_KEY= "size_const";
	public static final String STRUCT_DEF_KEY= "struct";

	/**
	 * Column names are matched exactly and case-sensitively; a null key or null map always gives
	 * false.
	 */
	public boolean hasColumn(String columnKey)
	{
		if(columnNames != null && columnKey != null)
		{
			for(String col: columnNames.values())
			{
				if(columnKey.equals(col))
				{
					return true;
				}
			}
		}
		return  false;
	}

	public List<SLNTableRow> getLines()
	{
		return tableLines;
	}

	public Map<String, String> getDefinitions()
	{
		return definitions;
	}

	public boolean hasDefinitions()
	{
		return !definitions.isEmpty();
	}

	public String getDefinition(String key)
	{
		return definitions.get(key);
	}

	protected SLNTableData()
	{
		this.columnNames = new HashMap<Integer, String>();
		this.tableLines = new ArrayList<SLNTableRow>();
		this.definitions = new HashMap<String, String>();
	}

	public abstract void processData();

	/**
	 * Splits data into cells and rows; separators inside (), {}, [] or a double-quoted string do
	 * not split, so nested values stay whole.
	 */
	public void processData(String data, char rowSeparator, char cellSeparator)
	{
		if(data == null)
		{
			return;
		}

		// trim file data
		data= data.trim();

		char ch= '\0';
		char prvChar= ch;
		int nofOpens= 0;
		boolean inString= false;

		List<String> cellValues= new ArrayList<String>();
		StringBuilder cellContent= new StringBuilder();
		for(int index= 0; index < data.length(); index++)
		{
			ch= data.charAt(index);

			if(inString == true)
			{
				cellContent.append(ch);
				// A quote preceded by a backslash does not close the string.
				if('"' == ch && '\\' != prvChar)
				{
					inString= false;
				}

			} else
			{
				if('(' == ch || '{' == ch || '[' == ch)
				{
					cellContent.append(ch);
					nofOpens++;

				} else if(')' == ch || '}' == ch || ']' == ch)
				{
					cellContent.append(ch);
					// The count is not checked, so an unbalanced closer drives it negative and
					// later separators stop splitting.
					nofOpens--;

				} else if('"' == ch && '\\' != prvChar)
				{
					cellContent.append(ch);
					inString= true;
				} else if(nofOpens == 0 && (rowSeparator == ch || cellSeparator == ch))
				{
					String cellValue= cellContent.toString().trim();
					cellContent= new StringBuilder();
					this.putValues(rowSeparator, ch, cellValues, cellValue);
				} else
				{
					cellContent.append(ch);
				}
			}

			prvChar= ch;
		}

		// Trailing text or pending cells with no final row separator are flushed as if a row
		// separator ended them, so the last row is not lost.
		if(cellContent.length() > 0 || !cellValues.isEmpty())
		{
			String cellValue= cellContent.toString().trim();
			this.putValues(rowSeparator, rowSeparator, cellValues, cellValue);
		}
	}

	/**
	 * Put table values
	 * @param rowSeparator the row separator char
	 * @param ch the separator char that ended the cell
	 * @param cellValues values of the current row
	 * @param cellValue string data that is the cell`s value
	 */
	protected void putValues( char rowSeparator, char ch, List<String> cellValues, String cellValue) {
		// check if this is a column name: #name
		if(tableLines.isEmpty() && cellValue.startsWith("#"))
		{
			// add colum header name
			this.columnNames.put(this.columnNames.size() + 1, cellValue.substring(1, cellValue.length()));
		}
		// check if we have definitions
		else if(tableLines.isEmpty() && this.columnNames.isEmpty()) {
			// tag can be prefixed by @ or not
			int index= this.indexOfTag(cellValue, PACKAGE_DEF_KEY);
			// indexOfTag returns 0 when the tag is absent, so only positive values mean a
			// definition was found.
			if(index > 0)
			{
				this.definitions.put(PACKAGE_DEF_KEY, cellValue.substring(index).trim());
			} else if((index = this.indexOfTag(cellValue, SIZE_CONST_DEF_KEY)) > 0)
			{
				this.definitions.put(SIZE_CONST_DEF_KEY, cellValue.substring(index).trim());
			} else if((index = this.indexOfTag(cellValue, STRUCT_DEF_KEY)) > 0)
			{
				this.definitions.put(STRUCT_DEF_KEY, cellValue.substring(index).trim());
			}
		} else
		{
			// Data cells collect until a row separator closes the row; the row gets a copy so the
			// list can be cleared and reused.
			cellValues.add(cellValue);

			if(rowSeparator == ch)
			{
				this.tableLines.add(new SLNTableRow(tableLines.size(), columnNames, new ArrayList<String>(cellValues)));
				cellValues.clear();
			}
		}
	}

	protected int indexOfTag(String data, String tag)
	{
		int startIndex= 0;

		if(data.length() > 0 && data.charAt(0) == '@')
		{
			startIndex= 1;
		}

		if((startIndex= data.indexOf(tag, startIndex)) < 0)
		{
			return 0;
		}

		// Returns the index just past the colon after the tag, e.g. "@package: p" gives 9; with no
		// colon this is 0.
		return data.indexOf(':', startIndex + tag.length()) + 1;
	}


}
