/*
 * Supplies the text and icons of a multi-column macro table. Rows arrive as RfTreeElementWrapper,
 * CDTMacroWrapper or a bare object, and each method first unwraps them to the same model element.
 * Column 0 uses the shared getText and getImage, showing CDT type info through a CDT
 * TypeInfoLabelProvider or a language node by its info string. Columns 1 to 3 apply only to
 * IndexTypeInfo rows and show the stored macro expansion, the defining file name and the start
 * line.
 */
package ro.evvono.dvt.cdt.model.reflection.views;

import org.eclipse.cdt.core.browser.ITypeReference;
import org.eclipse.cdt.core.browser.IndexTypeInfo;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.cdt.internal.core.model.Macro;
import org.eclipse.cdt.ui.browser.typeinfo.TypeInfoLabelProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.cdt.utils.CDTUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.macros.CDTMacroWrapper;

public class MacroViewLabelProvider extends DVTRfLabelProvider {
	/**
	 * Delegate for the label and icon of IndexTypeInfo rows in column 0.
	 */
	TypeInfoLabelProvider labelProvider = new TypeInfoLabelProvider(17);
	
	public Image getImage(Object element) {
		Object rfElement = null;
		if(element instanceof RfTreeElementWrapper){
			rfElement = ((RfTreeElementWrapper)element).getRfElement();
		}else if (element instanceof CDTMacroWrapper){
			rfElement = ((CDTMacroWrapper)element).getRfElement();
		}else{
			rfElement = element;
		}
		
		if(rfElement instanceof IndexTypeInfo){
			return labelProvider.getImage(rfElement);
		}else if(rfElement instanceof CDTLanguageElement){
			return DVTImages.imageCache.getImage(DVTImages.C_ROOT);
		}
			
		return null;
	}
	
	@Override
	public String getText(Object element) {
		Object rfElement = null;
		if(element instanceof RfTreeElementWrapper){
			RfTreeElementWrapper rfTreeElementWrapper = (RfTreeElementWrapper)element;
			// Only RfTreeElementWrapper rows are checked for a search match and bolded;
			// CDTMacroWrapper rows never are.
			if(rfTreeElementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null){
				setBoldFont(rfTreeElementWrapper);
			}
			rfElement = rfTreeElementWrapper.getRfElement();
		}else if (element instanceof CDTMacroWrapper){
			rfElement = ((CDTMacroWrapper)element).getRfElement();
		}else{
			rfElement = element;
		}
		
		if(rfElement == null){
			return null;
		}
		
		if(rfElement instanceof IndexTypeInfo){
			return labelProvider.getText(rfElement);
		}else if(rfElement instanceof CDTLanguageElement){
			
			return (String)((CDTLanguageElement)rfElement).getInfo();
		}
		
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if(columnIndex == 0){
				return getText(element);
		}

		// The expansion text is not computed here but read from the wrapper's CDT_MACRO_EXPANSION
		// attribute; a bare element yields null for every column above 0.
		String macroExpansion = null;
		Object rfElement = null;
		if(element instanceof RfTreeElementWrapper){
			RfTreeElementWrapper rfTreeElementWrapper = (RfTreeElementWrapper)element;
			macroExpansion = (String)rfTreeElementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.CDT_MACRO_EXPANSION);
			rfElement = rfTreeElementWrapper.getRfElement();
		}else if (element instanceof CDTMacroWrapper){
			CDTMacroWrapper rfTreeElementWrapper = (CDTMacroWrapper)element;
			macroExpansion = (String)rfTreeElementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.CDT_MACRO_EXPANSION);
			rfElement = rfTreeElementWrapper.getRfElement();
		}else{
			return null;
		}
		
		if(rfElement instanceof CDTLanguageElement){
			return ""; //$NON-NLS-1$
		}
		
		if(!(rfElement instanceof IndexTypeInfo)){
			return ""; //$NON-NLS-1$
		}
		
		try {
			ICElement macro = null;
			ITypeReference typeRef = ((IndexTypeInfo)rfElement).getResolvedReference();
			// An unresolved type reference leaves all three detail columns blank.
			if(typeRef == null){
				return ""; //$NON-NLS-1$
			}
			switch (columnIndex) {
				case 1:
					// The stored expansion appears only when CDTUtils picks a Macro from the
					// resolved C elements; it can still be null if the wrapper never set the
					// attribute.
					macro = CDTUtils.getMacroFromCElements(typeRef.getCElements());
					if(!(macro instanceof Macro)){
						return ""; //$NON-NLS-1$
					}
					return macroExpansion;	
				case 2:
					IResource iResource = typeRef.getResource();
					if(iResource instanceof IFile ){
						return iResource.getName();
					}else{
						return ""; //$NON-NLS-1$
					}
				case 3:
					macro = CDTUtils.getMacroFromCElements(typeRef.getCElements());
					if(macro instanceof ISourceReference){
						ISourceReference function = (ISourceReference)macro;
						ISourceRange sourceRange = function.getSourceRange();
						if(sourceRange == null){
							return ""; //$NON-NLS-1$
						}
						return String.valueOf(sourceRange.getStartLine());
					}else{
						return ""; //$NON-NLS-1$
					}
			}
		} catch (CoreException ex) {
			// A CoreException while resolving elements is logged and the column shows an empty
			// string.
			DVTLogger.INSTANCE.logError(ex);
		}

		return ""; //$NON-NLS-1$
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		if(columnIndex == 0){
			return getImage(element);
		}
		if(!(element instanceof RfTreeElementWrapper) && !(element instanceof CDTMacroWrapper)){
			return null;
		}
		
		// Non-zero columns default to the transparent image, which is also what language nodes and
		// non-type rows receive.
		Image result = DVTImages.imageCache.getImage(DVTImages.TRANSPARENT);

		Object rfElement;
		if(element instanceof RfTreeElementWrapper){
			rfElement = ((RfTreeElementWrapper)element).getRfElement();
		}else{
			rfElement = ((CDTMacroWrapper)element).getRfElement();
		}
		
		if(rfElement instanceof CDTLanguageElement){
			return result;
		}
		
		if(!(rfElement instanceof IndexTypeInfo)){
			return result;
		}
		switch (columnIndex) {
			case 1:
				break;
			case 2:
				// Only column 2 ever gets a real icon: the file icon when the resolved reference's
				// resource is a file.
				ITypeReference resolvedReference = ((IndexTypeInfo)rfElement).getResolvedReference();
				if(resolvedReference == null){
					break;
				}
				IResource iResource = resolvedReference.getResource();
				if(iResource instanceof IFile){
					result = DVTImages.imageCache.getImage(DVTImages.C_FILE);
					break;
				}
				break;
			case 3:
				break;
		}
		return result;
	}
}
