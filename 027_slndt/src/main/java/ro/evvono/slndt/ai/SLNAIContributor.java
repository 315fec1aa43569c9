package ro.evvono.slndt.ai;

import java.util.Collection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.base.ui.editor.lazy.outline.EOutlineUtil;

/**
 * Builds the outline tree that the AI contributor exposes for SLN sources, keeping only elements
 * the outline utility accepts.
 */
public class SLNAIContributor implements IAIContributor {

    @Override
    public IDVTElementWrapper wrapContainer(IRfDefContainer rootDef) {
        // The root wraps the container itself, so the returned tree always has one node even when
        // the container has no children.
        RfTreeElementWrapper root = new RfTreeElementWrapper(rootDef, true);
        @SuppressWarnings("unchecked")
        Collection<RfDefElement> children = (Collection<RfDefElement>) rootDef.getChildren();
        addElements(root, children);
        return root;
    }

    /**
     * Iterates over def elements; Add only the outline elements. Decides if method should also be called for children
     * of the element.
     */
    private void addElements(IDVTElementWrapper root, Collection<RfDefElement> childrenDef) {
        // A null child list is treated like an empty one and adds nothing.
        if (childrenDef == null) {
            return;
        }
        for (RfDefElement elementDef : childrenDef) {
            // Skip an element whose children are the collection being iterated, to avoid endless recursion
            if (elementDef.getChildren() == childrenDef) {
                continue;
            }
            // A rejected element is dropped together with its whole subtree; its nested elements
            // are never visited.
            if (!EOutlineUtil.INSTANCE.isOutlineElement(elementDef)) {
                continue;
            }
            // Wrap the def element into a tree element for the tree viewer
            RfTreeElementWrapper wrapper = new RfTreeElementWrapper(elementDef, true);
            root.addChild(wrapper);
            // Only elements that may hold outline children are descended into; other accepted
            // elements stay leaves.
            if (EOutlineUtil.INSTANCE.isPossibleOutlineParent(elementDef)) {
                // Recursive call if some other element is nested inside
                addElements(wrapper, elementDef.getChildren());
            }
        }
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }
}
