package ro.evvono.edt.base.model.reflection.ascomputed;

/**
 * Plain pair of a type name and a field name; neither is checked, so either may be null.
 */
public class TransientField {

	public String typeName;
	public String name;
	
	public TransientField(String typeName, String name) {
		this.typeName = typeName;
		this.name = name;
	}
}
