/*
 * Detects whether a target element takes part in a port connection, as a visitor over HID operator
 * nodes. setHolder records the holder's scope as the instance, and each visit passes one operator
 * to checkOperator. checkOperator considers only association operators that carry the
 * port-connection qualifier. It checks the instance's port connections first (when the target is a
 * field), then the left-hand value, then each right-hand value. A match sets the matched flag and
 * makes visit return false; every other path returns true. isMatched reports the flag afterwards.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class PortConnectionsHidOperatorVisitor implements IHidVisitor {

	/**
	 * Once set to true it is never cleared, so the result holds across all later visits.
	 */
	private boolean matched;
	private IRfNamedElement target;
	/**
	 * Scope taken from the holder; it stays null until setHolder gets a non-null holder, and in
	 * that state the instance-connection check is skipped.
	 */
	private IRfNamedElement instance;
	
	public PortConnectionsHidOperatorVisitor(IRfNamedElement target) {
		super();
		this.target = target;
		this.matched = false;
	}
	
	/**
	 * Returns true for operators it does not consider, or when nothing matches. It returns false
	 * as soon as any check matches.
	 */
	public boolean checkOperator(RfHidOperator operator) {
		
		if (!operator.isAssociation()) { //only take into account Association operators
			return true;
		}
		
		if (!operator.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION.value())) {
			return true;
		}
		
		// The port-map check runs only for a field target inside an RfInstance scope, because it
		// needs the instance to list its ports.
		if (target instanceof IRfFieldElement && instance instanceof RfInstance) {
			if (checkInstanceConnections()) {
				return false;
			}
		}
		
		//try to match the LHS
		IHidObject lhs = operator.getLHValue();
		if (matchesHidObject(lhs)) {
			return false;
		}
		
		//no match in LHS, try the RHS
		ListContainer rhsObjects = operator.getRHValues();
		// An empty or null right-hand list yields true, the same as a non-match.
		if (rhsObjects != null && !rhsObjects.isEmpty()) {
			for (Object rhsObject : rhsObjects) {
				if (matchesHidObject((IHidObject) rhsObject)) {
					return false;
				}
			}
			
			return true;
		}
		
 		return true;
	}

	/**
	 * Recursive match. A plain HID compares its element with the target. An operator recurses over
	 * its right-hand values only. An argument-access node recurses over its arguments. An access
	 * walks up its parent chain and tests that ancestor.
	 */
	private boolean matchesHidObject(IHidObject rhsObject) {
		if (HidUtils.isHid(rhsObject)) {
			IRfNamedElement element = ((RfHid)rhsObject).getElement();
			if (target.checkEquals(element)) {
				matched = true;
				return true;
			}
		} else if (HidUtils.isOperator(rhsObject)) {
			ListContainer operators = ((RfHidOperator)rhsObject).getRHValues();
			if (operators != null && !operators.isEmpty()) {
				for (Object next : operators) {
					if (matchesHidObject((IHidObject)next)) {
						return true;
					}
				}
				
				return false;
			} else {
				return false;
			}
		} else if (rhsObject instanceof RfHidAccessArgs) {
			List<IHidObject> argumentValues = ((RfHidAccessArgs)rhsObject).getArgumentValues();
			if (argumentValues != null && !argumentValues.isEmpty()) {
				for (IHidObject arg : argumentValues) {
					if (matchesHidObject(arg)) {
						return true;
					}
				}
				return false;
			} else {
				// An argument-access node with no argument values does not match.
				return false;
			}
		} else if (HidUtils.isHidAccess(rhsObject)) {
			RfHidAccess access = (RfHidAccess)rhsObject;
			
			//go to the base access
			Hid parentHid = access.getParentHid();
			// Stops at the ancestor whose own parent has no parent, one level below the top. For a
			// chain top <- b <- c <- d starting at d, the loop moves to c, then b, and stops at b.
			// A shorter chain stays where it started.
			while (parentHid != null && parentHid.getParentHid() != null && parentHid.getParentHid().getParentHid() != null) {
				parentHid = parentHid.getParentHid();
			}
			
			if (parentHid == null) {
				return false;
			}
			
			if (matchesHidObject(parentHid)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * A match is either one of the instance's ports equal to the target, or a connected signal
	 * whose statement has an operator and that resolves, within the instance's enclosing scope, to
	 * the target. The same connections map is passed to both DesignUtils calls.
	 */
	private boolean checkInstanceConnections() {
		RfNamedElement scope = ((RfInstance)instance).getEnclosingScope();

		Map<IRfInstanceElement, Set<DummyPort>> connections = new HashMap<IRfInstanceElement, Set<DummyPort>>();
		
		DesignUtils.DesignRequest request = DesignUtils.DesignRequest.of(
				instance
			);
		
		Map<IRfPortElement, Set<TCConnSignal>> mapInstancePortConnections = DesignUtils.mapInstancePortConnections(
			request, connections, HidFlatteningOption.ALL_EXCLUDED
		);
		
		for (Map.Entry<IRfPortElement, Set<TCConnSignal>> entry : mapInstancePortConnections.entrySet()) {
			IRfPortElement port = entry.getKey();
			if (target.checkEquals(port)) {
				matched = true;
				return true;
			}
			Set<TCConnSignal> set = entry.getValue();
			// Ports with no connected signals are skipped without error.
			if (set == null || set.isEmpty()) {
				// Ports with no connected signals are skipped and the next port is examined.
				continue;
			}
			
			for (TCConnSignal sig : set) {
				if (sig.statement.operator != null) {
					IRfNamedElement el = DesignUtils.resolveSignal(sig.subject, DesignUtils.DesignRequest.of(scope), null, connections);
					if (target.checkEquals(el)) {
						matched = true;
						return true;
					}
				}
			}
		}
		
		return false;
	}

	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	/**
	 * A null holder leaves the previously recorded instance unchanged.
	 */
	@Override
	public void setHolder(IHidHolder holder) {
		if (holder != null) {
			this.instance = ((RfHidHolder) holder).getScope();
		}
	}

	public boolean isMatched() {
		return matched;
	}

	/**
	 * The cast assumes only RfHidOperator nodes arrive here, matching the type that getType
	 * declares.
	 */
	@Override
	public boolean visit(IHidObject hidObject) {
		return checkOperator((RfHidOperator)hidObject);
	}

}
