package ro.evvono.dvt.ui.smartcopy.model;

/**
 * Base of the smart copy objects: keeps the model element the object was made from, from which
 * the properties are computed when first read.
 */
public abstract class SCAbstractObject implements ISCObject {

	/**
	 * The model element the properties are read from; subclasses set it.
	 */
	protected Object target;

	public Object getTarget() {
		return target;
	}
}
