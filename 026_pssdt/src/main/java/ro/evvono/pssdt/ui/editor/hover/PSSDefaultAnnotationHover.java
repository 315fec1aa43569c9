package ro.evvono.pssdt.ui.editor.hover;

import org.eclipse.jface.text.source.DefaultAnnotationHover;

/**
 * Hover of the PSS editor's overview ruler: shows the messages of the annotations (problems,
 * tasks) on the hovered line, without line numbers.
 */
public class PSSDefaultAnnotationHover extends DefaultAnnotationHover {

	public PSSDefaultAnnotationHover() {
		// The false argument turns off DefaultAnnotationHover's line-number display.
		super(false);
	}
}
