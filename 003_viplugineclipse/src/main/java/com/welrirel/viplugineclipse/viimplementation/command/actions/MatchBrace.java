package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MotionCommand;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * Jumps to the matching brace for the brace under the cursor If the cursor is
 * not on a brace then the next brace to the right is picked and the match is
 * jumped to.
 * 
 */
public class MatchBrace extends MotionCommand {
	/**
	 * The different bracetypes {}()[]<>
	 */
	private final static char[] BRACETYPES = { '{', '}', '[', ']', '(', ')',
			'<', '>' };

	private Search search = null;

	/**
	 * Search for this string (could be any brace)
	 */
	private String searchString = "";

	private String startString = "";

	private String matchString = "";

	/**
	 * Direction to search in
	 */
	private Search.Direction direction = Search.Direction.FORWARD;

	private final boolean inVisualMode;
	

	/**
	 * Creates a new MatchBrace object
	 */
	public MatchBrace(boolean inVisualMode) {
		super(1);
		this.search = SearchFactory.getNewRegExpSearch();
		this.inVisualMode = inVisualMode;
	}

	public void execute() {
		Region result = null;
		int pos = editor.getCaretPosition();
		// Clamped at 0 so a caret at offset 0 still reads a valid character.
		if (inVisualMode) pos = Math.max(0, pos-1); // imitate vim behavior of old cursor being placed after auto-inclusive end of selection
		char ch = document.getCharAt(pos);
		String text = document.get().substring(pos);
		// Only startString and matchString left empty make searchForMatch return the first hit.
		// Directives are then paired with the nearest keyword, without counting nesting. "#ifdef"
		// and "#ifndef" also start with "#if".
		if (isPreprocessorStatement(text)) {
			if (text.startsWith("#if")) {
				searchString = "#else|#endif";
				direction = Search.Direction.FORWARD;
			}
			else if (text.startsWith("#else")) {
				searchString = "#endif";
				direction = Search.Direction.FORWARD;
			}
			else if (text.startsWith("#endif")) {
				searchString = "#if";
				direction = Search.Direction.BACKWARD;
			}
		} else if (!isBrace(ch)) {
			// use this pattern for searching the first brace type to the right
			// of the cursor
			searchString = "[<{(\\[]";
			result = this.search.search(document.get(), searchString,
					Search.Direction.FORWARD, pos, 0L);

			if (result == null)
				return;

			pos = result.getOffset();
			ch = document.getCharAt(pos);

			setSearchParameters(ch);

		} else {
			setSearchParameters(ch);
		}

		result = searchForMatch(pos);

		// Because match brace moves the cursor to the beginning of the match,
		// the region needs to be adjusted to include the leading brace
		if (result != null && direction == Search.Direction.FORWARD && inVisualMode)
			result = new Region(result.getOffset() + 1, result.getLength() - 1);

		if (result != null) {
			editor.setCaretPosition(result.getOffset());
			// Updates the remembered column, so later vertical motions start from the new
			// position.
			viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		}
	}

	private boolean isPreprocessorStatement(String text) {
		if (text.startsWith("#if") || text.startsWith("#else") || text.startsWith("#endif"))
			return true;
		return false;
	}

	/**
	 * Searches for the matching brace.
	 * 
	 * @param pos the offset of the character to search a match for
     * @return the matching character, in the form of a region.
	 */
	private Region searchForMatch(int pos) {
		// Counts unmatched braces of the start type, beginning with the one at pos. For "{ { } }"
		// from the first brace: the second "{" gives 2, the first "}" gives 1, the last "}" gives
		// 0 and ends the search.
		int stack = 1;
		boolean found = false;

		int startPos = pos;

		Region result = new Region(startPos, 0);
		long timestamp = System.currentTimeMillis();
		while (!found) {
			result = search.search(document.get(),
					this.searchString, direction, Search.Mode.NEXT, result.getOffset(), timestamp);
			// No hit, or a hit back at the start offset, means no match. This stops the loop from
			// cycling.
			if (result==null || startPos == result.getOffset())
				return null;

			// This is a bit of a hack about how pound-if parentheses work so
			// we just arbitrarily move to the next parentheses
			if ("".equals(startString) && "".equals(matchString))
				return result;

			// The matched text decides whether the count goes up or down. Any other hit leaves the
			// count unchanged.
			String selection = document.getText(result.getOffset(), result.getLength());

			if (selection.equals(startString)){
				++stack;
			}
			else if (selection.equals(matchString)) {
				--stack;

				// Once we are at the base stack we don't have to search anymore
				if (stack == 0) {
					found = true;
				}
			}
		}

		return result;
	}

	/**
	 * Sets up the searching parameters to search for the next match.
	 * 
	 * @param ch
	 */
	private void setSearchParameters(char ch) {
		// Based on which brace is under the cursor, setup the search string and
		// the search strategy
		switch (ch) {
		// Opening braces search forward and closing braces search backward. matchString is always
		// the partner of startString.
		case '{':
			searchString = "[{}]";
			direction =  Search.Direction.FORWARD;
			matchString = "}";
			startString = "{";
			break;

		case '}':
			searchString = "[{}]";
			direction =  Search.Direction.BACKWARD;
			matchString = "{";
			startString = "}";
			break;

		case '(':
			searchString = "[\\)\\(]";
			direction = Search.Direction.FORWARD;
			matchString = ")";
			startString = "(";
			break;

		case ')':
			searchString = "[\\)\\(]";
			direction =  Search.Direction.BACKWARD;
			matchString = "(";
			startString = ")";
			break;

		case '<':
			searchString = "[<>]";
			direction =  Search.Direction.FORWARD;
			matchString = ">";
			startString = "<";
			break;

		case '>':
			searchString = "[<>]";
			direction =  Search.Direction.BACKWARD;
			matchString = "<";
			startString = ">";
			break;

		case '[':
			searchString = "[\\[\\]]";
			direction =  Search.Direction.FORWARD;
			matchString = "]";
			startString = "[";
			break;

		case ']':
			searchString = "[\\[\\]]";
			direction =  Search.Direction.BACKWARD;
			matchString = "[";
			startString = "]";
			break;

		default:
			searchString = "[{}()\\[\\]<>]";
			direction =  Search.Direction.FORWARD;
			break;
		}
	}

	/**
	 * True only for the eight characters in BRACETYPES.
	 */
	private boolean isBrace(char ch) {
		for (int i = 0; i < BRACETYPES.length; i++)
			if (ch == BRACETYPES[i])
				return true;
		return false;
	}
	
}
