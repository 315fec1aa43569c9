package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.ElementType;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;

/**
 * This is a super class for the following processors: -
 * {@link VlogQuickAssistJoinExternMethodProcessor} -
 * {@link VlogQuickAssistSplitConstraintProcessor} -
 * {@link VlogQuickAssistSplitMethodProcessor}
 */
public abstract class VlogQuickAssistSplitJoinProcessor extends
		VlogAbstractQuickAssistProcessor {

	/**
	 * Reflection scope for the current offset
	 */
	protected IRfScope scope;

	/**
	 * Reflection definition element
	 */
	protected RfDefElement defElement;

	/**
	 * Current enclosing class
	 */
	protected RfNamedElement enclosingClass;

	protected VlogQuickAssistSplitJoinProcessor(ITextViewer viewer) {
		super(viewer);
	}

	/**
	 * Validate the preconditions and find the scope at the current offset
	 */
	@Override
	protected boolean checkPreconditions() {
		// The scope is looked up only after the inherited preconditions pass, so checkContext sees
		// a null scope when this returns false early.
		if (!super.checkPreconditions()) {
			return false;
		}

		try {
			// Any failure during the lookup is logged and turns into a plain false, so no quick
			// assist is offered and nothing is thrown to the editor.
			scope = VlogQuickAssistUtil.findElementAtLine(offset, editor,
					document, getElementType());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return true;
	}

	/**
	 * Validate the current context
	 */
	@Override
	public boolean checkContext() {
		// check that the scope is an element of the expected type
		if (!getElementType().matches(scope)) {
			// A null scope also fails here, because isInstance returns false for null.
			return false;
		}
		// defElement and enclosingClass are filled here and read later by createProposal, so
		// checkContext must run before createProposals.
		defElement = (RfDefElement) scope;

		// check if it is a precompiled definition
		if (PrecompiledDBUtils.isPrecompiled(project, defElement.getParserPath()))
			return false;

		// get enclosing class
		enclosingClass = defElement.getNamedElement().getEnclosingScope(
				RfClass.class);
		// Split and join are offered only for members of a class; a top-level element has no
		// enclosing class.
		if (enclosingClass == null) {
			return false;
		}

		return true;
	}

	/**
	 * Return the proposal
	 */
	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		// Always exactly one proposal; the subclass decides which kind.
		List<DVTAbstractQuickAssistProposal> result = new ArrayList<DVTAbstractQuickAssistProposal>();
		result.add(createProposal());
		return result;
	}

	/**
	 * Create proposal
	 */
	protected abstract DVTAbstractQuickAssistProposal createProposal();

	/**
	 * Return the element type
	 */
	protected abstract ElementType getElementType();
}
