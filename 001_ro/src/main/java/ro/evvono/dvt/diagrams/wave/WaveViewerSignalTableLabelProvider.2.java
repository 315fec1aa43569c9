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

	// maps a column to an index value
	protected final Map<Integer, Integer> columnIndexMap = new HashMap<Integer, Integer>();
    
    /**
     * Maps a column to a specific index value.
     * 
     * @param column Integer
     * @param value int
     */
    public void mapColumn(Integer column, int value) {
        // Putting a column that is already mapped replaces its value.
        columnIndexMap.put(column, value);
    }

    /** {@inheritDoc} */
	@Override
    public Image getColumnImage(Object element, int columnIndex) {
		// Rows may come wrapped in a TreePath, so the element is unwrapped before the type checks.
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
        // Only column 0 shows an icon, and non-table elements get the blank image.
        if (!(element instanceof WSignalsTableElement) || columnIndex != 0) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        
        WSignalsTableElement wavElement = (WSignalsTableElement) element;
        
        if (wavElement instanceof WSignalsTableGroup) {
            return DVTImages.imageCache.getImage(DVTImages.WAVE_SIGNAL_GROUPS);
        } else if (wavElement instanceof WSignalsTableSeparator) {
        	// The "__dvt_empty_separator" name marks a separator drawn with neither an icon nor
        	// text.
        	if ("__dvt_empty_separator".equals(wavElement.getName())) {
        		return DVTImages.imageCache.getImage(DVTImages.NONE);
        	}
            return DVTImages.imageCache.getImage(DVTImages.WAVE_SEPARATOR);
        } else if (wavElement instanceof WSignalsTableSignal){
            WSignalsTableSignal wavSignal = (WSignalsTableSignal) wavElement;
            return DVTVCDUtils.getSignalImage(wavSignal.getKind(), wavSignal.getPath());
        } 
        
        return DVTImages.imageCache.getImage(DVTImages.NONE);
    }

    /** {@inheritDoc} */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		if (!(element instanceof WSignalsTableElement)) {
			return "";
		}

		WSignalsTableElement wElem = (WSignalsTableElement) element;
		if (columnIndex == 0) {
			String value = wElem.getName();

			if ("__dvt_empty_separator".equals(value)) {
				value = "";
			}
			return value;
		} else if (columnIndex == 1) {
			// Column 1 holds the current value and applies only to signals. Groups and separators
			// show nothing there.
			if (!(wElem instanceof WSignalsTableSignal)) {
				return "";
			}

			WSignalsTableSignal wSignal = (WSignalsTableSignal) wElem;
			String value = wSignal.getValue();
			// A null value becomes an empty string, so the cell never gets null.
			if (value == null || value.isEmpty()) {
				value = "";
			}

			return value;
		}

		return "";
	}
	
	@Override
	public String getToolTipText(Object element) {
		return DVTVCDUtils.getToolTipText(element, false);
	}
}
