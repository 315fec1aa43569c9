package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.Map;

/**
 * One violation found while applying SVTB rules. The kind selects the rule, and the carry gives
 * that rule's extra detail.
 */
public class SVTBIssues implements Serializable
{	
	private static final long serialVersionUID = 1L;
	// The values for the type of the issues found during the application of SVTB rules
	// and some of it's carries
	// This information will be used to match different issues and generate different strings on request
	
	public static final int NOT_ALLOWED_S_SIGNED = 2;
	public static final int NOT_ALLOWED_LOWERCASE = 4;
	public static final int NOT_ALLOWED_GENERATE = 8;
	public static final int NOT_ALLOWED_IO_SUFFIX = 9;
	public static final int NOT_ALLOWED_TIMEREF_WS = 10;
	public static final int NOT_ALLOWED_TIMEREF_UNITS = 11;
	public static final int NOT_ALLOWED_BEGIN_LINE = 12;
	public static final int NOT_ALLOWED_PARAMETER = 15;
	public static final int NOT_ALLOWED_CLOCKING = 17;
	public static final int NOT_ALLOWED_THIS = 20;
	public static final int NOT_ALLOWED_NAMED_ARGUMENT_BINDING = 28;
	public static final int NOT_ALLOWED_PACKAGE_EXPORT = 29;
	public static final int NOT_ALLOWED_BLOCKING_ASSIGNMENT = 33;
	public static final int NOT_ALLOWED_ENUMPREFIX = 34;
	public static final int NOT_ALLOWED_ENUMLOWERCASE = 35;
	public static final int NOT_ALLOWED_UNNAMED_THREAD = 36;
	public static final int NOT_ALLOWED_TIMESCALE = 37;
	public static final int NOT_ALLOWED_STATEMENT = 38;
	public static final int NOT_ALLOWED_CAST = 42;
	public static final int NOT_ALLOWED_RESETALL = 44;
	public static final int NOT_ALLOWED_MULTIOPERATOR_EXPRESSION = 45;
	public static final int NOT_ALLOWED_NONBLOCKING_ASSIGNMENT = 77;

	public static final int NOT_ALLOWED_CYCLE_DELAY = 105;
	public static final int NOT_ALLOWED_POUND_ZERO = 106;
	public static final int NOT_ALLOWED_ONE_STEP = 107;
	
	public static final int NOT_ALLOWED_SINGLE_LINE_CONSTRAINT = 108;
	
	public static final int NOT_ALLOWED_SEMI_AFTER_MACRO = 112;
	public static final int NOT_ALLOWED_CONSTANT_RANGE_IN_CONSTRAINT = 113;
	
	public static final int NOT_ALLOWED_STATEMENT_BEGIN = 114;  // "if (~a) begin";
	
	public static final int NOT_ALLOWED_CROSS_FILE_CONSTRUCT = 117;
	public static final int NOT_ALLOWED_DELAY = 118;

	public static final int NOT_ALLOWED_TYPEDEF_CLASS = 119;
	public static final int NOT_ALLOWED_PROGRAM = 123;
	public static final int NOT_ALLOWED_ASSERT_PROPERTY_WITHOUT_ELSE = 124;
	
	public static final int NOT_ALLOWED_CONSTANT_RANGE_IN_BINS = 125;
	
	public static final int NOT_ALLOWED_SYSTEM_TF_CALL = 128;
	
	public static final int EMPTY_STATEMENT = 129;
	
	public static final int NOT_ALLOWED_DELAY_CONTROL = 130;
	
	public static final int NOT_ALLOWED_BEGIN_NEW_LINE = 132;
 
	public static final int NOT_ALLOWED_SL_COMMENT_IN_MACRO = 133;
	
	public static final int NOT_ALLOWED_DISABLE_NAMED_BLOCK = 135;

	// Special rule for SVLint - stores the SVTB issue for the `if associated with the #assert (true for another rule check)
	public static final int STORE_IF_ASSERT = 1001;
	
	// Carries for the button creation or check method
	
	public static final int CARRY_NONE = 0;
	/**
	 * Carry values are only meaningful together with the issue kind. The groups below reuse the
	 * same numbers, so 1 can mean do-check, constant id, same line, do-while or explicit generate.
	 */
	public static final int CARRY_DO_CHECK = 1;

	// Carry for Uppercase
	public static final int CARRY_ID_CONSTANT = 1;
	public static final int CARRY_ID_ENUM = 2;
	public static final int CARRY_ID_PARAMETER = 3;
	public static final int CARRY_ID_SPECPARAM = 4;
	public static final int CARRY_ID_TYPE = 5;
	public static final int CARRY_ID_LOWERCASE = 6;  // this is they reverse; we need to force lowercase for variables and so on

	// Carry for resolved issues
	public static final int CARRY_SAME_LINE = 1;
	public static final int CARRY_BEGIN_INSIDE_MACRO = 2;
	public static final int CARRY_FORK = 4;
	public static final int CARRY_CASE = 8;
	
	// Carries for metrics autofixes
	public static final int CARRY_DO_WHILE = 1;
	public static final int CARRY_EMPTY_SEMI = 0;
	public static final int CARRY_EMPTY_BEGIN_END = 1;
	
	// Carries for generate blocks explicit or inferred
	public static final int CARRY_IMPLICIT_GENERATE = 0;
	public static final int CARRY_EXPLICIT_GENERATE = 1;
	
	// Carry for delay grouped with timing events
	public static final int CARRY_PRECEDEED_BY_TIMING_EVENT = 1;
	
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
