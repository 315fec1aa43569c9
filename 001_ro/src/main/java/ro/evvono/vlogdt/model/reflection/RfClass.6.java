package ro.evvono.vlogdt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.semantic.HHViewUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class RfClass extends RfOuterConstantsHolder implements IBitFieldRegister, IRfClassElement {

	/**
	 * Only the declared type and its arguments are serialized. The resolved class, parameter and
	 * constructor call are transient and must be recomputed after loading.
	 */
	private static final class ClassParent implements Serializable {
		private static final long serialVersionUID = 2;
			
		DataType fDataType;
		List<IHidObject> fArguments;
		
		transient RfClass fClass;
		transient RfField fParameter;
		transient RfHidAccessArgs fConstructorCall;
		
		ClassParent(DataType dataType, List<IHidObject> args) {
			fDataType = dataType;
			fArguments = args;
		}
		
		/**
		 * A parent counts as resolved once it is bound either to a class or to a parameter.
		 */
		boolean isComplete() {
			return fClass != null || fParameter != null;
		}
	}
	
	private boolean fIsInterfaceClass;
	
	private ClassParent fExtendedType;
	private List<ClassParent> fImplementedTypes;
	
	
	/**
	 * Lazily created caches. They are not serialized and are cleared by deepClean.
	 */
	private transient RfThisImplicitVariable thisVariable;
	private transient RfSuperImplicitVariable superVariable;

	private transient LinkedHashSet<RfClass> children;
		
	private transient Map<RfSpecializedClass, RfSpecializedClass> specializations;
	private transient RfClass defaultSpecialization;
	
	/**
	 * -1 marks the index as not computed.
	 */
	private transient int cachedIndex = -1;
	
	/**
	 * Only changes to the extended type are reported to the callback. The implemented-interface
	 * list is rebuilt on every call, and is null when no interfaces are given.
	 */
	public final void setParentTypes(DataType parentType, List<DataType> interfacesType, List<IHidObject> instantiationParams, IncrementalDeltaContainer callback) {
		if (fExtendedType == null && parentType == null) {
			fExtendedType = null;
			superVariable = null;
		} else if (fExtendedType != null && parentType == null) {
			if (fExtendedType.fClass != null) {
				fExtendedType.fClass.removeChild(this);
			}
			fExtendedType = null;
			superVariable = null;
			if (callback != null) {
				callback.addChangedElement(this);
			}
		}  else if (fExtendedType == null && parentType != null) {
			fExtendedType = new ClassParent(parentType, instantiationParams);
			if (callback != null) {
				callback.addChangedElement(this);
			}
		} else if (fExtendedType != null && parentType != null) {
			DataType dataTypeOld = fExtendedType.fDataType;
			fExtendedType.fDataType = parentType;
			fExtendedType.fArguments = instantiationParams;
			// An equal parent type keeps the resolved fClass and child link, and only the data
			// type and arguments are replaced. A different type unlinks this class from the old
			// parent and clears all resolved fields so they are resolved again.
			if (dataTypeOld == null || !dataTypeOld.equalsDataTypeClassParent(parentType)) {
				if (fExtendedType.fClass != null) {
					fExtendedType.fClass.removeChild(this);
				}
				fExtendedType.fClass = null;
				fExtendedType.fParameter = null;
				fExtendedType.fConstructorCall = null;
				
				if (callback != null) {
					callback.addChangedElement(this);
				}
			}
		}
		if (interfacesType != null && !interfacesType.isEmpty()) {
			fImplementedTypes = new ArrayList<ClassParent>();
			for (DataType iType: interfacesType) { 
				fImplementedTypes.add(new ClassParent(iType, null));
			}
		} else {
			fImplementedTypes = null;
		}
	}

	public final boolean isInterfaceClass() {
		return fIsInterfaceClass;
	}
	
	protected final DataType getTranslatedExtendedType() {
		return getExtendedType();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Transient fields are not re-initialised when an object is deserialised, so cachedIndex
		// would come back as 0; resetting it to -1 keeps the "not computed yet" marker.
		cachedIndex = -1;
	}
	
	@Override
	public final int getMemberSelect() {
		return 2;
	}
	
	@Override
	public final String getSemanticErrorCodeForDuplicate() {
		// In MessageFormat, '' prints a single quote. The ####### pattern prints the line without
		// grouping, so line 12345 shows as 12345, not 12,345.
		return "DUPLICATE_CLASS: Duplicate class ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}
	
	@Override
	public final int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}
	
	@Override
	public final Image getImage() {
		if (fIsInterfaceClass) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
		} else {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
		}
	}

	//=============================================== Specialized classes
	
	public void cleanSpecializations() {
		if (specializations != null) {
			specializations.clear();
		}
		specializations = null;
	}
	
	@Override
	public final void deepClean() {
		super.deepClean();
		cleanSpecializations();
		fExtendedType = null;
		fImplementedTypes = null;
		if (children != null) {
			children.clear();
		}
		children = null;
		thisVariable = null;
		superVariable = null;
	}

	@Override
	public final IRfNamedElement semanticGetLocalMember(String name, IHid parentHid, ParserPath parserPath, IRfNamedElement context, Set<IRfNamedElement> checkedScopes, List<String> searchTypes, boolean goUp, boolean fullImport, boolean filterOuter) {
		// A scope already searched yields nothing, which stops repeated or cyclic lookups.
		if (checkedScopes != null) {
			if (checkedScopes.contains(this)) {
				return null;
			}
		}
		
		// Interface classes have no implicit new, this or super. filterOuter suppresses all three,
		// and super exists only when an extended type was declared.
		if (!fIsInterfaceClass) {
			//a class has implicit members: new, this, super
			if (!filterOuter && name.equals("new")) {
				RfFunction newConstructor = (RfFunction)getLocalMember(RfFunction.class, name, false);
				if (newConstructor != null) {
					return newConstructor;
				} else {
					return getImplicitConstructor();
				}
			} else if (!filterOuter && name.equals("this")) {
				if (thisVariable == null) {
					thisVariable = new RfThisImplicitVariable(this);
				}
				return thisVariable;
			} else if (fExtendedType != null && fExtendedType.fDataType != null && !filterOuter && name.equals("super")) {
				if (superVariable == null) {
					superVariable = new RfSuperImplicitVariable(this);
				}
				return superVariable;
			}
		}
		return super.semanticGetLocalMember(name, parentHid, parserPath, context, checkedScopes, searchTypes, goUp, fullImport, filterOuter);
	}
	
	//=================================================================================================
	//====================================================================== class hierarchy helper methods
	//=================================================================================================
	
	public final boolean isChildOfClass(RfNamedElement targetClass) {
		if (targetClass instanceof RfSpecializedClass) {
			targetClass = ((RfSpecializedClass)targetClass).getGenericClass();
		}
		
		// Follows only the extends chain and excludes this class. Comparing generic classes lets
		// any specialization match.
		RfClass parent = getParent();
		while (parent != null) {
			if (targetClass == parent.getGenericClass()) {
				return true;
			}
			parent = parent.getParent();
		}
		
		return false;
	}
	
	public final boolean isChildOfClassOrInterface(RfNamedElement targetClass) {
		if (targetClass instanceof RfSpecializedClass) {
			targetClass = ((RfSpecializedClass)targetClass).getGenericClass();
		}
		
		// Breadth-first over parents and interfaces, starting with this class itself, so the class
		// counts as its own child.
		RfClass next, obj = this;
		Queue<RfClass> queue = new LinkedList<RfClass>();
		queue.add(obj);
		for (next = null; (next = queue.poll()) != null;) {
			if (targetClass == next.getGenericClass()) {
				return true;
			}
			if (next.getParent() != null) {
				queue.add(next.getParent());
			}
			List<RfClass> parents = next.getParentInterfaces();
			if (parents != null) {
				queue.addAll(parents);
			}
		}

		return false;
	}
	
	/**
	 * Checks this scope and each enclosing class scope outward, and stops at the first non-class
	 * scope.
	 */
	public final boolean isAncestorOfClassScope(IRfScopeElement scope) {
		while (scope instanceof RfClass) {
			if (scope == this || ((RfClass)scope).isChildOfClassOrInterface(this)) {
				return true;
			}
			scope = scope.getEnclosingScope();
		}
		return false;
	}
	
	@Override
	public final boolean isBitStream() {
		return isBitStream(new HashSet<>());
	}
	
	@Override
	public final boolean isPackedBitStream() {
		return false;
	}
	
	/**
	 * Uses only resolved parent links, so an unresolved extends clause ends the walk. This class
	 * itself never counts.
	 */
	public final boolean hasParent(RfClass parent) {
		RfClass extendsClass = fExtendedType == null? null : fExtendedType.fClass;
		while (extendsClass != null) {
			if (extendsClass.getGenericClass().equals(parent)) {
				return true;
			}
			extendsClass = extendsClass.fExtendedType == null? null : extendsClass.fExtendedType.fClass;
		}
		return false;
	}
	
	@Override
	public RfClass getGenericClass() {
		return this;
	}
	
	protected void setGenericClass(RfClass genericClass) {
	}
	
	@Override
	public boolean equals(Object obj) {
		// The exact runtime class must match, so objects of different classes are never equal even
		// when super.equals holds.
		if (super.equals(obj) && getClass() == obj.getClass()) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// nested classes with the same name are told apart by their enclosing scope

		RfNamedElement scope = getEnclosingScope();

		if (scope == null)
			return super.hashCode();

		// an enclosing specialized class hashes like its generic class

		if (scope instanceof RfSpecializedClass) {
			scope = ((RfSpecializedClass) scope).getGenericClass();
		}

		return 31 * super.hashCode() + scope.hashCode();
	}
	
	/**
	 * A same-named forward typedef counts only if declared before the class. Equal declaration
	 * indices are decided by start offset, and a missing declaration on either side gives null.
	 */
	public final RfForwardTypedef getTypedefDeclaration() {
		RfNamedElement enclosingScope = getEnclosingScope();
		if (enclosingScope == null) {
			return null;
		}
		
		RfForwardTypedef fwd = (RfForwardTypedef) enclosingScope.getFirstLocalMember(RfForwardTypedef.class, getName());
		if (fwd == null) {
			return null;
		}
		
		if (fwd.getDeclarationIndex() < getDeclarationIndex()) {
			return fwd;
		}
		
		if (fwd.getDeclarationIndex() == getDeclarationIndex()) {
			RfDefElement declaration = getDeclaration();
			if (declaration == null) {
				return null;
			}
			
			RfDefElement declFwd = fwd.getDeclaration();
			if (declFwd == null) {
				return null;
			}
			
			if (declFwd.getStartOffset() < declaration.getStartOffset()) {
				return fwd;
			}
		}
		
		return null;
	}
	
	//=================================================================================================
	//====================================================================== xVisitor
	//=================================================================================================
	
	@Override
	public final boolean visitHidObject(IRfSingleLangProject lang, IHidVisitor<?> visitor) {
		// For the wrapper visitor, the parser path is set and the extends-clause constructor call
		// is visited before the default traversal.
		if (visitor instanceof HHViewUtils.MakeWrapperVisitor) {
			RfDefElement declaration = getDeclaration();
			visitor.setParserPath(declaration == null ? null : declaration.getParserPath());
			RfHidAccessArgs extendedConstructorCall = getExtendedConstructorCall();
			if (extendedConstructorCall != null && extendedConstructorCall.getParentHid() != null) {
				extendedConstructorCall.getParentHid().visitHidObject(lang, visitor);
			}
		}
		return super.visitHidObject(lang, visitor);
	}
	
	//=============================================================================================
	//====================================================================== EXTENSION
	//=============================================================================================
	
	@Override
	public final boolean xIsNullableXValueHolder() {
		return true;
	}
	
	@Override
	public final boolean xIsClass(boolean checkForValue) {
		return true;
	}
	
	@Override
	public final boolean xShouldBeSpecializedClass(boolean isContainer) {
		return shouldBeSpecialized();
	}
	
	@Override
	public final boolean xCanCastTo(IRfNamedElement toHolder) {
		toHolder = XValueHolderFactory.resolveHolder(toHolder);
		if (!(toHolder instanceof RfClass)) {
			return false;
		}
		// Different generic classes can be cast only along the extends/implements hierarchy. The
		// same generic class requires an equal specialization.
		final boolean specializationsMatch = getGenericClass() == ((RfClass)toHolder).getGenericClass();
		if (!specializationsMatch) {
			return isChildOfClassOrInterface((RfClass)toHolder);
		}
		return equals(toHolder);
	}
	
	@Override
	public final RfFunction xGetConstructor() {
		RfFunction classCtor = (RfFunction) getLocalMember(RfFunction.class, "new", true); 
		if (classCtor != null) {
			return classCtor;
		}
		return getImplicitConstructor();
	}
	
	@Override
	public IRfClassElement xGetParent() {
		return getParent();
	}

	@Override
	public final DataType xGetParentDataType() {
		return fExtendedType == null? null : fExtendedType.fDataType;
	}
	
	@Override
	public final void xCollectMemberNames(Set<String> names, boolean collectSystemMembers) {
		// Members come from the generic class, and anonymous members are skipped. The recursion
		// passes false so the built-in names are added once.
		DVTLinkedHashMap<String, RfNamedElement> members = getGenericClass().getLocalMembers(true);
		if (members != null && !members.isEmpty()) {
			for (RfNamedElement member: members.values()) {
				if (member.isAnonymous()) {
					continue;
				}
				names.add(DVTStringUtil.intern(member.getName()));
			}
		}
		
		RfClass clazz = getParent();
		if (clazz != null) {
			clazz.xCollectMemberNames(names, false);
		}

		//built-in methods of every class
		if (collectSystemMembers) {
			names.add(DVTStringUtil.intern("randomize"));
			names.add(DVTStringUtil.intern("pre_randomize"));
			names.add(DVTStringUtil.intern("post_randomize"));
			names.add(DVTStringUtil.intern("srandom"));
			names.add(DVTStringUtil.intern("get_randstate"));
			names.add(DVTStringUtil.intern("set_randstate"));
			names.add(DVTStringUtil.intern("constraint_mode"));
			names.add(DVTStringUtil.intern("rand_mode"));
		}
	}
	
	@Override
	public final HidAccess xGetImplicitSuperNewCall(HidOccurrence occurrence, IHidEvaluationGuardian integrator) {
		final RfClass parentClass = getParent();
		if (parentClass == null) {
			return null;
		}
		
		final RfFunction parentConstructor = parentClass.xGetConstructor();
		final List<? extends IRfFieldElement> parentArgs = parentConstructor.getArguments();
		List<IHidObject> extendedArgs = null;
		// With no arguments in the extends clause, every parent constructor argument needs a
		// default value. The error is logged once and the call is still built.
		if ((extendedArgs = getExtendedArguments()) == null) {
			for (IRfFieldElement parentArg : parentArgs) {
				if (parentArg.getInitialValue(false) == null) {
					integrator.logError("Implicit call of super.new() with non-default arguments (explicit call required)");
					break;
				}
			}
		} else {
			int argLimit = extendedArgs.size();
			// The argument count alone decides. For example, a parent constructor with 3 arguments
			// and 2 passed in the extends clause logs the error even if the third has a default.
			if (parentArgs.size() > argLimit) {
				integrator.logError("Implicit call of super.new() with non-default arguments (explicit call required)");
			}
		}
		
		// A super variable created here is not stored in the superVariable field.
		final RfSuperImplicitVariable superVar = superVariable == null ? new RfSuperImplicitVariable(this) : superVariable;
		
		RfHid superHid = STransformer.makeStandInHid("super", superVar, occurrence, 0L);
		final RfHid superNewHid = STransformer.makeStandInHid("new", parentConstructor, occurrence, 0L);
		STransformer.makeStandInAccess(superHid, superNewHid, 0);
		
		final HidAccess superNewCall = STransformer.makeStandInAccessArgs(superNewHid, extendedArgs);
		return superNewCall;
	}
	
	@Override
	public boolean xRuntimeElabMissingConstructor(XValueHolderFactory factory) {
		// True only for encrypted code whose own constructor is implicit, and whose nearest
		// explicit ancestor constructor takes arguments.
		if (!factory.hasEncryptedCode(this)) {
			return false;
		}
		
		RfClass parentClass = getParent();
		if (parentClass == null) {
			return false;
		}
		
		RfFunction localConstructor = xGetConstructor();
		if (!localConstructor.isPredefined()) {
			return false;
		}

		//find implicit/first explicit constructor spec (non null)
		RfFunction parentConstructor = null;
		// parentClass moves up only after the constructor is found to be predefined and the class
		// encrypted. When the chain ends, the loop exits still holding a predefined constructor,
		// which the next check turns into false.
		do {
			parentConstructor = parentClass.xGetConstructor();
		} while (parentConstructor.isPredefined() && factory.hasEncryptedCode(parentClass) && (parentClass = parentClass.getParent()) != null);
		if (parentConstructor.isPredefined()) {
			return false;
		}
		
		List<? extends IRfFieldElement> arguments = parentConstructor.getArguments();
		if (arguments != null && !arguments.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * An explicit local constructor's arguments are returned as they are. Otherwise the nearest
	 * explicit ancestor constructor's arguments are copied, with unknown line info, and added as
	 * members of the local constructor on each call.
	 */
	public List<? extends IRfFieldElement> xGetRuntimeElabDummyConstructorArgs() {
		RfClass parentClass = getParent();
		if (parentClass == null) {
			return Collections.emptyList();
		}
		
		RfFunction localConstructor = xGetConstructor();
		if (!localConstructor.isPredefined()) {
			return localConstructor.getArguments();
		}
		
		RfProject rfProject = getRfProject();
		if (rfProject == null) {
			return Collections.emptyList();
		}

		//find implicit/first explicit constructor spec (non null)
		RfFunction parentConstructor;
		// Implicit constructors of encrypted ancestors are skipped, so the copied arguments come
		// from the first ancestor that is not encrypted or has an explicit constructor.
		do {
			parentConstructor = parentClass.xGetConstructor();
			if (parentConstructor == null) {
				return Collections.emptyList();
			}
		} while (parentConstructor.isPredefined() && rfProject.xHasEncryptedCode(parentClass) && (parentClass = parentClass.getParent()) != null);
		
		List<? extends IRfFieldElement> arguments = parentConstructor.getArguments();
		List<IRfFieldElement> fields = new ArrayList<>(arguments.size());
		for (IRfFieldElement arg: arguments) {
			RfField newArgument = new RfField((RfField) arg);
			newArgument.setEnclosingScope(localConstructor); 
			final IRfDefElement argDef = arg.getDeclaration();
			newArgument.addDeclaration(new RfFieldDef((RfFileDef) argDef.getDefFile(), newArgument.getName(), LineInfo.UNKNOWN, LineInfo.UNKNOWN, null, null, argDef.isInsideEncrypted()));
			newArgument.setEnclosingScope(this);
			fields.add(newArgument);
			localConstructor.addMember(newArgument);
		}
		
		return fields;
	}
	
	@Override
	public ListContainer<IHidObject> xGetRuntimeElabDummyConstructor(XValueHolderFactory factory, HidOccurrence occ) {
		RfClass parentClass = getParent();
		if (parentClass == null) {
			return ListContainer.emptyContainer();
		}
		
		ArrayListContainer<IHidObject> container = new ArrayListContainer<>(8);
		
		//insert dummy arg declarations
		final List<? extends IRfFieldElement> dummyArguments = xGetRuntimeElabDummyConstructorArgs(); 
		RfFunction parentConstructor = parentClass.xGetConstructor();
		List<? extends IRfFieldElement> parentConstructorArguments = parentClass.xGetRuntimeElabDummyConstructorArgs();
		List<IHidObject> arguments = new ArrayList<>();
		for (int j = 0; j < dummyArguments.size(); j++) {
			IRfFieldElement localArgument = dummyArguments.get(j);
			IHid lhid = HidEvalCenter.INSTANCE.createDeclaration(localArgument);
			container.add(lhid);
			
			for (int i = 0; i < parentConstructorArguments.size(); i++) {
				IRfFieldElement parentArg = parentConstructorArguments.get(i);
				if (!localArgument.getName().equals(parentArg.getName())) {
					continue;
				}
				// Builds the named association .name(name), binding the parent argument on the
				// left to the local argument on the right.
				final RfHid leftArg = RfHid.create(IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING, null, parentArg, occ, null);
				final RfHid rightArg = RfHid.create(localArgument.getName(), null, localArgument, occ, null);
				final HidOperatorOccurrence occurrence = new HidOperatorOccurrence(occ.getOffset(), occ.getVirtualOffset(), occ.getLine(), HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER, null);
				final RfHidOperator arg = RfHidOperator.create(IHidOperatorConstants.OperatorType.ASSOCIATION.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ".", occurrence, getMacroZone());
				arg.setLHValue(leftArg);
				arg.setRHValues(rightArg);
				arguments.add(arg);
				break;
			}
		}
		
		RfHidAccessArgs te = new RfHidAccessArgs(Integer.MIN_VALUE, null, arguments, null, null);
		te.setAssociatedType(parentClass);
		RfHid access = RfHid.create("new", null, parentConstructor, occ, null);
		access.addAccess(te);

		RfHidAccess fieldAccess = new RfHidAccess(0, (List) null, (IDataType) null);
		fieldAccess.setAssociatedType(parentClass);
		access.addParentAccess(fieldAccess);
		
		// Unlike the implicit super.new path, this one stores the super variable it creates.
		RfSuperImplicitVariable superVar = (superVariable != null) ? superVariable : (superVariable = new RfSuperImplicitVariable(this));
		
		RfHid superHid = RfHid.create("super", null, superVar, occ, null);
		fieldAccess.setParentHid(superHid);

		IHid methodCallHid = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(te, occ.getOffset(), occ.getVirtualOffset(), occ.getLine());
		container.add(methodCallHid);
		
		return container;
	}
	
	//=============================================================================================
	//====================================================================== INTEGRATOR
	//=============================================================================================
	
	@Override
	public final IRfMethodElement xGetLocalMethod(String name) {
		final IRfMethodElement obj = super.xGetLocalMethod(name);
		//pre_randomize and post_randomize are returned only when they are declared
		if ("pre_randomize".equals(name) || "post_randomize".equals(name)) {
			if (obj != null && obj.getDeclaration() != null) {
				return obj;
			}
			return null;
		}
		return obj;
	}
	
	@Override
	public final IRfMethodElement xGetClassMethod(String methodName) {
		return (IRfMethodElement) getVisibleMemberInScope(methodName, Set.of(RfFunction.class), null, new HashSet<>(), null, true, true, false, false);
		
	}
	
	//============================================================================================= DOT
	
	@Override
	public final IRfNamedElement xGetComputedElement(IHidEvaluator scope, boolean isContainer) {
		// Non-parameterized classes are their own computed element. Without an evaluator, a value
		// gets the default specialization.
		if (!shouldBeSpecialized()) {
			return this;
		}
		if (scope == null) {
			return isContainer ? this : getDefaultSpecialization(null);
		}
		RfTypesResolver resolver = RfTypesResolver.forEvaluator(scope, 0, false);
		RfNamedElement specialized = resolver.resolveSpecialization(this);
		// A container asks for the generic class. When the resolver returns this class unchanged,
		// the default specialization for the resolver's hierarchy path is used instead.
		return isContainer ? (((RfClass)specialized).getGenericClass()) : (specialized == this ? getDefaultSpecialization(resolver.getHierarchyPath()) : specialized);
	}

	/**
	 * The cache is read only when no hierarchy path is given, but every call writes its result
	 * into defaultSpecialization, including calls that pass a path.
	 */
	public RfClass getDefaultSpecialization(ElementPath hierarchyPath) {
		if (defaultSpecialization != null && hierarchyPath == null) {
			return defaultSpecialization;
		}
		
		// push() adds at the head, and the scope walk goes from inner to outer, so iteration
		// yields the outermost parameterized class first. For Outer::Inner, Outer is specialized
		// before Inner.
		ArrayDeque<RfClass> classes = new ArrayDeque<RfClass>(3);
		RfNamedElement scope = getGenericClass();
		
		while (scope instanceof RfClass) {
			if (((RfClass)scope).shouldBeSpecialized()) {
				classes.push((RfClass)scope);
			}
			scope = scope.getEnclosingScope();
		}

		// Specialization happens only when some class in the chain is parameterized and the first
		// non-class scope is not a design element, is a library element, or a hierarchy path was
		// given. Otherwise the class is its own default.
		if (!classes.isEmpty() && (!(scope instanceof IRfDesignElement) || scope instanceof IRfLibraryElement || hierarchyPath != null)) {
			ParametricDependency dep = new ParametricDependency(1);
			RfTypesResolver resolver = RfTypesResolver.forScope(scope, hierarchyPath, getRfProject().getNonELManager(), 0);
			for (RfClass current: classes) {
				// Each class is specialized inside the scope returned for its enclosing class, so
				// the inner class sees the outer class's specialization.
				scope = resolver.specializeInScope(current, scope, null, dep, false, false, false);
			}
			defaultSpecialization = (RfClass) resolver.getNamedElement();
		} else {
			defaultSpecialization = this;
		}
		
		return defaultSpecialization;
	}

}
