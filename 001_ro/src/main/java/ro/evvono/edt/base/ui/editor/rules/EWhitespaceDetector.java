/*
 * Accepts every character that Character.isWhitespace accepts, so line delimiters and tabs count
 * as whitespace too.
 */
package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Detects whitespace characters.
 *
 */
public class EWhitespaceDetector implements IWhitespaceDetector {

  @Override
  public boolean isWhitespace(char c)
	{
		return Character.isWhitespace(c);
	}
}
