package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.Map;

/**
 * One violation found while applying SVTB rules. The kind selects the rule, and the carry gives
 * that rule's extra detail. The carry constants reuse the same small numbers across groups, so a
 * carry value only has meaning together with the kind it was raised with.
 */
public class SVTBIssues implements Serializable
{	
	private static final long serialVersionUID = 1L;
	// The values for the type of the issues found during the application of SVTB rules
	// and some of it's carries
	// This information will be used to match different issues and generate different strings on request
	
	/** No all_signed in port_declaration*/
	public static final int NOT_ALLOWED_S_SIGNED = 2;
	/** Not outliers for lowercase style used */
	public static final int NOT_ALLOWED_LOWERCASE = 4;
	/** No generate blocks allowed */
	public static final int NOT_ALLOWED_GENERATE = 8;
	/** No underscore suffix for port identifiers allowed */
	public static final int NOT_ALLOWED_IO_SUFFIX = 9;
	/** Not allowed white space between 'real_number' and 'time_unit' */
	public static final int NOT_ALLOWED_TIMEREF_WS = 10;
	/** Time references should be carried out in natural time units */
	public static final int NOT_ALLOWED_TIMEREF_UNITS = 11;
	/**
	 * Numbers 12 and 38 both cover the begin-line checks and 114 repeats 38's wording, so look the
	 * kind up by its value, not its name.
	 */
	public static final int NOT_ALLOWED_BEGIN_LINE = 12;
	/** No parameter inside module/interface/program header allowed */
	public static final int NOT_ALLOWED_PARAMETER = 15;
	/** No clocking usage allowed */
	public static final int NOT_ALLOWED_CLOCKING = 17;
	/** No this keyword usage allowed */
	public static final int NOT_ALLOWED_THIS = 20;
	/** Not allowed parameter set by name in instantiations */
	public static final int NOT_ALLOWED_NAMED_ARGUMENT_BINDING = 28;
	/** Not allowed global export in package */
	public static final int NOT_ALLOWED_PACKAGE_EXPORT = 29;
	/** No blocking assigment allowed */
	public static final int NOT_ALLOWED_BLOCKING_ASSIGNMENT = 33;
	/** No prefix_kind used for typedef enum */
	public static final int NOT_ALLOWED_ENUMPREFIX = 34;
	/** No enumeration declared with all lowercase characters */
	public static final int NOT_ALLOWED_ENUMLOWERCASE = 35;
	/** No unnamed thread allowed */
	public static final int NOT_ALLOWED_UNNAMED_THREAD = 36;
	/** Not allowed `timescale in packages or modules */
	public static final int NOT_ALLOWED_TIMESCALE = 37;
	/** Not allowed statement on same line as a begin keyword */
	public static final int NOT_ALLOWED_STATEMENT = 38;
	/** Type casting of enumeration type is not allowed */
	public static final int NOT_ALLOWED_CAST = 42;
	/** Not allowed `resetall directive */
	public static final int NOT_ALLOWED_RESETALL = 44;
	/** Single expression. only one operator allowed */
	public static final int NOT_ALLOWED_MULTIOPERATOR_EXPRESSION = 45;
	/** Not allowed non blocking assignment */
	public static final int NOT_ALLOWED_NONBLOCKING_ASSIGNMENT = 77;

	/** When coding clocking block or property statements, avoid the cycle delay ante-caluses*/
	public static final int NOT_ALLOWED_CYCLE_DELAY = 105;
	/** Not allowed #0 timed step */
	public static final int NOT_ALLOWED_POUND_ZERO = 106;
	/** Not allowed one step property keywords */
	public static final int NOT_ALLOWED_ONE_STEP = 107;
	
	/** For a single statement constraint, the statement_or_null shall be enclosed between curly brackets {} */
	public static final int NOT_ALLOWED_SINGLE_LINE_CONSTRAINT = 108;
	
	/** SystemVerilog macros do not require terminating semicolon */
	public static final int NOT_ALLOWED_SEMI_AFTER_MACRO = 112;
	/** Ranges are not allowed in constraints */
	public static final int NOT_ALLOWED_CONSTANT_RANGE_IN_CONSTRAINT = 113;
	
	/** Statement not allowed on the same line as begin */
	public static final int NOT_ALLOWED_STATEMENT_BEGIN = 114;  // "if (~a) begin";
	
	/** Cross file module implementations and endmodule should not be allowed */
	public static final int NOT_ALLOWED_CROSS_FILE_CONSTRUCT = 117;
	/** Not allowed delays */
	public static final int NOT_ALLOWED_DELAY = 118;

