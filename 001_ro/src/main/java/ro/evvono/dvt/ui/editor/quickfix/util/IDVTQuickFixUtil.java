package ro.evvono.dvt.ui.editor.quickfix.util;

/**
 * The quick fix helpers of a language.
 */
public interface IDVTQuickFixUtil {
}
