package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.edt.base.core.IEPluginConfig;

public class VHTopDialogLabelProvider extends VHLabelProvider {

	/**
	 * Provides the unit icon for history items
	 */
	@Override
	public Image getImage( Object element ) {
		// This dialog lists only history items. Every VHHistoryItem gets the unit icon, and any
		// other element gets none.
		if ( !( element instanceof VHHistoryItem ) ) {
			return DVTImages.imageCache.getImage( DVTImages.NONE );
		}

		return DVTImages.imageCache.getImage( DVTImages.OUTLINE_UNIT );
	}

	/**
	 * Translate the current history item into human readable text
	 */
	@Override
	public String getText( Object obj ) {
		if ( ! ( obj instanceof VHHistoryItem ) ) {
			return "";
		}

		// This gives "package::determinant.name", without the "[project] " prefix.
		return ((VHHistoryItem) obj).toString();
	}

	public VHTopDialogLabelProvider( IEPluginConfig config ) {
		super( config );
	}
}
