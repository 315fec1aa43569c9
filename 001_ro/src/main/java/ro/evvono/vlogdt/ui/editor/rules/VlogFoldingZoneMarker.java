package ro.evvono.vlogdt.ui.editor.rules;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.vlogdt.ui.editor.VlogCodeScanner;

/**
 * Marks the matching {} for the folding zones.
 */
public class VlogFoldingZoneMarker implements IRule {

	// if documents has more lines will not search for folding zones
	/** 
	 * The maximum number of lines for which the search folding will be active.
	 */
	private int maxLines;
			
	/**
	 * 
	 * @param maxLines Maximum lines of written code for which the folding zones search will be active.
	 */
	public VlogFoldingZoneMarker( int maxLines ) {
		this.maxLines = maxLines;
	}

	/**
	 * From the IRule interface
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		return detectZone( (VlogCodeScanner)scanner, maxLines!=0 );
	}
	
	/**
	 * Records a folding position for each curly brace.
	 * 
	 * @return The token for this detector.
	 */
	public IToken detectZone( VlogCodeScanner scanner, boolean enabled ){
		try {

			IDocument doc = scanner.getDocument();
			
			// Documents at or over the limit are skipped; a limit of 0 skips all of them.
			if( doc.getNumberOfLines() < maxLines ){
			
				char c = (char) scanner.read();
				// Every single brace is recorded, unlike the comment rule which needs doubled
				// braces.
				if(enabled && (c == '{' || c == '}')) {
					int offset = scanner.getCurrentOffset()-1;
					if (doc.containsPositionCategory("__dvt_folding_position")&& 
						!doc.containsPosition("__dvt_folding_position", offset, 1)) {
							doc.addPosition("__dvt_folding_position", 
									new DVTFoldingPosition(offset,1,c));
					}
					// The brace is always unread and UNDEFINED returned, so recording positions
					// never consumes text and other rules still tokenize it.
					scanner.unread();
					return Token.UNDEFINED;
				} 
				else {
					scanner.unread();
					return Token.UNDEFINED;
				}
				
			}
			
		}catch(Exception e){
		}
		return Token.UNDEFINED;
	}

	/**
	 * 
	 * @param maxLines
	 */
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}
}
