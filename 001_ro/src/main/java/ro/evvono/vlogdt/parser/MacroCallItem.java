/*
 * Records one macro call: the macro name, its actual parameters, parser path, line info and
 * reparse info. Equality and hashing cover all of these, so items can be deduplicated in
 * hash-based sets. The matching helpers compare stored parameters with a query and treat a null or
 * empty array, or a null or empty first argument, as alike.
 */
package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.Arrays;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;

public class MacroCallItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fName;

	private String[] fMacroParameters;

	private ParserPath fParserPath;

	private LineInfo fLineInfo;

	private ReparseInfo fReparseInfo;

	public MacroCallItem(String pName, String[] pMacroParameters, ParserPath pParserPath,
			LineInfo lineInfo, ReparseInfo pReparseInfo) {
		fName = pName;
		fMacroParameters = pMacroParameters;
		fParserPath = pParserPath;
		fLineInfo = lineInfo;
		fReparseInfo = pReparseInfo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// fLineInfo must be non-null. Only line is hashed, while equals also checks realOffset;
		// equal items still get equal hashes.
		result = prime * result + fLineInfo.line;
		result = prime * result + Arrays.hashCode(fMacroParameters);
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		result = prime * result + ((fParserPath == null) ? 0 : fParserPath.hashCode());
		result = prime * result + ((fReparseInfo == null) ? 0 : fReparseInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MacroCallItem other = (MacroCallItem) obj;
		// Two calls on the same line but at different offsets are distinct items.
		if (fLineInfo.line != other.fLineInfo.line) {
			return false;
		}
		if (fLineInfo.realOffset != other.fLineInfo.realOffset) {
			return false;
		}
		if (!Arrays.equals(fMacroParameters, other.fMacroParameters)) {
			return false;
		}
		if (fName == null) {
			if (other.fName != null) {
				return false;
			}
		} else if (!fName.equals(other.fName)) {
			return false;
		}
		if (fParserPath == null) {
			if (other.fParserPath != null) {
				return false;
			}
		} else if (!fParserPath.equals(other.fParserPath)) {
			return false;
		}
		if (fReparseInfo == null) {
			if (other.fReparseInfo != null) {
				return false;
			}
		} else if (!fReparseInfo.equals(other.fReparseInfo)) {
			return false;
		}
		return true;
	}

	public String getName() {
		return fName;
	}

	/**
	 * Replaces fields that equals and hashCode read, so it should not be called while the item is
	 * held in a hash-based set.
	 */
	public void notify(String[] pMacroParameters, ParserPath file, LineInfo lineInfo) {
		fMacroParameters = pMacroParameters;
		fLineInfo = lineInfo;
		fParserPath = file;
	}

	public ParserPath getParserPath() {
		return fParserPath;
	}

	public int getLineNumber() {
		return fLineInfo.line;
	}

	public LineInfo getLineInfo() {
		return fLineInfo;
	}

	public String[] getMacroParameters() {
		return fMacroParameters;
	}

	/**
	 * @param args
	 * @return true if the parameters values are equal (case sensitive)
	 */
	public boolean parametersEqual(String[] args) {
		// both null
		if (fMacroParameters == null && args == null) {
			// A null array and an empty array are treated as the same "no parameters" case, in
			// either order.
			return true;
		} else if (fMacroParameters != null && fMacroParameters.length == 0 && args == null) {
			return true;
		} else if (args != null && args.length == 0 && fMacroParameters == null) {
			return true;
		} else if (args != null && fMacroParameters != null) {
			if (args.length != fMacroParameters.length)
				return false;

			boolean result = true;
			for (int i = 0; i < args.length; i++) {
				// A null query element matches a null or empty stored value; any other element
				// must be exactly equal. Example: stored {"a",""} with args {"a",null} gives true,
				// but stored {"a","c"} with args {"a","b"} gives false.
				if (args[i] == null && fMacroParameters[i] != null
						&& fMacroParameters[i].length() > 0
						|| fMacroParameters == null && args[i] != null && args[i].length() > 0
						|| args[i] != null && fMacroParameters != null
						&& !args[i].equals(fMacroParameters[i])) {
					result = false;
					break;
				}
			}

			return result;
		}
		return false;

	}

	public boolean firstParametersEquals(String argName) {
		// A missing, null or empty first parameter matches a null or empty argName. Otherwise an
		// exact, case-sensitive match is needed.
		if ((fMacroParameters == null || fMacroParameters.length == 0 || fMacroParameters[0] == null || fMacroParameters[0]
				.isEmpty()) && (argName == null || argName.isEmpty())) {
			return true;
		} else if (argName != null && fMacroParameters != null && fMacroParameters.length > 0
				&& argName.equals(fMacroParameters[0])) {
			return true;
		}
		return false;
	}

	public boolean firstParameterStartsWith(String argName) {
		// An empty argName also matches any non-null first parameter, because every string starts
		// with "".
		if ((fMacroParameters == null || fMacroParameters.length == 0 || fMacroParameters[0] == null || ""
				.equals(fMacroParameters[0])) && (argName == null || "".equals(argName))) {
			return true;
		} else if (argName != null && fMacroParameters != null && fMacroParameters.length > 0
				&& fMacroParameters[0] != null && fMacroParameters[0].startsWith(argName)) {
			return true;
		}
		return false;
	}

	public ReparseInfo getReparseInfo() {
		return fReparseInfo;
	}

	/**
	 * Being transient, this field is not restored by Java deserialization and reads 0, which is
	 * the do-not-track tag, rather than -1.
	 */
	public transient int fLintTrackedByTag = -1;
}
