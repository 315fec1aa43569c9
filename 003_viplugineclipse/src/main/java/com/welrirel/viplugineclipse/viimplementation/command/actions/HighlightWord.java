/*
 * Highlights the occurrences of a word, either in the whole document or only inside the current
 * selection, after clearing earlier highlighting. It keeps the regions found so getOccurences can
 * return them. The caret offset is saved before the highlight calls and restored after them.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.search.GetOccurences;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.Vector;

public class HighlightWord extends Command {
	private final String word;
	private final boolean all;
	private Vector<Region> occurences;

	public HighlightWord(String word, boolean all) {
		this.word = word;
		this.all = all;
	}

	public void execute() {
		int pos = editor.getCaretPosition();
		editor.resetHighlighting();
		// This local shadows the field, which is only assigned at the end, so getOccurences
		// returns null until execute has run.
		Vector<Region> occurences = null;
		if (all) {
			// Both branches pass the same flag and DEFAULT case sensitivity; only the search scope
			// differs.
			occurences = GetOccurences.getAll(document.get(), word, true,
					Search.CaseSensitive.DEFAULT);
			editor.highlightSearchRegions(occurences);
		} else {
			occurences = GetOccurences.getInSelection(document.get(), word,
					selectionManager.getSelection(), true, Search.CaseSensitive.DEFAULT);
			editor.highlightSearchRegions(occurences);
		}
		editor.setCaretPosition(pos);
		this.occurences = occurences;
	}
	
	public Vector<Region> getOccurences() {
		return this.occurences;
	}
}
