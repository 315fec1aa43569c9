package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

/**
 * A named group a vertical alignment regular expression captured on a line: its name, its text and
 * its start and end offsets in the line.
 */
public class CFVRegExGroup
{
	private final String name;
	private final String value;
	private final int start;
	/**
	 * The end offset is exclusive, as the half-open range of toString shows: a group "value"
	 * starting at 4 ends at 9.
	 */
	private final int end;

	public CFVRegExGroup(String name, String value, int start, int end)
	{
		this.name = name;
		this.value = value;
		this.start = start;
		this.end = end;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public int getStart()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}

	@Override
	public String toString()
	{
		return name + "[" + start + "," + end + "):'" + value + "'";
	}
}
