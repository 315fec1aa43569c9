/*
 * Page input for a reference search that keeps the target reflection element alongside the usual
 * text search settings.
 */
package ro.evvono.msdldt.ui.search;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.TextSearchPageInput;

@SuppressWarnings("restriction")
public class ReferenceSearchPageInput extends TextSearchPageInput {

	private IRfNamedElement fRfElement;

	public ReferenceSearchPageInput(IRfNamedElement element, boolean isCaseSensitive, boolean isRegExSearch,
			boolean isSearchWholeWord, FileTextSearchScope scope) {
		// Uses the element's name as the search text, so element must be non-null.
		super(element.getName(), isCaseSensitive, isRegExSearch, isSearchWholeWord, scope);

		fRfElement = element;
	}

	public IRfNamedElement getRfElement() {
		return fRfElement;
	}

}
