package ro.evvono.dvt.ui.views.layers;

/**
 * Opens the quick layers view of an element.
 */
public class QuickLayersViewHandler
{
}
