package ro.evvono.dvt.ui.editor.hover;

import org.eclipse.swt.events.MouseEvent;

/**
 * Told when an annotation shown by an annotation hover is clicked once; the widget clicked holds
 * the AnnotationExpansionControl.Item of the annotation as its data.
 */
public interface ISingleClickListener {

	/**
	 * The widget of e carries the clicked item, which tells which annotation was clicked.
	 */
	void singleClick(MouseEvent e);
}
