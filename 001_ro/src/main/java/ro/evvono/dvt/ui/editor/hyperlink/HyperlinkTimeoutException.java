package ro.evvono.dvt.ui.editor.hyperlink;

/**
 * Custom {@link Exception} used for hyperlinks.
 *
 *
 */
public class HyperlinkTimeoutException extends Exception {

}
