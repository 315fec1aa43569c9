/*
 * Base of the scanner chain. It forwards setup, chunk, keyword and token events to a delegate that
 * must be set first. In tokenAdded it also tracks whether the stream is inside a preprocessor
 * region, which isActive exposes and which the subclasses check to return early. A region starts
 * at a "#define" token, or at the first qualifying token after "define". It ends at a type 3 token
 * containing a newline at bracket depth zero, unless the chunk ends in a backslash.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFPreprocScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public class ECFPreprocScanner extends CFTokenScanner implements ICFPreprocScannerImpl
{

	private boolean			inPreproc;
	private CFTokenScanner	delegate;
	private boolean			inDefine;
	private int				parenDepth;

	public ECFPreprocScanner(CFModel model)
	{
		super(model);
	}

	public void setDelegate(CFTokenScanner delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy)
	{
		super.setStrategy(strategy);
		// setDelegate must be called before setStrategy, since the delegate is used here without a
		// null check.
		delegate.setStrategy(strategy);
	}

	@Override
	public void chunkAdded(CFChunk chunk)
	{
		super.chunkAdded(chunk);
		delegate.chunkAdded(chunk);
	}

	@Override
	public void processChunk(CFChunk chunk)
	{
		super.processChunk(chunk);
		delegate.processChunk(chunk);
	}

	@Override
	public void onKeyword(CFToken token)
	{
		super.onKeyword(token);
		delegate.onKeyword(token);
	}

	@Override
	public void processToken(CFToken token)
	{
		super.processToken(token);
		delegate.processToken(token);
	}

	@Override
	public void tokenAdded(CFToken token)
	{
		super.tokenAdded(token);
		delegate.tokenAdded(token);
		// The delegate sees this token with the region state from before it. Subclasses call this
		// method first, so they see the updated state.
		trackDefine(token);
	}

	private void trackDefine(CFToken token)
	{
		// After "define", these tokens leave the define pending: types 3, 30 and 40, and "<'"/"'>"
		// partition-boundary tokens. A type 2 token starting with "<" cancels it. Any other token
		// opens the region and is then counted by the bracket tracking below.
		if (inDefine)
		{
			if (token.getType() == 3 || token.getType() == 30 || token.getType() == 40)
			{
				return;
			} else if (isPartitionEnd(token) || isPartitionStart(token))
			{
				return;
			} else if (token.getType() == 2 && token.getText().startsWith("<"))
			{
				inDefine = false;
				return;
			}
			inPreproc = true;
			parenDepth = 0;
			inDefine = false;
		}
		if (inPreproc)
		{
			if (token.getType() == 4)
			{
				if (token.getText() != null && !token.getText().isEmpty())
				{
					char ch = token.getText().charAt(0);
					if ('{' == ch || '(' == ch || '[' == ch)
					{
						// Example: "(a[1])" raises the depth to 2 and back to 0; a newline seen
						// while the depth is above zero does not end the region.
						parenDepth++;
					} else if ('}' == ch || ')' == ch || ']' == ch)
					{
						parenDepth--;
					}
				}
			} else if (token.getType() == 3 && parenDepth == 0)
			{
				if (token.getText().contains("\n"))
				{
					// a trailing backslash continues the line
					if (!token.getChunk().getText().trim().endsWith("\\"))
					{
						inPreproc = false;
					}
				}
			}
		} else
		{
			if (token.getType() == 2)
			{
				String tok = token.getText();
				if ("define".equals(tok))
				{
					inDefine = true;
				}
				if ("#define".equals(tok))
				{
					inPreproc = true;
				}
			}
		}
	}

	/*********************** ICFPreprocScannerImpl interface methods **************************/

	@Override
	public boolean isActive()
	{
		return inPreproc;
	}


	private boolean isPartitionEnd(CFToken token)
	{
		if (token == null)
		{
			return false;
		}
		// True only for a token that is first on its line, in its partition's last chunk, where
		// that chunk starts a line and begins with "'>".
		if (!token.isFirstOnLine())
		{
			return false;
		}
		CFChunk chunk = token.getChunk();
		if (chunk == null) { return false; }
		String line = chunk.getText();

		CFPartition partition = chunk.getPartition();

		if (partition == null) { return false; }
		if (!partition.isLastChunk(chunk))
		{
			return false;
		}
		if (chunk.isFirstInLine() && line.startsWith("'>"))
		{
			return true;
		}
		return false;
	}

	private boolean isPartitionStart(CFToken token)
	{
		if (token == null)
		{
			return false;
		}
		if (!token.isFirstOnLine())
		{
			return false;
		}
		CFChunk chunk = token.getChunk();
		if (chunk == null) { return false; }
		String line = chunk.getText();

		CFPartition partition = chunk.getPartition();
		if (partition == null) { return false; }

		if (!partition.isFirstChunk(chunk))
		{
			return false;
		}
		// Mirrors isPartitionEnd for the partition's first chunk beginning with "<'".
		if (chunk.isFirstInLine() && line.startsWith("<'"))
		{
			return true;
		}
		return false;
	}

}
