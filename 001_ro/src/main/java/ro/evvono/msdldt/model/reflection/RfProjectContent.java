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

/**
 * Only the tool compatibility and the file instances are serialized; the maps are transient, so
 * init must run after deserialization.
 */
public class RfProjectContent implements Serializable, IRfProjectContent {
	private static final long serialVersionUID = 16120L;

	/**
	 * Tool compatibility level of this project.
	 */
	protected IBuildConfigParserConstants.ToolCompat fToolCompat;

	/**
	 * keeps the files (defs) by parser path
	 */
	protected transient Map<ParserPath, RfFileDef> fParserPath2FileDefMap;

	/**
	 * The libraries found in the project, in insertion order.
	 */
	protected transient DVTLinkedHashMap<String, RfLibrary> fLibraries;

	/**
	 * The file instances of the project.
	 */
	public MSDLFileInstancesMap fFileInstancesMap;

	@Override
	public void setEnclosingScope(IRfSingleLangProject prj) {
		// Reparents every library to the project; does nothing when there are no libraries or they
		// were not yet created.
		if (fLibraries == null || fLibraries.isEmpty())
			return;

		for (RfLibrary lib : fLibraries.values()) {
			lib.setEnclosingScope2((RfNamedElement) prj);
		}

	}

	/**
	 * Cleans the libraries and disposes and drops all file definitions.
	 */
	public void deepClean() {

		if (fLibraries != null)
			fLibraries.deepClean();

		if (fParserPath2FileDefMap != null) {
			// Each file definition is disposed before the map is cleared, so none is dropped
			// without being released.
			for (RfFileDef fileDef : fParserPath2FileDefMap.values()) {
				fileDef.clearReferences();
			}
			fParserPath2FileDefMap.clear();
		}

	}

	/**
	 * Ensures that no field of the content is null.
	 *
	 * @param project
	 */
	public void init(RfProject project) {

		// Each field is created only when missing, so calling init again keeps existing content.
		// This also rebuilds the transient maps after deserialization.
		if (fFileInstancesMap == null)
			fFileInstancesMap = new MSDLFileInstancesMap(project);

		if (fLibraries == null)
			fLibraries = new DVTLinkedHashMap<String, RfLibrary>();

		if (fParserPath2FileDefMap == null) {
			fParserPath2FileDefMap = new LinkedHashMap<ParserPath, RfFileDef>();
		}

		// init tool compat
		if (fToolCompat == null)
			fToolCompat = IBuildConfigParserConstants.ToolCompat.DVT;

	}

}
