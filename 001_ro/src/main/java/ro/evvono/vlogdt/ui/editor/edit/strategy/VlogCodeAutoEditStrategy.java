package ro.evvono.vlogdt.ui.editor.edit.strategy;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.formatter.VlogFormattingPreferences;

public abstract class VlogCodeAutoEditStrategy extends DefaultIndentLineAutoEditStrategy {

  ////////////////////////////////////
  // FIELD VARIABLES
  ////////////////////////////////////

  /**
   * The size of the tabs, in spaces, as specified in the editor preferences
   */
  protected int fTabSize = 4;
  
  /**
   * Indicates if the spaces (instead of tabs) will be used as indentation chars. 
   * This option is set in the editor preferences.
   */
  protected boolean fUseSpacesNotTabs;
  
  /**
   * The configuration of the current source viewer
   */
  protected VlogSourceViewerConfiguration fConfiguration;
  
  
  /**
   * The source viewer to work on
   */
  protected ISourceViewer fSourceViewer;
  
  
  /**
   * A matcher for code delimiter pairs. Be sure to check if it not null before use.
   */
  protected ICharacterPairMatcher fPairMatcher;
  
  /**
   * VlogAutoInsertBracketsStrategy module instance.
   */
  protected VlogAutoInsertBracketsStrategy autoInsertBracketsStrategy;

  /**
   * The types of delimiters that the smart indenter considered when searching for the 
   * auto-edit indent on the current code line.
   * 
   * <br><br><li><b>OPEN_DELIMITER</b>- a code block start delimter found
   * <br><li><b>END_DELIMITER</b>  - a code block end delimiter found
   */
  protected enum DelimiterType {

    OPEN_DELIMITER,
    END_DELIMITER
  }

  /**
   * Both markers are decimal hash strings, so they read as ordinary tokens to the formatter and
   * can be found again with indexOf after formatting; pasted text that contains the same digits
   * would confuse the extraction.
   */
  private static final String DUMMY_TOKEN_FOR_INDENT_ON_PASTE_START = Integer.toString("[DUMMY_TOKEN_FOR_INDENT_ON_PASTE_START]".hashCode());
  private static final String DUMMY_TOKEN_FOR_INDENT_ON_PASTE_END = Integer.toString("[DUMMY_TOKEN_FOR_INDENT_ON_PASTE_END]".hashCode());

  protected DocumentCommand autoIndent(IDocument document, DocumentCommand command, AutoEditProgressMonitor monitor) {    

    if(document == null || command == null) {
      return null;
    }         

    // The snapshot is taken before any change so every early return hands back the command in its
    // original state.
    DVTDocumentCommon.RecoveryCommand rc = new DVTDocumentCommon.RecoveryCommand();
    rc.loadFrom(command);

    if (! isValidContext()) {
      return rc;
    }

    // Edits inside a linked-mode position are not re-indented, which keeps template and linked
    // editing intact.
    if (insideLinkedPosition(document, command)) {
      return rc;
    }

    setLinesLookback();

    // Any insert longer than one character is treated as a paste and goes to formatOnPaste before
    // the auto-indent preference and the length check are consulted.
    if(command.text != null && command.text.length() > 1) {
      return formatOnPaste(document, command);
    }

    // indent disabled
    if(VlogCodeAutoEditUtils.getInstance().isAutoindentDisabled()) {
      super.customizeDocumentCommand(document, command);
      return rc;
    }

    if (! isValidCommandLength(command)) {
      return rc;
    }

    // A keystroke is left alone only when both the offset and the char before it are in a literal
    // partition, meaning the caret is inside a literal rather than at its boundary.
    if(VlogCodeAutoEditUtils.getInstance().isLiteralPartition(document, command.offset) && 
        command.offset > 0 &&
        VlogCodeAutoEditUtils.getInstance().isLiteralPartition(document, command.offset - 1)) {
      return rc;
    }

    setIndentationValues();  

    boolean insertTabChar = "\t".equals(command.text);
    boolean commandModified = false;

    long start = System.currentTimeMillis();

    try {

      // the offset must lie within the document
      int offset = command.offset;

      if(offset < 0 || offset > document.getLength()) {
          return rc;
      }

      // Typing on an empty line does nothing unless it is a tab, which may still re-indent the
      // line.
      if(document.getLineInformation(document.getLineOfOffset(offset)).getLength() == 0 && !insertTabChar) {
          return rc;
      }
      
      int length = command.length; 
      // The token step runs first; its result tells the new-line and tab steps whether the command
      // was already rewritten.
      commandModified = autoIndentToken(document, command, false, monitor);

      if(VlogCodeAutoEditUtils.getInstance().endsWithNewLine(document, command.text)) {
        smartIndentAfterNewLine(document, command, commandModified, offset, length, monitor);
      } else if(insertTabChar && !commandModified) {
        boolean precededByWhitespaces = TextUtils.isOnlyWhitespaceBefore(document, offset);
        char ch = TextUtils.getCharAt(document, offset);

        if(precededByWhitespaces && (Character.isWhitespace(ch) || ch == '\uffff')) {
          smartIndentAfterTab(document, command, monitor);
        }
      }

      // Elapsed time is recorded only when no exception occurs.
      TestHelper.getInstance().fAutoIndentTime = (double) (System.currentTimeMillis() - start);

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      // On any failure the command is restored from the snapshot taken on entry, so a
      // half-modified command is never applied.
      rc.saveIn(command);
    }

    return rc;
  }

