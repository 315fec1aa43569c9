package ro.evvono.dvt.ui.views.designhierarchy;

/**
 * Helpers of the design hierarchy views; the shared ones stand in {@link DHViewUtilsCommon}.
 */
public class DHViewUtils extends DHViewUtilsCommon {
}
