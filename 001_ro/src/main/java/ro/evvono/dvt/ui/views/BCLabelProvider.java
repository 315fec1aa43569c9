/*
 * Gives the icon and label for each node of the build-configuration tree. Nodes are
 * BCTreeElementWrapper objects whose wrapped element is either a file instance, a language section
 * with a line range, or a dvt_init invocation. getImage picks an icon by element type and
 * resolvability, then passes it through the inherited decorator if there is one. computeText
 * builds the label: file names, or for aliased files the last path segment of the alias. Language
 * sections show their view name and line range. Invocations show their invocation string with an
 * auto-load prefix and a one-based number. The two child helpers give a wrapper's children as an
 * array for the content provider.
 */
package ro.evvono.dvt.ui.views;

import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.LanguageElementFileInstance;
import ro.evvono.dvt.model.reflection.views.BCTreeElementWrapper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTFileUtils;

import org.eclipse.core.runtime.IPath;
public class BCLabelProvider extends DVTBaseLabelProvider {

    @Override
    public Image getImage(Object element) {
        // Any object other than a build-config wrapper, including null, gets the NONE image.
        if (!(element instanceof BCTreeElementWrapper)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        Object containedElement = ((BCTreeElementWrapper) element).getRfElement();
        Image image = null;
        if (containedElement instanceof BCFileInstance) {
            BCFileInstance fileInstance = (BCFileInstance) containedElement;
            // The file path is resolved against the wrapper's project; a file that resolves gets
            // the module icon, one that does not gets NONE.
            Object resolveAbsoluteFile = DVTFileUtils.getInstance()
                    .resolveAbsoluteFile(((IDVTElementWrapper) element).getProject(), fileInstance.getFilePath());
            if (resolveAbsoluteFile != null) {
                image = DVTImages.imageCache.getImage(DVTImages.DESC_BC_MODULE);
            } else {
                image = DVTImages.imageCache.getImage(DVTImages.NONE);
            }
            if (image == null) {
                return DVTImages.imageCache.getImage(DVTImages.NONE);
            }
        }
        // Each language maps to its own icon, with MSDL using the SDL image; any other language
        // leaves the image null and falls back to NONE below.
        if (containedElement instanceof LanguageElementFileInstance) {
            LanguageElementFileInstance langInstance = (LanguageElementFileInstance) containedElement;
            if (LanguageKind.VLOG == langInstance.getLanguage()) {
                image = DVTImages.imageCache.getImage(DVTImages.VLOG_LANGUAGE);
            } else if (LanguageKind.SLN == langInstance.getLanguage()) {
                image = DVTImages.imageCache.getImage(DVTImages.SLN_LANGUAGE);
            } else if (LanguageKind.E == langInstance.getLanguage()) {
                image = DVTImages.imageCache.getImage(DVTImages.E_LANGUAGE);
            } else if (LanguageKind.VHDL == langInstance.getLanguage()) {
                image = DVTImages.imageCache.getImage(DVTImages.VHDL_LANGUAGE);
            } else if (LanguageKind.PSS == langInstance.getLanguage()) {
                image = DVTImages.imageCache.getImage(DVTImages.PSS_LANGUAGE);
            } else if (LanguageKind.MSDL == langInstance.getLanguage()) {
                image = DVTImages.imageCache.getImage(DVTImages.SDL_LANGUAGE);
            }
            if (image == null) {
                return DVTImages.imageCache.getImage(DVTImages.NONE);
            }
        } else if (containedElement instanceof BCDvtInit) {
            image = DVTImages.imageCache.getImage(DVTImages.BC_INVOCATION);
        }

        // fDecorator comes from the base provider; when it is set, it gets the final word on every
        // image returned from here, including invocation nodes.
        if (fDecorator != null) {
            return fDecorator.decorateImage(image, element);
        }
        return image;
    }

    @Override
    public String getText(Object element) {
        return computeText(element);
    }

    private String computeText(Object element) {
        if (!(element instanceof BCTreeElementWrapper)) {
            return "";
        }
        Object containedElement = ((BCTreeElementWrapper) element).getRfElement();
        // Only three element types get a label; any other wrapped element, null included, gets the
        // empty string.
        if (!(containedElement instanceof BCFileInstance)
                && !(containedElement instanceof LanguageElementFileInstance)
                && !(containedElement instanceof BCDvtInit)) {
            return "";
        }
        if (containedElement instanceof BCFileInstance) {
            BCFileInstance fileInstance = (BCFileInstance) containedElement;
            String value = fileInstance.getFileName();
            if (value == null) {
                return "";
            }

            // Entries with index zero or below show the plain file name, even if they carry an
            // alias.
            if (fileInstance.getIndex() <= 0) {
                return value;
            }

            if (fileInstance.getAlias() != null) {

                String commandLine = fileInstance.getAlias();
                if (commandLine == null) {
                    return null;
                }
                // The alias is split on single spaces, and with two or more tokens the last one is
                // read as a path. For example, "-f dir/sub/top.f" becomes "top.f"; a single-token
                // alias keeps the file name.
                String[] split = commandLine.split(" ");
                if (split != null && split.length >= 2) {
                    return Path.fromOSString(split[split.length - 1]).lastSegment();
                } else {
                    return value;
                }
            } else {
                return value;
            }

        } else if (containedElement instanceof LanguageElementFileInstance) {
            LanguageElementFileInstance instance = (LanguageElementFileInstance) containedElement;

            LanguageKind language = instance.getLanguage();
            if (language == null) {
                return "";
            }
            int fromLine = instance.getFromLine();
            if (fromLine <= 0) {
                return "";
            }
            int toLine = instance.getToLine();
            if (toLine <= 0) {
                return "";
            }
            if (fromLine > toLine) {
                return "";
            }
            return language.getViewName() + " [" + fromLine + " - " + toLine + "]";

        } else if (containedElement instanceof BCDvtInit) {
            BCDvtInit dvtInit = (BCDvtInit) containedElement;

            // The invocation number is a zero-based index into the project's invocation list; a
            // missing list or an index out of range gives an empty label.
            int invocNumber = dvtInit.getInvocNumber();
            List<Invocation> invocations = BuildConfigManager.getInvocations(dvtInit.getProject());
            if (invocations == null || invocNumber < 0 || invocNumber >= invocations.size()) {
                return "";
            }
            Invocation invocation = invocations.get(invocNumber);
            if (invocation == null) {
                return "";
            }
            BuildConfigParser.InvocationState state = invocation.getState();
            if (state == null) {
                return "";
            }
            String invocationString = state.invocationString;
            // A null or empty invocation string is shown as the implicit dvt_init label.
            if (invocationString == null || "".equals(invocationString)) {
                invocationString = "+dvt_init+dvt [implicit]";
            }
            if (state.fPrecompiledState == BuildConfigParser.InvocationPrecompiledState.AUTO_LOAD) {
                invocationString = "[Auto-P] " + invocationString;
            }
            // A reused configuration replaces the whole string, dropping any "[Auto-P] " prefix
            // added just above, with "+" and the includeConfig directive.
            if (state.fKind == BuildConfigParser.InvocationKind.REUSE_CONFIG) {
                invocationString = "+" + IBuildConfigParserConstants.Directive.includeConfig;
            }
            // The shown number is one-based: index 0 gets the suffix " [1]".
            return invocationString + " [" + Integer.toString(invocNumber + 1) + "]";

        }
        return null;
    }

    /**
     * Returns null for null, for non-wrappers and for wrappers without a child list; otherwise it
     * returns the wrapper's children as an array.
     */
    public Object[] getChildElements(Object element) {
        if (element == null)
            return null;

        if (!(element instanceof IDVTElementWrapper))
            return null;

        if (((IDVTElementWrapper) element).getChildren() == null)
            return null;

        return ((IDVTElementWrapper) element).getChildren().toArray();
    }

	/**
	 * Builds labels by the same rules and in the same order as computeText: the file name or the
	 * alias's last segment, the language view name with a line range, or the invocation string
	 * with a one-based number.
	 */
	private String buildText(Object element) {
		if (!(element instanceof BCTreeElementWrapper)) {
			return "";
		}
		BCTreeElementWrapper wrapper = (BCTreeElementWrapper) element;
		Object elem = wrapper.getRfElement();
		if (!(elem instanceof BCFileInstance) && !(elem instanceof LanguageElementFileInstance)
				&& !(elem instanceof BCDvtInit)) {
			return "";
		}

		// The element is a file instance from the build configuration
		// dvt_init calls.
		if (elem instanceof BCFileInstance) {
			BCFileInstance bcInst = (BCFileInstance) elem;
			String str = bcInst.getFileName();
			if (str == null) {
				return "";
			}
			if (bcInst.getIndex() <= 0) {
				return str;
			}
			if (bcInst.getAlias() != null) {
				String alias = bcInst.getAlias();
				if (alias == null) {
					return null;
				}
				String[] splitstr = alias.split(" ");
				if (splitstr != null && splitstr.length >= 2) {
					// With two or more alias tokens, the last token is taken as an OS path and its
					// final segment becomes the label.
					IPath path = Path.fromOSString(splitstr[splitstr.length - 1]);
					return path.lastSegment();
				}
				return str;
			}
			return str;
		} else if (elem instanceof LanguageElementFileInstance) {
			LanguageElementFileInstance langInst = (LanguageElementFileInstance) elem;
			LanguageKind langKind = langInst.getLanguage();
			if (langKind == null) {
				return "";
			}
			int firstLine = langInst.getFromLine();
			if (firstLine <= 0) {
				return "";
			}
			int lastLine = langInst.getToLine();
			if (lastLine <= 0) {
				return "";
			}
			if (firstLine > lastLine) {
				return "";
			}
			return langKind.getViewName() + " [" + firstLine + " - " + lastLine + "]";
		} else if (elem instanceof BCDvtInit) {
			BCDvtInit dvtInit = (BCDvtInit) elem;
			int invocNumber = dvtInit.getInvocNumber();
			List<Invocation> invocations = BuildConfigManager.getInvocations(dvtInit.getProject());
			if (invocations == null || invocNumber < 0 || invocNumber >= invocations.size()) {
				return "";
			} else {
				Invocation invoc = invocations.get(invocNumber);
				if (invoc == null) {
					return "";
				}
				BuildConfigParser.InvocationState state = invoc.getState();

				if (state == null) {
					return "";
				}
				String invocString = state.invocationString;
				if (invocString == null || "".equals(invocString)) {
					invocString = "+dvt_init+dvt [implicit]";
				}
				if (state.fPrecompiledState == BuildConfigParser.InvocationPrecompiledState.AUTO_LOAD) {
					invocString = "[Auto-P] " + invocString;
				}
				if (state.fKind == BuildConfigParser.InvocationKind.REUSE_CONFIG) {
					// As in computeText, a reused configuration overrides both the invocation
					// string and any auto-load prefix.
					invocString = "+" + IBuildConfigParserConstants.Directive.includeConfig;
				}
				return invocString + " [" + Integer.toString(invocNumber + 1) + "]";
			}
		}
		return null;
	}

	/**
	 * Method used by the content provider to obtain the children of a given
	 * wrapper.
	 * 
	 * @param parentElement
	 *            the wrapper whose children are required.
	 * @return the children as an array, or null if there are none
	 */
	public Object[] getChildrenArray(Object parentElement) {
		if (parentElement == null) {
			return null;
		}
		// A non-wrapper and a wrapper whose child list is null both give null, the same results as
		// getChildElements.
		if (parentElement instanceof IDVTElementWrapper) {
			if (((IDVTElementWrapper) parentElement).getChildren() != null) {
				return ((IDVTElementWrapper) parentElement).getChildren().toArray();
			}
		}
		return null;
	}
}
