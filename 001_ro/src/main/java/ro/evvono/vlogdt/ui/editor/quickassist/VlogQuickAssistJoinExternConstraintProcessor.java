/*
 * Decides whether the join-extern-constraint quick assist applies to the constraint at the cursor,
 * once the base split/join checks pass. It rejects the constraint if any of its declarations is
 * precompiled in the project or lies inside an encrypted block. It also requires at least two
 * declarations, at least one of which is a constraint definition that is not a prototype. When the
 * assist applies, the proposal is built from the same defElement and tagged as a CONSTRAINT
 * element.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Collection;
import java.util.Iterator;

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
		if(!super.checkContext()){
			return false;
		}
		// The cast requires defElement to be an RfConstraintDef; any other type throws
		// ClassCastException here.
		RfNamedElement ne=((RfConstraintDef)defElement).getNamedElement();

		Iterator declIterator=ne.getDeclarations().iterator();
		RfDefElement declaration;
		while(declIterator.hasNext()){
			declaration=(RfDefElement)declIterator.next();
			// If current element is precompiled stop checking and return false
			if(declaration!=null && PrecompiledDBUtils.isPrecompiled(project, declaration.getParserPath())){
				return false;
			}
			//Check for declarations inside encrypted blocks
			if(declaration!=null && declaration.isInsideEncrypted())
				return false;

		}

		// We search for existing definitions that are not prototypes
		if(!hasNonPrototypeConstraint(ne)){
			return false;
		}

		return true;
	}

	/**
	 * Searches for a constraint definition that is not a prototype.
	 */
	private boolean hasNonPrototypeConstraint(RfNamedElement ne){
		Collection elements=ne.getDeclarations();

		int marker=0;
		// With fewer than two declarations there is nothing to join, so the method returns false
		// without iterating; a constraint that has only its prototype ends here.
		if(elements.size()<2)
			return false;
		Iterator iterator=elements.iterator();
		// marker counts every visited declaration, including skipped non-constraint ones, so the
		// loop stops after size() steps. For [prototype, body] the prototype raises marker to 1
		// and the body returns true.
		while(marker<elements.size()){
			RfDefElement defElement=(RfDefElement)iterator.next();
			if(!(defElement instanceof RfConstraintDef)){
				marker++;
				continue;
			}
			RfConstraintDef cDef=(RfConstraintDef)defElement;
			if(!cDef.isPrototype())
				return true;
			marker++;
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
