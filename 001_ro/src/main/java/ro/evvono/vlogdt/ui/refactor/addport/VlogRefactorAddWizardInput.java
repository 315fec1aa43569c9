/*
 * Carries what the user chose for a new port or parameter to the algorithms, which read it through
 * the getters when building their input wrappers; the port algorithm reads the name and the
 * parameter algorithm reads the suffix.
 */
package ro.evvono.vlogdt.ui.refactor.addport;

import ro.evvono.dvt.model.reflection.IRfDesignElement;

/**
 * Input data provided from UI for Add Port and Add Parameter refactorings
 * 
 * 
 */
public class VlogRefactorAddWizardInput {
	private IRfDesignElement element;
	private String dataType;
	private String name;
	private String defaultValue;
	private String width;
	private String suffix;

	/**
	 * Constructor
	 * 
	 * @param element
	 * @param dataType
	 * @param portName
	 * @param defaultValue
	 * @param width
	 */
	public VlogRefactorAddWizardInput(IRfDesignElement element, String dataType, String portName, String defaultValue,
			String width) {
		// This constructor leaves suffix null, which only matters to the parameter algorithm, the
		// one reader of the suffix.
		this.element = element;
		this.dataType = dataType;
		this.name = portName;
		this.defaultValue = defaultValue;
		this.width = width;
	}

	/**
	 * Constructor
	 * 
	 * @param element
	 * @param dataType
	 * @param portName
	 * @param defaultValue
	 * @param width
	 * @param suffix
	 */
	public VlogRefactorAddWizardInput(IRfDesignElement element, String dataType, String portName, String defaultValue,
			String width, String suffix) {
		// suffix is stored as given, so a null argument still leaves it null.
		this.element = element;
		this.dataType = dataType;
		this.name = portName;
		this.defaultValue = defaultValue;
		this.width = width;
		this.suffix = suffix;
	}

	public IRfDesignElement getElement() {
		return element;
	}

	public void setElement(IRfDesignElement element) {
		this.element = element;
	}

	public String getDataType() {
		return this.dataType;
	}

	/**
	 * The string setters ignore null, so once set a field cannot be cleared to null through them;
	 * setElement has no such guard.
	 */
	public void setDataType(String datatype) {
		if (datatype != null) {
			this.dataType = datatype;
		}
	}

	public String getName() {
		return this.name;
	}

	public void setName(String portName) {
		if (portName != null) {
			this.name = portName;
		}
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		if (defaultValue != null) {
			this.defaultValue = defaultValue;
		}
	}

	public String getWidth() {
		return this.width;
	}

	public void setWidth(String width) {
		if (width != null) {
			this.width = width;
		}
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		if (suffix != null) {
			this.suffix = suffix;
		}
	}
}
