/*
 * Builds an outline tree for an MSDL definition. It wraps the root and then walks its children
 * depth first, adding a wrapper for each child that MSDLOutlineUtil accepts as an outline element.
 * It descends only into children that MSDLOutlineUtil marks as possible outline parents.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.Collection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.msdldt.ui.editor.lazy.outline.MSDLOutlineUtil;

public class MSDLAIContributor implements IAILangContributor {
	@Override
	public IDVTElementWrapper createWrapper(IRfDefContainer rootDef) {
		RfTreeElementWrapper root = new RfTreeElementWrapper(rootDef, true);
		if (!(rootDef instanceof IRfDefElement)) {
			return root;
		}

		addElements(root, (IRfDefElement) rootDef);
		return root;
	}

	/**
	 * Only the MSDL RfDefElement type has children read. Wrappers are added in the order
	 * getChildren returns them.
	 */
	private void addElements(IDVTElementWrapper root, IRfDefElement iRootDef) {
		if (!(iRootDef instanceof RfDefElement)) {
			return;
		}
		RfDefElement rootDef = (RfDefElement) iRootDef;
		Collection<RfDefElement> childrenDef = rootDef.getChildren();
		if (childrenDef == null) {
			return;
		}
		for (RfDefElement elementDef : childrenDef) {
			// A child whose children collection is the same instance as the list being iterated is
			// skipped, which also keeps the walk from recursing into it again.
			if (elementDef.getChildren() == childrenDef /*lazy*/
					|| !MSDLOutlineUtil.INSTANCE.isOutlineElement(elementDef)) {
				continue;
			}
			RfTreeElementWrapper wrapper = new RfTreeElementWrapper(elementDef,
					true);
			root.addChild(wrapper);
			if (MSDLOutlineUtil.INSTANCE.isPossibleOutlineParent(elementDef)) {
				addElements(wrapper, elementDef);
			}
		}

	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}
}
