/*
 * Turns each expansion chunk into one literal token covering its whole text, so the formatter does
 * not split expansions. A chunk without line info produces an empty token list.
 */
package ro.evvono.msdldt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

public class MSDLExpansionFormattingStrategy extends DVTBaseLiteralFormattingStrategy {
	
	public MSDLExpansionFormattingStrategy(
			MSDLSourceViewerConfiguration svc,
			CFPreferences formatPreferences) {
		super(svc, formatPreferences);
	}

	@Override
	protected List<CFToken> tokenizeChunk(CFModel model, CFChunk chunk) {
		List<CFToken> result = new ArrayList<CFToken>();
		
		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) return result;
		
		// The token starts at offset 0 with kind code 10. The last flag is true when the chunk is
		// first in its line or the line info reports it blank before.
		CFToken literalToken = new CFToken(chunk, 10, chunk.getText(), 0,
				chunk.isFirstInLine() || lineInfo.isBlankBefore(chunk) );
		result.add( literalToken );

		return result;
	}
}
