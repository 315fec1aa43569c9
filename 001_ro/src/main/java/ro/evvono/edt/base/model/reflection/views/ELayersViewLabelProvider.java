/*
 * Supplies labels for the layers view with quick-view, layout and filter behaviour all switched
 * off, one fixed image for every module file, and descriptions flattened to a single line. SLN
 * mode is decided once in the constructor from the plugin configuration and never changes
 * afterwards.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;

public class ELayersViewLabelProvider extends ELayersViewLabelProviderCommon
{

	private final boolean slnMode;

	public ELayersViewLabelProvider(IEPluginConfig config) {
		super(config);
		// A null config leaves SLN mode off rather than failing.
		slnMode = config != null && config.getLanguageKind() == LanguageKind.SLN;
	}

	@Override
	protected boolean isInSLNMode() {
		return slnMode;
	}

	@Override
	protected boolean isUsedByQuickLayersView() {
		return false;
	}

	/**
	 * The argument is ignored, so isUsedByQuickLayersView keeps returning false.
	 */
	@Override
	public void setUsedByQuickLayersView(boolean usedByQuickLayersView) {

	}

	protected boolean isLayoutEnabled() {
		return false;
	}

	protected boolean isFilterEnabled() {
		return false;
	}

	@Override
	protected Image getColumnImageForModule(IFile currentFile) {
		return DVTImages.imageCache.getImage(DVTImages.DESC_E_MODULE);
	}

	@Override
	public String trimText(String description, int maxLength,
			boolean singleLine) {
		String resultText = "";
		// A null or empty description yields the empty string.
		if (description != null && !description.isEmpty()) {
			// Only the single-line form produces text; otherwise the result stays empty
			if (singleLine) {
				// Matches of the newline pattern become spaces, so multi-line text shows on one
				// line.
				resultText = DVTStringUtil.replaceAll2(DVTStringUtil.newlinePattern, (CharSequence) description, " ");
			}
		}
		return resultText;
	}
}
