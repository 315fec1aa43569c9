/*
 * Extends the base file match with a flag and an index, which the text search collector sets from
 * implicit-declaration matches. Both stay false and 0 unless set.
 */
package ro.evvono.edt.base.ui.search.text;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.LineElement;

public class FileMatch extends BaseFileMatch {

	private boolean flagged;
	private int index;

	public FileMatch(IFile file, int matchOffset, int matchLength,
			boolean inScope, LineElement lineElement) {
		super(file, matchOffset, matchLength, inScope, lineElement);
	}

	/**
	 * Variant without a line element, used by the collector for file-level matches at offset 0 and
	 * length 0.
	 */
	public FileMatch(IFile file, int matchOffset, int matchLength,
			boolean inScope) {
		super(file, matchOffset, matchLength, inScope);
	}

	public boolean getFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
