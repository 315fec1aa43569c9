/*
 * Adds brace-placement handling on top of ECFIndentScanner. Because usesAlternateLayout returns
 * true, the parent's indentToken call is skipped, and each token outside a preprocessor region
 * goes to processPreprocToken instead. That method uses the begin-style preferences, and whether a
 * matching closing brace is found on the line, to decide whether to ask the delegate for a scope
 * hook or a line-break rule. getLineIndent separately reports whether a line continues onto the
 * next one.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFBeginIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFBeginIndentScannerImpl;

public class ECFBeginIndentationTokenScanner extends ECFIndentScanner implements ICFBeginIndentScannerImpl
{
	private Set<Character>		stopChars;
	private CFBeginIndentScanner	indentScanner;

	public ECFBeginIndentationTokenScanner(CFModel model)
	{
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner delegate)
	{
		super.setDelegate(delegate);
		// The cast requires the delegate to be a CFBeginIndentScanner; any other scanner type
		// fails here with ClassCastException.
		this.indentScanner = (CFBeginIndentScanner) delegate;
	}

	@Override
	public void processToken(CFToken token)
	{
		super.processToken(token);
		if (isActive())
		{
			return;
		}
		if ((token.getText()) == null)
		{
			return;
		}
		processPreprocToken(token);
	}

	/************************ ICFBeginIndentScannerImpl methods ***************************/

	@Override
	public boolean usesAlternateLayout()
	{
		return true;
	}

	@Override
	public boolean processPreprocToken(CFToken token)
	{
		// Style two handles a type 4 "{" that is not first on its line. The scope hook is
		// requested when no closing brace follows on the same line. It is also requested when a
		// closing brace does follow, the new-line-after-end preference is on, and code comes after
		// that brace.
		if (preferences.isBeginStyleTwo() && !token.isFirstOnLine() && token.getType() == 4 && "{".equals(token.getText()))
		{
			CFChunk chunk = token.getChunk();
			if (chunk == null) { return false; }
			CFLineInfo lineInfo = chunk.getLineInfo();
			if (lineInfo == null) { return false; }

			boolean shouldIndent = false;
			int closeBraceIdx = lineInfo.findClosingBrace(token.getOffset() + 1, chunk);
			if (closeBraceIdx == -1)
			{
				shouldIndent = true;
			} else if (preferences.isNewLineAfterEnd())
			{
				if (indentScanner.hasCodeAfter(closeBraceIdx, lineInfo))
				{
					shouldIndent = true;
				}
			}
			if (shouldIndent) { return indentScanner.tryScopeHook(token); }
		} else if (preferences.isBeginStyleThree() && token.isFirstOnLine() && token.getType() == 4 && "{".equals(token.getText()))
		{
			CFChunk chunk = token.getChunk();
			if (chunk == null) { return false; }
			CFLineInfo lineInfo = chunk.getLineInfo();
			if (lineInfo == null) { return false; }

			int closeBraceIdx = lineInfo.findClosingBrace(token.getOffset() + 1, chunk);
			// Style three applies only to a "{" that starts its line and whose block is not closed
			// on that line; the answer then comes from hasLineBreakRule.
			if (closeBraceIdx == -1) { return indentScanner.hasLineBreakRule(token); }
		}
		return false;
	}

	@Override
	public boolean getLineIndent(CFToken token)
	{
		// The stop set is built on the first call and reused afterwards.
		if (stopChars == null)
		{
			stopChars = new HashSet<Character>();
			stopChars.add('{');
			stopChars.add(';');
		}
		CFLineInfo lineInfo = model.getLineInfo(token.getLine());
		if (lineInfo != null)
		{
			// A line ending in '{' or ';', or consisting only of "<'", yields false; every other
			// line, including one with no line info, yields true.
			if (lineInfo.endsWithAny(stopChars)) { return false; }
			String line = lineInfo.getText();
			if (line != null)
			{
				String stripped = line.trim();
				if ("<'".equals(stripped)) { return false; }
			}
		}
		return true;
	}
}
