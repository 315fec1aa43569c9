package ro.evvono.dvt.ui.views.templates;

/**
 * Helpers of the code templates view; the shared ones stand in {@link TemplatesViewUtilsCommon}.
 */
public class TemplatesViewUtils extends TemplatesViewUtilsCommon {
}
