/*
 * Tracks block structure by pushing and popping scopes on a CFScopeScanner delegate. Braces,
 * parentheses and brackets open and close scopes, and "if", "else", "case" and a ':' after case
 * push flagged scopes. Two flags are set in tokenAdded and cleared by any token not of type 3, 30
 * or 40. One records that the last such token was ';' or '{'; the other records a '}' while an
 * "if" scope is on top. processToken uses these flags to decide whether a keyword opens a scope.
 * Nothing is done inside preprocessor regions.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public class ECFScopeScanner extends ECFPreprocScanner
{

	protected CFPreferences		preferences;
	protected int				tabWidth;
	private CFScopeScanner		scopeScanner;
	private boolean				afterTerminator;
	private boolean				afterIfBlock;

	public ECFScopeScanner(CFModel model)
	{
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner delegate)
	{
		super.setDelegate(delegate);
		// The delegate must be a CFScopeScanner or this cast throws ClassCastException.
		this.scopeScanner = (CFScopeScanner) delegate;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy)
	{
		super.setStrategy(strategy);
		// Preferences and the viewer configuration come from the strategy, so setStrategy must run
		// before tokens are processed.
		preferences = strategy.getPreferences();
		DVTSourceViewerConfiguration cImpl = strategy.getSourceViewerConfiguration();
		tabWidth = preferences.getLineWrapThreshold(cImpl.isFoldingEnabled());
	}


	/************************ Event handlers ***********************************/

	@Override
	public void onKeyword(CFToken token)
	{
		super.onKeyword(token);
		if (isActive())
		{
			return;
		}
		if (token == null)
		{
			return;
		}
		if (token.getType() != 3 && token.getType() != 30 && token.getType() != 40)
		{
			if (token.getType() == 2 && afterIfBlock && "else".equals(token.getText()))
			{
				// the if-block just ended and this token is its else
				return;
			}
			// Any token not of type 3, 30 or 40 pops the delegate's marked scopes, passing whether
			// the token starts its line.
			scopeScanner.popMarkedScopes(token.isFirstOnLine());
			return;
		}
	}

	@Override
	public void processToken(CFToken token)
	{
		super.processToken(token);
		if (isActive())
		{
			return;
		}
		if (token == null)
		{
			return;
		}
		switch (token.getType())
		{
			case 2:
				if ("if".equals(token.getText()))
				{
					// Calls this class's private trackDefine, which handles "if"; the private
					// method of the same name in ECFPreprocScanner is not reached from here.
					trackDefine(token);
				} else if ("else".equals(token.getText()))
				{
					isPartitionEnd(token);
				} else if ("case".equals(token.getText()))
				{
					isPartitionStart(token);
				}
				break;
			case 4:
				String s = token.getText();
				// Only single-character type 4 tokens are dispatched; longer type 4 tokens change
				// no scope.
				if (s.length() == 1)
				{
					switch (s.charAt(0))
					{
						case '{':
							handleOpenBrace(token);
							break;
						case '}':
							handleCloseBrace(token);
							break;
						case '(':
							scopeScanner.openBrace(token);
							break;
						case ')':
							scopeScanner.closeBrace(token);
							break;
						case '[':
							scopeScanner.openBracket(token);
							break;
						case ']':
							scopeScanner.closeBracket(token);
							break;
						case ':':
							handleColon(token);
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void tokenAdded(CFToken token)
	{
		super.tokenAdded(token);
		if (isActive())
		{
			return;
		}

		// Type 3, 30 and 40 tokens leave both flags unchanged, so the flags carry across them to
		// the next other token.
		if (token.getType() != 3 && token.getType() != 30 && token.getType() != 40)
		{
			afterTerminator = false;
			afterIfBlock = false;
		}

		if (token.getType() == 4)
		{
			String s = token.getText();
			if (s == null || s.isEmpty())
			{
				return;
			}
			switch (s.charAt(0))
			{
				case '}':
					CFScope scope = scopeScanner.peekScope();
					// A '}' sets afterIfBlock only when the delegate's top scope is named "if".
					if (scope != null && "if".equals(scope.getName()))
					{
						afterIfBlock = true;
					}
					break;
				case ';':
				case '{':
					afterTerminator = true;
					break;
			}
		}
	}


	/************* Helper handler methods **************************/

	public void handleOpenBrace(CFToken token)
	{
		CFScope scope = scopeScanner.peekScope();
		// Inside a braced scope the new '{' scope adds no indent; elsewhere it indents.
		if (scope != null && scope.isBraced())
		{
			scopeScanner.pushScope(token, "{", CFScope.FLAG_OFF, CFScope.NONE);
		} else
		{
			scopeScanner.pushScope(token, "{", CFScope.FLAG_OFF, CFScope.INDENT);
		}
	}

	public void handleCloseBrace(CFToken token)
	{
		scopeScanner.closeStatement(token, null);
	}

	private void trackDefine(CFToken token)
	{
		// An "if" after ';' or '{' opens an indented, flagged scope. Otherwise, with an "else"
		// scope on top, an "if" on that scope's line renames it to "if" so "else if" stays one
		// level, while an "if" on a later line pushes a new scope. All other cases push nothing.
		if (afterTerminator)
		{
			scopeScanner.pushScope(token, "if", CFScope.FLAG_ON, CFScope.INDENT);
		} else
		{
			CFScope scope = scopeScanner.peekScope();
			if (scope != null && "else".equals(scope.getName()))
			{
				if (scopeScanner.isOnScopeLine(token))
				{
					scope.setName("if");
					return;
				}
				scopeScanner.pushScope(token, "if", CFScope.FLAG_ON, CFScope.INDENT);
			}
		}
	}

	private void isPartitionEnd(CFToken token)
	{
		// Only after an if-block: a marked top scope is popped first, then the "else" scope is
		// pushed.
		if (afterIfBlock)
		{
			CFScope scope = scopeScanner.peekScope();
			if (scope != null && scope.isMarked())
			{
				scopeScanner.popScope(token.isFirstOnLine());
			}

			scopeScanner.pushScope(token, "else", CFScope.FLAG_ON, CFScope.INDENT);
		}
	}

	private void isPartitionStart(CFToken token)
	{
		// "case" opens a scope only when the preceding counted token was ';' or '{'.
		if (afterTerminator)
		{
			scopeScanner.pushScope(token, "case", CFScope.FLAG_ON, CFScope.INDENT);
		}
	}

	private void handleColon(CFToken token)
	{
		CFScope scope = scopeScanner.peekSecondScope();
		if (scope == null)
		{
			return;
		}
		// A ':' pushes a flagged ":" scope only when the second scope from the top is named
		// "case".
		if ("case".equals(scope.getName()))
		{
			scopeScanner.pushScope(token, ":", CFScope.FLAG_ON, CFScope.INDENT);
		}
	}

}
