package ro.evvono.dvt.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;

import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Build config compile order view contributor.
 */
public class BCCompileOrderViewContributor extends BCCompileOrderViewContributorCommon {
    /**
     * Set as a side effect of resolveFile during gotoInclude, then read back through
     * getIncludingFile.
     */
    private String includingFile;
    /**
     * One-based line of the include token, set by updateIncludingLine.
     */
    private int includingLine;

    @Override
    public GoToInfo computeGoToInfo(final Object o) {
        try {
            // The cast assumes callers pass an IDVTElementWrapper; any other object throws
            // ClassCastException, which is not caught here.
            IDVTElementWrapper wrapper = (IDVTElementWrapper) o;
            Object rfElement = wrapper.getRfElement();
            if (rfElement == null)
                return null;

            if (rfElement instanceof BCDvtInit) {
                BCDvtInit dvtInit = (BCDvtInit) rfElement;
                String filePath = dvtInit.getPathString();
                IProject project = dvtInit.getProject();
                IFile file = DVTFileUtils.getInstance().getFile(project, filePath);
                if (file == null)
                    return null;

                String fullFile = file.getPath();

                IDocument doc = LSDocumentManager.INSTANCE.getDocument(fullFile);
                if (doc == null)
                    return null;

                // The start offset comes from getEndPosition and the length from getDepth; the
                // span must lie inside the document or doc.get throws BadLocationException, which
                // is logged and yields null.
                int startOffset = dvtInit.getEndPosition();
                int length = dvtInit.getDepth();
                Position nameStart = LSUtils.INSTANCE.convertOffsetToPosition(doc, startOffset);
                Position nameEnd = LSUtils.INSTANCE.convertOffsetToPosition(doc, startOffset + length);

                String code = doc.get(startOffset, length);
                if (code == null)
                    return null;

                // LSP positions are zero-based, so one is added to give editor line numbers; both
                // offsets passed are the start offset.
                return new GoToInfo(fullFile, startOffset, startOffset, nameStart.getLine() + 1, nameEnd.getLine() + 1, code,
                        getLanguageKind());
            } else {
                // Elements that are not dvt_init invocations are resolved by the base contributor.
                return super.computeGoToInfo(o);
            }

        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    @Override
    public String getIncludingFile() {
        return includingFile;
    }

    @Override
    protected IFile resolveFile(IProject project, String filePath) {
        // Records the path before resolving, so the including file is remembered even when no
        // IFile is found.
        this.includingFile = filePath;

        return DVTFileUtils.getInstance().getFile(project, filePath);
    }

    @Override
    protected void updateIncludingLine(IFile includingFile, int offset, int length) {
        IDocument doc = LSDocumentManager.INSTANCE.getDocument(includingFile.getPath());
        // The offset is converted to a zero-based LSP line and shifted to one-based; the document
        // for the path must exist.
        this.includingLine = LSUtils.INSTANCE.convertOffsetToPosition(doc, offset).getLine() + 1;
    }

    @Override
    public int getIncludingLine() {
        return includingLine;
    }

    @Override
    public void setIncludingFile(String includingFile) {
        this.includingFile = includingFile;
    }

    @Override
    public void setIncludingLine(int includingLine) {
        this.includingLine = includingLine;
    }

    @Override
    public void gotoElement(IProject project, Object element) {

    }

    @Override
    public String getShortFileName(IDVTElementWrapper wrapper) {
        return null;
    }
}
