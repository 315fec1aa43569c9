/*
 * Decides which system task calls carry format strings and splits their arguments.
 * collectFormatInfos walks the argument list and opens a FormatStringInfo at each string literal.
 * addSpecifiers counts that format's value-taking and invalid specifiers, and the arguments that
 * follow are then handed to that format, either as expected values or as extra values.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * The system tasks and functions that take format strings, and the format specifiers
 * (such as <code>%0d</code>) of their calls.
 */
public class FormatSpecifiersUtils {

	/**
	 * System tasks whose string arguments are format strings followed by their values.
	 */
	public static final Set<String> FORMAT_SYSTEM_TASKS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"$display", "$displayb", "$displayh", "$displayo",
			"$write", "$writeb", "$writeh", "$writeo",
			"$strobe", "$strobeb", "$strobeh", "$strobeo",
			"$monitor", "$monitorb", "$monitorh", "$monitoro",
			"$fdisplay", "$fdisplayb", "$fdisplayh", "$fdisplayo",
			"$fwrite", "$fwriteb", "$fwriteh", "$fwriteo",
			"$fstrobe", "$fstrobeb", "$fstrobeh", "$fstrobeo",
			"$fmonitor", "$fmonitorb", "$fmonitorh", "$fmonitoro",
			"$swrite", "$swriteb", "$swriteh", "$swriteo", "$sformat",
			"$fatal", "$error", "$warning", "$info")));

	/**
	 * Every system task or function that takes a format string: the tasks above, the function
	 * that returns the formatted string and the scanning functions.
	 */
	public static final Set<String> FORMAT_FUNCTIONS;
	static {
		// Built from a mutable copy of FORMAT_SYSTEM_TASKS, which is initialised earlier in
		// textual order, then wrapped so that neither set can be changed.
		Set<String> functions = new HashSet<String>(FORMAT_SYSTEM_TASKS);
		functions.addAll(Arrays.asList("$sformatf", "$psprintf", "$sscanf", "$fscanf"));
		FORMAT_FUNCTIONS = Collections.unmodifiableSet(functions);
	}

	/**
	 * Specifier letters that take a value (%m and %l print the scope and library and take none).
	 */
	private static final String VALUE_SPECIFIERS = "bBoOhHxXdDeEfFgGsScCtTuUzZvVpP";
	public static final String NO_VALUE_SPECIFIERS = "mMlL";

	/**
	 * Collects the format strings of a call: every string literal argument is a format string, and
	 * the arguments after it, up to the next string literal, are its values. A value beyond the
	 * ones its specifiers take is an extra value.
	 * 
	 * @param arguments the argument values of the call
	 * @param functionName the name of the called task or function
	 * @return the format strings in argument order; empty when the callee takes no format string
	 */
	public static List<FormatStringInfo> collectFormatInfos(List<IHidObject> arguments, String functionName) {
		List<FormatStringInfo> result = new ArrayList<FormatStringInfo>();
		// Null arguments, a null name or a callee outside FORMAT_FUNCTIONS all give a new empty
		// list.
		if (arguments == null || functionName == null || !FORMAT_FUNCTIONS.contains(functionName))
			return result;
		FormatStringInfo current = null;
		for (IHidObject argument : arguments) {
			// A null argument is skipped and counts as no value of any format.
			if (argument == null)
				continue;
			String text = HidUtils.toNiceString(argument);
			// A literal is recognised from its printed text: at least two characters, opening and
			// closing with a double quote. The quotes are stripped before scanning, so "" gives an
			// empty format with no specifiers.
			if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
				current = new FormatStringInfo(argument);
				current.setCheckSpecifiersExtraValues(true);
				addSpecifiers(current, text.substring(1, text.length() - 1));
				result.add(current);
			} else
				if (current != null) {
					if (current.getFoundSpecifiersValueNum() < current.getRequiredSpecifiersValueNum())
						current.getSpecifierValues().add(argument);
					else
						current.addSpecifiersExtraValues(argument);
				}
		}
		return result;
	}

	/**
	 * Reads the specifiers of a format string: '%', optional flags, width and precision, then the
	 * letter. "%%" prints a percent sign; an unknown letter is an invalid specifier.
	 */
	private static void addSpecifiers(FormatStringInfo info, String format) {
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			// A backslash escape skips the next character, so \% does not start a specifier.
			if (c == '\\') {
				i++;
				continue;
			}
			if (c != '%')
				continue;
			int j = i + 1;
			// Skips flags, width and precision: "%-08.3f" reaches the letter f.
			while (j < format.length() && ("-+0123456789.".indexOf(format.charAt(j)) >= 0))
				j++;
			// A '%' at the end of the text, with or without digits after it, is one invalid
			// specifier and ends the scan.
			if (j >= format.length()) {
				info.getInvalidSpecifiers().add(new FormatSpecifierInfo());
				break;
			}
			char letter = format.charAt(j);
			// Only %% with nothing between counts as a percent sign. In %5% the letter '%' is in
			// neither list, so it is an invalid specifier.
			if (letter == '%' && j == i + 1) {
				// "%%" prints a percent sign
			} else
				if (VALUE_SPECIFIERS.indexOf(letter) >= 0)
					info.getSpecifiers().add(new FormatSpecifierInfo());
				else
					if (NO_VALUE_SPECIFIERS.indexOf(letter) < 0)
						info.getInvalidSpecifiers().add(new FormatSpecifierInfo());
			// Moves to the letter, so the loop increment resumes after it.
			i = j;
		}
	}
}