  private boolean isValidContext() {
    // Smart indent needs the projection viewer and a pair matcher; otherwise the command is
    // returned unchanged.
    return (fSourceViewer instanceof DVTProjectionViewer && fPairMatcher != null);
  }

  private boolean insideLinkedPosition(IDocument document, DocumentCommand command) {
    LinkedModeModel model = LinkedModeModel.getModel(document, command.offset);
    return (model != null && model.anyPositionContains(command.offset));
  }

  protected void setIndentationValues() {
    fTabSize = fConfiguration.getTabWidth(fSourceViewer);
    fUseSpacesNotTabs = TextUtils.isSpacesForTabs(VlogPlugin.getInstance().getPreferenceStore());
  }

  ////////////////////////////////////
  // DOCUMENT COMMAND EDITOR
  // SMART INDENTER SPECIFIC METHODS
  ////////////////////////////////////
  
  protected boolean smartIndentAfterToken(IDocument document, DocumentCommand command, VlogCodeTokenProcessor.Token delimiter, AutoEditProgressMonitor monitor) {
    try {

      int line = document.getLineOfOffset(command.offset);
      int start = document.getLineOffset(line);
      // find end of white space
      int whiteend = findEndOfWhiteSpace(document, start, command.offset);

      // compute new indent
      StringBuilder buffer = new StringBuilder();
      buffer.append(computeIndentForToken(document, command, delimiter, line, monitor));

      // The text between the line's leading whitespace and the caret is kept, only the leading
      // indent is replaced.
      String rest = document.get(whiteend, command.offset - whiteend);

      if(fUseSpacesNotTabs) {
        rest = TextUtils.expandTabs(rest, fTabSize);
      }

      buffer.append(rest);
      buffer.append(command.text);
      // remove white spaces
      command.length = command.offset - start;
      command.offset = start;
      command.text = buffer.toString();
      return true;
    } catch(BadLocationException e) {
      DVTLogger.INSTANCE.logError("AutoIndent.error.bad_location_1", e);
      return false;
    }
  }
    
  protected void smartIndentAfterNewLine(IDocument document, DocumentCommand command, boolean commandModified, int offset, AutoEditProgressMonitor monitor) throws BadLocationException  {

    int line = document.getLineOfOffset(offset);

    // compute new indent
    StringBuilder buffer = new StringBuilder(command.text);
    buffer.append(computeIndentForNewLine(document, command, commandModified, offset, command.length, line, monitor));
    command.text = buffer.toString();

    IRegion lineInfo = document.getLineInformation(line);

    if(lineInfo == null) {
      return;
    }

    // When the caret sits in leading whitespace that is followed by text, the whitespace after the
    // caret is kept.
    if(TextUtils.isOnlyWhitespaceBefore(document, offset) && !TextUtils.isOnlyWhitespaceAfter(document, offset)) {
      return;
    }

    // Otherwise the whitespace after the caret up to the line end is swallowed so the new line
    // does not start with stale blanks; clamped at 0.
    command.length += Math.max(0, DVTDocumentCommon.findEndOfWhiteSpace(document, offset, lineInfo.getOffset() + lineInfo.getLength()) - offset);
  }
 
