package ro.evvono.dvt.ui.waveviewer;

/**
 * The kind of row a DVTVCDTableSignalWrapper shows in the list grid.
 */
public enum DVTVCDTableSignalWrapperType {
	/** Var type */
	SIGNAL,
	/** Group type*/
	GROUP,
	/** Separator type*/
	SEPARATOR
} //end of class
