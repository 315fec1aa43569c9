package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

/** Representation of a type name.
 * It has a base name and a range
 *
 */
public class TypeName {
	
	/**
	 * The normalized result when type is not specified
	 */
	public static final TypeName INTEGER = new TypeName("integer", "", "");
	
	// base type
	private String name;
	// range, such as [31:0]
	private String range;
	// suffix of a variable
	private String suffix;
	// signedness
	private boolean signed;
	// width
	private int width;
		
	/** 
	 * Constructor, providing the arguments
	 * @param name base type name
	 * @param range range type
	 */
	public TypeName(String name, String range) {
		this.name = name;
		this.range = range;
		// This constructor sets suffix to "" and width 0; the three-argument one leaves width at 0
		// by default.
		this.suffix = "";
		this.width = 0;
	}
	
	/** Creates an instance of TypeName
	 * @param name
	 * @param range
	 * @param suffix
	 */
	public TypeName(String name, String range, String suffix) {
		this.name = name;
		this.range = range;
		this.setSuffix(suffix);
	}

	/**
	 * Default constructor
	 */
	public TypeName() {
	}

	/**
	 * Return 
	 * @return base name
	 */
	public String getName() {
		return this.name;
	}
	
	/** Returns range of the type
	 * @return range
	 */
	public String getRange() {
		return range;
	}

	/** Sets the range
	 * @param range
	 */
	public void setRange(String range) {
		this.range = range;
	}
	
	/** Sets the base type name
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/** set missing range and suffix fields to normalized structure
	 * @return <tt>this</tt>
	 */
	public TypeName normalize() {
		if (this.name == null) {
			// Returns the shared constant instead of filling in this instance.
			return INTEGER;
		}
		if (this.range == null) {
			this.range = "";
		}
		if (this.suffix == null) {
			this.suffix = "";
		}
		
		return this;
	}
	
	/** Checks the type completeness
	 * @return <tt>true</tt> if type information is OK
	 */
	public boolean isComplete() {
		// Only name, range and suffix are checked; signed and width are not.
		if (this.name != null && this.range != null && this.suffix != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * @param suffix the suffix to set
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * @return the signed
	 */
	public boolean isSigned() {
		return signed;
	}

	/**
	 * @param signed the signed to set. TRUE means signed, FALSE UNSIGNED
	 */
	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

}
