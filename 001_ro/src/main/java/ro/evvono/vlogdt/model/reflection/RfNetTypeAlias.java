package ro.evvono.vlogdt.model.reflection;

/**
 * Represents a declaration of a net type alias.<br>
 * 
 */
public class RfNetTypeAlias extends RfTypeAlias {

	private static final long serialVersionUID = 2L;

	private String resolutionFunctionSimpleName;

	public RfNetTypeAlias(String name, boolean caseSensitive, DataType associatedType, String resolutionFunctionSimpleName, int offset) {
		super(name, caseSensitive, associatedType, offset);
		this.resolutionFunctionSimpleName = resolutionFunctionSimpleName;
	}

	/**
	 * The copy constructor leaves the resolution function name unset until init is called.
	 */
	public RfNetTypeAlias(RfNetTypeAlias original) {
		super(original);
	}

	public void init(DataType associatedType, String resolutionFunctionSimpleName, int firstLineInFile) {
	    super.init(associatedType, firstLineInFile);
		this.resolutionFunctionSimpleName = resolutionFunctionSimpleName;
	}

	@Override
	public String getSignature(RfTypesResolver reflector) {
		// The scope prefix from printScope precedes the name, giving text such as "nettype
		// pkg::mytype".
		return new StringBuilder("nettype ").append(printScope()).append(getName()).toString(); //$NON-NLS-1$
	}

	/**
	 * Returns true if this type alias has a resolution function, false otherwise
	 * @return whether a resolution function name is set
	 */
	public boolean hasResolutionFunction() {
		if(resolutionFunctionSimpleName != null) {
			return true;
		} else {
			return false;
		}
	}

	// ---------------------
	// incdel related output
	// ---------------------

	@Override
	public void removeDef(IncrementalDeltaContainer cont, RfDefElement whatToRemove) {
		super.removeDef(cont, whatToRemove);
		// Dropping the definition also clears the resolution function, so hasResolutionFunction
		// then reports false.
		resolutionFunctionSimpleName = null;
	}
}
