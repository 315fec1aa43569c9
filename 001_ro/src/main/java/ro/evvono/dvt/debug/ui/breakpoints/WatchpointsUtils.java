/*
 * Finds the field or argument declared on a given source line, either in a workspace file read
 * through Eclipse file buffers or in an editor document at the caret's line. Both
 * translateToFields variants scan the line from left to right. At each offset they ask
 * RfMixedLangManager for the element there, skip whitespace, and jump past each element's name.
 * They accept the first field or argument that has a declaration starting on that line in the
 * matching file. The file variant compares its line directly with the declaration start line and
 * matches by path string, while the editor variant adds one to the 0-based document line and
 * matches by ParserPath equality.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import java.util.Collection;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;

/**
 * Utility class for the DVT watchpoints management tasks
 */
public enum WatchpointsUtils {
	/**
	 * Single shared instance; the enum holds no fields.
	 */
	INSTANCE;



    /**
     * Searches the given line of the file resource for a field or argument
     * that is declared on that line in the file with the given path.
     */
    public IRfFieldElement translateToFields(IResource fileResource, int line, String probablePathOftheField) throws CoreException {
        // Resources other than files give null without touching any buffer.
        if (!(fileResource instanceof IFile)) {
            return null;
        }

        ITextFileBufferManager textFileBufferManager = FileBuffers.getTextFileBufferManager();
        // Records whether this call opened the buffer, so finally disconnects only its own
        // connection and leaves buffers that were already open (for example by an editor)
        // connected.
        boolean shouldDisconnectFileBuffer = false;
        TextFileBufferInfo bufferInfo = DVTFileUtils.getInstance().getBufferInfo((IFile) fileResource);
        IPath path = bufferInfo.getPath();
        LocationKind locationKind = bufferInfo.getLocationKind();
        try {
            ITextFileBuffer textFileBuffer = textFileBufferManager.getTextFileBuffer(path, locationKind);
            if (textFileBuffer == null) {
                shouldDisconnectFileBuffer = true;
                // Connects without a progress monitor, then looks the buffer up again.
                textFileBufferManager.connect(path, locationKind, null);
                textFileBuffer = textFileBufferManager.getTextFileBuffer(path, locationKind);
            }

            if (textFileBuffer == null) {
                return null;
            }

            final IDocument document = textFileBuffer.getDocument();
            if (document == null) {
                return null;
            }

            IRfFieldElement rfFieldToFilter = null;
            // The scan runs from the offset DVTFileUtils reports for line - 1 up to one before the
            // offset it reports for line. The parameter line is later compared directly with
            // declaration start lines, so it must use their numbering.
            int offset = DVTFileUtils.getInstance().findCodeEndOffset((IFile) fileResource, document, line - 1);
            int endOfLine = DVTFileUtils.getInstance().getLineOffset((IFile) fileResource, line) - 1;
            // Each path through the loop body raises offset, so the scan ends once it reaches
            // endOfLine.
            while (offset < endOfLine) {
                IRfNamedElementAndScope namedElementAndScope = RfMixedLangManager.getInstance().getRfElement((IFile) fileResource, document, offset);
                // The pre-increment moves on before each lookup, and whitespace positions are
                // skipped without one; for example, a miss at 10 with a space at 11 leads to the
                // next lookup at 12.
                while (namedElementAndScope == null && ++offset < endOfLine) {
                    if (Character.isWhitespace(document.getChar(offset))) {
                        continue;
                    }

                    // Keep searching
                    namedElementAndScope = RfMixedLangManager.getInstance().getRfElement((IFile) fileResource, document, offset);
                }

                // No element was found before the end of the line, so this increment pushes offset
                // past the bound and ends the outer loop.
                if (namedElementAndScope == null) {
                    offset++;
                    continue;
                }

                IRfNamedElement rfNamedElement = namedElementAndScope.getIRfNamedElement();
                if (rfNamedElement == null) {
                    offset++;
                    continue;
                }

                // Only fields and arguments qualify; any other element is stepped over using its
                // name length below.
                if (rfNamedElement instanceof IRfFieldElement && (((IRfFieldElement) rfNamedElement).isField() || ((IRfFieldElement) rfNamedElement).isArgument())) {
                    Collection<?> declarations = rfNamedElement.getDeclarations();
                    if (declarations != null && !declarations.isEmpty()) {
                        for (Object declaration : declarations) {
                            // Each declaration is cast to IRfDefElement, and the first one
                            // declared on this line in this file decides the result.
                            if (isDeclaredAtLineOfPath(line, probablePathOftheField, (IRfDefElement) declaration)) {
                                return (IRfFieldElement) rfNamedElement;
                            }
                        }
                    }
                }

                // Advances past the element by its name length plus one; for example, the name
                // "data" found at offset 20 moves the scan to 25.
                offset += rfNamedElement.getName().length() + 1;
                while (Character.isWhitespace(document.getChar(offset)) && offset < endOfLine) {
                    // Keep searching
                    offset++;
                }
            }
        } catch (BadLocationException e) {
            // An invalid offset is logged, and the method then falls through to return null.
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // Runs on both success and failure, so a buffer connected here never stays connected.
            if (shouldDisconnectFileBuffer) {
                textFileBufferManager.disconnect(path, locationKind, null);
            }
        }

        // Reached when no field or argument on the line matches.
        return null;
    }

