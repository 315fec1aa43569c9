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

public class MacroViewLabelProvider extends VlogLabelProvider {
	/**
	 * Replacement text longer than this is cut before the first newline is looked for.
	 */
	private static final int MAX_REPLACEMENT_LENGTH = 100;

	@Override
	public Image getImage(Object obj) {
		return getColumnImage(obj, 0);
	}

	@Override
	public Image getColumnImage(Object obj, int column) {
		Image result = null;
		Object elem = null;
		if (obj instanceof DVTTreeElementWrapper) {
			elem = ((DVTTreeElementWrapper) obj).getRfElement();
			// Wrappers around anything other than macros or language elements get a transparent
			// image in every column.
			if (elem instanceof VlogMacroInfo || elem instanceof VlogLanguageElement) {
				// do nothing
			} else
				return DVTImages.imageCache.get(DVTImages.TRANSPARENT);
		} else if (obj instanceof RfTreeElementWrapper) {
			elem = ((IDVTElementWrapper) obj).getRfElement();
		} else if (obj instanceof VlogLanguageElement && column == 0) {
			return DVTImages.imageCache.get(DVTImages.VLOG_LANGUAGE);
		} else if (obj instanceof VlogMacroInfo) {
			elem = obj;
		} else {
			return DVTImages.imageCache.get(DVTImages.TRANSPARENT);
		}

		// Column 0 shows the macro kind, column 2 the file, and the other columns show no image.
		if (column == 0) {
			if (elem instanceof VlogLanguageElement) {
				return DVTImages.imageCache.get(DVTImages.VLOG_LANGUAGE);
			} else if (elem instanceof String) {
				result = DVTImages.imageCache.get(DVTImages.TRANSPARENT);
			} else {
				// Any element that is not a String or language element is cast to VlogMacroInfo
				// here, so a wrapper holding some other type would fail the cast.
				if (((VlogMacroInfo) elem).isUndefConfigMacro()) {
					result = DVTImages.imageCache.get(DVTImages.PREPROC_IFNDEF_UNDEF);
				} else if (((VlogMacroInfo) elem).isDefinedConfigMacro()) {
					result = DVTImages.imageCache.get(DVTImages.PREPROC_IFNDEF);
				} else {
					result = DVTImages.imageCache.get(DVTImages.PREPROC_DEFINE);
				}
			}
			if (result != null && fDecorator != null) {
				return fDecorator.decorateImage(result, obj);
			}
		} else if (column == 2) {
			if (!(elem instanceof VlogMacroInfo)) {
				return DVTImages.imageCache.get(DVTImages.TRANSPARENT);
			}

			VlogMacroInfo info = (VlogMacroInfo) elem;
			ParserPath parserPath = info.getFileInstance().getParserPath();
			if (parserPath == null || parserPath.path == null) {
				return DVTImages.imageCache.get(DVTImages.TRANSPARENT);
			}
			IRfSingleLangProject project = (IRfSingleLangProject) info.getRfProject();
			IFile file = (IFile) Utils.getInstance().getFileResource(project, parserPath.path);
			if (file != null) {
				result = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE);
				IContainer parent = file.getParent();
				// The walk stops at the project; any linked folder on the way marks the file as
				// linked.
				while (parent != null && !(parent instanceof IProject)) {
					if (parent.isLinked()) {
						result = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE_LINKED);
						break;
					}
					parent = parent.getParent();
				}
			} else {
				result = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE_GRAY);
			}
			if (result != null && fDecorator != null) {
				return fDecorator.decorateImage(result, obj);
			}
		}

		if (result == null) {
			result = DVTImages.imageCache.get(DVTImages.TRANSPARENT);
		}

		return result;
	}

	@Override
	public String getColumnText(Object obj, int column) {
		String result = "";
		Object elem = null;
		if (obj instanceof RfTreeElementWrapper || obj instanceof VlogMacroInfo || obj instanceof DVTTreeElementWrapper) {
			if (obj instanceof VlogMacroInfo) {
				elem = obj;
			} else if (obj instanceof DVTTreeElementWrapper) {
				elem = ((DVTTreeElementWrapper) obj).getRfElement();
				if (elem instanceof VlogMacroInfo) {
					// nothing
				} else if (elem instanceof IRfNamedElement) {
					if (column == 0) {
						return ((IRfNamedElement) elem).getName();
					} else {
						return result;
					}
				}
			} else {
				elem = ((RfTreeElementWrapper) obj).getRfElement();
			}
			if (elem instanceof VlogLanguageElement && column == 0) {
				return (String) ((VlogLanguageElement) elem).getInfo();
			}
		} else {
			if (column == 0) {
				if (obj instanceof IRfNamedElement) {
					return ((IRfNamedElement) obj).getName();
				} else if (obj instanceof VlogLanguageElement) {
					return (String) ((VlogLanguageElement) obj).getInfo();
				}
			}
			return result;
		}

		switch (column) {
		case 0:
			if (elem instanceof VlogMacroInfo) {
				result = ((VlogMacroInfo) elem).getSignature(false, false);
			}
			break;

		case 1:
			// Only macros without parameters show a replacement, since a macro with parameters has
			// no single expansion.
			if (elem instanceof VlogMacroInfo && !((VlogMacroInfo) elem).hasParams() && ((VlogMacroInfo) elem).hasReplacement()) {
				try {
					// A null project gives the default line delimiter, so a replacement using
					// another delimiter is not cut at its first line.
					String nl = DVTDocumentCommon.getLineDelimiter((IProject) null);
					result = ((VlogMacroInfo) elem).getLabelProviderReplacement();
					result = result.substring(0, Math.min(MAX_REPLACEMENT_LENGTH, result.length()));
					// cut the result at first newline
					if (result.contains(nl)) {
						result = result.substring(0, result.indexOf(nl));
					}

					if (result != null) {
						result = result.trim();
					}
				} catch (Exception e) {

				}
			}
			break;

		case 2:
			if (elem instanceof VlogMacroInfo) {
				VlogMacroInfo info = (VlogMacroInfo) elem;
				ParserPath parserPath = info.getFileInstance().getParserPath();
				if (parserPath != null && parserPath.path != null) {
					result = new File(parserPath.path).getName();
				}
			}
			break;

		case 3:
			if (elem instanceof VlogMacroInfo) {
				VlogMacroInfo info = (VlogMacroInfo) elem;
				result = Integer.toString(info.getLine());
			}
			break;
		}

		return result;
	}

	@Override
	public String getText(Object obj) {
		return getColumnText(obj, 0);
	}
}
