package ro.evvono.pssdt.model.reflection.csv;

import java.io.Serializable;

/**
 * Stores information about a <code>`table</code> defines
 */
public class SLNTableDefine implements Serializable
{

	/** serial UID **/
	private static final long serialVersionUID= 1L;

	/** `define name **/
	private String name;

	/** `define value **/
	private String replacement;

	/** EModule full-name **/
	private String parserPath;

	/** define line inside file **/
	private int line;

	/** define offset inside file **/
	private int offset;

	/**
	 * Constructor
	 * @param name string that is the name of the define
	 * @param replacement string that is the value of the define
	 * @param fullName string that is the full name
	 * @param line integer the line where define is declared
	 * @param offset integr the offset inside line
	 */
	public SLNTableDefine(String name, String replacement,
			String fullName, int line, int offset)
	{
		// All fields are set once here; the class has no setters, so values do not change after
		// construction.
		super();
		this.name= name;
		this.replacement= replacement;
		this.parserPath= fullName;
		this.line= line;
		this.offset= offset;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the replacement
	 */
	public String getReplacement()
	{
		return replacement;
	}

	/**
	 * @return string that is the full name
	 */
	public String getEModuleFullName() {
		// Returns the value passed as fullName to the constructor.
		return this.parserPath;
	}
	
	/**
	 * @return the line
	 */
	public int getLine()
	{
		return line;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}
	
}
