/*
 * Accepts lines only when the innermost scope is a "(" scope whose parent is an interface scope,
 * which is the interface header's port list. The port patterns themselves come from
 * VlogCFVRegExBaseDefinitionPortDeclaration.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VlogCFVRegExDefinitionInterfacePortDeclarations extends VlogCFVRegExBaseDefinitionPortDeclaration {

	public VlogCFVRegExDefinitionInterfacePortDeclarations(boolean splitDimensions) {
		super(splitDimensions ? "VlogInterfacePortDeclarations" : "VlogInterfacePortDeclarationsGroupDimensions",
				splitDimensions ? "Interface Port Declarations (split dimensions)" : "Interface Port Declarations",
				splitDimensions);
	}
	
	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		if (scanner == null)
			return false;
		// Both scopes must exist, and their names are tested in order: first "(", then interface.
		CFScope scope = scanner.peekScope();
		if (scope == null)
			return false;
		if (!"(".equals(scope.getName()))
			return false;
		
		scope = scanner.peekSecondScope();
		if (scope == null)
			return false;
		if ("interface".equals(scope.getName()))
			return true;
		
		return false;
	}

}
