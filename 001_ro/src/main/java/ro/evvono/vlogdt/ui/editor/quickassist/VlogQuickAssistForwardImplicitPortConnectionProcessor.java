/*
 * Decides whether an implicit signal under the caret, inside a module, can be forwarded through
 * the instance port it is connected to. checkPreconditions records the element under the caret and
 * walks up from the element it was called from to the enclosing module. The walk fails on null or
 * on container-owned scopes. checkContext requires the element to be an implicit field, then takes
 * the first instance, declared in the editor's file, whose range contains the caret. It scans that
 * instance's port connections for one whose signal, or any flattened part of an operator signal,
 * resolves to the field, and stores that connection's port. createProposals passes the element,
 * module and port to one proposal.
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

/**
 * Processor for the 'Forward implicit port connection' Quick Assist.
 */
public class VlogQuickAssistForwardImplicitPortConnectionProcessor extends VlogAbstractQuickAssistProcessor {

	/**
	 * Element under the caret; checkContext requires it to be an implicit field.
	 */
	private RfNamedElement element;
	/**
	 * After checkPreconditions succeeds this is the enclosing module.
	 */
	private RfNamedElement enclosingScope;
	/**
	 * Port found by checkContext; it can remain null when the instance is found but no connection
	 * refers to the field.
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
		RfWNamedElementAndScope elementAndScope = RfUtils.findElementAndScope(rfProject, editor, document, offset);
		if (elementAndScope == null) {
			return false;
		}
		element = elementAndScope.getRfNamedElement();
		// The walk starts from the element the lookup was called from, not from the element
		// itself.
		enclosingScope = elementAndScope.getCalledFromNamedElement();
		// Example: a function whose parent is a module is not a container, so the walk moves to
		// the module and stops with true; if its parent were a class the check would return false.
		while (!(enclosingScope instanceof RfModule)) {
			if (enclosingScope == null || isContainerScope(enclosingScope)) {
				return false;
			}
			enclosingScope = enclosingScope.getEnclosingScope();
		}
		return true;
	}

	private boolean isContainerScope(RfNamedElement element) {
		// Assumes a non-null element; the caller tests for null first.
		if (element.getEnclosingScope() instanceof RfInterface || element.getEnclosingScope() instanceof RfClass
				|| element.getEnclosingScope() instanceof RfStruct
				|| element.getEnclosingScope() instanceof RfChecker
				|| element.getEnclosingScope() instanceof RfProgram
				|| element.getEnclosingScope() instanceof RfCovergroup) {
			return true;
		}
		return false;
	}

	@Override
	public boolean checkContext() {
		if (!(element instanceof RfField) || !(enclosingScope instanceof RfModule)) {
			return false;
		}
		RfField field = (RfField) element;
		if (!field.isImplicitSignal()) {
			return false;
		}
		IRfScope scope = RfUtils.getScope3(editor, document, offset);
		if (scope == null) {
			return false;
		}
		List<RfInstance> instances = scope.getInstancesWithPrefix("", 2, 1);
		if (instances == null) {
			return false;
		}
		// Cleared before the search so a port found by an earlier call cannot be reported again.
		port = null;
		for (RfInstance instance : instances) {
			RfDefElement mod = instance.getDeclaration();
			// Instances whose declaration has no parser path equal to the editor's are skipped.
			if (mod == null || !mod.getParserPath().equals(editor.getParserPath())) {
				continue;
			}
			// The first containing instance decides the outcome; the remaining instances are not
			// examined.
			if (instance.getStartOffset() <= offset && instance.getEndOffset() >= offset) {
				List<IHidOperator> portConnections = PortConnectionOperatorVisitor.getPortConnections(instance,
						false);
				// An instance with no port connections rejects the assist outright.
				if (portConnections == null || portConnections.isEmpty()) {
					return false;
				}
				for (IHidOperator portConnection : portConnections) {
					Set<IHidObject> connectedObjects = getConnectedObjects(portConnection);
					for (IHidObject connectedObject : connectedObjects) {
						IRfNamedElement connectedElement = HidUtils.getResolvedElement(connectedObject);
						// equals on the field tolerates a null resolved element, which simply does
						// not match.
						if (field.equals(connectedElement)) {
							IHidObject portSelect = PortConnectionUtils.getPortHid(portConnection);
							IRfNamedElement port = HidUtils.getResolvedElement(portSelect);
							// A match whose port does not resolve to an RfPort rejects the whole
							// check.
							if (port instanceof RfPort) {
								this.port = (RfPort) port;
							} else {
								return false;
							}
							break;
						}
					}
					// Because port was cleared before the loop, a non-null value means a match was
					// found here.
					if (this.port != null) {
						return true;
					}
				}
				// Reached when no connection refers to the field; the result is still true, with
				// port left null.
				return true;
			}
		}
		return false;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();
		proposals.add(new QuickAssistForwardImplicitPortConnectionProposal(file, editor, document, element, enclosingScope, port));
		return proposals;
	}

	private Set<IHidObject> getConnectedObjects(IHidOperator portConnection) {
		IHidObject signalSelect = PortConnectionUtils.getSignal(portConnection);
		if (signalSelect == null) {
			// A connection without a signal contributes nothing.
			return Collections.emptySet();
		}
		// For an operator signal, the right-hand hids it returns with the shared flattening
		// options are collected; the set merges duplicates.
		if (signalSelect instanceof HidOperator) {
			HidOperator concat = (HidOperator) signalSelect;
			return new HashSet<IHidObject>(concat.getRHHids(VlogQuickAssistUtil.FLATTENING_OPTIONS));
		}
		// Any other signal is a single object, wrapped in a one-element set.
		return new HashSet<IHidObject>(Arrays.asList(new IHidObject[] { signalSelect }));
	}

}
