/*
 * Indentation layer of the scanner chain: for every token outside a preprocessor region it calls
 * the delegate's indentToken, unless a subclass switches to the alternate layout. It remembers the
 * last token added outside such a region, so isIndentable can judge a token by what came before
 * it. chunkAdded resets the indent level to zero at partition chunks opening with "<'" or closing
 * with "'>". hasLineBreakRule finds where the statement ends in the chunk text and asks the
 * delegate whether code follows that point.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public class ECFIndentScanner extends ECFScopeScanner implements ICFIndentScannerImpl
{
	private CFIndentScanner	indentScanner;
	private CFToken			lastToken;

	public ECFIndentScanner(CFModel model)
	{
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner delegate)
	{
		super.setDelegate(delegate);
		// The delegate must be a CFIndentScanner or this cast throws ClassCastException.
		this.indentScanner = (CFIndentScanner) delegate;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy)
	{
		super.setStrategy(strategy);
		// A new strategy starts a new pass, so the remembered token is cleared and the next token
		// is treated as having no predecessor.
		lastToken = null;
	}

	@Override
	public void chunkAdded(CFChunk chunk)
	{
		super.chunkAdded(chunk);
		if (chunk == null)
		{
			return;
		}
		String line = chunk.getText();
		CFPartition partition = chunk.getPartition();
		if (partition == null)
		{
			return;
		}
		// The level resets only for a partition's first chunk that starts a line and begins with
		// "<'", or its last such chunk beginning with "'>".
		if (partition.isFirstChunk(chunk) && chunk.isFirstInLine() && line.startsWith("<'"))
		{
			indentScanner.setLevel(0);
		}
		if (partition.isLastChunk(chunk) && chunk.isFirstInLine() && line.startsWith("'>"))
		{
			indentScanner.setLevel(0);
		}
	}

	@Override
	public void processToken(CFToken token)
	{
		super.processToken(token);
		if (usesAlternateLayout())
		{
			return;
		}

		if (isActive())
		{
			return;
		}
		indentScanner.indentToken(token);
	}

	@Override
	public void tokenAdded(CFToken token)
	{
		super.tokenAdded(token);
		if (isActive())
		{
			return;
		}
		// Only tokens added outside a preprocessor region are remembered as the previous token.
		this.lastToken = token;
	}

	@Override
	public CFToken getParamStart(CFToken token)
	{
		return token;
	}

	@Override
	public boolean isIndentable(CFToken token)
	{
		if (token == null)
		{
			return false;
		}
		if (token.isInExpansion())
		{
			return false;
		}
		// A type 4 token starting with ';' or ',' is never indentable, whatever precedes it.
		if (token.getType() == 4)
		{
			char c = token.getText().charAt(0);
			if (';' == c || ',' == c)
			{
				return false;
			}
		}
		// Otherwise the token is indentable in any of these cases: there is no previous token; the
		// previous token is type 3; the previous token is type 4 starting with one of '{', '}',
		// ';', ',' or '('; or the token itself is type 4 starting with whitespace, '{', '}' or
		// ')'.
		if (lastToken == null)
		{
			return true;
		}
		if (lastToken.getType() == 3)
		{
			return true;
		}
		if (isPartitionEnd(lastToken))
		{
			return true;
		}
		if (isBreakToken(token))
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean hasLineBreakRule(CFToken token)
	{
		if (token == null)
		{
			return false;
		}
		// A type 4 token starting with one of '{', '}', ';', ',' or '(' never has a line-break
		// rule.
		if (isPartitionEnd(token))
		{
			return false;
		}
		CFChunk chunk = token.getChunk();
		if (chunk == null) { return false; }

		CFLineInfo lineInfo = chunk.getLineInfo();

		if (lineInfo == null) { return false; }

		// Example: chunk at position 40 with text "{foo;" and token offset 0. The scan starts at
		// index 1, skips "foo", and finds ';' at index 4, so it returns the absolute position
		// 40+4+1 = 45 for the delegate to check.
		int rest = findStatementEnd(chunk, token.getOffset() + 1);
		if (indentScanner.hasCodeAfter(rest, lineInfo))
		{
			return true;
		}
		return false;
	}

	/*********************************** Low-level helper functions ***************************************/

	private boolean isBreakToken(CFToken token)
	{
		if (token == null)
		{
			return false;
		}
		if (token.getType() == 4)
		{
			char ch = token.getText().charAt(0);
			return isBreakChar(ch);
		}
		return false;
	}

	private boolean isBreakChar(char ch)
	{
		if (Character.isWhitespace(ch))
		{
			return true;
		}
		if ('{' == ch || '}' == ch || ')' == ch)
		{
			return true;
		}
		return false;
	}

	private boolean isPartitionEnd(CFToken token)
	{
		if (token == null)
		{
			return false;
		}
		if (token.getType() == 4)
		{
			char ch = token.getText().charAt(0);
			return isStatementChar(ch);
		}
		return false;
	}

	private boolean isStatementChar(char ch)
	{
		if ('{' == ch || '}' == ch || ';' == ch || ',' == ch || '(' == ch)
		{
			return true;
		}
		return false;
	}

	private int findStatementEnd(CFChunk chunk, int startOffset)
	{
		String line = chunk.getText();
		// Break characters end the statement before themselves and statement characters after
		// themselves. '{' and '}' are in both sets, and the break test is checked first, so they
		// end it before. With no match, the end of the chunk text is returned.
		for (int i = startOffset; i < line.length(); i++)
		{
			char ch = line.charAt(i);
			if (isBreakChar(ch))
			{
				return chunk.getPosition() + i;
			} else if (isStatementChar(ch))
			{
				return chunk.getPosition() + i + 1;
			}
		}
		return chunk.getPosition() + line.length();
	}

	@Override
	public boolean handlesToken(CFToken token)
	{
		return false;
	}

	@Override
	public boolean isSameLineElseRule(CFToken token)
	{
		return false;
	}

	@Override
	public void adjustForToken(CFToken token)
	{
	}

	@Override
	public boolean isParamScanEnabled()
	{
		return false;
	}

}
