package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;

/**
 * represents quick fix for extract variable part feature
 *
 *
 */
public class QuickAssistExtractVariableProposal extends QuickAssistExtractVariableProposalCommon {

  public QuickAssistExtractVariableProposal(TypeName nameProvider, RfDefElement startElement,
      int start, int length, RfDefElement enclosingModule, List<IRegion> allSelections,
      String defaultText, boolean generateComment, IFile file) {
    super(nameProvider, startElement, start, length, enclosingModule, allSelections, defaultText,
        generateComment, file);
  }

  @Override
  protected void buildChange(IDocument doc) {
    // Failures are only logged, so the document may be left partly changed if createLinkedPositions throws
    // midway.
    try {
      textChange.refreshRegions(doc);
      createLinkedPositions();
      textChange.rewriteWithTabStops();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  protected int adjustOffset(int lineFoundOffset) throws Exception {

    // we should return the offset of the next line
    int line = document.getLineOfOffset(lineFoundOffset);
    // Throws if lineFoundOffset is on the last line, since no following line exists; callers must
    // handle the exception.
    int endDocOffset = document.getLineOffset(line + 1);
    return endDocOffset;
  }

  @Override
  protected void appendIndent(StringBuilder sb, String originalText) {
    // The text is appended as-is, without reformatting or added indentation.
    sb.append(originalText);
  }

  @Override
  protected void appendTrailer(StringBuilder sb) {
    sb.append(lineSeparator);
  }

}
