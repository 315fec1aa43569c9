package ro.evvono.vlogdt.model.reflection.util;

import java.util.Deque;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * Common utilities for building documentation and accessing the project
 * model.
 */
public class RfUtils extends RfUtilsBase {

	private static RfUtils instance;
	private static final Object LOCK = new Object();

	/**
	 * The null check outside the lock is not repeated inside it, so two threads racing here can
	 * each create an instance; the last one created wins.
	 */
	public static final RfUtils getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new RfUtils();
			}
		}
		return instance;
	}

	public static String buildBoldHeader(String headerText, String text) {

		// Both header and text are partially HTML-escaped. The two trailing spaces before each
		// newline force a Markdown line break, giving a bold header, a blank line, then the text.
		return "**" + LSUtils.INSTANCE.partiallyEscapeHTML(headerText) + "**  \n  \n"
				+ LSUtils.INSTANCE.partiallyEscapeHTML(text);

	}

	public static IFile getFileForInstance(VlogFileInstance instance, IProject project) {
		// Returns null unless the instance, its parser path and the path string are all present.
		// The project itself must not be null.
		if (instance == null || instance.getParserPath() == null || instance.getParserPath().path == null) {
			return null;
		}
		return project.getFile(instance.getParserPath().path);

	}

	public static RfWNamedElementAndScope getNamedElementAndScope(RfProject rfProject, ITextEditor textEditor,
			IDocument doc, int offset) {

		// The editor's file comes from its IResource adapter, so it may be null for editors not
		// backed by a workspace resource.
		IFile file = (IFile) textEditor.getAdapter(IResource.class);

		return RfBatchUtils.resolveNamedElementAndScope(rfProject, file, doc, offset, null, false, null);

	}

	/**
	 * The editor argument is ignored; the project always comes from the language-server manager.
	 */
	public static IProject getProject(ITextEditor textEditor) {

		return LSManager.INSTANCE.getIProject();
	}

	public static IFile getEditorFile(ITextEditor textEditor) {
		// Only DVT editors expose a file path; any other editor yields null.
		if (!(textEditor instanceof DVTEditor)) {
			return null;
		}
		IProject project = LSManager.INSTANCE.getIProject();
		DVTFileUtils fileUtils = DVTFileUtils.getInstance();
		return fileUtils.findFile(project, ((DVTEditor) textEditor).getFilePath());
	}

	public static String getLineBreak() {
		return "  \n";
	}

	public static String escapeHtml(String text) {
		return LSUtils.INSTANCE.partiallyEscapeHTML(text);
	}

	public static String toPlainComment(String text) {
		return CommentUtils.getInstance().getPlainCommentText(text);
	}

	public static String toDocComment(String text) {
		return CommentUtils.getInstance().getDocCommentText(text);
	}

	@Override
	public IRfScope getScope(ITextEditor textEditor, IDocument document, int lineNumber, boolean resolveFieldAccess,
			boolean showSyntaxInfo, Deque<RfDefElement> parserInfo) {

		// Only language-server documents carry a path, so any other document, a null path, a
		// missing VLOG project or a non-Verilog file definition yields null.
		if (!(document instanceof LSDocument)) {
			return null;
		}

		String filePathString = ((LSDocument) document).getPathString();
		if (filePathString == null) {
			return null;
		}

		ParserPath filePath = new ParserPath(filePathString);

		IRfSingleLangProject project = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
		if (project == null) {
			return null;
		}
		IRfFileDef fileDef = project.getFileDefUsingParserPath(filePath);

		if (!(fileDef instanceof RfFileDef)) {
			return null;
		}
		return ((RfFileDef) fileDef).getScope(lineNumber, resolveFieldAccess, showSyntaxInfo, parserInfo);
	}

	public static IRfNamedElement findNamedElement(IProject project, String filePath) {
		return RfBatchUtils.findNamedElementByPath(project, filePath);
	}

}
