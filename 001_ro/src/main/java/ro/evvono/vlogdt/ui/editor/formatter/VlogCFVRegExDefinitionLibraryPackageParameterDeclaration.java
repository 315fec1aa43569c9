/*
 * Aligns localparam, parameter and specparam declarations at top level or directly inside a
 * package. Patterns come from the inherited builders, chosen by the flag passed to setup.
 * acceptScanner filters by scope, and acceptMatch keeps only lines whose leading identifier is one
 * of the three keywords.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.NamedMatcher;

public class VlogCFVRegExDefinitionLibraryPackageParameterDeclaration extends CFVRegExBaseDefinition {

	public VlogCFVRegExDefinitionLibraryPackageParameterDeclaration(boolean splitDimensions) {
		super(splitDimensions ? "VlogLibraryAndPackageParameterDeclarations" : "VlogLibraryAndPackageParameterDeclarationsGroupDimensions",
				splitDimensions ? "Library & Package Parameter Declarations (split dimensions)" : "Library & Package Parameter Declarations",
				splitDimensions);
	}

	@Override
	public void setup(boolean splitDimensions) {
		// true selects the name-based patterns and false the ids-based ones.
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

	/**
	 * The only leading keywords acceptMatch lets through.
	 */
	private final static Set<String> parameterKeywords = new HashSet<String>(Arrays.asList("localparam", "parameter",	"specparam"));

	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		if (scanner == null)
			return false;
		CFScope scope = scanner.currentScope();
		// accepted only outside any scope or directly in a package
		if (scope != null && !"package".equals(scope.getName()))
			return false;
		
		return true;
	}
	
	@Override
	public boolean acceptMatch(NamedMatcher matcher) {
		if (matcher == null)
			return false;
		// A missing id1 group gives null, and the HashSet does not contain null, so such a line is
		// rejected.
		return parameterKeywords.contains(matcher.group("id1"));
	}

	@Override
	public void prepare() {
	}

}
