/*
 * Represents a port that a user-defined processor described through a separate port holder, not
 * through the standard port fields. Elaboration creates the node and then reads the connected_to
 * array. Each entry's "component" holder, paired with the entry itself, becomes another custom
 * port component recorded as a provider. The port kind and type name also come from the port
 * holder, with fallbacks when a field is absent.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXUVMElaborationBuilder;
import ro.evvono.dvt.interpreter.IXVHComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XValueHolder;

public class XVHCustomPortComponent extends XVHPortComponent {
	
	/**
	 * Describes the port (connected_to, port_kind, type_name), while the inherited holder is the
	 * component object itself.
	 */
	protected XValueHolder portHolder;

	XVHCustomPortComponent(XModel model, XValueHolder instance, XValueHolder portHolder) {
		super(model, instance);
		this.portHolder = portHolder;
	}
	
	@Override
	public void elaborate(IXUVMElaborationBuilder builder, IXXVMComponent parent, IXVHComponent view) {
		// Unlike the component version, no override elements are marked and no m_children are
		// walked here; only providers are collected.
		builder.createComponent(this, parent, view);
		
		IELParamValue phc = portHolder.getValueDirectly("connected_to");
		
		if(!(phc instanceof XArrayValueHolder)) {
			return;
		}

		XArrayValueHolder providedByHolderArray = (XArrayValueHolder) phc;
		
		providedByHolderArray.forEachItem((index, ai) -> {
			if (ai instanceof XValueHolder) {
				XValueHolder component = (XValueHolder) ai;
				
				// Each connected_to entry is expected to carry its provider component under
				// "component"; the entry itself becomes that provider's port holder.
				XValueHolder providerComponentHolder = (XValueHolder) component.getValueDirectly("component");
				
				XVHCustomPortComponent provider = model.getCustomPortComponent(providerComponentHolder, component);
				providers.add(provider);
			}
			return true;
		});
	}

	@Override
	public String getPortKind() {
		// An absent port_kind field gives "N/A" instead of the numeric mapping used for standard
		// ports.
		IELParamValue portKindVal = portHolder.getValueDirectly("port_kind");
		
		if(portKindVal == null) {
			return "N/A";
		}
		
		return ELUtils.toDisplayString(portKindVal);
	}

	@Override
	public String getTypeName() {
		// Falls back to running get_type_name on the component when the port holder has no
		// type_name field.
		IELParamValue typeNameVal = portHolder.getValueDirectly("type_name");
		
		if(typeNameVal == null) {
			return super.getTypeName();
		}
		
		return ELUtils.toDisplayString(typeNameVal);
	}
	
	@Override
	public String getHierarchicalPath() {
		// Uses the component holder's owner when there is one, instead of the m_port lookup that
		// the standard port class uses.
		XValueHolder objHolder = holder.getOwner() != null? holder.getOwner() : holder;
		return objHolder.getHierarchicalName(true);
	}
}
