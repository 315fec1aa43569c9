/*
 * Indents a new line from an anchor line found by a shared reference-line finder, instead of
 * copying the previous line's indent. It acts only in a DVTProjectionViewer with a pair matcher,
 * and only when the 'autoindent' preference is 'Advanced'; otherwise it does nothing or defers to
 * the inherited behaviour. Each newline insertion resets the shared finder's lookback and
 * unmatched-token state and the timeout monitor before searching.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.vlogdt.core.VlogPlugin;

public class VlogSLAutoEditAdvancedStrategy extends DefaultIndentLineAutoEditStrategy {

  /**
   * An int hash of a fixed string, appended to the new line's text as decimal digits so
   * computeIndent sees text after the break; it is never inserted into the document.
   */
  private static final int DUMMY_TOKEN_FOR_NEW_LINE_INDENTATION = ("[DUMMY_TOKEN_FOR_NEW_LINE]")
      .hashCode();
  
  /**
   * One monitor per strategy, reused across commands; its timeout is reset before each command.
   */
  private AutoEditProgressMonitor monitor = new AutoEditProgressMonitor();

  /**
   * Lines the finder may search back for an anchor; it is set on the shared finder singleton on
   * every command rather than once.
   */
  private final static int ADVANCED_LINES_LOOKBACK = 5000;

  private ISourceViewer sourceViewer;
  private ICharacterPairMatcher pairMatcher;

  public VlogSLAutoEditAdvancedStrategy(ISourceViewer sourceViewer,
      ICharacterPairMatcher pairMatcher) {
    this.sourceViewer = sourceViewer;
    this.pairMatcher = pairMatcher;
  }

  @Override
  public void customizeDocumentCommand(IDocument document, DocumentCommand command) {

    // Unsupported viewers get no customization at all, not even the default indent.
    if (!isValidContext()) {
      return;
    }

    String autoindentStrategy = VlogPlugin.getInstance().getPreferenceStore()
        .getString("autoindent");

    if (!"Advanced".equals(autoindentStrategy)) {
      super.customizeDocumentCommand(document, command);
      return;
    }

    VlogAutoEditAdvancedRefLineFinder.getInstance().setLinesLookback(ADVANCED_LINES_LOOKBACK);
    monitor.resetTimeout();
    
    // Only pure insertions ending in a line delimiter are re-indented; replacements and other
    // typing pass through unchanged.
    if ((command.length == 0) && (command.text != null)
        && (TextUtilities.endsWith(document.getLegalLineDelimiters(), command.text) != -1)) {
      newLineIndent(document, command);
    }
  }

  private void newLineIndent(IDocument document, DocumentCommand command) {

    // An empty document or an unknown offset leaves the command as is.
    if (command.offset == -1 || document.getLength() == 0) {
      return;
    }

    int line = VlogAutoEditUtils.getInstance().getLineOfOffset(document, command.offset);
    if (line == -1) {
      super.customizeDocumentCommand(document, command);
      return;
    }

    int lineOffset = VlogAutoEditUtils.getInstance().getLineOffset(document, line);
    if (lineOffset == -1) {
      super.customizeDocumentCommand(document, command);
      return;
    }

    // Clears state left on the singleton by the previous search before a new anchor is computed.
    VlogAutoEditAdvancedRefLineFinder.getInstance().resetUnmatchedClosingTokens();
    int anchorLine = VlogAutoEditAdvancedRefLineFinder.getInstance().getAnchorForNewLine(document, line,
        lineOffset, sourceViewer, pairMatcher, monitor);
    // Each lookup helper signals failure with -1 or null, and every failure falls back to the
    // inherited indentation.
    if (anchorLine == -1) {
      super.customizeDocumentCommand(document, command);
      return;
    }

    IRegion anchorLineInfo = VlogAutoEditUtils.getInstance().getLineInformation(document, anchorLine);
    if (anchorLineInfo == null) {
      super.customizeDocumentCommand(document, command);
      return;
    }

    String additionalText = command.text + DUMMY_TOKEN_FOR_NEW_LINE_INDENTATION;
    String indent = VlogAutoEditUtils.getInstance().computeIndent(anchorLineInfo, command.offset, additionalText,
        sourceViewer);

    // The indent is appended after the typed delimiter; text after the cursor is not touched.
    StringBuilder buff = new StringBuilder(command.text);  // new line
    buff.append(indent);  // indentation

    command.text = buff.toString();
  }

  private boolean isValidContext() {
    // supported context is a DVTProjectionViewer with a pair matcher
    if ((!(sourceViewer instanceof DVTProjectionViewer)) || (pairMatcher == null)) {
      return false;
    }

    return true;
  }

}
