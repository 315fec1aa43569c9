package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

/**
 * The macros of one language for the macros view: under the language's root element, the macros
 * by category, how many are shown, and whether filters hid some.
 */
public class MacrosWrapper {

	private final DVTLanguageElement<?> fLanguageElement;
	/**
	 * Insertion order keeps the categories in the order they were added. getCategories() returns
	 * this live map, so callers fill it directly.
	 */
	private final LinkedHashMap<IRfNamedElement, ArrayList<Object>> fCategories = new LinkedHashMap<>();
	private int fElementCount;
	private int fIfndefGuardCount;
	private int fUndefConfigCount;
	private int fDefinedConfigCount;
	private int fReplacementCount;
	private boolean fHasFilteredElements;
	private boolean fHasFilteredSelection;

	public MacrosWrapper(DVTLanguageElement<?> languageElement) {
		fLanguageElement = languageElement;
	}

	/**
	 * @return the macros by category, in the order the categories were put
	 */
	public LinkedHashMap<IRfNamedElement, ArrayList<Object>> getCategories() {
		return fCategories;
	}

	public void incrementElementCount() {
		// Counted apart from the categories map; callers have to increment it for each macro they
		// add.
		fElementCount++;
	}

	/**
	 * Counts a shown macro that is an ifndef guard.
	 */
	public void addIfndefGuard() {
		fIfndefGuardCount++;
	}

	/**
	 * Counts a shown macro that configures through `undef.
	 */
	public void addUndefConfig() {
		fUndefConfigCount++;
	}

	/**
	 * Counts a shown macro that configures through `ifdef/`ifndef.
	 */
	public void addDefinedConfig() {
		fDefinedConfigCount++;
	}

	/**
	 * Counts a shown macro that is a plain define.
	 */
	public void addReplacement() {
		fReplacementCount++;
	}

	public void setHasFilteredElements(boolean hasFilteredElements) {
		fHasFilteredElements = hasFilteredElements;
	}

	/**
	 * @return true when a GUI filter hid the element selected in the view
	 */
	public boolean hasFilteredSelection() {
		return fHasFilteredSelection;
	}

	public void setHasFilteredSelection(boolean hasFilteredSelection) {
		fHasFilteredSelection = hasFilteredSelection;
	}

	@Override
	public String toString() {
		// Example: 12 macros with filtered elements give the language info followed by " [12
		// macros, filtered]".
		return fLanguageElement.getInfo() + " [" + fElementCount + " macros" + (fHasFilteredElements ? ", filtered" : "") + "]";
	}
}
