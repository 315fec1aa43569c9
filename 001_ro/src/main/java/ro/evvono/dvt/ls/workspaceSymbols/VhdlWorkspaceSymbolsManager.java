/*
 * Singleton that finds the parser path for a VHDL workspace symbol: a VHDL file instance gives its
 * own path, while a named element goes through its declaration to the declaring file.
 */
package ro.evvono.dvt.ls.workspaceSymbols;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vhdldt.parser.VhdlFileInstance;

public enum VhdlWorkspaceSymbolsManager implements ILSWorkspaceSymbolsManager {
	INSTANCE;

	@Override
	public ParserPath getParserPath(Object object) {
		if (object instanceof VhdlFileInstance) {
			return ((IDVTFileInstance) object).getParserPath();
		}
		
		// Any other object, or a missing declaration or declaring file, yields null.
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
