/*
 * Concrete BC compile-order contributor that records where a file is included rather than opening
 * an editor. gotoInclude in the base class calls resolveFile and then selectRange, which store the
 * including file name and its 1-based line in two fields that the getters expose and the setters
 * can overwrite. For dvt_init elements, computeGoToInfo reads the text of the init straight from
 * the language-server document; any other element is left to the base class.
 */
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

public class BCCompileOrderViewContributor extends BCCompileOrderViewContributorCommon {

	/**
	 * Holds the file name exactly as passed to resolveFile or setIncludingFile, not the resolved
	 * workspace path.
	 */
	private String includingFile;
	/**
	 * 1-based line number, derived from a 0-based language-server position plus one.
	 */
	private int includingLine;

	@Override
	public String getIncludingFile() {
		return includingFile;
	}

	@Override
	public int getIncludingLine() {
		return includingLine;
	}

	@Override
	public GoToInfo computeGoToInfo(Object obj) {
		try {
			Object rfElement = ((IDVTElementWrapper) obj).getRfElement();
			if (rfElement == null)
				return null;

			// A dvt_init is located by its own project, path and offsets, so it needs no parent
			// include information.
			if (rfElement instanceof BCDvtInit) {
				BCDvtInit init = (BCDvtInit) rfElement;

				IFile file = DVTFileUtils.getInstance().resolveAbsoluteFile(init.getProject(), init.getPathString());
				if (file == null)
					return null;

				String filePath = file.getPath();
				IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
				if (document == null)
					return null;

				int startOffset = init.getStartPosition();
				Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);
				// Length is end minus start; for start 120 and end 150 the content read below is
				// the 30 characters at offsets 120 to 149.
				int initLength = init.getEndPosition() - init.getStartPosition();
				Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset + initLength);
				String content = document.get(startOffset, initLength);
				if (content == null)
					return null;

				// Both offset arguments receive the start offset, and line numbers are shifted
				// from the 0-based LSP positions to 1-based lines.
				GoToInfo goToInfo = new GoToInfo(filePath, startOffset, startOffset, startPosition.getLine() + 1, endPosition.getLine() + 1,
				        content, getLanguageKind());
				return goToInfo;
			}

			return super.computeGoToInfo(obj);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public String getShortFileName(IDVTElementWrapper wrapper) {
		return null;
	}

	@Override
	protected void selectRange(IFile file, int selectionStart, int selectionEnd) {
		IDocument document = LSDocumentManager.INSTANCE.getDocument(file.getPath());
		includingLine = LSUtils.INSTANCE.convertOffsetToPosition(document, selectionStart).getLine() + 1;
	}

	@Override
	protected IFile resolveFile(IProject project, String filename) {
		// Recorded before resolving, so includingFile is set even when resolution returns null and
		// gotoInclude stops early.
		includingFile = filename;
		
		return DVTFileUtils.getInstance().resolveAbsoluteFile(project, filename);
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
	public void gotoElement(IProject project, Object obj) {
	}


    @Override
    protected void updateIncludingLine(IFile includingFile, int offset, int length) {
        IDocument doc = LSDocumentManager.INSTANCE.getDocument(includingFile.getPath());
        // The length argument plays no part; the line is taken from the offset alone, the same way
        // as in selectRange.
        this.includingLine = LSUtils.INSTANCE.convertOffsetToPosition(doc, offset).getLine() + 1;
    }

}
