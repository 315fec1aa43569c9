/*
 * Visits RfHidOperator nodes looking for port-connection associations that refer to a target
 * element, on either the left side or any right-side value. visit returns false to stop the
 * traversal as soon as a match is found and true to keep going. A match sets the found flag, which
 * is never reset, and the caller reads it through hasPortConnections after the visit.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

public class PortConnectionsHidOperatorVisitor implements IHidVisitor<RfHidOperator> {
	
	/**
	 * Must be non-null, because checkEquals is called on it for every candidate.
	 */
	private IRfNamedElement target;
	private boolean found;
	
	public PortConnectionsHidOperatorVisitor(IRfNamedElement target) {
		this.target = target;
		this.found = false;
	}

	@Override
	public boolean visit(RfHidOperator operator) {
		// Operators that are not associations, or not qualified as port connections, are skipped
		// and the traversal continues.
		if (!operator.isAssociation())
			return true;
		if (!operator.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION.value()))
			return true;
		
		// The left-hand value is checked before the right-hand values, and the first match ends
		// the visit.
		if (checkHidObject(operator.getLHValue()))
			return false;
		
		ListContainer<IHidObject> rhValues = operator.getRHValues();
		if (rhValues == null || rhValues.isEmpty())
			return true;
		
		for (IHidObject hidObject : rhValues) {
			if (checkHidObject(hidObject))
				return false;
		}

		return true;
	}
	
	/**
	 * A hid matches if its own element equals the target, or if its top ancestor does. The walk
	 * stops once the grandparent is null. For a chain hid, p1, p2, root, the walk moves from p1 to
	 * p2, the hid directly under root, and when the parent is root itself it stays on root.
	 * Accesses typed by a function holder match through any of their selects, and other accesses
	 * recurse on their top parent.
	 */
	public boolean checkHidObject(IHidObject hidObject) {
		if (HidUtils.isHid(hidObject)) {
			RfHid hid = (RfHid)hidObject;
			IRfNamedElement element = hid.getElement();
			if (target.checkEquals(element)) {
				found = true;
				return true;
			} else {
				Hid topParentHid = hid.getParentHid();
				// walk up to the parent hid just below the root
				for (; topParentHid != null && topParentHid.getParentHid() != null && topParentHid.getParentHid().getParentHid() != null; ) {
					topParentHid = topParentHid.getParentHid();
				}
				if (topParentHid != null) {
					IRfNamedElement topParentElement = topParentHid.getElement();
					if (target.checkEquals(topParentElement)) {
						found = true;
						return true;
					}
				}
			}
		} else if (HidUtils.isHidAccess(hidObject)) {
			RfHidAccess hidAccess = (RfHidAccess)hidObject;
			if (hidAccess.getAssociatedType() instanceof RfFunctionsHolder) {
				List<IHidObject> selects = hidAccess.getSelects();
				if (selects == null || selects.isEmpty())
					return false;
				
				for (IHidObject select : selects) {
					if (checkHidObject(select)) {
						return true;
					}
				}
				
				return false;
			} else {
				Hid topParentHid = hidAccess.getParentHid();
				// walk up to the parent hid just below the root
				for (; topParentHid != null && topParentHid.getParentHid() != null && topParentHid.getParentHid().getParentHid() != null; ) {
					topParentHid = topParentHid.getParentHid();
				}
				if (topParentHid == null)
					return false;
				if (checkHidObject(topParentHid))
					return true;
			}
		}
		return false;
	}

	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}
	
	/**
	 * Only meaningful after the visitor has been run, and stays true once any operator has
	 * matched.
	 */
	public boolean hasPortConnections() {
		return found;
	}

}
