/*
 * Supplies the constraint-specific hooks used when joining an extern constraint prototype with its
 * implementation. The prototype is found through VlogQuickFixUtil. The joined text comes from
 * expanding a constraint template filled with the prototype's constraint, the target offset, the
 * indentation and the formatted body.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateInserter;

/**
 * Proposal for the Join extern constraint quick assist.
 * 
 */
public class QuickAssistJoinExternConstraintProposal extends QuickAssistJoinExternProposal {

	/**
	 * Create the proposal. Constraint prototypes ("constraint c1;") are also supported.
	 * 
	 * @param constraintDef
	 */
	public QuickAssistJoinExternConstraintProposal(RfDefElement constraintDef) {
		// The cast throws ClassCastException for any element that is not an RfConstraintDef.
		super(constraintDef, ((RfConstraintDef) constraintDef).isPrototype());
	}

	@Override
	protected RfDefElement getPrototypeFromNamedElement(RfDefElement elementDef) {
		return VlogQuickFixUtil.getInstance().findConstraintPrototype(elementDef.getNamedElement());
	}

	@Override
	protected String getJoinedImplementation(int startReplaceOffset, String indent, String body, String bodyRelativeIndent) {

		// The template works on the prototype's document at the given offset, with indent as its
		// line text and bodyRelativeIndent as its footer. It formats the body, has an empty
		// trailer and is passed -1 as its trailing blank-line count.
		VlogConstraintTemplateConfig config = new VlogConstraintTemplateConfig();
		((config.setPrefix("constraint_implementation").setDocument(prototypeDocument)
				.setOffset(startReplaceOffset).setConstraint((RfConstraint) prototype.getNamedElement(), false).setLineText(indent)
				.setFooter(bodyRelativeIndent)).formatResult(body, false, true, true)).setTrailer("").setTrailingBlankLines(-1);

		return new VlogConstraintTemplateInserter(config).expand();
	}

	@Override
	protected char getStartBodyChar() {
		return '{';
	}

	@Override
	protected int getElementEndOffset() {
		return implementation.getEndOffset();
	}

	@Override
	protected String getElementKind() {
		return "constraint";
	}

	@Override
	protected String getChangeName() {
		return "Quick assist join extern constraint";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
	}

}
