/*
 * A built-in struct: the constructor sets the struct kind and the comment, and getComment adds a
 * "PREDEFINED: " prefix.
 */
package ro.evvono.msdldt.model.reflection;

/**
 * RfPredefinedStruct class.
 */
public class RfPredefinedStruct extends RfStruct {
	
	public RfPredefinedStruct(String name, StructKind structKind, String comment) {
		super(name);
		setStructKind(structKind);
		this.comment = comment;
	}
	

	public boolean isPredefined() {
		return true;
	}

	public String getComment() {
		return "PREDEFINED: " + comment;	
	}

	//Fields
	
	private String comment;
}
