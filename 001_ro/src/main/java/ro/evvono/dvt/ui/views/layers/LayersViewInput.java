package ro.evvono.dvt.ui.views.layers;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * What the Layers view shows for one element: its layers (the rows), the counts of layers and files
 * before and after filtering, and the text describing the element.
 */
public class LayersViewInput {

	private final int totalLayers;
	private final int totalFiles;
	private final int filteredLayers;
	private final int filteredFiles;
	private final IRfNamedElement namedElement;
	private final List<IDVTElementWrapper> elements;
	private final boolean showScopeColumn;
	private final String searchTerm;

	/**
	 * @param filteredLayers the layers left after filtering
	 * @param filteredFiles  the files left after filtering
	 * @param namedElement   the element whose layers are shown, or null
	 * @param searchTerm     the text describing the element (its signature)
	 */
	public LayersViewInput(int totalLayers, int totalFiles, int filteredLayers, int filteredFiles,
			IRfNamedElement namedElement, List<IDVTElementWrapper> elements, boolean showScopeColumn, String searchTerm) {
		this.totalLayers = totalLayers;
		this.totalFiles = totalFiles;
		this.filteredLayers = filteredLayers;
		this.filteredFiles = filteredFiles;
		this.namedElement = namedElement;
		// The list is kept, not copied.
		this.elements = elements;
		this.showScopeColumn = showScopeColumn;
		this.searchTerm = searchTerm;
	}

	public List<IDVTElementWrapper> getElements() {
		return elements;
	}

	public int getTotalLayers() {
		return totalLayers;
	}

	public int getTotalFiles() {
		return totalFiles;
	}

	public int getFilteredLayers() {
		return filteredLayers;
	}

	public int getFilteredFiles() {
		return filteredFiles;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public boolean hasLayers() {
		// Uses the total, so an element whose layers are all filtered out still has layers.
		return totalLayers > 0;
	}

	/**
	 * @return true when the filters hide some of the layers or files
	 */
	public boolean isFiltered() {
		// Example: 5 layers in 12 files with 5 layers in 9 files left counts as filtered, since
		// the file counts differ.
		return filteredLayers != totalLayers || filteredFiles != totalFiles;
	}
}
