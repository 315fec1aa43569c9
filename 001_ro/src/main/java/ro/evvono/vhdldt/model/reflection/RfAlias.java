/*
 * Models a VHDL alias declaration, or a package, function or procedure instantiation, as a
 * variable-like element whose kind is chosen by one of four codes. internalResolveType drives
 * resolution: resolveAliasTarget walks the aliased name chunk by chunk from the enclosing scope
 * and caches the found element (or an RfUnresolvedInfo carrying an error code) in resolvedTarget.
 * getTranslatedType follows chains of plain aliases from that cache, and the elaboration name,
 * field kind, interface kind and icon delegate to it. After resolution, a full check turns
 * unresolved codes into semantic errors, and package instantiations also get a body check, generic
 * bindings and constant elaboration. removeDef clears every cached transient value, so resolution
 * must run again before these queries see a target.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VhdlFunction;
import ro.evvono.dvt.utils.VhdlPackageInstantiation;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType.RfUnresolvedInfo;
import ro.evvono.vhdldt.model.reflection.semantic.extension.IRfHidImplicitLayer;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

/**
 * The transient fields hold resolution results that are rebuilt by internalResolveType and cleared
 * by removeDef; being transient, they are not serialized with the element.
 */
public class RfAlias extends RfVariable implements IRfConstantsHolderElement, IRfTypeAliasElement {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Kind codes stored in fAliasKind; getSignature treats any unknown code like ALIAS through its
	 * default branch.
	 */
	public static final int ALIAS = 0;
	public static final int PACKAGE_INSTANTIATION = 1;
	public static final int FUNCTION_INSTANTIATION = 2;
	public static final int PROCEDURE_INSTANTIATION = 3;

	/**
	 * The name written after "of", as type-name chunks plus an optional signature operator; it may
	 * be null, in which case internalResolveType stops early and resolveAliasTarget yields null.
	 */
	private DataType fAliasedDataType;
	private int fAliasKind;

	/**
	 * The element the aliased name resolves to, or an RfUnresolvedInfo whose index or name encodes
	 * why lookup failed; null until resolved and after removeDef.
	 */
	private transient IRfNamedElement resolvedTarget;

	/**
	 * The non-null element found for each name chunk, in chunk order; chunks found only as enum
	 * literals through getEnumWithPrefix are not added.
	 */
	private transient List<IRfNamedElement> translatedElementChunks;

	/**
	 * Snapshot of the local generic map taken during type resolution; it is handed out only for
	 * package instantiations with a package target.
	 */
	private transient Map<String, IRfNamedElement> localResolvedGenericMap;


	/**
	 * The superclass always gets 1 and nulls for its other arguments; associatedDataType is the
	 * alias's own subtype indication and may be null.
	 */
	public RfAlias(String name, int startOffset, DataType associatedDataType, DataType aliasedDataType, int aliasKind) {
		super(name, startOffset, 1, null, associatedDataType, null);
		fAliasedDataType = aliasedDataType;
		fAliasKind = aliasKind;
	}

	/**
	 * Re-initializes a reused instance with the same fixed superclass arguments as the
	 * constructor; note the name comes last here, unlike in the constructor.
	 */
	public void init(int startOffset, DataType associatedDataType, DataType aliasedDataType, int aliasKind, String name) {
		super.init(name, startOffset, 1, null, associatedDataType, null);	
		fAliasedDataType = aliasedDataType;
		fAliasKind = aliasKind;
	}

	public DataType getAliasedDataType() {
		return fAliasedDataType;
	}

	/**
	 * Builds the text from the kind word, printScope(), the name, " of " and the full aliased
	 * name; an ALIAS named a of p.x gives "alias " + printScope() + "a of " + the full name of
	 * p.x.
	 */
	@Override
	public String getSignature() {
		switch (fAliasKind) {
		case PACKAGE_INSTANTIATION:
			return "package instantiation " + printScope() + getName() + " of " + DataType.getFullTypeName(fAliasedDataType, false);
		case FUNCTION_INSTANTIATION:
			return "function instantiation " + printScope() + getName() + " of " + DataType.getFullTypeName(fAliasedDataType, false);
		case PROCEDURE_INSTANTIATION:
			return "procedure instantiation " + printScope() + getName() + " of " + DataType.getFullTypeName(fAliasedDataType, false);
		case ALIAS:
		default:
			return "alias " + printScope() + getName() + " of " + DataType.getFullTypeName(fAliasedDataType, false);
		}
	}

	public boolean isPackageInstatiation() {
		if (fAliasKind == PACKAGE_INSTANTIATION) {
			return true;
		}
		return false;
	}

	
	public boolean isAlias() {
		if (fAliasKind == ALIAS) {
			return true;
		}
		return false;
	}

	
	/**
	 * True for both the function and the procedure instantiation kinds.
	 */
	public boolean isSubprogramInstantiation() {
		if (isProcedureInstantiation() || isFunctionInstantiation()) {
			return true;
		}
		return false;		
	}

	public boolean isProcedureInstantiation() {
		if (fAliasKind == PROCEDURE_INSTANTIATION) {
			return true;
		}
		return false;		
	}

	public boolean isFunctionInstantiation() {
		if (fAliasKind == FUNCTION_INSTANTIATION) {
			return true;
		}
		return false;
	}

	/**
	 * Constraint checks for aliases happen in internalResolveType instead, which reports the
	 * SUBTYPE_INDICATION error there.
	 */
	@Override
	public void checkConstraints(RfProject currentProject) {
		// do nothing, checked in resolve type
	}

