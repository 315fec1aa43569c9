package ro.evvono.edt.base.model.reflection;

/**
 * a port in a component
 * 
 */
public class RfSLNPort extends RfField {
	
	public static enum SLNPortKind {
		INPUT, OUTPUT, SHARE, LOCK
;

	}
	
	// one of input output share or lock
	private SLNPortKind portKind;
	
	public RfSLNPort(RfProject rfProject, RfStruct parentStruct, FullName fullName, SLNPortKind portKind) {
		super(rfProject, parentStruct, fullName);
		this.portKind = portKind;
	}

	@Override
	public String getSignature(String typeName) {
		// Builds "<kind><determinant>.<name> : <type>", for example "input<det>.p : int"; a null
		// portKind throws here.
		return portKind.name().toLowerCase() + getFullName().getDeterminant().toString() + "." + getName() + " : " + typeName;
	}
	
}
