/*
 * Tracks the token stream to find a module header and the scope that is current when its port list
 * opens, then makes later port lines report that scope so they align as one group. onToken updates
 * the state, acceptScanner and processScope read portScope, and prepare clears the module and
 * depth tracking before a scan. Tokens inside a nested code block are ignored.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;

public class VlogCFVRegExDefinitionModulePortDeclaration extends VlogCFVRegExBaseDefinitionPortDeclaration {

	/**
	 * @param splitGroups whether the dimensions are split into separate
	 *        alignment groups
	 */
	public VlogCFVRegExDefinitionModulePortDeclaration(boolean splitGroups) {
		super(splitGroups
				? "VlogModulePortDeclarations" : "VlogModulePortDeclarationsGroupDimensions", // $NON-NLS-1$
																							// //$NON-NLS-2$
				splitGroups ? "Module Port Declarations (split dimensions)" : "Module Port Declarations", // $NON-NLS-1$
																											// //$NON-NLS-2$
				splitGroups);
	}

	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		// Non-null only on lines after the port list's first "(" and before the header's closing
		// ";", because each new line copies moduleScope into portScope.
		if (portScope != null) {
			return true;
		}
		return false;
	}

	@Override
	public void prepare() {
		inModule = false;
		parenDepth = 0;
		nestingDepth = 0;
		moduleScope = null;
		portScope = null;
	}

	private CFVScope portScope;
	private boolean inModule;
	private int parenDepth;
	private CFVScope moduleScope;
	private int nestingDepth;
	private boolean afterImport;

	@Override
	public void onToken(CFToken token, CFVRegExScanner scanner) {
		if (token == null) {
			return;
		}

		// refresh the port scope at the start of each line, since the ports
		// of a module may span more than one line
		if (token.isFirstOnLine()) {
			// moduleScope is null before the "(" and after the header ends, so this also turns
			// acceptance off for lines outside the port list.
			portScope = moduleScope;
		}

		String text = token.getText();
		DVTBaseCodeFormattingStrategy strategy = scanner.getCodeStrategy();
		if (strategy == null) {
			return;
		}
		// A code block type of 1 raises nestingDepth and 2 lowers it; any nonzero depth makes the
		// rest of the method a no-op for this token.
		int n = strategy.getCodeBlockType(text);

		if (n == 1) {
			nestingDepth++;
		} else if (n == 2) {
			nestingDepth--;
		}

		if (nestingDepth != 0) {
			return;
		}

		if (inModule) {
			if ("(".equals(text)) { //$NON-NLS-1$
				parenDepth++;
				// Only the outermost paren records the scope. For example, in "(a, b(c))" the
				// inner "(" reaches depth 2 and leaves moduleScope as set by the first.
				if (parenDepth == 1) {
					// module port list
					moduleScope = scanner.currentScope();
					portScope = moduleScope;
				}
			} else if (inModule && ")".equals(text)) { //$NON-NLS-1$
				parenDepth--;
			} else if (parenDepth == 0 && ";".equals(text)) { //$NON-NLS-1$
				// An "import p::*;" in the header sets afterImport, so its ";" is consumed here
				// instead of ending the module.
				if (afterImport) {
					afterImport = false;
				} else {
					inModule = false;
					moduleScope = null;
				}
			} else if ("import".equals(text)) { //$NON-NLS-1$
				afterImport = true;
			}
		} else {
			// Outside a module only the "module" keyword matters; it starts fresh header tracking.
			if ("module".equals(text)) { //$NON-NLS-1$
				inModule = true;
				parenDepth = 0;
				moduleScope = null;
				afterImport = false;
			}
		}
	}

	@Override
	public CFVScope processScope(CFVScope scope, CFVRegExScanner scanner) {
		// Inside a nested block the caller's scope is kept, so only top-level port lines are
		// redirected.
		if (nestingDepth != 0) {
			return scope;
		}

		if (portScope != null) {
			return portScope;
		}

		return scope;
	}

}
