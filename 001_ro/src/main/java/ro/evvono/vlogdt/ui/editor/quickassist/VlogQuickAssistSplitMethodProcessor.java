package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.ElementType;

/**
 * This processor validates the Split method to declaration and definition quick
 * assist
 */
public class VlogQuickAssistSplitMethodProcessor extends
		VlogQuickAssistSplitJoinProcessor {

	public VlogQuickAssistSplitMethodProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	public boolean checkContext() {
		if (!super.checkContext()) {
			return false;
		}

		// Only in-class ANSI-style definitions can be split; an out-of-class one is already split.
		RfFunctionDef function = (RfFunctionDef) scope;

		// check if function is out of class and if not check if ANSI style
		if (function.isOutOfClassDefinition() || !function.isANSIStyle()) {
			return false;
		}

		RfNamedElement functionBase = function.getNamedElement();
		// Extern functions are already split, and pure ones have no body to move out.
		if (((RfFunction) functionBase).isExtern()
				|| ((RfFunction) functionBase).isPure()) {
			return false;
		}

		return true;
	}

	@Override
	protected ElementType getElementType() {
		return ElementType.FUNCTION;
	}

	@Override
	protected DVTAbstractQuickAssistProposal createProposal() {
		return new QuickAssistSplitMethodProposal(defElement, enclosingClass);
	}

}
