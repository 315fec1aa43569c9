/*
 * Supplies icons and text for a macro table with four columns: name, value, path and line.
 * getImage and getText both delegate to column 0. An element may arrive as a
 * DVTTreeElementWrapper, an RfTreeElementWrapper, or a bare VlogMacroInfo or VlogLanguageElement;
 * each method first unwraps it and then switches on the column index. Only columns 0 and 2 carry
 * icons: column 0 shows the kind of macro, and column 2 whether its defining file is in the
 * project, under a linked folder, or not found. Missing images fall back to TRANSPARENT.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Label provider for the macro view
 * 
 */
public class MacroViewLabelProvider extends VlogLabelProvider { 
	
	/**
	 * The Value column shows at most this many characters of a macro's replacement text.
	 */
	private static final int maxReplacementLength = 100;
	
	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		VlogMacroInfo macro = null;
		Object object = null;
		// A DVTTreeElementWrapper that holds anything other than a macro or a language element
		// gets a transparent icon in every column.
		if (element instanceof DVTTreeElementWrapper) {
			object = ((DVTTreeElementWrapper)element).getRfElement();
			if (!(object instanceof VlogMacroInfo || object instanceof VlogLanguageElement)) {
				return DVTImages.imageCache.get(DVTImages.TRANSPARENT);
			}
		} else if (element instanceof RfTreeElementWrapper) {
			object = ((IDVTElementWrapper) element).getRfElement();
		}else if(element instanceof VlogLanguageElement &&
				columnIndex == 0){
			// A bare language element has an icon only in column 0; in other columns it reaches
			// the final else and gets TRANSPARENT.
			return DVTImages.imageCache.get(DVTImages.VLOG_LANGUAGE);
		} else if (element instanceof VlogMacroInfo) {
			object = element;
		} else {
			return DVTImages.imageCache.get(DVTImages.TRANSPARENT);
		}

