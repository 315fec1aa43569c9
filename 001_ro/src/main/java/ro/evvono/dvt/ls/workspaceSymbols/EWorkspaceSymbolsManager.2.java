package ro.evvono.dvt.ls.workspaceSymbols;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Resolves the declaring file of a named element and returns null at the first missing link of the
 * chain.
 */
public enum EWorkspaceSymbolsManager implements ILSWorkspaceSymbolsManager {
	INSTANCE;

	@Override
	public ParserPath getParserPath(Object object) {
		if (!(object instanceof IRfNamedElement)) {
			return null;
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
