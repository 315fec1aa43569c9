package ro.evvono.edt.base.model.reflection;

/**
 * Type resolution over an e syntax tree. Holds the markers that resolution leaves in the model
 * in place of a type.
 */
public class TypesWalker
{
	/** Stands for a type reference that could not be resolved. */
	public static final RfNamedElement UNRESOLVED_TYPE = new RfDummyElement(null, "<unresolved type>");

	/** Given as a struct's parent to clear its supertype. */
	public static final RfNamedElement DVT_NULL_PARENT = new RfDummyElement(null, "<no parent>");
}
