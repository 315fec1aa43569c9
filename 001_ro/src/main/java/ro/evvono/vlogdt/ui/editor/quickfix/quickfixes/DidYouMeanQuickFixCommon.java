package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Base class for the did you mean quick fixes
 * 
 */
public abstract class DidYouMeanQuickFixCommon extends BaseAbstractQuickFix {

    private final String parens = "()";
    private RfFileDef fileDef;
    private String suggestion;
    private Image image;
    private RfFunction function;

    protected DidYouMeanQuickFixCommon(IMarker marker, ITextViewer editor) {
        super(marker, editor);
    }

    /**
     * Constructor.
     * 
     * @param marker
     *            marker
     * @param editor
     *            editor of the resource
     * @param suggestion
     *            the suggested replacement
     * @param fileDef
     *            the file in which the replacement is made
     */
    protected DidYouMeanQuickFixCommon(IMarker marker, ITextViewer editor, String suggestion, Image image, RfFileDef fileDef, IRfNamedElement matchedFunction) {
        super(marker, editor);
        this.image = image;
        this.fileDef = fileDef;
        this.suggestion = suggestion;
        // Only a function match gets parentheses appended; any other element leaves function null.
        this.function = matchedFunction instanceof RfFunction ? (RfFunction) matchedFunction : null;
        linkedModel = new LinkedModeModel();
    }

    @Override
    public void prepareChange(IDocument document, boolean isPreview) throws Exception {
        textChange = new VlogTextFileChange(fileDef.getName(), (IFile) fileDef.getFileAdapter());
        textChange.setEdit(new MultiTextEdit());
        // Linked region is relative to the replacement text and covers the whole suggestion.
        ReplaceEdit replaceEdit = new ReplaceEdit(position.getOffset(), position.getLength(), suggestion);
        textChange.addRegionEdit(replaceEdit, new Region(0, suggestion.length()));

        if (function == null) {
            return;
        }
        // If a '(' already follows the name, no extra parentheses are inserted; the character is
        // taken through the vlog partitioning, skipping per the flag passed.
        char nextChar = DVTDocumentUtils.findNextNonWhitespaceChar(document, position.getOffset() + position.getLength(), "__vlog_partitioning", true);
        if (nextChar == '(') {
            return;
        }
        InsertEdit insertEdit = new InsertEdit(position.getOffset() + position.getLength(), parens);
        textChange.addRegionEdit(insertEdit, new Region(0, parens.length()));

    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
        List<IFile> files = new ArrayList<IFile>();
        for (Object object : textChange.getAffectedObjects()) {
            if (object instanceof IFile) {
                files.add((IFile) object);
            }
        }
        // Sized exactly, so non-file affected objects leave no null slots.
        return files.toArray(new IFile[files.size()]);
    }

    @Override
    public String getDisplayString() {
        return "Did you mean '" + suggestion + (function == null ? "" : parens) + "'?";
    }

    @Override
    public Image getImage() {
        return image;
    }

    /**
     * Find the suggested statement end to be used in linked positions in order to move the cursor. See
     * {@link ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.BaseAbstractQuickFix#finishChange(IDocument, boolean)}
     * 
     * @param document
     *            the document to search in
     * @return the position where will be placed the linked mode marker, or -1
     * @throws BadLocationException
     * @throws BadPartitioningException
     */
    protected int findStatementEnd(IDocument document) throws BadLocationException, BadPartitioningException {
        Collection<IRegion> allRegions = textChange.getAllRegions();
        if (allRegions == null) {
            return -1;
        }
        // Finds the greatest region end among all added regions; the ';' search starts after the
        // last one.
        int posOffset = -1;
        for (IRegion r : allRegions) {
            int tmpOffset = r.getOffset() + r.getLength();
            posOffset = (tmpOffset > posOffset ? tmpOffset : posOffset);
        }
        // Returns -1 with no regions or only zero-length regions at offset 0.
        if (posOffset <= 0) {
            return -1;
        }

        // find the offset of the ';' after the last added region
        int posOffset1 = DVTDocumentUtils.scanForChar(';', posOffset, true, 100, document, "__vlog_partitioning");
        return posOffset1;
    }
}
