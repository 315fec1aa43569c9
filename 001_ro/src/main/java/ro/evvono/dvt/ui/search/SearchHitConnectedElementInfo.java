/*
 * Value holder with getters only for an element connected to a search hit, with its offset range
 * and path. It does not override equals or hashCode, so the sets in SearchHit and HidMatch keep
 * distinct instances even when their values match.
 */
package ro.evvono.dvt.ui.search;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Class used to keep some information regarding an element connected with a search hit.
 */
public class SearchHitConnectedElementInfo {
	private IRfNamedElement	element;
	private int				startOffset;
	private int				endOffset;
	private ParserPath		path;

	public SearchHitConnectedElementInfo(IRfNamedElement element, int startOffset, int endOffset, ParserPath path) {
		this.element = element;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.path = path;
	}

	public IRfNamedElement getElement() {
		return this.element;
	}
	
	public int getStartOffset() {
		return this.startOffset;
	}
	
	public int getEndOffset() {
		return this.endOffset;
	}
	
	public ParserPath getPath() {
		return this.path;
	}
}
