/*
 * Converts a layers view input into the table rows sent to the client, one row per input element
 * and six cells per row (columns 0 to 5). The contributor's label provider supplies each cell's
 * image and text. Images not yet transferred are handed to the icon manager under a path inside
 * the given home directory. Rows get sequential ids from the single shared id counter.
 */
package ro.evvono.dvt.ls.layers;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ls.lazyTable.TableCell;
import ro.evvono.dvt.ls.lazyTable.TableCellPartImage;
import ro.evvono.dvt.ls.lazyTable.TableCellPartLabel;
import ro.evvono.dvt.ls.lazyTable.TableRow;
import ro.evvono.dvt.ls.lazyTree.LazyTreeIconManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.layers.LayersViewInput;
import ro.evvono.edt.model.reflection.views.ELayersViewContributor;

public enum LayersViewUtils {
	INSTANCE;
	
	/**
	 * Row id counter shared by every conversion through the single enum instance; reset at the
	 * start of each conversion.
	 */
	private int id;
	
	/**
	 * Wraps the counter into the range 0..8191 before handing it out: after 8191 is returned the
	 * counter holds 8192, and the next call reduces it to 0 and returns 0.
	 */
	protected int getID() {
		id %= (1024 * 8);// max 8K ids
		return id++;
	}
	
	public List<TableRow> convertLayersInputToTableRows(LayersViewInput input, ELayersViewContributor contributor, String homeDir){
		List<TableRow> rowList = null;
		if(input == null) {
			return rowList;
		}
		
		// Restarting at 0 makes ids of each conversion count from 0 for its first row.
		id = 0;
		DVTBaseLabelProvider labelProvider = contributor.getLabelProvider(null);
		rowList = new ArrayList<>(0);
		for(IDVTElementWrapper wrapper : input.getElements()) {
			List<TableCell> cellList = new ArrayList<TableCell>();
			// Columns 0 through 5 inclusive, so every row has exactly six cells, some possibly
			// with no parts.
			for(int col = 0; col <= 5; col++) {
				TableCell cell = new TableCell();
				Image columnImage = labelProvider.getColumnImage(wrapper, col);
				String imageName = columnImage != null ? columnImage.getName() : "";

				if (!DVTImages.NONE.getName().equals(imageName)) {
					// An icon is transferred only once, and only when a home directory is known;
					// the image part is added whether or not a transfer happened.
					if (!LazyTreeIconManager.INSTANCE.isIconTransfered(columnImage) && homeDir != null) {
						Path imageNamePath = Paths.get(homeDir, imageName);
						if (imageNamePath != null) {
							LazyTreeIconManager.INSTANCE.transferIconForObject(columnImage, imageNamePath.toString());
						}
					}
					cell.addPart(new TableCellPartImage(imageName));
				}
				String columnText = labelProvider.getColumnText(wrapper, col);
				if (columnText != null) {
					cell.addPart(new TableCellPartLabel(columnText));
				}
				
				cellList.add(cell);
			}
			TableRow row = new TableRow(getID(), 0, false, false, false, false, false, false, cellList, null, null);
			rowList.add(row);
		}
		
		return rowList;
	}
}
