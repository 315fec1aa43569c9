/*
 * Forwards chunk and token events from the scope-tracking chain to a CFVScanner delegate, after
 * the parent's handling, and assigns ids and levels to vertical-alignment scopes. resetScan
 * triggers alignment, while endScan does nothing. createScope nests "if", "else" and ":" scopes
 * one level below the current scope, as it does '{' after such a scope or below a "case" scope.
 * Every other scope gets a fresh id at level zero.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

public class ECFVScanner extends ECFScopeScanner implements ICFVTokenScannerImpl
{
	private CFVScanner	vScanner;

	public ECFVScanner(CFModel model)
	{
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner delegate)
	{
		super.setDelegate(delegate);
		this.vScanner = (CFVScanner) delegate;
	}

	@Override
	public void chunkAdded(CFChunk chunk)
	{
		super.chunkAdded(chunk);
		// The delegate's endChunk runs from chunkAdded and its beginChunk from processChunk.
		vScanner.endChunk(chunk);
	}

	@Override
	public void processChunk(CFChunk chunk)
	{
		super.processChunk(chunk);
		vScanner.beginChunk(chunk);
	}

	@Override
	public void onKeyword(CFToken token)
	{
		super.onKeyword(token);
		vScanner.onToken3(token);
	}

	@Override
	public void tokenAdded(CFToken token)
	{
		super.tokenAdded(token);
		vScanner.onTokenEnd(token);
	}

	@Override
	public void endScan()
	{
	}

	@Override
	public void resetScan()
	{
		vScanner.alignTokens();
	}

	@Override
	public CFVScope createScope(CFToken token, String tokenValue, boolean hard, int parenLevel)
	{
		CFVScope current = vScanner.currentScope();
		// Without a current scope nothing is created and null is returned.
		if (current == null) { return null; }

		int id = current.getScopeId();
		int level = current.getScopeLevel();
		String tokenValue0 = current.getName();
		CFScope eScope = vScanner.peekSecondScope();

		// Example: current scope id 3, level 1, named "if", and a new "{" gives id 3, level 2. A
		// new "(" would instead take id topId+1 and level 0, resetting the delegate's top values.
		if ("if".equals(tokenValue) || "else".equals(tokenValue) || ":".equals(tokenValue))
		{
			// if, else, case -> indent new level
			level++;
			vScanner.setTopLevel(level);
		} else if ("{".equals(tokenValue) && ("if".equals(tokenValue0) || "else".equals(tokenValue0) || ":".equals(tokenValue0)))
		{
			// after if/else/case -> indent new level
			level++;
			vScanner.setTopLevel(level);
		} else if ("{".equals(tokenValue) && eScope != null && "case".equals(eScope.getName()))
		{
			level++;
			vScanner.setTopLevel(level);
		} else
		{
			// increase the global id
			id = vScanner.getTopId() + 1;
			// reset the level counter
			level = 0;
			vScanner.setTopId(id);
			vScanner.setTopLevel(level);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("create scope: ").append(tokenValue).append(" id:").append(id).append(" level:").append(level).append(" line:").append(token.getLine());
		// Each created scope is logged under the "VALIGN" tag with its id, level and line.
		CFSyso.logBuilder("VALIGN", sb);

		CFVScope scope = new CFVScope(token, tokenValue, hard, parenLevel, id, level, token.getDocStart());
		return scope;
	}

}