	/**
	 * Only package instantiations resolve uses through the superclass; every other kind skips use
	 * resolution.
	 */
	@Override
	protected void resolveUses(RfProject currentProject, boolean fullCheck, boolean checkOnlyFirstType, boolean fullResolve) {
		if (isPackageInstatiation()) {
			super.resolveUses(currentProject, fullCheck, checkOnlyFirstType, fullResolve);
		}
	}

	/**
	 * Both overloads ignore any scope and start a fresh visited set, so each call walks the alias
	 * chain from the start.
	 */
	@Override
	public IRfNamedElement getTranslatedType(IRfScopeElement currentScope) {
		return resolveTranslatedType(new HashSet<IRfNamedElement>());		
	}

	@Override
	public IRfNamedElement getTranslatedType() {
		return resolveTranslatedType(new HashSet<IRfNamedElement>());		
	}

	/**
	 * Lets a caller already walking a chain share its visited set, so a cycle that passes through
	 * this alias ends with null.
	 */
	public IRfNamedElement getTranslatedType(HashSet<IRfNamedElement> visited) {
		return resolveTranslatedType(visited);		
	}

	/**
	 * Follows resolvedTarget through nested plain aliases (instantiations stop the walk) until a
	 * non-alias target is reached. Example: if a aliases b and b aliases a, the walk adds a, moves
	 * to b, adds b, returns to a, finds it visited and returns null.
	 */
	private IRfNamedElement resolveTranslatedType(HashSet<IRfNamedElement> visited) {
		if (visited.contains(this)) {
			return null;
		}
		visited.add(this);
		IRfNamedElement associatedType = resolvedTarget;
		if (associatedType instanceof RfAlias && ((RfAlias) associatedType).isAlias()) {
			return ((RfAlias) associatedType).resolveTranslatedType(visited);		
		}
		return associatedType;
	}


	/**
	 * Hids are resolved on a copy of the config with keepGenericMap turned off; the normal type
	 * resolution that follows still receives the caller's unmodified config.
	 */
	@Override
	protected void resolveTypes(ConfigInfo configInfo, RfProject currentProject, boolean fullCheck, boolean checkOnlyFirstType, boolean fullResolve, Set<Class<? extends IRfScopeElement>> skippedMemberTypes) {
		ConfigInfo config = new ConfigInfo(configInfo);
		config.keepGenericMap = false;
		super.resolveHids(config, false, true, null);
		super.resolveTypes(configInfo, currentProject, fullCheck, checkOnlyFirstType, fullResolve, skippedMemberTypes);
	}

