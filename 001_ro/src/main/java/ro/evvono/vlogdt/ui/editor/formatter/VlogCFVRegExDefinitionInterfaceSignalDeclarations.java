/*
 * Aligns signal declarations in an interface, or in a struct whose parent scope is an interface.
 * Patterns come from the inherited buildNamePatterns or buildIdsPatterns, chosen by the flag
 * passed to setup, so the two load methods stay empty. acceptMatch drops the interface header line
 * itself.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.NamedMatcher;

public class VlogCFVRegExDefinitionInterfaceSignalDeclarations extends CFVRegExBaseDefinition {

	public VlogCFVRegExDefinitionInterfaceSignalDeclarations(boolean splitDimensions) {
		super(splitDimensions ? "VlogInterfaceSignalDeclarations" : "VlogInterfaceSignalDeclarationsGroupDimensions",
				splitDimensions ? "Interface Signal Declarations (split dimensions)" : "Interface Signal Declarations",
				splitDimensions);
	}
	
	@Override
	public void setup(boolean splitDimensions) {
		// true builds the name-based patterns and false builds the ids-based ones; both builders
		// are inherited.
		if (splitDimensions)
			buildNamePatterns();
		else
			buildIdsPatterns();
	}
	
	@Override
	protected void loadFullPatterns() {
	}

	@Override
	protected void loadBasicPatterns() {
	}

	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		if (scanner == null)
			return false;
		CFScope scope = scanner.currentScope();
		if (scope == null)
			return false;
		if ("interface".equals(scope.getName()))
			return true;
		
		//scope is struct in a interface
		boolean scopeIsStruct = scanner.isStructScope(scope.getToken()); 
		
		scope = scanner.peekSecondScope();
		if (scope == null)
			return false;
		if (scopeIsStruct && "interface".equals(scope.getName()))
			return true;
		
		return false;
	}
	
	@Override
	public boolean acceptMatch(NamedMatcher matcher) {
		if (matcher == null)
			return false;
		// A leading interface keyword marks the header line, not a signal, so that match is
		// rejected.
		if ("interface".equals(matcher.group("id1")))
			return false;
		
		return true;
	}

	@Override
	public void prepare() {
	}

}
