package ro.evvono.edt.base.r2lparser;

import antlr.Token;

/**
 * Keeps its own text, offset and naming context beyond what the base antlr Token holds.
 */
class R2LToken extends Token {
	private String fText;

	// this is the offset for the token from the text the antlr parser was called with
	private int fOffset;
	
	//full package qualified name
	private String fQualifiedName;

	/**
	 * The package or struct from which this token was created
	 */
	private String fPackageOrStructName;
	/**
	 * The struct from which this token was created
	 */
	private String fStructName;

	public R2LToken(int t, String text, int offset) {
		// The base constructor stores the text through the overridden setText, so it lands in
		// fText.
		super(t, text);

		fOffset = offset;
	}

	public R2LToken(int t, String text, String packageOrStructName, String containerStructName, int offset) {
		this(t, text, offset);
		this.fPackageOrStructName = packageOrStructName;
		this.fStructName = containerStructName;
	}
	
	/**
	 * Used where the token stands for a type whose fully qualified name is known; the package and
	 * struct names stay null.
	 */
	public R2LToken(int t, String text, int offset, String qualifiedName) {
		super(t, text);

		fOffset = offset;
		fQualifiedName = qualifiedName;
	}
	
	@Override
	public void setText(String t) {
		// Text is kept only here; getText must read the same field.
		this.fText = t;
	}

	@Override
	public String getText() {
		return fText;
	}

	/**
	 * 
	 * @return the Qualified Type name for the token, if this is AST
	 */
	public String getQualifiedName(){
		return fQualifiedName;
	}
	
	public void setOffset(int offset) {
		this.fOffset = offset;
	}

	/**
	 * The package or struct from which this token was created
	 */
	public String getPackageName() {
		// Despite the name, this may hold a struct name rather than a package name.
		return fPackageOrStructName;
	}
	
	/**
	 * The struct from which this token was created
	 */
	public String getStructName() {
		return fStructName;
	}

	/**
	 * Offset into the text the antlr parser was called with, not into the whole document.
	 */
	public int getOffset() {
		return fOffset;
	}

}
