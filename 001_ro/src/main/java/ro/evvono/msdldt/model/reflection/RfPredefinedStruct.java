/*
 * A built-in struct whose kind is set once in the constructor; it always counts as predefined and
 * its comment prefixes the stored description with "PREDEFINED: ".
 */
package ro.evvono.msdldt.model.reflection;

public class RfPredefinedStruct extends RfStruct {

	private String description;

	public RfPredefinedStruct(String name, StructKind kind, String description) {
		super(name);
		setKind(kind);
		this.description = description;
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public String getComment() {
		return "PREDEFINED: " + description; //$NON-NLS-1$
	}

}
