package ro.evvono.dvt.ui.views.designhierarchy;

/**
 * The instances a design hierarchy path binds to. A path holds none until a model sets one.
 */
public class InstancesToBindContainer {
}
