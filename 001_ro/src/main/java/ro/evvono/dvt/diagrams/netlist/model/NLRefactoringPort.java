/*
 * Port variant for refactoring mode. It adds a reference element, a tracked flag fixed at
 * construction, and one-way switches that turn off go-to and mark the port inactive.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Used to hold information about a refactoring port.
 * <p>
 * A port used in refactoring mode
 */
public class NLRefactoringPort extends NLPort {

	private IRfNamedElement element;
	private boolean goToAvailable = true;
	private boolean tracked;

	protected NLRefactoringPort(final String viewLabel, final NLGate parent, final NLPortDirection direction, final NLConnectionKind connKind, final boolean tracked) {
		super(viewLabel, parent, direction, connKind);
		this.tracked = tracked;
	}

	public void disableGoTo() {
		this.goToAvailable = false;
	}

	public boolean isGoToAvailable() {
		return goToAvailable;
	}

	public void setElement(final IRfNamedElement el) {
		// A null element is ignored and leaves any earlier element and GoToInfos in place.
		if(el == null) {
			return;
		}
		this.element = el;

		final List<GoToInfo> gotoInfos = new ArrayList<>();
		gotoInfos.add(GoToInfo.sourceOf(el));
			// Replaces whatever GoToInfos were set before with a single entry pointing at the
			// element's source.
			setGoToInfos(gotoInfos);
	}

	public IRfNamedElement getElement() {
		return element;
	}

	public boolean isTracked() {
		return tracked;
	}
	private boolean active = true;
	private boolean fixed;
	
	
	
	public void deactivate() {
		// There is no way back: active starts true and is only ever cleared in the code here.
		this.active = false;
	}
	
	
	public boolean isActive() {
		return active;
	}
	

	public boolean isFixed() {
		return fixed;
	}
	
	
}
