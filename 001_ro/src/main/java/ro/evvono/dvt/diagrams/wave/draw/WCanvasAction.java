/*
 * Lists six navigation commands: timeline start and end, page moves, step moves.
 */
package ro.evvono.dvt.diagrams.wave.draw;

public enum WCanvasAction {
	GO_TO_START_OF_TIMELINE,
	GO_TO_END_OF_TIMELINE,
	PREV_PAGE,
	NEXT_PAGE,
	PREV_STEP,
	NEXT_STEP
}
