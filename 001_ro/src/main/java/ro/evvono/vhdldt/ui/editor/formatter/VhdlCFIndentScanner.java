/*
 * Indent scanner for VHDL that hands each token to the delegate indent scanner unless the scanner
 * is active or a subclass uses the alternate layout. It reports statement ends at semicolons and
 * turns on parameter scanning after port, generic, map, function or procedure headers and type
 * declarations. The delegate is stored by setDelegate and must be set before any token is
 * processed.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;

public class VhdlCFIndentScanner extends VhdlCFScopeScanner implements ICFIndentScannerImpl
{
	private CFIndentScanner indentScanner;
	private Set<String> blockKeywords, functionKeywords;

	public VhdlCFIndentScanner(CFModel model)
	{
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner delegate)
	{
		super.setDelegate(delegate);
		indentScanner = (CFIndentScanner) delegate;
	}

	@Override
	public void processToken(CFToken token)
	{
		super.processToken(token);

		// Subclasses that report the alternate layout do their own handling, so plain indenting is
		// skipped for them.
		if (usesAlternateLayout())
			return;

		// indent only while the scanner is not active
		if (!isActive())
			indentScanner.indentToken(token);
	}

	@Override
	public boolean hasLineBreakRule(CFToken cfToken)
	{
		return false;
	}

	@Override
	public CFToken getParamStart(CFToken cfToken)
	{
		return cfToken;
	}

	@Override
	public boolean isIndentable(CFToken cfToken)
	{
		if (cfToken == null)
			return false;

		// A type-4 token starting with a semicolon or comma is not indentable; every other
		// non-null token is.
		if (cfToken.getType() == 4)
		{
			char c = cfToken.getText().charAt(0);
			if (';' == c || ',' == c)
				return false;
		}

		return true;
	}

	@Override
	public boolean handlesToken(CFToken cfToken)
	{
		return false;
	}

	@Override
	public boolean isSameLineElseRule(CFToken token)
	{
		return false;
	}

	@Override
	protected void handleSemicolon(CFToken cfToken)
	{
		// The delegate learns of the statement end before the base scope handling runs.
		indentScanner.onStatementEnd(cfToken);
		super.handleSemicolon(cfToken);
	}

	@Override
	public boolean isParamScanEnabled()
	{
		// The keyword sets are built on first use and reused afterwards.
		if (blockKeywords == null || functionKeywords == null)
		{
			blockKeywords = new HashSet<String>();
			blockKeywords.addAll(Arrays.asList(new String[] { "port",
					"generic", "map" }));

			functionKeywords = new HashSet<String>();
			functionKeywords.addAll(Arrays.asList(new String[] { "function",
					"procedure" }));
		}

		// True when the last token is port, generic or map; when the token two back is function or
		// procedure; or for "type X is", where the token three back is type and the last is is.
		if (lastToken != null && blockKeywords.contains(lastToken.getText())
				|| (secondLastToken != null && functionKeywords
						.contains(secondLastToken.getText()))
				|| (thirdLastToken != null && "type".equals(thirdLastToken
						.getText()) && lastToken != null && "is"
							.equals(lastToken.getText())))
			return true;

		return false;
	}

	public boolean handleGenerate(CFToken token)
	{
		return indentScanner.tryAddSpaceBefore(token);
	}

	public boolean handleComponent(CFToken token)
	{
		return indentScanner.tryAddSpaceAfter(token);
	}

	@Override
	public void adjustForToken(CFToken token)
	{
	}
}