	/**
	 * Resolves the alias target and its effective type, then on a full check reports errors for
	 * unresolved or misused targets and checks package instantiation bodies; any exception is
	 * logged and swallowed, leaving whatever state was set so far.
	 */
	@Override
	protected void internalResolveType(ConfigInfo config, RfProject currentProject, boolean fullCheck, boolean checkOnlyFirstType, boolean fullResolve) {
		try {
			// With checkOnlyFirstType, an alias that already has both a target and a type is not
			// resolved again.
			if (!checkOnlyFirstType || resolvedTarget == null || transientType == null) {
				super.internalResolveType(config, currentProject, fullCheck, checkOnlyFirstType, fullResolve);
				// The generic map and the target are recomputed together, so later queries see
				// state from the same pass.
				localResolvedGenericMap = getLocalResolvedGenericMap(true);
				resolvedTarget = resolveAliasTarget(config);
				// Without a usable subtype indication of its own, the alias takes the target
				// itself as its type.
				if (transientType == null || transientType instanceof RfUnresolvedInfo) {
					transientType = resolvedTarget;
				} else {
					// With an explicit subtype indication, a variable target is wrapped in a dummy
					// variable that carries the indicated type but keeps the target's interface
					// and field kinds.
					IRfNamedElement translatedType = getTranslatedType();
					if (translatedType instanceof RfVariable) {
						RfDummyVariable tempAliasType = new RfDummyVariable(translatedType.getName(), associatedDataType, ((RfVariable) resolvedTarget).getInterfaceKind(), ((RfVariable) resolvedTarget).getFieldKind(), transientType, (RfVariable) translatedType);
						tempAliasType.setEnclosingScope(getEnclosingScope(), false);
						transientType = tempAliasType;
					} 
					// The indication counts as valid for an unresolved target or a variable whose
					// field kind differs from 2097152; otherwise a declared plain alias reverts
					// its type to the target and reports SUBTYPE_INDICATION.
					boolean aliasTypeValid = false;
					if (resolvedTarget instanceof RfUnresolvedInfo || ((resolvedTarget instanceof RfVariable && ((RfVariable) resolvedTarget).getFieldKind() != 2097152))) {
						aliasTypeValid = true;
					}
					if (!aliasTypeValid && fAliasKind == ALIAS && this.getDeclaration() != null && associatedDataType != null) {
						transientType = resolvedTarget;
						currentProject.addSemanticError(1, "SUBTYPE_INDICATION: Subtype indication is allowed only for object aliases (i.e. a constant, a variable, a signal, or a file)", 
								getLibPkgScope(), -1, DataType.getFullTypeName(fAliasedDataType, true).length(), null, getDeclaration().getStartLine(), getDeclaration().getParserPath());
					}
				}
			}
			// Without an aliased name there is nothing more to resolve or check.
			if (fAliasedDataType == null) {
				return;
			}
			// Aliasing an enumeration type also aliases its literals. For a literal L of the
			// aliased name p.t, a new ALIAS named L of p.t.L is added to the enclosing scope and
			// resolved right away with the same flags; its last chunk has offset -1.
			if (transientType instanceof RfScalarType && ((RfScalarType) transientType).isEnumType()) {
				// one alias is generated for each enumeration literal
				RfScalarType enumType = (RfScalarType) transientType;
				List<DataTypeChunk> fAliasedDataTypeName = fAliasedDataType.getTypeName();
				for (IRfNamedElement enumName : enumType.getEnumNames().values()) {
					List<DataTypeChunk> aliasName = new ArrayList<DataTypeChunk>();
					aliasName.addAll(fAliasedDataTypeName);
					aliasName.add(new DataTypeChunk(enumName.getName(), -1, -1));
					DataType aliasedDataType = new DataType(aliasName);
					final RfAlias alias = new RfAlias(enumName.getName(), 1, null, aliasedDataType, ALIAS);
					getEnclosingScope().addMember(alias);
					alias.internalResolveType(config, currentProject, fullCheck, checkOnlyFirstType, fullResolve);
				}
			}
			// An empty name records no references and produces no diagnostics.
			List<DataTypeChunk> aliasedDataTypeName = fAliasedDataType.getTypeName();
			if (aliasedDataTypeName == null || aliasedDataTypeName.isEmpty()) {
				return;
			}

			// The aliased name is recorded both as a type reference and as an identifier
			// reference.
			config.addReference(fAliasedDataType);
			config.addReferenceToIdentifierName(fAliasedDataType);

			if (fullCheck) {
				// Unresolved targets are sorted by the RfUnresolvedInfo index set in
				// resolveAliasTarget. The codes are -1 for an undefined subprogram, -2 for a
				// subprogram that is not uninstantiated, -3 for a function/procedure mismatch and
				// -4 for a subprogram alias without a signature; the name INVALID_ARRAY_SELECT
				// marks a failed element constraint, and an index of 0 or more is the position of
				// the chunk that failed.
				if (resolvedTarget == null || resolvedTarget instanceof RfUnresolvedInfo) {
					RfDefElement definition = getDeclaration();
					if (definition != null && definition.getDefFile() != null) {
						ParserPath path = definition.getParserPath();
						boolean invalidArraySelect = resolvedTarget instanceof RfUnresolvedInfo && "INVALID_ARRAY_SELECT".equals(((RfUnresolvedInfo) resolvedTarget).getName());
						boolean undefinedSubprogram = resolvedTarget instanceof RfUnresolvedInfo && ((RfUnresolvedInfo) resolvedTarget).getIndex() == -1;
						boolean undefinedSubprogramInstantiation = resolvedTarget instanceof RfUnresolvedInfo && ((RfUnresolvedInfo) resolvedTarget).getIndex() == -2;
						boolean subprogramKindMismatch = resolvedTarget instanceof RfUnresolvedInfo && ((RfUnresolvedInfo) resolvedTarget).getIndex() == -3;
						boolean illegalSubprogramAliasName = resolvedTarget instanceof RfUnresolvedInfo && ((RfUnresolvedInfo) resolvedTarget).getIndex() == -4;
						// Only this signature error and the final undeclared-identifier error are
						// skipped for predefined sources; the other subprogram errors are reported
						// regardless.
						if (!RfProject.isPredefined(path) && illegalSubprogramAliasName) {
							String identifierName = ((RfUnresolvedInfo) resolvedTarget).getName();
							int startOff = ((RfUnresolvedInfo) resolvedTarget).getOffset();
							int endOff = startOff + identifierName.length();
							currentProject.addSemanticError(1, "ILLEGAL_SUBPROGRAM_ALIAS: Alias ''{0}'' must specify the subprogram signature", 
									getLibPkgScope(), startOff, endOff, null, definition.getStartLine(), path, identifierName);
						} else if (subprogramKindMismatch) {
							// The kind found is taken as the opposite of the one expected; for
							// example, a FUNCTION_INSTANTIATION gives "Expecting uninstantiated
							// function, found procedure".
							String expectedName = (fAliasKind == FUNCTION_INSTANTIATION ? "function" : "procedure");
							String resultKind = (fAliasKind == FUNCTION_INSTANTIATION ? "procedure" : "function");
							String identifierName = ((RfUnresolvedInfo) resolvedTarget).getName();
							int startOff = ((RfUnresolvedInfo) resolvedTarget).getOffset();
							int endOff = startOff + identifierName.length();
							currentProject.addSemanticError(1, "SUBPROGRAM_KIND_MISMATCH: Expecting uninstantiated {0}, found {1} instead", 
									getLibPkgScope(), startOff, endOff, null, definition.getStartLine(), path, 
									expectedName, resultKind);
						} else if (undefinedSubprogram) {	
							String identifierName = ((RfUnresolvedInfo) resolvedTarget).getName();
							String aliasedIdentifierName = getName();
							String subprogramKind = (fAliasKind == ALIAS) ? "alias" : "subprogram instantiation";
							int startOff = ((RfUnresolvedInfo) resolvedTarget).getOffset();
							int endOff = startOff + identifierName.length();
							currentProject.addSemanticError(1, "UNDEFINED_SUBPROGRAM: Subprogram ''{0}'' referred in {1} ''{2}'' is undefined", 
									getLibPkgScope(), startOff, endOff, null, definition.getStartLine(), path, identifierName, subprogramKind, aliasedIdentifierName);
						} else if (undefinedSubprogramInstantiation) {	
							String identifierName = ((RfUnresolvedInfo) resolvedTarget).getName();
							String aliasedIdentifierName = getName();
							int startOff = ((RfUnresolvedInfo) resolvedTarget).getOffset();
							int endOff = startOff + identifierName.length();
							currentProject.addSemanticError(1, "UNDEFINED_SUBPROGRAM: Subprogram ''{0}'' referred in subprogram instantiation ''{1}'' is not an uninstantiated subprogram.", 
									getLibPkgScope(), startOff, endOff, null, definition.getStartLine(), path, identifierName, aliasedIdentifierName);
						} else if (!RfProject.isPredefined(path) && !invalidArraySelect && (resolvedTarget instanceof RfUnresolvedInfo ? ((RfUnresolvedInfo) resolvedTarget).getIndex() : -1) <= 0) {
							// Severity is 1 when the alias has no associated type and 2 when it
							// has one.
							int severity;
							if (getAssociatedType() == null) {
								severity = 1; 
							} else {
								severity = 2;								
							}
							// The name and offsets come from the failing chunk. A null target
							// falls back to the full aliased name with start offset -1, and the
							// end offset then stays -1 as well.
							IRfNamedElement scope = (resolvedTarget instanceof RfUnresolvedInfo ? ((RfUnresolvedInfo) resolvedTarget).getParentScope() : null);
							String identifierName = (resolvedTarget instanceof RfUnresolvedInfo ? ((RfUnresolvedInfo) resolvedTarget).getName() : null);
							if (identifierName == null || identifierName.isEmpty()) {
								identifierName = DataType.getFullTypeName(fAliasedDataType, true);
							}
							// The quick-fix map passes the missing name and the element path of
							// the scope where lookup stopped along with the error.
							Map<String, Object> quickfixMap = new HashMap<String, Object>(4);
							quickfixMap.put("QUICKFIX_ELEMENT_NAME", identifierName);
							quickfixMap.put("QUICKFIX_KIND", 1);
							quickfixMap.put("QUICKFIX_HIERARCHICAL_ID", true);
							quickfixMap.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(scope).toString());
							int startOff = (resolvedTarget instanceof RfUnresolvedInfo ? ((RfUnresolvedInfo) resolvedTarget).getOffset() : -1);
							int endOff = (startOff < 0 ? startOff : (startOff + identifierName.length()));
							currentProject.addSemanticError(severity, "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", 
									getLibPkgScope(), startOff, endOff, quickfixMap, definition.getStartLine(), path, identifierName);
						}
					}
				} else  {
					// For a resolved instantiation (not a plain alias), a target declared after
					// this element is reported only when def-before-use checking is enabled and a
					// usage position is found.
					if (!isAlias() && resolvedTarget instanceof RfNamedElement) {
						IRfDefElement definition = getDeclaration();
						boolean verifyDefinedBefore = 
								(RfProject.isEnableDefBeforeUseCheck(this, resolvedTarget, currentProject));		

						if (verifyDefinedBefore) {
							if (!((RfNamedElement) resolvedTarget).isDeclaredBefore(null, this)) {
								IRfDefElement usagePosition = RfProject.getUsageBeforeDeclaration(resolvedTarget);
								if (usagePosition != null) {
									String identifierName = getName();
									currentProject.addSemanticError(1, "USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n    at line {2,number,#######} in {3}", 
											getLibPkgScope(), definition.getStartOffset(), definition.getStartOffset() + identifierName.length(), null, definition.getStartLine(), definition.getParserPath(), 
											RfKind.of(transientType).getCapitalizedName(), transientType.getName(), usagePosition.getStartLine(), usagePosition.getParserPath());
								}
							}
						}
					}			
				}
			}

			if (fullCheck) {
				if (isPackageInstatiation()) {
					checkInstantiatedPackageBody(currentProject);
				}
			}
			// A resolved target's name is recorded as a reference in addition to the aliased name.
			if (resolvedTarget != null && !(resolvedTarget instanceof RfUnresolvedInfo)) {
				config.addReference(resolvedTarget.getName());
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Reports MISSING_INSTANTIATED_PACKAGE_BODY when a non-predefined target package without a
	 * body declares something that requires one. That means a function prototype inside a
	 * functions holder, a protected type, or a constant with interface kind 1 and no initial
	 * value. Predefined members are ignored, and the scan stops at the first such member.
	 */
	private void checkInstantiatedPackageBody(RfProject currentProject) {
		if (!(resolvedTarget instanceof RfPackage)) {
			return;
		}
		RfPackage packageDef = (RfPackage) resolvedTarget;
		if (packageDef.isPredefined()) {
			return;
		}
		if (packageDef.hasPackageBody()) {
			return;
		}
		boolean packageBodyMandatory = false;
		Collection<RfNamedElement> members = packageDef.getMembers();
		if (members == null) {
			return;
		}
		RfVariable candidate;
		// The break inside the holder loop leaves only that inner loop; the flag check at the end
		// of each pass ends the outer loop.
		for (RfNamedElement members1 : members) {
			if (members1.isPredefined()) {
				continue;
			}
			if (members1 instanceof RfFunctionsHolder) {
				Collection<RfNamedElement> subMembers = ((RfFunctionsHolder) members1).getMembers();
				if (subMembers != null) {
					for (RfNamedElement subElem : subMembers) {
						if (subElem instanceof RfFunction && ((RfFunction) subElem).isPrototype()) {
							packageBodyMandatory = true;
							break;
						}
					}
				}
			} else if (members1 instanceof RfType && ((RfType) members1).isProtected()) {
				packageBodyMandatory = true;
			} else if (members1 instanceof RfVariable && 
					(((candidate = (RfVariable) members1).isConstant()) && 
							(candidate.getInterfaceKind() == 1) && 
							(candidate.getInitialValue(true) == null))) {
				packageBodyMandatory = true;
			}
			if (packageBodyMandatory) {
				break;
			}
		}
		if (!packageBodyMandatory) {
			return;
		}
		IRfDefElement definition = getDeclaration();
		String packageName = packageDef.getName();
		String aliasedEntityName = getName();
		// A missing declaration, name or parser path skips the report without an error.
		if (definition == null || packageName == null || aliasedEntityName == null) {
			return;
		}
		ParserPath path = definition.getParserPath();
		if (path == null) {
			return;
		}
		// The error spans the alias name, starting at this element's own offset.
		int startOff = getOffset();
		int endOff = startOff + aliasedEntityName.length();
		currentProject.addSemanticError(1, "MISSING_INSTANTIATED_PACKAGE_BODY: Instantiated package ''{0}'' does not have a body", 
				getLibPkgScope(), startOff, endOff, null, getLine(), path, packageName);
	}

	/**
	 * Walks the aliased name chunk by chunk from the enclosing scope, and each element found
	 * becomes the scope for the next chunk. It returns the final element (possibly wrapped in a
	 * dummy variable for external names or element constraints), an RfUnresolvedInfo for the
	 * failing chunk, or null on a cycle, an empty name or an exception. It also refills
	 * translatedElementChunks.
	 */
	private IRfNamedElement resolveAliasTarget(ConfigInfo configInfo) {
		IRfNamedElement result = null;
		int aliasTypeNameLengthm1 = 0;
		try {
			// Reset on each walk so the chunks always reflect the latest resolution.
			translatedElementChunks = new ArrayList<IRfNamedElement>();
			result = getEnclosingScope();
			List<DataTypeChunk> aliasedDataTypeName = (fAliasedDataType == null ? null : fAliasedDataType.getTypeName());
			IHidOperator fAliasedDataTypeSignature = (fAliasedDataType == null ? null : fAliasedDataType.getSignature());
			aliasTypeNameLengthm1 = (aliasedDataTypeName == null ? 0 : aliasedDataTypeName.size());
			HashSet<IRfNamedElement> visited = new HashSet<IRfNamedElement>();
			for (int typeIdx = 0; (aliasedDataTypeName != null && result != null && typeIdx < aliasTypeNameLengthm1); typeIdx++) {
				String aliasTypeName = aliasedDataTypeName.get(typeIdx).name;
				IRfNamedElement newResult = null;
				// The first chunk of a multi-chunk name is tried through getLibraryAndWork before
				// member lookup; for lib.pkg.x, lib is looked up that way first.
				if (typeIdx == 0 && aliasTypeNameLengthm1 > 1) {
					newResult = getEnclosingScope().getLibraryAndWork(aliasTypeName);
				}
				if (newResult == null) {
					// Otherwise the chunk is looked up as a member of the current result; the two
					// boolean arguments mark the first and the last chunk.
					newResult = result.getMember(aliasTypeName, DVTRfUtils.MEMBERS_OTHERS, null, typeIdx == 0, typeIdx == (aliasTypeNameLengthm1 - 1), false, false, false);					
				}
				// Members missing from a package declaration are searched in its body as well.
				if (newResult == null && result instanceof RfPackage && ((RfPackage) result).hasPackageBody()) {
					RfPackageBody packageBody = ((RfPackage) result).getPackageBody();
					newResult = packageBody.getMember(aliasTypeName, DVTRfUtils.MEMBERS_OTHERS, null, typeIdx == 0, typeIdx == (aliasTypeNameLengthm1 - 1), false, false, false);					
				}
				// A signature forces subprogram lookup even when a member was already found, and
				// subprogram lookup is also the fallback when no member was found.
				if (fAliasedDataTypeSignature != null || newResult == null) {
					if (result instanceof RfNamedElement) {
						List<RfFunctionsHolder> functionsWithPrefix = ((RfNamedElement) result).getFunctionHoldersWithPrefix(aliasTypeName, 1, false);
						if (functionsWithPrefix != null && !functionsWithPrefix.isEmpty()) {
							// All overloads with this name are gathered into one holder, which is
							// narrowed below when a signature is present.
							newResult = RfFunctionsHolder.of(aliasTypeName, functionsWithPrefix);
							if (fAliasedDataTypeSignature != null) {
								IHidObject lhValue = fAliasedDataTypeSignature.getLHValue();
								List<IRfNamedElement> args = new ArrayList<IRfNamedElement>();
								List<IHidObject> args2 = new ArrayList<IHidObject>();
								// Argument types come from the left operand: several of them form
								// a variadic operator, while a single one is a plain hid.
								if (HidUtils.isOperator(lhValue) && ((HidOperator) lhValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
									args2 = OptimizedUtils.listContainerToList(((HidOperator) lhValue).getRHValues(), false);
								} else if (HidUtils.isHid(lhValue)) {
									args2 = Collections.singletonList(lhValue);
								}
								// Types are collected from last to first, so args holds them in
								// the reverse of args2's order; unresolvable ones are dropped,
								// leaving args shorter than args2.
								for (int argIdx = args2.size() - 1; argIdx >= 0; argIdx--) {
									IHidObject hidObject = args2.get(argIdx);
									if (HidUtils.isHid(hidObject)) {
										List<DataTypeChunk> stringHidName = ((Hid) hidObject).getHidNameAsStringList();
										if (stringHidName != null) {
											IRfNamedElement associatedArg = internalComputeAssociatedType(new DataType(stringHidName), IRfAssociatedType.AssocTypeKind.ASSOC_TYPE, true);
											if (associatedArg != null) {
												args.add(associatedArg);
											}
										}
									}
								}
								ListContainer<IHidObject> rhValues = fAliasedDataTypeSignature.getRHValues();
								// The first right operand, if it is a hid, names the return type.
								IHidObject tempReturnObject = (rhValues == null || rhValues.isEmpty() ? null : fAliasedDataTypeSignature.getRHValues().get(0));
								List<DataTypeChunk> returnStringHidName = (tempReturnObject instanceof Hid ? ((Hid) tempReturnObject).getHidNameAsStringList() : null);
								IRfNamedElement returnTypeDef = (returnStringHidName != null ? 
										internalComputeAssociatedType(new DataType(returnStringHidName), IRfAssociatedType.AssocTypeKind.ASSOC_TYPE, true) : null);
								// A function instantiation needs a return type and a procedure
								// instantiation must not have one, and either mismatch gives index
								// -3. Fewer resolved argument types than written ones skips
								// overload matching.
								if (returnTypeDef == null && fAliasKind == FUNCTION_INSTANTIATION) {
									newResult = new RfUnresolvedInfo(aliasTypeName, -3, aliasedDataTypeName.get(typeIdx).offset, result); // no return type
								} else if (returnTypeDef != null && fAliasKind == PROCEDURE_INSTANTIATION) {
									newResult = new RfUnresolvedInfo(aliasTypeName, -3, aliasedDataTypeName.get(typeIdx).offset, result); // return type for procedure
								} else if (args.size() != args2.size()) {
									newResult = ((RfFunctionsHolder) newResult).getLastDefinedFunction(); // fall back to the last defined function
								} else {
									newResult = ((RfFunctionsHolder) newResult).getFunctionByArgumentTypes(args, returnTypeDef);
									if (newResult == null) {
										newResult = new RfUnresolvedInfo(aliasTypeName, -1, aliasedDataTypeName.get(typeIdx).offset, result); // undefined
									} else {
										// A matched overload must be uninstantiated for the
										// instantiation kinds (otherwise -2); a matched body is
										// replaced by its prototype.
										if ((fAliasKind == FUNCTION_INSTANTIATION || fAliasKind == PROCEDURE_INSTANTIATION) && !((RfFunction) newResult).isUninstantiated()) {
											newResult = new RfUnresolvedInfo(aliasTypeName, -2, aliasedDataTypeName.get(typeIdx).offset, result); // not an instantiation
										} else if (newResult instanceof RfFunction && !((RfFunction) newResult).isPrototype()) {
											newResult = ((RfFunction) newResult).getPrototype(); // convert body to prototype
										}
									}
								}					
							} else if (fAliasKind == ALIAS) {
								// Only a plain alias gets index -4 here; an instantiation without
								// a signature keeps the whole holder.
								newResult = new RfUnresolvedInfo(aliasTypeName, -4, aliasedDataTypeName.get(typeIdx).offset, result); // subprogram alias without signature
							}
						} else if (fAliasedDataTypeSignature instanceof HidOperator && typeIdx == aliasTypeNameLengthm1 - 1 && ((HidOperator) fAliasedDataTypeSignature).getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
							//implicit enum check
							ListContainer<IHidObject> rhValues = fAliasedDataTypeSignature.getRHValues();
							IHidObject tempReturnObject = (rhValues == null || rhValues.isEmpty() ? null : fAliasedDataTypeSignature.getRHValues().get(0));
							List<DataTypeChunk> returnStringHidName = (tempReturnObject instanceof Hid ? ((Hid) tempReturnObject).getHidNameAsStringList() : null);
							IRfNamedElement returnTypeDef = (returnStringHidName != null ? 
									internalComputeAssociatedType(new DataType(returnStringHidName), IRfAssociatedType.AssocTypeKind.ASSOC_TYPE, true) : null);
							Collection<IRfNamedElement> defs = STransformer.INSTANCE.checkImplicitEnumValue(aliasTypeName, (RfNamedElement) result, false);
							for (IRfNamedElement def : defs) {
								if (def.checkTypeCompatibility(returnTypeDef)) {
									newResult = def;
								}
							}
						}
					}
				}
				// Implicit elements are discarded so that the enum-literal fallback below can
				// apply.
				if (newResult instanceof RfNamedElement && ((RfNamedElement) newResult).isImplicit()) {
					newResult = null;
				}
				// As a last resort the chunk is looked up as a literal of any type in the current
				// scope, and the first match wins; a literal found this way is not added to
				// translatedElementChunks.
				if (newResult == null) {
					List<RfType> types = ((RfNamedElement) result).getTypesWithPrefix("", 2, false);
					if (types != null && !types.isEmpty()) {
						for (Iterator<RfType> it = types.iterator(); it.hasNext(); ) {
							RfType typeDef = it.next();
							newResult = typeDef.getEnumWithPrefix(aliasTypeName, 1);
							if (newResult != null) {
								break;
							}
						}	
					}
				} else {
					translatedElementChunks.add(newResult);
				}
				// For every chunk but the last, aliases, associated types other than packages, and
				// list types are followed to their resolved type, so the next chunk is looked up
				// inside it. The chain set starts from the walk's visited set, and any repeat
				// within it returns null.
				HashSet<IRfNamedElement> chainVisited = new HashSet<IRfNamedElement>(visited);
				while (typeIdx < (aliasTypeNameLengthm1 - 1) && (newResult instanceof RfAlias || (newResult instanceof RfAssociatedType && !(newResult instanceof RfPackage)) || (newResult instanceof IRfListType))) {
					if (chainVisited.contains(newResult)) {
						return null;
					}
					chainVisited.add(newResult);
					if (newResult instanceof RfAlias) {
						((RfAlias) newResult).getResolvedType(true);
						newResult = ((RfAlias) newResult).getTranslatedType(new HashSet<IRfNamedElement>(visited));
					} else if (newResult instanceof RfAssociatedType && !(newResult instanceof RfPackage)) {
						newResult = ((IRfFieldElement) newResult).getResolvedType(true);
					} else if (newResult instanceof IRfListType) {
						// A list type is resolved once for each array constraint in its data type.
						List<IHidObject> constraintHids = ((DataType) ((IRfListType) newResult).getDataType()).getArrayConstraintHidObjects();
						for (int typeIdx2 = 0; typeIdx2 < constraintHids.size(); typeIdx2++) {
							newResult = ((IRfListType) newResult).getResolvedType(true);
						}
					}
				}
				// An unresolved chunk with a real offset becomes RfUnresolvedInfo whose index is
				// the chunk position. A negative offset, such as the literal chunk added for enum
				// literal aliases, returns null instead.
				if (newResult == null) {
					int offset = aliasedDataTypeName.get(typeIdx).offset;
					return (offset < 0 ? null : new RfUnresolvedInfo(aliasTypeName, typeIdx, offset, result));
				}
				// Reaching an element already seen earlier in the walk counts as a cycle and
				// yields null.
				if (visited.contains(newResult)) {
					return null;
				}
				visited.add(newResult);
				result = newResult;
			}
			// An external name has three right operands, and the third sets the field kind of a
			// dummy variable wrapped around the target. The kind is 32768 for a signal layer, 8192
			// for a variable layer or a non-layer hid, and 16384 otherwise. Its data type is the
			// aliased one with one level of element constraints removed.
			boolean externalReferenceTarget = (fAliasedDataTypeSignature != null && fAliasedDataTypeSignature.getOperatorType() == IHidOperatorConstants.OperatorType.EXTERNAL_NAME.id);
			if (result != null && !(result instanceof RfUnresolvedInfo) && fAliasedDataTypeSignature != null && externalReferenceTarget) {
				ListContainer<IHidObject> rhValues = ((HidOperator) fAliasedDataTypeSignature).getRHValues();
				if (rhValues != null && rhValues.size() == 3) {
					IHidObject hidObject = rhValues.get(2);
					int fieldKind = (hidObject instanceof IRfHidImplicitLayer ? 
							(((IRfHidImplicitLayer) hidObject).isSignal() ? 32768 : 
								(((IRfHidImplicitLayer) hidObject).isVariable() ? 8192 : 16384)) : 
									8192);
					DataType externalNameDataType = new DataType(fAliasedDataType);
					externalNameDataType.decreaseElementConstraints();
					RfDummyVariable tempAliasType = new RfDummyVariable(result.getName(), externalNameDataType, 1, fieldKind, result, null);
					tempAliasType.setEnclosingScope(getEnclosingScope(), false);
					result = tempAliasType;

				}
			}
			// Element constraints on the aliased name are resolved against the target. Failure
			// gives INVALID_ARRAY_SELECT; success wraps the target in a dummy variable named after
			// this alias, typed by the constrained access and keeping the target's kinds.
			if (result instanceof IRfFieldElement) {
				// For external names the dummy's already reduced data type is used; otherwise a
				// copy of the aliased type is used.
				DataType originalAliasedDataType = (externalReferenceTarget && result instanceof RfDummyVariable ? ((RfDummyVariable) result).getDataType() : new DataType(fAliasedDataType));
				List<IHidObject> constraintHids = originalAliasedDataType.getElementConstraintHidObjects();
				if (constraintHids != null && !constraintHids.isEmpty()) {
					RfHidAccess associatedHid = new RfHidAccess(Integer.MIN_VALUE, constraintHids);
					associatedHid.resolveType(configInfo, false, false, getEnclosingScope(), result, null, false, true, false, getDeclaration() != null ? getDeclaration().getParserPath() : null);
					if (associatedHid.getAssociatedType() == null) {
						result = new RfUnresolvedInfo("INVALID_ARRAY_SELECT", 0, -1, getEnclosingScope());
					} else {
						IRfFieldElement aliasedDef = (IRfFieldElement) result;
						int fieldKind = aliasedDef.getFieldKind();
						RfDummyVariable tempAliasType = new RfDummyVariable(getName(), originalAliasedDataType, aliasedDef.getInterfaceKind(), fieldKind, associatedHid.getAssociatedType(), aliasedDef);
						tempAliasType.setEnclosingScope(getEnclosingScope(), false);
						result = tempAliasType;
					}
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}
		// An empty name returns null rather than the enclosing scope the walk started from.
		return aliasTypeNameLengthm1 == 0 ? null : result;
	}
	
	/**
	 * A plain alias reports the elaboration name of the element it translates to; without a
	 * target, and for all instantiations, the element's own name is used.
	 */
	@Override
	public String getElabName(boolean fullElabName) {
		if (fAliasKind == ALIAS) {
			IRfNamedElement alias = getTranslatedType();
			return (alias != null ? alias.getElabName(fullElabName) : super.getElabName(fullElabName));
		}
		return super.getElabName(fullElabName);
	}

	@Override
	public int getFieldKind() {
		// A plain alias takes its field and interface kinds from a field-element target, and falls
		// back to its own kinds for any other target.
		if (fAliasKind == ALIAS) {
			IRfNamedElement alias = getTranslatedType();
			return (alias instanceof IRfFieldElement ? ((IRfFieldElement) alias).getFieldKind() : super.getFieldKind());
		}
		return super.getFieldKind();
	}

	@Override
	public int getInterfaceKind() {
		if (fAliasKind == ALIAS) {
			IRfNamedElement alias = getTranslatedType();
			return (alias instanceof IRfFieldElement ? ((IRfFieldElement) alias).getInterfaceKind() : super.getInterfaceKind());
		}
		return super.getInterfaceKind();
	}

	@Override
	public Image getImage() {
		// Once any target is set, including an RfUnresolvedInfo, the icon comes from it.
		if (resolvedTarget == null) {
			return super.getImage();
		} else {
			return resolvedTarget.getImage();
		}
	}

	/**
	 * Resolves the target on demand with a fresh config when type resolution has not run yet; only
	 * a package target is returned.
	 */
	public RfPackage internalComputeInstantiatedPackage() {
		if (!isPackageInstatiation()) {
			return null;
		}
		if (resolvedTarget == null && fAliasedDataType != null) {
			resolvedTarget = resolveAliasTarget(new ConfigInfo(false, getRfProject(), getEnclosingLibrary(), true, null));
		}
		if (resolvedTarget instanceof RfPackage) {
			return (RfPackage) resolvedTarget;
		}
		return null;
	}

	/**
	 * Collects generic bindings in this order: this instantiation's own map, then the bindings of
	 * an alias target (other than this element) that still translates to something, then the
	 * superclass's.
	 */
	@Override
	protected void internalGetResolvedGenericMap(Map<String, IRfNamedElement> resultMap) {
		internalGetLocalResolvedGenericMap(resultMap);
		if (resolvedTarget instanceof RfAlias && resolvedTarget != this) {
			IRfNamedElement aliasTarget = getTranslatedType();
			if (aliasTarget != null) {
				((RfAlias) resolvedTarget).internalGetResolvedGenericMap(resultMap);
			}
		}
		super.internalGetResolvedGenericMap(resultMap);
	}

	protected void internalGetLocalResolvedGenericMap(Map<String, IRfNamedElement> resultMap) {
		// The cached map is contributed only for package instantiations whose target is a package.
		if (isPackageInstatiation() && resolvedTarget instanceof RfPackage && localResolvedGenericMap != null) {
			resultMap.putAll(localResolvedGenericMap);
		}
	}

	public List<IRfNamedElement> getTranslatedElementChunks() {
		// Never returns null; the list is empty before the first resolution and after removeDef.
		return translatedElementChunks != null ? translatedElementChunks : Collections.<IRfNamedElement>emptyList();
	}
	
	/**
	 * A package instantiation evaluates to its instantiated package, and a subprogram
	 * instantiation to its single function. An overloaded holder or a non-method type gives null,
	 * and other kinds use the superclass.
	 */
	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator evaluator, boolean skipFirstConstraints, ElementPath alreadyResolvedConstraints, ELManager manager) {
		if (isPackageInstatiation()) {
			RfPackage packageHolder = internalComputeInstantiatedPackage();
			if (packageHolder != null) {
				return BitVectorContext.forNumber(new VhdlPackageInstantiation(packageHolder), this);
			}
		}
		if (isSubprogramInstantiation()) {
			IRfNamedElement type = getAssociatedType();
			if (type instanceof RfFunctionsHolder) {
				RfFunctionsHolder holder = (RfFunctionsHolder) type;
				if (holder.hasMultipleFunctions()) {
					return null; // can't evaluate
				} else {
					type = holder.getLastDefinedFunction();
				}
			}
			if ((type instanceof IRfMethodElement) == false) {
				return null;
			}
			return BitVectorContext.forNumber(new VhdlFunction((IRfMethodElement) type), this);
		}
		return super.getDataTypeBitVectorContext(evaluator, skipFirstConstraints, alreadyResolvedConstraints, manager);
	}

	/**
	 * Elaborates only package instantiations, and only while the manager is elaborating at hid
	 * level 3. It resolves types and hids with a fresh config, then elaborates the constants of
	 * the instantiated package.
	 */
	@Override
	public void elaborateConstants(ELManager manager) {
		if (!isPackageInstatiation()) {
			// only package instantiation has to be elaborated
			return;
		}
		byte hidEvalLevel = manager.getHidEvalLevel();
		if (!manager.isElaborating() || hidEvalLevel != 3) {
			return;
		}
		IRfSingleLangProject vhdlProject = manager.getVhdlProject();
		RfLibrary currentLibrary = this.getEnclosingLibrary();
		// The config reads the RTL-check setting from the project's build configuration and uses
		// the fixed tool-compatibility mode.
		ConfigInfo config = new ConfigInfo(false, vhdlProject, currentLibrary, BuildConfigManager.isRtlChecksDisabled(vhdlProject.getProject()), IBuildConfigParserConstants.ToolCompat.DVT);
		config.setElabContext(ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, null, manager));
		// Content checks run only when the element is not predefined.
		final boolean handleContentType = !isPredefined();
		resolveTypes(config, (RfProject) vhdlProject, handleContentType, true, true, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
		resolveHids(config, handleContentType, false, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);

		RfPackage elaboratedPackage = internalComputeInstantiatedPackage();
		if (elaboratedPackage != null) {
			elaboratedPackage.elaborateConstants(manager);
		}
	}

	/**
	 * Dropping a definition clears all cached resolution state, so the next resolve starts from
	 * scratch and queries before it see no target.
	 */
	@Override
	public void removeDef(RfDefElement definition) {
		super.removeDef(definition);
		localResolvedGenericMap = null;
		resolvedTarget = null;
		translatedElementChunks = null;
	}

}
