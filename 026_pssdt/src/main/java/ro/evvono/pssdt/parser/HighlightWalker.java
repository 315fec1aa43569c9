package ro.evvono.pssdt.parser;

import antlr.collections.AST;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.ui.editor.highlight.PSSHlUtils;

/**
 * Tree walker of the PSS semantic highlighting: every name of the tree inside the offset window
 * that the walkers linked to an element (its transient result) gets the highlight kind of that
 * element. Names left unresolved are not highlighted.
 */
public class HighlightWalker
{
	private final IDocument document;
	/** The file the tree was parsed from */
	private final ParserPath parserPath;

	/** Inclusive bounds of the offsets highlighted */
	private final int startOffset;
	private final int endOffset;

	private Map<Integer, Position> positions;

	public HighlightWalker(IDocument document, ParserPath parserPath, int startOffset, int endOffset) {
		this.document = document;
		this.parserPath = parserPath;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	/**
	 * Walks the tree of a file and adds the highlight positions of its names to the map; a null
	 * tree or map adds nothing.
	 */
	public void walkFile(AST ast, Map<Integer, Position> positions) {
		if (ast == null || positions == null) {
			return;
		}
		// The map is kept in a field for highlight; each call to walkFile replaces it.
		this.positions = positions;
		walk(ast);
	}

	private void walk(AST first) {
		// Siblings are followed in a loop and only children by recursion, so the recursion depth
		// is the depth of the tree, not the number of items.
		for (AST n = first; n != null; n = n.getNextSibling()) {
			highlight(n);
			walk(n.getFirstChild());
		}
	}

	private void highlight(AST n) {
		// Only EAST nodes have a transient result. Both bounds of the window are inclusive.
		if (!(n instanceof EAST) || n.getOffset() < startOffset || n.getOffset() > endOffset) {
			return;
		}
		Object result = ((EAST) n).transientResult;
		// The unresolved marker is itself an RfNamedElement, so it has to be excluded by identity.
		if (!(result instanceof RfNamedElement) || result == SemanticWalker.UNRESOLVED_ELEMENT) {
			return;
		}
		HighlightKind kind = PSSHlUtils.getHighlightKind(result);
		// A name whose element maps to the default kind adds no position.
		if (kind != HighlightKind.DEFAULT) {
			DVTHlUtils.addHighlight(document, n.getOffset(), kind, positions);
		}
	}
}
