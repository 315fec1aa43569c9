package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.ui.DVTImages;

/**
 * This class describes a VHDL component
 * 
 */
public class RfComponent extends RfNamedElement implements IRfDesignElement {

	private static final long serialVersionUID = 1L;

	public RfComponent(String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return "component  " + getName();
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_COMPONENT: Duplicate component ''{0}'' already declared" +
			   "\n    at line {1,number,#######} in {2}" ;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unknown";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COMPONENT);
	}

	@Override
	public ElementKind getKind() {
		return IRfNamedElement.ElementKind.VHDL_COMPONENT;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String prefix, int mask) {
		return getVariableWithPrefix(prefix, mask, true);
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String prefix, int mask) {
		// Blocks inside a component are not resolved, so callers always get null here.
		return null; // it's invalid to send it deeper
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		// Returns null rather than an empty collection, so callers must check for null.
		return null;
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		return null;
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int mask) {
		return getInstancesWithPrefix(prefix, mask, true);
	}


	/**
	 * Get the resolved entity for this component
	 * 
	 * @return resolved entity
	 */
	@Override
	@Deprecated
	public IRfDesignElement getResolvedElement() {
		RfNamedElement searchScope = getEnclosingScope();
		// First try the configured binding rules of the enclosing scope, when it holds any.
		BindingRuleWrapper resolveWrapper = computeAndVerifyBinds2(this, null, null, searchScope instanceof RfRulesContainer ? ((RfRulesContainer) searchScope).getLocalRules() : null, null);
		
		// if binding was not resolved, try to find component's entity
		// we just want any entity with this name without checking hdl rules
		if ((resolveWrapper == null) && (searchScope != null)) {
			// search an entity with the component's name
			IRfDesignElement compEntity = searchScope.getEntityWithPrefix(this.getName(), 1);
			
			// if not found, then search the mixed language parent project
			if (compEntity == null) {
				// Assumes a project encloses the scope and has a mixed-language parent; if either
				// is absent this throws NullPointerException.
				RfProject project = searchScope.getEnclosingScope(RfProject.class);
				RfMixedLangProject mixedLangProject = project.getMixedLangProjectParent();
				// Any result that is not a design element ends the search with null instead of
				// falling through to the checks below.
				Object entityFromOtherProject = mixedLangProject.getDesignWithPrefix(project, getName(), 9);
				if (entityFromOtherProject instanceof IRfDesignElement) {
					compEntity = (IRfDesignElement)entityFromOtherProject;
				} else return null;
			}
			
			// if compontent was found, we create an BindingRuleWrapper
			resolveWrapper = BindingRuleWrapper.fromDesign(compEntity);
		}
		if (resolveWrapper == null) { // no binding exists or could be created for this component
			return null;
		}
		
		IRfNamedElement entityOrComplement = resolveWrapper.design; // return the entity or complement
		// A binding may target an architecture or similar complement; its entity is returned so
		// callers always see an entity.
		if (entityOrComplement instanceof IRfEntityComplement) { // if complement then return it's entity
			return ((IRfEntityComplement) entityOrComplement).getEntity();
		} 
		return (entityOrComplement instanceof IRfDesignElement) ? (IRfDesignElement) entityOrComplement : null; 
	}

	@Override
	public boolean checkEquals(Object other) {
		if(other == this) { // basic test for object equality
			return true;
		}
		// check entities for equality
		if(other instanceof IRfDesignElement) { 
			// Equal only when this component binds to that very entity object and both lower-case
			// names are non-null and match; an unbound component never equals another element.
			if(this.getResolvedElement() == other &&
				this.getLowerCaseName() != null && 
				((IRfDesignElement)other).getLowerCaseName() != null &&
				this.getLowerCaseName().equals(((IRfDesignElement)other).getLowerCaseName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Map<String, HidOperatorWrapper> collectDefaultValueAssigns(boolean hierarchical, boolean du, ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> optimizationMap) {
		// Delegates to the shared block logic so components and blocks gather default value
		// assignments the same way, reusing optimizationMap.
		return RfBlock.collectDefaultValueAssigns(this, hierarchical, du, optimizationMap);
	}

}
