/*
 * Wraps one node of an elaborated design hierarchy, such as a module, interface, primitive or
 * generate block, for documentation templates. Generate blocks report their own name and never
 * show parameters, while other nodes use the description given to the constructor as their
 * instance name. Parameter text is looked up through the project's elaboration manager using the
 * element path, and any missing step along that lookup yields "". A hyperlink is offered only when
 * the element is not a primitive, a block or a filtered element, and a module or interface also
 * needs its library to be among those selected in the model.
 */
package ro.evvono.vlogdt.specador;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IDesignInstanceWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;

public class InstanceWrapper extends Wrapper  implements IDesignInstanceWrapper {

	IRfDesignElement element;
	ElementPath path;
	String instanceName;

	@Override
	public String getInstanceName() {
		if (DesignUtils.isBlock(element)) {
			return element.getName();
		}
		return instanceName;
	}

	public InstanceWrapper(SpecadorModel model, IRfDesignElement element, ElementPath path, String descr) {
		// The design element must also be an RfNamedElement, or this cast throws.
		super(model, (RfNamedElement)element);
		this.element = element;
		this.path = path;
		this.instanceName = descr;
	}

	public boolean hasHyperlink() {
		// A module or interface whose library is not in the model's selected list is left
		// unlinked.
		if (element instanceof RfInterface && !getModel().getVlogInterfaces().contains(element.getEnclosingLibrary().getName())) {
			return false;
		}
		if (element instanceof RfModule && !getModel().getVlogModules().contains(element.getEnclosingLibrary().getName())) {
			return false;
		}
		return !(element instanceof RfPrimitive ||
				DesignUtils.isBlock(element) ||
				LanguageContributor.get(LanguageKind.VLOG).shouldFilter(element));
	}

	public boolean isBlock() {
		return DesignUtils.isBlock(element);
	}

	@Override
	public String getName() {
		// Primitives are shown without a name.
		if (element instanceof RfPrimitive) {
			return "";
		}
		return super.getName();
	}

	@Override
	public String getInstanceParams() {
		// "" is returned when parameter display is turned off in the model.
		if (!getModel().isInstanceParameters()) {
			return "";
		}

		if (DesignUtils.isBlock(element)) {
			return "";
		}

		//get the elaboration manager for the current project
		ELManager em = RfMixedLangManager.getInstance().getELManager(getModel().getProject());
		if (em == null) {
			return "";
		}

		//get the current instance
		ELInstance inst = em.findInstance(path.toElaborationForm());
		// The path is converted to elaboration form to find the instance; if the design has not
		// been elaborated to that instance, "" is returned.
		if (inst == null) {
			return "";
		}

		ELParamValues paramValues = inst.getParamValues();
		if (paramValues == null) {
			return "";
		}

		String instParams = paramValues.describeIndices(false);
		if (instParams.isEmpty()) {
			return "";
		}

		// Wrapped as "#(...)", e.g. "#(.W(8))".
		return new StringBuilder("#(").append(instParams).append(")").toString();
	}

	public String getDocLocation(){
		// For a module in library lib this gives "/libraries/lib/modules/"; any element that is
		// neither a module nor an interface gives "".
		if( element instanceof RfModule)
			return new StringBuilder("/libraries/").append(getLibraryName()).append("/modules/").toString();
		else if( element instanceof RfInterface)
			return new StringBuilder("/libraries/").append(getLibraryName()).append("/interfaces/").toString();
		return "";
	}
	
	public String getExpression() {
		
		if (!isBlock()) {
			return "";
		} else {
			// Blocks are assumed to be RfGenerateBlock here; if-generate blocks have no loop or
			// case expression, so they give "", and other blocks give their expression or "" when
			// it is null.
			RfGenerateBlock gen = (RfGenerateBlock)element;
			if (gen.isIf() || gen.isIfGenerate()) {
				return "";
			} else
				return gen.getExpression()==null?"":gen.getExpression();
		}
	}
	 
}
