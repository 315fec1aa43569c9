package ro.evvono.dvt.ui.editor.quickfix;

/**
 * Where a quick-fixable annotation stands relative to the caret; declared in priority order, so
 * an annotation under the caret ranks before one elsewhere on the caret line.
 */
public enum QuickFixAnnotationPriority {
	CURSOR,
	LINE,
	/**
	 * Waivers rank after any annotation at the caret or on the caret line.
	 */
	WAIVER_AT_CURSOR,
	WAIVER_AT_LINE,
}
