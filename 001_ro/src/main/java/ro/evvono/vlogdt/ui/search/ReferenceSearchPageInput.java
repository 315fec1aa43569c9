/*
 * Search page input for a reference search that carries the model element, its scope element, an
 * element path and a display name alongside the usual text search options.
 */
package ro.evvono.vlogdt.ui.search;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.search.TextSearchPageInput;

public class ReferenceSearchPageInput extends TextSearchPageInput{
	
	private IRfNamedElement element;
	
	private IRfScopeElement scopeElement;
	
	private String elementName;
	
	private ElementPath path;

	public ReferenceSearchPageInput(IRfNamedElement element, IRfScopeElement scopeElement, ElementPath path,  boolean caseSensitiveSearch,
			boolean regExSearch, boolean wholeWordSearch, FileTextSearchScope scope) {
		// The shorter constructor uses the element's own name as the element name, so both names
		// match.
		this(element, scopeElement, path, caseSensitiveSearch, regExSearch, wholeWordSearch, scope, element.getName());
		

	}
	
	
	/**
	 * Constructor
	 * @param elementName The name of the searched element.
	 */
	public ReferenceSearchPageInput(IRfNamedElement element, IRfScopeElement scopeElement, ElementPath path,  boolean caseSensitiveSearch,
			boolean regExSearch, boolean wholeWordSearch, FileTextSearchScope scope, String elementName) {
		// The text passed to the superclass is always the element's own name, even when a
		// different element name is given; that name is kept only in its own field.
		super(element.getName(), caseSensitiveSearch, regExSearch, wholeWordSearch, scope);
		
		this.element = element;
		this.scopeElement = scopeElement;
		
		this.elementName = elementName;
		this.path = path;
	}




	/**
	 * @return the element
	 */
	public IRfNamedElement getElement() {
		return element;
	}


	/**
	 * @return the scopeElement
	 */
	public IRfScopeElement getScopeElement() {
		return scopeElement;
	}


	/** Gets the ElementName.
	 * @return The ElementName.
	 */
	public String getElementName()
	{
		return elementName;
	}


	public ElementPath getPath() {
		return path;
	}

}
