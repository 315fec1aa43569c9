/*
 * Search page input that also carries the model element whose name becomes the search text,
 * passing the matching options through to TextSearchPageInput.
 */
package ro.evvono.edt.base.ui.search;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class ReferenceSearchPageInput extends TextSearchPageInput {
	public ReferenceSearchPageInput(RfNamedElement element, boolean caseSensitive,
			boolean isWholeWord, boolean regexSearch, FileTextSearchScope scope) {
		super(element.getName(), caseSensitive, isWholeWord, regexSearch, scope);

		this.element = element;
	}

	private RfNamedElement element;

	public RfNamedElement getElement() {
		return this.element;
	}
}
