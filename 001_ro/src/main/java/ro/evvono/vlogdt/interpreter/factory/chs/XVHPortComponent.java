/*
 * Elaborates a standard port component: it creates the node and then follows m_port and
 * m_provided_by to gather the port components that provide this port. Only providers whose m_comp
 * class can be cast to the model's port component base are kept, and each is obtained from the
 * model. The port kind is read from the numeric m_port_type field, and the hierarchical path from
 * the m_port holder.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXUVMElaborationBuilder;
import ro.evvono.dvt.interpreter.IXVHComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.utils.DVTNumber;

public class XVHPortComponent extends XVHComponent {
	/**
	 * Filled during elaboration; nothing here clears it, so a second elaboration appends the same
	 * providers again.
	 */
	protected List<XVHPortComponent> providers;

	XVHPortComponent(XModel model, XValueHolder instance) {
		super(model, instance);
		providers = new ArrayList<XVHPortComponent>();
	}
	
	@Override
	public void elaborate(IXUVMElaborationBuilder builder, IXXVMComponent parent, IXVHComponent view) {
		// A port gets a node but no children: its m_children array is never read.
		builder.createComponent(this, parent, view);

		IELParamValue phc = holder.getValueDirectly("m_port");
		if(phc == null) {
			return;
		}
		
		// Without m_port, or when m_provided_by is not an array, the port is left with no
		// providers.
		phc = phc.getValueDirectly("m_provided_by");

		if(!(phc instanceof XArrayValueHolder)) {
			return;
		}

		XArrayValueHolder providedByHolderArray = (XArrayValueHolder) phc;
		
		providedByHolderArray.forEachItem((index, ai) -> {
			if (ai instanceof XValueHolder) {
				XValueHolder aivh = (XValueHolder) ai;
				// Each m_provided_by entry is replaced by its m_comp field, the component that
				// provides the port.
				aivh = (XValueHolder) aivh.getValueDirectly("m_comp");
				if (aivh.getNamedElement().xCanCastTo(model.portComponentBase)) {
					//-----special handling for port components------
					XVHPortComponent port = model.getPortComponent(aivh);
					providers.add(port);
				}
			}
			return true;
		});
	}
	
	/**
	 * Maps the m_port_type number 0, 1 or 2 to "port", "export" or "implementation". For example,
	 * a value of 1 gives "export". Any other number, a null or undefined number, a missing field
	 * or a missing m_port leaves "N/A".
	 */
	public String getPortKind() {
		String type = "N/A";
		
		IELParamValue phc = holder.getValueDirectly("m_port");
		if(phc instanceof XValueHolder) {
			XValueHolder uvmPort = (XValueHolder) phc;
			phc = uvmPort.getValueDirectly("m_port_type");
			if(phc != null) {
				//PortType is an enum: PORT, EXPORT, IMPLEMENTATION
				DVTNumber dn = phc.getNumber();
				if(!DVTNumber.isNullOrUndefined(dn)) {
					int portType = dn.intValue2();
					if(portType == 0) {
						type = "port";
					} else if(portType == 1) {
						type = "export";
					} else if(portType == 2) {
						type = "implementation";
					}
				}
			}
		}
		return type;
	}
	
	@Override
	public String getHierarchicalPath() {
		// Returns null when m_port is absent or not an object holder, unlike the base version,
		// which always finds a name.
		IELParamValue ch = holder.getValueDirectly("m_port");
		if(!(ch instanceof XValueHolder)) {
			return null;
		}
		// Names the port by the owner of the m_port holder when it has one, otherwise by the
		// m_port holder itself.
		XValueHolder objHolder = ((XValueHolder) ch).getOwner() != null? ((XValueHolder) ch).getOwner() : (XValueHolder) ch;
		return objHolder.getHierarchicalName(true);
	}
	
	public IELParamValue getPort() {
		return holder.getValueDirectly("m_port");
	}
	
	public List<XVHPortComponent> getProviders() {
		return providers;
	}
}
