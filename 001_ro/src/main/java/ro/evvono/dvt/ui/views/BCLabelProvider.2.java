package ro.evvono.dvt.ui.views;

import java.util.List;

import org.eclipse.core.runtime.IPath;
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

/**
 * The label provider for the build configuration tree.
 */
public class BCLabelProvider extends DVTBaseLabelProvider {

	/**
	 * Return the image of an element in the tree viewer.
	 */
	@Override
	public Image getImage(Object element) {
		if (!(element instanceof BCTreeElementWrapper))
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		BCTreeElementWrapper wrapper = (BCTreeElementWrapper) element;
		Object elem = wrapper.getRfElement();
		Image returnImage = null;
		// The element will be a BCFileInstance
		if (elem instanceof BCFileInstance) {
			BCFileInstance fileInstance = (BCFileInstance) elem;
			// Query if the file exists.
			if (DVTFileUtils.getInstance().findFile(((IDVTElementWrapper) element).getProject(), fileInstance.getFilePath()) != null) {
				returnImage = DVTImages.imageCache.getImage(DVTImages.DESC_BC_MODULE);
			} else {
				returnImage = DVTImages.imageCache.getImage(DVTImages.NONE);
			}
			if (returnImage == null) {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}
		}
		// The element will be a LanguageElementFileInstance
		if (elem instanceof LanguageElementFileInstance) {
			// The element will be a language file instance.
			LanguageElementFileInstance langInst = (LanguageElementFileInstance) elem;
			// Language kinds not listed here leave the image null, which falls through to the
			// empty icon below.
			if (LanguageKind.VLOG == langInst.getLanguageKind()) {
				returnImage = DVTImages.imageCache.getImage(DVTImages.VLOG_LANGUAGE);
			} else if (LanguageKind.SLN == langInst.getLanguageKind()) {
				returnImage = DVTImages.imageCache.getImage(DVTImages.SLN_LANGUAGE);
			} else if (LanguageKind.E == langInst.getLanguageKind()) {
				returnImage = DVTImages.imageCache.getImage(DVTImages.E_LANGUAGE);
			} else if (LanguageKind.VHDL == langInst.getLanguageKind()) {
				returnImage = DVTImages.imageCache.getImage(DVTImages.VHDL_LANGUAGE);
			} else if (LanguageKind.PSS == langInst.getLanguageKind()) {
				returnImage = DVTImages.imageCache.getImage(DVTImages.PSS_LANGUAGE);
			} else if (LanguageKind.MSDL == langInst.getLanguageKind()) {
				returnImage = DVTImages.imageCache.getImage(DVTImages.SDL_LANGUAGE);
			}
			if (returnImage == null) {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}
		} else if (elem instanceof BCDvtInit) {
			returnImage = DVTImages.imageCache.getImage(DVTImages.BC_INVOCATION);
		}
		if (fDecorator != null) {
			return fDecorator.decorateImage(returnImage, element);
		}
		return returnImage;
	}

	/**
	 * Return the text of a tree element.
	 */
	@Override
	public String getText(Object element) {
		return buildText(element);
	}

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
			// An index of zero or less means the plain file name is shown even when an alias
			// exists.
			if (bcInst.getIndex() <= 0) {
				return str;
			}
			if (bcInst.getAlias() != null) {
				String alias = bcInst.getAlias();
				if (alias == null) {
					return null;
				}
				// The alias is split on spaces and only its last token is treated as a path; with
				// one token the file name is used instead.
				String[] splitstr = alias.split(" ");
				if (splitstr != null && splitstr.length >= 2) {
					IPath path = Path.fromOSString(splitstr[splitstr.length - 1]);
					return path.lastSegment();
				}
				return str;
			}
			return str;
		} else if (elem instanceof LanguageElementFileInstance) {
			LanguageElementFileInstance langInst = (LanguageElementFileInstance) elem;
			LanguageKind langKind = langInst.getLanguageKind();
			if (langKind == null) {
				return "";
			}
			int firstLine = langInst.getFirstLine();
			// A line range is shown only when both ends are positive and ordered, e.g. "[3 - 10]".
			if (firstLine <= 0) {
				return "";
			}
			int lastLine = langInst.getLastLine();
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
			// invocNumber is a zero-based index into the project's invocation list; out-of-range
			// values give an empty label.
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
					// An empty invocation string is labelled as the implicit default invocation.
					invocString = "+dvt_init+dvt [implicit]";
				}
				if (state.fPrecompiledState == BuildConfigParser.InvocationPrecompiledState.AUTO_LOAD) {
					invocString = "[Auto-P] " + invocString;
				}
				if (state.fKind == BuildConfigParser.InvocationKind.REUSE_CONFIG) {
					// A reuse-config invocation replaces the whole text, discarding any auto-load
					// prefix added above.
					invocString = "+" + IBuildConfigParserConstants.Directive.REUSE_CONFIG;
				}
				// The shown number is one-based, so invocation 0 is displayed as [1].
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
		if (parentElement instanceof IDVTElementWrapper) {
			// Wrappers with no child list give null rather than an empty array.
			if (((IDVTElementWrapper) parentElement).getChildren() != null) {
				return ((IDVTElementWrapper) parentElement).getChildren().toArray();
			}
		}
		return null;
	}

}
