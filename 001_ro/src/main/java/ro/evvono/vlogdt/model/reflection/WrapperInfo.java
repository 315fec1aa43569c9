/*
 * Carries what the parser gathered about one construct (its name, file instance, macro zone, start
 * and end lines, comment, types, arguments and hids) to the code that builds model elements from
 * it. Every constructor ends in the fourteen-argument one, which strips the marker from the name
 * and interns the display name. The other constructors then set the fields that constructor has no
 * parameters for, such as reparse info, alternate line, extra arguments, alias, block qualifier
 * and ordinal. Fields that are not passed stay null, false or 0, so most getters can return null.
 * Setters let later steps attach the file instance, ordinal, operator data and encrypted flag
 * after construction.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public class WrapperInfo
{
	/**
	 * Held with its marker stripped; trimmed records whether stripping made it shorter.
	 */
	private String					name;
	private List<String>			names;
	private VlogFileInstance		fileInstance;
	
	private LineInfo				startLine;
	private LineInfo				endLine;
	private LineInfo				altLineInfo;
	private CommentBlock			comment;
	private boolean					enabled;
	private DataType				dataType;
	private List<DataType>			dataTypes;
	private DataType				directionType;
	private List<ArgInfo>			args;
	private List<IHidObject>		hids;
	private String					displayName;
	/**
	 * Set only by the block constructors; for every other kind of construct it stays null.
	 */
	private IRfActionBlockElement.BlockQualifier	blockQualifier;
	private List<ArgInfo>			extraArgs;
	private String					alias;
	// Where to find the code to be parsed in.
	private ReparseInfo				reparseInfo;
	// Whether stripping shortened the given name.
	private boolean					trimmed;
	/**
	 * Set only by the direction-and-ordinal constructor or by setOrdinal; otherwise 0.
	 */
	private int						ordinal;
	private VlogMacroZone			macroZone;
	// Whether the construct stands inside an encrypted region.
	private boolean					insideEncrypted;
	
	// First right-hand value of an operator, and the operator itself.
	private IHidObject 				firstRhValue;
	/**
	 * Holds only HidOperator instances; setOperator ignores any other kind of object.
	 */
	private HidOperator				operator;
	
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, LineInfo startLine,
					   LineInfo endLine, CommentBlock comment, DataType dataType, List<DataType> dataTypes,
					   DataType direction, List<ArgInfo> args, List<String> names, List<IHidObject> hids,
					   String displayName, boolean enabled)
	{
		// The name is stored after stripMarker has removed its marker.
		this.name = DVTStringUtil.stripMarker(name, true);
		// Compares the original and stripped lengths. For example, a 7-character name stripped to
		// 5 characters gives true. If stripping returns null, the check stops before reading
		// name.length() and gives false.
		this.trimmed = this.name != null && name.length() > this.name.length();
		this.fileInstance = fileInstance;
		this.startLine = startLine;
		this.endLine = endLine;
		this.comment = comment;
		this.dataType = dataType;
		this.dataTypes = dataTypes;
		this.directionType = direction;
		this.args = args;
		this.names = names;
		this.hids = hids;
		this.macroZone = macroZone;
		// Interning the display name lets equal display names share one string.
		this.displayName = DVTStringUtil.intern(displayName);
		this.enabled = enabled;
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, LineInfo startLine, LineInfo endLine,
					   CommentBlock comment, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, null, null, null, null, null, enabled);
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine,
					   LineInfo endLine, CommentBlock comment, boolean enabled)
	{
		// Delegates with no alternate line information.
		this(name, fileInstance, macroZone, reparseInfo, startLine, endLine, null, comment, enabled);
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine,
					   LineInfo endLine, LineInfo altLineInfo, CommentBlock comment, boolean enabled)
	{
		// The main constructor has no parameters for reparse info or the alternate line, so they
		// are set after it returns.
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, null, null, null, null, null, enabled);
		this.reparseInfo = reparseInfo;
		this.altLineInfo = altLineInfo;
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine,
					   LineInfo endLine, LineInfo altLineInfo, CommentBlock comment, List<ArgInfo>args, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, null, null, null, null, null, enabled);
		this.reparseInfo = reparseInfo;
		// The arguments are set here after the main constructor, which received null for them.
		this.args = args;
		this.altLineInfo = altLineInfo;
	}
	public WrapperInfo(String name, List<ArgInfo> extraArgs, VlogFileInstance fileInstance,
					   VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine,
					   LineInfo endLine, CommentBlock comment, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, null, null, null, null, null, enabled);
		// Extra arguments are kept apart from args, which stays null for this form.
		this.extraArgs = extraArgs;
		this.reparseInfo = reparseInfo;
	}
	public WrapperInfo(String name, DataType dataType, List<DataType> dataTypes, VlogFileInstance fileInstance,
					   VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine, LineInfo endLine,
					   CommentBlock comment, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, dataType, dataTypes, null, null, null, null, null, enabled);
		this.reparseInfo = reparseInfo;
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine,
					   LineInfo endLine, CommentBlock comment, DataType directionType, List<ArgInfo> args, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, directionType, args, null, null, null, enabled);
		this.reparseInfo = reparseInfo;
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, LineInfo startLine, LineInfo endLine,
					   CommentBlock comment, DataType directionType, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, directionType, null, null, null, null, enabled);
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine,
					   LineInfo endLine, CommentBlock comment, DataType directionType, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, directionType, null, null, null, null, enabled);
		this.reparseInfo = reparseInfo;
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine,
					   LineInfo endLine, CommentBlock comment, String alias, DataType directionType, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, directionType, null, null, null, null, enabled);
		this.alias = alias;
		this.reparseInfo = reparseInfo;
	}
	public WrapperInfo(DataType directionType, int ordinal, boolean enabled)
	{
		// Builds a nameless entry that holds only a direction type and a position ordinal, with no
		// file or lines.
		this(null, null, null, null, null, null, null, null, directionType, null, null, null, null, enabled);
		this.ordinal = ordinal;
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine,
					   LineInfo endLine, LineInfo altLineInfo, CommentBlock comment, DataType direction, List<IHidObject> hids,
					   String displayName, boolean trimmed, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, direction, null, null, hids, displayName, enabled);
		this.reparseInfo = reparseInfo;
		this.altLineInfo = altLineInfo;
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo, LineInfo startLine,
					   LineInfo endLine, LineInfo altLineInfo, CommentBlock comment, DataType direction,
					   List<String> names, String displayName, boolean enabled)
	{
		this(name, fileInstance, macroZone, startLine, endLine, comment, null, null, direction, null, names, null, displayName, enabled);
		this.reparseInfo = reparseInfo;
		this.altLineInfo = altLineInfo;
	}
	
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo,
					   LineInfo startLine, IRfActionBlockElement.BlockQualifier blockQualifier, boolean enabled)
	{
		this(name, fileInstance, macroZone, reparseInfo, startLine, blockQualifier, (LineInfo)null, enabled);
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo,
					   LineInfo startLine, IRfActionBlockElement.BlockQualifier blockQualifier, LineInfo altLineInfo, boolean enabled)
	{
		// Block entries get LineInfo.UNKNOWN as their end line and no comment, types, arguments or
		// hids.
		this(name, fileInstance, macroZone, startLine, LineInfo.UNKNOWN, null, null, null, null, null, null, null, null, enabled);
		this.blockQualifier = blockQualifier;
		this.reparseInfo = reparseInfo;
		this.altLineInfo = altLineInfo;
	}
	public WrapperInfo(String name, VlogFileInstance fileInstance, VlogMacroZone macroZone, ReparseInfo reparseInfo,
					   LineInfo startLine, IRfActionBlockElement.BlockQualifier blockQualifier, LineInfo altLineInfo,
					   CommentBlock comment, boolean enabled)
	{
		this(name, fileInstance, macroZone, reparseInfo, startLine, blockQualifier, altLineInfo, enabled);
		// The delegated block constructor always leaves the comment null, so it is set afterwards.
		this.comment = comment;
	}
	
	/**
	 * @return the comment
	 */
	public CommentBlock getComment()
	{
		return comment;
	}
	
	/**
	 * @return the endLine
	 */
	public LineInfo getEndLine()
	{
		return endLine;
	}
	
	/**
	 * @return the parser path of the file instance
	 */
	public ParserPath getParserPath()
	{
		// Derived from the current file instance, so it changes after setFileInstance and is null
		// when there is none.
		return fileInstance == null ? null : fileInstance.getParserPath();
	}
	
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * @return the trimmed
	 */
	public boolean isTrimmed()
	{
		return trimmed;
	}
	
	/**
	 * @return the enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	
	/**
	 * @return the startLine
	 */
	public LineInfo getStartLine()
	{
		return startLine;
	}
	
	@Override
	public String toString()
	{
		// Shows the name, file path, both lines and comment, for debugging output.
		return name + " in file:" + getParserPath() + " stL=" + startLine + " enL=" + endLine
				+ " comment=" + comment;
	}

	/**
	 * @return the dataType
	 */
	public DataType getDataType()
	{
		return dataType;
	}

	/**
	 * @return the dataTypes
	 */
	public List<DataType> getDataTypes()
	{
		return dataTypes;
	}
	
	/**
	 * @return the VlogFileInstance
	 */
	public VlogFileInstance getFileInstance()
	{
		return fileInstance;
	}
	
	/**
	 * @param fileInstance the fileInstance to set
	 */
	public void setFileInstance(VlogFileInstance fileInstance)
	{
		this.fileInstance = fileInstance;
	}

	/**
	 * @return the direction
	 */
	public DataType getDirectionType()
	{
		return directionType;
	}
	
	/**
	 * @return the args
	 */
	public List<ArgInfo> getArgs()
	{
		return args;
	}

	/**
	 * @return the direction ID
	 */
	public int getDirection()
	{
		// Returns 0 when no direction type is set; otherwise the type's direction value cast to
		// int.
		return directionType == null ? 0 : (int) directionType.getDirection();
	}
	public List<String> getNames()
	{
		return names;
	}
	public List<IHidObject> getHids()
	{
		return hids;
	}
	public String getDisplayName()
	{
		return displayName;
	}
	protected IRfActionBlockElement.BlockQualifier getBlockQualifier()
	{
		return blockQualifier;
	}
	public String getAlias()
	{
		return alias;
	}
	
	public ReparseInfo getReparseInfo()
	{
		return reparseInfo;
	}
	
	public List<ArgInfo> getExtraArgs()
	{
		return extraArgs;
	}
	public int getLine()
	{
		// Returns -1 when there is no start line, as do the two offset getters below.
		return startLine == null ? -1 : startLine.line;
	}
	public int getRealOffset()
	{
		return startLine == null ? -1 : startLine.realOffset;
	}
	public int getVirtOffset()
	{
		return startLine == null ? -1 : startLine.virtOffset;
	}
	/**
	 * @return the altLineInfo
	 */
	public LineInfo getAltLineInfo()
	{
		return altLineInfo;
	}
	public int getOrdinal()
	{
		return ordinal;
	}
	/**
	 * Simple getter for the macroZone field.
	 */
	public VlogMacroZone getMacroZone()
	{
		return macroZone;
	}
	public IHidObject getFirstRhValue()
	{
		return firstRhValue;
	}
	public void setFirstRhValue(IHidObject hid)
	{
		// Keeps only the first right-hand value of an RfHidOperator; any other object leaves the
		// previous value in place rather than clearing it.
		if (hid instanceof RfHidOperator)
			firstRhValue = ((RfHidOperator)hid).getFirstRHValue();
	}

	public HidOperator getOperator()
	{
		return operator;
	}

	public void setOperator(IHidObject operator)
	{
		// A non-HidOperator argument, including null, leaves the stored operator unchanged.
		if (operator instanceof HidOperator)
			this.operator = (HidOperator)operator;
	}

	/**
	 * @param ordinal the ordinal to set
	 */
	public void setOrdinal(int ordinal)
	{
		// Overrides the ordinal given to the direction constructor, or sets one for entries built
		// without it.
		this.ordinal = ordinal;
	}

	public boolean isInsideEncrypted()
	{
		return insideEncrypted;
	}

	public void setInsideEncrypted(boolean insideEncrypted)
	{
		// Set after construction, since no constructor takes this flag; it is false until then.
		this.insideEncrypted = insideEncrypted;
	}
}
