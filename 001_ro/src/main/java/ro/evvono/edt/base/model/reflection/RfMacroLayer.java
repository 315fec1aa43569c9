/*
 * Holds one macro occurrence as written in the source: its full name, its literal text, an
 * optional replacement, flags for preprocessing, undef, conditional and an extra flag, and an AST
 * the caller may attach later. getSignature turns these flags into a directive-style string, but
 * only when the preprocessing flag is set. The declaration flag and the user-defined replacement
 * are set only through their setters.
 */
package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfMacroLayer extends RfDefElement {

	private String fullName;
	private String macroInstanceStringLiteral;
	
	/**
	 * The constructor does not set this, so it stays false until setDeclaration is called.
	 */
	private boolean declaration;
	private boolean undef;
	private String replacement;
	private boolean conditional;
	private boolean preprocessing;
	private boolean extraFlag;
	/**
	 * Marked transient, so Java serialization skips it and it reads back as null.
	 */
	private transient AST ast;

	private String userDefinedReplace;

	public RfMacroLayer(String aFullName, String aMacroInstanceStringLiteral, RfModule aEnclosingScope, LineInfo start, LineInfo end, CommentBlock cb, boolean preprocessing, boolean undef, String replacement, boolean conditional, boolean extraFlag) {
		// The enclosing module is passed as both scope arguments. If end lies on an earlier line
		// than start, start is used for both, so a span of start 10 and end 8 becomes 10..10.
		super(aEnclosingScope, aEnclosingScope, 0, start, (end.line >= start.line) ? end : start, cb, null);
		fullName = aFullName;
		macroInstanceStringLiteral = aMacroInstanceStringLiteral;
		this.undef = undef;
		this.replacement = replacement;
		this.conditional = conditional;
		this.preprocessing = preprocessing;
		this.extraFlag = extraFlag;
	}
	
	public RfMacro getMacro() {
		// Throws ClassCastException if the named element is not an RfMacro.
		return (RfMacro) getNamedElement();
	}
	

	public void setAST(AST ast) {
		this.ast = ast;
	}

	public AST getAST() {
		return ast;
	}
	@Override
	public String getInfo() {
		return fullName;
	}
	
	/**
	 * The string as written in code
	 */
	public String getMacroInstanceStringLiteral() {
		return macroInstanceStringLiteral;
	}
	/**
	 * @return the declaration
	 */
	public boolean isDeclaration() {
		return declaration;
	}
	/**
	 * @return the preprocessing
	 */
	public boolean isPreprocessing() {
		return preprocessing;
	}
	
	/**
	 * @param declaration the declaration to set
	 */
	public void setDeclaration(boolean declaration) {
		this.declaration = declaration;
	}
	public String getReplacement() {
		return replacement;
	}
	public String getFullName() {
		return fullName;
	}
	public boolean isUndef() {
		return undef;
	}
	public boolean isConditional() {
		return conditional;
	}
	/**
	 * Returns null unless preprocessing is set. The conditional check comes first, so a
	 * conditional undef gives "ifndef FOO" and never "undef FOO". With name FOO and replacement "
	 * 1 ", the result is "define FOO = 1".
	 */
	public String getSignature() {
		String sign = null;
		if (preprocessing) {
			if (isConditional()) {
				sign = new StringBuilder().append((isUndef() ? "ifndef " : "ifdef ")).append(getFullName()).toString();
			}
			else if (isUndef()) {
				sign = new StringBuilder().append("undef ").append(getFullName()).toString();
			}
			else if (replacement == null){
				sign = new StringBuilder().append("define ").append(getFullName()).toString();
			}
			else {
				sign = new StringBuilder().append("define ").append(getFullName()).append(" = ").append(getReplacement().trim()).toString();
			}
		}
		return sign;
	}
	protected boolean isExtraFlag() {
		return extraFlag;
	}
	public void setUserDefinedReplace(String userDefinedReplace) {
		this.userDefinedReplace = userDefinedReplace;
	}
	
	public String getUserDefinedReplace() {
		return userDefinedReplace;
	}

	/**
	 * Builds a layer spanning the wrapper's start and end lines with kind OTHER. It is not stored
	 * on this object or the module; only the caller holds it.
	 */
	public RfActionBlockLayer addActionLayer(WrapperActionBlock wab, RfModule module) {
		RfActionBlockLayer bl = new RfActionBlockLayer(module, module, 378, wab.startLine, wab.endLine, RfActionBlockLayer.ActionKind.OTHER, null, null);
		return bl;
	}
}
