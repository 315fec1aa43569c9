package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Collection;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.ElementType;

/**
 * <code>VlogQuickAssistJoinExternMethodProcessor</code> processes the quickassist proposal to
 * merge an external function declaration with it's body.
 * The processor is applicable if a method has at least two declarations.
 */

public class VlogQuickAssistJoinExternMethodProcessor extends VlogQuickAssistSplitJoinProcessor {

	public VlogQuickAssistJoinExternMethodProcessor(ITextViewer viewer) {
		super(viewer);

	}

	@Override
	public boolean checkContext() {
		if(!super.checkContext()){
			return false;
		}
		// Relies on the superclass check having set definition to a function definition whose
		// named element is an RfFunction.
		RfNamedElement ne=((RfFunctionDef)defElement).getNamedElement();

		// Applicable only if the method is declared as extern.
		if(!((RfFunction)ne).isExtern()){
			return false;
		}
		
		// A prototype and a body are both needed, so fewer than two declarations cannot be joined.
		Collection elements=ne.getDeclarations();
		if(elements.size()<2){
			return false;
		}
		
		// Only function definitions are checked; one precompiled, encrypted or non-ANSI-style
		// declaration rejects the whole assist.
		for(RfDefElement defElement : (Collection<RfDefElement>) elements){
			// If current element is not a function, continue;
			if(!(defElement instanceof RfFunctionDef))
				continue;
			
			// If current element is precompiled stop checking and return false
			if(PrecompiledDBUtils.isPrecompiled(project, defElement.getParserPath()))
				return false;
			//Check for declarations inside encrypted blocks
			if(defElement.isInsideEncrypted())
				return false;
			
			if(!((RfFunctionDef)defElement).isANSIStyle())
				return false;
		}
		
		return true;
	}

	@Override
	protected DVTAbstractQuickAssistProposal createProposal() {
		return new QuickAssistJoinExternFunctionProposal(defElement);
	}

	@Override
	protected ElementType getElementType() {
		return ElementType.FUNCTION;
	}


}
