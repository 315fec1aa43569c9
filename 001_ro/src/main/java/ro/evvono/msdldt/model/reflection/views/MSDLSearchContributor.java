package ro.evvono.msdldt.model.reflection.views;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.msdldt.model.IMSDLModel;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.util.RfEnclosingScopeUtils;
import ro.evvono.msdldt.ui.editor.MSDLDocumentSetupParticipant;
import ro.evvono.msdldt.utils.Utils;

/**
 * 
 * Class implementing the ISearchConstributor interface to provide the 
 * required information for the MSDL Query (search)
 * In this context this class provide the information flow between the generic
 * UI for all models containing queries parts and the MSDL model 
 *
 */
public class MSDLSearchContributor implements ISearchContributor{

	/**  
	 * Returns true if given project has MSDL nature
	 * @param project IProject for which a feasibility test is to be done
	 */
	public boolean isEnabled(IProject project) {
		// Any failure while querying the nature, such as a closed project, is reported as not
		// enabled.
		try {
			return project.hasNature("ro.evvono.msdldt.msdlnature");
		} catch (Exception ex) {
			return false;
		}
	}

	/** Returns MSDL nature ID */
	public String getNature() {
		return "ro.evvono.msdldt.msdlnature";
	}

	/**
	 * Returns true if given element within MSDL model is instantiable. Analyses if
	 * the argument model element is instantiable and flags this info through return
	 * value
	 * So: 
	 * This method returns always false;
	 * 
	 */
	public boolean isInstantiable(IRfNamedElement namedElement) {
		return false;
	}

	/**
	 * Returns the scope info described by a list of scope identifiers for a given
	 * MSDL Model element The Model element is given by its Parser path and an 
	 * offset within the model element
	 * Hierarchical ('*.'-like) scope identifier represented by a string composed
	 * of all scope identifiers separated by *  
	 * @param targetProject the MSDL project to which the argument model element 
	 *  in interest belongs to 
	 * @param p the parser path of MSDL element in interest  
	 * @param offset given MSDL element in interest offset within file
	 */
	public String getScopeInfo(IProject targetProject, ParserPath p, int text, int offset) {
		return RfEnclosingScopeUtils.getScopeSuffix(targetProject, p, offset);
	}

	/**
	 * Interprets a receivedText as a MSDL element identifier inside a given project
	 * and return an {@link IRfNamedElement} instance associated with the element 
	 * identified by the receivedText (path) 
	 * The path may be hierarchical, and each part of the string representing the
	 * path must be separated by " " <space character>
	 * A MSDL element identifier is a maximal string that contains an valid MSDL 
	 * identifier
	 */
	public IRfNamedElement getElementFromString(IProject targetProject,
			String receivedText) {		
		// Returns null when the workspace project has no MSDL model project.
		RfProject project = Utils.getRfProject(targetProject);
		if (project == null) {
			return null;
		}

		// find parent
		String path = receivedText.replace(".", " ").replace("::", " ");
		// The limit of 2 splits only off the first segment. For "lib x y", parts is {"lib", "x
		// y"}.
		String[] parts = RfElementPath.SPLIT_PATTERN.split(path, 2);

		// find library with prefix
		RfLibrary lib = project.getLibraryWithPrefix(parts[0], 1);
		if (lib != null) {
			if (parts.length == 1 || parts[1].isEmpty()) {
				return lib;
			} else {
				// The library path is rebuilt with the nature ID first, in the form
				// RfElementPath.fromString expects, for example "<nature> lib x y".
				String libPath = getNature()+" "+lib.getName()+" "+parts[1]; 
				return RfElementPath.fromString(libPath).toNamedElement(targetProject);
			}
		}

		// package libs
		for (RfLibrary pkg : project.getLibraries()) {
			String pkgPath = pkg.getName() + " ";

			// find parent
			parts = RfElementPath.SPLIT_PATTERN.split(path, 2);
			// Falls back to a top-level member of the project named by the first segment.
			IRfNamedElement elem = project.getLocalMember(null, parts[0], null);
			if (elem != null)
			{
				if (parts.length == 1 || parts[1].isEmpty()) {
					return elem;
				} else {
					String subPath = getNature()+" "+pkgPath + parts[0]+ " "+ parts[1]; 
					return RfElementPath.fromString(subPath).toNamedElement(targetProject);
				}
			}

			// brute force global type
			Collection<RfNamedElement> members = project.getNestedMembers();
			if (members != null && !members.isEmpty()) {
				for (RfNamedElement member : members) {
					String memberPath = member.getName() + " ";
					IRfNamedElement result = RfElementPath.fromString(getNature()+" "+pkgPath + memberPath + path).toNamedElement(targetProject);
					if (result != null) {
						return result;
					}
				}
			}			
		}

		return null;	
	}


	/**
	 * Installs/sets in a IDocument (passed as argument) an instance of the lexer 
	 * for MSDL (meant to be used in MSDL parsing-related mechanisms) 
	 * @param document the document on which the Lexer is to be installed  
	 */
	public void installPartitionerForFile(IDocument document) {
		(new MSDLDocumentSetupParticipant()).setup(document);
	}

	/**
	 * Returns true if the IDocument contains an instance of the MSDL partitioner
	 */
	public boolean hasValidPartitioner(IDocument document) {
		try{
			// A document that is not an IDocumentExtension3 makes the cast throw, which is
			// reported as false.
			IDocumentPartitioner p=((IDocumentExtension3)document).getDocumentPartitioner("__msdl_partitioning");
			if(p==null) return false;
			else
				return true;
		}catch(Exception ex){
			return false;
		}
	}	

	/**
	 * Returns true if the offset lies in the default content type of the MSDL partitioning
	 */
	public boolean validContentType(IDocument document,int offset) {
		try {
			// Offsets at or past the end, and the -1 sentinel, are rejected before the partitioner
			// is asked.
			if (offset>=document.getLength()) return false;

			if (offset == -1) return false;
			String[] partitionings = ((IDocumentExtension3)document).getPartitionings();
			if (partitionings == null)
				return false;
			boolean exists = false;
			// Asking for a partitioning the document does not have would throw, so its presence is
			// checked first.
			for (String p : partitionings)
				if (p.equals("__msdl_partitioning")) {
					exists = true;
					break;
				}
			if (exists == false)
				return false;

			// Only the default content type counts. Offsets inside other partition types return
			// false.
			if(((IDocumentExtension3)document).getContentType("__msdl_partitioning", offset, false).equals(IDocument.DEFAULT_CONTENT_TYPE)) return true;
			else
				return false;
		}
		catch(BadLocationException blx) {
			// Location and partitioning errors reach callers as IndexOutOfBoundsException instead
			// of checked exceptions.
			throw new IndexOutOfBoundsException();
		}catch (BadPartitioningException e) {
			throw new IndexOutOfBoundsException();
		}
	}

	/** Method provided to return the model side view of a MSDL model file,
	 *  through an instance of the IDVTFile interface */
	public IDVTFile getIDVTFile(IFile f) {
		// Returns null when no MSDL model is active yet.
		IMSDLModel activeModel = MSDLModelManager.getInstance().getModel() ;
		if (activeModel==null) return null;
		return activeModel.getMSDLFile(f);
	}
} // end of class MSDLSearchContributor
