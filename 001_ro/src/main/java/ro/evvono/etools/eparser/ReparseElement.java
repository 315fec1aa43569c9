package ro.evvono.etools.eparser;

import java.io.Serializable;

/**
 * One frame of a reparse stack: text of a module that was parsed again from another place (a macro
 * expansion, an inline statement), with the line and file it came from.
 */
public class ReparseElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final, so a frame keeps the place it was made with.
	 */
	private final int line;
	private final String fileName;
	private final String description;
	private final String name;

	/**
	 * The line is a line of fileName; description and name are kept as given.
	 */
	public ReparseElement(int line, String fileName, String description, String name)
	{
		this.line = line;
		this.fileName = fileName;
		this.description = description;
		this.name = name;
	}

	public int getLine()
	{
		return line;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getDescription()
	{
		return description;
	}

	public String getName()
	{
		return name;
	}
}
