package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.dvt.utils.InsensitiveLinkedMap;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.OperatorScopeCache;
import ro.evvono.vhdldt.parser.VhdlFileInstancesMap;

/**
 * This content can be serialized to persistent files in a Project. 
 */
class RfProjectContent implements Serializable, IRfProjectContent {

	/**
	 * Changing the serialized fields without updating this id can break reading stored project
	 * content.
	 */
	private static final long serialVersionUID = 1914L;
	
	protected  IBuildConfigParserConstants.ToolCompat			fToolCompat;
	protected IncrementalElaborationKind fIncrementalElaborationKind;
	
	/**
	 *	Maps a file instance index to the build file path and line 
	 *	the file comes from.
	 */
	Map<Integer, BuildFilePathLine> 	 				fParserPathToBuildFile;
	
	protected Map<ParserPath, RfFileDef>																	fParserPath2FileDefMap;
	protected InsensitiveLinkedMap<RfLibrary>																fLibraries;	// First String is library name, Second is the RfLibrary

	protected PredefinedTypeHolder																			fPredefinedTypeHolder = new PredefinedTypeHolder();

	public VhdlFileInstancesMap fFileInstancesMap;
	
	// parser paths of auto-configured files
	public Set<ParserPath> fAutoConfiguredParserPaths;
	
	// parser paths of files added via wildcard rules
	public Set<ParserPath> fWildcardConfiguredParserPaths;

	/**
	 * Transient, so it is not stored with the content and is null after deserialization.
	 */
	transient OperatorScopeCache fOperatorScopeCache;
	
	@Override
	public void setEnclosingScope(IRfSingleLangProject project)
	{
		if (fLibraries == null || fLibraries.isEmpty())
		{
			return;
		}
		for(RfLibrary library : fLibraries.values())
		{
			// project must be an RfNamedElement, otherwise this cast throws ClassCastException.
			library.setEnclosingScope((RfNamedElement) project, true);
		}
	}
	
	public void deepClean()
	{
		if(fLibraries != null)
		{
			// Libraries are cleaned before the file definitions.
			fLibraries.deepClean();
		}
		
		if(fParserPath2FileDefMap != null)
		{
			for(RfFileDef fileDef : fParserPath2FileDefMap.values())
			{
				fileDef.deepClean();
			}
			// The map is emptied but kept, so later puts into it still work.
			fParserPath2FileDefMap.clear();
		}
		
		// After deepClean the predefined type holder is null, so this content cannot be used
		// again without resetting it.
		fPredefinedTypeHolder = null;
		
		// The cache is transient, so it is null after deserialization and may be null here.
		if(fOperatorScopeCache != null)
		{
			fOperatorScopeCache.deepClean();
		}
		fOperatorScopeCache = null;
	}
}
