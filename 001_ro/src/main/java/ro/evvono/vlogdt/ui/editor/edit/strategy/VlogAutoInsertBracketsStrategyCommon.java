package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.core.VlogPlugin;

public class VlogAutoInsertBracketsStrategyCommon {
	/**
	 * The '.' and ',' checks repeat 250 as a literal instead of using this constant, and ';' uses
	 * its own 500 ms limit.
	 */
	private static final long TYPING_WINDOW_MS = 250;
	private Map<String, List<Long>> lastTypeTimes = new HashMap<String, List<Long>>();
	private char lastChar;
	private char previousChar;
	/**
	 * The characters closed or enclosed automatically, each with its closing counterpart and the
	 * preferences that turn closing and enclosing on, one slot per index.
	 */
	private static final String[] OPENERS = { "\"", "(", "[", "{" };
	private static final String[] CLOSERS = { "\"", ")", "]", "}" };
	private static final String[] AUTO_CLOSE_PREFERENCES = { "typing.quote_case", "typing.paran_case",
			"typing.brack_case", "typing.curly_case" };
	private static final String[] ENCLOSE_PREFERENCES = { "typing.enclose.quote_case", "typing.enclose.paran_case",
			"typing.enclose.brack_case", "typing.enclose.curly_case" };

	/**
	 * Replaces quickly typed series ",,", ".." and ";;;" with "<=", "=>" and ":=" respectively
	 * 
	 * @param document
	 * @param command
	 */
	public void handleTyping(IDocument document, DocumentCommand command) {
		if (document == null || command == null) {
			return;
		}

		// Any insert that is not exactly one character, a paste for example, counts as character
		// 0, which clears the repeat tracking below.
		char typedCharacter = 0;
		if (command.text.length() == 1) {
			typedCharacter = command.text.charAt(0);
		}

		long currentTime = System.currentTimeMillis();

		boolean transformWhitespace = VlogPlugin.getInstance().getLspPreferences().getBoolean("typing.transform_whitespace");
		switch (typedCharacter) {
		case ';':
			if (!VlogPlugin.getInstance().getLspPreferences().getBoolean("typing.transform_semicolon_to_assign")) {
				break;
			}
			// The limit applies to the sum of the last two gaps. Example: presses at 0, 200 and
			// 450 ms give 250 + 200 = 450 < 500, so the text is replaced.
			List<Long> semicolonTimes = lastTypeTimes.get(";");
			if (lastChar == ';' && previousChar == ';' && semicolonTimes != null && semicolonTimes.size() > 1
					&& ((currentTime - semicolonTimes.get(0)) + (semicolonTimes.get(0) - semicolonTimes.get(1))) < 500) {

				// Backs up over the two earlier ';' and replaces them with the new text.
				command.offset -= 2;
				command.text = transformWhitespace ? " := " : ":=";
				command.length = 2;

				// The times are cleared after a replacement, so a fourth ';' right after it does
				// not trigger another one.
				lastTypeTimes.put(";", Arrays.asList(0L, 0L));
			} else {
				if (lastChar == ';' && semicolonTimes != null) {
					Long prev = semicolonTimes.get(0);
					lastTypeTimes.put(";", Arrays.asList(currentTime, prev));
				} else {
					// A single-entry list is enough, because the triple check only runs when
					// two entries are stored.
					lastTypeTimes.put(";", Arrays.asList(currentTime));
				}
			}
			break;

		case '.':
			if (!VlogPlugin.getInstance().getLspPreferences().getBoolean("typing.transform_dot_dot_to_assign")) {
				break;
			}
			if (lastChar == '.' && lastTypeTimes.get(".") != null && ((currentTime - lastTypeTimes.get(String.valueOf(typedCharacter)).get(0)) < 250)) {
				command.offset -= 1;
				command.text = transformWhitespace ? " => " : "=>";
				command.length = 1;

				lastTypeTimes.put(".", Arrays.asList(0L));
			} else {
				lastTypeTimes.put(".", Arrays.asList(currentTime));
			}
			break;

		case ',':
			if (!VlogPlugin.getInstance().getLspPreferences().getBoolean("typing.transform_comma_comma_to_assign")) {
				break;
			}
			if (lastChar == ',' && lastTypeTimes.get(",") != null && ((currentTime - lastTypeTimes.get(String.valueOf(typedCharacter)).get(0)) < 250)) {
				command.offset -= 1;
				command.text = transformWhitespace ? " <= " : "<=";
				command.length = 1;

				lastTypeTimes.put(",", Arrays.asList(0L));
			} else {
				lastTypeTimes.put(",", Arrays.asList(currentTime));
			}
			break;

		}

		// These update even when the transform is turned off, so the history always follows real
		// keystrokes.
		previousChar = lastChar;
		lastChar = typedCharacter;
	}

	/**
	 * Closes a typed quote or opening bracket by inserting its counterpart after the caret, or
	 * encloses the selected text in the pair, as the typing preferences allow.
	 * 
	 * @param document
	 * @param command the command as the indenter left it; it receives the inserted pair
	 * @param initialCommand the command as typed, before indentation: its text and selection
	 *            length tell what was typed over what
	 */
	public void autoInsertAndEncloseBrackets(IDocument document, DocumentCommand command, DocumentCommand initialCommand) {
		if (document == null || command == null || initialCommand == null || initialCommand.text == null) {
			return;
		}
		int kind = Arrays.asList(OPENERS).indexOf(initialCommand.text);
		if (kind == -1) {
			return;
		}
		try {
			if (initialCommand.length > 0) {
				if (!VlogPlugin.getInstance().getLspPreferences().getBoolean(ENCLOSE_PREFERENCES[kind])) {
					return;
				}
				String selection = document.get(initialCommand.offset, initialCommand.length);
				command.offset = initialCommand.offset;
				command.length = initialCommand.length;
				command.text = OPENERS[kind] + selection + CLOSERS[kind];
			} else {
				if (!VlogPlugin.getInstance().getLspPreferences().getBoolean(AUTO_CLOSE_PREFERENCES[kind])) {
					return;
				}
				// The caret stays between the pair.
				command.caretOffset = command.offset + command.text.length();
				command.shiftsCaret = false;
				command.text = command.text + CLOSERS[kind];
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
