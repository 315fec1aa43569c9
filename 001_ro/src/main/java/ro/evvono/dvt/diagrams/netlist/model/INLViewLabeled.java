package ro.evvono.dvt.diagrams.netlist.model;

/**
 * Implemented by model elements that carry a label shown in the view.
 */
public interface INLViewLabeled {

    /**
     * May be null until a label is set.
     */
    String getViewLabel();

	void setViewLabel(String label);

}
