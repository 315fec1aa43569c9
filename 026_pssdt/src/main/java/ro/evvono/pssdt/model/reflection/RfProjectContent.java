package ro.evvono.pssdt.model.reflection;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.pssdt.parser.PSSFileInstancesMap;

/**
 * Holds the top-level parsed structures of an Project, like design and parsed file content 
 */
public class RfProjectContent implements Serializable, IRfProjectContent{

	/**
	 * Fixed so previously serialized content stays readable; the transient maps are never
	 * serialized and are rebuilt by init.
	 */
	private static final long serialVersionUID = 16120l;
	
	/** Keeps all library items. */
	protected transient DVTLinkedHashMap<String, RfLibrary> fLibraries;
	
	protected IBuildConfigParserConstants.ToolCompat fToolCompat;

	/**
	 * <p>Holds all parsed file definitions of this project.</p>
	 * 
	 * <p>Key   : ParserPath of a file</p>
	 * <p>Value : RfFileDef item</p>
	 */
	protected transient Map<ParserPath, RfFileDef> fParserPath2FileDefMap;
	
	public PSSFileInstancesMap fFileInstancesMap;
	
	/**
	 * No-op until libraries exist; the project must be an RfNamedElement or the cast throws.
	 */
	public void setEnclosingScope(IRfSingleLangProject project) {
		if( fLibraries==null || fLibraries.isEmpty() ){
			return;
		}
		for (RfLibrary lib : fLibraries.values()) {
			lib.setEnclosingScope((RfNamedElement) project);
		}
	}
	
	public void deepClean() {
		if( fLibraries!=null ) {
			// Libraries are deep-cleaned but kept in the map; file defs are cleaned and then
			// removed.
			fLibraries.deepClean();
		}
		if( fParserPath2FileDefMap!=null ){
			for( RfFileDef fileDef : fParserPath2FileDefMap.values() ){
				fileDef.deepClean();
			}
			fParserPath2FileDefMap.clear();
		}
	}

	/**
	 * Initializes the fields that are not set yet
	 */
	public void init( RfProject project ){
		if( fFileInstancesMap==null ){
			fFileInstancesMap = new PSSFileInstancesMap( project );
		}
		if( fLibraries==null ){
			fLibraries = new DVTLinkedHashMap<String, RfLibrary>();
		}
		if( fParserPath2FileDefMap==null ){
			fParserPath2FileDefMap = new LinkedHashMap<ParserPath, RfFileDef>(); 
		}
		if( fToolCompat==null ){
			fToolCompat = IBuildConfigParserConstants.ToolCompat.DVT;
		}
	}
}