  private void smartIndentAfterTab(IDocument document, DocumentCommand command, AutoEditProgressMonitor monitor) {
    try {

      int line = document.getLineOfOffset(command.offset);
      int start = document.getLineOffset(line);
      int whiteend = findEndOfWhiteSpace(document, command.offset, start + document.getLineLength(line));

      StringBuilder buffer = new StringBuilder();
      String indent = computeIndentForTab(document, command, line, monitor);

      buffer.append(indent);

      // The tab is left as typed when the line already holds the computed indent.
      if(TextUtils.isValidIndentChange(document, command.offset, indent, document.get(start, Math.max(command.offset - start, 0)), fTabSize)) {
        return; // nothing to modify
      }

      command.text = buffer.toString();
      // Replaces from the line start through the whitespace after the caret with the computed
      // indent.
      command.length = whiteend - start;
      command.offset = start;
    } catch(Exception e) {
      DVTLogger.INSTANCE.logError("AutoIndent.error.bad_location_3", e);
    }
  }
  
  ////////////////////////////////////
  // FORMAT ON PASTE
  ////////////////////////////////////  
  
  /**
   * Creates a temporary document in order to have the indent on paste applied
   * @param command
   * @param textBeforeDummyStart
   * @param textAfterDummyEnd
   * @param cursorPrecededByWS
   * @param textStartsWithNL
   * @param textEndsWithNL
   * @return
   */
  protected IDocument createDocumentToFormat(DocumentCommand command, String textBeforeDummyStart, String textAfterDummyEnd, boolean cursorPrecededByWS, boolean textStartsWithNL, boolean textEndsWithNL) {
    // creates document to format
    IDocument docToFormat = Utils.createDocument(fConfiguration,
        (textBeforeDummyStart == null ? "" : textBeforeDummyStart) +
        DUMMY_TOKEN_FOR_INDENT_ON_PASTE_START + 
        (cursorPrecededByWS ? System.lineSeparator() : (!textStartsWithNL ? " " : "")) +
        command.text + 
        (!textEndsWithNL ? " " : "") +
        DUMMY_TOKEN_FOR_INDENT_ON_PASTE_END +
        (textAfterDummyEnd == null ? "" : textAfterDummyEnd)
        );
    
    return docToFormat;
  }

