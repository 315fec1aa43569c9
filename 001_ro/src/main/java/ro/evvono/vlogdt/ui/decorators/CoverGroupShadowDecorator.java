/*
 * Adds the shadow indicator to covergroups in tree views, accepting either the covergroup itself
 * or its definition, whose named element is taken as the covergroup.
 */
package ro.evvono.vlogdt.ui.decorators;

import org.eclipse.jface.viewers.IDecoration;

import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.utils.Utils;

public class CoverGroupShadowDecorator extends BaseViewsDecorators {

	public static final String ID = "ro.evvono.vlogdt.CoverGroupShadowDecorator"; //$NON-NLS-1$
	
	@Override
	public void addViewDecorator(Object element, IDecoration decoration) {

		RfCovergroup cg = null;
		if (element instanceof RfCovergroup) {
			cg = (RfCovergroup) element;
		}
		else
		if	(element instanceof RfCovergroupDef) {
			cg = (RfCovergroup) ((RfCovergroupDef)element).getNamedElement();
		}

		// Any other element type leaves cg null, so no overlay is added.
		if (cg == null)
			return;

		Utils.getInstance().addShadowIndicator(cg, null, 0, decoration, true);
	}

}
