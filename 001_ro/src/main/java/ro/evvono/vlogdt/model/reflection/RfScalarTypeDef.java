package ro.evvono.vlogdt.model.reflection;

/**
 * <code>RfDefElement</code> for <code>RfScalarType</code>
 * 
 * @see RfDefElement
 */
public class RfScalarTypeDef extends RfDefElement {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance
	 * 
	 * @param file
	 *            the parent context
	 * @param wrapper
	 *            the wrapper information
	 */
	public RfScalarTypeDef(RfFileDef file, WrapperInfo wrapper) {
		super(file, wrapper);
	}

	/**
	 * Scalar type definitions carry no extra info text, so this always returns null.
	 */
	public String getInfo() {
		return null;
	}
}
