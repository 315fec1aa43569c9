/*
 * Supplies the icon and text for each entry of a compile-order tree. getImage and getText unwrap
 * an RfTreeElementWrapper and branch on the wrapped object, which can be a language element, a
 * string, a named element or a parsed file instance. A file instance whose short name starts with
 * "__vlog__" and ends with ".libfile" is shown as the library node. Any other file gets a regular
 * or gray icon, depending on whether it resolves to a workspace file. Its label is built from
 * state tags, the short name and the compile index, and icons that are found go through fDecorator
 * when it is set.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import java.util.List;

public class CompileOrderLabelProvider extends VlogLabelProvider {

	@Override
	public Image getImage(Object element) {
		
		// Objects that are not wrappers get the NONE image without decoration.
		if (!(element instanceof RfTreeElementWrapper) ) {
			return DVTImages.imageCache.get(DVTImages.NONE); 
		}
		
		Object rfElem = ((RfTreeElementWrapper) element).getRfElement();
		IFile rfFile;
		
		Image image = null;
		
		// Language elements and library files return their icon early, so fDecorator is not
		// applied to them.
		if (rfElem instanceof VlogLanguageElement) {
			return DVTImages.imageCache.get(DVTImages.VLOG_LANGUAGE);
		} else if (rfElem instanceof VlogFileInstance) {
			VlogFileInstance fileInst = (VlogFileInstance) rfElem;
			// Check for library file
			String fileNameShort = fileInst.getShortFileName();
			// A null short name does not match the library test and falls through to the workspace
			// lookup.
			if (fileNameShort!= null
					&& fileNameShort.startsWith("__vlog__") && fileNameShort.endsWith(".libfile")) { //$NON-NLS-1$//$NON-NLS-2$
				return DVTImages.imageCache.get(DVTImages.OUTLINE_LIBRARY); //exception - it is a library
			} else {
				// If the file instance resolves to a file in the wrapper's project, it gets the
				// normal module icon; a null result gives the gray variant.
				rfFile = RfUtils.getFile(fileInst, ((RfTreeElementWrapper)element).getProject());
				// File found, regular file
				if(rfFile != null) {
					image = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE);
				}else{
					image = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE_GRAY);
				}
			}
		}
		// Other wrapped objects, such as strings and named elements, leave image null and get the
		// undecorated NONE image.
		if (image == null) {
			image = DVTImages.imageCache.get(DVTImages.NONE);
		} else {
			if (fDecorator != null) {
				return fDecorator.decorateImage(image, element);
			}
		}
		
		return image;
	}

	@Override
	public String getText(Object element) {
		// buildLabel can pass on a null name or info, so null is mapped to the empty string here.
		String label = buildLabel(element);
		if (label == null) {
			return ""; //$NON-NLS-1$
		}
		return label;
	}
	
	private String buildLabel(Object element) {
		if (!(element instanceof RfTreeElementWrapper) ) {
			return ""; //$NON-NLS-1$
		}
		RfTreeElementWrapper wrapper = (RfTreeElementWrapper)element;
		if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			getChildElements(wrapper);
		}
		
		String label = ""; //$NON-NLS-1$;
			
		Object object = wrapper.getRfElement();
		
		if (object instanceof VlogLanguageElement) {
			return (String) (((VlogLanguageElement) object).getInfo());
		}
		if (object instanceof String) {
			return object.toString();
		}
		if (object instanceof RfNamedElement) {
			label = ((RfNamedElement) object).getName();
			return label;
		}
		if (object instanceof VlogFileInstance ) {
			VlogFileInstance fileInst = (VlogFileInstance) object;
			String fileNameShort = fileInst.getShortFileName();
			if (fileNameShort == null) {
				return ""; //$NON-NLS-1$
			}
			
	        // This is the same library test as in getImage; the row is labelled "Libraries", with
	        // no tags or index.
	        if (fileNameShort.startsWith("__vlog__") && fileNameShort.endsWith(".libfile")) { //$NON-NLS-1$//$NON-NLS-2$
	        	label = "Libraries"; //$NON-NLS-1$
	        	return label;
	        }
	        
	        label = ""; //$NON-NLS-1$;
        	// Tags are added in a fixed order: [P] for a precompiled database file, then at most
        	// one of [iS] or [S], with incremental shallow taking precedence.
        	if (fileInst.isPrecompiledDbFile()) {
        		label += "[P]"; //$NON-NLS-1$
        	}
        	if (fileInst.isIncrementalShallowCompiled()) {
        		label += "[iS]";//$NON-NLS-1$
        	} else if (fileInst.isShallowCompiled()) {
        		label += "[S]";//$NON-NLS-1$
        	}
        	
        	if (fileInst.isOptimizeSkip()) {
        		// [skip] is added only when DVT_MARK_SKIPPED_FILES_IN_COMPILEORDER is set to
        		// "true" in any letter case; an unset variable gives null, which reads as false.
        		if (new Boolean(System.getenv("DVT_MARK_SKIPPED_FILES_IN_COMPILEORDER"))) {
					label += "[skip]";//$NON-NLS-1$
				}
        	}
        	
        	// For example, a precompiled, shallow-compiled "top.v" with index 3 becomes "[P][S]
        	// top.v [3]".
        	if (!label.isEmpty()) {
        		fileNameShort = label + " " + fileNameShort;
        	}
        	
            int compileOrderIndex = fileInst.getIndex();
            // An index of zero or below leaves out the bracketed compile position.
            if (compileOrderIndex <= 0) {
                return fileNameShort;
            }
            return fileNameShort + " [" + compileOrderIndex + "]"; //$NON-NLS-1$//$NON-NLS-2$
		}
		
		return label;
	}
	
	/**
	 * Returns the wrapper's children as an array, or null for a null input, a non-wrapper, or a
	 * wrapper without a child list.
	 */
	public Object[] getChildElements(Object object) {
		if( object == null)
			return null;

		if (object instanceof IDVTElementWrapper && ((IDVTElementWrapper) object).getChildren() != null) {
			return ((IDVTElementWrapper) object).getChildren().toArray();
		}

		return null;
	}


	private String getElementText(Object obj) {
		if (!(obj instanceof RfTreeElementWrapper)) {
			return "";
		}

		if (((RfTreeElementWrapper) obj).getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			getChildrenArray(obj);
		}
		Object elem = ((RfTreeElementWrapper) obj).getRfElement();

		if (elem instanceof VlogLanguageElement) {
			return (String) ((VlogLanguageElement) elem).getInfo();
		}

		if (elem instanceof String) {
			return elem.toString();
		}

		if (elem instanceof RfNamedElement) {
			return ((RfNamedElement) elem).getName();
		}

		if (!(elem instanceof VlogFileInstance)) {
			return "";
		}

		VlogFileInstance instance = (VlogFileInstance) elem;
		String shortFileName = instance.getShortFileName();

		if (shortFileName == null) {
			return "";
		}

		if (shortFileName.startsWith("__vlog__") && shortFileName.endsWith(".libfile")) {
			return "Libraries";
		}

		String decoration = "";
		if (instance.isPrecompiledDbFile()) {
			decoration += "[P]";
		}

		if (instance.isIncrementalShallowCompiled()) {
			decoration += "[iS]";
		} else {
			if (instance.isShallowCompiled()) {
				decoration += "[S]";
			}
		}

		if (instance.isOptimizeSkip() && new Boolean(System.getenv("DVT_MARK_SKIPPED_FILES_IN_COMPILEORDER"))) {
			decoration += "[skip]";
		}

		if (!decoration.isEmpty()) {
			shortFileName = decoration + " " + shortFileName;
		}

		int index = instance.getIndex();
		if (index <= 0) {
			return shortFileName;
		} else {
			return shortFileName + " [" + index + "]";
		}
	}

	/**
	 * Gives the same result as getChildElements: a wrapper's children as an array, or null when
	 * there is no input, no wrapper or no child list.
	 */
	public Object[] getChildrenArray(Object input) {
		if (input == null)
			return null;
		if (input instanceof IDVTElementWrapper) {
			List<?> children = (List<?>) ((IDVTElementWrapper) input).getChildren();
			if (children == null)
				return null;
			else
				return ((IDVTElementWrapper) input).getChildren().toArray();
		}
		return null;
	}
}
