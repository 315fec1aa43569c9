/*
 * Builds a wrapper tree of a PSS reflection definition for AI contributors: wrapContainer creates
 * the root wrapper and, for element definitions, addElements recursively wraps each child the
 * outline utility accepts, descending only into those it marks as possible outline parents.
 */
package ro.evvono.pssdt.ai;

import java.util.Collection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.pssdt.ui.editor.lazy.outline.PSSOutlineUtil;

/**
 * Handling the behavior for the AI contributors.
 *
 */
public class PSSAIContributor implements IAIContributor {

	@Override
	public IDVTElementWrapper wrapContainer(IRfDefContainer rootDef) {
		RfTreeElementWrapper root = new RfTreeElementWrapper(rootDef, true);
		// Non-element containers get a root with no children.
		if (!(rootDef instanceof IRfDefElement)) {
			return root;
		}
		addElements(root, (IRfDefElement) rootDef);
		return root;

	}

	private void addElements(IDVTElementWrapper root, IRfDefElement iRootDef) {
		// Other element kinds leave the wrapper childless.
		if (!(iRootDef instanceof RfDefElement)) {
			return;
		}
		RfDefElement rootDef = (RfDefElement) iRootDef;
		Collection<RfDefElement> childrenDef = rootDef.getChildren();
		if (childrenDef == null) {
			return;
		}
		// add the outline children to root
		for (RfDefElement elementDef : childrenDef) {
			// A child sharing its parent's children collection would recurse forever.
			if (elementDef.getChildren() == childrenDef) {
				continue;
			}
			// A rejected child is dropped along with its whole subtree.
			if (!PSSOutlineUtil.INSTANCE.isOutlineElement(elementDef)) {
				continue;
			}
			RfTreeElementWrapper wrapper = new RfTreeElementWrapper(elementDef,
					true);
			root.addChild(wrapper);
			// The wrapper is already attached, so it stays in the tree even when it gets no
			// children.
			if (PSSOutlineUtil.INSTANCE.isPossibleOutlineParent(elementDef)) {
				addElements(wrapper, elementDef);
			}
		}

	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

}
