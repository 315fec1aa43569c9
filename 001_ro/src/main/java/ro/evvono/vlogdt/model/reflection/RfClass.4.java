package ro.evvono.vlogdt.model.reflection;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class RfClass extends RfOuterConstantsHolder implements IBitFieldRegister, IRfClassElement {

	/**
	 * Sentinel parent stored when the inheritance chain loops back to this class.
	 */
	public static final RfClass CIRCULAR_INHERITANCE = new RfClass("[CIRCULAR INHERITANCE]", false, true);

	/**
	 * Sentinel returned by resolveClass; callers swap it for loopDetector.getNamedElement().
	 */
	public static final RfClass CIRCULAR_ASSIGN_OR_INSTANCE = new RfClass("[CIRCULAR ASSIGNMENT OR INSTANTIATION]", false, true);

	public static final Set<Class<? extends IRfNamedElement>> SCOPE_PREFIX_KIND = new HashSet<>();

	public static final Set<Class<? extends IRfNamedElement>> CLASS_PARENT_KIND = new HashSet<>();

	private boolean fIsInterfaceClass;

	private transient boolean transientFlag;

	private transient boolean hasParametricDependency;

	private transient RfSuperImplicitVariable superVariable;

    /**
     * One extends or implements entry. Only the declared type and arguments are serialized. The
     * resolved class, parameter and constructor call are transient, so binding must run again
     * after deserialization.
     */
    private static final class ClassParent implements Serializable {
		private static final long serialVersionUID = 2L;
		DataType fDataType;
        List<IHidObject> fArguments;
        transient RfClass fClass;
        transient RfField fParameter;
        transient RfHidAccessArgs fConstructorCall;

        ClassParent(DataType dt, List<IHidObject> arguments) {
            fDataType = dt;
            fArguments = arguments;
        }

        /**
         * Bound either to a class or to a type parameter.
         */
        boolean isComplete() {
            return fClass != null || fParameter != null;
        }

    }
    
    /**
     * Binds one parent entry to a class or a type parameter, reports semantic errors unless inside
     * encrypted code, and keeps parent/child links in step in the finally block.
     */
    private void bindClassParent(ClassParent nextParent, RfProject proj, RfNamedElement unit, HashSet<String> accessibleLibraries, IdentityHSet<RfClass> duplicateMember, RfTypesResolver loopDetector, boolean isExtend, boolean forceRecompute) {
		final boolean notSpecialized = !(this instanceof RfSpecializedClass);
        RfClass previousParent = null;
        boolean haveTypeAliasParent = false;
        
        final RfDefElement fstartBlk = getDeclaration();
		final boolean nonEncrypted = fstartBlk == null || !fstartBlk.isInsideEncrypted();

		try {
			if (nextParent == null) {
				return;
			}
			
			if (nextParent.fDataType == null || nextParent.fDataType.fType == null) {
				nextParent.fParameter = nextParent.fClass = null;
				return;
			}

			final RfNamedElement enclosingScope = getEnclosingScope();
			
			if (enclosingScope == null) {
				return;
			}
			
			if (notSpecialized && !loopDetector.enterClass(this)) {
				return;
			}			

			final String parentType = nextParent.fDataType.fType;
			final String thisName = getName();

			// Captured before any reset so the finally block can tell whether the binding changed
			// and move this class from the old parent's children to the new parent's.
			previousParent = nextParent.fClass;
			
			// mustFail selects a fresh lookup; when it stays false, the cached fClass or
			// fParameter is reused further down. A dirty entry drops its cached binding, and
			// mustFail then depends on whether one existed or the name filter matches.
			boolean mustFail = forceRecompute;
			if (forceRecompute || hasDirtyClassParent(nextParent)) {
				mustFail = nextParent.fClass != null | nextParent.fParameter != null;
				nextParent.fParameter = nextParent.fClass = null;
				superVariable = null;
			}
			
			mustFail |= matchesNameFilter(accessibleLibraries, thisName, parentType, forceRecompute);
			
			// A class with no declaration that is not predefined has nothing to resolve. Cached
			// bindings were already dropped above.
			if (fstartBlk == null && !isPredefined()) {
				return;
			}

			// Dependencies are computed from the enclosing scope only for non-specialized classes
			// nested directly in a class.
			final boolean inpact = notSpecialized && getEnclosingScope() instanceof RfClass;
			final DataType package_ref = nextParent.fDataType.fPackageScope;
			// Null for predefined classes, which have no declaration.
			final ParserPath ppath = fstartBlk == null ? null : fstartBlk.getParserPath(); //used for error reporting

			// Starts at 1 and is accumulated with |=. A value of 7 or more marks a parametric
			// dependency.
			final ParametricDependency dep = new ParametricDependency(1);
			IRfNamedElement parentScope = this;
			
			if (package_ref != null) {
				//record the package prefix as a reference
				addReference(package_ref.getType());
				addReferenceToIdentifierName(package_ref.getType());
				
				mustFail |= matchesNameFilter(accessibleLibraries, thisName, package_ref.getType(), forceRecompute);
				if (mustFail) {
					// A type parameter of this class named like the parent type is taken as the
					// scope. Otherwise the prefix is looked up from the enclosing scope.
					parentScope = getLocalMember(RfField.class, parentType, true);
					if (parentScope == null || !((RfField) parentScope).isTypeParameter()) {
						parentScope = getEnclosingScope().getMember(package_ref.getType(), SCOPE_PREFIX_KIND, null, true, true, false, true, false);
					}
					// A missing or ambiguous prefix ends the binding with the parent cleared.
					if (parentScope == null  || parentScope instanceof RfAssociatedType.RfAmbiguousElementInfo) {
						nextParent.fParameter = nextParent.fClass = null;
						superVariable = null;
						// An unresolved prefix inside a class that already has a parametric
						// dependency is left to specialization instead of being reported.
						if (parentScope == null && inpact && ((RfClass)getEnclosingScope()).hasParametricDependency) {
							hasParametricDependency = true;
						} else {
							String typeName = package_ref.getTypeName("logic", null);
	
							Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
							libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", typeName);
							// Kind 20 is used for extends and 21 for implements.
							libpkgqfdata.put("QUICKFIX_KIND", isExtend ? 20 : 21);
							if (parentScope != null) {
								libpkgqfdata.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(parentScope).toString());
							}
	
							int lineofoff = package_ref.getLine();
							int soffset = package_ref.getOffset();
							// The error range covers only the prefix identifier.
							int eoffset = soffset + package_ref.getType().length();
	
							if (nonEncrypted) {
								if (parentScope instanceof RfAssociatedType.RfAmbiguousElementInfo) {
									proj.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName, ((RfAssociatedType.RfAmbiguousElementInfo)parentScope).getFirstPackageName(), ((RfAssociatedType.RfAmbiguousElementInfo)parentScope).getSecondPackageName());
								} else if (isExtend){
									proj.addSemanticError(1, "EXTEND_CLASS: Extending non existing class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
								} else {
									proj.addSemanticError(1, "IMPLEMENT_INTERFACE_CLASS: Implementing non existing interface class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
								}
							}
						}
						return;
					}
				}
				
				// A stored dependency value of 0 means it is not computed yet. It is computed once
				// and kept by updateParametricDependencyValue.
				if (inpact && package_ref.getParametricDependencyValue() == 0) {
					dep.value |= RfTypesResolver.computeParametricDependency(parentScope, enclosingScope, true);
				}
				
				if (parentScope instanceof RfAssociatedType) {
					parentScope = loopDetector.resolveAssociatedType((RfAssociatedType)parentScope, dep, this, package_ref, null, true, true, true);
				}
				
				if (parentScope instanceof RfClass) {
					// The prefix class gets its own parents bound first, so members it inherits
					// can be found. Recursion is guarded by loopDetector.
					parentScope = loopDetector.resolveClass((RfClass)parentScope, this, null, dep, true, true, false);
					if (parentScope == RfClass.CIRCULAR_ASSIGN_OR_INSTANCE) {
						parentScope = loopDetector.getNamedElement();
					} else if (!(parentScope instanceof RfSpecializedClass)){
						((RfClass)parentScope).resolveClassParent(proj, unit, accessibleLibraries, duplicateMember, loopDetector, forceRecompute);
					}
				}
				
				package_ref.updateParametricDependencyValue(dep.value);
				// At 15 the scope's induced value is not OR-ed in.
				if (dep.value != 15) {
					dep.value |= parentScope.getInducedParametricDependencyValue();
				}

			} 
			
			// True when the parent type names a chain of inner classes. The last segment is then
			// resolved in the loop below.
			final boolean calculateParamaters = nextParent.fDataType.fInnerClassesInfo != null && !nextParent.fDataType.fInnerClassesInfo.isEmpty();
			IRfNamedElement classParent = null;
			
			if (mustFail) {

				addReference(parentType);
				addReferenceToIdentifierName(parentType);

				nextParent.fParameter = nextParent.fClass = null;

				if (parentScope instanceof RfNamedElement) {
					classParent = ((RfNamedElement)parentScope).getLocalMember(RfField.class, parentType, true);
				}

				if (classParent == null || !((RfField) classParent).isTypeParameter()) {
					if (parentScope == this) {
						// The fourth argument is true only for an unqualified parent name.
						classParent = enclosingScope.getMember(parentType, CLASS_PARENT_KIND, null, package_ref == null, true, false, true, false, getIndexInfo());
					} else {
						classParent = parentScope.getMember(parentType, CLASS_PARENT_KIND, null, package_ref == null, true, false, true, false, getIndexInfo());
						// Fallback for a type reachable in the package only without an export. It
						// is bound anyway but reported as non-standard.
						if (classParent == null && package_ref != null && parentScope instanceof RfPackage) {
							//type reachable in the package only without an export
							classParent = parentScope.getMember(parentType, CLASS_PARENT_KIND, null, true, true, false, true, false);
							if (classParent != null && nonEncrypted) {
								String typeName = nextParent.fDataType.getTypeName("logic", null);
								Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
								libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", parentType);
								libpkgqfdata.put("QUICKFIX_KIND", 50);
								libpkgqfdata.put("QUICKFIX_HIERARCHICAL_ID", true);
								int lineofoff = nextParent.fDataType.getLine();
								int soffset = nextParent.fDataType.getOffsetOf(null);
								int eoffset = soffset + typeName.length();
								proj.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT, getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, parentScope.getName(), parentType);
							}
						}
					}
				}

				if (inpact && nextParent.fDataType.getParametricDependencyValue() == 0) {
					dep.value |= RfTypesResolver.computeParametricDependency(classParent, parentScope, true);
				}

				if (classParent instanceof RfAssociatedType) {
					// A type parameter becomes the parent only when no inner class chain follows
					// it.
					if (!calculateParamaters && classParent instanceof RfField && ((RfField)classParent).isTypeParameter()) {
						nextParent.fParameter = (RfField)classParent;
					}

					// Remembered so the finally block skips the parameter value check for typedef
					// parents.
					haveTypeAliasParent = classParent instanceof RfTypeAlias;
					classParent = loopDetector.resolveAssociatedType((RfAssociatedType)classParent, dep, this, nextParent.fDataType, null, package_ref != null, true, calculateParamaters);
				}
				
			} else {
				classParent = nextParent.fClass;
				if (classParent == null) {
					classParent = nextParent.fParameter;
				}
			}

			// The error is reported, but binding goes on with the source element so that the
			// hierarchy is still built. A typedef source is translated first.
			if (classParent instanceof RfAssociatedType.RfUnresolvedTypeInfo && ((RfAssociatedType.RfUnresolvedTypeInfo)classParent).isIllegalCunitAccess() && nextParent.fParameter == null) {
				if (nonEncrypted) {
					String typeName = nextParent.fDataType.getTypeName("logic", null);
					Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
					libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", typeName);
					libpkgqfdata.put("QUICKFIX_KIND", isExtend ? 20 : 21);
					int lineofoff = nextParent.fDataType.getLine();
					int soffset = nextParent.fDataType.getOffset();
					int eoffset = soffset + typeName.length();
					proj.addSemanticError(1, "ILLEGAL_CUNIT_REFERENCE: Reference to compilation unit identifier ''{0}'' not allowed in package", getLibPkgScope(), soffset, eoffset, null, lineofoff, ppath, typeName);					
				}
				classParent = ((RfAssociatedType.RfUnresolvedTypeInfo)classParent).getSourceElement();
				if (classParent instanceof RfTypeAlias) {
					classParent = ((RfTypeAlias)classParent).getTranslatedType(loopDetector);
				}
			}
			
			// A non-class parent is not reported when the dependency mask is at least 7 and this
			// class is not complete. Specialization may still supply a class, so the error is left
			// until then.
			if (!(classParent instanceof RfClass)) {
				superVariable = null;
				nextParent.fDataType.updateParametricDependencyValue(dep.value);
				if (dep.value >= 7) {
					hasParametricDependency = true;
					if (!isComplete()) {
						return;
					}
				}
				
				String typeName = nextParent.fDataType.getTypeName("logic", null);

				int lineofoff = nextParent.fDataType.getLine();
				int soffset = nextParent.fDataType.getOffset();
				int eoffset = soffset + nextParent.fDataType.getType().length();
				// A specialized class reports the elaboration form only for an extends clause with
				// a found non-class parent. All other cases get the not-found variants.
				if (this instanceof RfSpecializedClass && isExtend && classParent != null) {
					if (nonEncrypted)
						proj.addSemanticError(1, "EXTEND_CLASS: Class ''{0}'' extending non-class type ''{1}'' when elaborating ''{2}''", getLibPkgScope(), soffset, eoffset, null, lineofoff, ppath, getName(), classParent != null ? classParent.getName() : typeName, getQualifiedName()); 
				} else {
					if (nonEncrypted) {
						Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
						libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", typeName);
						libpkgqfdata.put("QUICKFIX_KIND", isExtend ? 20 : 21);
						if (parentScope != null) {
							libpkgqfdata.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(parentScope).toString());
						}
						if (classParent instanceof RfAssociatedType.RfAmbiguousElementInfo) {
							proj.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName, ((RfAssociatedType.RfAmbiguousElementInfo)classParent).getFirstPackageName(), ((RfAssociatedType.RfAmbiguousElementInfo)classParent).getSecondPackageName());
						} else if (isExtend){
							proj.addSemanticError(1, "EXTEND_CLASS: Extending non existing class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
						} else {
							proj.addSemanticError(1, "IMPLEMENT_INTERFACE_CLASS: Implementing non existing interface class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
						}
					}
				}
				return;
			}

			IRfNamedElement resolvedParent = loopDetector.resolveClass((RfClass)classParent, this, nextParent.fDataType, dep, calculateParamaters, true, false);
			nextParent.fDataType.updateParametricDependencyValue(dep.value);
			if (dep.value != 15) {
				dep.value |= parentScope.getInducedParametricDependencyValue();
			}

			//walk the inner class chain of the parent type
			if (calculateParamaters) {
				Iterator<DataType> innerClasses = nextParent.fDataType.fInnerClassesInfo.iterator();
				while (innerClasses.hasNext()) {
					DataType innerClass = innerClasses.next();
					IRfNamedElement innerScope = resolvedParent;
					
					if (innerScope == CIRCULAR_ASSIGN_OR_INSTANCE) {
						resolvedParent = loopDetector.getNamedElement();
					} else if (!(innerScope instanceof RfSpecializedClass)) {
						((RfClass)innerScope).resolveClassParent(proj, unit, accessibleLibraries, duplicateMember, loopDetector, forceRecompute);
					}
					
					mustFail |= matchesNameFilter(accessibleLibraries, thisName, innerClass.fType, forceRecompute);

					if (mustFail) {
						
						addReference(innerClass.fType);
						addReferenceToIdentifierName(innerClass.fType);
						
						resolvedParent = innerScope.getMember(innerClass.fType, CLASS_PARENT_KIND, null, false, false, false, true, false);						
						// A field is not a valid inner class segment, so it is treated as not
						// found.
						if (resolvedParent instanceof RfField) {
							resolvedParent = null;
						}
					}
					
					if (inpact && innerClass.getParametricDependencyValue() == 0) {
						dep.value |= RfTypesResolver.computeParametricDependency(resolvedParent, innerScope, true);
					}
					
					if (resolvedParent instanceof RfAssociatedType) {
		                if (!calculateParamaters && resolvedParent instanceof RfField && ((RfField)resolvedParent).isTypeParameter()) {
	    					nextParent.fParameter = (RfField)resolvedParent;
						}
						resolvedParent = loopDetector.resolveAssociatedType((RfAssociatedType)resolvedParent, dep, this, innerClass, null, false, true, innerClasses.hasNext());
					}

					if (!(resolvedParent instanceof RfClass)) {
						superVariable = null;
						nextParent.fDataType.updateParametricDependencyValue(dep.value);
						if (dep.value >= 7) {
							hasParametricDependency = true;
							if (!isComplete()) {
								return;
							}
						}
						if (nonEncrypted) {
							String typeName = nextParent.fDataType.getTypeName("logic", null);
							int lineofoff = nextParent.fDataType.getLine();
							int soffset = nextParent.fDataType.getOffsetOf(null);
							int eoffset = soffset + typeName.length();
							if (this instanceof RfSpecializedClass) {
								if (isExtend) {
									proj.addSemanticError(1, "EXTEND_CLASS: Class ''{0}'' extending non-class type ''{1}'' when elaborating ''{2}''", getLibPkgScope(), soffset, eoffset, null, lineofoff, ppath, getName(), resolvedParent != null ? resolvedParent.getName() : typeName, getQualifiedName());
								}
							} else {
								Map<String, Object> libpkgqfdata = new HashMap<String, Object>(4);
								libpkgqfdata.put("QUICKFIX_ELEMENT_NAME", typeName);
								libpkgqfdata.put("QUICKFIX_KIND", isExtend ? 20 : 21);
								if (innerScope != null) {
									libpkgqfdata.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(innerScope).toString());
								}
								if (innerScope instanceof RfAssociatedType.RfAmbiguousElementInfo) {
									proj.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName, ((RfAssociatedType.RfAmbiguousElementInfo)innerScope).getFirstPackageName(), ((RfAssociatedType.RfAmbiguousElementInfo)innerScope).getSecondPackageName());
								} else if (isExtend){
									proj.addSemanticError(1, "EXTEND_CLASS: Extending non existing class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
								} else {
									proj.addSemanticError(1, "IMPLEMENT_INTERFACE_CLASS: Implementing non existing interface class ''{0}''", getLibPkgScope(), soffset, eoffset, libpkgqfdata, lineofoff, ppath, typeName);
								}
							}
						}
						return;
					}
					if (resolvedParent instanceof RfClass) {
						resolvedParent = loopDetector.resolveClass((RfClass)resolvedParent, this, innerClass, dep, innerClasses.hasNext(), true, false);
					}
					innerClass.updateParametricDependencyValue(dep.value);
				}
			}

			// Invalid parameter assignments leave the parent unbound.
			if (!validateParentTypes(nextParent.fDataType.fOrderedParamAssignments, nonEncrypted, proj, isExtend)) {
				nextParent.fClass = null;
				return;
			}
			
			nextParent.fClass = (RfClass)resolvedParent;
			// A parametric dependency also carries over from the parent class.
			hasParametricDependency |= dep.value >= 7 | nextParent.fClass.hasParametricDependency;
			
			//report a parent type used before its definition
			if (nextParent.fParameter == null && !isInsideEncrypted()) {
				checkDefBeforeUse(new int[1], this, proj, fstartBlk, ppath, nextParent.fDataType, resolvedParent);
			}

			// Builds the call for an extends clause with arguments once per entry. Being
			// transient, it is rebuilt after deserialization. Arguments are resolved only if the
			// first one is still unresolved.
			if (isExtend && nextParent.fClass != null && nextParent.fConstructorCall == null && nextParent.fArguments != null && !nextParent.fArguments.isEmpty()) {
				RfFunction constructor = nextParent.fClass.getConstructorWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				if (constructor != null) {
					int line = nextParent.fDataType.getLine();
					HidOccurrence occur = new HidOccurrence(nextParent.fDataType.getOffset(), -1, line, 0L, null);
					RfHid rightHandSideHid = STransformer.makeStandInHid(nextParent.fClass.getName(), constructor, occur, 0L);
					if (rightHandSideHid != null) {
						rightHandSideHid.setElement(constructor);
						RfHidAccessArgs hidAccessArgs = STransformer.makeStandInAccessArgs(rightHandSideHid, nextParent.fArguments);
						if (hidAccessArgs != null) {
							nextParent.fConstructorCall = hidAccessArgs;
							if (!HidUtils.isResolved(nextParent.fArguments.get(0))) {
								ConfigInfo currentSemEvO2 = new ConfigInfo(accessibleLibraries != null, proj, getEnclosingLibrary(), true, proj.getToolCompat());
								hidAccessArgs.resolve(currentSemEvO2, new Object2ObjectOpenHashMap(), this, constructor, ppath, loopDetector, null, (byte) 3, false, true, false); 
								SEvaluator.INSTANCE.calculateMethodCall(currentSemEvO2, hidAccessArgs, this, true);
							}
						}
					}
				}
			}

			// Runs after fClass is set because the chain walk has to include the new link. On a
			// cycle the sentinel replaces the parent, and the finally block then skips linking
			// when the parent's generic class is that sentinel.
			if (checkCircularChain(proj, this, this, false))
			{
				nextParent.fClass = RfClass.CIRCULAR_INHERITANCE;
			} else {
				//test interface inheritance
				if (nonEncrypted) {
					// An interface class may extend an interface class. A non-interface class may
					// neither extend an interface class nor implement a non-interface class.
					if ( isExtend && nextParent.fClass != null && !fIsInterfaceClass && nextParent.fClass.fIsInterfaceClass) {
						String cdisplay = nextParent.fClass.getName();
						int lineofoff = nextParent.fDataType.getLine();
						int soffset = nextParent.fDataType.getOffset();
						int eoffset = soffset + cdisplay.length();
						Map<String, Object> ecdata = new HashMap<String, Object>(4);
						ecdata.put("QUICKFIX_ELEMENT_NAME", cdisplay);
						ecdata.put("QUICKFIX_KIND", 58);
						proj.addSemanticError(1, "EXTEND_INTERFACE_CLASS: Extending interface class ''{0}'' by non-interface class not allowed", getLibPkgScope(), soffset, eoffset, ecdata, lineofoff, ppath, cdisplay);
					}
					if ( !isExtend && nextParent.fClass!= null && !fIsInterfaceClass && !nextParent.fClass.fIsInterfaceClass) {
						String cdisplay = nextParent.fClass.getName();
						int lineofoff = nextParent.fDataType.getLine();
						int soffset = nextParent.fDataType.getOffset();
						int eoffset = soffset + cdisplay.length();
						Map<String, Object> ecdata = new HashMap<String, Object>(4);
						ecdata.put("QUICKFIX_ELEMENT_NAME", cdisplay);
						ecdata.put("QUICKFIX_KIND", 59);
						proj.addSemanticError(1, "IMPLEMENT_CLASS: Implementing non-interface class ''{0}'' by class not allowed", getLibPkgScope(), soffset, eoffset, ecdata, lineofoff, ppath, cdisplay);
					}
				}
			}
										
		} catch (BuildCancelException bce) {
			//build cancelled: nothing to report
	    } catch (Exception bce) {
	    	// Any other failure is logged, and the parent is cleared so that the class appears
	    	// unbound.
	    	final StringBuilder message = new StringBuilder(128);
	    	message.append("DEBUG: ").append(bce.getClass().getSimpleName()).append(" when resolving class parent for '")
	    	       .append(printScope()).append(getName()).append("' at line ").append(getLine()).append(" in file ").append(getFile().getParserPath());

	    	DVTLogger.INSTANCE.logError(message.toString());	    	
			DVTLogger.INSTANCE.logError(bce);

			if (nextParent != null) {
				nextParent.fClass = null;
			}
			superVariable = null;
		} finally {
			// Pairs with enterClass, which only non-specialized classes call.
			if (notSpecialized) {
				loopDetector.exitClass(this);
			}
			
			//relink the class hierarchy when the parent changed
			if (nextParent != null && nextParent.fClass != previousParent) {
				if (previousParent != null) {
					previousParent.getGenericClass().removeChild(getGenericClass());
				}

				if (nextParent.fClass != null && nextParent.fClass.getGenericClass() != RfClass.CIRCULAR_INHERITANCE) {
					boolean fullyResolved = isComplete();					
					RfClass parentParam = nextParent.fClass.getGenericClass();
					RfClass us = getGenericClass();
					
					parentParam.addChild(us);
					
					// The generic parent always gets the generic child. The specialized pair is
					// linked as well only when this class is complete.
					if (parentParam != nextParent.fClass || us != this) {	
						if (fullyResolved) {
							nextParent.fClass.addChild(this);
						}
					}
					
					// Parameter values are checked only when the parent was not reached through a
					// typedef or a type parameter, and only for a complete or generic class.
					if (!haveTypeAliasParent && nextParent.fParameter == null && (fullyResolved || this == us)) {
						ConfigInfo arg1 = new ConfigInfo(false, proj, null, true, proj.getToolCompat());				
						RfAssociatedType.checkParamValues(nextParent.fDataType, nextParent.fClass, parentParam, null, nonEncrypted, getEnclosingScope(IncrementalDeltaContainer.SCOPE_KIND), getLibPkgScope(), getFile(), new ObjectOpenHashSet<>(), proj, arg1);
					}
				}
			}
		}

    }

}
