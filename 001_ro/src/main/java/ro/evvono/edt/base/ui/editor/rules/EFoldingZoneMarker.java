package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;

/**
 * This rule detects folding zones inside the text of the editor.
 * 
 */
public class EFoldingZoneMarker implements IRule {
	private int maxLines;

	public EFoldingZoneMarker(int maxLines) {
		this.maxLines = maxLines;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.ICharacterScanner)
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		// A maxLines of 0 turns off position recording.
		return markFoldingBrace((DVTBaseScanner) scanner, maxLines==0?false:true);
	}

	/**
	 * Check for {. If { or } is read in the DVTBaseScanner then we will add a new position
	 * to the "__dvt_folding_position" category of the document.
	 * @param scanner the scanner to read from
	 * @param allowFolding whether folding positions are added
	 * @return always Token.UNDEFINED
	 */
	public IToken markFoldingBrace(DVTBaseScanner scanner, boolean allowFolding) {

		IDocument document;

		try {

			document = scanner.getDocument();
			int numberOfLinesInDocument = document.getNumberOfLines();
			// allow too big files to open, just do not allow folding
			if (numberOfLinesInDocument >= maxLines) {
				return Token.UNDEFINED;
			}

			// search only if folding is allowed
			if (allowFolding) {		

				// The character is peeked and always unread, so this rule never consumes text and
				// only records positions.
				char c = (char) scanner.read();
				if (c == '{' || c == '}') {
					int offsetInDoc = scanner.getOffset() - 1;
					// add the position to document
					if (document.containsPositionCategory("__dvt_folding_position")) {
						if (!document.containsPosition("__dvt_folding_position", 
								offsetInDoc, 1)) {
							DVTFoldingPosition position = new DVTFoldingPosition(offsetInDoc, 1, c);
							document.addPosition("__dvt_folding_position", position);
						}
					}
				}
				// This also runs when EOF was read, matching the read above.
				scanner.unread();				
			}

		} catch (Exception e) {
			// do nothing.
		}
		return Token.UNDEFINED;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines=maxLines;
	}
}
