/*
 * Thin adapters that take documents and positions typed as Object and cast them to JFace IDocument
 * and Position, plus an RfProject lookup and a file-name helper. The line numbers that
 * convertLineToOffset takes and convertPositionToLine returns are 1-based, while the JFace calls
 * they wrap are 0-based; both report failure as -1.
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
	public static RfProject getRfProject(IProject project){
		return RfManager.getInstance().getRfProject(project);
	}
	
	public static int documentLength(IDocument document) {
		return document.getLength();
	}

	public static int documentNumberOfLines(Object document) {
		return ((IDocument)document).getNumberOfLines();
	}

	/**
	 * The line is 0-based here, and a BadLocationException from JFace passes straight to the
	 * caller.
	 */
	public static int documentLineOffset(Object document, int line) throws Exception {
		return ((IDocument)document).getLineOffset(line);
	}
	
	/**
	 * Silently skips a category the document has not registered; a position that is not a Position
	 * fails with a ClassCastException.
	 */
	public static void addDocumentPosition(Object document, String category, Object position) throws Exception {
		if (!((IDocument) document).containsPositionCategory(category)) {
			return;
		}
		
		((IDocument) document).addPosition(category, (Position) position);
	}
	
	public static int convertLineToOffset(Object object, int line) {
		try {
			IDocument document = (IDocument) object;
			
			if (document == null) {
				return -1;
			}
			
			return document.getLineOffset(line - 1);
		} catch (BadLocationException ble) {
			return -1;
		}
	}
		
	public static int convertPositionToLine(Object object, int documentOffset) {
		try {
			IDocument document = (IDocument) object;
			
			if (document == null || document.getLength() <= documentOffset) {
				return -1;
			}
			return document.getLineOfOffset(documentOffset) + 1;
		} catch (Exception ble) {
			DVTLogger.INSTANCE.logError(ble);
		}
		
		return -1;
	}
	
	public static Object createPosition(int offset, int length){
		return new DVTPosition(offset, length);
	}
	
	public static boolean positionDeleted(Object position) {
		return ((Position) position).isDeleted;
	}
	
	public static int positionLength(Object position) {
		return ((Position) position).length;
	}
	
	public static int positionOffset(Object position) {
		return ((Position) position).offset;
	}
	/**
	 * Gives the exclusive end offset, so offset 5 and length 3 return 8; a null position gives 0.
	 */
	public static int getEndOffset(Object position) {
		return position != null ? ((Position)position).getOffset() + ((Position)position).getLength() : 0;
	}
	public static int getStartOffset(Object position) {
		return position != null ? ((Position)position).getOffset() : 0;
	}
		
	public static String getFileName(String pathString) {
		return ro.evvono.dvt.utils.Utils.getFileName(pathString);
	}

	
}
