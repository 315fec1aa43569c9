package ro.evvono.edt.base.ui.editor.highlight;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.edt.base.model.ASTUtils;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.etools.eparser.EAST;

/**
 * Walks the tree of an e module and adds a semantic highlight for each node, inside the offset range,
 * whose name the semantic pass resolved to an element.
 */
public class SemanticHighlightWalker {

	private final IDocument document;

	private final int startOffset;

	private final int endOffset;

	/**
	 * @param parserPath the file of the walked module; its tree holds that file's nodes only
	 */
	public SemanticHighlightWalker(IDocument document, ParserPath parserPath, int startOffset, int endOffset) {
		this.document = document;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	public void walk(AST ast, Map<Integer, Position> positions) {
		ASTUtils.scanTree(t -> {
			// Only EAST nodes carry offsets; nodes without text are skipped.
			if (!(t instanceof EAST) || t.getText() == null) {
				return;
			}
			int offset = ((EAST) t).getOffset();
			// Both ends of the range are inclusive.
			if (offset < startOffset || offset > endOffset) {
				return;
			}
			RfNamedElement element = SemanticUtils.getTransientResult(RfNamedElement.class, t);
			if (element != null) {
				DVTHlUtils.addHighlight(document, offset, EHlUtils.highlightKindOf(element), positions);
			}
		}, ast);
	}
}
