package ro.evvono.msdldt.ui.editor.highlight;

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
import ro.evvono.msdldt.model.MSDLFileInfo;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.parser.HighlightWalker;

/**
 * The MSDL semantic highlighter. Walks the AST of a file and highlights the
 * elements according to their meaning.
 */
public class MSDLSemanticHighlighter extends DVTSemanticHighlighter<RfFileDef>
{
	public MSDLSemanticHighlighter(IDocument document)
	{
		super(document);
	}

	@Override
	protected void highlightDefinition(RfFileDef root) throws BadLocationException
	{
	}

	/**
	 * Returns without highlighting when the file is not an RfFileDef or has no project, file info
	 * or parsed AST.
	 */
	@Override
    public void highlight(IRfFileDef file, SemanticHighlightJob job,
    		int startOffset, int endOffset)
	{
		if(!(file instanceof RfFileDef))
			return;
		
		RfFileDef fileDef = (RfFileDef)file;
		RfProject project = fileDef.getRfProject();
		if (project == null) {
			return;
		}
		
		MSDLFileInfo fileInfo = project.getFileInfo(fileDef.getFileReference());
		if (fileInfo == null) {
			return;
		}
		
		AST fileAST = fileInfo.getAST();
		if (fileAST == null) {
			return;
		}
		
		// The base pass runs only after the AST is known to exist, so an unparsed file never
		// reaches it.
		super.highlight(file, job, startOffset, endOffset);
		
		// Setup highlight walker with given region limits, to avoid walking all the AST and
		// defining only highlight locations for that region.
		HighlightWalker dhw = new HighlightWalker(fileDef.getDocument(),
				fileDef.getParserPath(), startOffset, endOffset);
		// The walker writes into the highlighter's own position list, and only for the offsets
		// between startOffset and endOffset.
		dhw.walkFile(fileAST, this.getPositionCategory());
	}

	@Override
	protected Collection<RfFileDef> childrenOf(RfFileDef file)
	{
		// No children are returned, so the base class has nothing to recurse into; all
		// highlighting comes from the AST walk in highlight.
		return null;
	}

	@Override
	protected IStatus highlightElement(RfFileDef root, Set<RfFileDef> visited,
			SemanticHighlightJob job) throws BadLocationException,
			BadPositionCategoryException, Exception
	{
		// Reports success without doing any work, because highlight already did the highlighting.
		return Status.OK_STATUS;
	}

}
