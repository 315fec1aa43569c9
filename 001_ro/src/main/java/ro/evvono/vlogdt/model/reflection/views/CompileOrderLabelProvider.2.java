package ro.evvono.vlogdt.model.reflection.views;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * Labels the compile order view, where nodes wrap file instances or language elements.
 */
public class CompileOrderLabelProvider extends VlogLabelProvider {

	@Override
	public Image getImage(Object obj) {
		if (!(obj instanceof RfTreeElementWrapper)) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}
		RfTreeElementWrapper wrapper = (RfTreeElementWrapper) obj;
		Object elem = wrapper.getRfElement();

		if (elem instanceof VlogLanguageElement) {
			return DVTImages.imageCache.get(DVTImages.VLOG_LANGUAGE);
		}

		if (!(elem instanceof VlogFileInstance)) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		VlogFileInstance instance = (VlogFileInstance) elem;
		String shortFileName = instance.getShortFileName();
		// Names that start with "__vlog__" and end with ".libfile" are shown as the libraries
		// node, not as a file.
		if (shortFileName != null && shortFileName.startsWith("__vlog__") && shortFileName.endsWith(".libfile")) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_LIBRARY);
		}

		// A file instance that maps to no workspace file is drawn with the gray module image.
		IFile ifile = RfUtils.getFileForInstance(instance, ((RfTreeElementWrapper) obj).getProject());

		Image image = null;
		if (ifile != null) {
			image = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE);
		} else {
			image = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE_GRAY);
		}

		if (image == null) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		} else {
			if (fDecorator != null) {
				return fDecorator.decorateImage(image, obj);
			} else {
				return image;
			}
		}
	}

	@Override
	public String getText(Object obj) {
		String result = getElementText(obj);
		if (result == null) {
			return "";
		}
		return result;
	}

	private String getElementText(Object obj) {
		if (!(obj instanceof RfTreeElementWrapper)) {
			return "";
		}

		// Nodes that carry a MATCH attribute load their children here as a side effect, and the
		// result is dropped.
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

		// Incremental shallow compilation takes the place of the plain shallow mark, so only one
		// of [iS] or [S] appears.
		if (instance.isIncrementalShallowCompiled()) {
			decoration += "[iS]";
		} else {
			if (instance.isShallowCompiled()) {
				decoration += "[S]";
			}
		}

		// The skip mark shows only when that environment variable parses as "true", ignoring case;
		// if it is unset, it is off.
		if (instance.isOptimizeSkip() && new Boolean(System.getenv("DVT_MARK_SKIPPED_FILES_IN_COMPILEORDER"))) {
			decoration += "[skip]";
		}

		if (!decoration.isEmpty()) {
			shortFileName = decoration + " " + shortFileName;
		}

		int index = instance.getIndex();
		// An index of zero or less is left out of the label.
		if (index <= 0) {
			return shortFileName;
		} else {
			return shortFileName + " [" + index + "]";
		}
	}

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
