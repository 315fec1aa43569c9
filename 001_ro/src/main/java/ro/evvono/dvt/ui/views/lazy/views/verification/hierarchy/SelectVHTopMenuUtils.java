package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * Utility class which marks some of the VHViews menu items as already registered in XVM.
 */
public enum SelectVHTopMenuUtils {

	INSTANCE;

	/**
	 * Marks items (duplicates from a list of items) as already registered
	 * 
	 * @param itemI
	 *            a list of history items that are currently added in the vh menu item.
	 * @param itemJ
	 *            all the build history items.
	 */
	public void markXVMAlreadyRegisteredItems(final List<HistoryItem> itemI, final List<HistoryItem> itemJ) {
		// check what's already registered and mark them
		Set<HistoryItem> xvmRegisteredDuplicates = markAndCollectVlogXVMRegisterDuplicates(itemJ);
		// Returns before scanning when nothing was marked or nothing is shown, so the nested loop
		// below runs only with work to do.
		if (xvmRegisteredDuplicates.isEmpty() || itemI.isEmpty()) {
			return;
		}
		// check if they are already in the items
		for (HistoryItem currentAlreadyRegisteredItem : xvmRegisteredDuplicates) {
			for (HistoryItem item : itemI) {
				// Matches on language and element name, not identity, since the displayed items
				// may be other objects than the build history ones.
				if (currentAlreadyRegisteredItem.getLanguage() == item.getLanguage() && currentAlreadyRegisteredItem.getElementName()
						.equals(item.getElementName())) {
					item.markAsXVMAlreadyRegistered();
				}
			}
		}
	}

	/**
	 * browses the history and marks as registered in XVM all the duplicates Vlog xvm registered items
	 * 
	 * @param historyItems
	 *            to check and mark as already registered
	 * @return a list of history items that are already registered and where marked in XVM
	 */
	public Set<HistoryItem> markAndCollectVlogXVMRegisterDuplicates(final List<HistoryItem> historyItems) {
		// A single item cannot have a duplicate, so lists of zero or one item give an empty set.
		if (historyItems == null || historyItems.size() <= 1) {
			return Collections.emptySet();
		}
		Set<HistoryItem> xvmDuplicateItems = new HashSet<>();
		for (HistoryItem it : historyItems) {
			if (it.getLanguage() != LanguageKind.VLOG) {
				continue;
			}
			// Compares every Vlog pair in both orders, so n items cost n*n checks; for two items
			// named "top", each is marked and each lands in the set once.
			for (HistoryItem itt : historyItems) {
				if (itt.getLanguage() != LanguageKind.VLOG) {
					continue;
				}
				// Identity check skips comparing an item with itself, which would always match by
				// name.
				if (it == itt) {
					continue;
				}
				String itName = it.getElementName();
				// Items with no name are never treated as duplicates, even of each other.
				if (itName == null || itName.isEmpty()) {
					continue;
				}
				String ittName = itt.getElementName();
				if (ittName == null || ittName.isEmpty()) {
					continue;
				}
				if (itName.equals(ittName)) {
					// mark as already registered
					it.markAsXVMAlreadyRegistered();
					itt.markAsXVMAlreadyRegistered();

					// Only the outer item is added; the inner one is added when the loop reaches
					// it as the outer item.
					xvmDuplicateItems.add(it);
				}
			}
		}

		return xvmDuplicateItems;
	}

}
