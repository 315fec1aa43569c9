package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A port used in refactoring mode
 */
public class NLRefactoringPort extends NLPort {

	private IRfNamedElement element;
	/**
	 * Ports start active; deactivate is one-way, since nothing shown can make a port active again.
	 */
	private boolean active = true;
	private boolean fixed;
	
	
	
	protected NLRefactoringPort(String name, NLGate parent, NLPortDirection direction, NLConnectionKind kind, boolean fixed) {
		super(name, parent, direction, kind);
		this.fixed = fixed;
	}
	
	
	
	public void deactivate() {
		this.active = false;
	}
	
	
	public boolean isActive() {
		return active;
	}
	
	
	/**
	 * A null element is ignored, keeping the previous element and go-to infos; otherwise the go-to
	 * infos are replaced by the element's source location.
	 */
	public void setElement(IRfNamedElement element) {
		if (element == null) {
			return;
		}
		this.element = element;
		List<GoToInfo> goToInfos = new ArrayList<GoToInfo>();
		goToInfos.add(GoToInfo.sourceOf(element));
		setGoToInfos(goToInfos);
	}
	
	
	public IRfNamedElement getElement() {
		return element;
	}
	

	public boolean isFixed() {
		return fixed;
	}
	
	
}
