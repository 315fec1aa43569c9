/*
 * Decides whether the split-constraint quick assist applies at the cursor, and builds its proposal
 * from the definition element and enclosing class that the superclass checks store.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.ui.editor.quickassist.util.ElementType;

/**
 * This processor validates the Split constraint to declaration and definition
 * quick assist
 */
public class VlogQuickAssistSplitConstraintProcessor extends
		VlogQuickAssistSplitJoinProcessor {

	public VlogQuickAssistSplitConstraintProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	public boolean checkContext() {
		if (!super.checkContext()) {
			return false;
		}

		// The cast holds because super.checkContext() returned true only after scope matched
		// ElementType.CONSTRAINT.
		RfConstraintDef constraint = (RfConstraintDef) scope;

		// skip prototypes and out-of-class definitions
		if (constraint.isPrototype() || constraint.isOutOfClassDefinition()) {
			// Only constraints defined with their body inside the class are offered the split.
			return false;
		}

		return true;
	}

	@Override
	protected ElementType getElementType() {
		return ElementType.CONSTRAINT;
	}

	@Override
	protected DVTAbstractQuickAssistProposal createProposal() {
		return new QuickAssistSplitConstraintProposal(defElement,
				enclosingClass);
	}

}
