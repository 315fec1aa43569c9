package ro.evvono.etools.eparser;

import java.util.List;

/**
 * A piece of e text handed to the parser on its own (an expression, a macro argument), with the place
 * it was taken from and, for as_computed code, the table of names a "..." expands to.
 */
public class EGroup
{
	public String text;
	public int line;
	public int offset;
	public int column;
	public int length;
	public boolean quoted;
	private List<String> expandDotsTable;

	/**
	 * expandDotsTable stays null until setExpandDotsTable is called.
	 */
	public EGroup(String text, int line, int offset, int column, int length, boolean quoted)
	{
		this.text = text;
		this.line = line;
		this.offset = offset;
		this.column = column;
		this.length = length;
		this.quoted = quoted;
	}

	public List<String> getExpandDotsTable()
	{
		return expandDotsTable;
	}

	public void setExpandDotsTable(List<String> expandDotsTable)
	{
		this.expandDotsTable = expandDotsTable;
	}

	@Override
	public String toString()
	{
		// Only the text, so a group reads as its text when it is concatenated into a string.
		return text;
	}
}
