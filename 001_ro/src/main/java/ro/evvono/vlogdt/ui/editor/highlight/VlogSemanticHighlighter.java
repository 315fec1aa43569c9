package ro.evvono.vlogdt.ui.editor.highlight;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.editor.highlight.DVTSemanticHighlighter;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightJob;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfVunit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Semantic highlighter for Verilog definitions: it highlights element names, scope prefixes before
 * method and constraint names, and the types an element refers to, limited to the current
 * highlight range.
 */
public class VlogSemanticHighlighter extends DVTSemanticHighlighter {
		
	// separator between a scope name and the name of the defined element
	private static final char SEPARATOR = ':';
	// used to limit how many characters before a definition's name should be searched for the separator
	private static final int SCAN_LIMIT = 3;
	
	private IHidVisitor<IHidObject> hidVisitor;
	
	private Set<String> highlightPrefs;

	public VlogSemanticHighlighter(IDocument doc) {
		super(doc);
	}
	
	/**
	 * Prepares the hid visitor for the given range and then highlights the file.
	 * 
	 * @param fileDef
	 * @param job
	 * @param startOffset
	 * @param endOffset
	 */
	@Override
	public void highlight(IRfFileDef fileDef, SemanticHighlightJob job, int startOffset, int endOffset) {
		
		// The visitor is rebuilt on every call so that it sees the current keyword set and the
		// current range; reset() clears both again.
		highlightPrefs = new HashSet<>(Arrays.asList(PrefConst.getDefaultSystemKeywords()));
		// A null file definition gives the visitor a null parser path instead of failing here.
		hidVisitor = new HighlightHidVisitor(getDocument(),highlightPrefs, getPositionCategory(), 
				fileDef != null ? fileDef.getParserPath() : null, startOffset, endOffset);
		
		super.highlight(fileDef, job, startOffset, endOffset);
	}
	
	/**
	 * Excludes elements that are outside the region to be highlighted
	 * 
	 * @param element
	 * @param skip
	 * @param job
	 * @return
	 * @throws BadLocationException 
	 * @throws BadPositionCategoryException 
	 * @throws Exception 
	 */
	protected IStatus highlightElement(RfDefElement element, Set<RfDefElement> skip, SemanticHighlightJob job) throws BadLocationException, BadPositionCategoryException, Exception {
		if(element == null)
			return Status.OK_STATUS;
		
		int startOffset = element.getStartOffset();
		int endOffset = element.getEndOffset();
		
		// check if element's boundaries are outside the highlight range (-1 means it's not part of the included elements) 
		if(startOffset != -1 && endOffset != -1 && // both start and end are outside the  range of the highlighting 
				(startOffset > getRangeEnd() || endOffset < getRangeStart())) {
			return Status.OK_STATUS;
		}

		return super.highlightElement(element, skip, job);
	}
	
