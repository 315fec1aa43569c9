/*
 * Records one identifier match: the document and path it was found in, the Hid, the enclosing
 * element, and whether it is a declaration. Optional read and write occurrences set after
 * construction determine its read/write kind, and connected-element info accumulates in insertion
 * order.
 */
package ro.evvono.dvt.ui.search;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;

/**
 * This is one of the matching objects that are for the identifier searches (item search).<br/>
 */
public class HidMatch {
	private boolean declaration;
	private IDocument document;
	private Hid hid;
	private HidOccurrence writeOccurrence;
	private HidOccurrence readOccurrence;
	private ParserPath path;
	private boolean viaAccessor;
	private IRfNamedElement element;
	
	/**
	 * LinkedHashSet keeps insertion order; since SearchHitConnectedElementInfo does not override
	 * equals, only the same instance is dropped as a duplicate.
	 */
	private Set<SearchHitConnectedElementInfo>	connectedElements	= new LinkedHashSet<SearchHitConnectedElementInfo>();

	/**
	 * @param declaration if is a declaration match
	 * @param element the element in which this match is located
	 */
	public HidMatch(boolean declaration, IDocument document, Hid hid, ParserPath path, IRfNamedElement element) {
		super();
		this.declaration = declaration;
		this.document = document;
		this.hid = hid;
		this.path = path;
		this.element = element;
	}
	
	public Set<SearchHitConnectedElementInfo> getConnectedElements() {
		return connectedElements;
	}
	
	public void addConnectedElements(Set<SearchHitConnectedElementInfo> c) {
		connectedElements.addAll(c);
	}
	
	public IRfNamedElement getElement() {
		return element;
	}

	/**
	 * viaAccessor is stored together with the write occurrence; the one-argument form resets it to
	 * false.
	 */
	public void setWriteOccurrence(HidOccurrence writeOccurrence, boolean viaAccessor) {
		this.writeOccurrence = writeOccurrence; 
		this.viaAccessor = viaAccessor;
	}

	public void setWriteOccurrence(HidOccurrence writeOccurrence) {
		setWriteOccurrence(writeOccurrence, false);
	}
	
	public void setReadOccurrence(HidOccurrence readOccurrence) {
		this.readOccurrence = readOccurrence;
	}
	
	/** Returns the read/write kind of this hit */
	public RWKind getRWKind() {
		// Derived from which occurrences are non-null: both give READ_WRITE, only write gives
		// WRITE, only read gives READ, neither gives NONE; for example setReadOccurrence(r) then
		// setWriteOccurrence(w) yields READ_WRITE.
		RWKind result;
		if (this.readOccurrence != null && this.writeOccurrence != null) {
			result=RWKind.READ_WRITE;			
		} else if (this.writeOccurrence != null) {
			result = RWKind.WRITE;
		} else if (this.readOccurrence != null) {
			result = RWKind.READ;
		} else {
			result = RWKind.NONE;
		}
		return result;
	}
	
	public boolean isDeclaration() {
		return this.declaration;
	}
	
	public boolean isViaAccessor() {
		return this.viaAccessor;
	}

	public Hid getHid() {
		return this.hid;
	}
	
	public IDocument getDocument() {
		return document;
	}

	public ParserPath getPath() {
		return this.path;
	}
}
