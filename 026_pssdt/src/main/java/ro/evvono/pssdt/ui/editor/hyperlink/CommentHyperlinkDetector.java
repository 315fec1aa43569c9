package ro.evvono.pssdt.ui.editor.hyperlink;

/**
 * Detects links to PSS elements inside comments.
 */
public class CommentHyperlinkDetector
{
}
