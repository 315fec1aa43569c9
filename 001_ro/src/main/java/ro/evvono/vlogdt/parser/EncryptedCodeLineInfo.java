/*
 * Subclass of CodePreprocLineInfo that passes type, line and column straight through and adds
 * nothing.
 */
package ro.evvono.vlogdt.parser;

public class EncryptedCodeLineInfo extends CodePreprocLineInfo {

	private static final long serialVersionUID = 1L;
	
	public EncryptedCodeLineInfo(int type, int line, int column) {
		super(type, line, column);
	}
}
