/*
 * Static helpers that find VLOG reflection data for an editor or language-server document and
 * build hover markdown. Each element lookup at an offset goes through
 * RfBatchUtils.resolveElementInFile. The file comes either from the editor's IResource adapter or
 * from the caller. Project lookups use the LSManager singleton. The one instance method,
 * findScope, turns an LSDocument's file path into a ParserPath, finds that file's definition in
 * the VLOG project and asks it for the scope at the caret. The markdown helpers escape text with
 * LSUtils.partiallyEscapeHTML and separate parts with two trailing spaces and a newline.
 */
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

public class RfUtils extends RfUtilsBase {

    private static final Object lock = new Object();
    private static RfUtils instance;

    /**
     * Creates the instance on the first call, while holding lock, and afterwards returns the
     * stored one.
     */
    public static final RfUtils getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new RfUtils();
            }
        }
        return instance;
    }

    /**
     * Escapes both parts, puts the left one in bold and adds two markdown hard breaks between
     * them; left "a" and right "b" give "**a**  \n  \nb".
     */
    public static String buildHoverMarkdown(String left, String right) {
        return "**" + LSUtils.INSTANCE.partiallyEscapeHTML(left) + "**" + "  \n  \n"
                + LSUtils.INSTANCE.partiallyEscapeHTML(right);
    }

    /**
     * Gets the IFile of the given file instance in the project, or null.
     */
    public static IFile getFile(VlogFileInstance instance,
                                IProject project) {
        // A missing instance, parser path or path yields null; otherwise the path is resolved
        // against the project and the result is an IFile handle, which need not exist on disk.
        if (instance == null
                || instance.getParserPath() == null
                || instance.getParserPath().path == null) {
            return null;
        } else {
            return project.getFile(instance.getParserPath().path);
        }
    }

    public static RfWNamedElementAndScope findElementAndScope(RfProject rfProject, ITextEditor textEditor,
            IDocument document, int carretOffset) {
        // getAdapter gives null when the editor has no resource, and the cast lets null through to
        // the resolver; the trailing null, false, null arguments are the same in every lookup in
        // this class.
        IFile file = (IFile) textEditor.getAdapter(IResource.class);
        return RfBatchUtils.resolveElementInFile(rfProject, file, document, carretOffset, null,
                false, null);
    }

    /**
     * The element resolved at the offset of the file, without an editor; null when none resolves.
     */
    public static IRfNamedElement findElementAndScope(RfProject rfProject, IFile file, IDocument document,
            int carretOffset) {
        // Runs the same resolution as the editor variant but keeps only the element and drops the
        // scope information.
        RfWNamedElementAndScope nes = RfBatchUtils.resolveElementInFile(rfProject, file, document, carretOffset,
                null, false, null);
        return nes == null ? null : nes.getIRfNamedElement();
    }

    public static IProject getProject7(ITextEditor editor) {
        return LSManager.INSTANCE.getIProject();
    }

    public static IFile getEditorFile(ITextEditor textEditor) {
        // Only a DVTEditor offers getFilePath, so any other editor yields null.
        if (!(textEditor instanceof DVTEditor)) {
            return null;
        }
        IProject project = LSManager.INSTANCE.getIProject();
        // The editor's path is resolved to a workspace file relative to the language server's
        // current project.
        return DVTFileUtils.getInstance().resolveAbsoluteFile(project, ((DVTEditor) textEditor).getFilePath());
    }

    /*
     * Used for markdown.
     */
    public static String lineBreak() {
        // In markdown, two trailing spaces before the newline force a hard line break.
        return "  \n";
    }

    public static String escapeHtml(String value) {
        return LSUtils.INSTANCE.partiallyEscapeHTML(value);
    }

    public static String toHtmlComment(String comment) {
        return CommentUtils.getInstance().toBold(comment);
    }

    public static String toMarkdownComment(String comment) {
        return CommentUtils.getInstance().toParagraph(comment);
    }

    @Override
    public IRfScope findScope(ITextEditor textEditor, IDocument document, int carret, boolean useCache,
            boolean includeNested, Deque<RfDefElement> path) {
        // Returns null in four cases: the document is not an LSDocument, it has no file path,
        // there is no VLOG project, or the file definition is not an RfFileDef.
        if (!(document instanceof LSDocument)) {
            return null;
        }
        String documentFilePath = ((LSDocument) document).getFilePath();
        if (documentFilePath == null) {
            return null;
        }

        // The VLOG project indexes its file definitions by ParserPath, so the raw path is wrapped
        // before the lookup.
        ParserPath parserPath = new ParserPath(documentFilePath);

        IRfSingleLangProject project = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);

        if (project == null) {
            return null;
        }
        IRfFileDef file = project.getFileDefUsingParserPath(parserPath);

        IRfScope result = null;
        if (file instanceof RfFileDef) {
            // The caret offset, the cache and nesting flags and the path deque are passed
            // unchanged to the file definition.
            result = ((RfFileDef) file).getScope(carret, useCache, includeNested, path);
        } else {
            return null;
        }
        return result;
    }

    public static IRfNamedElement findNamedElement(IProject project, String path) {
        return RfBatchUtils.findNamedElement(project, path);
    }

	private static final Object LOCK = new Object();

	/**
	 * Produces the same bold-header, double-break layout as buildHoverMarkdown.
	 */
	public static String buildBoldHeader(String headerText, String text) {

		return "**" + LSUtils.INSTANCE.partiallyEscapeHTML(headerText) + "**  \n  \n"
				+ LSUtils.INSTANCE.partiallyEscapeHTML(text);

	}

	public static IFile getFileForInstance(VlogFileInstance instance, IProject project) {
		// Uses the same null checks and project-relative resolution as getFile.
		if (instance == null || instance.getParserPath() == null || instance.getParserPath().path == null) {
			return null;
		}
		return project.getFile(instance.getParserPath().path);

	}

	public static RfWNamedElementAndScope getNamedElementAndScope(RfProject rfProject, ITextEditor textEditor,
			IDocument doc, int offset) {

		IFile file = (IFile) textEditor.getAdapter(IResource.class);

		return RfBatchUtils.resolveElementInFile(rfProject, file, doc, offset, null, false, null);

	}

	public static IProject getProject(ITextEditor textEditor) {

		return LSManager.INSTANCE.getIProject();
	}

	public static String getLineBreak() {
		return "  \n";
	}
}
