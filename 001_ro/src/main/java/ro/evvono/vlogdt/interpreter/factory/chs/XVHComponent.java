/*
 * Elaborates one component object by asking the builder for a node under the given parent and
 * marking its override elements as applied there. It then walks the object's m_children array and
 * turns each child holder into a port component, a custom port component or a plain component.
 * Each child is recorded in children and elaborated in turn with the new node as parent, so the
 * whole subtree is built depth first. The custom-port choice runs the model processor's
 * process_custom_port function in the views thread.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXUVMElaborationBuilder;
import ro.evvono.dvt.interpreter.IXVHComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.ThreadByViewType;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XViewsThreadCache;

public class XVHComponent extends XVHObject implements IXVHComponent {

	XVHComponent(XModel model, XValueHolder instance) {
		super(model, instance);
	}

	@Override
	public void elaborate(IXUVMElaborationBuilder builder, IXXVMComponent parent, IXVHComponent view) {
		
		// The node has to exist before the loop, because every child is elaborated with it as
		// parent.
		IXXVMComponent component = builder.createComponent(this, parent, view);
		
		// Override elements can be null if a caller replaced the list through setOverrideElements,
		// hence the check.
		if(overrideElements != null && !overrideElements.isEmpty()) {
			overrideElements.stream().forEach(override -> override.addAppliedTo(component));
		}
		
		IELParamValue phc = holder.getValueDirectly("m_children");
		
		// A missing or non-array m_children makes this component a leaf: its node is created but
		// it gets no children.
		if (!(phc instanceof XArrayValueHolder)) {
			return;
		}		
		XArrayValueHolder ah = (XArrayValueHolder) phc;
		ah.forEachItem((index, ai) -> {
			if (ai instanceof XValueHolder) {
				XValueHolder aivh = (XValueHolder) ai;
				XVHComponent xvhComp;
				if (ai.getNamedElement().xCanCastTo(model.portComponentBase)) {
					//-----special handling for port components------
					xvhComp = model.getPortComponent(aivh);
				} else {
					// Without a processor, no custom-port check is made and every non-port child
					// becomes an ordinary component.
					if(model.processor != null) {
						XValueHolder customPortHolder = model.createCustomPortHolder(aivh);
						
						// A true result means process_custom_port returned a known value; the
						// child is then wrapped with that custom port holder instead of as a plain
						// component.
						if(shouldSkipCustomPort(customPortHolder)) {
							//-------special handling for custom ports------
							xvhComp = model.getCustomPortComponent(aivh, customPortHolder);
						} else {
							xvhComp = model.getComponent(aivh);
						}
					} else {
						xvhComp = model.getComponent(aivh);
					}
					
				}
				// Children are added in array order, and each one is fully elaborated before the
				// next item is read.
				children.add(xvhComp);
				xvhComp.elaborate(builder, component, this);
			}
			// The callback returns true for every item, including items that are not value holders
			// and are skipped.
			return true;
		});	
	}
		
	/**
	 * Passes the custom port holder as the single argument "custom_port" and evaluates
	 * process_custom_port on the processor in the views thread, using the model's current building
	 * flag. Only an unknown result gives false; with no processor the answer is false without any
	 * call.
	 */
	private boolean shouldSkipCustomPort(XValueHolder customPortHolder) {
		if(model.processor != null) {
			Map<String, IELParamValue> args = new HashMap<>();
			args.put("custom_port", customPortHolder);
			
			XThread processorSession = XViewsThreadCache.getInstance().findOrCreateThread(holder.getFactory().getProject(), holder.getFactory().simulator, ThreadByViewType.VH_VIEW);
			boolean isBuilding = model.isBuilding();
			
			IELParamValue result = model.getParamValueInThread(model.processor, "process_custom_port", args, processorSession, isBuilding);
			return !ELUtils.isUnknownParamValue(result);
		} else {
			return false;
		}
	}
}
