/*
 * Labels rows of a ports view. Each label is the element's label, optionally prefixed with a
 * power-format rule name, then followed by a value taken from the owning view.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.designhierarchy.DHPortsLabelProvider;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;

public class DVTDHPortsLabelProvider extends DHPortsLabelProvider
{

	LazyDesignHierarchyPortsView portsView;

	public DVTDHPortsLabelProvider(LazyDesignHierarchyPortsView portsView)
	{
		this.portsView = portsView;
		// enabled is inherited and follows the show-UPF preference; it decides whether the
		// rule-name prefix is shown.
		enabled = PrefConst.isDesignHierarchyShowUpf();
	}

	@Override
	public String getText(Object elementObj)
	{
		if (!(elementObj instanceof IDVTElementWrapper))
		{
			return "";
		}

		Object element = ((IDVTElementWrapper) elementObj).getRfElement();

		// String elements are shown as they are; other objects that are not named elements show as
		// empty.
		if (element instanceof String)
		{
			return (String) element;
		} else if (!(element instanceof IRfNamedElement))
		{
			return "";
		}
		String display = DHViewUtils.elementLabel((IRfNamedElement) element);
		if (enabled)
		{
			String pfRuleName = (String) ((IDVTElementWrapper) elementObj)
					.getAdditionalInfo(IDVTElementWrapper.Attribute.PF_RULE_NAME);
			// A rule named "iso_1" on a port labelled "clk" gives "[iso_1] clk".
			if (pfRuleName != null)
			{
				display = "[" + pfRuleName + "] " + display;
			}
		}
		IRfNamedElement suffixElem = (element instanceof IRfPortElement
				&& (IRfPortElement) element == (IRfPortElement) element)
						? (IRfPortElement) element
						: (IRfNamedElement) element;
		// Interface ports get " : " plus the view's port value text; ports that are not interface
		// ports get no suffix.
		if (suffixElem instanceof IRfPortElement)
		{
			IRfPortElement port = (IRfPortElement) suffixElem;
			if (port.isInterfacePort())
			{
				String suffix = portsView.getPortValueText(port);
				if (suffix != null)
				{
					display += " : " + suffix;
				}
			}
		} else
		{
			// Named elements that are not ports get " = " plus the view's tooltip text when that
			// text is non-null.
			String suffix = portsView.getTooltipText(suffixElem);
			if (suffix != null)
			{
				display += " = " + suffix;
			}
		}
		return display;
	}
}
