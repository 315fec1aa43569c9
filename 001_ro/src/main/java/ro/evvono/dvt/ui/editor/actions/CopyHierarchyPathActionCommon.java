/*
 * Turns the element under an editor offset into a hierarchical design path string. buildPath
 * checks the editor and offset, resolves the named element and its lookup scope, then resolvePath
 * picks a target element. It asks DesignPathManager for the full path at the offset and narrows it
 * to the target's child path before formatting it with the separator from the preferences.
 * Subclasses supply the offset and decide how failures are shown through reportUnresolved and
 * reportNoPath. A non-DVT editor or a negative offset returns null silently, while later failures
 * call one of the hooks and then return null.
 */
package ro.evvono.dvt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProviderCommon;

/**
 * Computes the hierarchical path of the design element at an editor offset.
 */
public abstract class CopyHierarchyPathActionCommon extends TextEditorAction {

    /**
     * Creates a new action for the given editor.
     *
     * @param editor The editor.
     */
    protected CopyHierarchyPathActionCommon(ResourceBundle bundle, String prefix,
                                            ITextEditor editor) {
        super(bundle, prefix, editor);

    }

    /**
     * Subclasses decide what to do with the path; buildPath is the shared computation they call.
     */
    @Override
    public abstract void run();

    /**
     * Returns the path string or null. The checks run in order, so an element is only resolved
     * once a DVT editor and a non-negative offset are confirmed.
     */
    public String buildPath() {
        ITextEditor activePart = getTextEditor();
        if (!(activePart instanceof DVTEditor)) {
            return null;
        }
        DVTEditor editor = (DVTEditor) activePart;

        // resolvePath calls getOffset again for the path lookup and the hierarchical-access check,
        // so a subclass returning a different value later would resolve the element and the path
        // at different positions.
        int offset = getOffset();
        if (offset < 0) {
            return null;
        }

        IRfNamedElementAndScope offsetElement = editor.getElementAt(offset);
        if (offsetElement == null) {
            reportUnresolved();
            return null;
        }

        IRfNamedElement oneof = offsetElement.getIRfNamedElement();
        if (oneof == null) {
            reportUnresolved();
            return null;
        }

        // Only design elements, instances and fields are supported.
        if (!(oneof instanceof IRfDesignElement) &&
                !(oneof instanceof IRfInstanceElement) &&
                !(oneof instanceof IRfFieldElement)) {
            reportUnresolved();
            return null;
        }

        // For an instance to be bound this is the bind instance scope, otherwise the enclosing
        // scope; it reaches resolveTarget as the owner scope.
        IRfScopeElement scopeElement = getLookupScope(oneof);

        if (scopeElement == null) {
            reportUnresolved();
            return null;
        }

        // Resolve the hierarchical path
        return resolvePath(offsetElement, scopeElement, editor);
    }

    protected abstract int getOffset();

    /**
     * scopeElement is the lookup scope from buildPath, while the element's own scope from
     * oneof.getScope is what the path lookup uses.
     */
    private String resolvePath(IRfNamedElementAndScope oneof, IRfScopeElement scopeElement,
                               DVTEditor editor) {
        if (oneof == null || editor == null) {
            reportUnresolved();
            return null;
        }

        // The elaboration memory of the editor's project is needed later to extract the child
        // path, so without it nothing can be resolved.
        IELMemory mem = RfMixedLangManager.getInstance().getELMemory(editor.getProject());
        if (mem == null) {
            reportUnresolved();
            return null;
        }

        String segmentSeparator = getSegmentSeparator();

        IRfNamedElement designElem = oneof.getIRfNamedElement();
        IRfScopeElement ownerScope = oneof.getScope();

        // When the element is an architecture, use its entity as the base for path resolution
        if (IRfNamedElement.ElementKind.VHDL_ARCHITECTURE == DesignUtils.getDesignKind(designElem)) {
            // Relies on an architecture kind being an IRfBlockElement; the entity then replaces it
            // both for target resolution and for the path lookup.
            designElem = ((IRfBlockElement) designElem).getEntity();
        }

        // For non-field elements the target is the element itself; for a field it is a scope
        // holding it, so the path ends at that scope and formatPath appends the field name.
        IRfNamedElement targetElement = resolveTarget(designElem, oneof, scopeElement);
        if (targetElement == null) {
            reportUnresolved();
            return null;
        }

        // Looks up the full design path at the same offset, using the element's own scope rather
        // than the lookup scope.
        ElementPath designPath = DesignPathManager
                .getInstance()
                .findElementPathAt(editor, getOffset(), designElem, ownerScope,
                        false, false, true);

        // UNRESOLVED_PATH is a marker compared by identity, separate from null; both are reported
        // as no path rather than as unresolved.
        if (designPath == null || designPath == DesignPathManager.UNRESOLVED_PATH) {
            reportNoPath();
            return null;
        }
        // For a hierarchical access the path is already fully resolved
        if (editor.getLanguageKind().equals(LanguageKind.VLOG)
                && DVTRfUtils.isHierarchicalAccess(oneof, getOffset())) {
            // Instances and blocks return the whole path rendered by its plain toString; other
            // elements go through formatPath with the preference separator and may get their name
            // appended.
            return (designElem instanceof IRfInstanceElement)
                    || (designElem instanceof IRfBlockElement) ? designPath.toString() : formatPath(segmentSeparator, designElem,
                            targetElement,
                            designPath);
        }
        // Try to extract from the fully resolved path the relative path for the target element
        designPath = IDesignPathProviderCommon.findChildPath(mem, designPath, targetElement, false);

        // An empty child path is treated the same as none.
        if (designPath == null || designPath.isEmpty()) {
            reportUnresolved();
            return null;
        }

        return formatPath(segmentSeparator, designElem, targetElement, designPath);
    }

