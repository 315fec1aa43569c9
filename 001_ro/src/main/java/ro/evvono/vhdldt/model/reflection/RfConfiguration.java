/*
 * Represents a VHDL configuration whose entity is found through its enclosing scope, falling back
 * to the associated type when that scope is missing or implicit. Member lookups, ports, parameters
 * and elaboration constants are forwarded to that entity. Instance, action-block and block queries
 * return null instead. The entity is also the only design top. resolveConfiguration builds a
 * ConfigInfo for the enclosing library and resolves hierarchical names only for RfProject
 * projects.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.ui.DVTImages;

public class RfConfiguration extends RfRulesContainer implements IRfConfiguration, IRfDesignElement,
		IRfEntityComplement {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The associated type kind is always the entity kind, both here and in init.
	 */
	public RfConfiguration(String name, DataType dt) {
		super(name, dt, IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY);
	}

	public void init(String n, DataType dt) {
		super.init(n, dt, IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY);
	}


	@Override
	public String getQualifiedName() {
		// Without a scope the name is empty. Otherwise it reads name, " of ", library, ".",
		// entity; for example, configuration cfg in library work for entity top gives "cfg of
		// work.top".
		if (getEnclosingScope() == null) {
			return ""; //$NON-NLS-1$
		}
		return new StringBuilder(String.valueOf(getName()))
			.append(" of ") //$NON-NLS-1$
			.append(getEnclosingLibrary().getName())
			.append(".") //$NON-NLS-1$
			.append(getEntityName())
			.toString();
	}

	@Override
	public String getSignature() {
		// For the example above this gives "configuration cfg of work.top", or just "configuration
		// " when there is no scope.
		return new StringBuilder("configuration ") //$NON-NLS-1$
			.append(getQualifiedName())
			.toString();
	}

	@Override
	public RfNamedElement getEnclosingScope() {
		// A real, non-implicit scope wins. Next comes the associated type when it is a named
		// element. Last is the raw scope, which may be null or implicit.
		RfNamedElement encScope = super.getEnclosingScope();
		if (encScope != null && !encScope.isImplicit()) {
			return encScope;
		}
		
		IRfNamedElement assocType = getAssociatedType();
		if (assocType instanceof RfNamedElement) {
			return (RfNamedElement) assocType;
		}
		
		return encScope;
	}

	@Override
	protected IRfNamedElement internalComputeAssociatedType(DataType dt, IRfAssociatedType.AssocTypeKind atKind,
			boolean forScopeOrder) {
		// The entity is taken from the enclosing scope, which itself may come from the associated
		// type, so the non-implicit check stops the two lookups from calling each other; a null
		// entity falls back to the superclass lookup.
		RfEntity entity = getEntity();
		if (entity != null && !entity.isImplicit()) {
			return entity;
		}
		return super.internalComputeAssociatedType(dt, atKind, forScopeOrder);
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> collectedMembers, 
			Class<T> classOfMembers, String prefix, List<String> packagePath, int params, 
			boolean excludeSelf, IRfNamedElement.AccessModifier accessModif, IRfElementFilter filter) 
					throws MaxSizeReachedException {
		
		// Only a present, non-implicit entity adds members; otherwise the collection is left
		// unchanged.
		RfEntity entity = getEntity();
		if (entity != null && !entity.isImplicit()) {
			entity.getLocalMembers(collectedMembers, classOfMembers, prefix, packagePath, 
					params, excludeSelf, accessModif, filter);
			return;
		}
	}

	/**
	 * Looks for a {@link IRfNamedElement} member with the specified kind and name
	 * in the entity of this configuration.
	 * 
	 * @param validKinds the filters for element kinds that are allowed to be returned
	 * @param name the name of the searched member
	 * @param searchingForElement the searching element
	 * @return the member found in the entity; null if the entity is missing or implicit.
	 */
	@Override
	public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> validKinds, String name,
			IRfNamedElement searchingForElement) {

		RfEntity entity = getEntity();
		if (entity != null && !entity.isImplicit()) {
			return entity.getLocalMember(validKinds, name, searchingForElement);
		}
		return null;
	}
	
	@Override
	public RfEntity getEntity() {
		// The enclosing scope must be an RfEntity or null; any other named element makes this cast
		// throw ClassCastException.
		return (RfEntity) getEnclosingScope();
	}

	/** Default context type for configurations*/
	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unknown"; //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONFIGURATION);
	}

	@Override
	public IRfNamedElement.ElementKind getKind() {
		return IRfNamedElement.ElementKind.VHDL_CONFIGURATION;
	}

	@Override
	public List<? extends IRfPortElement> getLocalPorts() {
		// These forwarding getters expect an entity to exist, since getEntity is dereferenced
		// directly, unlike getArchitecture below, which returns null.
		return getEntity().getLocalPorts();
	}

	@Override
	public List<? extends RfNamedElement> getLocalParameters() {
		return getEntity().getLocalParameters();
	}

	@Override
	public List<? extends RfNamedElement> getPortListParameters() {
		return getEntity().getPortListParameters();
	}

	@Override
	public List<? extends RfNamedElement> getLocalElabConstants() {
		return getEntity().getLocalElabConstants();
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		// Null rather than an empty collection, so callers of these instance and block queries
		// must check for null.
		return null;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return null;
	}

	@Override
	public List<RfPort> getPortsWithPrefix(String prefix, int port_origin_type, boolean recurse) {
		return getEntity().getPortsWithPrefix(prefix, port_origin_type, recurse);
	}

	@Override
	public RfPort getPortWithPrefix(String prefix, int port_origin_type, boolean recurse) {
		return getEntity().getPortWithPrefix(prefix, port_origin_type, recurse);
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String prefix, int origin_type_and_filter) {
		return getEntity().getParameterWithPrefix(prefix, origin_type_and_filter);
	}

	@Override
	public RfInstance getInstanceWithPrefix(String prefix, int origin_type_and_filter, boolean addCompletionInfo) {
		return null;
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int options) {
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String prefix, int origin_type) {
		return null;
	}

	@Override
	public IRfDesignElement getArchitecture() {
		RfEntity entity = getEntity();
		// A missing entity yields null here and in getArchitectures.
		if (entity == null) {
			return null;
		}
		return entity.getArchitecture();
	}

	@Override
	public List<? extends IRfBlockElement> getArchitectures() {
		if (getEntity() == null) {
			return null;
		}
		return getEntity().getArchitectures();
	}

	@Override
	public String getEntityName() {
		// Requires a non-null enclosing scope; getQualifiedName calls this only after checking for
		// one.
		return getEnclosingScope().getName();
	}

	@Override
	public String getAssociatedTypeName() {
		return getName();
	}
	
	@Override
	public boolean isDummyConfig() {
		return false;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// A MessageFormat pattern. The doubled single quotes print as one quote. The arguments are
		// the duplicate name, a line number printed without grouping separators, and a location.
		return "DUPLICATE_CONFIGURATION: Duplicate configuration ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}

	@Override
	public List<IRfDesignElement> getDesignTops() {
		List<IRfDesignElement> ret = new ArrayList<IRfDesignElement>();
		// The list always has exactly one entry, which is null when there is no entity.
		ret.add(getEntity());
		return ret;
	}

	@Override
	public IRfDesignElement getFirstDesignTop() {
		return getEntity();
	}

	@Override
	public List<IRfLibraryElement> getDefaultLiblist() {
		return null;
	}
	
	@Override
	public IRfConfigurationRule getSelectedBlockConfigRule() {
		Collection<?> rules = getLocalRules();

		// Only a single rule is considered; zero or several rules give null.
		if (rules == null || rules.size() != 1) { // no rules or more than one rule
			return null;
		}

		RfEntity entity = getEntity();

		IRfConfigurationRule rule = (IRfConfigurationRule) rules.iterator().next();
		// The rule is returned only when it reports a non-null result for this configuration's
		// entity.
		return rule.isValidForDesign(entity) != null ? rule : null;
	}

	@Override 
	public IRfConfiguration getRelativeConfig(ElementPath elPath) {
		// A configuration acts as its own relative configuration, whatever the path.
		return this;
	}

	@Override
	public void resolveConfiguration(IRfSingleLangProject prj) {
		// ConfigInfo and the library types used below belong to RfProject, so other project kinds
		// are skipped.
		if( !(prj instanceof RfProject) ) {
		 	return;
		}
		RfLibrary work = getEnclosingLibrary();
		ConfigInfo cfgInfo = new ConfigInfo(
				false,
				prj,
				work,
				false,
				prj.getToolCompat());
		
		// Members listed in RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS are passed to the resolution
		// so they are left out.
		resolveHids(cfgInfo, true, false, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
	}
}
