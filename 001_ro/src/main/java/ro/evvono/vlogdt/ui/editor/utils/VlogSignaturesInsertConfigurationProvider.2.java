/*
 * Builds the text for inserting declarations of a list of elements into a class. It produces one
 * signature per accepted element and, in multiline mode, one line per accepted element. Subclasses
 * decide which elements are accepted and how signatures and lines are written, and both lists are
 * built once in the constructor. One constructor inserts at a given offset, with a header made of
 * the class declaration text and the plugin's header marker. The other inserts at the end offset
 * of the owner's declaration, with a header made of the document prefix and the indent of that
 * line.
 */
package ro.evvono.vlogdt.ui.editor.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public abstract class VlogSignaturesInsertConfigurationProvider {
	
	protected DVTEditor editor;
	
	protected IDocument document;
	
	private List<String> signatures;
	
	/**
	 * Stays null unless multiline was set at construction.
	 */
	private List<String> extraLines;
	
	private int offset;
	
	private boolean classBased = false;
	
	private String header;
	
	private String lineSeparator;
	
	private boolean fromEndOffset;
	
	private boolean insertAtEnd;
	
	private int indent;
	
	private RfClass owner;
	
	private boolean multiline;
	
	/**
	 * The abstract hooks are called from inside this constructor, so subclass overrides run before
	 * the subclass's own field initializers.
	 */
	protected VlogSignaturesInsertConfigurationProvider(RfClass rc, List<? extends RfNamedElement> elements, DVTEditor editor, int offset, int indent, boolean multiline) {
		this.owner = rc;
		this.editor = editor;
		this.document = editor.getDocument();
		this.offset = offset;
		this.header = VlogFileUtils.getDeclarationText(rc, editor) + DVTFileUtils.getInstance().formatForEditor(VlogPlugin.getInstance().getHeaderMarker(), editor);
		this.lineSeparator = System.lineSeparator();
		this.indent = indent;
		fromEndOffset = false;
		insertAtEnd = false;
		classBased = true;
		// multiline must be set before the lists are built, because isMultiline decides whether
		// the extra lines are made.
		this.setMultiline(multiline);
		RfTypesResolver resolver = RfTypesResolver.forProject(rc, rc.getRfProject(), 14);
		signatures = buildSignatures(resolver, rc, elements, indent);
		if(isMultiline())
			this.setExtraLines(buildLines(elements, this.indent));
	}
	
	protected VlogSignaturesInsertConfigurationProvider(RfClass rc, List<? extends RfNamedElement> elements, DVTEditor editor, int indent, boolean multiline) {
		this.setOwner(rc);
		this.editor = editor;
		this.document = editor.getDocument();
		// The owner is set first because getOwner supplies this end offset. The offset must be in
		// place before buildInsertionText reads the indent of its line.
		this.offset = getOwner().getDeclaration().getEndOffset();
		this.header = buildInsertionText(offset);
		this.lineSeparator = System.lineSeparator();
		this.indent = indent;
		fromEndOffset = true;
		insertAtEnd = true;
		classBased = false;
		RfTypesResolver resolver = RfTypesResolver.forProject(rc, rc.getRfProject(), 14);
		this.setMultiline(multiline);
		signatures = buildSignatures(resolver, rc, elements, indent);
		if(isMultiline())
			this.setExtraLines(buildLines(elements, this.indent));
	}
	
	public abstract VlogSignaturesInsertConfigurationProvider createProviderWithIndent(RfClass rc, List<? extends RfNamedElement> elements, DVTEditor editor, int offset, int indent, boolean multiline);
	
	public abstract VlogSignaturesInsertConfigurationProvider createProvider(RfClass rc, List<? extends RfNamedElement> elements, DVTEditor editor, int offset, boolean multiline);
	
	/**
	 * Only index 0 gets the given indent and every other element gets 0, even when element 0 is
	 * rejected. Example: with x rejected, then y and z, both y and z get indent 0. A null or empty
	 * list gives an immutable empty list, and null signatures are dropped.
	 */
	public List<String> buildSignatures(RfTypesResolver resolver, RfNamedElement owner, List<? extends RfNamedElement> elements, int indent) {
		if(elements ==  null || elements.isEmpty()) {
			return Collections.<String>emptyList();
		}
		List<String> decls = new ArrayList<String>();
		int initialIndent = indent;
		int elementsSize = elements.size();
		for (int i = 0; i < elementsSize; i++) {
			if(!acceptsElement(elements.get(i))) {
				continue;
			}
			String dec = buildElementSignature(resolver, owner, elements.get(i), i == 0 ? initialIndent : 0);
			if (dec != null) {
				decls.add(dec);
			}
		}
		return decls;
	}
	
	/**
	 * A first pass finds the last accepted index. Example: for a, b, c with c rejected,
	 * lastAccepted is 1, so a ends with a comma and b does not.
	 */
	protected List<String> buildLines(List<? extends RfNamedElement> elements, int indent) {
		List<String> rez = new ArrayList<>();
		int length = elements.size();
		int lastAccepted = -1;
		for (int i = 0; i < length; i++) {
			if(acceptsElement(elements.get(i))) {
				lastAccepted = i;
			}
		}
		for (int i = 0; i < length; i++) {
			if(!acceptsElement(elements.get(i))) {
				continue;
			}
			// The comma test uses the index of the last accepted element, so the last accepted
			// line does not end with a comma.
			String line = buildElementLine(elements.get(i), i == 0 ? indent : 0, i != lastAccepted);
			if(line != null) {
				rez.add(line);
			}
		}
		return rez;
	}
	
	protected abstract String buildElementSignature(RfTypesResolver resolver, RfNamedElement owner, RfNamedElement element, int indent);
	
	protected abstract boolean acceptsElement(RfNamedElement element);
	
	protected abstract String buildElementLine(RfNamedElement element, int indent, boolean insertComma);
	
	/**
	 * Joins the document prefix, built with the plugin's line break, and the leading whitespace of
	 * the line that holds offset.
	 */
	private String buildInsertionText(int offset) {
		String indent = DVTFileUtils.getLineIndent(editor.getDocument(), offset);
		String result = DVTDocumentUtils.getDocumentPrefix(editor, VlogPlugin.getInstance().getLineBreak()) + indent;
		return result;
	}

	public DVTEditor getEditor() {
		return editor;
	}

	public void setEditor(DVTEditor editor) {
		this.editor = editor;
	}

	public List<String> getSignatures() {
		return signatures;
	}

	public void setSignatures(List<String> signatures) {
		this.signatures = signatures;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public boolean isClassBased() {
		return classBased;
	}

	public void setClassBased(boolean classBased) {
		this.classBased = classBased;
	}

	public boolean isFromEndOffset() {
		return fromEndOffset;
	}

	public void setFromEndOffset(boolean fromEndOffset) {
		this.fromEndOffset = fromEndOffset;
	}

	public String getLineSeparator() {
		return lineSeparator;
	}

	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public boolean isInsertAtEnd() {
		return insertAtEnd;
	}

	public void setInsertAtEnd(boolean insertAtEnd) {
		this.insertAtEnd = insertAtEnd;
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

	public List<String> getExtraLines() {
		return extraLines;
	}

	public void setExtraLines(List<String> extraLines) {
		this.extraLines = extraLines;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public RfClass getOwner() {
		return owner;
	}

	public void setOwner(RfClass owner) {
		this.owner = owner;
	}
	
}
