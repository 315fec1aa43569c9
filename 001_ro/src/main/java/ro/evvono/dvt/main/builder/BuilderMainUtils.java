package ro.evvono.dvt.main.builder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.interpreter.console.XConsole;

/**
 * Utility methods for handling builder command lines
 * 
 */
public class BuilderMainUtils {

	protected static final Set<String> directivePrefixes = new HashSet<String>();

	static {
		directivePrefixes.add("+SEED=");
		directivePrefixes.add("+UVM_TESTNAME=");
		directivePrefixes.add("+OVM_TESTNAME=");
		directivePrefixes.add("+UVM_VERBOSITY=");
		directivePrefixes.add("+OVM_VERBOSITY=");
	}

	/**
	 * Divide given string into multiple arguments, taking into account double quotes, simple quotes and escaped
	 * characters. Whitespace outside quotes separates arguments. The quote characters and the escaping backslashes
	 * are not added in output args.
	 * 
	 * Escape sequences:
	 *  - outside quotes a backslash makes the next character part of the arg
	 *  - inside double quotes only an escaped backslash or double quote is taken as a single character
	 *  - inside simple quotes a backslash is a normal character
	 * 
	 * @param args
	 * @return the sequence of args obtained from command line or empty list if command line is null/empty
	 */
	public static String[] splitCommandLine(String args) {
		if (args == null || args.length() == 0)
			return new String[0];
		// true - quote and escape characters are kept, false - they are removed
		boolean normalChars = false;
		// list of args.
		List<String> argList = new ArrayList<String>();
		// parsing state: 0 - between args, 1 - inside an unquoted arg, 2 - inside double quotes,
		// 3 - inside simple quotes. Whitespace ends an arg only in state 1
		int cutState = 0;
		// buffer for each arg
		StringBuilder stringBuff = new StringBuilder();
		int totalValidChars = args.length();
		// index of current char in args
		for (int i = 0; i < totalValidChars; i++) {
			char chr = args.charAt(i);
			if (Character.isWhitespace(chr) && cutState == 0) {
				continue;
			}
			// Whitespace ends an arg only in state 1; in quoted states 2 and 3 it falls through to
			// the switch and is appended as part of the arg.
			if (Character.isWhitespace(chr) && cutState == 1) {
				cutState = 0;
				argList.add(stringBuff.toString());
				stringBuff.setLength(0);
				continue;
			}
			switch (cutState) {
				case 0 :
				case 1 :
					if (chr == '"') {
						if (normalChars)
							stringBuff.append(chr);
						cutState = 2;
					} else if (chr == '\'') {
						if (normalChars)
							stringBuff.append(chr);
						cutState = 3;
					} else if (chr == '\\' && i + 1 < totalValidChars) {
						if (normalChars)
							stringBuff.append(chr);
						// An escaped char starts or continues an unquoted arg even when it is
						// whitespace, so a\ b gives the single arg "a b".
						cutState = 1;
						i++;
						stringBuff.append(args.charAt(i));
					} else {
						cutState = 1;
						stringBuff.append(chr);
					}
					break;
				case 2 :
					if (chr == '"') {
						if (normalChars)
							stringBuff.append(chr);
						// Closing a quote moves to state 1, not 0, so text right after the quote
						// joins the same arg: a"b c"d gives one arg "ab cd".
						cutState = 1;
					} else if ((chr == '\\')
							&& (i + 1 < totalValidChars
									&& (args.charAt(i + 1) == '\\' || args.charAt(i + 1) == '"'))) {
						if (normalChars)
							stringBuff.append(chr);
						i++;
						stringBuff.append(args.charAt(i));
					} else
						stringBuff.append(chr);
					break;
				case 3 :
					if (chr == '\'') {
						if (normalChars)
							stringBuff.append(chr);
						cutState = 1;
					} else {
						stringBuff.append(chr);
					}
					break;
				default :
					/* should not get here */
					throw new IllegalStateException();
			}
		}
		// A trailing arg is kept when the buffer holds text or when parsing stopped inside an arg
		// or quotes, so a lone "" still gives one empty arg and an unclosed quote keeps what it
		// collected.
		if (stringBuff.length() > 0 || cutState != 0) {
			argList.add(stringBuff.toString());
		}
		return argList.toArray(new String[argList.size()]);
	}
	
	/**
	 * 
	 * Handles any overlapping directives - left only the last directive and warn about overridden ones
	 * 
	 * @param argList a list of arguments command line arguments
	 * @return return argument list with possible overlapping directives handled
	 */
	public static List<String> resolveDirectives(List<String> argList, XConsole console) {
		List<String> cleanedArgList = new ArrayList<String>();
		Map<String, List<String>> prefixMap = new LinkedHashMap<String, List<String>>();
		// The outer loop runs over prefixes, so each list keeps the argument order for that
		// prefix; the map's insertion order follows the set's iteration order, which is
		// unspecified for a HashSet.
		for (String prefix : directivePrefixes) {
			for (String directive : argList) {
				if (!directive.startsWith(prefix))
					continue;
				if (!prefixMap.containsKey(prefix)) {
					prefixMap.put(prefix, new ArrayList<String>());
				}
				prefixMap.get(prefix).add(directive);
			}
		}
		
		for (Map.Entry<String, List<String>> directives : prefixMap.entrySet()) {
			List<String> directivesEntryList = directives.getValue();
			if (directivesEntryList == null || directivesEntryList.isEmpty())
				continue;
			// Only the last occurrence of each directive is kept, and kept directives come before
			// all other args in the result.
			cleanedArgList.add(directivesEntryList.get(directivesEntryList.size() - 1));
			if (directivesEntryList.size() > 1) {
				StringBuilder warnMessageBuffer = new StringBuilder();
				// Each warning pairs neighbouring occurrences, so three seeds A, B, C give "A
				// overridden by B" and "B overridden by C".
				for (int i = 1; i < directivesEntryList.size(); i++) {
					String directiveOverride = directivesEntryList.get(i);
					String directiveOverridden = directivesEntryList.get(i - 1);
					String directiveOverrideStart = "*** Warning! Run directive '";
					String directiveOverrideMessage = "' was overridden by '";
					warnMessageBuffer.append(directiveOverrideStart + directiveOverridden + directiveOverrideMessage
							+ directiveOverride + "'!\n");
				}
				console.write(warnMessageBuffer.toString());
			}
		}
		// Args matching any directive prefix are skipped here because their winning occurrence was
		// already added above.
		loop: for (String arg : argList) {
			for (String prefix : directivePrefixes) {
				if (arg.startsWith(prefix))
					continue loop;
			}
			cleanedArgList.add(arg);
		}
		return cleanedArgList;
	}

}
