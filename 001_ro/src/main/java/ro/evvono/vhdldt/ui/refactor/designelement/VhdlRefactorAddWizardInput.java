/*
 * Carries the values for adding an item to a design element: the element itself plus name, mode,
 * type, description and default value strings. Both constructors assign every given argument
 * directly, null included, while the string setters ignore null and setDefaultValue turns null
 * into an empty string.
 */
package ro.evvono.vhdldt.ui.refactor.designelement;

import ro.evvono.dvt.model.reflection.IRfDesignElement;

public class VhdlRefactorAddWizardInput {
	
	private IRfDesignElement designElement = null;
	private String           name = null;
	
	/**
	 * Both constructors overwrite these initial values, so a null argument leaves the field null
	 * rather than at its default.
	 */
	private String           mode = "in";  // default
	private String           type = "std_logic"; // default
	private String           description = ""; // default
	private String           defaultValue = null;

	
	
	public VhdlRefactorAddWizardInput(IRfDesignElement input,
            String _name, String _mode, String _type, String _desc, String _default) {
		this.designElement = input;
		this.name          = _name;
		this.mode          = _mode;
		this.type          = _type;
		this.description   = _desc;
		this.defaultValue  = _default;
	}

	
	/**
	 * Leaves defaultValue null, since there is no default value argument.
	 */
	public VhdlRefactorAddWizardInput(IRfDesignElement input,	
            String _name, String _mode, String _type, String _desc) {
		this.designElement = input;
		this.name          = _name;
		this.mode          = _mode;
		this.type          = _type;
		this.description   = _desc;
	}


	public IRfDesignElement  getDesignElement() {
		return (this.designElement);
	}

	public void              setDesignElement(IRfDesignElement design) {
		this.designElement = design;
	}
	
	public String            getName() {
		return (this.name);
	}

	public void              setName(String _name) {
		if   (_name != null) {
		   this.name = _name;
		}  
	}
	
	public String            getMode() {
		return (this.mode);
	}

	public void              setMode(String _mode) {
		if   (_mode != null) {
		   this.mode = _mode;
		}  
	}
	
	public String            getType() {
		return (this.type);
	}

	public void              setType(String _type) {
		if   (_type != null) {
		   this.type = _type;
		}  
	}
	
	public String            getDescription() {
		return (this.description);
	}

	public void              setDescription(String _desc) {
		if   (_desc != null) {
		   this.description = _desc;
		}  
	}
	
	
	public String            getDefaultValue() {
		return (this.defaultValue);
	}

	/**
	 * Unlike the other setters, null here becomes an empty string, so after this call
	 * getDefaultValue does not return null.
	 */
	public void              setDefaultValue(String _default) {
		if   (_default != null) {
		   this.defaultValue = _default;
		} else {
			this.defaultValue = "";
		}  
	}

}
