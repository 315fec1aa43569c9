/*
 * Supplies column images and texts for a macro table whose rows may be macros, tree wrappers
 * around them, or language elements. getColumnImage and getColumnText unwrap a wrapper to its
 * reflection element and then choose output by column. Column 0 is the macro's name or definition,
 * 1 its first preprocessing replacement, 2 its module, 3 its line. inSlnMode, fixed at
 * construction from the plugin config, switches between two icon sets. Objects that are neither
 * wrappers nor macros get a transparent image, and text only in column 0.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class MacroViewLabelProvider extends ELabelProvider
{
	/** Cut the preprocessing replacement text at this limit **/
	private static final int MAX_TEXT_LENGTH = 100;

	/**
	 * Set once in the constructor; selects the SLN variants of the language and module icons.
	 */
	private final boolean inSlnMode;

	public MacroViewLabelProvider(IEPluginConfig config) {
		super(config);
		inSlnMode = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(config);
	}

	@Override
	public Image getImage(Object obj) {
		// Callers without columns get the name column's image; getText does the same for text.
		return getColumnImage(obj, 0);
	}

	@Override
	public Image getColumnImage(Object obj, int index) {
		Image image = null;
		Object unwrappedObject = null;
		boolean overlayImage = false;

		if (obj instanceof AbstractRfTreeElementWrapper) {
			// Only wrappers carry an overlay flag, so a bare macro is never decorated in column 0.
			IDVTElementWrapper rfElementWrapper = (IDVTElementWrapper) obj;
			unwrappedObject = rfElementWrapper.getRfElement();
			overlayImage = rfElementWrapper.getOverlayStatus();

		} else if (obj instanceof RfMacro) {
			unwrappedObject = obj;
		} else if (obj instanceof ELanguageElement && index == 0) {
			// A bare language element gets the E language icon in column 0 whatever inSlnMode is;
			// in other columns it takes the transparent branch.
			return DVTImages.imageCache.getImage(DVTImages.E_LANGUAGE);
		} else {
			// the element is not a wrapper, nor a macro, give up
			return DVTImages.imageCache.getImage(DVTImages.TRANSPARENT);
		}

		if (index == 0) {

			if (unwrappedObject instanceof AbstractRfTreeElementWrapper) {
				return DVTImages.imageCache.getImage(DVTImages.TRANSPARENT);
			} else if (unwrappedObject instanceof String) {
				return DVTImages.imageCache.getImage(DVTImages.TRANSPARENT);
			} else if (unwrappedObject instanceof ELanguageElement) {
				return DVTImages.imageCache.getImage(inSlnMode ? DVTImages.SLN_LANGUAGE : DVTImages.E_LANGUAGE);
			} else if (!(unwrappedObject instanceof RfNamedElement)) {
				// Any other content that is not an RfNamedElement also gets the language icon.
				return DVTImages.imageCache.getImage(inSlnMode ? DVTImages.SLN_LANGUAGE : DVTImages.E_LANGUAGE);
			} else {

				RfNamedElement rfNamedElement = (RfNamedElement) unwrappedObject;

				if (rfNamedElement instanceof RfMacro) {
					RfMacro macr = (RfMacro) rfNamedElement;

					// Preprocessor defines are checked first; other macros get an icon only when
					// they have a macro type, otherwise image stays null.
					if (macr.isPreprocessing()) {
						image = DVTImages.imageCache.getImage(DVTImages.PREPROC_DEFINE);
					} else {
						if (macr.getMacroType() != null) {
							if (macr.isAsComputed()) {
								image = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS_COMPUTED);
							} else {
								image = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS);
							}
						}
					}

				}
			}

			// Without overlay, the icon or a transparent one is returned. With overlay, only a
			// non-null icon plus a decorator gives a decorated image; the other cases fall to the
			// final null check.
			if (!overlayImage && image != null) {
				return image;
			} else if (!overlayImage && image == null) {
				return DVTImages.imageCache.getImage(DVTImages.TRANSPARENT);
			} else if (image != null && fDecorator != null) {
				return fDecorator.decorateImage(image, obj);
			}
		} else if (index == 2) {

			if (!(unwrappedObject instanceof RfMacro)) {
				return DVTImages.imageCache.getImage(DVTImages.TRANSPARENT);
			}
			RfMacro macr = (RfMacro) unwrappedObject;

			IResource resource = macr.getFileAdapter();

			if (resource != null) {
				// e module without overlays
				image = DVTImages.imageCache.getImage(inSlnMode ? DVTImages.DESC_SLN_MODULE : DVTImages.DESC_E_MODULE);
				IContainer parent = resource.getParent();

				// Walks up to, but not including, the project; the first linked folder on the way
				// switches to the linked module icon.
				while (parent != null && !(parent instanceof IProject)) {
					if (parent.isLinked()) {
						image = DVTImages.imageCache.getImage(inSlnMode ? DVTImages.DESC_SLN_MODULE_LINKED : DVTImages.DESC_E_MODULE_LINKED);
						break;
					}
					parent = parent.getParent();
				}
			} else {
				// no resource available for this macro
				image = DVTImages.imageCache.getImage(inSlnMode ? DVTImages.DESC_SLN_MODULE_GRAY : DVTImages.DESC_E_MODULE_GRAY);
			}

			// Column 2 images are decorated whenever a decorator exists, regardless of the overlay
			// flag.
			if (image != null && fDecorator != null) {
				return fDecorator.decorateImage(image, obj);
			}
		}

		// Columns 1 and 3, and column 0 cases left unresolved above, end here.
		if (image == null) {
			// return transparent image
			return DVTImages.imageCache.getImage(DVTImages.TRANSPARENT);
		}
		return image;
	}

	/**
	 * @param object a macro or a wrapper of one
	 * @return the macro name or its definition.
	 */
	private String getMacroText(Object object) {
		Object unwrappedObject = null;

		if (object instanceof AbstractRfTreeElementWrapper) {
			IDVTElementWrapper rfElementWrapper = (IDVTElementWrapper) object;
			unwrappedObject = rfElementWrapper.getRfElement();
		} else if (object instanceof RfMacro) {
			unwrappedObject = object;
		} else {
			// the element is not a wrapper, nor a macro, give up
			return "";
		}

		if (unwrappedObject instanceof String) {
			return (String) unwrappedObject;
		} else if (unwrappedObject instanceof ELanguageElement) {
			return (String) ((ELanguageElement) unwrappedObject).getInfo();
		}

		RfNamedElement rfNamedElement = (RfNamedElement) unwrappedObject;

		String result = "";

		// Named elements other than macros produce an empty string.
		if (rfNamedElement instanceof RfMacro) {
			RfMacro macr = (RfMacro) rfNamedElement;

			// For the macro with this exact name, the literal is cut to 50 characters and CR and
			// LF become spaces; a 120-character literal shows its first 50.
			if ("__etools__table'__etools__expansion".equals(macr.getName())) {
				String literal = macr.getStringLiteral();

				literal = literal.substring(0, Math.min(50, literal.length()));
				result = literal.replace('\r', ' ').replace('\n', ' ');
			} else if (macr.getStringLiteral() != null) {
				// Macros with a literal show their name in angle brackets followed by the literal;
				// others show only the name.
				result = "<" + macr.getName() + "> : " + macr.getStringLiteral();
			} else {
				result = macr.getName();
			}
		}

		return result;
	}

	@Override
	public String getColumnText(Object wrapper, int index) {
		String resultText = "";
		Object unwrappedObject = null;

		if (wrapper instanceof AbstractRfTreeElementWrapper) {
			unwrappedObject = ((IDVTElementWrapper) wrapper).getRfElement();
		} else if (wrapper instanceof RfMacro) {
			unwrappedObject = wrapper;
		} else if (wrapper instanceof DVTTreeElementWrapper) {
			// DVTTreeElementWrapper is also unwrapped, but it is tested only after the
			// AbstractRfTreeElementWrapper case.
			unwrappedObject = ((DVTTreeElementWrapper) wrapper).getRfElement();
		} else {
			// Other objects have text only in column 0: a named element's name or a language
			// element's info.
			if (index != 0) {
				// return empty string for all other columns
				return resultText;
			}

			if (wrapper instanceof IRfNamedElement) {
				IRfNamedElement rfNamedElement = (IRfNamedElement) wrapper;
				resultText = rfNamedElement.getName();
			} else if (wrapper instanceof ELanguageElement) {
				resultText = (String) ((ELanguageElement) wrapper).getInfo();
			}

			return resultText;
		}

		if (unwrappedObject instanceof ELanguageElement && index == 0) {
			return (String) ((ELanguageElement) unwrappedObject).getInfo();
		}

		// Non-macro named elements show their name in column 0; in other columns they reach the
		// switch, where each case needs a macro, so they get empty text.
		if (unwrappedObject instanceof IRfNamedElement && !(unwrappedObject instanceof RfMacro) && index == 0) {
			return ((IRfNamedElement) unwrappedObject).getName();
		}

		// The separator, looked up with no project, is used to cut multi-line texts at their first
		// break.
		String lineSeparator = DVTDocumentCommon.getLineSeparatorForProject((IProject) null);

		switch (index) {
			case 0:
				if (unwrappedObject instanceof RfMacro) {
					resultText = getMacroText(unwrappedObject);
					if (resultText == null) {
						resultText = "";
					}
					// A definition spanning two lines shows only its first line.
					if (resultText.contains(lineSeparator)) {
						resultText = resultText.substring(0, resultText.indexOf(lineSeparator));
					}
				}
			break;

			case 1:
				// return preprocessing replacement if any
				if (unwrappedObject instanceof RfMacro && ((RfMacro) unwrappedObject).isPreprocessing()) {
					RfMacro macr = (RfMacro) unwrappedObject;
					LinkedHashSet<String> replacements = macr.getPreprocessingReplacements();
					Iterator<String> iterator = replacements.iterator();
					// Uses the first non-empty replacement in set order, cut to MAX_TEXT_LENGTH
					// and then to its first line. Example: a 150-character replacement in a set of
					// three shows its first 100 characters plus an ellipsis, even if the other two
					// entries are empty.
					while (iterator.hasNext()) {
						String replacement = iterator.next();
						if (replacement == null || replacement.isEmpty()) {
							continue;
						}
						resultText = replacement.substring(0, Math.min(MAX_TEXT_LENGTH, replacement.length()));
						if (resultText.contains(lineSeparator)) {
							resultText = resultText.substring(0, resultText.indexOf(lineSeparator));
						}

						if (replacements.size() > 1) {
							resultText = DVTStringUtil.concat(new Object[] { resultText, "...", });
						}
						break;
					}
				}
			break;

			case 2:
				// return module name
				if (unwrappedObject instanceof RfMacro) {
					RfMacro macr = (RfMacro) unwrappedObject;

					// Stays empty when the macro has no module.
					if (macr.getModule() != null) {
						resultText = macr.getModule().getName();
					}
				}
			break;

			case 3:
				// return line number
				if (unwrappedObject instanceof RfMacro) {
					RfMacro macr = (RfMacro) unwrappedObject;
					resultText = Integer.toString(macr.getLine());
				}
			break;

			default:
			break;
		}

		return resultText;
	}

	@Override
	public String getText(Object element) {
		return getColumnText(element, 0);
	}
}
