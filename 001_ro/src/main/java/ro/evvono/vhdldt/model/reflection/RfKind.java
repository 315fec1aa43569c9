package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public enum RfKind implements IRfKind {

	/**
	 * 'entity' VHDL
	 */
	ENTITY("entity"),
	/**
	 * 'architecture' VHDL
	 */
	ARCHITECTURE("architecture"),
	/**
	 * 'ENUM' VHDL
	 */
	ENUM("enum"),
	/**
	 * 'package' VHDL
	 */
	PACKAGE("package"),
	/**
	 * 'package body' VHDL
	 */
	PACKAGE_BODY("package body"),
	/**
	 * 'port' VHDL
	 */
	PORT("port"),
	/**
	 * 'input port' 
	 */
	INPUT_PORT("input port"),
	/**
	 * 'inout port' 
	 */
	INOUT_PORT("inout port"),
	/**
	 * 'output port' 
	 */
	OUTPUT_PORT("output port"),
	/**
	 * 'buffer port' 
	 */
	BUFFER_PORT("buffer port"),
	/**
	 * 'linkage port' 
	 */
	LINKAGE_PORT("linkage port"),
	/**
	 * 'variable' VHDL
	 */
	VARIABLE("variable"),
	/**
	 * 'procedure' 
	 */
	PROCEDURE("procedure"),
	/**
	 * 'function' 
	 */
	FUNCTION("function"),
	/**
	 * 'block' VHDL
	 */
	BLOCK("block"),
	/**
	 * 'process' VHDL
	 */
	PROCESS("process"),
	/**
	 * 'component' VHDL
	 */
	COMPONENT("component"),
	/**
	 * 'instance' VHDL
	 */
	INSTANCE("instance"),
	/**
	 * 'type' VHDL
	 */
	TYPE("type"),
	/**
	 * 'type body' VHDL
	 */
	TYPE_BODY("type body"),
	/**
	 * 'configuration' VHDL
	 */
	CONFIGURATION("configuration"),
	/**
	 * 'interface_port': a port with no direction set
	 */
	INTERFACE_PORT("interface_port"),
	/**
	 * 'argument' 
	 */
	ARGUMENT("argument"),
	/**
	 * 'generic' 
	 */
	GENERIC("generic"),
	/**
	 * 'constant' VHDL
	 */
	CONSTANT("constant"),
	/**
	 * 'signal' VHDL
	 */
	SIGNAL("signal"),
	/**
	 * 'library' VHDL
	 */
	LIBRARY("library"),
	/**
	 * 'FILE' VHDL
	 */
	FILE("FILE"),
	/**
	 * Used where more specific type is not determined (or determinable). 
	 */
	UNKNOWN("");
	
	RfKind(String enumDescription) {
		this.fName = enumDescription;
	}
	
	private String fName;

	@Override
	public String getName() {
		return this.fName;
	}
	
	public String getCapitalizedName() {
		if ((this.fName == null) || (this.fName.length() == 0)) {
			return this.fName;
		}
		// Only the first character is upper-cased: "package body" gives "Package body".
		return new StringBuilder().append(Character.toUpperCase(this.fName.charAt(0))).append(this.fName.substring(1)).toString();
	}
	
	/**
	 * Returns the kind of the given element, or {@link #UNKNOWN} when none applies.
	 */
	public static RfKind of(IRfNamedElement design) {
		// The order of checks matters where classes may inherit from each other; the first
		// matching type wins.
		if (design instanceof RfEntity) return RfKind.ENTITY;
		if (design instanceof RfType)   return RfKind.TYPE;
		if (design instanceof RfTypeBody)   return RfKind.TYPE_BODY;
		if (design instanceof RfArchitecture) return RfKind.ARCHITECTURE;
		if (design instanceof RfEnum) return RfKind.ENUM;
		if (design instanceof RfPackage) return RfKind.PACKAGE;
		if (design instanceof RfPackageBody) return RfKind.PACKAGE_BODY;
		if (design instanceof RfPort) {
			RfPort port = (RfPort) design;
			// Direction tests run in this order, so a port reporting several directions gets the
			// first match; a port with none is an interface port.
			if (port.isInput()) return RfKind.INPUT_PORT;
			if (port.isInout()) return RfKind.INOUT_PORT;
			if (port.isBuffer()) return RfKind.BUFFER_PORT;
			if (port.isLinkage()) return RfKind.LINKAGE_PORT;
			if (port.isOutput()) return RfKind.OUTPUT_PORT;
			//no direction set
			return RfKind.INTERFACE_PORT;
		}
		
		if (design instanceof RfFunction) {
			if (((RfFunction) design).isTask())
				return RfKind.PROCEDURE;
			else
				return RfKind.FUNCTION;
		}

		if (design instanceof RfBlock) return RfKind.BLOCK;
		if (design instanceof RfProcess) return RfKind.PROCESS;
		if (design instanceof RfComponent) return RfKind.COMPONENT;
		if (design instanceof RfInstance) return RfKind.INSTANCE;
		if (design instanceof RfConfiguration) return RfKind.CONFIGURATION;
		
		//----- Object/Data box structures
		if (design instanceof RfVariable) {
			if (((RfVariable) design).isArgument()) return RfKind.ARGUMENT;
			// Flags are tested in a fixed order: argument, then generic, constant, shared
			// variable, signal, file; a variable with none of them is a plain variable.
			if (((RfVariable) design).isParameter()) return RfKind.GENERIC;//the correct name is 'generic' in VHDL
			if (((RfVariable) design).isConstant()) return RfKind.CONSTANT;
			if (((RfVariable) design).isSharedVariable()) return RfKind.VARIABLE;
			if (((RfVariable) design).isSignal()) return RfKind.SIGNAL;
			if (((RfVariable) design).isFile()) return RfKind.FILE;
			
			return RfKind.VARIABLE;
		}
		
		if (design instanceof RfLibrary) return RfKind.LIBRARY;
		
		return RfKind.UNKNOWN;
	}
}
