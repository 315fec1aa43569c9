package ro.evvono.dvt.ui.editor.hover;

/**
 * Gives the hover text of an element (a marker, for example) that has its own way of being shown.
 */
public interface IDVTCustomTextProvider {

	/**
	 * info is the element being hovered; the result is the text shown for it.
	 */
	String getText(Object info);
}