	protected void highlightDefinition(RfDefElement element)
			throws BadLocationException, BadPositionCategoryException {
		// Elements with virtual offsets have no real text in the document, so there is nothing to
		// highlight.
		if(element == null || element.hasVirtualOffsets())
			return;
		
		if(hidVisitor == null)
			return;
		
		RfNamedElement defNamedElement = element.getNamedElement();
		
		if(defNamedElement == null)
			return;
		
		RfHidHolder hidHolder = defNamedElement.getHidHolder();
		
		// The hid holder is visited before the range check on the label, so hierarchical
		// references are handled even when the name itself is outside the range.
		if(hidHolder != null) 
			hidHolder.visitHidObject(null, hidVisitor);
		
		IDocument doc = getDocument();
	
		
		int labelStartOffset = element.getLabelStartOffset();
		
		// Both bounds are inclusive: a label exactly at getRangeEnd() is still highlighted.
		if(labelStartOffset < getRangeStart() || labelStartOffset > getRangeEnd())
			return;
				
		// for vunits, highlight the region following the name
		if(defNamedElement instanceof RfVunit) {

			// The highlighted region runs from just past the vunit name to the end of the vunit.
			// For example, a label at 10 with name "v1" starts the region at 12.
			VlogHlUtils.highlightRange(doc, labelStartOffset + defNamedElement.getName().length(), defNamedElement.getEndOffset(), getPositionCategory());
		}  else {
			// elements enclosed in a vunit are not highlighted here
			if(defNamedElement.getEnclosingScope(RfVunit.class) != null) {
				return;
			}
		}
		// highlight the name of the element itself
		HighlightKind highlightKind = VlogHlUtils.getHighlightKind(defNamedElement);
		
		// Only methods and constraints can have "scope::" prefixes. A null kind skips the prefix
		// scan, but the name is still passed to highlightWord below.
		if(highlightKind != null && (defNamedElement instanceof IRfMethodElement || defNamedElement instanceof RfConstraint)) {
			
			// the name may be preceded by scope names and separators (e.g. "cls::name") -
			// highlight those scope names as types
			// find the first non white space character before the name
			int offset = DVTDocumentUtils.findNonWhitespaceOffset(doc, labelStartOffset - 1,
							false, "__vlog_partitioning");
			// no separator before the name - continue with normal highlighting
			if(offset < SCAN_LIMIT || offset >= doc.getLength() || doc.getChar(offset - 1) != SEPARATOR) {
				// do nothing
			} else {
				// found separator - search for the previous non white space character (the one where the scope name ends)
				// starting 'SCAN_LIMIT' characters before the separator's end
				offset = DVTDocumentUtils.findNonWhitespaceOffset(doc, offset - SCAN_LIMIT,
								false, "__vlog_partitioning");

				// Step back from the found character so the walk starts on the last character of
				// the scope name, not on the character found.
				offset--;
				char c = doc.getChar(offset);
				// This flag makes sure a scope name is highlighted only after at least one
				// non-separator character, so "::" alone produces no highlight.
				boolean continueHighlight = false; // nothing to highlight
				// walk back over the scope names until a white space is found
				while(!Character.isWhitespace(c)) {
					if(c == SEPARATOR && continueHighlight) {
						// this is another separator and there was at least one valid character for a scope name
						continueHighlight = false;
						// highlight the scope name after this separator
						VlogHlUtils.addHighlight(doc, offset + 1, HighlightKind.TYPE, getPositionCategory());
					} else if(c != SEPARATOR) {
						continueHighlight = true; // there might be something to highlight
					}
					offset--;
					c = doc.getChar(offset);
				}
				// This highlights the leftmost scope name, which is ended by whitespace rather
				// than by a separator.
				VlogHlUtils.addHighlight(doc, offset + 1, HighlightKind.TYPE, getPositionCategory());
			}
		}
		// The element's own name is always highlighted here, whether or not a scope prefix was
		// found.
		VlogHlUtils.addHighlight(doc, labelStartOffset, highlightKind, getPositionCategory());
		
		//CLASS
		if(defNamedElement instanceof RfClass) {
			RfClass rfClass = (RfClass) defNamedElement;
			// implements XX, XX2
			List implemented = rfClass.getImplementedTypes();
			if(implemented != null) {
				// The raw list is assumed to contain only DataType; any other element type throws
				// ClassCastException.
				for(DataType type : (List<DataType>)implemented) {
					VlogHlUtils.highlightType(type, doc, hidVisitor, getPositionCategory());
				}
			}
			// extends XX
			VlogHlUtils.highlightType(rfClass.getExtendedType(), doc, hidVisitor, getPositionCategory());
		//FUNCTION
		} else if(defNamedElement instanceof RfFunction) {
			// Assumes that an RfFunction is always defined by an RfFunctionDef; otherwise the cast
			// fails.
			VlogHlUtils.highlightType(((RfFunctionDef)element).getTypeInfo(defNamedElement), doc, hidVisitor, getPositionCategory());
		//ANY_OTHER ASSOCIATED_TYPE
		} else if(defNamedElement instanceof IRfAssociatedTypeElement) {
			VlogHlUtils.highlightType(element.getRawDataType(defNamedElement), doc, hidVisitor, getPositionCategory());
		}
	}

	protected Collection<RfDefElement> childrenOf(RfDefElement element) {
		if(element == null) 
			return null;
		return element.getChildren();
	}
	
	@Override
	public void reset() {
		hidVisitor = null;
		highlightPrefs = null;
		super.reset();
	}

	/**
	 * These bridges cast to RfDefElement, so any other IRfBaseElement passed in throws
	 * ClassCastException.
	 */
	@Override
	protected IStatus highlightElement(IRfBaseElement element, Set set, SemanticHighlightJob job) throws BadLocationException, BadPositionCategoryException, Exception {
		return highlightElement((RfDefElement)element, set, job);
	}

	@Override
	protected void highlightDefinition(IRfBaseElement element) throws BadLocationException, BadPositionCategoryException {
		highlightDefinition((RfDefElement)element);
	}

	@Override
	protected Collection childrenOf(IRfBaseElement element) {
		return childrenOf((RfDefElement)element);
	}

}
