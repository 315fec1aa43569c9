package ro.evvono.vlogdt.ui.editor.hover;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.bitfield.BitFieldUtils;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;

public abstract class VlogTextHoverParticipantCommon extends ITextHoverParticipant {
  /**
   * Build the components for the tooltip.
   * 
   * @param viewer
   *          the text viewer on which the hovering takes place
   * @param region
   *          the position where the hovering occured
   * @param tooltipText
   *          the {@link DVTTooltipContent} object to fill with the information for the current region
   */
  @Override
  public void contributeHover(ITextViewer viewer, IRegion region, DVTTooltipContent tooltipText) {
    if(viewer == null) {
      return;
    }

    IProject iProject = getProject();
    IDocument doc = viewer.getDocument();
    if(iProject == null || doc == null) return;

    try {
      if((region != null) && (doc != null) && (iProject != null)) {
        // While this feature is disabled for the project, nothing is added, not even the line and
        // column.
        if(!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(iProject, "F7376")) {
          return;
        }
        int offset = region.getOffset();
        int line = doc.getLineOfOffset(offset);
        // The column is zero-based from the line start: offset 105 on a line starting at 100 gives
        // col 5, which is stored as 6.
        int col = offset - DVTDocumentUtils.getLineOffsetOf(doc, line);

        tooltipText.setContent(DVTTooltipContent.TooltipContent.LINE, line + 1);
        tooltipText.setContent(DVTTooltipContent.TooltipContent.COLUMN, col + 1);

        tooltipText.setContent(DVTTooltipContent.TooltipContent.FILE, getFilePath(viewer));

        RfProject rfProject = RfManager.getInstance().getVlogProject(iProject);
        // The position fields set above stay in the tooltip even when this returns early.
        if(rfProject == null) {
          // no parsing done yet
          return;
        }
        // The cast requires a document with partitioning support; otherwise the ClassCastException
        // is caught and logged below.
        String partitionType = ((IDocumentExtension3)doc).getContentType("__vlog_partitioning", offset, false);
        // Do the semantic search if the mouse is not hovering over comments
        if(partitionType.equals("__dftl_partition_content_type") || partitionType.equals("__vlog_escaped_id")) {
          // The offset moves one character right but is clamped to the last valid index: in a
          // 50-character document, offset 49 stays 49.
          offset = Math.min(offset + 1, doc.getLength() - 1);

          // search for the top element in the current position
          IRfNamedElementAndScope nes = RfUtils.getNamedElementAndScope(rfProject, getEditorFile(), doc, offset,
              viewer instanceof DVTProjectionViewer ? ((DVTProjectionViewer)viewer).getEditor() : DVTFileUtils.getInstance()
                      .getActiveEditor2());
          IRfNamedElement element = null;
          if(nes != null) {
            element = nes.getIRfNamedElement();
            nes.getScope();
          }

          // if element is null fall back to a direct element lookup
          if(element == null) {
            // The direct lookup runs only when the scoped lookup found no element or returned no
            // wrapper at all.
            element = RfUtils.findElementAndScope(rfProject, getEditorFile(), doc, offset);

            // The found element is written back into the wrapper for fillTooltip, except inside an
            // encrypted region, where null is stored. The local element stays non-null, so the
            // check below still passes.
            if(nes instanceof RfWNamedElementAndScope) {
              ((RfWNamedElementAndScope)nes).setIRfNamedElement((element != null && element.isInsideEncrypted()) ? null
                      : element);
            }
          }

          if(element == null) return;

          // The tooltip is built from the wrapper, not from the local element.
          RfUtils.fillTooltip(nes, true, editor, null, tooltipText);

          // 	add the bit field diagram (used for registers)
          if(!TestHelper.isRunStateFlag()) {
            BitFieldModel model = BitFieldUtils.getModelForEditor((DVTEditor)editor, nes, offset);

            // While a build is running, the raw model is stored; otherwise it is rendered into a
            // diagram.
            if(DVTStartupConstants.buildRunning.get()) {
              tooltipText.setContent(DVTTooltipContent.TooltipContent.BITFIELD_REGISTER, model);
            } else {
              tooltipText.setContent(DVTTooltipContent.TooltipContent.BITFIELD_DIAGRAM, Wavedrom.getInstance().renderBitfield(model));
            }
          }

        } else if(partitionType.equals("__vlog_ml_comment") || partitionType.equals("__vlog_sl_comment")) {
          // Holds the trimmed waiver text found around the hover column, or "" when the line
          // cannot be read.
          String line1 = lineText(doc, line, col);

          if(line1 == null || line1.isEmpty()) {
            // With no waiver text, a JavaScript diagram is tried, and the method returns whether
            // or not one was added.
            if(!TestHelper.isRunStateFlag() && addJavaScriptDiagramTooltip(new JavaScriptDiagramTooltipParams(
                tooltipText, doc, offset, "__vlog_partitioning", partitionType))) {
              return;
            }

            return;
          }

          String pragma = LintUtils.getPragmaTooltip(line1, rfProject);

          if(!pragma.isEmpty()) {
            tooltipText.setContent(DVTTooltipContent.TooltipContent.LINTER_PRAGMA, pragma);
          }
        } else {
          IAnnotationModel model = getAnnotationModel();
          if(model == null) {
            return;
          }
          @SuppressWarnings("unchecked")
          Iterator<Annotation> i = model.getAnnotationIterator();
          while(i.hasNext()) {
            Annotation next = i.next();
            Position pos = model.getPosition(next);
            if(next.getType().equals("org.eclipse.ui.workbench.texteditor.spelling")) {
              // Both ends are inclusive: an annotation at offset 10 with length 5 matches hover
              // offsets 10 through 15. Only the first match is used.
              if(region.getOffset() >= pos.getOffset() && region.getOffset() <= (pos.getOffset() + pos.getLength())) {
                tooltipText.setContent(DVTTooltipContent.TooltipContent.COMMENT, next.getText());

                break;
              }
            }
          }
        }
      }
    } catch(Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }

  }

  /**
   * Reads the whole line, delimiter included, and hands it to the waiver parser with the column.
   */
  private String lineText(IDocument doc, int line, int col) {
    String text;
    try {
      int lineOffset = doc.getLineOffset(line);
      int lineLength = doc.getLineLength(line);
      text = doc.get(lineOffset, lineLength);
    } catch(BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
      return "";
    }

    return SVTBCharParser.findWaiverText(text, col).trim();
  }

  protected abstract IProject getProject();

  protected abstract String getFilePath(ITextViewer textViewer);

  protected abstract IAnnotationModel getAnnotationModel();

  protected abstract IFile getEditorFile();

}
