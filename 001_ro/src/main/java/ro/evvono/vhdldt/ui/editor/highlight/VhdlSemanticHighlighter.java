/*
 * Drives VHDL semantic highlighting of a file by walking its definition tree through the base
 * DVTSemanticHighlighter. It adds highlight positions for element names, their types, library and
 * use clauses, and identifier references. Each highlight call builds a fresh HighlightHidVisitor
 * for the file's parser path and requested offsets before delegating to the base class, and reset
 * discards it. The base-class hooks for children, definitions and element checks are overridden to
 * cast generic elements to RfDefElement and route them to the VHDL-specific methods.
 */
package ro.evvono.vhdldt.ui.editor.highlight;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.editor.highlight.DVTSemanticHighlighter;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightJob;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
import ro.evvono.vhdldt.model.reflection.ImportInfo;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;

public class VhdlSemanticHighlighter extends DVTSemanticHighlighter {

	private IHidVisitor<?> hidVisitor;

	public VhdlSemanticHighlighter(IDocument document) {
		super(document);
	}

	@Override
	public void highlight(IRfFileDef handle, SemanticHighlightJob job, int startOffset, int endOffset ){
		// The visitor shares this highlighter's document and position map, so its additions land
		// in the same map; a null handle gives a null parser path.
		hidVisitor = new HighlightHidVisitor(getDocument(), getPositionCategory(),
				(handle != null) ? handle.getParserPath() : null, startOffset,
				endOffset);
		super.highlight(handle, job, startOffset, endOffset);
	}
	

	protected IStatus checkElement(RfDefElement rfn,
			Set<RfDefElement> processed, SemanticHighlightJob job)
			throws BadLocationException, BadPositionCategoryException, Exception {

		if (rfn == null) {
			return Status.OK_STATUS;
		}
		
		// If either offset is -1 the span is unknown, the range test is skipped, and the element
		// is processed.
		int StartOff=rfn.getStartOffset();
		int EndOff=rfn.getEndOffset();
		// if area is specified, then skip elements outside of it
		if (StartOff!=-1 && EndOff!=-1 )
			if (StartOff > getRangeEnd() || EndOff < getRangeStart() ) {
				//or the elements that are not intersecting 
				return Status.OK_STATUS;
			}
			
		return super.highlightElement(rfn, processed, job);
	}

	
	protected void highlightElement(RfDefElement rfDef) 
			throws BadLocationException, BadPositionCategoryException {
		
		if (rfDef == null) {
			return;
		}
		
		// Before highlight runs, or after reset, no visitor exists and nothing is highlighted.
		if (hidVisitor == null){
			return;
		}
		
		RfNamedElement parent = rfDef.getNamedElement();
		if (parent == null) {
			return;
		}
		
		RfHidHolder hidHolder = parent.getHidHolder();
		// References inside the element are visited before the range test on its name. They still
		// reach the visitor when the name lies outside the range, and the visitor applies its own
		// offset window.
		if (hidHolder != null)
			hidHolder.visitHidObject(null, hidVisitor);

		int offset = parent.getStartOffset();
		if (offset < getRangeStart() || offset > getRangeEnd()) {
			return;
		}
		//highlight name element
		HighlightKind kind = VhdlHlUtils.getHighlightKind(parent);
		if (kind != null) {
			VhdlHlUtils.addHighlight(getDocument(), offset, kind, getPositionCategory());
		}
		
		HighlightKind typeKind = null;
		DataType dataType = null;
		// An alias highlights its aliased type name with the kind of its translated type; other
		// elements with an associated type use TYPE; for anything else both values stay null.
		if (parent instanceof RfAlias) {
			dataType = ((RfAlias)parent).getAliasedDataType();
			typeKind = VhdlHlUtils.getHighlightKind(((RfAlias) parent).getTranslatedType());
		} else if (parent instanceof IRfAssociatedType){
			dataType = ((IRfAssociatedType)parent).getDataType();
			typeKind = HighlightKind.TYPE;
		}
		//highlight typeName chunks
		VhdlHlUtils.addTypeHighlights(dataType, getDocument(), typeKind, getPositionCategory());

		
		//highlight library use names
		List<ImportInfo> libraries = parent.getLibraryClause();
		if (libraries != null && !libraries.isEmpty()) {
			for (ImportInfo info : libraries) {
				// Each library clause name is highlighted as TYPE at its recorded offset.
				VhdlHlUtils.addHighlight(getDocument(), info.getOffset(), HighlightKind.TYPE, getPositionCategory());
			}
		}
		
		//highlight wildcard use names
		List<ImportInfo> wildcardUses = parent.getWildcardUse();
		if (wildcardUses != null && !wildcardUses.isEmpty()) {
			for (ImportInfo ii : wildcardUses) {
				for (DataTypeChunk dtc : ii.getUseClauseList()) {
					VhdlHlUtils.addHighlight(getDocument(), dtc.offset,
							HighlightKind.TYPE, getPositionCategory());
				}
			}
		}
		//highlight explicit use names
		List<ImportInfo> explicitUses = parent.getExplicitUse();
		if (explicitUses != null && !explicitUses.isEmpty()) {
			for (ImportInfo info : explicitUses) {
				// An explicit use highlights its named element with that element's own kind, while
				// each chunk in its use clause list gets TYPE.
				VhdlHlUtils.addHighlight(getDocument(), info.getOffset(), 
						VhdlHlUtils.getHighlightKind(info.getElement()), getPositionCategory());
				for (DataTypeChunk dtc : info.getUseClauseList()) {
					VhdlHlUtils.addHighlight(getDocument(), dtc.offset,
							HighlightKind.TYPE, getPositionCategory());
				}
			}
		}
	}

	protected Collection<RfDefElement> childrenOf(RfDefElement element) {
		// Null input yields null rather than an empty collection.
		if (element == null) {
			return null;
		}
		return element.getChildren();
	}

	@Override
	public void reset() {
		// Clearing the visitor stops highlightElement until the next highlight.
		hidVisitor = null;
		super.reset();
	}

	@Override
	protected Collection childrenOf(IRfBaseElement element) {
		// These bridge overrides cast to RfDefElement, so the base class must pass only
		// RfDefElement instances; any other IRfBaseElement throws ClassCastException here.
		return childrenOf((RfDefElement)element);
	}

	@Override
	protected void highlightDefinition(IRfBaseElement element) throws BadLocationException,
			BadPositionCategoryException {
		highlightElement((RfDefElement) element);
		
	}

	@Override
	protected IStatus highlightElement(IRfBaseElement element, Set processed,
			SemanticHighlightJob job) throws BadLocationException, BadPositionCategoryException, Exception {
		// Routing through checkElement applies the range filter before the base class's own
		// highlightElement runs.
		return checkElement((RfDefElement) element, processed, job);
	}
	
}