	/** Not allowed typedef class */
	public static final int NOT_ALLOWED_TYPEDEF_CLASS = 119;
	/** Not allowed program */
	public static final int NOT_ALLOWED_PROGRAM = 123;
	/** Not allowed assert property without else construct */
	public static final int NOT_ALLOWED_ASSERT_PROPERTY_WITHOUT_ELSE = 124;
	
	/** Coverpoints ranges are not allowed */
	public static final int NOT_ALLOWED_CONSTANT_RANGE_IN_BINS = 125;
	
	/** Not allowed system tf calls */
	public static final int NOT_ALLOWED_SYSTEM_TF_CALL = 128;
	
	/** Not allowed empty statement */
	public static final int EMPTY_STATEMENT = 129;
	
	/** Not allowed delay control */
	public static final int NOT_ALLOWED_DELAY_CONTROL = 130;
	
	/** Not allowed begin on a new line */
	public static final int NOT_ALLOWED_BEGIN_NEW_LINE = 132;
 
	/** Not allowed SL comment in macro */
	public static final int NOT_ALLOWED_SL_COMMENT_IN_MACRO = 133;
	
	/** Not allowed disable of named block */
	public static final int NOT_ALLOWED_DISABLE_NAMED_BLOCK = 135;

	// Special rule for SVLint - stores the SVTB issue for the `if associated with the #assert (true for another rule check)
	/** Custom: 1001 STORE_IF ASSERT*/
	public static final int STORE_IF_ASSERT = 1001;
	
	// Carries for the button creation or check method
	
	/** No carry attached to the issue */
	public static final int CARRY_NONE = 0;
	/**
	 * Carry values are only meaningful together with the issue kind. The groups below reuse the
	 * same numbers, so 1 can mean do-check, constant id, same line, do-while or explicit generate.
	 */
	public static final int CARRY_DO_CHECK = 1;

	// Carry for Uppercase
	/**
	 * Do check (ID) check should be performed.
	 */
	public static final int CARRY_ID_CONSTANT = 1;
	/**
	 * Do check (ID) check should be performed.
	 */
	public static final int CARRY_ID_ENUM = 2;
	/**
	 * Do check (ID) check should be performed.
	 */
	public static final int CARRY_ID_PARAMETER = 3;
	/**
	 * Do check (ID) check should be performed.
	 */
	public static final int CARRY_ID_SPECPARAM = 4;
	/**
	 * Do check (ID) check should be performed.
	 */
	public static final int CARRY_ID_TYPE = 5;
	/**
	 * Causes lowercase rules for naming convention to be performed.
	 */
	public static final int CARRY_ID_LOWERCASE = 6;  // this is they reverse; we need to force lowercase for variables and so on

	// Carry for resolved issues
	/**
	 * Statement occurs same line
	 */
	public static final int CARRY_SAME_LINE = 1;
	/**
	 * Do not apply new MULTIPREFIX rule for begin that appear inside macro
	 * expansion
	 */
	public static final int CARRY_BEGIN_INSIDE_MACRO = 2;
	/**
	 * Do not apply new MULTIPREFIX rule for forks
	 */
	public static final int CARRY_FORK = 4;
	/**
	 * Do not apply new MULTIPREFIX rule for cases
	 */
	public static final int CARRY_CASE = 8;
	
	// Carries for metrics autofixes
	/**
	 * Do while loop
	 */
	public static final int CARRY_DO_WHILE = 1;
	/**
	 * Empty semicolon
	 */
	public static final int CARRY_EMPTY_SEMI = 0;
	/**
	 * Empty begin/end block
	 */
	public static final int CARRY_EMPTY_BEGIN_END = 1;
	
	// Carries for generate blocks explicit or inferred
	/**
	 * For loop statement with implicit genvar declaration
	 */
	public static final int CARRY_IMPLICIT_GENERATE = 0;
	/**
	 * For loop statement with explicit genvar declaration
	 */
	public static final int CARRY_EXPLICIT_GENERATE = 1;
	
	// Carry for delay grouped with timing events
	/**
	 * Carry that states if issue is preceeded by a timing event (fork)
	 */
	public static final int CARRY_PRECEDEED_BY_TIMING_EVENT = 1;
	
