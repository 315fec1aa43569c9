/*
 * Builds Markdown-style links from an element to its declaration. createLinkToElement finds the
 * element's file, fetches that file's document from the language-server document manager, locates
 * the element's name near its line, and turns the start offset into a position. Any missing step
 * or thrown exception gives an empty string. Navigation does nothing and hover content is null
 * unless a subclass overrides them.
 */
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
 * Optional base link resolving class; implementations can extend CommentLinkResolver to implement link methods.
 *
 */
public abstract class CommentLinkResolver implements ICommentLinkResolver {
	
	/**
	 * Creates a link to the specific element given as parameter
	 * @param element
	 * @param displayText
	 */
	@Override
	public String createLinkToElement(IRfNamedElement element, String displayText) {
		try {
			String filePath = resolveFilePath(element);
			
			if (filePath == null) {
				return "";
			}
			
			IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
			
			if (document == null) {
				return "";
			}
			
			// The -1 is passed to findWordRange as is. The result must hold at least a start and
			// an end, but only the start offset is used to place the link.
			int[] findElementStartEnd = DVTFileUtils.getInstance().findWordRange(element.getLine(), element.getName(), document, -1);
				 
			if (findElementStartEnd == null || findElementStartEnd.length < 2) {
				return "";
			}
			
			String uri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
			
			if (uri == null) {
				return "";
			}
			
			Position position = LSUtils.INSTANCE.convertOffsetToPosition(document, findElementStartEnd[0]);
			
			return new StringBuilder().append("[").append(displayText).append("](").append(uri).append("#").append(position.getLine() + 1).append(",").append(position.getCharacter() + 1).append(")").toString();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	private String resolveFilePath(IRfNamedElement element) {
		String filePath = null;
		
		if (element instanceof VlogMacroInfo) {
			// Macros are located through their parsed file's path; every other element goes
			// through getFile with the language-server manager's project.
			VlogFileInstance file = ((VlogMacroInfo) element).getFileInstance();;
			
			if (file == null) {
				return null;
			}
			
			filePath = file.getParserPath().path;
		} else {
			IFile file = getFile(element, LSManager.INSTANCE.getIProject());
			
			if (file == null) {
				return null;
			}
			
			filePath = file.getPath();
		}
		
		return filePath;
	}
	
	/**
	 * Does nothing by default.
	 * 
	 * @param link
	 */
	@Override
	public void goToDeclarationOfElementFromLink(String link, IProject project) {
	}

	/**
	 * Returns no hover content by default.
	 * @param link
	 * @return
	 */
	@Override
	public DVTTooltipContent getCommentFromLink(String link, IProject project) {
		return null;
    }


	private String getElementFilePath(IRfNamedElement elem) {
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
}
