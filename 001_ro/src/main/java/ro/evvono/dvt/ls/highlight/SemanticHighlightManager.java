package ro.evvono.dvt.ls.highlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensRangeParams;
import org.eclipse.swt.custom.StyleRange;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.DVTSemanticHighlighter;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightJob;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightPosition;

/**
 * This singleton class provides methods that compute the positions that should be highlighted in a document and send the syntactic tokens to the {@link ro.evvono.dvt.ls.LanguageClientExtension} client.<br>
 * Syntactic tokens contain information about character offset, character length and character type in a document.
 *
 */
public enum SemanticHighlightManager {
	INSTANCE;
	
	/**
	 * Keyed by file path; holds style ranges for the whole file, not only the requested range. A
	 * missing entry makes the request return null. The map is a plain HashMap with no
	 * synchronization.
	 */
	public static final Map<String, List<StyleRange>> CACHED_ALL_HIGHLIGHT_POSITIONS = new HashMap<String, List<StyleRange>>();
	
	/**
	 * Computes syntactic tokens for document used in {@code SemanticTokensRangeParams.range}.<br>
	 * Computes position, length and token type (like comment, variable, etc.) for every rangle.<br>
	 * Syntactic tokens received by {@link ro.evvono.dvt.ls.LanguageClientExtension} client are received in a specific format. For every range, array of five elements is provided. Positions in document are relative to previous range, meaning that they're counted from:<br>
	 * <ul>
	 * <li><code>document start</code> if these are the positions of first range or</li>
	 * <li><code>previous range line</code> and line start if token is on another line</li>
	 * <li><code>previous range start</code> if token is on the same line</li>
	 * </ul><br><br>
	 * 
	 * Encoding of token types is defined by {@link HighlightUtils#toTokenType(String)}.
	 * @param toCancel - cancel checker
	 * @param params - the parser params
	 * @return syntactic tokens for every range position found in document
	 */
	public SemanticTokens semanticTokensRange(BooleanSupplier toCancel, SemanticTokensRangeParams params) {
		try {
			// Cancellation is polled between every expensive step and inside the loops; a
			// cancelled request always yields null rather than partial tokens.
			if (toCancel.getAsBoolean()) {
				return null;
			}
			
			String fileUri = params.getTextDocument().getUri();
			String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(fileUri);
			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
			if (editor == null) {
				return null;
			}
			
			IDocument document = editor.getDocument();
			if (!(document instanceof LSDocument)) {
				return null;
			}
			
			if (toCancel.getAsBoolean()) {
				return null;
			}
			
			IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(editor.getLanguageKind());
			if (rfProject == null) {
				return null;
			}
			DVTSemanticHighlighter<?> semanticHightlighterForEditor = HighlightUtils.INSTANCE.getSemanticHighlighter(editor);
			IRfFileDef fileDef = rfProject.getFileDefUsingParserPath(new ParserPath(filePath));
						
			int start = LSUtils.INSTANCE.convertPositionToOffset(document, params.getRange().getStart());
			int end = LSUtils.INSTANCE.convertPositionToOffset(document, params.getRange().getEnd());
			
			// When syntactic highlighting is not sent, only the semantic positions are encoded.
			// Otherwise the semantic pass still runs for its side effects on the document, and the
			// reply is built from the cached style ranges.
			if (!HighlightUtils.INSTANCE.sendSyntacticHighlight(editor)) {
				org.eclipse.jface.text.Position[] positions = collectHighlightPositions(toCancel, semanticHightlighterForEditor, document, fileDef, start, end);
				
				return toSemanticTokens(toCancel, document, positions);
			}
			
			collectHighlightPositions(toCancel, semanticHightlighterForEditor, document, fileDef, start, end);
			
			// The region length is end minus start, so a reversed request range would give a
			// negative length.
			Region region = new Region(start, end - start);
			LSEditorsManager.INSTANCE.updatePresentationReconcilerPositions(editor, region);
			
			List<StyleRange> allHighlightPositions = CACHED_ALL_HIGHLIGHT_POSITIONS.get(filePath);
			if (allHighlightPositions == null) {
				return null;
			}
			 
			List<Integer> data = new ArrayList<Integer>();
			Position prevPos = null;
			for (int i = 0; i < allHighlightPositions.size(); i++) {
				if (toCancel.getAsBoolean()) {
					return null;
				}
				
				StyleRange currentPosition = allHighlightPositions.get(i);
				
				if (currentPosition.data instanceof Token) {
					Token token = (Token) currentPosition.data;
					// The token data is cast to String without a check; a non-String field makes
					// the cast throw, which the outer catch turns into null.
					String tokenId = (String) token.getData();
					
					LSHighlightPosition newPos = new LSHighlightPosition(currentPosition.start, currentPosition.length, tokenId);
					Position pos = encodeTokenPosition(document, newPos, prevPos, data);
					if (pos != null) {
						prevPos = pos;
					}
				}
			}
			
			return new SemanticTokens(data);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	private SemanticTokens toSemanticTokens(BooleanSupplier toCancel, IDocument doc, org.eclipse.jface.text.Position[] positions) {
		if (positions == null) {
			return null;
		}
		
		List<Integer> data = new ArrayList<Integer>();
		Position prevPos = null;
		for (org.eclipse.jface.text.Position pos : positions) {
			if (toCancel.getAsBoolean()) {
				return null;
			}
			
			Position pos2 = encodeTokenPosition(doc, pos, prevPos, data);
			if (pos2 != null) {
				prevPos = pos2;
			}	
		}
		
		return new SemanticTokens(data);
	}
	
	/**
	 * Appends five integers per token: delta line, delta column, length, type index, and
	 * modifiers, always 0. Tokens with no known type are dropped and leave prevPos unchanged.
	 */
	private Position encodeTokenPosition(IDocument doc, org.eclipse.jface.text.Position pos, Position prevPos, List<Integer> data) {
		int tokenType = -1;
		if (pos instanceof SemanticHighlightPosition) {
			SemanticHighlightPosition semPos = (SemanticHighlightPosition) pos;
			tokenType = HighlightUtils.INSTANCE.toTokenType(semPos.getKind());
		} else if (pos instanceof LSHighlightPosition) {
			LSHighlightPosition lsPos = (LSHighlightPosition) pos;
			tokenType = HighlightUtils.INSTANCE.toTokenType(lsPos.getLabel());
		}
		if (tokenType < 0) {
			return null;
		}
		
		Position startPos = LSUtils.INSTANCE.convertOffsetToPosition(doc, pos.getOffset());
		Position p;
		if (prevPos == null) {
			// the first token keeps its absolute position
			p = startPos;
		} else {
			int line = startPos.getLine() - prevPos.getLine();
			// The column is relative only on the same line. Example: previous token at 3:10, this
			// one at 3:14 gives 0,4; at 5:2 gives 2,2.
			int column = line == 0 ? startPos.getCharacter() - prevPos.getCharacter() : startPos.getCharacter();
			p = new Position(line, column);
		}
		
		data.add(p.getLine());
		data.add(p.getCharacter());
		data.add(pos.getLength());
		data.add(tokenType);
		data.add(0);
		
		// The absolute start is returned so the next token can be encoded relative to it.
		return startPos;
	}
	
	private org.eclipse.jface.text.Position[] collectHighlightPositions(BooleanSupplier toCancel, DVTSemanticHighlighter<?> semanticHightlighterForEditor, IDocument document, 
			IRfFileDef fileDef, int start, int end) throws Exception {
		if (semanticHightlighterForEditor == null) {
			return null;
		}
		
		semanticHightlighterForEditor.highlight(fileDef, new SemanticHighlightJob(toCancel), start, end);
		final Map<?, SemanticHighlightPosition> highlightPositions = semanticHightlighterForEditor.getHighlightPositions();
		// An empty result returns null before the document is touched, so no highlight-changed
		// event is fired.
		if (highlightPositions.size() == 0) {
			return null;
		}
		
		if (toCancel.getAsBoolean()) {
			return null;
		}

		// Positions are added to the document before the change event fires, so listeners see the
		// new set.
		DVTHlUtils.addHighlightPositions(document, Collections.<org.eclipse.jface.text.Position> unmodifiableCollection(highlightPositions.values()));
		
		if (toCancel.getAsBoolean()) {
			return null;
		}
		
		DVTHlUtils.fireHighlightChanged(document, fileDef);
		
		// The returned array holds every position in that category on the document, which may
		// include positions outside the requested range.
		return document.getPositions("SEMANTIC_HIGHLIGHT");
	}
}
