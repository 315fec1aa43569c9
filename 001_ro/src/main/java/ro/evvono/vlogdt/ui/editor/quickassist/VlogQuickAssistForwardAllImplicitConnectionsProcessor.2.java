/*
 * Offers one quick assist for a module instance. checkPreconditions picks the instance at the
 * cursor offset, checkContext decides whether the assist applies, and createProposals wraps the
 * result in a QuickAssistForwardAllImplicitConnectionsProposal. The instance and its port
 * connections live in fields shared by these steps. checkPreconditions must run before
 * checkContext, which reads the instance, and checkContext fills portConnections before
 * createProposals passes them on. The assist applies only when several conditions hold: the
 * instance sits in a module, its design has language kind VLOG, its declaration is not
 * precompiled, and at least one connection's signal resolves to a field marked as an implicit
 * signal.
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;

public class VlogQuickAssistForwardAllImplicitConnectionsProcessor extends VlogAbstractQuickAssistProcessor {

	private RfInstance instance;
	/**
	 * Every port connection of the instance, collected in checkContext. All of them, not only the
	 * implicit ones, are handed to the proposal.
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

		// The element named at the cursor is tried first. If it is an instance, no scope search is
		// needed.
		RfWNamedElementAndScope top = RfUtils.getNamedElementAndScope(project3, editor, document, offset);
		if (top == null) {
			return false;
		}

		RfNamedElement element = top.getNamedElement3();
		if (element instanceof RfInstance) {
			instance = (RfInstance) element;
			return true;
		}

		IRfScope scope = RfUtils.getScopeAtOffset(editor, document, offset);
		if (scope == null) {
			return false;
		}

		// Otherwise the scope's instances are scanned and the first one whose offsets enclose the
		// cursor is taken. Both bounds are inclusive, so a cursor at an instance's end offset
		// still selects it.
		List<?> instances = scope.getInstancesWithPrefix("", 2, 1);
		if (instances == null) {
			return false;
		}

		for (Object i : instances) {
			RfInstance inst = (RfInstance) i;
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
		RfDefElement declaration = instance.getDeclaration();
		if (declaration != null && PrecompiledDBUtils.isPrecompiled(project, declaration.getParserPath())) {
			return false;
		}
		// walk up to the enclosing module; a null scope or one nested in a container stops the walk
		RfNamedElement scope = null;
		// The walk stops at the first module or at the first element whose enclosing scope is a
		// container type. isInContainerScope treats null as a stop, so running out of scopes ends
		// the loop instead of dereferencing null.
		RfNamedElement e = instance.getEnclosingScope();
		while (true) {
			if (e instanceof RfModule || isInContainerScope(e)) {
				scope = e;
				break;
			}
			e = e.getEnclosingScope();
		}

		// A walk that stopped on null or on an element inside a class, interface or other
		// container leaves a non-module here, and the assist is refused.
		if (!(scope instanceof RfModule)) {
			return false;
		}

		IRfNamedElement box = instance.getGenericDesign(null);
		if (!(box instanceof IRfDesignElement)) {
			return false;
		}
		if (((IRfDesignElement) box).getLanguageKind() != LanguageKind.VLOG) {
			return false;
		}

		portConnections = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (portConnections == null || portConnections.isEmpty()) {
			return false;
		}

		// Connections whose port side does not resolve are skipped. The first connection with a
		// resolved port and a signal resolving to an implicit field is enough to offer the assist.
		for (IHidOperator portConnection : portConnections) {
			IHidObject o = PortConnectionUtils.getPortHid(portConnection);
			if (HidUtils.getResolvedElement(o) == null) {
				continue;
			}

			o = PortConnectionUtils.getSignal(portConnection);
			IRfNamedElement n = HidUtils.getResolvedElement(o);
			if (n instanceof RfField) {
				RfField f = (RfField) n;
				if (f == (RfField) n) {
					if (f.isImplicitSignal()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns true for null and for elements directly enclosed by an interface, class, struct,
	 * checker, program or covergroup. Only the direct enclosing scope is tested, not further
	 * ancestors.
	 */
	private boolean isInContainerScope(RfNamedElement namedEl) {
		if (namedEl == null) {
			return true;
		}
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
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		// Without an instance from checkPreconditions there is nothing to build, so an empty list
		// is returned.
		if (instance == null) {
			return Collections.emptyList();
		}
		List<DVTAbstractQuickAssistProposal> proposalList = new ArrayList<DVTAbstractQuickAssistProposal>();

		proposalList.add(new QuickAssistForwardAllImplicitConnectionsProposal(file, editor, document, instance, portConnections));

		return proposalList;
	}

}
