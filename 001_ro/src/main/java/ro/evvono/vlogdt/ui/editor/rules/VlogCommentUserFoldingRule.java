package ro.evvono.vlogdt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.vlogdt.ui.editor.VlogCommentScanner;

/**
 * A rule for handling the markers for user defined folding zones.
 */
public class VlogCommentUserFoldingRule implements IRule {

	/** Token to return for this rule */
	private IToken matchToken;
	
	/** A buffer. */
	private StringBuilder buffer = new StringBuilder();
	
	/** Documents with this many lines or more are not searched for folding markers; 0 disables the search. */
	private int maxLines;

	/**
	 * Creates a user folding rule.
	 * 
	 * @param matchingToken
	 *            the token to return for this rule
	 * @param maxLines
	 *            the line limit for the folding marker search
	 * @pre matchingToken!=null
	 */
	public VlogCommentUserFoldingRule(IToken matchingToken, int maxLines) {
		Assert.isNotNull(matchingToken);
		this.matchToken = matchingToken;
		this.maxLines = maxLines;
	}
	
	/**
	 * Detects the {{ / }} and #region / #endregion folding markers.
	 * 
	 * @param scanner the comment scanner
	 * @param enabled whether folding positions are recorded
	 * @return the match token for a folding marker, otherwise {@link Token#UNDEFINED}
	 */
	public IToken detectFolding(VlogCommentScanner scanner, boolean enabled) {
		try {
			IDocument doc = scanner.getDocument();
			
			// The limit is strict, so with maxLines 0 no document passes and the rule never
			// consumes input.
			if( doc.getNumberOfLines() < this.maxLines ){
		
				int c = scanner.read();
				
				// The whole run is read before deciding, so "{{{{" is rejected as a unit instead
				// of matching its first two braces.
				if (c == '{' || c == '}') {	// collect a run of curly braces
					
					buffer.setLength(0);
					do {
						buffer.append((char) c);
						c = scanner.read();
					} 
					while( c!=ICharacterScanner.EOF && (c == '{' || c == '}') );
					
					// The loop always reads one character past the run, which is given back here.
					scanner.unread();
					
					// only {{ / {{{ or }} / }}} are folding markers
					
					String fold = buffer.toString();
					boolean isFoldOpen = ( fold.equals("{{{") || fold.equals("{{"));
					boolean isFoldClose = ( fold.equals("}}}") || fold.equals("}}"));
					
					if( (enabled) && (isFoldOpen || isFoldClose) ){
						// The position is anchored on the last marker character, one before the
						// scanner offset.
						int offset = scanner.getCurrentOffset()-1;
						// The containsPosition check keeps rescans of the same text from adding
						// duplicate folding positions.
						if (doc.containsPositionCategory("__dvt_folding_position")&& 
								!doc.containsPosition("__dvt_folding_position", offset, 1)) {
								doc.addPosition("__dvt_folding_position",
										new DVTFoldingPosition(offset, 1, DVTFoldingPosition.Type.USERDEF_BRACKET,
												isFoldOpen? DVTFoldingPosition.SubType.START : DVTFoldingPosition.SubType.END ));
						}
						// A marker is claimed even when the folding category is absent, so
						// highlighting does not depend on folding.
						return matchToken;
					}
					else {
						// On no match every collected character is pushed back, leaving the
						// scanner where it started.
						scanner.unreadChars(buffer.length());
						return Token.UNDEFINED;
					}
				}
				else if (c == '#') {
					// check for #region or #endregion
					buffer.setLength(0);
					do {
						buffer.append((char) c);
						c = scanner.read();
					}
					while( c!=ICharacterScanner.EOF && (c=='e' || c=='g' || c=='i' || c=='o' || c=='n' || c=='d' || c=='r') );

					scanner.unread();
					
					// if not `region` or `endregion` there is no match
					
					String region = buffer.toString();
					boolean isRegionOpen = region.equals("#region");
					boolean isRegionClosed = region.equals("#endregion");
					
					if( enabled && (isRegionOpen || isRegionClosed)  ){
						int offset = scanner.getCurrentOffset()-1;
						if (doc.containsPositionCategory("__dvt_folding_position") && 
								!doc.containsPosition("__dvt_folding_position", offset, 1)) {
								
								doc.addPosition("__dvt_folding_position", 
										new DVTFoldingPosition(offset, 1, DVTFoldingPosition.Type.USERDEF_REGION, 
												isRegionOpen ? DVTFoldingPosition.SubType.START : DVTFoldingPosition.SubType.END));
						}						
						return matchToken;
					}
					else {
						scanner.unreadChars(buffer.length());
						return Token.UNDEFINED;
					}
				}
				
				// Gives back the single character read when it starts neither marker kind.
				scanner.unread();
			}
		}
		catch( Exception ex ){}
		return Token.UNDEFINED;
	}

	/*
	 * @see IRule#evaluate(ICharacterScanner)
	 */
	@Override
	@SuppressWarnings("cast")
	public IToken evaluate(ICharacterScanner scanner) {
		// The scanner must be a VlogCommentScanner; any other type fails the cast before detection
		// starts.
		return detectFolding( (VlogCommentScanner)scanner, maxLines !=0 );
	}
	
	/**
	 * Set when to stop and not parse the file for folding zones.
	 * If 0 will not parse at all
	 */
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

}
