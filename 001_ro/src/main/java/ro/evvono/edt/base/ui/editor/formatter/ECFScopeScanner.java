package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * Tracks brace, paren, bracket and if/else/case scopes, skipping preprocessor regions.
 */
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
		this.scopeScanner = (CFScopeScanner) delegate;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy)
	{
		super.setStrategy(strategy);
		preferences = strategy.getPreferences();
		DVTSourceViewerConfiguration cImpl = formattingStrategy.getConfiguration();
		// The tab width depends on the language of the configuration behind the strategy.
		tabWidth = preferences.getTabWidth(cImpl.getLanguage());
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
		// Whitespace, type 30 and type 40 tokens never start code.
		if (token.getType() != 3 && token.getType() != 30 && token.getType() != 40)
		{
			// An else right after an if-block's closing brace does not start new code, so the
			// if-block scope is kept.
			if (token.getType() == 2 && afterIfBlock && "else".equals(token.getText()))
			{
				// the if-block just ended and this token is its else
				return;
			}
			scopeScanner.onCodeStart(token.isFirstOnLine());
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
				// Despite its name, this call opens the if scope.
				if ("if".equals(token.getText()))
				{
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
				// Only one-character punctuation tokens change scopes.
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
							scopeScanner.openParen(token);
							break;
						case ')':
							scopeScanner.closeParen(token);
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

		// Any significant token clears both flags, so they only ever describe the last significant
		// token.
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
					CFScope scope = scopeScanner.currentScope();
					// afterIfBlock is set only when the current scope is still named "if" at the
					// time its '}' ends.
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
		CFScope scope = scopeScanner.currentScope();
		// A brace inside a shy block opens a soft scope; anywhere else it opens a hard scope.
		if (scope != null && scope.isShyBlock())
		{
			scopeScanner.openScope(token, "{", CFScope.NONE, CFScope.SOFT_SCOPE);
		} else
		{
			scopeScanner.openScope(token, "{", CFScope.NONE, CFScope.HARD_SCOPE);
		}
	}

	public void handleCloseBrace(CFToken token)
	{
		scopeScanner.closeScope(token, null);
	}

	private void trackDefine(CFToken token)
	{
		// An if right after ';' or '{' opens a new shy if scope.
		if (afterTerminator)
		{
			scopeScanner.openScope(token, "if", CFScope.SHY_BLOCK, CFScope.HARD_SCOPE);
		} else
		{
			CFScope scope = scopeScanner.currentScope();
			if (scope != null && "else".equals(scope.getName()))
			{
				// Otherwise, an "else if" may join the open else scope by renaming it to "if"
				// instead of nesting.
				if (scopeScanner.canJoinScope(token))
				{
					scope.setName("if");
					return;
				}
				scopeScanner.openScope(token, "if", CFScope.SHY_BLOCK, CFScope.HARD_SCOPE);
			}
		}
	}

	private void isPartitionEnd(CFToken token)
	{
		if (afterIfBlock)
		{
			CFScope scope = scopeScanner.currentScope();
			if (scope != null && scope.isOpen())
			{
				// The finished if-block's shy scope is popped before the else scope opens.
				scopeScanner.popShyScope(token.isFirstOnLine());
			}

			scopeScanner.openScope(token, "else", CFScope.SHY_BLOCK, CFScope.HARD_SCOPE);
		}
	}

	private void isPartitionStart(CFToken token)
	{
		if (afterTerminator)
		{
			scopeScanner.openScope(token, "case", CFScope.SHY_BLOCK, CFScope.HARD_SCOPE);
		}
	}

	private void handleColon(CFToken token)
	{
		CFScope scope = scopeScanner.enclosingScope();
		if (scope == null)
		{
			return;
		}
		// A colon opens a nested shy scope only when the enclosing scope is a case.
		if ("case".equals(scope.getName()))
		{
			scopeScanner.openScope(token, ":", CFScope.SHY_BLOCK, CFScope.HARD_SCOPE);
		}
	}

}
