package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVParenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVParenTokenScannerImpl;

/**
 * This is an helper paren scanner for vertical alignment of text for VHDL files. 
 * 
 */
public class VhdlCFVParenScanner extends VhdlCFScopeScanner implements
		ICFVParenTokenScannerImpl {

	private CFVParenScanner parenScanner;

	/**
	 * Constructs a new <code>VhdlCFVParenScanner</code> for the given
	 * <code>CFModel</code>
	 * 
	 * @param model
	 */
	public VhdlCFVParenScanner(CFModel model) {
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner scanner) {
		super.setDelegate(scanner);
		// The delegate must be a CFVParenScanner, otherwise this cast throws ClassCastException.
		parenScanner = (CFVParenScanner) scanner;
	}

	@Override
	public void onKeyword(CFToken token) {
		// The keyword goes through the scope handling first and is then passed to the paren
		// scanner.
		super.onKeyword(token);
		parenScanner.onToken2(token);
	}

	@Override
	public boolean matchesTokens(CFToken token, Set<String> set) {
		if (set == null || token == null)
			return false;
		return set.contains(token.getText());
	}
}
