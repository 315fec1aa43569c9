package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsCommon;

/**
 * Resolves scopes and editors for hyperlinks through the language server utilities.
 */
public class DVTHyperlinkUtils extends DVTHyperlinkUtilsCommon {

    private static DVTHyperlinkUtils instance;
    private static final Object lock = new Object();

    /**
     * The lock is taken only around the creation, so two threads can both see null and each create
     * an instance.
     */
    public static DVTHyperlinkUtils getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new DVTHyperlinkUtils();
            }
        }
        return instance;
    }

    @Override
    protected IRfNamedElement findElementAt(IRfNamedElement scope, int offset, DVTEditor dvtEditor) {
        IRfScopeElement scopeAtOffset = LSUtils.INSTANCE.getScopeAtOffset(dvtEditor.getDocument(),
                offset);
        if (!(scopeAtOffset instanceof IRfDefElement)){
            return null;
        }
        IRfNamedElement namedElement = ((IRfDefElement) scopeAtOffset).getNamedElement();
        if (namedElement == null){
            return null;
        }
        // The result defaults to the enclosing scope of the given scope, or to its enclosing
        // design element when that scope is not named.
        IRfScopeElement scopeToShow = scope.getEnclosingScope();
        IRfNamedElement scopeToShow2 = null;
        if (scopeToShow instanceof IRfNamedElement) {
            scopeToShow2 = (IRfNamedElement) scopeToShow;
        } else {
            scopeToShow2 = TCViewUtilsCommon.getEnclosingDesignElement(scope);
        }
        // Compared by identity: the instance is only chosen when it instantiates exactly the
        // enclosing design object.
        if (namedElement instanceof IRfInstanceElement && scopeToShow instanceof IRfDesignElement &&
                (((IRfInstanceElement) namedElement).getInstantiatedDesign() == scopeToShow) ) {
            // the element at offset instantiates the enclosing design -> show the instance instead
            scopeToShow2 = (IRfNamedElement) namedElement;
        }
        return scopeToShow2;
    }

    @Override
    protected IRfNamedElementAndScope findScopeAt(int offset, DVTEditor dvtEditor) {
        return LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(dvtEditor.getDocument(), offset);
    }

    @Override
    protected IEditorPart openEditor(IFile file) throws PartInitException {
        // A file with no local location, such as a remote resource, returns null instead of an
        // editor.
        if (file == null) {
            return null;
        }
        IPath path = file.getLocation();
        if (path == null) {
            return null;
        }
        String filePath = path.toOSString();
        if (filePath == null) {
            return null;
        }
        return LSEditorsManager.INSTANCE.getEditor(filePath);
    }

    @Override
    protected IRfScopeElement resolveScope(DVTEditor dvtEditor, IEditorPart editorPart,
            TCPathPoint pathPoint) {
        if (!(editorPart instanceof DVTEditor)) {
            return null;
        }
        IRfScopeElement scopeAtOffset = LSUtils.INSTANCE.getScopeAtOffset(
                ((DVTEditor) editorPart).getDocument(), pathPoint.statement.location.offset);
        if (!(scopeAtOffset instanceof IRfDefElement)) {
            return null;
        }
        IRfScopeElement scope = ((IRfDefElement) scopeAtOffset).getNamedElement();
        // A reference that resolves to an instance is shown within the scope enclosing that
        // instance.
        if (scope instanceof IRfInstanceElement) {
            scope = scope.getEnclosingScope();
        }
        return scope;
    }

}
