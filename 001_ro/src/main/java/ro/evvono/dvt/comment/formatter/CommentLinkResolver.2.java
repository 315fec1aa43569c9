package ro.evvono.dvt.comment.formatter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;

import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Base link resolver that renders links to elements as markdown with a file URI plus line and
 * column fragment.
 */
public abstract class CommentLinkResolver implements ICommentLinkResolver {

	@Override
	public String createLinkToElement(IRfNamedElement elem, String text) {
		// Every failure, including exceptions, yields an empty string instead of a link.
		String res = "";
		try {
			String filepath = getElementFilePath(elem);
			if (filepath == null) {
				return res;
			}
			IDocument document = LSDocumentManager.INSTANCE.getDocument(filepath);
			if (document == null) {
				return res;
			}
			// Only the first offset is used, but at least two are required to accept the result.
			int[] offsets = DVTFileUtils.a().a(elem.getLine(), elem.getName(), document, -1);
			if (offsets == null || offsets.length < 2) {
				return res;
			}
			String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(filepath);
			if (fileUri == null) {
				return res;
			}
			Position pos = LSUtils.INSTANCE.convertOffsetToPosition(document, offsets[0]);
			// Positions from the conversion are zero-based; the link uses one-based values, e.g.
			// line 9 column 0 becomes "#10,1".
			res = "[" + text + "](" + fileUri + "#" + (pos.getLine() + 1) + "," + (pos.getCharacter() + 1) + ")";
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return res;
	}

	private String getElementFilePath(IRfNamedElement elem) {
		// Macros carry their own file instance and path; other elements are looked up as files in
		// the language server project.
		if (elem instanceof VlogMacroInfo) {
			VlogFileInstance elemFile = ((VlogMacroInfo) elem).getFileInstance();
			if (elemFile == null) {
				return null;
			}
			return elemFile.getParserPath().path;
		} else {
			IFile file = getFile(elem, LSManager.INSTANCE.getIProject());
			if (file == null) {
				return null;
			}
			return file.getPath();
		}
	}

	/*
	 * Default implementations
	 */
	@Override
	public void goToDeclarationOfElementFromLink(String link, IProject project) {
		// No implementation
	}

	@Override
	public DVTTooltipContent getCommentFromLink(String link, IProject project) {
		return null;
	}

}
