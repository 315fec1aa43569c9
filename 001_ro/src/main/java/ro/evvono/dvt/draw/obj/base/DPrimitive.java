/*
 * Adds an optional label string to a drawable object; it stays null until setLabel is called.
 */
package ro.evvono.dvt.draw.obj.base;

public abstract class DPrimitive extends DObject {

	/**
	 * The label of this primitive.
	 */
	private String label = null;

    public void setLabel(String label) {
    	this.label  = label;
    }

    public String getLabel() {
    	return label;
    }
}
