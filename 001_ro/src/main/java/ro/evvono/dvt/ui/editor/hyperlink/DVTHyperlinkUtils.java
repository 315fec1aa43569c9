/*
 * Backs the hyperlink lookups declared by DVTHyperlinkUtilsCommon with language-server queries,
 * plus two timing log helpers. The scope lookups ask LSUtils for the scope or named element at an
 * offset in an editor's document. They accept only definition scopes, and swap an instance for its
 * enclosing scope or for the instance itself where the rules below say so. openEditor maps a
 * workspace file to an open editor through its OS path. One shared instance is created lazily and
 * reused.
 */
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
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsCommon;

public class DVTHyperlinkUtils extends DVTHyperlinkUtilsCommon {
	// Singleton
	private static volatile DVTHyperlinkUtils instance;
	private static final Object LOCK = new Object();

	public static DVTHyperlinkUtils getInstance() {
		// Double-checked locking: the outer check skips the lock once the instance exists.
		if (instance == null) {
			synchronized (LOCK) {
				// The inner check stops two threads that both passed the outer check from each
				// creating an instance.
				if (instance == null)
					instance = new DVTHyperlinkUtils();
			}
		}
		return instance;
	}

	@Override
	protected IRfNamedElement resolveElement(IRfNamedElement elem, int offset, DVTEditor editor) {
		// resolve the definition at the offset
		IRfScopeElement foundScope = LSUtils.INSTANCE.getScopeAtOffset(editor.getDocument(), offset);
		// An offset outside a definition scope resolves to nothing, even when elem itself is
		// valid.
		if (!(foundScope instanceof IRfDefElement))
			return null;

		IRfDefElement foundDef = (IRfDefElement) foundScope;
		IRfNamedElement resolvedElem = foundDef.getNamedElement();
		if (resolvedElem == null)
			return null;

		// Use the named enclosing scope of the element
		IRfScopeElement scope = elem.getEnclosingScope();
		// If the enclosing scope has no name, the nearest enclosing design element is shown
		// instead.
		IRfNamedElement namedScope = scope instanceof IRfNamedElement ? (IRfNamedElement) scope : TCViewUtilsCommon.getEnclosingDesignElement(elem);

		// resolvedElem only matters here: when the definition at the offset instantiates the very
		// design enclosing elem, that instance replaces the design. This points the link at the
		// instantiation the user is looking at, not at the generic design.
		if (resolvedElem instanceof IRfInstanceElement && scope instanceof IRfDesignElement
				&& ((IRfInstanceElement) resolvedElem).getInstantiatedDesign() == scope)
			namedScope = resolvedElem;

		return namedScope;
	}

	@Override
	protected IRfNamedElementAndScope resolveScope(int offset, DVTEditor editor) {
		return LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(editor.getDocument(), offset);
	}

	@Override
	protected IEditorPart openEditor(IFile file) throws PartInitException {
		// A null file, a file without a filesystem location, or a null OS path all yield null
		// rather than an exception.
		if (file == null)
			return null;

		IPath location = file.getLocation();
		if (location == null)
			return null;

		String osPath = location.toOSString();
		if (osPath == null)
			return null;

		return LSEditorsManager.INSTANCE.getEditor(osPath);
	}

	@Override
	protected IRfScopeElement findScope(DVTEditor editor, IEditorPart foundEditor, TCPathPoint point) {
		if (!(foundEditor instanceof DVTEditor))
			return null;
		// The lookup uses the found editor's document at the path point's go-to offset, not the
		// document of the editor passed in.
		IRfScopeElement scope = LSUtils.INSTANCE.getScopeAtOffset(((DVTEditor) foundEditor).getDocument(),
				point.statement.goToInfo.offset);
		if (!(scope instanceof IRfDefElement))
			return null;

		// An instance is swapped for its enclosing scope, so the result is the container holding
		// the instance.
		IRfScopeElement namedElement = ((IRfDefElement) scope).getNamedElement();
		// For an instance, use its enclosing scope
		if (namedElement instanceof IRfInstanceElement)
			namedElement = namedElement.getEnclosingScope();

		return namedElement;
	}

    @Override
    protected IRfNamedElement findElementAt(IRfNamedElement scope, int offset, DVTEditor dvtEditor) {
        IRfScopeElement scopeAtOffset = LSUtils.INSTANCE.getScopeAtOffset(dvtEditor.getDocument(),
                offset);
        // Same rules as resolveElement: only definition scopes with a named element count.
        if (!(scopeAtOffset instanceof IRfDefElement)){
            return null;
        }
        IRfNamedElement namedElement = ((IRfDefElement) scopeAtOffset).getNamedElement();
        if (namedElement == null){
            return null;
        }
        IRfScopeElement scopeToShow = scope.getEnclosingScope();
        IRfNamedElement scopeToShow2 = null;
        if (scopeToShow instanceof IRfNamedElement) {
            scopeToShow2 = (IRfNamedElement) scopeToShow;
        } else {
            scopeToShow2 = TCViewUtilsCommon.getEnclosingDesignElement(scope);
        }
        // Identity comparison: only the exact design object enclosing scope triggers the swap to
        // the instance.
        if (namedElement instanceof IRfInstanceElement && scopeToShow instanceof IRfDesignElement &&
                (((IRfInstanceElement) namedElement).getInstantiatedDesign() == scopeToShow) ) {
            // the element at offset instantiates the enclosing design -> show the instance instead
            scopeToShow2 = namedElement;
        }
        return scopeToShow2;
    }

    @Override
    protected IRfNamedElementAndScope findScopeAt(int offset, DVTEditor dvtEditor) {
        return LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(dvtEditor.getDocument(), offset);
    }

    @Override
    protected IRfScopeElement resolveScope(DVTEditor dvtEditor, IEditorPart editorPart,
            TCPathPoint pathPoint) {
        if (!(editorPart instanceof DVTEditor)) {
            return null;
        }
        // Same lookup as findScope: the target editor's document at the path point's go-to offset.
        IRfScopeElement scopeAtOffset = LSUtils.INSTANCE.getScopeAtOffset(
                ((DVTEditor) editorPart).getDocument(), pathPoint.statement.goToInfo.offset);
        if (!(scopeAtOffset instanceof IRfDefElement)) {
            return null;
        }
        IRfScopeElement scope = ((IRfDefElement) scopeAtOffset).getNamedElement();
        if (scope instanceof IRfInstanceElement) {
            scope = scope.getEnclosingScope();
        }
        return scope;
    }

    /** Logs the time taken to find the element under the cursor (dvt_debug_hyperlink_run_time_info). */
    public void reportHyperlinkElementFromCursorBenchmark(long millis) {
        DVTLogger.INSTANCE.logInfo("[Hyperlink] element from cursor: " + millis + " ms");
    }

    /** Logs the time taken to build the hyperlink proposals (dvt_debug_hyperlink_run_time_info). */
    public void reportHyperlinkProposalsBenchmark(long millis) {
        DVTLogger.INSTANCE.logInfo("[Hyperlink] proposals: " + millis + " ms");
    }
}
