package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

/**
 * It represents fragments
 */
public class RfFragment extends RfMembersHolder
{
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Builder
	 * @param name
	 * @param isReportingElement 
	 */
	public RfFragment(String name, boolean isReportingElement)
	{
		super(name, isReportingElement);
	}
	
	@Override
	public String getSignature(RfTypesResolver rfTypesResolver)
	{
		return null;
	}
	
	/**
	 * Resolve all hids and report out of class definitions that refer to this fragment as a non existing type
	 */
	@Override
	protected void resolveHids(ConfigInfo configInfo, Set<Class<? extends IRfScopeElement>> processedMembers, byte linkDefinitionElements,
			boolean loadRequired, boolean isSynthesizability, boolean loadIncMember)
			throws BuildCancelException
	{
		// The superclass resolves the hids first; the out-of-class check below runs only after
		// that.
		super.resolveHids(configInfo, processedMembers, linkDefinitionElements, loadRequired, isSynthesizability, loadIncMember);
		
		// check there's no function or constraint defined out of class with this fragment as scope
        Collection<?> members = getMembers();
        if(members != null && !members.isEmpty())
        {
        	// The unchecked cast assumes every member is an RfNamedElement; any other member type
        	// would throw ClassCastException here.
        	for(RfNamedElement member : (Collection<RfNamedElement>) members)
        	{
        		RfDefElement def = member.getDeclaration();
        		// Definitions inside encrypted chunks are skipped, since no error is reported on
        		// them.
        		if(def.isInsideEncrypted())
        		{
        			continue;
        		}
        		
        		// Only out-of-class function and constraint definitions are flagged, because a
        		// fragment cannot act as the scope of such a definition.
        		if( (def instanceof RfFunctionDef && ((RfFunctionDef)def).isOutOfClassDefinition()) ||
        			(def instanceof RfConstraintDef && ((RfConstraintDef)def).isOutOfClassDefinition())
        		)
        		{
    				// The start line is passed on as the persistence id of the marker.
    				int persId = def.getStartLine();
    				
    				String memberName = getName();

    					// get the offset id of the type name with a step back of the '::'
    					int identifierOffsetId = def.getStartOffset() - 2 - memberName.length();
    					// The end offset lies just past the name: 114 + 4 = 118 in the same
    					// example.
    					int identifierOffsetIdWithEnd = identifierOffsetId + memberName.length();
    					ParserPath parserPath = def.getParserPath();
    					Map<String, Object> markerAttribute = new HashMap<String, Object>(4);
    		    		markerAttribute.put("QUICKFIX_ELEMENT_NAME", memberName);
    		    		// The quick-fix attributes carry the fragment name so a fix can point at
    		    		// the flagged name.
    		    		markerAttribute.put("QUICKFIX_KIND", 52);
    		    		((RfProject)configInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError(
    		    				1,
    		    				"NON_EXISTING_TYPE: Non existing type ''{0}''",
								getLibPkgScope(), 
								identifierOffsetId, identifierOffsetIdWithEnd, 
								markerAttribute, 
								persId, parserPath, memberName);
        		}
        	}
        }
	}

	@Override
	public Image getImage()
	{
		// Fragments reuse the class icon in the outline.
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
	}
}
