/*
 * A serializable locator for a definition element that records its nature id, defining file name
 * and class, element name, offset and virtual offset, so the element can be found again later. The
 * path factory captures these from a live element, and toDefElement resolves them back through the
 * project manager, a file lookup and the file's breadcrumb lookup. toString, equals and hashCode
 * are built from the same fields. The element constructor stops early when data is missing, which
 * leaves later fields at their defaults.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * This is a representation of local def elements to be used locally
 * 
 */

public class RfDefElementPath extends RfElementPathBase implements Serializable
{

    private static final long serialVersionUID = 1L;
    
    private static final char SEPARATOR_CHAR = ' ';
    
    /**
     * Pattern that matches the single separator character written between fields by toString.
     */
    public static final Pattern SPLIT_PATTERN = Pattern.compile(Character.toString(SEPARATOR_CHAR));
    /**
     * Sentinel path that holds only a nature id, with every other field left unset.
     */
    public static final RfDefElementPath UNKNOWN_ELEMENT_PATH = new RfDefElementPath("ro.evvono.dvt.dvtnature");
    
    private String fNatureID;
    

    private String fName;
    /**
     * Stays -1 until the constructor copies the element's start virtual offset.
     */
    private int fVirtualOffset = -1;
    
    /**
     * Returns null as soon as any step fails: null project, no project for the nature, the nature
     * check, file not found, a class mismatch, a file that is not a def file, or no element found.
     */
    public IRfBreadcrumbElement toDefElement(IProject project)
    {
        if (project == null)
        {
            return null;
        }
        
        IRfSingleLangProject rfSingleLangProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, fNatureID, false);
        
        if (rfSingleLangProject == null)
            return null;
        
        if(!hasEDTNature(fNatureID))
        {
            return null;
        }

        // The file is looked up by name and restricted to the recorded file class.
        IRfNamedElement file = ((IRfNamedElement) rfSingleLangProject).elementPathMember(
                                                    fDefFileName, true, false, 
                                                    true, false, null, 
                                                    new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(fDefFileClass)), 
                                                    null, null, -1);
        
        if (file == null)
            return null;
        
        // The match is on the exact runtime class, so a subclass of the recorded class is
        // rejected.
        if (fDefFileClass != null)
            if (!fDefFileClass.equals(file.getClass()))
                return null; 

        if (! (file instanceof IRfFileDef))
            return null;

        if (fDefFileClass != null)
            if (!fDefFileClass.equals(file.getClass()))
                return null; 
        
        // Name, offset and virtual offset together pick the element inside the file.
        IRfBreadcrumbElement defElement = ((IRfFileDef)file).getDefElementForBC(fName, fOffset, fVirtualOffset);

        if (defElement == null)
            return null;
                
        return defElement;
    }
     
    private RfDefElementPath(IRfDefElement defElement) 
    {
    	
        // Each early return below leaves the remaining fields unset, giving an incomplete path for
        // toString and equals.
        IRfNamedElement defNamedElement = defElement.getNamedElement(); 
        if(defNamedElement == null)
        {
            return;
        }        
        IRfSingleLangProject rfProject = defNamedElement.getRfProject();
        
        if(rfProject == null)
        {
            return;
        }
        
        // The nature id is stored before the nature check, so even rejected paths keep it.
        fNatureID = rfProject.getNature();

        if(!hasEDTNature(fNatureID))
        {
           
            return;
        }
        
        fOffset = defElement.getStartOffset();
        fName = defElement.getName();
        fVirtualOffset = defElement.getStartVirtualOffset();

        IRfFileDef defFile = defElement.getDefFile();
        
        if (!(defFile instanceof IRfNamedElement))
            return;
        
        fDefFileName = ((IRfNamedElement)defFile).getName();
        
        // The runtime class is stored so toDefElement can require the very same file class.
        fDefFileClass = (Class<? extends IRfNamedElement>) ((IRfNamedElement)defFile).getClass();
        
    }
        
    private RfDefElementPath(String unknownDef)
    {
        fNatureID = unknownDef;
    }

    @Override
    public String toString()
    {
        // Falls back to the base string when the nature check fails or no file class was recorded;
        // otherwise it writes space-separated fields, such as nature, file name, file class,
        // element name and offset.
        if(!hasEDTNature(fNatureID) || fDefFileClass == null)
        {
        	return super.toString();
        }
                               
        StringBuilder sb = new StringBuilder();
        sb.append(fNatureID).append(SEPARATOR_CHAR);
        sb.append(fDefFileName).append(SEPARATOR_CHAR);
        sb.append(fDefFileClass.getName()).append(SEPARATOR_CHAR);//Put the class name of the defFile
        sb.append(fName).append(SEPARATOR_CHAR);
        sb.append(fOffset);
        
        return sb.toString();
    }
    
    @Override
    public String toNiceString()
    {
        // Gives a readable form such as name@120 in fileName; it falls back only on the nature
        // check.
        if(!hasEDTNature(fNatureID))
        {
        	return super.toString();
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(fName).append("@").append(fOffset)
               .append(" in ").append(fDefFileName);
        
        return sb.toString();
    }
    
    // set of methods to be able to work with this RfDefElementPath type
    public static final RfDefElementPath path(IRfDefElement defElement)
    {
        return new RfDefElementPath(defElement);
    }

    /**
     * A null path or project yields null rather than a wrapper.
     */
    public static final RfElementPathInProject pathInProject(RfDefElementPath elementPath, IProject fProject)
    {
        if((elementPath == null) || (fProject == null))
        {
            return null;
        }

        return new RfElementPathInProject(elementPath, fProject);
    }

	public static final RfElementPathInProject pathInProject(IRfDefElement defElement)
    {
        RfDefElementPath elementPath = path(defElement);
        
        // The project comes from the element itself; if none is found the result is null.
        IProject fProject = DVTUtilsCommon.INSTANCE.getProject(defElement);
        
        return pathInProject(elementPath, fProject);
    }

    @Override
    public int hashCode()
    {
        // Negative offsets hash as 0, so the unset -1 and 0 share a hash; the nature id is not
        // hashed.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fVirtualOffset < 0) ? 0 : fVirtualOffset);
        result = prime * result + ((fOffset < 0) ? 0 : fOffset);
        result = prime * result + ((fName == null) ? 0 : fName.hashCode());
        result = prime * result + ((fDefFileName == null) ? 0 : fDefFileName.hashCode());
        result = prime * result + ((fDefFileClass == null) ? 0 : fDefFileClass.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        
        RfDefElementPath other = (RfDefElementPath) obj;
        
        // A path whose nature fails the check equals only itself through the identity test above,
        // and a null name, file name or file class also makes distinct objects unequal.
        if(!hasEDTNature(fNatureID))
            return false;
       
        if (fOffset != other.getOffset())
            return false;
        
        if (fVirtualOffset != other.fVirtualOffset)
            return false;
        
        if (fName == null)
        {
            return false;
        }
        else if (!fName.equals(other.fName))
            return false;
        
        if (fDefFileName == null)
            return false;
        else if (!fDefFileName.equals(other.getDefClassName()))
            return false;
        
        if (fDefFileClass == null)
        {
            return false;
        }
        else if (!fDefFileClass.equals(other.getDefClass()))
            return false;
            
        return true;
    } 
    
}
