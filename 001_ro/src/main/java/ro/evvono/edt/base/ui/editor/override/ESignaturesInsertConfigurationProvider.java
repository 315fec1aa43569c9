/*
 * Gathers what is needed to insert override stubs into an e struct layer: editor and document, an
 * insertion offset, a header text, the newline, the indent and the list of stub strings. Two
 * factories fix the mode. createAtOffset inserts at a given offset, with the header built from the
 * layer's line indent and a preference text. createAtEnd targets the end offset of the layer in
 * wrapped mode. Each constructor builds all signatures at once, so later setters change only the
 * stored values, not the built strings.
 */
package ro.evvono.edt.base.ui.editor.override;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.core.EDTBasePlugin;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

public class ESignaturesInsertConfigurationProvider {
    private java.util.List<String> signatures;
    private DVTEditor editor;
    private IDocument document;
    private int offset;
    private int insertOffset;
    private String header;
    private String newline;
    private boolean atEnd;
    private boolean wrapBody;
    private int indent;
    private RfStructLayer layer;
    private IEPluginConfig config;

    /**
     * The editor must be a DVTEditor, since the constructor casts it; createAtEnd casts it as
     * well.
     */
    public static ESignaturesInsertConfigurationProvider createAtOffset(IEPluginConfig config,
            final RfStructLayer layer,
            Map<RfMethod, String> map,
            final ITextEditor editor, final int offset, final int indent) {
        return new ESignaturesInsertConfigurationProvider(config, layer, map, editor, offset, indent);
    }

    public static ESignaturesInsertConfigurationProvider createAtEnd(RfStructLayer layer,
            Map<RfMethod, String> map,
            final ITextEditor editor) {
        return new ESignaturesInsertConfigurationProvider(layer, map, (DVTEditor) editor);
    }

    private ESignaturesInsertConfigurationProvider(IEPluginConfig config, RfStructLayer layer,
            Map<RfMethod, String> map, ITextEditor editor, int offset, int indent) {
        this.layer = layer;
        this.editor = (DVTEditor) editor;
        this.document = ((DVTEditor) editor).getDocument();
        this.offset = offset;
        // header, config and editor must be set before buildSignatures runs, because each
        // signature is built from them.
        header = getLayerText(layer, (DVTEditor) editor) + DVTFileUtils.getInstance()
                .getPreferenceText(EDTBasePlugin.getInstance().getPreferenceStore(), (DVTEditor) editor);
        newline = System.lineSeparator();
        this.indent = indent;
        wrapBody = false;
        atEnd = false;
        // insertOffset equals offset here, so hasInsertOffset is true unless the offset given is
        // -1.
        insertOffset = offset;
        this.config = config;
        signatures = buildSignatures(layer, map, indent, false);
    }

    /**
     * Returns the indentation of the line where the layer starts, or an empty string when the
     * editor, its document or the layer is null.
     */
    private static String getLayerText(final RfStructLayer layer, final DVTEditor editor) {
        if (editor == null) {
            return "";
        }

        final IDocument document = editor.getDocument();
        if (document == null) {
            return "";
        }

        if (layer == null) {
            return "";
        }

        return DVTDocumentUtils.getLineIndent(layer.getStartOffset(), document);
    }

    private ESignaturesInsertConfigurationProvider(RfStructLayer layer,
            Map<RfMethod, String> map, DVTEditor editor) {
        this.setLayer(layer);
        this.editor = editor;
        this.document = editor.getDocument();
        // The layer must be non-null here: its end offset becomes the insertion point, and the
        // header is the indent of that line.
        this.offset = getLayer().getEndOffset();
        this.header = getTextFrom(offset);
        this.newline = System.lineSeparator();
        this.wrapBody = true;
        this.atEnd = true;
        // -1 marks that there is no explicit insertion offset, which hasInsertOffset reports as
        // false.
        this.insertOffset = -1;
        // indent has not been assigned on this path, so it is still 0 when passed.
        this.signatures = buildSignatures(layer, map, indent, true);
    }

    /**
     * Produces one stub per map entry, in the map's iteration order. Each map value is passed as
     * the event text that becomes the annotation, and signatureEmptyImplementation becomes the
     * body flag, so end-of-layer stubs are indented and followed by the header. baseAt must be a
     * struct layer or null for the cast to succeed.
     */
    private java.util.List<String> buildSignatures(final RfDefElement baseAt,
            Map<RfMethod, String> map,
            final int indentation,
            final boolean signatureEmptyImplementation) {
        java.util.List<String> sigList;
        sigList = new ArrayList();
        for (Map.Entry pair : map.entrySet()) {
            ESignatureProviderConfigurator config = new ESignatureProviderConfigurator((RfMethod) pair.getKey(),
                    (String) pair.getValue(),
                    (RfStructLayer) baseAt,
                    editor,
                    header,
                    signatureEmptyImplementation,
                    false);
            sigList.add(
                    EMethodSignatureProvider.buildSignature(this.config, config));
        }
        return sigList;
    }

    private String getTextFrom(final int offset) {
        return DVTFileUtils.getLineIndent(editor.getDocument(), offset);
    }

    public DVTEditor getEditor() {
        return editor;
    }

    public void setEditor(DVTEditor editor) {
        this.editor = editor;
    }

    public java.util.List<String> getSignatures() {
        return signatures;
    }

    public void setSignatures(java.util.List<String> signatures) {
        this.signatures = signatures;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean hasInsertOffset() {
        if (insertOffset != -1) {
            return true;
        }
        return false;
    }

    public void setInsertOffset(int offset) {
        this.insertOffset = offset;
    }

    public boolean isAtEnd() {
        return atEnd;
    }

    public void setAtEnd(boolean atEnd) {
        this.atEnd = atEnd;
    }

    public String getNewline() {
        return newline;
    }

    public void setNewline(String newline) {
        this.newline = newline;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isWrapBody() {
        return wrapBody;
    }

    public void setWrapBody(boolean wrapBody) {
        this.wrapBody = wrapBody;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public IDocument getDocument() {
        return document;
    }

    public void setDocument(IDocument document) {
        this.document = document;
    }

    public RfStructLayer getLayer() {
        return layer;
    }

    public void setLayer(RfStructLayer layer) {
        this.layer = layer;
    }
}
