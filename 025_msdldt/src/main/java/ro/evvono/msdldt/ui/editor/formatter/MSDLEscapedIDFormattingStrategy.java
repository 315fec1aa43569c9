package ro.evvono.msdldt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

public class MSDLEscapedIDFormattingStrategy extends DVTBaseLiteralFormattingStrategy {
	
	public MSDLEscapedIDFormattingStrategy(
			MSDLSourceViewerConfiguration svc,
			CFPreferences formatPreferences) {
		super(svc, formatPreferences);
	}

	@Override
	protected List<CFToken> tokenizeChunk(CFModel model, CFChunk chunk) {
		List<CFToken> result = new ArrayList<CFToken>();
		
		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) return result;
		
		//Buffer where we will preserve the whitespaces at the end
		DVTStringBuilder trailingWS = new DVTStringBuilder();
		//Calculate the trailing whitespaces
		String chunkValue = chunk.getText();
		int trailingWSOffset = 0;
		// Scans back from the end; trailingWSOffset ends on the last non-blank character, or -1 if
		// the chunk is all whitespace.
		for( trailingWSOffset = chunkValue.length() - 1 ; trailingWSOffset >= 0; trailingWSOffset-- ) {
			char c = chunkValue.charAt( trailingWSOffset );
			if( Character.isWhitespace( c ) ) {
				trailingWS.prepend( c );
			} else {
				//stop at the first non-whitespace
				break;
			}
		}
		//A single space right after the escaped id is kept as part of the literal,
		//so it is removed from the trailing whitespace
		if( trailingWS.getCharCount() != 0 && trailingWS.getFirstChar() == ' ' ) {
			trailingWS.removeFirstChar();
		}

		//the trailing whitespace token starts where the literal ends
		int literalLength = chunkValue.length() - trailingWS.getCharCount();

		//create a literal token that will define the escaped id minus the trailing whitespace
		CFToken literalToken = new CFToken(chunk, 20, chunk.getText().substring(0, literalLength), 0,
				chunk.isFirstInLine() || lineInfo.isBlankBefore(chunk) );
		result.add( literalToken );
		
		if( trailingWS.getCharCount() != 0 ) {
			//create a whitespace token that will define the whitespaces
			CFToken wsToken = new CFToken( chunk, 3, trailingWS.toString(), literalLength, false ); 
			result.add( wsToken );
		}
		
		return result;
	}
}
