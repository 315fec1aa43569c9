package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Field quick fix that, when the insertion point sits at the end of a non-empty line, moves the
 * insertion to the start of the next line.
 */
public class DeclareFieldQuickFix extends DeclareFieldQuickFixCommon {

	public DeclareFieldQuickFix(IMarker marker, ITextViewer trigger,
			RfNamedElement target,boolean isStatic) {
		super(marker, trigger,  target,isStatic);
	}

	@Override
	protected void adjustInsertOffset(IDocument document, int insertOffset) throws BadLocationException {
		// when inserting at the end of a non-empty line, move the insertion to the start of the next line
		// and the leading line separator of the label to its end
		IRegion region=document.getLineInformationOfOffset(insertOffset);
		// All three must hold: the line is non-empty, index is exactly at its end, and label
		// begins with a line separator. Otherwise index and label stay as computed.
		if(region.getLength()>0 && index == (region.getLength()+region.getOffset()) && label.startsWith(System.lineSeparator())){
			index=document.getLineOffset(document.getLineOfOffset(index)+1);
			// The leading separator moves to the end of the label, so the inserted text still ends
			// with a line break. For example, with "\n" as separator, "\nint x;" becomes "int
			// x;\n".
			label = label.substring(System.lineSeparator().length()) + System.lineSeparator();
		}
	}

}
