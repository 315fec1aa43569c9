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
 * 
 * Utility class for the DVT watchpoints management tasks
 *
 */
public enum WatchpointsUtils {

	INSTANCE;
	
	/**
	 * Finds the field or argument declared on the given line of the resource in the file
	 * with the given path, or returns null if there is none.
	 */
	public IRfFieldElement translateToFields(IResource resource, int lineNumber, String fileName) throws CoreException {

		// Only files can be resolved; any other resource yields null.
		if (!(resource instanceof IFile)) {
			return null;
		}

		final ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
		// The buffer is disconnected in finally only when this call connected it, so a buffer that
		// was already connected stays connected.
		boolean disconnect = false;
		TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getTextFileBufferInfo((IFile) resource);
		IPath path = textFileBufferInfo.getPath();
		LocationKind locationKind = textFileBufferInfo.getLocationKind();
		try {
			ITextFileBuffer fileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
			if (fileBuffer == null) {
				disconnect = true;
				bufferManager.connect(path, locationKind, null);
				fileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
			}

			if (fileBuffer == null)
				return null;

			final IDocument document = fileBuffer.getDocument();
			if (document == null)
				return null;

			// The scan runs from the start offset the file utility gives for lineNumber-1 up to
			// one less than its end offset for lineNumber.
			int offset = DVTFileUtils.getInstance().getOffsetOfLine((IFile) (resource), document, lineNumber-1);
			int stopLine = DVTFileUtils.getInstance().getEndOffsetOfLine((IFile)resource, lineNumber) - 1;

			while (offset < stopLine) {
				IRfNamedElementAndScope rfdefAndScope = RfMixedLangManager.getInstance().getRfElement((IFile) resource,
						document, offset);
				// Steps one character at a time and queries only at non-whitespace offsets;
				// reaching stopLine leaves the result null.
				while ((rfdefAndScope == null)) {
					offset = offset + 1;
					if (offset >= stopLine) {
						// NOT FOUND
						break;
					}
					if (Character.isWhitespace(document.getChar(offset)))
						continue;

					rfdefAndScope = RfMixedLangManager.getInstance().getRfElement((IFile) resource, document, offset);
				}
				// Reached only when the inner scan hit stopLine; the extra step makes the outer
				// loop end.
				if (rfdefAndScope == null) {
					offset = offset + 1;
					continue;
				}

				IRfNamedElement namedElem = rfdefAndScope.getIRfNamedElement();
				if (namedElem == null) {
					offset = offset + 1;
					continue;
				}

				// Only fields and arguments count, and only when one of their declarations starts
				// on the requested line of the named file, so a mere use of a field on this line
				// is skipped.
				if ((namedElem instanceof IRfFieldElement)
						&& (((IRfFieldElement) namedElem).isField() || ((IRfFieldElement) namedElem).isArgument())) {
					Collection<IRfDefElement> defElems = namedElem.getDeclarations();
					if ((defElems != null) && !defElems.isEmpty()) {
						for (IRfDefElement defElem : defElems) {
							if (isDefinedOnLineOfFile(lineNumber, fileName, defElem))
								return (IRfFieldElement) namedElem;
						}
					}
				}
				// Moves past the element's name plus one character, then past whitespace. Example:
				// offset 10 and name "addr" give 15.
				offset = offset + namedElem.getName().length() + 1;
				while ((Character.isWhitespace(document.getChar(offset))) && (offset < stopLine)) {
					offset = offset + 1;
				}
			}
		} catch (BadLocationException e) {
			// A bad offset is logged and ends the search with null.
			DVTLogger.INSTANCE.logError(e);
			return null;
		} finally {
			if (disconnect) {
				bufferManager.disconnect(path, locationKind, null);
			}
		}

		return null;

	}

	/**
	 * Searches the line of the text selection in the DVTEditor, starting at the selection offset,
	 * for a field or argument declared on that line and returns it as a selection, or returns
	 * the given selection if none is found.
	 */
	public ISelection translateToFields(DVTEditor editor, ISelection selection, IDocument document) {
		
		// A null editor, a non-text selection or a null document returns the selection unchanged.
		if ((editor != null) && (selection instanceof ITextSelection)) {
			
			ITextSelection textSelection = (ITextSelection) selection;
			int offset = textSelection.getOffset();
			if (document==null) 
				return selection;
			try {
				// The document line is 0-based, and isDefinedOnLine adds one to match a
				// declaration's start line.
				int lineNumber = document.getLineOfOffset(offset);
				IRegion lineInfo = document.getLineInformationOfOffset(offset);
				// The scan starts at the selection offset, not at the line start, so elements
				// before the selection on that line are not considered.
				final int stopLine = lineInfo.getOffset() + lineInfo.getLength();

				while (offset < stopLine) {
					IRfNamedElementAndScope rfdefAndScope = RfMixedLangManager.getInstance()
							.getRfElement(editor.getFile(), document, offset);
					while ((rfdefAndScope == null)) {
						offset = offset + 1;
						if (offset >= stopLine) {
							// NOT FOUND
							break;
						}
						if (Character.isWhitespace(document.getChar(offset)))
							continue;

						rfdefAndScope = RfMixedLangManager.getInstance().getRfElement(editor.getFile(), document,
								offset);
					}
					if (rfdefAndScope == null) {
						offset = offset + 1;
						continue;
					}

					IRfNamedElement namedElem = rfdefAndScope.getIRfNamedElement();
					if (namedElem == null) {
						offset = offset + 1;
						continue;
					}

					if ((namedElem instanceof IRfFieldElement)
							&& (((IRfFieldElement) namedElem).isField() || ((IRfFieldElement) namedElem).isArgument())) {
						Collection<IRfDefElement> defElems = namedElem.getDeclarations();
						if ((defElems != null) && !defElems.isEmpty()) {
							for (IRfDefElement defElem : defElems) {
								if (isDefinedOnLine(lineNumber, editor.getParserPath(), defElem))
									return new StructuredSelection(namedElem);
							}
						}
					}
					offset = offset + namedElem.getName().length() + 1;
					while ((Character.isWhitespace(document.getChar(offset))) && (offset < stopLine)) {
						offset = offset + 1;
					}
				}
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return selection;
	}

	/**
	 * Checks if the parameter defElem is declared exactly on the line (0-based), path given as parameters
	 */
	private boolean isDefinedOnLine(int lineNumber, ParserPath path, IRfDefElement defElem) {

		// Declaration start lines are 1-based while lineNumber is 0-based. For example, document
		// line 4 matches start line 5.
		if ((defElem == null) || (defElem.getStartLine() != lineNumber + 1))
			return false;
		IRfFileDef fileDef = defElem.getDefFile();
		if (fileDef == null)
			return false;
		ParserPath declPath = fileDef.getParserPath();
		if ((declPath != null) && (path != null) && declPath.equals(path))
			return true;
		return false;

	}

	/**
	 * Checks if the parameter defElem is declared exactly on the line,path given as parameters
	 */
	private boolean isDefinedOnLineOfFile(int lineNumber, String path, IRfDefElement defElem) {
		// Here lineNumber is compared as given, with no 0-based adjustment.
		if ((defElem == null) || (defElem.getStartLine() != lineNumber))
			return false;

		IRfFileDef fileDef = defElem.getDefFile();
		if (fileDef == null)
			return false;
		
		ParserPath declPath = fileDef.getParserPath();
		// Matching compares the raw path strings, so one file written as two different path
		// strings does not match.
		if ((declPath != null) && (path != null) && (declPath.path != null)
				&& declPath.path.equals(path))
			return true;

		return false;
	}

}
