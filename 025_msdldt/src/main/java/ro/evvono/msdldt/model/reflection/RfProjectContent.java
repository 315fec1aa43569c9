/*
 * Holds a project's serializable content: the file-instance map, the libraries, the file
 * definitions keyed by parser path, and the tool-compatibility setting. The two maps are
 * transient, so after deserialization they are null until init recreates them. Each piece is
 * created only when missing, so calling init again keeps existing data. deepClean cleans every
 * library and file definition and then empties the file map.
 */
package ro.evvono.msdldt.model.reflection;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.msdldt.parser.MSDLFileInstancesMap;

public class RfProjectContent implements Serializable, IRfProjectContent {
	
	private static final long serialVersionUID = 16120L;

//------------------------------------------------------------------------------
	public void setEnclosingScope(IRfSingleLangProject rfProject) {		
		// Each library gets the project as its enclosing scope, so the project passed in must be
		// an RfNamedElement.
		if (fLibraries == null || fLibraries.isEmpty()) {
			return;
		}
		for (RfLibrary library : fLibraries.values()) {
			library.setEnclosingScope((RfNamedElement)rfProject);
		}
	}
	
	public void deepClean() {
		if (fLibraries != null)
			fLibraries.deepClean();
		
		if (fParserPath2FileDefMap != null) {
			for (RfFileDef fileDef : fParserPath2FileDefMap.values()) {
				fileDef.deepClean();
			}
			// Only the file map is emptied; the libraries are cleaned but stay in their map.
			fParserPath2FileDefMap.clear();
		}
	}
	
	public void init(final RfProject rfProject) {
		if (fFileInstancesMap == null) {
			fFileInstancesMap = new MSDLFileInstancesMap(rfProject);
		}
		if (fLibraries == null) {
			fLibraries = new DVTLinkedHashMap<String, RfLibrary>();
		}
		if (fParserPath2FileDefMap == null) {
			fParserPath2FileDefMap = new LinkedHashMap<ParserPath, RfFileDef>();
		}
		if (fToolCompat == null) {
			fToolCompat = IBuildConfigParserConstants.ToolCompat.DVT;
		}
	}
	
//------------------------------------------------------------------------------
	
	protected IBuildConfigParserConstants.ToolCompat fToolCompat;
	protected transient Map<ParserPath, RfFileDef> fParserPath2FileDefMap;
	protected transient DVTLinkedHashMap<String, RfLibrary> fLibraries; 
	
	public MSDLFileInstancesMap fFileInstancesMap;
}
