package ro.evvono.dvt.ls.workspaceSymbols;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * A singleton class which helps us to get the {@link ParserPath} of models from e language (having to do with
 * {@link IRfNamedElement IRfNamedElements}.
 * <p>
 * Resolves the declaring file of a named element and returns null at the first missing link of the
 * chain.
 */
public enum EWorkspaceSymbolsManager implements ILSWorkspaceSymbolsManager {
	INSTANCE;

	
	@Override
	public ParserPath getParserPath(Object element) {
		if (!(element instanceof IRfNamedElement)) {
			return null;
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