    /**
     * Searches the line of the text selection for a field or argument that is
     * declared on that line in the editor's file; returns it as a selection,
     * or the given selection if none is found.
     */
    public ISelection translateToFields(DVTEditor vhdlEditor, ISelection selection, IDocument document) {
        // A null editor or a selection that is not a text selection is returned unchanged.
        if (vhdlEditor != null && selection instanceof ITextSelection) {
            final ITextSelection textSelection = (ITextSelection) selection;
            final int caretOffset = textSelection.getOffset();
            final IDocument doc = document;
            if (doc == null) {
                return selection;
            } else
                try {
                    // Offset of the caret when the mouse was clicked
                    int loffset = caretOffset;
                    // getLineOfOffset is 0-based, which is why isDeclaredAtLineInFile compares
                    // against line + 1.
                    int line = doc.getLineOfOffset(loffset);
                    IRegion lineInformation = doc.getLineInformationOfOffset(loffset);
                    // The end offset comes from the line region's length, which excludes the line
                    // delimiter.
                    int endOffset = lineInformation.getOffset() + lineInformation.getLength();
                    while (loffset < endOffset) {
                        IRfNamedElementAndScope namedElementAndScope = RfMixedLangManager.getInstance().getRfElement(vhdlEditor.getFile(), doc,
                                loffset);
                        // Same whitespace-skipping search as in the file variant: step first, then
                        // look up only at non-whitespace characters.
                        while (namedElementAndScope == null && ++loffset < endOffset) {
                            if (Character.isWhitespace(doc.getChar(loffset))) {
                                continue;
                            }
                            // Keep searching
                            namedElementAndScope = RfMixedLangManager.getInstance().getRfElement(vhdlEditor.getFile(), doc, loffset);
                        }

                        if (namedElementAndScope == null) {
                            loffset++;
                            continue;
                        }
                        IRfNamedElement rfNamedElement = namedElementAndScope.getIRfNamedElement();
                        if (rfNamedElement == null) {
                            loffset++;
                            continue;
                        }

                        if (rfNamedElement instanceof IRfFieldElement && (((IRfFieldElement) rfNamedElement).isField() || ((IRfFieldElement) rfNamedElement).isArgument())) {
                            Collection<?> declarations = rfNamedElement.getDeclarations();
                            if (declarations != null && !declarations.isEmpty()) {
                                for (Object declaration : declarations) {
                                    // Declarations are matched against the editor's ParserPath as
                                    // a whole, not against a path string.
                                    if (isDeclaredAtLineInFile(line, vhdlEditor.getParserPath(), (IRfDefElement) declaration)) {
                                        // The match is wrapped as a one-element structured
                                        // selection so it replaces the text selection.
                                        return new StructuredSelection(rfNamedElement);
                                    }
                                }
                            }
                        }

                        // Jumps past the name plus one character, then skips whitespace up to the
                        // end of the line.
                        loffset += rfNamedElement.getName().length() + 1;
                        while (Character.isWhitespace(doc.getChar(loffset)) && loffset < endOffset) {
                            // Keep searching
                            loffset++;
                        }
                    }
                } catch (BadLocationException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
        }

        // With no match, the caller gets back the original selection.
        return selection;
    }

	/**
	 * Checks if the parameter defElem is declared exactly on the line (0-based), path given as parameters
	 */
	private boolean isDefinedOnLine(int lineNumber, ParserPath path, IRfDefElement defElem) {

		if ((defElem == null) || (defElem.getStartLine() != lineNumber + 1))
			return false;
		IRfFileDef fileDef = defElem.getDefFile();
		if (fileDef == null)
			return false;
		ParserPath declPath = fileDef.getParserPath();
		// Both ParserPaths must be non-null and equal.
		if ((declPath != null) && (path != null) && declPath.equals(path))
			return true;
		return false;

	}

	/**
	 * Checks if the parameter defElem is declared exactly on the line,path given as parameters
	 */
	private boolean isDefinedOnLineOfFile(int lineNumber, String path, IRfDefElement defElem) {
		if ((defElem == null) || (defElem.getStartLine() != lineNumber))
			return false;

		IRfFileDef fileDef = defElem.getDefFile();
		if (fileDef == null)
			return false;
		
		ParserPath declPath = fileDef.getParserPath();
		// Only the path string inside the declaration's ParserPath is compared.
		if ((declPath != null) && (path != null) && (declPath.path != null)
				&& declPath.path.equals(path))
			return true;

		return false;
	}

    /**
     * Used with the 0-based editor line; the match needs the same start line and an equal
     * ParserPath.
     */
    private boolean isDeclaredAtLineInFile(int line, ParserPath probablePathOftheField, IRfDefElement declaration) {
        if (declaration == null) {
            return false;
        }

        if (declaration.getStartLine() != line + 1) {
            return false;
        }

        IRfFileDef defFile = declaration.getDefFile();
        if (defFile == null) {
            return false;
        }

        ParserPath parserPath = defFile.getParserPath();
        // A null path on either side never matches.
        if (parserPath == null || probablePathOftheField == null) {
            return false;
        }

        if (parserPath.equals(probablePathOftheField)) {
            return true;
        }

        return false;
    }

    /**
     * Used by the file variant, whose line is compared with the start line without adjustment.
     */
    private boolean isDeclaredAtLineOfPath(int line, String path, IRfDefElement declaration) {
        if (declaration == null) {
            return false;
        }

        if (declaration.getStartLine() != line) {
            return false;
        }

        IRfFileDef defFile = declaration.getDefFile();
        if (defFile == null) {
            return false;
        }

        ParserPath parserPath = defFile.getParserPath();
        // A ParserPath whose path string is null never matches.
        if (parserPath == null || path == null || parserPath.path == null) {
            return false;
        }

        // Exact, case-sensitive string equality on the path.
        if (parserPath.path.equals(path)) {
            return true;
        }

        return false;
    }
}
