/*
 * Represents one line of a search result in a resource: its position and display contents, plus
 * per-line state such as label, tag, read/write kind, owning element and the marked, highlighted
 * and hidden flags. Matches are tied back to a line by identity through
 * BaseFileMatch.getLineElement, which getFileMatches and countMatches use to filter a resource's
 * matches. Equality uses resource, line, column, contents and element, and leaves the mutable
 * state out.
 */
package ro.evvono.dvt.ui.search;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.search.text.ILineElement;

/**
 * DVT Line element.
 */
public class LineElement implements ILineElement {
	private final IResource resource;
	private final int line;
	private final String contents;
	private final int column;
	private String label;
	private String tag;
	private boolean flagged;
	private int index;
	/**
	 * Starts as NONE; each is* predicate below tests for one exact value, so isWrite is false for
	 * READ_WRITE.
	 */
	private RWKind rwKind = RWKind.NONE;
	private IRfNamedElement element;
	private ElementPath elementPath;
	private boolean marked;
	private boolean highlighted;
	private boolean hidden;
	
	public LineElement(IResource resource, int line_, int column_, String contents_) {
		this.resource = resource;
		line = line_;
		column = column_;
		// Stored after RfReferencesUtils.computeContents, so getContents and getContentLength
		// reflect that result rather than the argument.
		contents = RfReferencesUtils.computeContents(contents_);
		tag = null;
		// -1 means no match info yet; setMatchInfo replaces tag, index and flagged together.
		index = -1;
	}
	
	public LineElement(IResource resource, int line_, int column_, String contents_, IRfNamedElement element) {
		this(resource, line_, column_, contents_);
		this.element = element;
	}
	
	public LineElement(IResource resource, int line_, int column_, String contents_, String label) {
		this(resource, line_, column_, contents_);
		this.label = label;
	}
	
	public IResource getResource() {
		return resource;
	}
	
	@Override
	public int getLineNumber() {
		return line;
	}

	public String getContents() {
		return contents;
	}
	
	public int getColumn() {
		return column;
	}
	
	public int getContentLength() {
		return contents.length();
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getTag() {
		return tag;
	}
	
	public int getIndex() {
		return index;
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * Sets this line element as highlighted.
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}
	
	public void setMatchInfo(String tag, int index, boolean flagged) {
		this.tag = tag;
		this.index = index;
		this.flagged = flagged;
	}
	
	 /**
	  * Every match of the resource is cast to BaseFileMatch, so the result must hold only that
	  * type; matches of other line elements, even equal ones, are skipped because the test is
	  * identity.
	  */
	 public BaseFileMatch[] getFileMatches(AbstractTextSearchResult result) {
		Match[] matches= result.getMatches(resource);
		ArrayList<BaseFileMatch> infos= new ArrayList<BaseFileMatch>();
		for (int i= 0; i < matches.length; i++) {
			BaseFileMatch curr= (BaseFileMatch) matches[i];
			if (curr.getLineElement() == this)
				infos.add(curr);
		}
		return infos.toArray(new BaseFileMatch[infos.size()]);
	}
	
	public int countMatches(AbstractTextSearchResult result) {
		return countMatches(result, false);
	}
	
	/**
	 * With flaggedOnly a match counts only if it is marked; for example three matches on this line
	 * with one marked give 1, and 3 without the flag.
	 */
	public int countMatches(AbstractTextSearchResult result, boolean flaggedOnly) {
		Match[] matches= result.getMatches(resource);
		int count = 0;
		for (int i= 0; i < matches.length; i++) {
			BaseFileMatch curr= (BaseFileMatch) matches[i];
			if (curr.getLineElement() == this)
				if (curr.isMarked() || !flaggedOnly) {
					count++;
				}
		}
		return count;
	}
	
	/**
	 * Hashes the same fields that equals compares; match info is left out.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contents == null) ? 0 : contents.hashCode());
		result = prime * result + line;
		result = prime * result + column;
		result = prime * result + ((resource == null) ? 0  : resource.hashCode());
		// A null element adds nothing, which keeps the hash in step with equals treating two null
		// elements as equal.
		if(element == null) {
			return result;
		}
		return 31 * result + element.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof LineElement))
			return false;
		LineElement other = (LineElement) obj;
			
		if ((line == other.getLineNumber()) && (contents.equals(other.getContents())) 
				&& (column == other.getColumn()) && (resource.equals(other.getResource()))) {
			
			// Both null are equal; if only this element is null the objects differ; otherwise the
			// element's own equals decides.
			if(element == null && other.getElement() == null) {
				return true;
			}
			
			if(element == null) {
				return false;
			}
			
			return element.equals(other.element);
		} else {
			return false;
		}
	}
	
	public void setRWKind(RWKind rwKind) {
		this.rwKind = rwKind;
	}

	public RWKind getRWKind() {
		return rwKind;
	}
	
	public boolean isWrite() {
		if (rwKind == RWKind.WRITE) 
			return true;
		else 
			return false;
	}
	
	public boolean isSetter() {
		if (rwKind == RWKind.SETTER) 
			return true;
		else 
			return false;
	}

	public boolean isGetter() {
		if (rwKind == RWKind.GETTER) 
			return true;
		else 
			return false;
	}

	
	public boolean isNone() {
		if (rwKind == RWKind.NONE) 
			return true;
		else 
			return false;
	}
	
	public boolean isRead() {
		if (rwKind == RWKind.READ) 
			return true;
		else 
			return false;
	}
	
	public boolean isReadWrite() {
		if (rwKind == RWKind.READ_WRITE) 
			return true;
		else 
			return false;
	}

	public IRfNamedElement getElement() {
		return element;
	}

	public void setMarked(boolean isMarked) {
		marked = isMarked;
	}
	
	public boolean isMarked() {
		return marked;
	}

	public void setHidden(boolean b) {
		hidden = b;
	}

	public boolean isHidden() {
		return hidden;
	}

	public ElementPath getElementPath() {
		return elementPath;
	}
	
	public void setElementPath(ElementPath elementPath) {
		this.elementPath = elementPath;
	}

	/**
	 * The value exposed through ILineElement is the resource, not the line.
	 */
	@Override
	public Object getValue() {
		return getResource();
	}

}
