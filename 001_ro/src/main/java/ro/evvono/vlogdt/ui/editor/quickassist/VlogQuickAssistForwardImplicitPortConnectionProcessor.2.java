/*
 * Offers to forward an implicit signal through a port connection. checkPreconditions records the
 * element at the cursor and walks the element it is referenced from up to its enclosing module.
 * checkContext then requires that element to be an implicit-signal field, finds the instance
 * around the cursor, and matches each connection's signal side against the field to find the
 * connected port. createProposals hands the element, the module and the port to
 * QuickAssistForwardImplicitPortConnectionProposal. The three fields are written by the first two
 * steps, so those must run in order before proposals are built.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;

public class VlogQuickAssistForwardImplicitPortConnectionProcessor extends VlogAbstractQuickAssistProcessor {

	private RfNamedElement element;
	/**
	 * After checkPreconditions succeeds, this holds the enclosing RfModule rather than the element
	 * the reference was made from.
	 */
	private RfNamedElement scopeElement;

	/**
	 * Stays null when the field is not found on any connection of the matching instance.
	 * checkContext still returns true in that case.
	 */
	private RfPort port;

	public VlogQuickAssistForwardImplicitPortConnectionProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		if (!super.checkPreconditions()) {
			return false;
		}

		RfWNamedElementAndScope top = RfUtils.getNamedElementAndScope(project3, editor, document, offset);
		if (top == null) {
			return false;
		}

		element = top.getNamedElement3();
		scopeElement = top.getCalledFromNamedElement();

		// walk up to the enclosing module
		while (!(scopeElement instanceof RfModule)) {
			if (scopeElement == null || isInContainerScope(scopeElement)) {
				return false;
			}
			scopeElement = scopeElement.getEnclosingScope();
		}

		return true;
	}

	private boolean isInContainerScope(RfNamedElement namedEl) {
		if (!(namedEl.getEnclosingScope() instanceof RfInterface
				|| namedEl.getEnclosingScope() instanceof RfClass
				|| namedEl.getEnclosingScope() instanceof RfStruct
				|| namedEl.getEnclosingScope() instanceof RfChecker
				|| namedEl.getEnclosingScope() instanceof RfProgram
				|| namedEl.getEnclosingScope() instanceof RfCovergroup)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean checkContext() {
		if (element instanceof RfField) {
			RfField f = (RfField) element;
			if (f == (RfField) element) {
				if (f.isImplicitSignal() && scopeElement instanceof RfModule) {
					IRfScope scope = RfUtils.getScopeAtOffset(editor, document, offset);
					if (scope == null) {
						return false;
					}

					List<?> instances = scope.getInstancesWithPrefix("", 2, 1);
					if (instances == null) {
						return false;
					}

					// Cleared before the search so that a port from an earlier check is not
					// carried over.
					port = null;

					for (Object i : instances) {
						RfInstance inst = (RfInstance) i;
						RfDefElement moduleDef = inst.getDeclaration();
						if (moduleDef == null) {
							continue;
						}

						/**
						 * search only in the instances from the edited file.
						 */
						if (!moduleDef.getParserPath().equals(editor.getFilePath())) {
							continue;
						}

						// Only the first instance whose range contains the cursor, inclusive at
						// both ends, is examined. The method returns from inside this branch.
						if (inst.getStartOffset() <= offset && inst.getEndOffset() >= offset) {

							List<IHidOperator> portConnections = PortConnectionOperatorVisitor.getPortConnections(inst, false);
							if (portConnections == null || portConnections.isEmpty()) {
								return false;
							}

							for (IHidOperator hids : portConnections) {
								Set<IHidObject> connectedObjects = getConnectedObjects(hids);
								// A connection counts when any object on its signal side resolves
								// to the field. Its port side must then resolve to an RfPort;
								// otherwise the assist is refused.
								for (IHidObject o : connectedObjects) {
									IRfNamedElement n = HidUtils.getResolvedElement(o);
									if (!f.equals(n)) {
										continue;
									}

									o = PortConnectionUtils.getPortHid(hids);
									n = HidUtils.getResolvedElement(o);
									if (n instanceof RfPort) {
										port = (RfPort) n;
										// This break leaves only the inner loop. The port check
										// just below ends the scan of connections.
										break;
									} else {
										return false;
									}
								}

								if (port != null) {
									break;
								}
							}

							// Reached whether or not a port was found on the instance.
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> proposalList = new ArrayList<DVTAbstractQuickAssistProposal>();

		proposalList.add(new QuickAssistForwardImplicitPortConnectionProposal(file, editor, document, element, scopeElement, port));

		return proposalList;
	}

	/**
	 * Returns the objects on the signal side of a connection. For an operator expression these are
	 * its right-hand hids, filtered by RH_HIDS_FILTER; otherwise the set holds the single object.
	 * With no signal the set is empty, so the caller's loop does nothing.
	 */
	private Set<IHidObject> getConnectedObjects(IHidOperator o) {

		IHidObject lhs = PortConnectionUtils.getSignal(o);
		if (lhs == null) {
			return Collections.emptySet();
		}

		if ((lhs instanceof HidOperator) && (lhs == (HidOperator) lhs)) {
			HidOperator op = (HidOperator) lhs;
			return new HashSet<IHidObject>(op.getRHHids(VlogQuickAssistUtil.RH_HIDS_FILTER));
		}

		return new HashSet<IHidObject>(Arrays.asList(lhs));
	}
}
