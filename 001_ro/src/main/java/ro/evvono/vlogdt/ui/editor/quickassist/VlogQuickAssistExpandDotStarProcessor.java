/*
 * Decides whether the dot-star expansion assist applies at the caret and builds its single
 * proposal. checkPreconditions picks the target in three steps: the element under the caret if it
 * is an instance, else a bound instance of the surrounding scope's named element, else the first
 * scope instance whose range contains the caret. The pick is kept in the element field, which
 * checkContext and createProposals read later. checkContext rejects precompiled declarations and
 * instances without a dot-star connection. createProposals collects the instantiated design's
 * ports and hands them to the proposal together with the element and scope.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * The Processor for 'Expand dot-star connection' Quick Assist.
 */
public class VlogQuickAssistExpandDotStarProcessor extends VlogAbstractQuickAssistProcessor {

	/** The named element the Quick Assist is processing */
	protected RfNamedElement element;
	/** The scope surrounding the offset */
	private IRfScope scope;

	public VlogQuickAssistExpandDotStarProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		try {
			if (!super.checkPreconditions()) {
				return false;
			}
			// A null result means nothing resolvable sits at the offset, so the assist is not
			// offered.
			RfWNamedElementAndScope elementAndScope = RfUtils.findElementAndScope(rfProject, editor, document, offset);
			if (elementAndScope == null) {
				return false;
			}
			element = elementAndScope.getRfNamedElement();
			// Direct hit: returns before the scope lookup, so scope is not refreshed on this path.
			if (element instanceof RfInstance) {
				return true;
			}
			scope = RfUtils.getScope3(editor, document, offset);
			if (scope == null) {
				return false;
			}
			// Bound instances of the scope's element are tried before the plain scan of the
			// scope's instances.
			if (findBoundInstance()) {
				return true;
			}
			List<RfInstance> instances = scope.getInstancesWithPrefix("", 2, 1);
			if (instances == null) {
				return false;
			}
			// Both ends of the range are inclusive, so a caret exactly at the start or end offset
			// still matches; the first match in list order wins.
			for (RfInstance inst : instances) {
				if (inst.getStartOffset() <= offset && inst.getEndOffset() >= offset) {
					element = inst;
					return true;
				}
			}
		} catch (Exception e) {
			// Any failure during resolution is logged and disables the assist instead of
			// propagating to the editor.
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return false;
	}

	/**
	 * Check whether the current offset is over a bound instance.
	 */
	private boolean findBoundInstance() {
		List<? extends IRfInstanceElement> boundInstances = null;
		if (scope.getNamedElement() != null) {
			// With no named element for the scope there is nothing to ask for bindings, and the
			// method falls through to false.
			boundInstances = scope.getNamedElement().getBindInstances(offset);
		}
		if (boundInstances == null) {
			return false;
		}
		for (IRfInstanceElement inst : boundInstances) {
			// Only bindings that are also RfNamedElement can be stored in the element field, so
			// other kinds are skipped even when they cover the caret.
			if (inst instanceof RfNamedElement) {
				if (inst.getOffset() <= offset && inst.getEndOffset() >= offset) {
					element = (RfNamedElement) inst;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean checkContext() {
		// The precompiled check comes first, so an element whose declaration is precompiled is
		// rejected even when it has a dot-star connection.
		if (element != null && element.getDeclaration() != null
				&& PrecompiledDBUtils.isPrecompiled(project, element.getDeclaration().getParserPath())) {
			return false;
		}
		if (element instanceof RfInstance && ((RfInstance) element).hasDotStarConnection()) {
			return true;
		}
		return false;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		if (!(element instanceof RfInstance)) {
			return Collections.<DVTAbstractQuickAssistProposal> emptyList();
		}
		IRfDesignElement design = (IRfDesignElement) ((RfInstance) element).getGenericDesign(null);
		// Without a resolved design, or with an encrypted one, there are no ports to list, so the
		// result is empty.
		if (design == null || design.isInsideEncrypted()) {
			return Collections.<DVTAbstractQuickAssistProposal> emptyList();
		}
		Collection ports = design.getPortsWithPrefix("", 2);
		// An empty port collection leaves nothing to expand; otherwise the raw collection is
		// passed on unchanged.
		if (ports.isEmpty()) {
			return Collections.<DVTAbstractQuickAssistProposal> emptyList();
		}
		List<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();
		proposals.add(new QuickAssistExpandDotStarProposal(file, editor, document, offset, element, ports, design, scope));
		return proposals;
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

}