  /**
   * @param document
   * @param command
   * @param textBeforeDummyStart
   * @param textAfterDummyEnd
   * @param cursorPrecededByWS
   * @param onlyIndent if set to false fully format the pasted text, otherwise only indent
   * @return
   */
  protected String computeFormattedText(IDocument document, DocumentCommand command, String textBeforeDummyStart, String textAfterDummyEnd, boolean cursorPrecededByWS, boolean onlyIndent) {
    try {
      if(command == null) {
        return null;
      }
      DVTContentFormatter formatter = (DVTContentFormatter) fConfiguration.getContentFormatter(null);
      if(formatter == null) {          
        return null;
      }

      // set formatter settings
      formatter.setMaxFormatLines(0); // zero for no limit
      formatter.setShowErrors(true);

      boolean textStartsWithNL = VlogCodeAutoEditUtils.getInstance().startsWithNewLine(document, command.text);
      boolean textEndsWithNL = VlogCodeAutoEditUtils.getInstance().endsWithNewLine(document, command.text);
      
      IDocument docToFormat = createDocumentToFormat(command, textBeforeDummyStart, textAfterDummyEnd, cursorPrecededByWS, textStartsWithNL, textEndsWithNL);
      
      if(docToFormat == null) {
        return null;
      }
      // A null indent aborts paste formatting; the caller then receives null.
      String indent = getIndent(document, docToFormat, command);
      if(indent == null) {
        return null;
      }

      // Tabs in the base indent are expanded to visual spaces using the configured tab width
      // before formatting.
      String processedIndent = TextUtils.expandTabsToColumns(indent, fConfiguration.getTabSize());
      
      // format content
      formatter.formatDocumentRegion(docToFormat, new Region(0, docToFormat.getLength()), processedIndent,false, fConfiguration.getLanguageKind(), onlyIndent);

      String formattedDocumentContent = docToFormat.get();

      // extract the formatted text    
      int indentOnPasteStartPos = formattedDocumentContent.indexOf(DUMMY_TOKEN_FOR_INDENT_ON_PASTE_START);

      if(indentOnPasteStartPos == -1) {
        return null;
      }

      int indentOnPasteStartEnd = indentOnPasteStartPos + DUMMY_TOKEN_FOR_INDENT_ON_PASTE_START.length(); 
      // The formatted copy holds the start token, then one separator, then the pasted text;
      // the skip uses the length of the platform line separator, as written by
      // createDocumentToFormat for the whitespace-preceded case.
      int pastedCodeStartPos = indentOnPasteStartEnd + (cursorPrecededByWS ? 
          System.lineSeparator().length() /* add line separator length */ : 
            (textStartsWithNL ? 0 /* do not add separator */ : 1 /* add space separator */));

      int indentOnPasteEndPos = formattedDocumentContent.indexOf(DUMMY_TOKEN_FOR_INDENT_ON_PASTE_END);
      if(indentOnPasteEndPos == -1) {
        return null;
      }
      // If the end token is not preceded by whitespace only, the char before it is the single
      // space added after text that did not end with a new line, so it is dropped.
      int pastedCodeEndPos = TextUtils.isOnlyWhitespaceBefore(docToFormat, indentOnPasteEndPos) ? indentOnPasteEndPos : indentOnPasteEndPos - 1;
      int dummyEndTokenLine = docToFormat.getLineOfOffset(indentOnPasteEndPos);

      // True when the end token sits on the second-to-last line, so only one line follows it; the
      // pasted text then keeps the indent that the formatter gave to that last line.
      if(docToFormat.getNumberOfLines() - 1 == dummyEndTokenLine + 1) {
        // if this is the las line of the document
        // let the last line with indent on the last line
        int dummyEndTokenLineOffset = docToFormat.getLineOffset(dummyEndTokenLine);
        return formattedDocumentContent.substring(pastedCodeStartPos, dummyEndTokenLineOffset) + DVTDocumentCommon.getIndentOfLine(docToFormat, dummyEndTokenLine + 1, -1);
      }

      // With text ending in a new line, a following comment that must keep its indent keeps the
      // original whitespace instead of the formatter's.
      if(textEndsWithNL && preserveCommentIndentation(document, command.offset, command.length)) {
        // leave the original indentation for ML comments only if it was previously set as such 
        // and if the text was terminated with a new line character
        int dummyEndTokenLineOffset = docToFormat.getLineOffset(dummyEndTokenLine);
        return formattedTextPreserveCommentIndent(document, command, formattedDocumentContent, pastedCodeStartPos, dummyEndTokenLineOffset);
      }

      return formattedDocumentContent.substring(pastedCodeStartPos, pastedCodeEndPos);

    } catch (BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }

  }

  /**
   * Returns the formatted text up to the end token's line, followed by the whitespace that stands
   * in the document after the selection end, so the next line keeps its original indent.
   */
  private String formattedTextPreserveCommentIndent(IDocument document, DocumentCommand command, String formattedDocumentContent, int pastedCodeStartPos, int dummyEndTokenLineOffset) throws BadLocationException {
    
    // preserve the original comments indent
    int selectionEndOffset = command.length > 0 ? command.offset + command.length : command.offset;
    int selectionEndLine = document.getLineOfOffset(selectionEndOffset);
    int selectionEndLineOffset = document.getLineOffset(selectionEndLine);
    int selectionEndLineLength = document.getLineLength(selectionEndLine);
    int whiteend = findEndOfWhiteSpace(document, selectionEndOffset, selectionEndLineOffset + selectionEndLineLength);

    // let the last line with the original indent
    return (formattedDocumentContent.substring(pastedCodeStartPos, dummyEndTokenLineOffset) + 
        document.get(selectionEndOffset, whiteend - selectionEndOffset));
  }

