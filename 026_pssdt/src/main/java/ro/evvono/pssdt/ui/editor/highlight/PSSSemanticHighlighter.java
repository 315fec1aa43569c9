/*
 * Gives semantic colouring to a PSS file by walking its parsed AST. It first checks that the file
 * is a PSS file definition with a project, file info and AST. It then runs the inherited
 * highlighting and finally has HighlightWalker add positions for the requested offset range under
 * this highlighter's position category.
 */
package ro.evvono.pssdt.ui.editor.highlight;

import antlr.collections.AST;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.highlight.DVTSemanticHighlighter;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightJob;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.parser.HighlightWalker;

public class PSSSemanticHighlighter extends DVTSemanticHighlighter<RfFileDef> {

	public PSSSemanticHighlighter(IDocument document) {
		super(document);
	}

	@Override
	protected Collection<RfFileDef> childrenOf(RfFileDef parent) {
		return null;
	}

	@Override
	protected void highlightDefinition(RfFileDef parent) throws BadLocationException {
	}

	@Override
	protected IStatus highlightElement(RfFileDef moduleDef, Set<RfFileDef> walked, SemanticHighlightJob job)
			throws BadLocationException, BadPositionCategoryException, Exception {
		return Status.OK_STATUS;
	}

	@Override
	public void highlight(IRfFileDef file, SemanticHighlightJob job, int startOffset, int endOffset) {
		// If any of these guards fails, the method returns before the inherited highlighting runs,
		// so the file gets no colouring at all from this highlighter.
		if (!(file instanceof RfFileDef)) {
			return;
		}
		RfFileDef fileDef = (RfFileDef) file;
		RfProject project = fileDef.getRfProject();

		if (project == null) {
			return;
		}

		PSSFileInfo fileInfo = project.getFileInfo(fileDef.getFileReference());
		if (fileInfo == null) {
			return;
		}
		AST ast = fileInfo.getAST();
		if (ast == null) {
			return;
		}
		// call the super implementation for code coloring
		super.highlight(file, job, startOffset, endOffset);

		// The walker is limited to startOffset through endOffset and is given the file's document
		// and parser path. Only that range is revisited on each call.
		HighlightWalker sv = new HighlightWalker(fileDef.getDocument(), fileDef.getParserPath(), startOffset,
				endOffset);
		sv.walkFile(ast, this.getPositionCategory());
	}
}
