/*
 * Mutable text holder that also serves as the reflected type "string" in package "main". Along
 * with its text it keeps replacement flags and an optional expand-dots table, which the varargs
 * constructor takes from the objects passed in. Equality, hashing and ordering use the text alone,
 * while toString turns null text into "". Cloning copies the text and flags but shares the table
 * list, and replaceUnique rewrites the text in place.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;

import ro.evvono.etools.eparser.EGroup;
import ro.evvono.etools.eparser.UserDefine;

public class __etools_string implements Serializable, Comparable<__etools_string>, IRfCloneable, IRfType {

	private static final long serialVersionUID = 1L;
	private String fString;
	/**
	 * Starts at 2; setFlags only ORs bits in, so no call here clears a flag.
	 */
	private int fFlags = 2;
	
	/**
	 * Stored by reference, so clones and sources of the table share one list.
	 */
	private List<String> fExpandDotsTable;
	
	public  __etools_string(String aValue) {
		fString = aValue;
	}
			
	public  __etools_string(String aValue, Object... consts) {
		fString = aValue;
		collectExpandDotsTables(consts);
	}
	
	/**
	 * Every matching argument overwrites the table, so the last non-null table found wins. EList
	 * arguments are searched element by element, and nested lists are searched deeper.
	 */
	private void collectExpandDotsTables(Object... consts) {
		if (consts != null) {
			for (Object param : consts) {
				if (param instanceof  __etools_string && ((__etools_string) param).fExpandDotsTable != null)
					this.fExpandDotsTable = ((__etools_string) param).fExpandDotsTable;
				else if (param instanceof EGroup && ((EGroup) param).getExpandDotsTable() != null)
					this.fExpandDotsTable = ((EGroup) param).getExpandDotsTable();
				else if (param instanceof EList) {
					EList paramList = ((EList) param);
					for (Object subObject : paramList) {
						collectExpandDotsTables(subObject);
					}
				}
			}
		}		
	}

    /**
     * Inside double-quoted segments, a CR or LF together with the whitespace after it becomes one
     * space, or nothing if the character before was already whitespace; for example "a\n   b" in
     * quotes becomes "a b". Text outside quotes is copied unchanged.
     */
    private String stripQuotedLineBreaks(String s) {
        if (s.indexOf('\"') == -1) return s; // fast skip
        char c = 0, prevChar;
        boolean inQuote = false;
        StringBuilder stringBuilder = new StringBuilder();
        // strip out line breaks (\r\n endings) inside quoted string literals:
        for(int i = 0; i < s.length(); i++) {
            prevChar = c; // keep track of previous char
            c = s.charAt(i);
            if (c == '\"') {
                inQuote = !inQuote; // keep track if we are inside or outside quoted string
            }
            if (inQuote && (c == '\r' || c == '\n')) {
                // Strip out and skip until the first character that is not white space;
                // append a space before that character, if the previous character was not white space:
                if (!Character.isWhitespace(prevChar)) {
                	stringBuilder.append(' ');
                }
                i++;
                while(i < s.length()) {
                    c = s.charAt(i);
                    if (!Character.isWhitespace(c)) {
                        // Stepping back one position lets the outer loop's i++ land on the first
                        // non-whitespace character so it gets appended. If only whitespace
                        // remains, the loop ends and nothing more is added.
                        i--;
                        break;
                    }
                    i++;
                }
            } else {
            	stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

	public  __etools_string() 	{
		fString = "";
	}

	@Override
	public __etools_string get_name() {
		return new __etools_string("string");
	}

	@Override
	public IRfType get_package() {
		// The package is looked up by name through the shared AsComputedEvolvedClassHandler
		// instance rather than stored.
		return AsComputedEvolvedClassHandler.INSTANCE.getRfProject().getPackage("main");
	}

	/* 
	 * Returns the string representation of this object. 
	 */
	@Override
	public String toString() {
		return fString == null? "": fString;
	}
	
	/**
	 * Sets the String.
	 */
	public void setString(String aValue) {
		fString = aValue;
	}

	public __etools_string to_string() {
		// Returns this same instance, not a copy.
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof __etools_string) {
			// Only the text is compared; flags and the expand-dots table play no part, which keeps
			// equals consistent with hashCode.
			return fString.equals(((__etools_string)obj).fString);
		}
		return false;		
	}

	/* 
	 * Returns a hash code value for the object. 
	 */
	@Override
	public int hashCode() {
		return fString.hashCode();
	}

	/**
	 * Set flag for replacement rules.
	 * 
	 * @param aFlags
	 *            flags to add.
	 */
	public void setFlags(int aFlags) {
		fFlags |= aFlags;
	}

	/**
	 * Get flags
	 */
	public int getFlags() {
		return fFlags;
	}

	/**
	 * Get default value
	 */
	public static __etools_string getDefaultValue() {
		return null;
	}

	// Comparable

	@Override
	public int compareTo(__etools_string o) {
		// Orders by String.compareTo, that is by UTF-16 code units.
		return fString.compareTo(o.fString);
	}

	public __etools_string replaceUnique(String replacement) {
		StringBuffer stringBuffer = new StringBuffer();
		Matcher uniqueMatcher = UserDefine.pUnique.matcher(fString);
		while (uniqueMatcher.find()) {
			// The replacement follows Matcher.appendReplacement rules, so "$" and "\" in it have
			// special meaning.
			uniqueMatcher.appendReplacement(stringBuffer, replacement);
		}
		uniqueMatcher.appendTail(stringBuffer);
		// The object itself is changed and returned, so every holder of this reference sees the
		// new text.
		fString = stringBuffer.toString();
		return this;
	}
	
	public void setExpandDotsTable(List<String> expandDotsTable) {
		fExpandDotsTable = expandDotsTable;
	}
	
	public List<String> getExpandDotsTable() {
		return fExpandDotsTable;
	}

	@Override
	public Object get_key(String what_to_clone){
		// Returns itself whatever what_to_clone says.
		return this;
	}

	@Override
	public Object clone_deep() {
		__etools_string clone = new __etools_string(fString);
		// The table list is shared rather than duplicated, so changes to that list show in both
		// objects.
		clone.fExpandDotsTable = fExpandDotsTable;
		clone.fFlags = fFlags;
		return clone;
	}

	@Override
	public Object clone_copy() {
		// clone_copy gives the same result as clone_deep.
		return clone_deep();
	}
	
	@Override
	public __etools_string get_value() {
		return null;
	}
	
	@Override
	public String getPackageName() {
		// Matches the fixed name "main" that get_package uses for its lookup.
		return "main";
	}

	@Override
	public String getName() {
		return "string";
	}

}