  ////////////////////////////////////
  // AUXILIARY METHODS
  ////////////////////////////////////
  
  private boolean preserveSLCommentAtColumnZero(IDocument document, int offset, int lineOffset) {

    // Applies only when the position is exactly at column zero and a single-line comment starts
    // there.
    if(offset == lineOffset && VlogCodeAutoEditUtils.getInstance().isSLCommentPartition(document, lineOffset)) {
      return VlogFormattingPreferences.getInstance().isSlCommentColumnZeroPreserved();
    }

    return false;
  }
  
  private boolean preserveMLCommentIndentation(IDocument document, int offset, int lineEndOffset) throws BadLocationException {
    // Only applies when the position lies in the line's leading whitespace.
    if(! TextUtils.isOnlyWhitespaceBefore(document, offset)) {
      return false;
    }
    
    // preserve the indentation if the next  partition on the line is ML comment 
    // and the default ML comment indentation option is disabled
    int endOfWhiteSpace = findEndOfWhiteSpace(document, offset, lineEndOffset);
    if(VlogCodeAutoEditUtils.getInstance().isMLCommentPartition(document, endOfWhiteSpace)) {
      return !VlogFormattingPreferences.getInstance().isMultilineCommentsIndented();
    }

    return false;
  }

  protected boolean preserveCommentIndentation(IDocument document, int offset, int length) throws BadLocationException {
    // For a selection the end is checked, since that is the text that will follow the pasted code.
    int endOfSelectionOffset = length != 0 ? offset + length : offset;
    int endOfSelectionLine = document.getLineOfOffset(endOfSelectionOffset);
    IRegion endOfSelectionEndLineInfo = document.getLineInformation(endOfSelectionLine);

    if(preserveSLCommentAtColumnZero(document, endOfSelectionOffset, endOfSelectionEndLineInfo.getOffset())) {
      return true;
    }

    if(preserveMLCommentIndentation(document, endOfSelectionOffset, endOfSelectionEndLineInfo.getOffset() + endOfSelectionEndLineInfo.getLength())) {
      return true;
    }

    return false;
  }

  protected String getAutoformatOnPastePref() {
    IPreferenceStore store = DVTPlugin.getInstance().getPreferenceStore();
    if(store == null) {
      return null;
    }
    return store.getString("format.format_on_paste");
  }

  protected boolean isAutoEditOnPasteEnabled() {
    String autoformatOnPastePref = getAutoformatOnPastePref();
    // Any non-empty value other than "Disabled" enables paste handling, including values not
    // matched by the two modes below.
    return (autoformatOnPastePref != null && ! autoformatOnPastePref.isEmpty() && ! "Disabled".equals(autoformatOnPastePref));
  }

  protected boolean isIndentOnPasteEnabled() {
    String autoformatOnPastePref = getAutoformatOnPastePref();
    return (autoformatOnPastePref != null && ! autoformatOnPastePref.isEmpty() && "Only indent".equals(autoformatOnPastePref));
  }

  protected boolean isFullFormatOnPasteEnabled() {
    String autoformatOnPastePref = getAutoformatOnPastePref();
    return (autoformatOnPastePref != null && ! autoformatOnPastePref.isEmpty() && "Full formatting".equals(autoformatOnPastePref));
  }

