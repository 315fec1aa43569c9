package ro.evvono.vlogdt.ui.editor.rules;

import java.util.HashSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.vlogdt.ui.editor.VlogCodeScanner;

/**
 * Rule for preprocessor keywords.
 */
public class VlogPreprocessRule implements IRule {
	
	/** Token to return for this rule */
	private IToken definedToken;
	
	/** Token to return for methodology macros (`ovm_, `uvm_, `avm_, `vmm_) */
	private IToken macroToken;
	
	/** Token to return for a regular word */
	private IToken otherToken;
	
	/** Directives given to the constructor, shared by all instances */
	private static HashSet<String> definedMacros = new HashSet<String>();
		
	/** A buffer. */
	private StringBuilder buffer = new StringBuilder();
	
	/** The maximum document length (in lines) for which the folding will be processed. */
	private int maxLines = 0;
	
	/**
	 * Constructor that sets the token to use when the rule is successful.
	 */
	public VlogPreprocessRule( String definedMacros[], IToken matchToken, IToken macroToken, IToken definedMacroToken, int maxLines ){
		Assert.isNotNull(matchToken);
		Assert.isNotNull(definedMacros);
		definedToken = matchToken;
		this.macroToken = macroToken;
		this.otherToken = definedMacroToken;
		
		// Names are added to a static set, so macros from every instance are matched by all
		// instances.
		for( int i=0; i<definedMacros.length; i++ )
			VlogPreprocessRule.definedMacros.add(definedMacros[i]);
		
		this.maxLines = maxLines;
	}

