package ro.evvono.dvt.diagrams.ch;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public interface ICHDiagram extends DDiagram {

    /**
     * Fetches the hdl language that is default used for ch diagrams
     */
    public LanguageKind getLanguage();

    /**
     * Fetches the hierarchy depth displayed by the current diagram
     */
    public int getDepth();

    public CHConfig getConfig();

    /**
     * Sets the component represented by the current diagram
     *
     * @param c
     */
    public void setUvmComponent(CHUVMComponent c);

    public CHUVMComponent getUvmComponent();

    /**
     * Derives a diagram from this one using the given configuration, depth
     * and filter flag.
     *
     * @param config configuration for the derived diagram
     * @param newDepth how deep in the component hierarchy to generate the model
     * @param activeView whether the derived diagram is an active view
     */
    public ICHDiagram createCopy(CHConfig config, int newDepth, boolean activeView);

    /**
     * Diagrams are cacheable by default, and the default setter does nothing, so this stays true
     * unless it is overridden.
     */
    default boolean isCacheable() {
        return true;
    }

    default void setCacheable(boolean cacheable) {
        // do nothing
    }

    /**
     * Returns null by default. The phase methods call getModel() without a check, so diagrams used
     * with them must override this.
     */
    default ICHModel getModel() {
        return null;
    };

    IDVTElementWrapper getWrapper();

    default void setDirty(boolean isDirty) {
        // do nothing
    }

    /**
     * Whether the diagram shows each virtual interface connection on its own (the language
     * server's showExplicitVifConnections option); true unless the diagram keeps the flag.
     */
    default boolean isActiveView() {
        return true;
    }

    /**
     * Told by the model whether the root was built from elaborated components (true) or from
     * class objects (false); diagrams that keep no mode ignore it.
     */
    default void setComponentMode(boolean componentMode) {
        // do nothing
    }
}