    /**
     * Example: with separator "." and a child path rendering as a.b, a field sig whose target is
     * its enclosing scope gives a.b.sig; when target and element are the same object only a.b is
     * returned.
     */
    private String formatPath(String segmentSeparator, IRfNamedElement designElem, IRfNamedElement targetElement,
                              ElementPath designPath) {
        StringBuilder resultPathBuilder = new StringBuilder();
        resultPathBuilder.append(designPath.toString(segmentSeparator));

        // Compared by identity, so only the very same object suppresses the appended name.
        if (targetElement != designElem)
            resultPathBuilder.append(segmentSeparator).append(designElem.getName());
        return resultPathBuilder.toString();
    }

    /**
     * Non-field elements are their own target. For a field that is also an instance, or is not
     * found as a member of its own scope, the target is that scope, unwrapped from a definition.
     * Otherwise it is the owner scope, with an architecture mapped to its entity. Returns null
     * when the chosen scope is not a named element.
     */
    private IRfNamedElement resolveTarget(IRfNamedElement designElem,
                                          IRfNamedElementAndScope oneof, IRfScopeElement ownerScope) {
        if (!(designElem instanceof IRfFieldElement)) {
            return designElem;
        }

        if (IRfNamedElement.ElementKind.VHDL_ARCHITECTURE == DesignUtils.getDesignKind(ownerScope)) {
            ownerScope = ((IRfBlockElement) ownerScope).getEntity();
        }

        IRfScopeElement scopeElement = oneof.getScope();

        if (designElem instanceof IRfInstanceElement || !isMemberOf(scopeElement, designElem)) {
            if (scopeElement instanceof IRfDefElement) {
                scopeElement = ((IRfDefElement) scopeElement).getNamedElement();
            }
            return scopeElement instanceof IRfNamedElement ? (IRfNamedElement) scopeElement : null;
        }

        return ownerScope instanceof IRfNamedElement ? (IRfNamedElement) ownerScope : null;
    }

    /**
     * Looks up the element's name in the scope and compares the result by identity, so another
     * element with the same name does not count. A definition scope is first replaced by its named
     * element, and null inputs or an unnamed scope give false.
     */
    private boolean isMemberOf(IRfScopeElement ownerScope, IRfNamedElement designElem) {
        if (ownerScope == null || designElem == null) {
            return false;
        }
        if (ownerScope instanceof IRfDefElement) {
            ownerScope = ((IRfDefElement) ownerScope).getNamedElement();
        }
        if (!(ownerScope instanceof IRfNamedElement)) {
            return false;
        }
        IRfNamedElement parent = ((IRfNamedElement) ownerScope);
        IRfNamedElement lookupMember = parent.getMember(designElem.getName(), null, null, true, false, false, false,
                                                        false);
        if (lookupMember == designElem) {
            return true;
        }
        return false;
    }

    /**
     * Gets the scope enclosing the element, or the bind scope for an instance to bind.
     *
     * @param elem - the current element
     * @return the lookup scope of the element
     */
    private IRfScopeElement getLookupScope(IRfScopeElement elem) {
        if (elem == null) {
            return null;
        }

        IRfScopeElement result;
        if (elem instanceof IRfInstanceElement) {
            boolean isInstance = ((IRfInstanceElement) elem).isInstanceToBind();
            result = isInstance ? ((IRfInstanceElement) elem).getBindInstanceScope() : elem
                    .getEnclosingScope();
        } else {
            result = elem.getEnclosingScope();
        }
        return result;
    }

    /**
     * Called on most resolution failures; a subclass may leave it empty when no feedback is
     * wanted.
     */
    protected abstract void reportUnresolved();

    /**
     * Called only when the design path lookup returns null or the unresolved marker.
     */
    protected abstract void reportNoPath();

    /**
     * Read from the preference store on each call, so a changed preference applies to the next
     * build; the same separator joins the path segments and the appended element name.
     */
    public String getSegmentSeparator() {
        return DVTPlugin.getInstance().getLsPreferenceStore().getString("copyHierarchyPathSegmentSeparator");
    }
}
