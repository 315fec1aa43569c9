/*
 * Search page input that carries, beside the base text-search settings, the element whose
 * references are sought, its scope element, an element path and a display label.
 * SearchQueryProvider tests for this type to build a reference query.
 */
package ro.evvono.vlogdt.ui.search;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.search.TextSearchPageInput;

public class ReferenceSearchPageInput extends TextSearchPageInput {
	private IRfNamedElement element;
	private IRfScopeElement scopeElement;
	private String label;
	private ElementPath path;

	public ReferenceSearchPageInput(IRfNamedElement element, IRfScopeElement scopeElement, ElementPath path,
			boolean isRegex, boolean isCaseSensitive, boolean isWholeWord, FileTextSearchScope scope, String label) {
		// The element's name becomes the search text, so element must be non-null here.
		super(element.getName(), isRegex, isCaseSensitive, isWholeWord, scope);
		this.element = element;
		this.scopeElement = scopeElement;
		this.label = label;
		this.path = path;
	}

	public ReferenceSearchPageInput(IRfNamedElement element, IRfScopeElement scopeElement, ElementPath path,
			boolean isRegex, boolean isCaseSensitive, boolean isWholeWord, FileTextSearchScope scope) {
		// Without an explicit label, the element's name is used as the label as well.
		this(element, scopeElement, path, isRegex, isCaseSensitive, isWholeWord, scope, element.getName());
	}

	public IRfNamedElement getElement() {
		return element;
	}

	public IRfScopeElement getScopeElement() {
		return scopeElement;
	}

	public String getLabel() {
		return label;
	}

	public ElementPath getPath() {
		return path;
	}

}
