/*
 * Models a verification unit of kind vunit, vprop or vmode that is bound to a design by a stored
 * name. Type resolution turns that name into a bound design kept in a transient field. The name is
 * either an entity plus an architecture, or a design followed by a chain of instance names.
 * Resolution also records references in the config and reports undeclared names. Member, signal
 * and design lookups check the vunit's own scope first and then fall back to the bound design or
 * to the mixed-language project parent. The bound design is available only after resolveTypes and
 * is cleared by deepClean.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;

public class RfVUnit extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	// symbolic constants to describe the vunit kind
	public final static int VUNIT  = 0;
	public final static int VPROP  = 1;
	public final static int VMODE  = 2;

	// the kind of vunit this is, one of the symbolic constants above
	private int fVUnitKind;
	// the "bounded" design full name
	private List<DataTypeChunk> fDesignFullName;
	// the architecture name this vunit is bounded to (if any)
	private String fArchitectureName;

	/**
	 * Result of the last resolution. It is null before resolveTypes, after deepClean, or when the
	 * name did not resolve, and it is transient, so it is not serialized.
	 */
	private transient IRfNamedElement boundedDesign; 

	public RfVUnit(String name, int vUnitKind, List<DataTypeChunk> fDesignFullName, String fArchitectureName) {
		super(name);

		this.fVUnitKind = vUnitKind;
		this.fDesignFullName = fDesignFullName;
		this.fArchitectureName = fArchitectureName;
	}

	/**
	 * Reassigns the same fields as the constructor and then the name through the inherited init;
	 * it does not clear boundedDesign.
	 */
	public void init(int vUnitKind, List<DataTypeChunk> fDesignFullName, String fArchitectureName, String name) {
		this.fVUnitKind = vUnitKind;
		this.fDesignFullName = fDesignFullName;
		this.fArchitectureName = fArchitectureName;
		init(name);
	}

	
	@Override
	public String getQualifiedName() {
		// Without a scope the name is empty. Directly inside a library it is the bare name.
		// Otherwise it is the name, " of ", the library name, a dot, and the design name as
		// formatted by DataType.qualifiedNameAsString.
		if (getEnclosingScope() == null) {
			return "";
		} else if (getEnclosingScope() instanceof RfLibrary) {
			return getName();
		} else {
			return getName() + " of " + getEnclosingLibrary().getName() + "." + DataType.qualifiedNameAsString(fDesignFullName).toString();
		}
	}

	@Override
	public String getSignature() {
		String typeOfVunit = "vunit ";
		// Every kind other than VPROP and VMODE, including values outside the constants, prints as
		// "vunit ".
		switch(fVUnitKind) {
		case VPROP:
			typeOfVunit = "vprop "; break;
		case VMODE:
			typeOfVunit = "vmode "; break;
		}

		return typeOfVunit + getQualifiedName();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_VUNIT);
	}

	@Override
	public void deepClean() {
		super.deepClean();
		boundedDesign = null;
	}

	public IRfNamedElement getBoundedDesignOrInstance() {
		return boundedDesign;
	}

	@Override
	protected void resolveTypes(ConfigInfo config, RfProject project, boolean reportError, 
			boolean ignoreWithErrors, boolean ignoreSelfReference, Set<Class<? extends IRfScopeElement>> selectChild) {
		internalResolveType(config, project, reportError, ignoreWithErrors, ignoreSelfReference);
	}


	protected void internalResolveType(ConfigInfo config, RfProject project, boolean reportError, boolean ignoreWithErrors, boolean ignoreSelfReference){
		try{

			// Cleared first, so a failed resolution leaves null instead of the result of an
			// earlier pass.
			boundedDesign = null;

			int filter = 9;

			// Without a design name nothing is bound and no error is reported.
			if (fDesignFullName == null || fDesignFullName.isEmpty()) {
				return;
			}

			String name = fDesignFullName.get(0).name;
			String fullName = name;
			DataType fDesignDataType = new DataType(fDesignFullName);

			// References are recorded before any lookup, so an unresolved design name is still
			// registered.
			config.addReference(fDesignDataType);
			config.addReferenceToIdentifierName(fDesignDataType);

			// With an architecture, only the first name chunk is used, as the entity. A missing
			// entity reports an error and returns before the architecture is looked up.
			if (fArchitectureName != null) {
				RfEntity entity = getEntityWithPrefix(name, 1);
				if (entity == null) {
					reportDeclarationError(project, reportError, "UNDECLARED_ENTITY: Entity ''{0}'' is not declared", name);
					return;
				}

				boundedDesign = entity.getArchitectureWithPrefix(fArchitectureName, 1);
				if (boundedDesign == null) {
					reportDeclarationError(project, reportError, "UNDECLARED_ARCHITECTURE: Architecture ''{0}'' is not declared", fArchitectureName);
				}

				// Unresolved-info placeholders are not recorded as references.
				if(boundedDesign != null && !(boundedDesign instanceof RfAssociatedType.RfUnresolvedInfo)) {
					config.addReference(boundedDesign.getName());
				}

				return;
			}

			// Without an architecture, the entity is looked up in scope first, then any design
			// known to the mixed-language project parent.
			IRfNamedElement designOrInstance = getEntityWithPrefix(name, 1);
			if (designOrInstance == null) {
				designOrInstance = project.getMixedLangProjectParent().getDesignWithPrefix(project, name, 9);
			}

			int numOfDataTypeStatements = fDesignFullName.size();
			// Walks the remaining chunks as instance names, each looked up in the previous result,
			// stopping at the first failure. For chunks top, u1, u2 with u1 missing, the error
			// names "top.u1"; if only u2 is missing, it names "top.u1.u2".
			if (designOrInstance instanceof IRfDesignElement && numOfDataTypeStatements > 1) {
				for (int i = 1; designOrInstance != null && i < numOfDataTypeStatements; ++i) {
					String instanceName = fDesignFullName.get(i).name;
					designOrInstance = designOrInstance.getInstanceWithPrefix(instanceName, filter);

					// the name used in the error message stops at the first instance that could not be resolved
					if(i < numOfDataTypeStatements - 1 || designOrInstance == null) {
						fullName += "." + instanceName;
					}
				}
			}

			// A resolved instance is replaced by the design that getSpecializedDesign returns for
			// it.
			if (designOrInstance instanceof IRfInstanceElement) {
				boundedDesign = ((IRfInstanceElement)designOrInstance).getSpecializedDesign(null);
			} else {
				boundedDesign = designOrInstance;
			}

			if (boundedDesign == null) {
				reportDeclarationError(project, reportError, "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", fullName);
			}

			if(boundedDesign != null && !(boundedDesign instanceof RfAssociatedType.RfUnresolvedInfo)) {
				config.addReference(boundedDesign.getName());
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	private void reportDeclarationError(RfProject project, boolean reportError, String message, String declName) {
		// Nothing is reported when reportError is false, when the declaration or its file is
		// missing, or when the declaration is predefined.
		if(!reportError) {
			return;
		}
		
		RfDefElement declaration = getDeclaration(); 
		if (declaration == null || declaration.getDefFile() == null) {
			return;
		}
		ParserPath path = declaration.getParserPath();
		if (RfProject.isPredefined(path)) {
			return;
		}
		
		int line = declaration.getStartLine();
        int sOffset = declaration.getStartOffset();
        // The range spans the reported name's length from the declaration start; an architecture
        // "rtl" at offset 50 marks offsets 50 to 53.
        int eOffset = sOffset + declName.length();
		
		project.addSemanticError(1, message, getLibPkgScope(), sOffset, eOffset, null, line, path, declName);
	}



	@Override
	protected <T extends IRfNamedElement> void internalMXGetMembersWithPrefix(
			Map<String, T> res, String declaration, boolean ignoreCase,  
			int maxResultsFilter) {
		// The enclosing scope's matches are added first, and the bound design then adds its
		// matches to the same map.
		getEnclosingScope().internalMXGetMembersWithPrefix(res, declaration, ignoreCase, maxResultsFilter);

		IRfNamedElement boundedDesign = getBoundedDesignOrInstance();
		if(boundedDesign instanceof RfNamedElement) {
			((RfNamedElement)boundedDesign).internalMXGetMembersWithPrefix(res, declaration, ignoreCase, maxResultsFilter);
		}
	}

	@Override
	protected <Z extends IRfNamedElement, T extends IRfNamedElement> void internalGetMembersWithPrefix(
			Map<String, Z> res, Class<T> selectChild, String localDecl,
			String declDetails, boolean inherited, int maxResultsFilter, boolean ignoreCase) {
		super.internalGetMembersWithPrefix(res, selectChild, localDecl, declDetails, inherited, maxResultsFilter, ignoreCase);

		// Bit 1 is treated as exact and bit 0x20 as no-limit. The bound design is skipped when an
		// exact or inherited search already found something, or when no-limit already has 100
		// results; function holder searches always include it.
		boolean exact = (maxResultsFilter & 1) != 0;
		boolean noLimit = (maxResultsFilter & 0x20) != 0;
		int limit = res.size();

		// function holders are always collected from the bounded design as well
		if (selectChild != RfFunctionsHolder.class && (((exact || inherited) && limit > 0) || (noLimit && limit >= 100))) {
			return;
		}

		IRfNamedElement boundedDesign = getBoundedDesignOrInstance();
		if(boundedDesign instanceof RfNamedElement) {
			((RfNamedElement)boundedDesign).internalGetMembersWithPrefix(res, selectChild, localDecl, declDetails, inherited, maxResultsFilter, ignoreCase);
		}
	}

	
	@Override
	protected IRfNamedElement semanticGetMember(Set<IRfNamedElement> visitedDecls, boolean inherited, String id, 
			boolean staticMembers, boolean ignoreWithErrors, IHid ownerHid) {

		// Own members win. The bound design is then queried with this vunit as requestor and no
		// visited set.
		IRfNamedElement member = super.semanticGetMember(visitedDecls, inherited, id, staticMembers, ignoreWithErrors, ownerHid);
		
		if (member != null) {
			return member;
		}
		
		IRfNamedElement bounded = getBoundedDesignOrInstance();
		if (bounded != null) {
			member = bounded.semanticGetMember(id, ownerHid, null, this, null, 
					staticMembers, ignoreWithErrors, inherited);
		}
		
		return member;
	}
	
	
	@Override
	public IRfNamedElement getSignalWithPrefix(String fName, int filter) {
		RfVariable var = getVariableWithPrefix(fName, filter, false);
		if(var != null) {
			return var;
		}
		
		// Signals fall back to the bound design only when no variable of that name is found in
		// this vunit.
		IRfNamedElement designOrInstance = getBoundedDesignOrInstance();
		// only bounded designs that are not RfNamedElement are queried here
		if(designOrInstance instanceof IRfDesignElement && !(designOrInstance instanceof RfNamedElement)) {
			return designOrInstance.getSignalWithPrefix(fName, filter);
		}
		return null;
	}
	
	
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String fName, int filter) {
		List<IRfNamedElement> retVal = new NullProtectedList<IRfNamedElement>();
		retVal.addAll(super.getSignalsWithPrefix(fName, filter));
		boolean maxResultsFilterExact = (filter & 1) != 0;
		// When the exact bit is set, the bound design is consulted only if this scope found
		// nothing; otherwise both result lists are concatenated.
		if(!maxResultsFilterExact || retVal.isEmpty()) {
			IRfNamedElement designOrInstance = getBoundedDesignOrInstance();
			
			// only bounded designs that are not RfNamedElement are queried here
			if(designOrInstance instanceof IRfDesignElement && !(designOrInstance instanceof RfNamedElement)) {
				retVal.addAll(designOrInstance.getSignalsWithPrefix(fName, filter));
			}
		}
		
		return retVal;
	}
	
	@Override
	public IRfDesignElement getDesignWithPrefix(String name, int filter) {
		IRfDesignElement design = super.getDesignWithPrefix(name, filter);
		
		if(design != null) {
			return design;
		}
		
		// Designs not found in scope fall back to the mixed-language project parent.
		RfProject p = getRfProject();
		return p.getMixedLangProjectParent().getDesignWithPrefix(p, name, filter);
	}
	
	
	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String name, int filter) {
		List<IRfDesignElement> retVal = new NullProtectedList<IRfDesignElement>();
		retVal.addAll(super.getDesignsWithPrefix(name, filter));
		boolean maxResultsFilterExact = (filter & 1) != 0;
		// Same rule as for signals: with the exact bit set, the project parent is searched only
		// when this scope found nothing.
		if(!maxResultsFilterExact || retVal.isEmpty()) {
			RfProject p = getRfProject();
			retVal.addAll(p.getMixedLangProjectParent().getDesignsWithPrefix(p, name, filter));
		}
		
		return retVal;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// MessageFormat pattern with the duplicate name, its earlier line number formatted without
		// grouping separators, and its location.
		return "DUPLICATE_VUNIT: Duplicate vunit ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unknown";
	}
	
}
