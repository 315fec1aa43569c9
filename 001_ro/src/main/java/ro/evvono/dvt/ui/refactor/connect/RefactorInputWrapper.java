package ro.evvono.dvt.ui.refactor.connect;

import java.util.Arrays;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;

/**
 * Wraps information from refactor connect algorithm.
 * 
 */
public class RefactorInputWrapper {

	/** The refactor operation of this entry. */
	protected RefactorDesignElementOperation operation;
	
	/** The connect port or connect subcomponent element that is added to the two parts of the connect. */
	protected IRfNamedElement element;
	
	/** The name of the declared component that is connected in the first part of the signal path. */
	protected String sourceName;
	
	/** The name of the declared component that is connected in the second part of the signal path. */
	protected String targetName;
	
	/** Name of the port that is added to declared components. */
	protected String portName;
	
	/** Type of the port that is added to declared components. */
	protected String portType;

	/** Preview text after the plugin executes the refactoring. */
	private String description;

	/** Set true if this Refactor Input shall be considered as a valid one during the wizard 
	 * (i.e all the required sub-items are selected). */
	protected boolean enabled;

	private String label;
	
	/** If this refactor entry allows choices, they are kept here. */
	private String[] values;

	/** Flag that indicates if the data to be selected may be more than one item. */
	private boolean multiple;

	/** Flag that indicates if the structure is mandatory.*/		
	private boolean required;
	
	/** Set once this entry has been marked as resolved. */
	private boolean resolved;

	public RefactorInputWrapper(RefactorDesignElementOperation op, IRfNamedElement elementToAdd, 
			String[] values, boolean isMultiple,
			String source, String target, String description, String name, String type, String label, 
			boolean enabled, boolean required) {
		operation = op;
		element = elementToAdd;
		sourceName = source;
		targetName = target;
		setDescription(description);
		portName = name;
		portType = type;
		this.enabled = enabled;
		this.label = label;
		this.values = values;
		multiple = isMultiple;
		this.required = required;
	}	
	
	public String[] getValues() {
		return values;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public IRfNamedElement getElement() {
		return element;
	}

	public void setElement(IRfNamedElement element) {
		this.element = element;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String name) {
		this.sourceName = name;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String name) {
		this.portName = name;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getPortType() {
		return portType;
	}

	public void setPortType(String portType) {
		this.portType = portType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public RefactorDesignElementOperation getOperation() {
		return operation;
	}

	public void setOperation(RefactorDesignElementOperation operation) {
		this.operation = operation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Uses the same fields as equals; description, label, enabled, multiple, required and resolved
	 * are left out, so entries differing only in these collapse in a hash set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getTargetName() == null) ? 0 : getTargetName().hashCode());
		// Assumes the operation is never null; a null operation throws here.
		result = prime * result + getOperation().ordinal();
		result = prime * result + ((getSourceName() == null) ? 0 : getSourceName().hashCode());
		result = prime * result + ((getPortName() == null) ? 0 : getPortName().hashCode());
		result = prime * result + ((getElement() == null) ? 0 : getElement().hashCode());
		result = prime * result + ((getPortType() == null) ? 0 : getPortType().hashCode());
		// Arrays.hashCode hashes the contents, matching the Arrays.equals test in equals.
		result = prime * result + (values == null ? 0 : Arrays.hashCode(values));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RefactorInputWrapper other = (RefactorInputWrapper) obj;
		if (getTargetName() == null) {
			if (other.getTargetName() != null) {
				return false;
			}
		} else if (!getTargetName().equals(other.getTargetName())) {
			return false;
		}
		// Operations are compared by identity, which is exact for enum constants.
		if (getOperation() != other.getOperation()) {
			return false;
		}
		if (getSourceName() == null) {
			if (other.getSourceName() != null) {
				return false;
			}
		} else if (!getSourceName().equals(other.getSourceName())) {
			return false;
		}
		if (getPortName() == null) {
			if (other.getPortName() != null) {
				return false;
			}
		} else if (!getPortName().equals(other.getPortName())) {
			return false;
		}
		if (getElement() == null) {
			if (other.getElement() != null) {
				return false;
			}
		} else if (!getElement().equals(other.getElement())) {
			return false;
		}
		if (getPortType() == null) {
			if (other.getPortType() != null) {
				return false;
			}
		} else if (!getPortType().equals(other.getPortType())) {
			return false;
		}
		
		if (getValues() == null) {
			if (other.getValues() != null) {
				return false;
			}
		} else if (!Arrays.equals(getValues(), other.getValues())) {
			return false;
		}

		return true;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isResolved() {
		return resolved;
	}

	/**
	 * Resolution is one-way; no method clears the flag again.
	 */
	public void markResolved() {
		this.resolved = true;
	}

}
