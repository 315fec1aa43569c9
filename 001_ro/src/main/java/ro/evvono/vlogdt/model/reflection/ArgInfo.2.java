package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Information about a {@link RfArg method's argument}, {@link RfPortArg interface port's argument}
 * or {@link RfSequenceItemArg sequence item's arguments}.
 */
public class ArgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Prefix used for the names of unknown function/task arguments.
	 */
	public static final String UNKNOWN_ARG_NAME_PREFIX = "<unknown_arg_name_";

	private String fName;

	private DataType fDataType;

	private String fInitialValue;

	/**
	 * {@link LineInfo Line information} for the {@link RfElement element} in the arguments list. *
	 */
	private LineInfo fStartInfo;

	/**
	 * {@link CommentBlock Comment} associated with this argument.
	 */
	private CommentBlock fComment;

	/**
	 * If set this argument has a default value associated.
	 */
	private boolean isOptional;
	
	/**
	 * Associated type assigned to this argument after the argument statement was parsed.
	 */
	private IRfNamedElement transientAssociatedType;

	/**
	 * Constructor to create an argument with unknown initial value.
	 * 
	 * @param theName
	 * @param theType
	 * @param theComment
	 */
	public ArgInfo(String theName, DataType theType, CommentBlock theComment) {
		// The initial value stays null, so equals and hashCode treat this as an argument without a
		// default.
		this(theName, theType, null, theComment);
	}

	public ArgInfo(String theName, DataType theType, CommentBlock theComment, boolean theIsOptional) {
		// isOptional is set only here; every other constructor leaves it false.
		this(theName, theType, null, theComment);
		isOptional = theIsOptional;
	}

	/**
	 * Constructor to create and argument with an initial value.
	 * 
	 * @param theName
	 * @param theDataType
	 * @param theInitialValue
	 * @param theComment
	 */
	public ArgInfo(String theName, DataType theDataType, String theInitialValue, CommentBlock theComment) {
		fName = theName;
		fDataType = theDataType;
		fInitialValue = theInitialValue;
		fComment = theComment;
	}

	/**
	 * Leaves the data type, initial value and comment null, so getTypeName returns the caller's
	 * default.
	 */
	public ArgInfo(String theName, LineInfo theStartInfo) {
		fName = theName;
		fStartInfo = theStartInfo;
	}

	/**
	 * Method to get the name of the argument.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Method to get the data type of the argument.
	 * 
	 * @return The data type of the argument.
	 */
	public DataType getDataType() {
		return fDataType;
	}

	/**
	 * Method to get the initial value of the argument.
	 * 
	 * @return The initial value.
	 */
	public String getInitialValue() {
		return fInitialValue;
	}

	/**
	 * Method to get the type name followed by the argument name.
	 * 
	 * @return The type name and the argument name.
	 */
	@Override
	public String toString() {
		// With no data type this yields a leading space before the name, since the default type
		// name is empty.
		return getTypeName("") + " " + fName;
	}

	/**
	 * Method to get the longest possible data type for this argument.
	 * 
	 * @param theDefaultTypeName
	 *            The name to be used if the data type is not detected.
	 * @return Return the data type.
	 */
	public String getTypeName(String theDefaultTypeName) {
		if (fDataType == null) {
			return theDefaultTypeName;
		} else {
			// The null second argument is passed as given to DataType.getTypeName.
			return fDataType.getTypeName(theDefaultTypeName, null);
		}
	}

	/** Replaces the data type of this argument **/
	public void setDataType(DataType theDataType) {
		fDataType = theDataType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only data type, initial value and name take part, matching equals; start info, comment,
		// optional flag and associated type are ignored.
		result = prime * result + ((fDataType == null) ? 0 : fDataType.hashCode());
		result = prime * result + ((fInitialValue == null) ? 0 : fInitialValue.hashCode());
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Two arguments differing only in position, comment or optional flag compare equal.
		final ArgInfo other = (ArgInfo) obj;
		if (fDataType == null) {
			if (other.fDataType != null)
				return false;
		} else if (!fDataType.equals(other.fDataType))
			return false;
		if (fInitialValue == null) {
			if (other.fInitialValue != null)
				return false;
		} else if (!fInitialValue.equals(other.fInitialValue))
			return false;
		if (fName == null) {
			if (other.fName != null)
				return false;
		} else if (!fName.equals(other.fName))
			return false;
		return true;
	}

	/**
	 * Set the {@link LineInfo start info} for this argument.
	 * 
	 * @param theStartInfo
	 */
	public void setStartInfo(LineInfo theStartInfo) {
		fStartInfo = theStartInfo;
	}

	/**
	 * Returns the {@link LineInfo start info} of the argument.
	 * 
	 * @return The start info.
	 */
	public LineInfo getStartInfo() {
		return fStartInfo;
	}

	/**
	 * Returns the {@link CommentBlock comment} associated with this argument.
	 */
	public CommentBlock getComment() {
		return fComment;
	}

	/**
	 * Simple method to get the line of the argument.
	 * 
	 * @return The argument line.
	 */
	public int getStartLine() {
		// -1 means no start info was recorded.
		return fStartInfo == null ? -1 : fStartInfo.line;
	}

	/**
	 * Return true if this argument has a default value associated.
	 */
	public boolean isOptional() {
		return isOptional;
	}

	/**
	 * Not covered by equals and hashCode.
	 */
	public IRfNamedElement getTransientAssociatedType() {
		return transientAssociatedType;
	}

	public void setTransientAssociatedType(IRfNamedElement transientAssociatedType) {
		this.transientAssociatedType = transientAssociatedType;
	}
}
