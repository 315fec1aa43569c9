/*
 * Supplies the icon, text and tooltip shown for each row of the wave signals table. A row may
 * arrive either as a TreePath or as the element itself, so both the image and the text methods
 * unwrap a TreePath to its element first. They then choose by element type and by column, where
 * column 0 is the name column and column 1 the value column.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.HashMap;
import java.util.Map;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

/**
 * Column label provider for the wave signals table: column texts, images and tooltips
 * for each signal.
 */
public class WaveViewerSignalTableLabelProvider extends ColumnLabelProvider implements ITableLabelProvider {


	/**
	 * Holds keys mapped to provider column positions, and is filled only through mapColumn.
	 */
	protected final Map<Integer, Integer> columnIndexMap = new HashMap<>();

	/**
	 * Maps a column key to a column index.
	 * @param mockVisualPosition an index in the left side of the map
	 * @param providerPosition an index in the right side of the map
	 */
	public void mapColumn(Integer mockVisualPosition, int providerPosition) {
		// A second call with the same key replaces the earlier position, as HashMap.put does.
		columnIndexMap.put(mockVisualPosition, providerPosition);
	}

	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		// Only column 0 gets a type-specific icon; every other column, and any element that is not
		// a table element, falls through to the empty NONE image.
		if (element instanceof WSignalsTableElement && columnIndex == 0) {
			WSignalsTableElement tableElem = (WSignalsTableElement) element;
			if (tableElem instanceof WSignalsTableGroup) {
				return DVTImages.imageCache.getImage(DVTImages.WAVE_SIGNAL_GROUPS);
			} else if (tableElem instanceof WSignalsTableSeparator) {
				// A separator carrying the special empty-separator label is drawn with no icon,
				// matching the blank text that getColumnText gives it.
				if ("__dvt_empty_separator".equals(tableElem.getLabel())) {
					return DVTImages.imageCache.getImage(DVTImages.NONE);
				}
				return DVTImages.imageCache.getImage(DVTImages.WAVE_SEPARATOR);
			} else if (tableElem instanceof WSignalsTableSignal) {
				WSignalsTableSignal table_signal = (WSignalsTableSignal) tableElem;
				return DVTVCDUtils.getSignalImage(table_signal.getFormat(), table_signal.getPath());			
			}
		}
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		if (!(element instanceof WSignalsTableElement)) {
			return "";
		}
		WSignalsTableElement tableElem = (WSignalsTableElement) element;
		if (columnIndex == 0) {
			String label = tableElem.getLabel();
			if ("__dvt_empty_separator".equals(label)) {
				return "";
			}
			return label;
		} else if (columnIndex == 1) {
			if (!(tableElem instanceof WSignalsTableSignal)) {
				return "";
			}
			WSignalsTableSignal signal = (WSignalsTableSignal) tableElem;
			String structuredValue = signal.formatValue();
			if (structuredValue == null || structuredValue.isEmpty()) {
				return "";
			}
			return structuredValue;
		}
		return "";
	}

	@Override
	public String getToolTipText(Object element) {
		return DVTVCDUtils.describeElement(element, false);
	}
}
