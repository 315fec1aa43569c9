/*
 * Holds everything needed to create an implicitly declared signal: the hid naming it and the
 * assignment or port connection where it appears. It also holds the enclosing scope and its
 * declaration, the file position, the default net type, the implicit data type and the attached
 * comment. The fields are public and the constructor sets them without checks.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfImplicitSignalRequest {
	public IHid signalHid;
	public HidOperator assignOrPortConnection;
	public RfNamedElement scope;
	public RfDefElement scopeDeclaration;
	public ParserPath actualFilePath;
	public int offset;
	public int line;
	public String defaultNettype;
	public DataType implicitType;
	public CommentBlock comment;
	public RfImplicitSignalRequest(IHid signalHid,
			HidOperator assignOrPortConnection, RfNamedElement scope,
			RfDefElement scopeDeclaration, ParserPath actualFilePath,
			int offset, int line,String defaultNettype,DataType implicitType,CommentBlock comment) {
		this.signalHid = signalHid;
		this.assignOrPortConnection = assignOrPortConnection;
		this.scope = scope;
		this.scopeDeclaration = scopeDeclaration;
		this.actualFilePath = actualFilePath;
		this.offset = offset;
		this.line = line;
		this.defaultNettype = defaultNettype;
		this.implicitType = implicitType;
		this.comment = comment;
	}
	
	public String toString() {
		// Gives, for example, clk@12:340 followed by the scope; a null signalHid or scope throws
		// NullPointerException here.
		return signalHid.getName() + '@' + line + ':' + offset + " in scope: " + scope.getNameAndEnclosing(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
