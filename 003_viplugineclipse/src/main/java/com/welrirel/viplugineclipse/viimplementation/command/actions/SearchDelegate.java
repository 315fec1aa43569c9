/*
 * Drives a search typed on the command line. After each keystroke the caller passes the whole
 * typed text, starting with one prefix character, and every call searches from the caret position
 * saved at construction. An escape as last character interrupts. A newline finishes, then either
 * runs the post command or highlights all matches and reports which one was reached. Other text
 * moves the caret and highlights the current match only when the incsearch and hlsearch
 * preferences allow it.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.Vector;

public class SearchDelegate {

	/**
	 * Fixed at construction, so each keystroke searches from the same point, and a failed search
	 * returns the caret here.
	 */
	private final int _startPos;
	private final EditorImplementation _editor;
	private final Search _search;
	private Command _postCommand = null;

	private int _searchState; // 0=searching,1=interrupted,2=finished

	private final Search.Direction _direction;
	private final boolean _hlsearch;
	private final boolean _incsearch;

	/**
	 * The string to save for . command (repetition).
	 */
	private String _saveForRepetition;
	
	public static final int INPROGRESS = 0;
	public static final int INTERRUPTED = 1;
	public static final int FINISHED = 2;

	public SearchDelegate(Search search, Search.Direction direction) {
		_search = search;
		_searchState = INPROGRESS;
		_direction = direction;
		_saveForRepetition = "";

		_hlsearch = PreferenceService.getInstance().getBoolean("hlsearch");
		_incsearch = PreferenceService.getInstance().getBoolean("incsearch");
		_editor = ViLayerManager.getInstance().getCurrentLayer().getEditor();
		_editor.resetHighlighting();
		_startPos = _editor.getCaretPosition();
	}

	public SearchDelegate(Search search, Search.Direction direction, Command postCommand, String saveForRepetition) {
		this(search, direction);
		_postCommand = postCommand;
		this._saveForRepetition = saveForRepetition;
	}

	public void search(String searchCommand) {
		String text = ViLayerManager.getInstance().getCurrentLayer().getDocument().get();

		// Empty text changes nothing.
		if (searchCommand.length() >= 1) {
			char lastChar = searchCommand.charAt(searchCommand.length() - 1);
			if (lastChar == '\u001b') {
				_searchState = INTERRUPTED;
				_saveForRepetition = "";
				return;
			}

			if (lastChar == '\n') {
				// Drops the prefix character and the trailing newline to get the word.
				String word = searchCommand.substring(1, searchCommand.length() - 1);
				_searchState = FINISHED;
				_saveForRepetition += searchCommand;

				Region result = _search.search(text, word, _direction, _startPos, 0L);

				if (result != null) {
					// Matches found
					setCursor(result.getOffset(), true);

					if (_postCommand != null) {
						executePostCommand();
					} else {
						// Finds the position of the hit among all highlighted matches for a status
						// such as "foo(2/5)". With hlsearch off the list is null and no count is
						// shown.
						Vector<Region> occurences = highlightSearchResults(word, true, result.getLength());
						if (occurences != null) {
							for (int i = 0; i < occurences.size(); ++i) {
								Region occurence = occurences.get(i);
								if (occurence.getLength() == result.getLength()
										&& occurence.getOffset() == result.getOffset()) {
									ViLayerManager.getInstance()
											.getCurrentLayer()
											.setCommandBufferStatusMessage(
													word + "(" + (i + 1) + "/" + occurences.size() + ")");
									break;
								}
							}
						}
						return;
					}
				} else {
					setCursor(_startPos, true);
					_editor.resetHighlighting();
					ViLayerManager.getInstance().getCurrentLayer()
							.setCommandBufferStatusMessage("Pattern not found: " + word);
				}
				return;
			}

			// Search for a String and highlight it
			// =====================================
			Region result = _search.search(text, searchCommand.substring(1), _direction, _startPos, 0L);
			if (result != null) {
				setCursor(result.getOffset(), false);
				highlightSearchResults(searchCommand.substring(1), false, result.getLength());
			} else {
				setCursor(_startPos, true);
				_editor.resetHighlighting();
			}
		}
	}

	public int getSearchState() {
		return _searchState;
	}

	public String getSaveForRepetition() {
		// A repetition string is returned only when a post command was given, and null otherwise.
		if (_postCommand != null)
			return _saveForRepetition;
		return null;
	}

	private void executePostCommand() {
		_postCommand.execute();
	}

	/**
	 * @return selections for additional status message
	 */
	private Vector<Region> highlightSearchResults(String word, boolean all, int resultLength) {
		// Only the "all" case with hlsearch returns occurrences; every other path returns null.
		if (_hlsearch) {
			if (all) {
				HighlightWord highlightWord = new HighlightWord(word, all);
				highlightWord.execute();
				return highlightWord.getOccurences();
			} else if (_incsearch) {
				Vector<Region> ranges = new Vector<Region>();
				ranges.add(new Region(_editor.getCaretPosition(), resultLength));
				// cursor position equals selection start position, not the end
				_editor.resetHighlighting();
				_editor.highlightSearchRegions(ranges);
			}
		}

		return null;
	}

	private void setCursor(int pos, boolean force) {
		// Moves the caret only when incsearch is on or the caller forces it.
		if (_incsearch || force)
			_editor.setCaretPositionAndOpenFoldIfNecessary(pos);
	}
}
