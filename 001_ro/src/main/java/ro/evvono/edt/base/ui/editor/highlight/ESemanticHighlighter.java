/*
 * Semantic highlighting for module files: it first checks that the file is a module whose project
 * holds a parsed AST for it. It then runs the inherited highlighting pass and walks that AST over
 * the requested line range. The walker, not the inherited definition traversal, marks the
 * identifiers, so the definition hooks here do nothing.
 */
package ro.evvono.edt.base.ui.editor.highlight;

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
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;

public class ESemanticHighlighter extends DVTSemanticHighlighter<RfDefElement> {
	public ESemanticHighlighter(IDocument document) {
		super(document);
	}

	@Override
	public void highlight(IRfFileDef l, SemanticHighlightJob job, int startLine, int endLine) {
		// Any other file kind is left unhighlighted without error, as is a module missing its
		// reference, project, module info or AST.
		if (!(l instanceof RfModule)) {
			return;
		}
		RfModule module = (RfModule) l;
		RfProject.ModuleReference mr = module.getModuleReference();
		if (mr == null) {
			return;
		}
		RfProject rfProject = module.getRfProject();
		if (rfProject == null) {
			return;
		}
		EModuleInfo mi = rfProject.getModuleInfo(mr);
		if (mi == null) {
			return;
		}
		AST ast = mi.getModuleAST();
		if (ast == null) {
			return;
		}

		// The inherited pass runs only after every lookup above has succeeded, and always before
		// the walker.
		super.highlight(l, job, startLine, endLine);

		// The walker gets the module's document, its parser path and the line bounds, and records
		// its results under this highlighter's position category.
		new SemanticHighlightWalker(module.getDocument(), module.getParserPath(), startLine, endLine).walk(ast,
				getPositionCategory());
	}

	protected Collection<RfModule> collectDependents(RfModule start) {
		return null;
	}

	protected void clearHighlights(RfModule l) throws BadLocationException {
	}

	protected IStatus highlightModule(RfModule l, Set<RfModule> certInclude, SemanticHighlightJob job)
			throws BadLocationException, BadPositionCategoryException, Exception {
		return Status.OK_STATUS;
	}

	@Override
	protected void highlightDefinition(RfDefElement element) {
		// the walker highlights every resolved identifier of the module, definitions included
	}

	@Override
	protected Collection<RfDefElement> childrenOf(RfDefElement element) {
		// nothing to walk: the walker covers the nested definitions too
		return null;
	}
}
