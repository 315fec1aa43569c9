/*
 * Static bridges between untyped Object arguments and JFace documents and positions, casting each
 * argument before use, and converting between the documents' 0-based lines and the 1-based lines
 * used by the start-offset and line-of-offset helpers; several lookups turn null or out-of-range
 * input into -1 or 0 instead of throwing.
 */
package ro.evvono.msdldt.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;

public class UtilsCommon {
	public static RfProject getRfProject(IProject project) {
		return RfManager.getInstance().getRfProject(project);
	}

	public static int getDocumentLength(IDocument document) {
		return document.getLength();
	}

	public static int getLineCount(Object document) {
		return ((IDocument)document).getNumberOfLines();
	}

	public static int getLineOffset2(Object document, int line) throws Exception {
		return ((IDocument)document).getLineOffset(line);
	}

	/**
	 * Adds the position only when the named category is already registered on the document;
	 * otherwise it returns without adding or throwing.
	 */
	public static void addPositionToCategory(Object document, String doc, Object position) throws Exception {
		if(((IDocument)document).containsPositionCategory(doc) == false) return;
        ((IDocument)document).addPosition(doc, (Position)position );
	}

	public static int getLineStartOffset(Object document, int line) {
		try {
			if(document == null) return -1;
			return ((IDocument)document).getLineOffset(line-1);
		} catch (BadLocationException e) {
			return -1;
		}
	}

	/**
	 * Returns a 1-based line, e.g. offset 0 of a non-empty document gives 1; an offset equal to
	 * the length, a null document or a lookup failure (logged) gives -1.
	 */
	public static int getLineOfOffset2(Object document, int offset) {
		try {
			if(document != null && ((IDocument)document).getLength() > offset)
				return ((IDocument)document).getLineOfOffset(offset)+1;
			else
				return -1;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

	public static Object createPosition(int offset, int length) {
		return new DVTPosition(offset, length);
	}

	public static boolean isPositionDeleted(Object position) {
		return ((Position)position).isDeleted;
	}

	public static int getPositionLength(Object position) {
		return ((Position)position).length;
	}

	public static int getPositionOffset(Object position) {
		return ((Position)position).offset;
	}

	/**
	 * Exclusive end, e.g. offset 10 and length 5 give 15; null gives 0.
	 */
	public static int getPositionEnd(Object position) {
		if(position != null)
			return ((Position)position).getOffset()+((Position)position).getLength();
		else
			return 0;
	}

	public static int getPositionStart(Object object) {
		if(object != null)
			return ((Position)object).getOffset();
		else
			return 0;
	}

	public static String normalizeName(String name) {
		return ro.evvono.dvt.utils.Utils.normalizeName(name);
	}
}
