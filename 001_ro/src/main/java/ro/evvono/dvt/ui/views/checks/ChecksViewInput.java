package ro.evvono.dvt.ui.views.checks;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * What the Checks view shows: the elements, the number of checks in all and left after filtering,
 * and, for Verilog, the counts per kind of check.
 */
public class ChecksViewInput {

	/**
	 * Both counts are stored as given; nothing here ties notFilteredChecks to totalChecks or to
	 * the size of elements.
	 */
	private final int totalChecks;
	private final int notFilteredChecks;
	private final List<IDVTElementWrapper> elements;
	private final boolean hasGUIFilteredElements;

	/**
	 * The Verilog counts are not constructor arguments: they start at 0 and stay 0 unless a setter
	 * is called, as for other languages.
	 */
	private int nrOfVlogConcurrentAssertions;
	private int nrOfVlogImmediateAssertions;
	private int nrOfVlogConcurrentAssumptions;
	private int nrOfVlogImmediateAssumptions;
	private int nrOfVlogExpects;

	public ChecksViewInput(int totalChecks, int notFilteredChecks, List<IDVTElementWrapper> elements,
			boolean hasGUIFilteredElements) {
		this.totalChecks = totalChecks;
		this.notFilteredChecks = notFilteredChecks;
		// The list is kept, not copied.
		this.elements = elements;
		this.hasGUIFilteredElements = hasGUIFilteredElements;
	}

	public List<IDVTElementWrapper> getElements() {
		return elements;
	}

	public int getTotalChecks() {
		return totalChecks;
	}

	public int getNotFilteredChecks() {
		return notFilteredChecks;
	}

	public boolean hasGUIFilteredElements() {
		return hasGUIFilteredElements;
	}

	public int getNrOfVlogConcurrentAssertions() {
		return nrOfVlogConcurrentAssertions;
	}

	public void setNrOfVlogConcurrentAssertions(int nr) {
		nrOfVlogConcurrentAssertions = nr;
	}

	public int getNrOfVlogImmediateAssertions() {
		return nrOfVlogImmediateAssertions;
	}

	public void setNrOfVlogImmediateAssertions(int nr) {
		nrOfVlogImmediateAssertions = nr;
	}

	public int getNrOfVlogConcurrentAssumptions() {
		return nrOfVlogConcurrentAssumptions;
	}

	public void setNrOfVlogConcurrentAssumptions(int nr) {
		nrOfVlogConcurrentAssumptions = nr;
	}

	public int getNrOfVlogImmediateAssumptions() {
		return nrOfVlogImmediateAssumptions;
	}

	public void setNrOfVlogImmediateAssumptions(int nr) {
		nrOfVlogImmediateAssumptions = nr;
	}

	public int getNrOfVlogExpects() {
		return nrOfVlogExpects;
	}

	public void setNrOfVlogExpects(int nr) {
		nrOfVlogExpects = nr;
	}
}
