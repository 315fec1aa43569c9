/*
 * Offers to join the declarations of an extern constraint. On top of the inherited checks, the
 * constraint named by the scope must have no declaration in precompiled or encrypted code. It must
 * also have at least two declarations, one of which is not a prototype. The proposal is built from
 * the inherited defElement.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Collection;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.ElementType;

public class VlogQuickAssistJoinExternConstraintProcessor extends VlogQuickAssistSplitJoinProcessor {

	public VlogQuickAssistJoinExternConstraintProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	public boolean checkContext() {
		if (!super.checkContext()) {
			return false;
		}

		// The cast relies on super.checkContext having left a constraint definition in scope.
		RfNamedElement ne = ((RfConstraintDef) scope).getNamedElement();
		Collection<RfDefElement> decls = ne.getDeclarations();
		for (RfDefElement decl : decls) {
			if (decl != null && PrecompiledDBUtils.isPrecompiled(project, decl.getParserPath())) {
				return false;
			}

			if (decl != null && decl.isInsideEncrypted()) {
				return false;
			}
		}

		boolean hasMultiplePrototypes = hasMultiplePrototypes(ne);
		if (!hasMultiplePrototypes) {
			return false;
		}

		return true;
	}

	private boolean hasMultiplePrototypes(RfNamedElement ne) {
		Collection<RfDefElement> defs = ne.getDeclarations();
		// Returns true when there are at least two declarations and any of them is a non-prototype
		// constraint definition. Two prototypes alone give false.
		if (defs.size() < 2) {
			return false;
		}

		for (RfDefElement defEl : defs) {
			if ((defEl instanceof RfConstraintDef) && (((RfConstraintDef) defEl).isPrototype() == false)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected DVTAbstractQuickAssistProposal createProposal() {
		return new QuickAssistJoinExternConstraintProposal(defElement);
	}

	@Override
	protected ElementType getElementType() {
		return ElementType.CONSTRAINT;
	}

}
