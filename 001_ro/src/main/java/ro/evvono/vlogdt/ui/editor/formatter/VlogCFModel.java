package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;

/**
 * Description of the file layout model.
 */
public class VlogCFModel extends CFModel {

	public VlogCFModel(boolean executeTwice, int maxColumn) {
		// The first base-class flag is always false for this model.
		super(false, executeTwice, maxColumn);
	}

}
