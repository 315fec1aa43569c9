package ro.evvono.msdldt.model.reflection.views;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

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

public class MSDLSearchContributor implements ISearchContributor {

	@Override
	public boolean isEnabled(IProject project) {
		// Any failure reading the nature, e.g. a closed project, counts as not enabled.
		try {
			return project.hasNature("ro.evvono.msdldt.msdlnature");
		} catch (Exception e) {
			return false;
		}
		
	}

	@Override
	public String getNature() {
		return "ro.evvono.msdldt.msdlnature";
	}

	@Override
	public boolean isInstantiable(IRfNamedElement element) {
		return false;
	}

	@Override
	public String getScopeInfo(IProject project, ParserPath path, int elementType, int offset) {
		return RfEnclosingScopeUtils.getScopeSuffix(project, path, offset );
	}

	@Override
	public IRfNamedElement getElementFromString(IProject project, String element) {
		RfProject rfProject = Utils.getRfProject(project);
		if(rfProject == null)
			return null;
		// Dots and "::" both become spaces, so "a.b::c" is split like "a b c".
		String elementWithDotsReplaced =  element.replace(".", " ").replace("::", " " );
		
		String[] split = RfElementPath.SPLIT_PATTERN.split(elementWithDotsReplaced, 2);
		// The first token is tried as a library name; the rest becomes a path inside it.
		RfLibrary rfLibrary = rfProject.getLibrary(split[0], 1);
		if(rfLibrary != null) {
			if(split.length == 1 || split[1].isEmpty()) 
				return rfLibrary;
			IRfNamedElement rfElement = RfElementPath.fromString(getNature().concat(" ").concat(rfLibrary.getName()).concat(" ").concat(split[1])).toNamedElement(project);
			return rfElement; 
		} else {
			for(RfLibrary library : rfProject.getLibraries() ) {
				String libName = library.getName() + " " ;
				// Split limit 2 yields at most two parts, so splited.length is never 3 or more and
				// a found local member is always returned directly.
				String[] splited = RfElementPath.SPLIT_PATTERN.split(elementWithDotsReplaced, 2);
				IRfNamedElement localMember = rfProject.getLocalMember(null, splited[0], null);
				if( localMember != null) {
					if(splited.length < 3 || splited[2].isEmpty()) 
						return localMember;
					IRfNamedElement rfElement = RfElementPath.fromString(getNature().concat(" ").concat(libName).concat(splited[1]).concat(" ").concat(splited[2])).toNamedElement(project);
					return rfElement; 
				} else {
					Collection<RfNamedElement> allElements = rfProject.getAllElements();
					if(allElements != null && !allElements.isEmpty()){
						// Otherwise the whole string is tried under each element of each library,
						// and the first match wins.
						for(RfNamedElement el : allElements){
							String localScope =  el.getName() + " " ; 
							IRfNamedElement rfElement = RfElementPath.fromString(getNature() +" "+ libName+localScope+elementWithDotsReplaced).toNamedElement(project);
							if(rfElement != null) return rfElement; 
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void installPartitionerForFile(IDocument doc) {
		new MSDLDocumentSetupParticipant().setup(doc);
	}

	@Override
	public boolean hasValidPartitioner(IDocument doc) {
		try {
			// The cast throws for documents lacking IDocumentExtension3; the catch turns that into
			// false.
			if (((IDocumentExtension3) doc).getDocumentPartitioner("__msdl_partitioning") == null)
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean validContentType(IDocument doc, int offset) {
		try {
			// An offset at or past the end cannot have a partition.
			if (offset >= doc.getLength())
				return false;
			if (offset == -1)
				return false;
			String[] partitionings = ((IDocumentExtension3) doc).getPartitionings();
			if (partitionings == null)
				return false;

			boolean matchingPartitioner = false;
			for (String partitioner : partitionings) {
				if (partitioner.equals("__msdl_partitioning")) {
					matchingPartitioner = true;
					break;
				}
			}
			if (!matchingPartitioner)
				return false;

			// Only default content (not comments or strings) counts as valid.
			String attribute = ((IDocumentExtension3) doc).getContentType("__msdl_partitioning", offset, false);
			if (attribute.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				return true;
			}
			return false;
		} catch (BadLocationException e) {
			// Partition errors are rethrown as unchecked exceptions so callers need not handle
			// them.
			throw new IndexOutOfBoundsException();
		} catch (BadPartitioningException e) {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public IDVTFile getIDVTFile(IFile file) {
		IMSDLModel model = MSDLModelManager.getInstance().getModel();
		if(model == null)
			return null;
		return model.findModule(file);
	}

}
