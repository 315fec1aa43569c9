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
 * Resolves the parser path for Verilog elements, including files, macros, implicit results and
 * instance lists.
 */
public enum VlogWorkspaceSymbolsManager implements ILSWorkspaceSymbolsManager {
	INSTANCE;

	@Override
	public ParserPath getParserPath(Object object) {
		if (object instanceof VlogFileInstance) {
			return ((VlogFileInstance) object).getParserPath();
		}
		
		if (!(object instanceof IRfNamedElement)) {
			return null;
		}
		
		// These two flags are computed before the predefined check because they exempt those
		// predefined items from returning null.
		boolean overriddenFunction = (object instanceof RfPredefinedFunction) && ((RfPredefinedFunction)object).isPredefinedOverridden();
		boolean namedArrayField = (object instanceof RfPredefinedField) && ((RfPredefinedField)object).isNamedArrayMethodItem();
		
		// Macros resolve through their own file instance rather than through a declaration.
		if (object instanceof VlogMacroInfo) {
			 return ((VlogMacroInfo)object).getFileInstance().getParserPath(); 
		}
		
		// Predefined items have no source file unless they are overridden functions or named-array
		// fields.
		if (((IRfNamedElement) object).isPredefined() && !overriddenFunction && !namedArrayField) {
			return null;
		}
	
		// An implicit result variable takes the file of its enclosing function and returns null if
		// that scope is not a function.
		if (object instanceof RfResultImplicitVariable) {
			RfNamedElement contextFunction = ((RfResultImplicitVariable) object).getEnclosingScope();
			if (!(contextFunction instanceof RfFunction)) {
				return null;
			}
			
			RfDefElement defElement = contextFunction.getDeclaration();
			if (defElement == null) {
				return null;
			}
			
			IRfFileDef defFile = defElement.getDefFile();
			if (defFile == null) {
				return null;
			}
			
			return defFile.getParserPath();
		}
		
		// An instance list is resolved through its associated type, so the lookup below uses that
		// type's declaration.
		if (object instanceof RfInstance.RfInstanceList) {
			object = ((RfInstance.RfInstanceList)object).getAssociatedType();
		}
	
		IRfDefElement defElement = ((IRfNamedElement) object).getDeclaration();
		if (defElement == null) {
			return null;
		}
		
		IRfFileDef defFile = defElement.getDefFile();
		if (defFile == null) {
			return null;
		}
		
		return defFile.getParserPath();
	}

}
