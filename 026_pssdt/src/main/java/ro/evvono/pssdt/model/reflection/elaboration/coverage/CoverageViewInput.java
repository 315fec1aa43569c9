package ro.evvono.pssdt.model.reflection.elaboration.coverage;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Immutable snapshot of one build of the coverage view: the top-level tree elements plus total and
 * search-filtered counts of cover groups and items.
 */
public class CoverageViewInput {

	/**
	 * Total nr of cover groups
	 */
	private final int fTotalCoverGroups;

	/**
	 * Nr of cover groups not filtered (by search)
	 */
	private final int fNotFilteredCoverGroups;

	/**
	 * Total nr of cover items
	 */
	private final int fTotalCoverItems;

	/**
	 * Nr of cover items not filtered (by search)
	 */
	private final int fNotFilteredCoverItems;

	/**
	 * model elements wrapper, as objects of type IDVTElementWrapper
	 */
	private List<IDVTElementWrapper> fElements;

	/**
	 * Specifies whether GUI filtered elements exist
	 */
	private boolean fHasGUIFilteredElements;

	public CoverageViewInput(int totalCoverGroups, int notFilteredCoverGroups, int totalCoverItems,
			int notFilteredCoverItems, List<IDVTElementWrapper> elements, boolean hasGUIFilteredElements) {
		super();
		fTotalCoverGroups = totalCoverGroups;
		fNotFilteredCoverGroups = notFilteredCoverGroups;
		fTotalCoverItems = totalCoverItems;
		fNotFilteredCoverItems = notFilteredCoverItems;

		// The list is stored as given, so later changes by the caller show through getElements.
		fElements = elements;
		fHasGUIFilteredElements = hasGUIFilteredElements;
	}

	/**
	 * Also takes the total and not filtered numbers of cover asserts (SystemVerilog, e).
	 */
	public CoverageViewInput(int totalCoverGroups, int notFilteredCoverGroups, int totalCoverItems,
			int notFilteredCoverItems, int totalCoverAsserts, int notFilteredCoverAsserts,
			List<IDVTElementWrapper> elements, boolean hasGUIFilteredElements) {
		this(totalCoverGroups, notFilteredCoverGroups, totalCoverItems, notFilteredCoverItems, elements,
				hasGUIFilteredElements);
		fTotalCoverAsserts = totalCoverAsserts;
		fNotFilteredCoverAsserts = notFilteredCoverAsserts;
	}

	/**
	 * Total and not filtered (by search) nr of cover asserts
	 */
	private int fTotalCoverAsserts, fNotFilteredCoverAsserts;

	public int getTotalCoverAsserts() {
		return fTotalCoverAsserts;
	}

	public int getNotFilteredCoverAsserts() {
		return fNotFilteredCoverAsserts;
	}

	public List<IDVTElementWrapper> getElements() {
		return fElements;
	}

	public int getTotalCoverGroups() {
		return fTotalCoverGroups;
	}

	public int getNotFilteredCoverGroups() {
		return fNotFilteredCoverGroups;
	}

	public int getTotalCoverItems() {
		return fTotalCoverItems;
	}

	public int getNotFilteredCoverItems() {
		return fNotFilteredCoverItems;
	}

	/**
	 * Specifies whether GUI filtered elements exist
	 */
	public boolean hasGUIFilteredElements() {
		return fHasGUIFilteredElements;
	}
}
