package ro.evvono.dvt.ls.hyperlink;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.lsp4j.Position;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.BaseJumpToAssignmentActionHandler;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;

/**
 * Performs computations specific to each language.
 *
 */
public interface ILSHyperlinkManager {

    /**
     * Get the list of action hyperlinks.
     *
     * @param isHyperlinkEnabled {@code true} if the hyperlink request should be canceled, {@code false} otherwise
     * @param contentProject the current content project
     * @param doc the document from which the hyperlinks should be computed
     * @param offset the current offset
     * @param includeFromHyperlinks includes also the from hyperlinks
     * @return the list of action hyperlinks
     */
    List<? extends IActionHyperlink> getActionLinks(BooleanSupplier isHyperlinkEnabled,
            IRfSingleLangProject contentProject, IDocument doc, int offset, boolean includeFromHyperlinks);

    /**
     * Obtains the Include & Comments hyperlinks for the current document at the indicated region.
     *
     * @param doc the document from which the hyperlinks should be computed
     * @param region the region from which the hyperlinks should be computed
     * @param file the file associated with the document
     * @param hyperlinks an output parameter in which all hyperlinks will be added
     */
    void getIncludeAndCommentHyperlink(IDocument doc, IRegion region, IFile file, List<IHyperlink> hyperlinks);

    /**
     * Obtains the type declaration (if it exists)
     *
     * @return the declaration or null
     */
    IRfDefElement getTypeDeclaration(IRfSingleLangProject contentProject, IDocument document, int offset);

    /**
     * Returns the handler used for jump to assignment actions.
     */
    BaseJumpToAssignmentActionHandler getJumpToAssignmentActionHelper();

    /**
     * Jumps to the entity declaration for the given editor position; languages without entities
     * may leave it empty.
     */
    public void entityDeclaration(final DVTEditor editor, final Position position);

    /**
     * Jumps to the architecture declaration for the given editor position; languages without
     * architectures may leave it empty.
     */
    public void architectureDeclaration(final DVTEditor editor, final Position position);

    /**
     * Computes include-directory candidates matching the given text in the project;
     * implementations may return null when they have none.
     */
    public Set<Object> computeIncDirCandidates(IProject project, String text);

}