		if (columnIndex == 0) { // Icon column
			if (object instanceof VlogLanguageElement) {
				return DVTImages.imageCache.get(DVTImages.VLOG_LANGUAGE);
			}
			// Any object other than a language element or a string is treated as a VlogMacroInfo
			// here; the undef check comes before the defined check, and plain defines get the
			// define icon.
			if (object instanceof String) {
				image = DVTImages.imageCache.get(DVTImages.TRANSPARENT);
			} else if (((VlogMacroInfo) object).isUndefConfigMacro()) {
				image = DVTImages.imageCache.get(DVTImages.PREPROC_IFNDEF_UNDEF);
			} else if (((VlogMacroInfo) object).isDefinedConfigMacro()) {
				image = DVTImages.imageCache.get(DVTImages.PREPROC_IFNDEF);
			} else {
				image = DVTImages.imageCache.get(DVTImages.PREPROC_DEFINE);
			}
			
			if (image != null) {
				if (fDecorator != null) {
					return fDecorator.decorateImage(image, element);
				}
			}
		} else if (columnIndex == 2) { // Path column
			if (!(object instanceof VlogMacroInfo)) {
				return DVTImages.imageCache.get(DVTImages.TRANSPARENT);
			}
			macro = (VlogMacroInfo) object;

			ParserPath macroPath = macro.getFileInstance().getParserPath();

			if (macroPath == null || macroPath.path == null) {
				return DVTImages.imageCache.get(DVTImages.TRANSPARENT);
			}

			// The macro's parser path is looked up as a project file; a null result gives the gray
			// icon.
			IFile projectFile = (IFile) Utils.getInstance().getProjectFile((IRfSingleLangProject) macro.getRfProject(),
					macroPath.path);
			if (projectFile != null) {
				image = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE);

				// check for linked folder
				IContainer parent = projectFile.getParent();
				// The walk goes up through parent containers and stops at the project; the first
				// linked folder found switches to the linked icon, so a file under
				// project/lib/sub/ with lib linked is shown as linked.
				while (parent != null && !(parent instanceof IProject)) {
					if (parent.isLinked()) {
						image = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE_LINKED);
						break;
					}
					parent = parent.getParent();
				}
			} else {
				image = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE_GRAY);
			}

			if (image != null) {
				if (fDecorator != null) {
					return fDecorator.decorateImage(image, element);
				}
			}
		}

		if (image == null) {
			image = DVTImages.imageCache.get(DVTImages.TRANSPARENT);
		}
		return image;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Elements of none of the three handled types get text only in column 0: a named element's
		// name or a language element's info, and the empty string otherwise.
		if (!(element instanceof RfTreeElementWrapper || element instanceof VlogMacroInfo
				|| element instanceof DVTTreeElementWrapper)) {
			if (columnIndex == 0) {
				if (element instanceof IRfNamedElement) {
					return ((IRfNamedElement) element).getName();
				} else if (element instanceof VlogLanguageElement) {
					return (String) ((VlogLanguageElement) element).getInfo();
				}
			}
			return ""; //$NON-NLS-1$
		}
		VlogMacroInfo macro = null;
		Object object = null;
		if (element instanceof VlogMacroInfo) {
			object = element;
		} else if (element instanceof DVTTreeElementWrapper) {
			object = ((DVTTreeElementWrapper) element).getRfElement();
			// A DVT wrapper that holds a named element that is not a macro shows its name in
			// column 0 and nothing in the other columns.
			if (!(object instanceof VlogMacroInfo)) {
				if (object instanceof IRfNamedElement) {
					if (columnIndex == 0) {
						return ((IRfNamedElement) object).getName();
					} else {
						return ""; //$NON-NLS-1$
					}
				}
			}
		} else {
			object = ((RfTreeElementWrapper) element).getRfElement();
		}
		if (object instanceof VlogLanguageElement && columnIndex == 0) {
			return (String) ((VlogLanguageElement) object).getInfo();
		}
		
		String attributeString = ""; //$NON-NLS-1$
		switch (columnIndex) {
		
			case 0://Name
				if (object instanceof VlogMacroInfo) {
					attributeString = ((VlogMacroInfo)object).getSignature(false, false);
				}
			break;
		
			case 1:// Value
				// A value is shown only for macros with no parameters that have replacement text.
				if(object instanceof VlogMacroInfo
						&& !((VlogMacroInfo)object).hasParams()
						&& ((VlogMacroInfo)object).hasReplacement() ){

					try {
						String lineSeparator = DVTDocumentCommon.getLineSeparatorForProject((IProject)null);
						
						String value = ((VlogMacroInfo) object).getLabelProviderReplacement();
						attributeString = value;
						// The replacement is cut to 100 characters, then at the first line
						// separator inside those characters, then trimmed; for example, a
						// 250-character value with a break at 40 shows its first 40 characters.
						attributeString = value.substring(0, java.lang.Math.min(maxReplacementLength, value.length()));//truncate here
						
						if (attributeString.contains(lineSeparator)){
							int ix = attributeString.indexOf(lineSeparator);
							value = attributeString.substring(0, ix);
							attributeString = value;
						}
						if (attributeString != null) {
							attributeString = attributeString.trim();
						}

					} catch (Exception e) {
					}

				}
			break;
		
			case 2:// Path
				if (object instanceof VlogMacroInfo) {
					macro = (VlogMacroInfo) object;
					ParserPath macroPath = macro.getFileInstance().getParserPath();
					if (macroPath != null && macroPath.path != null) {
						// Only the last path element is shown, so "/a/b/defs.svh" displays as
						// "defs.svh".
						File file = new File(macroPath.path);
						attributeString = file.getName();
					}
				}
				break;
		
			case 3:// Line
				if (object instanceof VlogMacroInfo) {
					macro = (VlogMacroInfo) object;
					// The line number is shown as a plain decimal string.
					attributeString = Integer.toString(macro.getLine());
				}
			break;
	
			default:
			break;
		}
		return attributeString;
	}	
	
	@Override
	public String getText(Object element) {
		// The text without a column is the name column, so getText shows the macro signature or
		// the element name.
		return getColumnText(element, 0);
	}
	

	private static final int MAX_REPLACEMENT_LENGTH = 100;
}