	/**
	 * Evaluate method for this rule. Aims to find the preprocessor directives and
	 * to mark the conditional blocks for folding.
	 * 
	 * @return The token for this rule.
	 */
	@Override
	@SuppressWarnings("cast") 
	public IToken evaluate(ICharacterScanner scanner) {

		try {
			int c = scanner.read();

			// the directive
			if ((char) c == '#') {
				buffer.setLength(0); // reset buffer
				do {
					buffer.append((char) c);
					c = scanner.read();
					// check for ' ' after '#'
					while( c!=ICharacterScanner.EOF && buffer.length()==1 && Character.isWhitespace( c ) ){	//skip whitespace
						c = scanner.read();
					}
				} while(( c!=ICharacterScanner.EOF ) && Character.isJavaIdentifierPart((char) c));
				// Returns the terminating character that ended the identifier.
				scanner.unread();

				String def = buffer.toString();
				
				// detect the block around #if .. #else .. #endif
				// mark directives #if #else and #endif in order to have the correct folding
				IDocument doc = ((VlogCodeScanner) scanner).getDocument();
				if( maxLines!=0 && doc.getNumberOfLines()<maxLines ){
				
					if( def.equals("#ifdef") || def.equals("#ifndef") || def.equals("#if")){
						// The start marker sits on the '#' itself, found by stepping back the
						// directive length.
						int offset = ((VlogCodeScanner)scanner).getCurrentOffset()-def.length();
						if (doc.containsPositionCategory("__dvt_folding_position")&&
								!doc.containsPosition("__dvt_folding_position", offset, 1)) {
								doc.addPosition("__dvt_folding_position", 
										new DVTFoldingPosition( offset,1,DVTFoldingPosition.Type.IFDEF, DVTFoldingPosition.SubType.START));
						}
					}
					if( def.equals("#endif") ){
						int offset = ((VlogCodeScanner)scanner).getCurrentOffset()-1;
						if (doc.containsPositionCategory("__dvt_folding_position")&&
								!doc.containsPosition("__dvt_folding_position", offset, 1)) {
								doc.addPosition("__dvt_folding_position", 
										new DVTFoldingPosition( offset,1,DVTFoldingPosition.Type.IFDEF, DVTFoldingPosition.SubType.END));
						}
					}
					// An else branch both closes the previous region one character earlier and
					// opens a new one, so each branch folds separately.
					if( def.equals("#else") || def.equals("#elif")){
						int offset = ((VlogCodeScanner)scanner).getCurrentOffset()-1;
						if (doc.containsPositionCategory("__dvt_folding_position")&&
								!doc.containsPosition("__dvt_folding_position", offset, 1)) {
							
								doc.addPosition("__dvt_folding_position", 
										new DVTFoldingPosition(
												offset-1,
												1,
												DVTFoldingPosition.Type.IFDEF,
												DVTFoldingPosition.SubType.END, DVTFoldingPosition.ELSEIF
										));
								
								doc.addPosition("__dvt_folding_position", 
										new DVTFoldingPosition(
												offset,
												1,
												DVTFoldingPosition.Type.IFDEF,
												DVTFoldingPosition.SubType.START, DVTFoldingPosition.ELSEIF 
										));
						}
					}
				}
				// Directive keywords get the token even when folding is off or the document is too
				// large.
				if (def.equals("#define") || 
					def.equals("#ifdef") || def.equals("#ifndef") || def.equals("#if") 
					|| def.equals("#else") || def.equals("#elif") || def.equals("#endif")) {
						return definedToken;
				} 
				else if( buffer.length()>1 ){ // unread everything after the '#'
					((DVTBaseScanner) scanner).unreadChars( buffer.length()-1);
				}
			} 
			else if ((char) c == '`') { // compiler directive or macro
				buffer.setLength(0); // reset buffer
				do {
					buffer.append((char) c);
					c = scanner.read();
					// check for ' ' after '`'
					while( c!=ICharacterScanner.EOF && buffer.length()==1 && Character.isWhitespace( c ) ){	//skip whitespace
						c = scanner.read(); 
					}
				} while( c!=ICharacterScanner.EOF && Character.isJavaIdentifierPart((char) c) );
				scanner.unread();
				String def = buffer.toString();
				String defLowerCase = def.toLowerCase();

				// check for methodology macros: `ovm_, `uvm_, `avm_, `vmm_
				if (defLowerCase.length() > 4
						&& defLowerCase.charAt(0) == '`'
						&& defLowerCase.charAt(4) == '_'
						&& (defLowerCase.charAt(3) == 'm' && ((defLowerCase.charAt(2) == 'v' && (defLowerCase.charAt(1) == 'o' || defLowerCase.charAt(1) == 'u' || defLowerCase.charAt(1) == 'a')) || (defLowerCase.charAt(2) == 'm' && defLowerCase.charAt(1) == 'v'))) ) {
					
					// Methodology macros return before folding checks, so they never create
					// folding positions.
					return macroToken;
				}
				else {

					// detect the block around `ifdef .. `else .. `endif
					// mark directives `ifdef `else and `endif in order to have the correct folding
					IDocument doc = ((VlogCodeScanner) scanner).getDocument();
					if( maxLines!=0 && doc.getNumberOfLines()<maxLines ){
					
						if( def.equals("`ifdef") || def.equals("`ifndef")){
							// As with '#', whitespace skipped after the backtick is not counted,
							// so with "` ifdef" the offset lands after the backtick.
							int offset = ((VlogCodeScanner)scanner).getCurrentOffset()-def.length();
							if (doc.containsPositionCategory("__dvt_folding_position")&&
									!doc.containsPosition("__dvt_folding_position", offset, 1)) {
									doc.addPosition("__dvt_folding_position", 
											new DVTFoldingPosition( offset, 1,DVTFoldingPosition.Type.IFDEF, DVTFoldingPosition.SubType.START));
							}
						}
						if( def.equals("`endif") ){
							int offset = ((VlogCodeScanner)scanner).getCurrentOffset()-1;
							if (doc.containsPositionCategory("__dvt_folding_position")&&
									!doc.containsPosition("__dvt_folding_position", offset, 1)) {
									doc.addPosition("__dvt_folding_position", 
											new DVTFoldingPosition( offset,1,DVTFoldingPosition.Type.IFDEF, DVTFoldingPosition.SubType.END));
							}
						}
						if( def.equals("`else") || def.equals("`elsif")){
							int offset = ((VlogCodeScanner)scanner).getCurrentOffset()-1;
							if (doc.containsPositionCategory("__dvt_folding_position")&&
									!doc.containsPosition("__dvt_folding_position", offset, 1)) {
								
									doc.addPosition("__dvt_folding_position", 
											new DVTFoldingPosition(
													offset-1,
													1,
													DVTFoldingPosition.Type.IFDEF,
													DVTFoldingPosition.SubType.END, DVTFoldingPosition.ELSEIF
											));
									
									doc.addPosition("__dvt_folding_position", 
											new DVTFoldingPosition(
													offset,
													1,
													DVTFoldingPosition.Type.IFDEF,
													DVTFoldingPosition.SubType.START, DVTFoldingPosition.ELSEIF 
											));
							}
						}
					}
					
					// default keyword
					if (definedMacros.contains(def)) {
						return definedToken;
					} 
					else {
						return otherToken;
					}
				}
			}
			// Reached only when the first character is neither '#' nor a backtick.
			scanner.unread();
			
			return Token.UNDEFINED;

		}catch (Exception e) {
		}
		
		return Token.UNDEFINED;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}
}
