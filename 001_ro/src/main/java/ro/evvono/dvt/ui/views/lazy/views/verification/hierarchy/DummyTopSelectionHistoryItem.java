package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * An entry of the verification top selection list that stands for no element (a placeholder
 * row); its name is its label.
 */
public class DummyTopSelectionHistoryItem extends HistoryItem {

	private final LanguageKind language;

	public DummyTopSelectionHistoryItem(String text, LanguageKind language) {
		// The label text becomes the item's name; the item points to no element, only to a
		// language.
		super(text);
		this.language = language;
	}

	@Override
	public LanguageKind getLanguage() {
		return language;
	}
}
