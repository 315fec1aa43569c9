/*
 * Decides whether all implicit port connections of a module instance at the caret can be
 * forwarded. checkPreconditions finds the instance, either the element under the caret or the
 * first scope instance whose range contains the caret. checkContext keeps going only if the
 * instance is not precompiled, sits inside a module, and instantiates a Verilog design. At least
 * one of its port connections must also resolve a port and have a signal that resolves to an
 * implicit field. The connection list computed there is stored and handed, together with the
 * instance, to the single proposal.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Processor for the 'Forward all implicit port connections' Quick Assist.
 */
public class VlogQuickAssistForwardAllImplicitConnectionsProcessor extends VlogAbstractQuickAssistProcessor {

	/**
	 * Set by checkPreconditions; the remaining steps return nothing when it is null.
	 */
	private RfInstance instance;
	/**
	 * Computed in checkContext and read in createProposals, so that order of calls is required;
	 * otherwise null reaches the proposal.
	 */
	private List<IHidOperator> portConnections;

	public VlogQuickAssistForwardAllImplicitConnectionsProcessor(ITextViewer viewer) {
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
		RfNamedElement element = elementAndScope.getRfNamedElement();
		if (element instanceof RfInstance) {
			instance = (RfInstance) element;
			return true;
		}
		IRfScope scope = RfUtils.getScope3(editor, document, offset);
		if (scope == null) {
			return false;
		}
		List<RfInstance> instances = scope.getInstancesWithPrefix("", 2, 1);
		if (instances == null) {
			return false;
		}
		for (RfInstance inst : instances) {
			// Inclusive range check; the first containing instance in list order is used.
			if (inst.getStartOffset() <= offset && inst.getEndOffset() >= offset) {
				instance = inst;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean checkContext() {
		if (instance == null) {
			return false;
		}
		if (instance.getDeclaration() != null
				&& PrecompiledDBUtils.isPrecompiled(project, instance.getDeclaration().getParserPath())) {
			return false;
		}

		// look for the container
		RfNamedElement container = instance.getEnclosingScope();
		// The walk stops at a module, or at an element whose parent is one of the container kinds.
		// It also stops at null, so it ends at the root. For example, a chain that reaches an
		// element directly owned by a class halts there, and the module test below fails.
		while (!(container instanceof RfModule) && !isContainerScope(container)) {
			container = container.getEnclosingScope();
		}
		// Covers both a null end of the walk and a container-owned element.
		if (!(container instanceof RfModule)) {
			return false;
		}

		IRfNamedElement design = instance.getGenericDesign(null);
		// Only design elements of the Verilog language kind qualify; any other result, including
		// null, rejects the assist.
		if (!(design instanceof IRfDesignElement) || design.getLanguageKind() != LanguageKind.VLOG) {
			return false;
		}
		portConnections = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (portConnections == null || portConnections.isEmpty()) {
			return false;
		}
		// One qualifying connection is enough; connections whose port does not resolve are
		// skipped, and signals that are not fields are ignored. The full list is still passed to
		// the proposal.
		for (IHidOperator portConnection : portConnections) {
			IHidObject portSelect = PortConnectionUtils.getPortHid(portConnection);
			IRfNamedElement port = HidUtils.getResolvedElement(portSelect);
			if (port == null) {
				continue;
			}
			IHidObject signal = PortConnectionUtils.getSignal(portConnection);
			IRfNamedElement connectedElement = HidUtils.getResolvedElement(signal);
			if (connectedElement instanceof RfField) {
				RfField field = (RfField) connectedElement;
				if (field.isImplicitSignal()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isContainerScope(RfNamedElement element) {
		// Null counts as a container so the upward walk in checkContext terminates at the top of
		// the tree.
		if (element == null) {
			return true;
		}
		// Tests the element's parent, not the element itself.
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
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		if (instance == null) {
			return Collections.emptyList();
		}
		List<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();
		proposals.add(new QuickAssistForwardAllImplicitConnectionsProposal(file, editor, document, instance, portConnections));
		return proposals;
	}

}
