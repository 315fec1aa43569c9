/*
 * Plain constants naming the add and reveal actions, carrying no data.
 */
package ro.evvono.dvt.ui.waveviewer;

public enum WaveViewerTextEditorActions {
	ADD_SIGNALS,
	ADD_PORTS,
	ADD_ALL_SIGNALS,
	ADD_DRIVERS,
	ADD_LOADS,
	REVEAL;
}
