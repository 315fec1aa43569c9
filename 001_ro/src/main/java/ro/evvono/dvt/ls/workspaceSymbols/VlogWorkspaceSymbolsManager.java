package ro.evvono.dvt.ls.workspaceSymbols;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * A singleton class which helps us to get the {@link ParserPath}s of models from Verilog language (having to do with
 * {@link IRfNamedElement IRfNamedElements}).
 * <p>
 * Resolves the parser path for Verilog elements, including files, macros, implicit results and
 * instance lists.
 */
public enum VlogWorkspaceSymbolsManager implements ILSWorkspaceSymbolsManager {
	INSTANCE;

	
	@Override
	public ParserPath getParserPath(Object element) {
		// File instances carry their own path and need no declaration lookup.
		if (element instanceof VlogFileInstance) {
			return ((VlogFileInstance)element).getParserPath();
		}
		
		if (!(element instanceof IRfNamedElement)) {
			return null;
		}
		
		//If the namedElement is a predefined function, but also a predefined overridden function,
		//then we have to continue our search for the declaration. 
		boolean isPredefinedOverridden = element instanceof RfPredefinedFunction &&
										((RfPredefinedFunction)element).isPredefinedOverridden();
		
		//If the namedElement is a predefined field, but also a named array method item,
		//then we have to continue our search for the declaration.
		boolean isNamedArrayMethodItem = element instanceof RfPredefinedField && 
										 ((RfPredefinedField)element).isNamedArrayMethodItem();
		
		// Macros are resolved through their file instance before the predefined check, so a macro
		// never reaches the declaration lookup.
		if(element instanceof VlogMacroInfo) {
			return ((VlogMacroInfo) element).getFileInstance().getParserPath();
		}
			
		// Predefined elements have no source file, so they yield null, except overridden
		// predefined functions and named array method items, which still resolve their
		// declaration.
		if (((IRfNamedElement) element).isPredefined() && !isPredefinedOverridden && !isNamedArrayMethodItem) {
			return null;
		}
		
		// The implicit result variable has no declaration of its own; the path comes from its
		// enclosing function, and any other enclosing scope yields null.
		if(element instanceof RfResultImplicitVariable) {	
			RfNamedElement enclosingScope = ((RfResultImplicitVariable)element).getEnclosingScope();
			
			if(!(enclosingScope instanceof RfFunction)) {
				return null;
			} 
			
			RfDefElement declaration = enclosingScope.getDeclaration();
			
			if (declaration == null) {
				return null;
			}
			
			IRfFileDef defFile = declaration.getDefFile();
			if (defFile == null) {
				return null;
			}
			
			return defFile.getParserPath();
		}
		
		// An instance list resolves through its associated type, so the location points at the
		// type's declaration.
		if(element instanceof RfInstance.RfInstanceList) {
			element = ((RfInstance.RfInstanceList)element).getAssociatedType();
		}
		
		IRfDefElement declaration = ((IRfNamedElement) element).getDeclaration();
		
		if (declaration == null) {
			return null;
		}
		
		IRfFileDef defFile = declaration.getDefFile();
		if (defFile == null) {
			return null;
		}
		
		return defFile.getParserPath();
	}

}
