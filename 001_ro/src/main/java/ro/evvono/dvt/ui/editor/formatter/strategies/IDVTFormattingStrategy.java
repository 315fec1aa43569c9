/*
 * Declares what the formatter calls on a strategy on top of the JFace IFormattingStrategy
 * contract: per-chunk and per-token formatting, indenting, alignment, wrapping and trimming. Some
 * of these also come in a variant that receives the CFModel.
 */
package ro.evvono.dvt.ui.editor.formatter.strategies;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;

/**
 * Formatting strategy.
 */
public interface IDVTFormattingStrategy extends IFormattingStrategy {

	public void reset();

	/**
	 * formats a chunk.
	 */
	public void formatChunk(CFChunk chunk);

	/**
	 * formats a token.
	 */
	public void formatToken(CFToken token);

	/**
	 * indents a token
	 */
	public void indentToken(CFToken token);

	public void updateChunk(CFChunk chunk, CFModel model, boolean changed);

	public void alignToken(CFToken cfToken);

	public void wrapToken(CFToken cfToken);

	public void trimToken(CFToken cfToken);

	public CFPreferences getPreferences();

	/**
	 * The comment strategies implement this by tokenizing the chunk and indenting its comment-text
	 * tokens.
	 */
	public void formatChunkInModel(CFModel model, CFChunk chunk);

	public void indentTokenInModel(CFModel model, CFToken token);

	public void wrapTokenInModel(CFModel model, CFToken token);

	public void initScanner(ICFTokenScanner scanner, CFChunk chunk);
	
	/**
	 * The literal strategy returns startColumn plus the chunk's text length.
	 */
	public int getEndColumn(CFChunk c, int startColumn);

}