  protected int computeNewCommandLength(IDocument document, String text, int offset, int length) {
    try {
      int selectionStartLine = document.getLineOfOffset(offset);
      int selectionStartLineOffset = document.getLineOffset(selectionStartLine);
      int selectionStartLineLength = document.getLineLength(selectionStartLine);
      boolean startOffsetPrecededByWS = TextUtils.isOnlyWhitespaceBefore(document, offset);

      // For a plain paste with no selection the command only grows when the caret is in leading
      // whitespace, to take in that whitespace.
      if(length == 0 /* paste code */) {


        if(startOffsetPrecededByWS) {          
          // At column zero, text without a trailing new line keeps the existing line content
          // untouched, so nothing is replaced.
          if(offset == selectionStartLineOffset &&
              ! VlogCodeAutoEditUtils.getInstance().endsWithNewLine(document, text)) {
            return 0;
          }

          int whiteend = findEndOfWhiteSpace(document, selectionStartLineOffset, selectionStartLineOffset + selectionStartLineLength);
          // Example: line "    foo" with caret at column 2 returns 4, the whole indent from the
          // line start.
          return whiteend - selectionStartLineOffset;
        }

        return 0;
      }

      int finalLength = length;

      int selectionEndLine = document.getLineOfOffset(offset + length);
      int selectionEndLineOffset = document.getLineOffset(selectionEndLine);
      int selectionEndLineLength = document.getLineLength(selectionEndLine);

      // For a selection starting in leading whitespace the length grows by the distance back to
      // the line start; example: offset 10, line start 6 adds 4.
      if(startOffsetPrecededByWS) {
        finalLength += offset - selectionStartLineOffset;
      }

      boolean endOffsetPrecededByWS = TextUtils.isOnlyWhitespaceBefore(document, offset + length); 
      // A selection ending in leading whitespace also takes in the rest of that whitespace so the
      // next line's old indent is replaced.
      if(endOffsetPrecededByWS) {
        int whiteend = findEndOfWhiteSpace(document, selectionEndLineOffset, selectionEndLineOffset + selectionEndLineLength);
        finalLength += (whiteend - (offset + length));
      }

      return finalLength;
    } catch (BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
      return length;
    }
  }  

  protected int computeNewCommandOffset(IDocument document, DocumentCommand command, boolean cursorPrecededByWS) {
    int initOffset = command.offset;

    try {
      int line = document.getLineOfOffset(initOffset);
      if(line == -1) {
        return initOffset;
      }

      int start = document.getLineOffset(line);

      // Pairs with computeNewCommandLength: both start the replacement at the line start when only
      // whitespace precedes the caret.
      return (cursorPrecededByWS ? start : initOffset); // move starting offset to the beginning of the line, if the command offset is preceded by white spaces only
    } catch (BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
      return initOffset;
    }
  }

  /**
   * Checks if the command has a valid length for smart indent to proceed.
   * @param command
   * @return true, if the command length is valid
   */
  protected abstract boolean isValidCommandLength(DocumentCommand command);

  ////////////////////////////////////
  // ABSTRACT METHODS
  ////////////////////////////////////
  
  protected abstract boolean autoIndentToken(IDocument document, DocumentCommand command, boolean indentOnEqualEnabled, AutoEditProgressMonitor monitor);

  protected abstract String getIndent(IDocument document, IDocument docToFormat, DocumentCommand command);

  protected abstract String computeIndentForToken(IDocument document, DocumentCommand command, VlogCodeTokenProcessor.Token delimiter, int line, AutoEditProgressMonitor monitor);
  
  protected abstract String computeIndentForNewLine(IDocument document, DocumentCommand command, boolean commandModified, int offset, int length, int line, AutoEditProgressMonitor monitor) throws BadLocationException;

  protected abstract String computeIndentForTab(IDocument document, DocumentCommand command, int line, AutoEditProgressMonitor monitor);

  protected abstract void setLinesLookback();

  protected abstract void smartIndentAfterNewLine(IDocument document, DocumentCommand command, boolean commandModified, int offset, int length, AutoEditProgressMonitor monitor) throws BadLocationException;

  protected abstract VlogCodeTokenProcessor.Token getDelimiter(IDocument document, int offset, String text, DelimiterType delimType, boolean findIndentEnd);

  /**
   * Applies format on paste to the text of the given command.
   *
   * @param document
   * @param command
   * @return
   */
  protected abstract DocumentCommand formatOnPaste(IDocument document, DocumentCommand command);

}
