/*
 * Defines alignment of signal declarations in a module body, including those wrapped in generate,
 * begin, for or if scopes. setup picks inherited name or identifier patterns, acceptScanner checks
 * the enclosing scopes, and acceptMatch rejects module headers and typedefs.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.NamedMatcher;

public class VlogCFVRegExDefinitionModuleSignalDeclaration extends CFVRegExBaseDefinition {

	public VlogCFVRegExDefinitionModuleSignalDeclaration(boolean splitDimensions) {
		super(splitDimensions
				? "VlogModuleSignalDeclarations" : "VlogModuleSignalDeclarationsGroupDimensions", // $NON-NLS-1$
																									// //$NON-NLS-2$
				splitDimensions ? "Module Signal Declarations (split dimensions)" : "Module Signal Declarations", // $NON-NLS-1$
				// //$NON-NLS-2$
				splitDimensions);
	}

	@Override
	public void setup(boolean splitGroups) {
		// splitGroups selects between the two inherited pattern builders.
		if (splitGroups) {
			buildNamePatterns();
		} else {
			buildIdsPatterns();
		}
	}

	@Override
	protected void loadFullPatterns() {
	}

	@Override
	protected void loadBasicPatterns() {
	}

	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		if (scanner == null) {
			return false;
		}

		CFScope scope = null;

		// Inside a generate region, the generate, begin, for and if scopes are skipped, so a
		// declaration in "generate for ... begin" still sees the module scope.
		if (scanner.containsScope("generate")) { //$NON-NLS-1$
			Set<String> skipScopes = new HashSet<>();
			skipScopes.add("generate"); //$NON-NLS-1$
			skipScopes.add("begin"); //$NON-NLS-1$
			skipScopes.add("for"); //$NON-NLS-1$
			skipScopes.add("if"); //$NON-NLS-1$
			scope = scanner.peekScopeExcept(skipScopes);
		} else {
			scope = scanner.peekScope();
		}

		if (scope == null) {
			return false;
		}

		String name = scope.getName();
		if (name == null) {
			return false;
		}

		if ("module".equals(name)) { //$NON-NLS-1$
			return true;
		}

		// Otherwise a nested scope whose second-from-top scope is "module" also counts as the
		// module body.
		boolean nested = scanner.isNestedScope(scope.getToken());
		CFScope parentScope = scanner.peekSecondScope();

		if (parentScope == null) {
			return false;
		}

		if (nested && "module".equals(parentScope.getName())) { //$NON-NLS-1$
			return true;
		}

		return false;
	}

	@Override
	public boolean acceptMatch(NamedMatcher nm) {
		if (nm == null) {
			return false;
		}

		// module headers are not signal declarations
		if ("module".equals(nm.group("id1"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		String matched = nm.group(0);
		// The whole match is trimmed first, so leading whitespace does not hide a typedef.
		if (matched != null && matched.trim().startsWith("typedef")) { //$NON-NLS-1$
			return false;
		}

		return true;
	}

	@Override
	public void prepare() {
	}
}