	/**
	 * Holds one of the CARRY_* values; CARRY_SAME_LINE, CARRY_BEGIN_INSIDE_MACRO, CARRY_FORK and
	 * CARRY_CASE are 1, 2, 4 and 8, so they can be combined as bit flags, e.g. 2 | 8 = 10.
	 */
	private int fCarry;
	private int fLine;
	private int fOffset;
	/**
	 * Stored apart from the plain offset and returned unchanged. Neither offset affects equality.
	 */
	private int fVirtualOffset;
	private int fKind;
	private String fInfo;
	private String fAdditionalInfo;
	private String fExtraAdditionalInfo;
	private ReparseInfo fReparseInfo;
	/**
	 * Free-form data that takes no part in equals or hashCode.
	 */
	private Map<String, Object> fMeta;
	// Special temporary info stored only to display a hint when on a line with violations:
	/**
	 * If there is a hit for a certain issue we will put the message in this field
	 * and it will be used to post process the issue
	 */
	private String fMessageForHit;
	
	/**
	 * The meta map and reparse info are stored by reference, not copied.
	 */
	public SVTBIssues(int kind, int line, int offset, int virtualOffset, int carry, String info, String additionalInfo, String extraAdditionalInfo,
			Map<String, Object> meta, ReparseInfo lemmingsReparse)
	{
		fKind = kind;
		fLine = line;
		fOffset = offset;
		fVirtualOffset = virtualOffset;
		fCarry = carry;
		fInfo = info;
		fAdditionalInfo = additionalInfo;
		fExtraAdditionalInfo = extraAdditionalInfo;
		fReparseInfo = lemmingsReparse;
		fMeta = meta;
	}
	
	public int getLine()
	{
		return fLine;
	}
	
	public int getOffset()
	{
		return fOffset;
	}
	
	public int getVirtualOffset()
	{
		return fVirtualOffset;
	}

	public int getKind()
	{
		return fKind;
	}
	
	public int getCarry()
	{
		return fCarry;
	}
	
	public String getInfo()
	{
		return fInfo;
	}
	
	public String getAdditionalInfo()
	{
		return fAdditionalInfo;
	}

	public String getExtraAdditionalInfo()
	{
		return fExtraAdditionalInfo;
	}

	public ReparseInfo getReparseInfo()
	{
		return fReparseInfo;
	}
	
	public Map<String, Object> getMeta()
	{
		return fMeta;
	}

	/**
	 * Info takes part in equals and hashCode. Changing it while the issue is in a hash set or map
	 * key leaves the entry misfiled.
	 */
	public void setInfo(String info)
	{
		fInfo = info;
	}

	/**
	 * Uses the same fields as equals: the three info strings, carry, kind, line and reparse info.
	 * Offsets, meta and the hint message are left out, so two issues that differ only in those are
	 * treated as equal.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fAdditionalInfo == null) ? 0 : fAdditionalInfo.hashCode());
		result = prime * result + fCarry;
		result = prime * result + ((fExtraAdditionalInfo == null) ? 0 : fExtraAdditionalInfo.hashCode());
		result = prime * result + ((fInfo == null) ? 0 : fInfo.hashCode());
		result = prime * result + fKind;
		result = prime * result + fLine;
		result = prime * result + ((fReparseInfo == null) ? 0 : fReparseInfo.hashCode());
		return result;
	}

	/**
	 * Issues of the same kind on the same line with equal info, carry and reparse info are equal
	 * even at different offsets. Nulls compare equal only to nulls. A subclass instance never
	 * equals a base instance.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SVTBIssues other = (SVTBIssues) obj;
		if (fInfo == null)
		{
			if (other.fInfo != null)
				return false;
		} else if (!fInfo.equals(other.fInfo))
			return false;
		if (fAdditionalInfo == null)
		{
			if (other.fAdditionalInfo != null)
				return false;
		} else if (!fAdditionalInfo.equals(other.fAdditionalInfo))
			return false;
		if (fCarry != other.fCarry)
			return false;
		if (fExtraAdditionalInfo == null)
		{
			if (other.fExtraAdditionalInfo != null)
				return false;
		} else if (!fExtraAdditionalInfo.equals(other.fExtraAdditionalInfo))
			return false;
		if (fInfo == null)
		{
			if (other.fInfo != null)
				return false;
		} else if (!fInfo.equals(other.fInfo))
			return false;
		if (fKind != other.fKind)
			return false;
		if (fLine != other.fLine)
			return false;
		if (fReparseInfo == null)
		{
			if (other.fReparseInfo != null)
				return false;
		} else if (!fReparseInfo.equals(other.fReparseInfo))
			return false;
		return true;
	}

	public void setMessageForHit(String message4Hit)
	{
		fMessageForHit = message4Hit;
	}
	
	public String getMessageForHit()
	{
		return fMessageForHit;
	}
}
