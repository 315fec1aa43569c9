package ro.evvono.vhdldt.model.reflection;

/**
 * Placeholder for special elements such as attribute types at predefined types.
 * 
 */
public class RfDummyElement extends RfLibrary {

	private static final long serialVersionUID = 1L;
	/**
	 * One shared instance serves as the attribute placeholder, so identity comparison against it
	 * is possible.
	 */
	public static final RfDummyElement ATTRIBUTE_ELEMENT = new RfDummyElement("attribute");

	public RfDummyElement(String name) {
		// Built with a null second library argument, so this placeholder has nothing behind it.
		super(name, null);
	}

	@Override
	public String getSignature() {
		return new StringBuilder("[dummy] ").append(getName()).toString();
	}

}
