package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

import antlr.Token;

/**
 * A directive as read from a build configuration: its text (with its arguments), the token it
 * starts at and the compilation root in force where it was read.
 */
public class DirTok implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final: the text can be replaced later, while the token and compilation root stay fixed.
	 */
	public String text;
	public final Token token;
	public final String compilationRoot;

	public DirTok(String text, Token token, String compilationRoot) {
		this.text = text;
		this.token = token;
		this.compilationRoot = compilationRoot;
	}

	@Override
	public String toString() {
		// Only the text, without the token or compilation root.
		return text;
	}
}
