package ro.evvono.dvt.ui.views.compileorder;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * What a compile order view contributor gives the view: the top elements, how many elements there
 * are and how many match the search, the summary shown above the tree, and whether filters hid
 * something.
 */
public class CompileOrderViewInput {

	/**
	 * Created once and handed out by getElements, so contributors add to this list directly.
	 */
	private final List<IDVTElementWrapper> fElements = new ArrayList<>();
	private int fElementCount;
	private int fNotFilteredElementCount;
	private String fTableInfo = "";
	private boolean fHasFilteredElements;
	private boolean fHasSearchedElementFiltered;

	/**
	 * @return an input with no elements, to be filled
	 */
	public static CompileOrderViewInput createEmpty() {
		return new CompileOrderViewInput();
	}

	/**
	 * @return the top elements; the list can be added to
	 */
	public List<IDVTElementWrapper> getElements() {
		return fElements;
	}

	/**
	 * @return how many elements match the search
	 */
	public int getCount() {
		// getCount is the matching count and getTotal the full one; nothing here builds the
		// summary from them, so callers keep the three consistent.
		return fNotFilteredElementCount;
	}

	public void setNotFilteredElementCount(int count) {
		fNotFilteredElementCount = count;
	}

	/**
	 * Counters start at 0 in a fresh input; the setters replace the value, the increments add one
	 * per element.
	 */
	public void incrementNotFilteredElementCount() {
		fNotFilteredElementCount++;
	}

	/**
	 * @return how many elements there are
	 */
	public int getTotal() {
		return fElementCount;
	}

	public void setTotalCount(int count) {
		fElementCount = count;
	}

	public void incrementElementCount() {
		fElementCount++;
	}

	/**
	 * @return the summary shown above the tree, e.g. "[3/12 total]"
	 */
	public String getSummary() {
		return fTableInfo;
	}

	public void setTableInfo(String tableInfo) {
		fTableInfo = tableInfo;
	}

	/**
	 * @return true when GUI filters hid elements
	 */
	public boolean isFiltered() {
		return fHasFilteredElements;
	}

	public void setHasFilteredElements(boolean hasFilteredElements) {
		fHasFilteredElements = hasFilteredElements;
	}

	/**
	 * @return true when GUI filters hid the element the view searches for, so the view is
	 *         restricted
	 */
	public boolean isRestricted() {
		// isRestricted and hasSearchedElementFiltered read the same flag.
		return fHasSearchedElementFiltered;
	}

	public boolean hasSearchedElementFiltered() {
		return fHasSearchedElementFiltered;
	}

	public void setHasSearchedElementFiltered(boolean hasSearchedElementFiltered) {
		fHasSearchedElementFiltered = hasSearchedElementFiltered;
	}
}
