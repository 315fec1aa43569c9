package ro.evvono.dvt.ui.editor;

/**
 * Listener of clicks on the annotations that external tools put in the editor rulers.
 */
public class ExternalToolsAnnotationClickListener
{
}
