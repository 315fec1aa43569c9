/*
 * Holds the tree items dragged from the signal table together with the wave canvas, so the drop
 * listener can read both once the drop arrives.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;

public class DWaveSignalTableDragSourceListener {

	private List<TreeItem> items;
	
	private WCanvas canvas;

	public DWaveSignalTableDragSourceListener(List<TreeItem> items,
			WCanvas canvas) {
		this.items = items;
		this.canvas = canvas;
	}
	
	public TreeItem getFirstItem(){
		if(this.items==null){
			return null;
		}
		return this.items.get(0);
	}

	public WCanvas getCanvas() {
		return canvas;
	}

	public List<TreeItem> getItems() {
		return items;
	}
}
