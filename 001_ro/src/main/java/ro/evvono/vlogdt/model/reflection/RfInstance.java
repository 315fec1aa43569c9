package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELCore;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELBindElementPath;
import ro.evvono.dvt.elaboration.model.ELDimension;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedGate;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * Instances can be created only through the static create factories, because both constructors are
 * private. create returns an RfBindInstance when a target scope or target list is passed, and a
 * plain RfInstance otherwise. The data type's type name is the name of the instantiated design.
 * The data type's parameter values holder carries the generic value operators that
 * getParameterOverrides collects.
 */
public class RfInstance extends RfField implements IRfInstanceElement {
	
	// Separates the instance name from the bind target in custom names
	private static final String TARGET_SCOPE_MARKER = "@ts:";
	
	// Member kinds looked up for implicit named port connections
	private static final Set<Class<? extends IRfNamedElement>> CONNECTABLE_KINDS = new HashSet<>();
	
	static {
		// findNamedMember passes this set to getMember when the lookup scope is an RfNamedElement.
		// An implicit .name or .* connection can therefore bind only to ports, fields, implicit
		// error fields, instances or bind instances of that scope.
		CONNECTABLE_KINDS.add(RfPort.class);
		CONNECTABLE_KINDS.add(RfErrorImplicitField.class);
		CONNECTABLE_KINDS.add(RfField.class);
		CONNECTABLE_KINDS.add(RfInstance.class);
		CONNECTABLE_KINDS.add(RfBindInstance.class);
	}
	
	/**
	 * Wrapper element class for instance arrays
	 */
	public class RfInstanceList extends RfListType implements IRfDesignElement {
		private static final long serialVersionUID = 1L;

		/**
		 * As a non-static inner class, each list is tied to the RfInstance that created it. That
		 * instance is also passed to the superclass, and its lookupDesign is used once the last
		 * unpacked dimension has been stripped.
		 */
		public RfInstanceList(String name, DataType associatedType) {
			super(name, associatedType, RfInstance.this);
		}
		
		@Override
		public <C extends IRfNamedElement> C getLocalMember(Class<C> type, String memberName, boolean exactName) {
			// Only port and modport lookups fall back to the element type, so an array of
			// interface instances still answers element-level port queries. Any other member kind
			// comes from the list type alone. When the element type is not an RfNamedElement, the
			// result is null.
			C localMember = super.getLocalMember(type, memberName, exactName);
			if(localMember == null && (type == RfPort.class || type == RfModport.class)) {
				IRfNamedElement associatedType = getAssociatedType();
				if(associatedType instanceof RfNamedElement == false){
					return null;
				}
				return((RfNamedElement)associatedType).getLocalMember(type, memberName, exactName);
			}
			return localMember;
		}

		@Override
		public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> ofTypes, String memberName,
				IRfNamedElement callingElement) {
			// Uses the same fallback as the single-kind lookup. A member found in the element type
			// is returned only when it is an RfField or RfModport; anything else found there is
			// turned into null.
			RfNamedElement localMember = super.getLocalMember(ofTypes, memberName, callingElement);
			if(localMember == null && ofTypes!=null && (ofTypes.contains(RfPort.class) || ofTypes.contains(RfModport.class))){
				IRfNamedElement associatedType = getAssociatedType();
				if (associatedType instanceof RfNamedElement == false) {
					return null;
				}
				
				RfNamedElement localMemberFromType = ((RfNamedElement) associatedType).getLocalMember(ofTypes, memberName, callingElement);
				if( !(localMemberFromType instanceof RfField) && !(localMemberFromType instanceof RfModport)){
					return null;
				}
				return localMemberFromType;
			}
			
			return localMember;
		}

		@Override
		public <C extends IRfNamedElement> List<C> getLocalMembers(Class<C> memberKind) {
			// For ports and modports the result combines both sources. If either list is null, the
			// other is returned as is; otherwise the element type's members are appended to the
			// list returned by super. Null is returned when the element type is not an
			// RfNamedElement, even if super found members.
			List<C> localMembers = super.getLocalMembers(memberKind);
			if(memberKind == RfPort.class || memberKind == RfModport.class){
				IRfNamedElement associatedType = getAssociatedType();
				if(associatedType instanceof RfNamedElement == false){
					return null;
				}
				
				List<C> tipLocalMembers = ((RfNamedElement) associatedType).getLocalMembers(memberKind);
				if (localMembers == null) {
					return tipLocalMembers;
				}
				
				if(tipLocalMembers == null){
					return localMembers;
				}
				localMembers.addAll(tipLocalMembers);
			}
			return localMembers;
		}
		@Override
		public IRfNamedElement getVisibleMemberInScope(String memberName, Set<Class<? extends IRfNamedElement>> ofTypes,
				IRfNamedElement callingElement, Set<IRfNamedElement> skipContext, List<String> skipScope,
				boolean searchInContainer, boolean allowMethodBody, boolean ignoreProhibitedScopes,
				boolean ignoreExplicitImports) {
			
			// Works like getLocalMember for visibility searches. The list's own scope is searched
			// first. For port or modport searches only, the element type is then searched with
			// every flag passed through unchanged, and only RfField or RfModport results are kept.
			IRfNamedElement visibleMemberInScope = super.getVisibleMemberInScope(memberName, ofTypes, callingElement, skipContext, skipScope, searchInContainer, allowMethodBody,
					ignoreProhibitedScopes, ignoreExplicitImports);
			if(visibleMemberInScope == null && ofTypes!=null && (ofTypes.contains(RfPort.class) || ofTypes.contains(RfModport.class))){
				IRfNamedElement associatedType = getAssociatedType();
				if (associatedType instanceof RfNamedElement == false) {
					return null;
				}
				
				IRfNamedElement localMemberFromType = associatedType.getVisibleMemberInScope(memberName, ofTypes, callingElement, skipContext,
						skipScope, searchInContainer, allowMethodBody, ignoreProhibitedScopes, ignoreExplicitImports);
				if( !(localMemberFromType instanceof RfField) && !(localMemberFromType instanceof RfModport)){
					return null;
				}
				return localMemberFromType;
			}
			return visibleMemberInScope;
		}
		@Override
		public <C extends IRfNamedElement> void getLocalMembers(Collection<C> defList, Class<C> ofTypes,
				String pattern, List<String> skipContext, int recurrency, boolean returnFirst, AccessModifier modifier,
				IRfElementFilter filter) throws MaxSizeReachedException {
			// Unlike the other lookups, this collects from both the list and its element type into
			// the same defList, for every member kind. A MaxSizeReachedException thrown by the
			// first call skips the element-type search.
			super.getLocalMembers(defList, ofTypes, pattern, skipContext, recurrency, returnFirst, modifier, filter);
			
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType == null) {
				return;
			}
			
			associatedType.getLocalMembers(defList, ofTypes, pattern, skipContext, recurrency, returnFirst, modifier, filter);
		}
		
		@Override
		public String getTooltipSignature(IRfScopeElement startPoint, ElementPath path, Hid hid, boolean isPartialPath) {
			// Tooltips show the element design's signature, so an array instance reads like one of
			// its elements. The result is null when the element type is unresolved.
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType == null) {
				return null;
			}

			return associatedType.getTooltipSignature(startPoint, path, hid, isPartialPath);
		}

		/**
		 * Each call strips one unpacked dimension from a copy of the data type, so the instance's
		 * own DataType is left untouched. If the copy still reports isArray, a new RfInstanceList
		 * wrapping it is returned; otherwise the enclosing instance's design is looked up. For an
		 * instance with two unpacked dimensions, getGenericDesign wraps both, the first call here
		 * returns a list for the remaining one, and calling this on that list reaches the design.
		 * The resolver argument is ignored.
		 */
		@Override
		public IRfNamedElement getAssociatedType(RfTypesResolver notUsed) {
			DataType associatedDataType = getDataType();
			if (associatedDataType == null) {
				return null;
			}
			
			// Use a copy of the associated data type, with one unpacked dimension less.

			DataType copy = new DataType(associatedDataType.fType, associatedDataType.fNetType, associatedDataType.fDiscipline,
					associatedDataType.fPackageScope, associatedDataType.fInnerClassesInfo, associatedDataType.fOrderedParamAssignments,
					associatedDataType.fNamedParamAssignments, associatedDataType.fSign,
					associatedDataType.fPackedDimension, associatedDataType.fUnpackedDimension,
					associatedDataType.fParamValuesHolder);
			// The DataType constructor does not take these four attributes, so they are set one by
			// one to keep the copy's language flag and source position equal to the original's.
			copy.setIsVerilog(associatedDataType.isVerilog());
			copy.setLine(associatedDataType.getLine());
			copy.setOffset(associatedDataType.getOffset());
			copy.setIsInsideMacro(associatedDataType.isInsideMacro());

			if(copy.hasUnpackedDimension()){
				copy.decreaseUnpackedDimension();
			}

			if(copy.isArray())
			{
				// Return a list type based on the reduced data type
				RfListType ret = new RfInstanceList(associatedDataType.getTypeName("logic", null), copy);
				// A new list object is created on every call and given the list's enclosing scope.
				// RfInstance.internalSetTransientAssociatedType refuses RfInstanceList values, so
				// these lists are not kept in the instance's cache.
				ret.setEnclosingScope(getEnclosingScope());
				return ret;
			}
			// lookupDesign returns the sentinel unresolvedTypeElement rather than null when
			// nothing is found. Unless a design is already cached, the sentinel is still handed to
			// internalSetTransientAssociatedType, where setDependencies records the raw type name
			// as a reference. Callers of this method get null instead of the sentinel.
			IRfNamedElement design = RfInstance.this.lookupDesign();
			internalSetTransientAssociatedType(design);
			return design == ELConstants.unresolvedTypeElement ? null : design;
		}
		/**
		 * An array reports its element design's kind. A nested RfInstanceList recurses one
		 * dimension further down. VLOG_INSTANCE_LIST is used only when the element type is not a
		 * design element, which includes an unresolved (null) type.
		 */
		@Override
		public ElementKind getKind() {
			IRfNamedElement associatedType = getAssociatedType();
			if(associatedType instanceof IRfDesignElement == false){
				return ElementKind.VLOG_INSTANCE_LIST;
			}
			
			return ((IRfDesignElement)associatedType).getKind();
		}
		
		@Override
		public @NotNull List<RfField> getPortListParameters() {
			// Only an element type that is an RfInstanceHolder supplies port list parameters.
			// Every other case, including an unresolved type, gives an empty list, so the @NotNull
			// contract holds.
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof RfInstanceHolder) {
				RfInstanceHolder instanceHolder = (RfInstanceHolder) associatedType;
				if (instanceHolder == associatedType) {
					return instanceHolder.getPortListParameters();
				}
			}
			
			return Collections.emptyList();
		}
		
		/**
		 * Follows the same rule as getPortListParameters: an empty list unless the element type is
		 * an RfInstanceHolder.
		 */
		@Override
		public @NotNull List<RfField> getLocalElabConstants() {
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof RfInstanceHolder) {
				RfInstanceHolder instanceHolder = (RfInstanceHolder) associatedType;
				if (instanceHolder == associatedType) {
					return instanceHolder.getLocalElabConstants();
				}
			}
			
			return Collections.emptyList();
		}
		
		@Override
		public Collection<? extends IRfFieldElement> getLocalSignals() {
			// This accessor and the ones below forward to the element design. They return null,
			// not an empty collection, when the element type is unresolved or is not a design
			// element, so callers must check for null.
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof IRfDesignElement == false) {
				return null;
			}
			return ((IRfDesignElement) associatedType).getLocalSignals();
		}

		@Override
		public IRfNamedElement getParameterWithPrefix(String prefix, int prefixMode) {
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof IRfDesignElement == false) {
				return null;
			}
			return ((IRfDesignElement) associatedType).getParameterWithPrefix(prefix, prefixMode);
		}

		@Override
		public Collection<? extends IRfInstanceElement> getLocalInstances() {
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof IRfDesignElement == false) {
				return null;
			}

			return ((IRfDesignElement) associatedType).getLocalInstances();
		}

		@Override
		public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int prefixMode) {
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof IRfDesignElement == false) {
				return null;
			}

			return ((IRfDesignElement) associatedType).getLocalInstancesWithPrefix(prefix, prefixMode);
		}
		
		@Override
		public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof IRfDesignElement == false) {
				return null;
			}

			return ((IRfDesignElement) associatedType).getLocalGenerateBlocks();
		}

		@Override
		public IRfInstanceElement getInstanceWithPrefix(String prefix, int prefixMode) {
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof IRfDesignElement == false) {
				return null;
			}

			// Here the call goes straight through the IRfNamedElement interface. The instanceof
			// check above still filters out element types that are not design elements.
			return associatedType.getInstanceWithPrefix(prefix, prefixMode);
		}

		@Override
		public IRfBlockElement getBlockWithPrefix(String prefix, int prefixMode) {
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof IRfDesignElement == false) {
				return null;
			}

			return ((IRfDesignElement) associatedType).getBlockWithPrefix(prefix, prefixMode);
		}

		@Override
		public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
			IRfNamedElement associatedType = getAssociatedType();
			// Action blocks are read as local RfActionBlock members of the element type. For this,
			// the element type only has to be an RfNamedElement, not a design element.
			if (associatedType instanceof RfNamedElement == false) {
				return null;
			}
			
			return ((RfNamedElement) associatedType).getLocalMembers(RfActionBlock.class);
		}
		
		@Deprecated
		@Override
		public IRfDesignElement getResolvedElement() {
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof IRfDesignElement == false) {
				return null;
			}

			return ((IRfDesignElement) associatedType).getResolvedElement();
		}
		
		@Override
		public List<? extends IRfPortElement> getLocalPorts() {
			IRfNamedElement associatedType = getAssociatedType();
			if (associatedType instanceof IRfDesignElement == false) {
				return null;
			}

			return ((IRfDesignElement) associatedType).getLocalPorts();
		}

		@Override
		public boolean xIsNonStaticValueHolder() {
			// Always false for instance arrays, whatever the element type.
			return false;
		}
	}
	
	/*
	 * Bind instances: instances with a target scope and/or target instance paths.
	 */
	public static class RfBindInstance extends RfInstance
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Interned name of the design scope the bind applies to. It is null when only target
		 * instances were given, but preElaborateBindTargetPaths may fill it later from a resolved
		 * first path segment.
		 */
		private String fTargetScope;
		/**
		 * Parsed targets in declaration order. It stays null when no target list was passed. It is
		 * an empty list when a list was passed but TargetInstance.of rejected every entry, and in
		 * that case isInstanceToBind still returns true.
		 */
		private List<TargetInstance> fTargetInstances;
		
		// Last segment names of the bind target instances
		// e.g.: fA.fB.fC -> fC
		private transient Set<String> targetInstanceNames;

		// Cached scope resolved for this bind instance
		private transient IRfNamedElement bindInstanceScope;
		
		// Elaboration paths of the bind targets
		private transient List<ELBindElementPath> bindTargetPaths;

		/**
		 * Builds fTargetInstances and targetInstanceNames together, so the name set holds the
		 * interned last segment of each accepted target. A null or empty target list leaves both
		 * fields null.
		 */
		private RfBindInstance(String name, boolean isEscaped, DataType dataType, int qualifiers, String targetScope, List<IHidObject> targetInstances)
		{
			super(name, isEscaped, dataType, qualifiers);
			fTargetScope = DVTStringUtil.intern(targetScope);

			if(targetInstances!=null && !targetInstances.isEmpty()){
				fTargetInstances = new ArrayList<>(targetInstances.size());
				targetInstanceNames = new HashSet<>(targetInstances.size());

				for (IHidObject targetInstance : targetInstances) {
					TargetInstance entry = TargetInstance.of(targetInstance);
					if (entry == null) {
						continue;
					}
					fTargetInstances.add(entry);
					
					String targetSuffix = entry.getLastSegmentName();
					targetInstanceNames.add(DVTStringUtil.intern(targetSuffix));
				}
			}
		}
		
		/**
		 * Passing null targets skips the building loop. The original's list and name set are then
		 * shared by reference rather than rebuilt. The cached bind scope and target paths start
		 * empty, so they are resolved again for the copy.
		 */
		private RfBindInstance(RfBindInstance original) {
			this(original.getName(), original.isEscaped(), original.getDataType(), original.getQualifiers(), original.getTargetScope(), null);

			this.fTargetInstances = original.fTargetInstances;
			this.targetInstanceNames = original.targetInstanceNames;
		}

		/**
		 * All three transient caches depend on the removed definition, so they are dropped before
		 * the superclass removes it. targetInstanceNames is rebuilt on demand by
		 * getTargetInstanceLastSegmentNameSet, and bindTargetPaths by preElaborateBindTargetPaths.
		 * The bind scope stays null until setBindInstanceScope is called again.
		 */
		@Override
		public void removeDef(IncrementalDeltaContainer delta, RfDefElement fileDefinition) {
			targetInstanceNames = null;
			bindInstanceScope = null;
			bindTargetPaths = null;
			super.removeDef(delta, fileDefinition);
		}
		
		/**
		 * Reinitializes a reused bind instance with new targets, following the constructor. The
		 * cached scope and both target collections are reset first, then rebuilt from the new
		 * list.
		 */
		@Override
		public void init(DataType dataType, String targetScope, List<IHidObject> targetInstances) {
			super.init(dataType, 64, 0, null, null);
			fTargetScope = DVTStringUtil.intern(targetScope);
			bindInstanceScope = null;
			fTargetInstances = null;
			targetInstanceNames = null;
			if (targetInstances != null && !targetInstances.isEmpty()) {
				if (fTargetInstances == null) {
					fTargetInstances = new ArrayList<>(targetInstances.size());
					targetInstanceNames = new HashSet<>(targetInstances.size());
				}

				for (IHidObject targetInstance : targetInstances) {
					TargetInstance entry = TargetInstance.of(targetInstance);
					if (entry == null) {
						continue;
					}
					
					fTargetInstances.add(entry);
					
					// Last element from target instance
					String targetSuffix = entry.getLastSegmentName();
					targetInstanceNames.add(DVTStringUtil.intern(targetSuffix));
				}
			}
		}
		
		/**
		 * The target list is cleared in place before the field is dropped. Because the copy
		 * constructor shares this list, copies made from this instance see it emptied too.
		 */
		@Override
		public void deepClean() {
			super.deepClean();
			
			if (fTargetInstances != null) {
				fTargetInstances.clear();	
			}
			fTargetInstances = null;
			fTargetScope = null;
			bindInstanceScope = null;
			bindTargetPaths = null;
		}

		/**
		 * True as soon as either target field is set, even when fTargetInstances is an empty list.
		 */
		@Override
		public boolean isInstanceToBind() {
			return fTargetScope != null || fTargetInstances != null;
		}
		
		@Override
		public String getTargetScope() {
			return fTargetScope;
		}

		/**
		 * True for a bind that may be aimed at a whole design rather than a path: either a target
		 * scope alone, or no scope and exactly one one-segment target. For example, a scope-only
		 * bind or a bind with the single target u1 qualifies. A target top.u1, two targets, or a
		 * scope combined with targets do not.
		 */
		@Override
		public boolean isPotentialInstanceHolderBind() {
			return (fTargetInstances == null && fTargetScope != null) ||
					(fTargetScope == null && fTargetInstances != null && fTargetInstances.size() == 1 && fTargetInstances.get(0).getTargetNoSelect().length() == 1);
		}
		
		@Override
		public List<TargetInstance> getTargetInstances() {
			return fTargetInstances;
		}
		
		@Override
		public IRfNamedElement getCachedBindResult() {
			return bindInstanceScope;
		}
		
		/**
		 * Appends the marker, the scope and the target list's text to the plain name, writing
		 * absent parts as empty strings. For instance c bound to scope top with no targets, this
		 * gives c@ts:top. Two binds with the same name but different targets therefore get
		 * different custom names, and getSimpleName cuts the text back at the marker.
		 */
		@Override
		public String getCustomName() {
			return super.getCustomName() + TARGET_SCOPE_MARKER + (fTargetScope!=null?fTargetScope:"") + (fTargetInstances!=null?fTargetInstances:"");
		}
		
		/**
		 * Only reads the value set by setBindInstanceScope; this method does not compute the
		 * scope. A cached scope whose definitions have all been removed (hasNoDefs) is discarded
		 * and reported as null.
		 */
		@Override
		public IRfNamedElement getBindInstanceScope() {
			if(isInstanceToBind() == false){
				return null;
			}
			if (bindInstanceScope == null || bindInstanceScope.hasNoDefs(true)) {
				// Clear the cached scope
				bindInstanceScope = null;
				return null;
			}
			
			return bindInstanceScope;
		}
		
		@Override
		public void setBindInstanceScope(IRfNamedElement bindInstanceScope) {
			this.bindInstanceScope = bindInstanceScope;
		}
		
		/**
		 * Classifies each target into an ELBindElementPath kind once, and caches the list until
		 * removeDef or deepClean clears it. A scope-only bind yields one BY_TYPE_NAME path with no
		 * HID. A bind with neither scope nor targets, or one with targets but no enclosing scope,
		 * yields an empty list.
		 */
		@Override
		public List<ELBindElementPath> preElaborateBindTargetPaths() {
			if (bindTargetPaths != null) {
				return bindTargetPaths;
			}
			
			bindTargetPaths = new ArrayList<>(2);
			if (fTargetInstances == null || fTargetInstances.isEmpty()) {
				if (fTargetScope != null) {
					// Bind by target scope only
					ELBindElementPath bindTargetFromLibrarySimple = ELBindElementPath.of(null,
							ELBindElementPath.ELBindElementPathKind.BY_TYPE_NAME);
					bindTargetPaths.add(bindTargetFromLibrarySimple);
				}
				
				return bindTargetPaths;
			}

			RfNamedElement enclosingScope = getEnclosingScope();
			if (enclosingScope == null) {
				return bindTargetPaths;
			}
			
			// A bind whose enclosing scope is a library rather than a design has no local
			// instances to match. Its targets therefore skip the relative-path checks below.
			boolean isHierarchical = !(enclosingScope instanceof IRfLibraryElement);
		
			for(TargetInstance targetEntry : fTargetInstances)
			{
				IHidObject instance = targetEntry.getHidObject();
				
				int targetNoSelectLength = targetEntry.getTargetNoSelect().length(); 
				// Only relative targets with at least one segment are tried against the enclosing
				// scope. $root targets, and all targets of library-level binds, go straight to the
				// cases below.
				if (isHierarchical && !targetEntry.isRootAbsolute() && targetNoSelectLength >= 1) {
					// Try to resolve the first segment in the enclosing scope
					String firstNoSelectSegment = targetEntry.getTargetNoSelect().getSegment(0);

					// Example: for target u1.sub inside a design that declares a local instance or
					// generate block named u1, the path is kept relative to that design.
					IRfNamedElement firstSegmentStorageElement = enclosingScope.getLocalMember(RfInstance.class, firstNoSelectSegment, true);
					if (firstSegmentStorageElement != null) {
						// Can be instance
						ELBindElementPath bindTarget = ELBindElementPath.of(instance, ELBindElementPath.ELBindElementPathKind.BY_RELATIVE_PATH);
						bindTargetPaths.add(bindTarget);
						continue;
					}
					
					IRfNamedElement firstSegmentPackagedScopeElement = enclosingScope.getLocalMember(RfGenerateBlock.class, firstNoSelectSegment, true);
					if (firstSegmentPackagedScopeElement != null) {
						// Can be generate block
						ELBindElementPath bindTarget = ELBindElementPath.of(instance, ELBindElementPath.ELBindElementPathKind.BY_RELATIVE_PATH);
						bindTargetPaths.add(bindTarget);
						continue;
					}
					
					// Otherwise the first segment is searched more widely. If it resolves to an
					// instance, that instance's type name becomes the target scope when none was
					// given. This assignment changes fTargetScope for the rest of this loop and
					// for later calls such as getCustomName and isTargetInstance.
					IRfNamedElement topScopeMember = enclosingScope.semanticGetMember(
							firstNoSelectSegment, null, null, enclosingScope, enclosingScope, true, false, true
					);
					
					if (topScopeMember instanceof RfInstance) {
						if (fTargetScope == null) {
							 fTargetScope = ((RfInstance) topScopeMember).getAssociatedTypeName();
						}
						ELBindElementPath bindTarget = ELBindElementPath.of(instance, ELBindElementPath.ELBindElementPathKind.BY_TYPE_NAME_AND_INSTANCE_NAME);
						bindTargetPaths.add(bindTarget);
						continue;
					}
				}
				
				// Remaining targets are classified by count and length. A lone one-segment target
				// with no scope (for example, bind u1) is treated as a design name. A one-segment
				// target with a scope is matched as an instance of that scope. Anything else is
				// taken as a full path. Because an earlier entry may have set fTargetScope, later
				// entries can fall into the second case.
				if (fTargetScope == null && fTargetInstances.size() == 1 && targetNoSelectLength == 1) {
					ELBindElementPath bindTargetFromLibrarySimple = ELBindElementPath.of(instance, ELBindElementPath.ELBindElementPathKind.BY_TYPE_NAME);
					bindTargetPaths.add(bindTargetFromLibrarySimple);
				}
				else if(fTargetScope != null && targetNoSelectLength == 1)
				{
					ELBindElementPath bindTargetFromLibrarySimple = ELBindElementPath.of(instance, ELBindElementPath.ELBindElementPathKind.BY_TYPE_NAME_AND_INSTANCE_NAME);
					bindTargetPaths.add(bindTargetFromLibrarySimple);
				}
				else{
					// Full path
					ELBindElementPath bindTargetFromLibrarySimple = ELBindElementPath.of(instance, ELBindElementPath.ELBindElementPathKind.BY_ABSOLUTE_PATH);
					bindTargetPaths.add(bindTargetFromLibrarySimple);	
				}
			}

			return bindTargetPaths;
		}

		/**
		 * Resolves this bind's own identifiers in two passes, each with a fresh ConfigInfo: first
		 * quiet with the flag false, then verbose with the flag true. If a bind scope is cached
		 * and the data type has a parameter values holder, those HIDs are re-resolved as well,
		 * using the second ConfigInfo.
		 */
		@Override
		public void resolveBindLocalHids() {
			RfProject bindProject = this.getRfProject();
			if (bindProject == null) {
				return;
			}
			
			ConfigInfo configInfo = new ConfigInfo(false, bindProject, null, false, bindProject.getToolCompat());
			configInfo.setQuiet(true);
			this.resolveLocalHids(configInfo, false);
			
			configInfo = new ConfigInfo(false, bindProject, null, false, bindProject.getToolCompat());
			configInfo.setVerbose(true);
			this.resolveLocalHids(configInfo, true);
			
			DataType dataType = this.getDataType();
			if(dataType == null) {
				return;
			}
		
			RfHidHolder hidHolder = dataType.getParamValuesHolder();
			if(hidHolder == null) {
				return;
			}
		
			IRfNamedElement bindTarget = getBindInstanceScope();
			if (bindTarget == null) {
				return ;
			}
		
			hidHolder.visitHidObject(null, new RfHidVisitor() {
				
				// Remove any leftover secondary scope
				@Override
				public boolean visit(IHidObject hidObject) {
					RfHid hid = (RfHid) hidObject;
					hid.setSecondaryScope(null);
					return true;
				}
			});
		
			configInfo.setEnabled(false);
			// The holder's HIDs are resolved with this instance as context while the ConfigInfo is
			// disabled; setEnabled(true) restores it afterwards.
			hidHolder.resolveHids(configInfo, this, (byte) 3, true, false);
			configInfo.setEnabled(true);		
		}

		/**
		 * Tells whether this bind aims at a given target, in one of two modes. With isPath true,
		 * elementPath is the candidate's hierarchical path and lastPathSegment is an optional fast
		 * filter. With isPath false, simpleType is compared against the scope or against a single
		 * one-segment target. Returns false when the bind has neither a scope nor targets.
		 */
		@Override
		public boolean isTargetInstance(boolean isPath, String simpleType, ElementPath elementPath, String lastPathSegment) {
			if (fTargetScope == null && (fTargetInstances == null || fTargetInstances.isEmpty())) {
				return false;
			}
			
			if (isPath) {
				if (elementPath == null || elementPath.isEmpty()) {
					return false;
				}
				
				// Quick rejection: if the last segment is known and no target ends with that name,
				// no path comparison is needed.
				if (lastPathSegment != null && targetInstanceNames != null && !targetInstanceNames.contains(lastPathSegment)) {
					return false;
				}
				
				if (fTargetInstances == null) {
					return false;
				}
				
				// A target matches when it is a suffix of elementPath. For example, target m.u1
				// matches path top.m.u1, because its length 2 does not exceed 3 and the path ends
				// with it. A one-segment target also needs an instance of that name in this bind's
				// enclosing scope. If that check fails, false is returned at once, without trying
				// the remaining targets.
				for (TargetInstance targetEntry : fTargetInstances) {
					ElementPath targetInstancePath = targetEntry.getTargetNoSelect();

					int targetInstancePathLength = targetInstancePath.length();
					if(targetInstancePathLength > elementPath.length() || !(elementPath.endsWith(targetInstancePath))) {
						continue;
					}
					
					// A single segment target must be an instance of the enclosing scope
					if(targetInstancePathLength == 1){
						String firstSegment = targetInstancePath.getSegment(0);
						IRfNamedElement localMember = getEnclosingScope().getLocalMember(RfInstance.class, firstSegment, true);
						if(localMember == null){
							return false;
						}
					}
					
					return true;
				}
			}
			else{
				if (simpleType == null) {
					return false;
				}
				
				// The name set filters here too. When targets exist and none of them ends with
				// simpleType, the answer is false before the scope is compared.
				if (targetInstanceNames != null && !targetInstanceNames.contains(simpleType)) {
					return false;
				}
				
				// fTargetInstances is non-null and non-empty here, since the first check returned
				// false when the scope was null and the targets absent.
				if (fTargetScope == null) {
					// We have bind target names
					
					// And if we have one single name, compare it
					if (fTargetInstances.size() == 1) {
						// The single target must consist of simpleType alone. A target u1 matches
						// simpleType u1, while a target top.u1 does not.
						ElementPath singlePath = ElementPath.join(null, simpleType);
						ElementPath targetNoSelect = fTargetInstances.get(0).getTargetNoSelect();
						if (singlePath.equals(targetNoSelect)) {
							return true;
						}
					}
				}
				else {
					// We have a scope target
					
					// If we also don't have bind target names
					if (fTargetInstances == null || fTargetInstances.isEmpty()) {
						// A scope-only bind matches simpleType by exact name. A bind with both a
						// scope and a non-empty target list gets false in this mode.
						if (fTargetScope.equals(simpleType)) {
							return true;
						}
					}
				}
			}
			
			return false;
		}
		
		/**
		 * Returns the cached set, or null when the bind has no target list. After deserialization
		 * or removeDef the transient set is null, and it is rebuilt here from each target's last
		 * segment name.
		 */
		@Override
		public Set<String> getTargetInstanceLastSegmentNameSet() {
			if (targetInstanceNames != null || fTargetInstances == null) {
				return targetInstanceNames;
			}
			
			// Rebuild the transient cache
			targetInstanceNames = new HashSet<>(fTargetInstances.size());
			for (TargetInstance target : fTargetInstances) {
				targetInstanceNames.add(target.getLastSegmentName());
			}
			
			return targetInstanceNames;
		}
	}
	
	/*
	 * Target of a bind instance, given by a hierarchical identifier.
	 */
	public static class TargetInstance implements Serializable {
		private static final long serialVersionUID = 3L;
		
		/**
		 * lastSegmentName is the HID's own name, for example u1 for top.u1. isRootAbsolute is set
		 * when the identifier started at $root; that ancestor is removed from the stored path.
		 */
		private final String lastSegmentName;
		private final boolean isRootAbsolute;
		private final ElementPath targetNoSelect;
		/**
		 * The object kept for elaboration: the HID itself, or, for an ACCESS, the access object
		 * whose parent HID supplied the name and path.
		 */
		private final IHidObject hidObject;
		
		private TargetInstance(String lastSegmentName, boolean isRootAbsolute, ElementPath targetNoSelect,
				IHidObject hidObject) {
			this.lastSegmentName = lastSegmentName;
			this.isRootAbsolute = isRootAbsolute;
			this.targetNoSelect = targetNoSelect;
			this.hidObject = hidObject;
		}
		
		/**
		 * Accepts only HID and ACCESS objects. It returns null for anything else, or when no HID
		 * can be taken. It works on the result of upwardsCopy(false), and for an ACCESS the name
		 * comes from the access's parent HID.
		 */
		public static TargetInstance of(IHidObject hidObject) {
			if (hidObject == null) {
				return null;
			}
			
			Hid hid;
			IHidObject targetObject;
			switch (hidObject.getHidKind()) {
				case HID:
					hid = ((Hid) hidObject).upwardsCopy(false);
					targetObject = hid;
					break;
				case ACCESS: {
					HidAccess access = ((HidAccess) hidObject).upwardsCopy(false);
					hid = access.getParentHid();
					targetObject = access;
					break;
				}
				default:
					return null;
			}
			
			if (hid == null) {
				return null;
			}
			
			String name = hid.getName();
			// A leading $root marks an absolute path. That ancestor is removed from the HID, so
			// the stored path starts below $root.
			boolean isRootAbsolute = "$root".equals(hid.getAncestorHid().getName());
			if (isRootAbsolute) {
				hid.removeAncestorHid();
			}
			
			// The path joins the HID's hierarchical name with its own name. isTargetInstance
			// compares this path by suffix, and preElaborateBindTargetPaths looks at its length
			// and first segment.
			ElementPath path = ElementPath.join(hid.getHierarchicalName(), name);
			return new TargetInstance(name, isRootAbsolute, path, targetObject);
		}
		
		public String getLastSegmentName() {
			return lastSegmentName;
		}
		
		public ElementPath getTargetNoSelect() {
			return targetNoSelect;
		}
		
		public IHidObject getHidObject() {
			return hidObject;
		}
		
		/**
		 * Readable text of the HID, used when getCustomName appends the target list.
		 */
		@Override
		public String toString() {
			return HidUtils.toNiceString(hidObject);
		}
		
		public boolean isRootAbsolute() {
			return isRootAbsolute;
		}
	}
	
	@Override
	public void removeDef(IncrementalDeltaContainer delta, RfDefElement fileDefinition)
	{
		// After the definition is removed, the resolved type is reset so the next lookup resolves
		// the design afresh.
		super.removeDef(delta, fileDefinition);
		this.cleanPreElabTransientType();
	}

	@Override
	public void cleanPreElabTransientType()
	{
		resetResolvedType();
	}
	
	/**
	 * A bind instance is created when either target argument is non-null, even an empty list. With
	 * a null scope and an empty list, the result is an RfBindInstance for which isInstanceToBind
	 * returns false.
	 */
	public static RfInstance create(String name, boolean isEscaped, DataType dataType, int qualifiers, String targetScope, List<IHidObject> targetInstances) {
		if (targetScope == null && targetInstances == null) {
			return new RfInstance(name, isEscaped, dataType, qualifiers);
		}
		
		return new RfBindInstance(name, isEscaped, dataType, qualifiers, targetScope, targetInstances);
	}
	
	/**
	 * Copies keep their class, so copying a bind instance yields a bind instance that shares the
	 * original's targets.
	 */
	public static RfInstance create(RfInstance original) {
		if (original instanceof RfBindInstance) {
			return new RfBindInstance((RfBindInstance) original);
		}
		
		return new RfInstance(original);
	}

	private RfInstance(String name, boolean isEscaped, DataType dataType, int qualifiers)
	{
		super(name, isEscaped, dataType, 64, qualifiers, null);
	}
	
	private RfInstance(RfInstance original) {
		// Only the name, escape flag, data type and qualifiers are carried over. This class's hid
		// holder starts null in the copy.
		this(original.getName(), original.isEscaped(), original.getDataType(), original.getQualifiers());
	}

	/**
	 * The target arguments are ignored here; RfBindInstance overrides this method to reset its
	 * targets.
	 */
	public void init(DataType dataType, String targetScope, List<IHidObject> targetInstances) {
		super.init(dataType, 64, 0, null, null);
	}
	
	/**
	 * Finds the design by its raw type name through the enclosing scope's design lookup, with no
	 * elaboration and no library binding. Returns null when there is no data type or no enclosing
	 * scope.
	 */
	@Override
	public IRfDesignElement getInstantiatedDesign() {
		DataType instanceType = this.getDataType();
		if(instanceType == null) {
			return null;
		}
		return getDesignWithPrefix(instanceType.fType, 1);
	}
	
	/**
	 * Set-once cache. Null and RfInstanceList values are ignored, and once a type is stored, later
	 * calls leave it unchanged. The first accepted value also triggers setDependencies, so the
	 * enclosing scope records references to the design before it is stored. synchronized keeps two
	 * threads from both passing the emptiness check.
	 */
	@Override
	public synchronized void internalSetTransientAssociatedType(IRfNamedElement associatedType) {
		if (associatedType == null) {
			return;
		}
		
		if(associatedType instanceof RfInstanceList) {
			// Lists are generated on request, don't keep them as transient
			return;
		}
		
		if (internalGetTransientAssociatedType() != null) {
			// Prevent resetting transient
			return;
		}
		
		setDependencies(associatedType, null);
		
		super.internalSetTransientAssociatedType(associatedType);
	}
	
	public List<TargetInstance> getTargetInstances() {
		return null;
	}

	public IRfNamedElement getCachedBindResult() {
		return null;
	}

	@Override
	public String getKey() {
		return super.getKey();
	}
	
	/**
	 * Target identifiers go through updateHolder. For bind instances that is the superclass's
	 * holder update; for plain instances the identifiers are split between the enclosing scope and
	 * this instance.
	 */
	public void addTargetIdentifiers(IHidHolder hidHolderObject) {
		updateHolder(hidHolderObject);
	}
	
	/**
	 * The type name is built from the data type alone; startPoint, resolver, expand and
	 * isPartialPath are not used. partiallyResolved returns the raw type text. The file's parser
	 * path is looked up only when inferred signal rules are requested.
	 */
	@Override
	public String getAssociatedTypeName(IRfScopeElement startPoint, RfTypesResolver resolver, int expand, boolean isPartialPath, boolean inferredSignalRules, boolean partiallyResolved) {
		DataType dataType = getDataType();
		if (dataType == null) {
			return "";
		}

		if (partiallyResolved) {
			return dataType.fType;
		}
		
		ParserPath parserPath = null;
		if (inferredSignalRules) {
			RfFileDef fileDef = getFile();
			if (fileDef != null) {
				parserPath = fileDef.getParserPath();
			}
		}
		
		return dataType.getTypeName(implicitSpecificTypeName(), null, parserPath, false, inferredSignalRules, true);
	}
	
	/**
	 * Generate block and instance lookups are answered by the instantiated design, so paths into
	 * the instance reach members declared inside it. One list level and one type alias are
	 * unwrapped first. An associated type that is not an RfOuterConstantsHolder gives null. Other
	 * member kinds use the instance's own members.
	 */
	@Override
	protected RfNamedElement[] internalGetLocalMembersKind(Set<IRfNamedElement> skipStorage, Class<? extends IRfNamedElement> ofTypes, int recurrency,
			String customName, int maxSize) {
		if(ofTypes == RfGenerateBlock.class || ofTypes == RfInstance.class || ofTypes == RfBindInstance.class){
			IRfNamedElement associatedType = getAssociatedType();
			if(associatedType instanceof RfListType) {
				associatedType = ((RfListType) associatedType).getAssociatedType();
			}
			
			if (associatedType instanceof RfTypeAlias) {
				associatedType = ((RfTypeAlias) associatedType).getTranslatedType();
			}
			
			if(associatedType == null || associatedType instanceof RfOuterConstantsHolder == false){
				return null;
			}
			return ((RfOuterConstantsHolder) associatedType).internalGetLocalMembersKind(
					skipStorage, ofTypes, recurrency, customName, maxSize);
		}
		
		return super.internalGetLocalMembersKind(skipStorage, ofTypes, recurrency, customName, maxSize);
	}
	/**
	 * Applies the same redirection as internalGetLocalMembersKind, for a single named member.
	 */
	@Override
	public <C extends IRfNamedElement> C getLocalMember(Class<C> type, String memberName, boolean exactName) {
		if(type == RfGenerateBlock.class || type == RfInstance.class || type == RfBindInstance.class){
			IRfNamedElement associatedType = getAssociatedType();
			if(associatedType instanceof RfListType) {
				associatedType = ((RfListType) associatedType).getAssociatedType();
			}
			
			if (associatedType instanceof RfTypeAlias) {
				associatedType = ((RfTypeAlias) associatedType).getTranslatedType();
			}
			
			if(associatedType == null || associatedType instanceof RfOuterConstantsHolder == false){
				return null;
			}
			
			return ((RfOuterConstantsHolder) associatedType).getLocalMember(type, memberName, exactName);
		}
		
		return super.getLocalMember(type, memberName, exactName);
	}
	/**
	 * Applies the same redirection for member lists; returns null when the design cannot hold such
	 * members.
	 */
	@Override
	public <C extends IRfNamedElement> List<C> getLocalMembers(Class<C> memberKind) {
		if(memberKind == RfGenerateBlock.class || memberKind == RfInstance.class || memberKind == RfBindInstance.class){
			IRfNamedElement associatedType = getAssociatedType();
			if(associatedType instanceof RfListType) {
				associatedType = ((RfListType) associatedType).getAssociatedType();
			}
			
			if (associatedType instanceof RfTypeAlias) {
				associatedType = ((RfTypeAlias) associatedType).getTranslatedType();
			}
			
			if(associatedType == null || associatedType instanceof RfOuterConstantsHolder == false){
				return null;
			}
			
			return ((RfOuterConstantsHolder) associatedType).getLocalMembers(memberKind);
		}
		
		return super.getLocalMembers(memberKind);
	}

	/**
	 * Only the first HID object of the connection is used, and it must be a plain HID or an
	 * access. The supplier keeps it together with the evaluator's element and manager for later
	 * resolution. evaluator must be non-null whenever hids is non-empty.
	 */
	@Override
	public ELInterfacePortInstance.InterfacePortInstanceSupplier computeInterfacePortConnection(IRfPortElement fieldInInstantiatedInterface,
			ListContainer<IHidObject> hids, ELParamValuesHidEvaluator evaluator) {
		
		if (hids == null || hids.isEmpty()) {
			return null;
		}
		
		IHidObject hidObject = hids.get(0);
		if (false == HidUtils.isHid(hidObject) && false == HidUtils.isHidAccess(hidObject)) {
			return null;
		}
		
		return new VlogInterfacePortInstanceSupplier(hidObject, evaluator.getNamedElement(), evaluator.getManager());
	}
	
	/**
	 * Maps each port of the instantiated design to the operator connected to it, without reporting
	 * errors. Ordered connections take ports by position and named ones by name; a .* connection
	 * then supplies operators for interface ports still unconnected. For example, with ports a, b,
	 * c and connections (x, y), a gets x, b gets y, and c stays out of the map. A VHDL
	 * architecture is replaced by its entity before the ports are read.
	 */
	@Override
	public Map<IRfPortElement, HidOperator> getPortConnections(List<HidOperatorWrapper> opi, IRfDesignElement instantiatedDesign, ELWidthCheckContext context) {
		// Entity-architecture handling
		if (DesignUtils.getDesignKind(instantiatedDesign) == ElementKind.VHDL_ARCHITECTURE) {
			instantiatedDesign = ((IRfEntityComplement) instantiatedDesign).getEntity();
		}
		
		if (instantiatedDesign == null || instantiatedDesign.hasNoDefs(true)) {
			return Collections.emptyMap();
		}
		
		if (opi == null) {
			opi = Collections.emptyList();
		}
		
		List<? extends IRfPortElement> localPorts = instantiatedDesign.getLocalPorts();
		if (localPorts == null) {
			Collections.emptyList();
		}
		
		List<? extends IRfPortElement> localPortsNoAliases = instantiatedDesign.getLocalPortsNoAliases();
		if (localPortsNoAliases == null) {
			localPortsNoAliases = Collections.emptyList();
		}
		
		// VHDL names are case-insensitive, so map keys and looked-up names are lower-cased for
		// VHDL designs only.
		boolean isCaseInsensitiveLang = LanguageKind.VHDL == instantiatedDesign.getLanguageKind();
		
		// Gather all ports in a name -> element map
		Map<String, IRfPortElement> portFields = new LinkedHashMap<>(OptimizedUtils.initialCapacity(localPortsNoAliases.size()));
		String packageScopeName;
		String name;
		for (IRfPortElement field : localPortsNoAliases) {
			name = field.getName();
			packageScopeName = isCaseInsensitiveLang ? name.toLowerCase() : name;
			portFields.put(packageScopeName, field);
		}

		// Stores which field was connected to what operator
		Map<IRfPortElement, HidOperator> portFieldToOp = new HashMap<>();
		
		// index counts every wrapper, including .* ones, and is the position used to pick the port
		// for an ordered connection.
		int index = -1;
		// Fields which are not connected yet
		Set<String> unconnectedFields = new LinkedHashSet<>(portFields.keySet());
		
		HidOperator dotStarOp = null;
		for (HidOperatorWrapper operatorWrapper : opi) {
			index++;
			
			HidOperator operator = operatorWrapper.hidObject;
			
			// The operator object is locked while its resolved type is reset and its actual part
			// is re-resolved, so concurrent passes over the same connection do not interleave.
			synchronized(operator) {
				// Reset the resolved type before re-evaluating
				operator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
				if (PortConnectionUtils.isDotStarConnected(operator)) {
					dotStarOp = operator;
					continue;
				}

				// With a width-check context, each HID in the actual expression is resolved
				// against the elaborated path. A bind instance serves as its own debug source; any
				// other instance uses its enclosing scope.
				if (context != null) {
					IHidObject toFlatten = AssociationUtils.getActualPartRaw(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
	
					// Life of a guardian is one flattening.
					ElementPath path = context.getPath(false);
					RfNamedElement debugSource = (this instanceof RfBindInstance) ? this : this.getEnclosingScope();
					IHidEvaluator sem = context.getEvaluator(debugSource, false);
					IHidEvaluationGuardian eg = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.PORT_CONNECTION, debugSource, path, false, sem.getManager());
	
					HidUtils.flattenToObjects(hid->{
						sem.resolveHidInContext(hid, eg, this.getParserPath(), false);
						return true;
					}, toFlatten, HidFlatteningOption.IMPLICITS_EXCLUDED);
				}
			}

			IRfPortElement field;
			if (PortConnectionUtils.isOrdered(operator)) {
				// Positional connections beyond the port count, and ports without a name, are
				// skipped silently.
				if (index >= localPortsNoAliases.size()) {
					continue;
				}
				field = localPortsNoAliases.get(index);
				name = field.getName();
				if (name == null || name.isEmpty()) {
					continue;
				}
				
				// Normalize name for VHDL
				packageScopeName = isCaseInsensitiveLang ? name.toLowerCase() : name;
			}
			else {
				name = PortConnectionUtils.getPortName(operator);
				// VHDL names are lower-cased before the lookup, to match the map keys.
				packageScopeName = isCaseInsensitiveLang && name != null ? name.toLowerCase() : name;
				// Named connections to ports the design lacks are dropped here;
				// checkPortConnections is where they are reported.
				field = portFields.get(packageScopeName);

				if (field == null) {
					continue;
				}
			}
			
			unconnectedFields.remove(packageScopeName);
			
			// A second connection to the same port overwrites the first one in the map.
			portFieldToOp.put(field, operator);
		}
		
		if (dotStarOp != null) {
			// An unconnected port gets an operator only if it is an interface port and the lookup
			// scope has a member with the same name. The first operator the transformer builds for
			// that implicit connection is used.
			HidOperatorOccurrence occurrence = dotStarOp.getOccurrence();
			for (String fieldName : unconnectedFields) {
				
				IRfPortElement field = portFields.get(fieldName);
				if (field == null || !field.isInterfacePort()) {
					continue;
				}
				
				IRfNamedElement interfacePort = findNamedMember(fieldName);
				if (interfacePort == null) {
					continue;
				}
				
				// Take the operator created for the implicit connection
				portFieldToOp.put(field, STransformer.INSTANCE.transformImplicitNamedConnection(null, field, interfacePort, occurrence).get(0));
			}
		}
		
		return portFieldToOp;
	}
	
	/**
	 * Validates this instance's connections against the instantiated design and reports errors to
	 * the project, computing widths for each association along the way. It follows the matching in
	 * getPortConnections, but also reports unknown, duplicated, undriven and UDP-invalid
	 * connections, missing ports, excess positional connections, and ports a .* cannot connect.
	 * Nothing is done without a design that has definitions, a configInfo and a project.
	 */
	@Override
	public void checkPortConnections(List<HidOperatorWrapper> opi, IRfDesignElement instantiatedDesign, ELWidthCheckContext context, boolean reportErrors, boolean hackOfflineBindWidth, boolean elabOnly, boolean keepVerdi, BaseConfigInfo configInfo) {
		
		// Entity-architecture handling
		if (DesignUtils.getDesignKind(instantiatedDesign) == ElementKind.VHDL_ARCHITECTURE) {
			instantiatedDesign = ((IRfEntityComplement) instantiatedDesign).getEntity();
		}
		
		if (instantiatedDesign == null || instantiatedDesign.hasNoDefs(true) || configInfo == null) {
			return;
		}
		
		RfProject rfProject = getRfProject();
		if (rfProject == null) {
			return;
		}

		if (opi == null) {
			opi = Collections.emptyList();
		}
		
		List<? extends IRfPortElement> localPorts = instantiatedDesign.getLocalPorts();
		if (localPorts == null) {
			localPorts = Collections.emptyList();
		}
		
		List<? extends IRfPortElement> localPortsNoAliases = instantiatedDesign.getLocalPortsNoAliases();
		if (localPortsNoAliases == null) {
			localPortsNoAliases = Collections.emptyList();
		}
		
		// Gather enclosing design (to add references)
		IRfNamedElement encDesign = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);
		
		boolean isCaseInsensitiveLang = LanguageKind.VHDL == instantiatedDesign.getLanguageKind();
		
		// Gather all ports in a name -> element map
		Map<String, IRfPortElement> portFields = new LinkedHashMap<>(OptimizedUtils.initialCapacity(localPortsNoAliases.size()));
		String packageScopeName;
		String name;
		for (IRfPortElement field : localPortsNoAliases) {
			name = field.getName();
			packageScopeName = isCaseInsensitiveLang ? name.toLowerCase() : name;
			portFields.put(packageScopeName, field);
			// Every port name is recorded as an identifier referenced by the enclosing design, and
			// so is every unknown port name found below. encDesign is assumed to be non-null.
			encDesign.addReferenceToIdentifierName(packageScopeName);
		}
		
		// Ports not connected yet
		Set<String> unconnectedFields;
		HidOperator dotStarOp = null;
		
		// Which port is currently being processed
		int index = -1;
		
		// Number of ordered connections
		int orderedCount = 0;
		
		unconnectedFields = new LinkedHashSet<>(portFields.keySet());
		
		// Checker instances skip the implicit .name lookup. Primitive (UDP) instances get an error
		// for any named or .* connection, while their ordered connections are processed normally.
		boolean checker = instantiatedDesign instanceof RfChecker;
		boolean primitive = instantiatedDesign instanceof RfPrimitive;

		// The check works on a copy of configInfo, so the width context and the flags set below
		// apply only to this call.
		ConfigInfo configInfoNew = new ConfigInfo(configInfo);
		configInfoNew.setWidthCheckContext(context);
		// as RfPackage and RfLibrary set them from the same elaboration settings: the width checks
		// are skipped when disabled, and the filtered (exact) width strategy
		configInfoNew.setUnusedTracking(elabOnly);
		configInfoNew.setForceRebuild(keepVerdi);
		// Errors are suppressed inside encrypted regions, but widths are still evaluated.
		reportErrors = reportErrors & !isInsideEncrypted();
		
		for (HidOperatorWrapper operatorWrapper : opi) {
			index++;
			
			HidOperator operator = operatorWrapper.hidObject;
			
			synchronized(operator) {
				// Reset the resolved type before re-evaluating
				operator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
				if (PortConnectionUtils.isDotStarConnected(operator)) {
					dotStarOp = operator;

					// For a .* connection the reported port text is .*, so the marker spans two
					// characters.
					if (primitive) {
						this.reportUdpPortConnection(operator, ".*", this.getName(), true, rfProject, reportErrors);
					}
					continue;
				}

				if (context != null) {
					IHidObject toFlatten = AssociationUtils.getActualPartRaw(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);

					// Life of a guardian is one flattening.
					ElementPath path = context.getPath(false);
					RfNamedElement debugSource = (this instanceof RfBindInstance) ? this : this.getEnclosingScope();
					IHidEvaluator sem = context.getEvaluator(debugSource, false);
					IHidEvaluationGuardian eg = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.PORT_CONNECTION, debugSource, path, false, sem.getManager());

					HidUtils.flattenToObjects(hid->{
						sem.resolveHidInContext(hid, eg, this.getParserPath(), false);
						return true;
					}, toFlatten, HidFlatteningOption.IMPLICITS_EXCLUDED);
				}

				IRfPortElement field;
				if (PortConnectionUtils.isOrdered(operator)) {
					// orderedCount includes positional connections beyond the port count, even
					// though those are skipped just below; the count check at the end relies on
					// this. With 3 ports and 4 positional connections, the fourth is skipped and
					// orderedCount is 4.
					orderedCount++;
					
					if (index >= localPortsNoAliases.size()) {
						continue;
					}
					field = localPortsNoAliases.get(index);
					name = field.getName();
					
					if (name == null || name.isEmpty()) {
						continue;
					}
					
					// Normalize name for VHDL
					packageScopeName = isCaseInsensitiveLang ? name.toLowerCase() : name;

					unconnectedFields.remove(packageScopeName);
					
					// Resolve widths
					SEvaluator.INSTANCE.calculateAssociation(operator, field, this, configInfoNew, operatorWrapper.path, null, reportErrors, hackOfflineBindWidth);
					
					// An input whose positional connection is unconnected is reported as undriven.
					// The marker is a single character, because no port name appears in the
					// source.
					if (field.isInput()) {
						if (PortConnectionUtils.isUnconnected(operator)) {
							this.reportUndrivenInputPort(operator, field, operatorWrapper.path, false, rfProject, reportErrors);
						}
					}
				}
				else {
					name = PortConnectionUtils.getPortName(operator);
					
					// A named connection without a port name is skipped.
					if (name == null || name.isEmpty()) {
						continue;
					}
					
					if (primitive) {
						this.reportUdpPortConnection(operator, name, this.getName(), false, rfProject, reportErrors);
					}

					// Normalize name for VHDL
					if (isCaseInsensitiveLang) {
						name = name.toLowerCase();
					}

					field = portFields.get(name);
					
					boolean nonExistentPort = false;
					// For an unknown port, the message depends on aliases. When the design has
					// aliased ports (the port counts with and without aliases differ),
					// getPortsWithPrefix in mode 2 is consulted; any hit selects the
					// NOT_IN_LIST_OF_PORTS wording, otherwise NON_EXISTING_PORT is used. The
					// marker spans the port name from the operator's offset.
					if (field == null) {
						nonExistentPort = true;
						
						encDesign.addReferenceToIdentifierName(name);
						
						if (reportErrors) {
							int start = PortConnectionUtils.getOffset(operator);
							int end = start + name.length();
							int line = PortConnectionUtils.getLine(operator);
	
							Map<String, Object> solutions = new HashMap<>(4);
							solutions.put("QUICKFIX_ELEMENT_NAME", name);
							solutions.put("QUICKFIX_KIND", 35);
							solutions.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
							
							List<? extends IRfPortElement> portsWithSimilarNames = null;
							
							if (localPorts.size() != localPortsNoAliases.size()) {
								portsWithSimilarNames = instantiatedDesign.getPortsWithPrefix(name, 2);
							}
							
							String message = (portsWithSimilarNames != null && !portsWithSimilarNames.isEmpty()) 
									? "NOT_IN_LIST_OF_PORTS: ''{0}'' not in the list of ''{1}'' ports"
									: "NON_EXISTING_PORT: Non existing port ''{0}'' of module ''{1}''";
							 	
							rfProject.addSemanticError(1,
									message,
									this.getLibPkgScope(), start, end, solutions, line, operatorWrapper.path, name,	instantiatedDesign.getName());	
						}
					}
					
					// remove returns false when an earlier ordered or named connection already
					// took the port. So .a(x), .a(y) reports MULTIPLE_PORT_CONNECTIONS on the
					// second connection. Unknown ports are excluded here because they were
					// reported above.
					if (false == unconnectedFields.remove(name) && nonExistentPort == false && reportErrors == true) {
						
						int start = PortConnectionUtils.getOffset(operator);
						int end = start + name.length();
						int line = PortConnectionUtils.getLine(operator);

						Map<String, Object> solutions = new HashMap<>(4);
						solutions.put("QUICKFIX_ELEMENT_NAME", name);
						solutions.put("QUICKFIX_KIND", 43);
						solutions.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
						
						rfProject.addSemanticError(1,
								"MULTIPLE_PORT_CONNECTIONS: Multiple connections to port ''{0}''",
								this.getLibPkgScope(), start, end, solutions, line, operatorWrapper.path, name);	
					}
					
					IRfNamedElement namedRef = null;

					// For an implicit .a connection, the actual is the same-named member of the
					// enclosing or bind scope, found by findNamedMember. Checkers skip this
					// lookup, so namedRef stays null for them.
					boolean isImplicitNamedAssociation = PortConnectionUtils.isImplicitNamedConnected(operator);
					if (isImplicitNamedAssociation && !checker) {
						IHid porthid = PortConnectionUtils.getPortHid(operator);
						namedRef = this.findNamedMember(porthid.getName());

						if (reportErrors && namedRef == null) {
							
							int start = PortConnectionUtils.getOffset(operator);
							int end = start + name.length();
							int line = PortConnectionUtils.getLine(operator);

							Map<String, Object> solutions = new HashMap<>(4);
							solutions.put("QUICKFIX_ELEMENT_NAME", porthid.getName());
							solutions.put("QUICKFIX_KIND", 18);
							
							rfProject.addSemanticError(1,
									"IMPLICIT_PORT_CONNECTION: Cannot infer implicit connection for port(s) ''{0}''",
									this.getLibPkgScope(), start, end, solutions, line, operatorWrapper.path, porthid.getName());	
						}

					}
					
					// Widths are computed only for ports that exist. The implicit form passes the
					// member it found, possibly null, as the actual.
					if (field != null && nonExistentPort == false) {
						
						if (isImplicitNamedAssociation == false) {
							SEvaluator.INSTANCE.calculateAssociation(operator, field, this, configInfoNew, operatorWrapper.path, null, reportErrors, hackOfflineBindWidth);

							if (field.isInput()) {
								if (PortConnectionUtils.isUnconnected(operator)) {
									this.reportUndrivenInputPort(operator, field, operatorWrapper.path, true, rfProject, reportErrors);
								}
							}	
						}
						else {
							
							HidOperatorOccurrence occurrence = operator.getOccurrence();
							SEvaluator.INSTANCE.calculateImplicitNamedAssociation(operator, field, namedRef, this, occurrence, configInfoNew, operatorWrapper.path, reportErrors, hackOfflineBindWidth);
						
							if (field.isInput()) {
								if (PortConnectionUtils.isUnconnected(operator)) {
									this.reportUndrivenInputPort(operator, field, operatorWrapper.path, true, rfProject, reportErrors);
								}
							}	
						}

					}
					else {
						// For an unknown port, an element bound to the port HID that no longer has
						// definitions is detached, so the HID does not keep pointing at it.
						IHid np = PortConnectionUtils.getPortHid(operator);
						IRfNamedElement isBad = np.getElement();
						if(isBad != null && isBad.hasNoDefs(false)) {
							((Hid)np).setElement(null);
						}
					}
				}
			}
		}
		
		// When a .* leaves ports open, resolveImplicitConnections connects or reports them, and
		// the count and missing-port checks below are skipped.
		if (dotStarOp != null && unconnectedFields.isEmpty() == false) {
			this.resolveImplicitConnections(dotStarOp, portFields, configInfoNew, unconnectedFields, reportErrors, hackOfflineBindWidth);
			return;
		}
		
		// With every port connected and at least as many connections as ports, the only remaining
		// problem is too many positional connections, checked when every connection was
		// positional. For 3 ports and 4 positional connections, unconnectedFields is empty and 4
		// >= 3, so reportPortCountMismatch runs.
		int connectionCount = opi.size();
		int portCount = localPortsNoAliases.size();
		if (connectionCount >= portCount && unconnectedFields.isEmpty()) {
			if (orderedCount == connectionCount) {
				this.reportPortCountMismatch(opi, portFields, rfProject, reportErrors);
			}
			
			return;
		}
		
		if (reportErrors == false) {
			return;
		}

		// Now report if any of the ports are missing
		
		int countInput = 0;
		int countOutput = 0;
		int countInout = 0;
		int countRef = 0;
		int countInterface = 0;

		StringJoiner inputFields = new StringJoiner(", ");
		StringJoiner outputFields = new StringJoiner(", ");
		StringJoiner inoutFields = new StringJoiner(", ");
		StringJoiner refFields = new StringJoiner(", ");
		StringJoiner interfaceFields = new StringJoiner(", ");
		
		// Unconnected ports are grouped by direction. Each group lists at most four names followed
		// by "...": the counter reaches 5 after "..." is added, so later names fail the <= 4 test.
		// For example, six unconnected inputs a to f give a, b, c, d, ....
		for (String portName : unconnectedFields) {
			IRfPortElement field = portFields.get(portName);
			if (field == null) {
				continue;
			}
			
			if (field.isInput()) {
				if(countInput <= 4) {
					inputFields.add(countInput++ == 4 ? "..." : portName);
				}
			}
			else if (field.isOutput()) {
				if(countOutput <= 4) {
					outputFields.add(countOutput++ == 4 ? "..." : portName);
				}
			}
			else if (field.isInout()) {
				if(countInout <= 4) {
					inoutFields.add(countInout++ == 4 ? "..." : portName);
				}
			}
			else if (field.isRef()) {
				if(countRef <= 4) {
					refFields.add(countRef++ == 4 ? "..." : portName);
				}
			}
			else if (field.isInterfacePort()) {
				if(countInterface <= 4) {
					interfaceFields.add(countInterface++ == 4 ? "..." : portName);
				}
			}
			else {
				// Other port kinds are reported as inout
				if(countInout <= 4) {
					inoutFields.add(countInout++ == 4 ? "..." : portName);
				}
			}
		}
		
		// Nothing is reported when none of the unconnected names is a known port.
		if (countInput == 0 && countOutput == 0 && countInout == 0 && countRef == 0 && countInterface == 0) {
			return;
		}

		int startOffset = this.getStartOffset();
		// The error spans the start of the instance for the length of the design name, or one
		// character when the design has no name.
		int endOffset = startOffset + (instantiatedDesign.getName() != null ? instantiatedDesign.getName().length() : 1);
		int line = this.getLine();
		
		if (reportErrors == false) {
			return;
		}

		// Each non-empty group produces one MISSING_PORT_CONNECTION error; the helper skips empty
		// groups.
		this.reportMissingPortConnections(inputFields, "input", portCount, startOffset, endOffset, line, rfProject, instantiatedDesign);
		this.reportMissingPortConnections(outputFields, "output", portCount, startOffset, endOffset, line, rfProject, instantiatedDesign);
		this.reportMissingPortConnections(inoutFields, "inout", portCount, startOffset, endOffset, line, rfProject, instantiatedDesign);
		this.reportMissingPortConnections(refFields, "ref", portCount, startOffset, endOffset, line, rfProject, instantiatedDesign);
		this.reportMissingPortConnections(interfaceFields, "interface", portCount, startOffset, endOffset, line, rfProject, instantiatedDesign);
	}
	
	/**
	 * Flattens the connections into the operators the transformer builds for each port
	 * association, without reporting anything. For a predefined gate, the ports come from
	 * DesignUtils.getDummyPorts for this instance instead of from the design. Unlike
	 * getPortConnections, the .* step here adds a connection for any unconnected port that has a
	 * same-named member in the lookup scope, not only for interface ports.
	 */
	@Override
	public List<IHidOperator> xGetPortConnections(IRfDesignElement instantiatedDesign) {
		List<? extends IRfPortElement> localPorts = null;
		
		boolean isPrimitiveGate = instantiatedDesign instanceof RfPredefinedGate;
		if (isPrimitiveGate) {
			Set<? extends IRfPortElement> dummyPorts = DesignUtils.getDummyPorts(this, true);
			if (dummyPorts == null || dummyPorts.isEmpty()) {
				return Collections.emptyList();
			}
			
			localPorts = new ArrayList<>(dummyPorts);
		}
		else {
			localPorts = instantiatedDesign.getLocalPorts();
			if (localPorts == null || localPorts.isEmpty()) {
				return Collections.emptyList();
			}
		}

		List<HidOperatorWrapper> opi = HidOperatorVisitorWithPaths.getHidOperators(this, ELConstants.portConnectionQualifiers, true, true);
		if (opi == null || opi.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<? extends IRfPortElement> localPortsNoAliases = isPrimitiveGate ? localPorts : instantiatedDesign.getLocalPortsNoAliases();

		if (localPortsNoAliases == null || localPortsNoAliases.isEmpty()) {
			return Collections.emptyList();
		}
		
		boolean isCaseInsensitiveLang = LanguageKind.VHDL == instantiatedDesign.getLanguageKind();
		
		// Gather all ports in a name -> element map
		Map<String, IRfPortElement> portFields = new LinkedHashMap<>(OptimizedUtils.initialCapacity(localPortsNoAliases.size()));
		String packageScopeName;
		String name;
		for (IRfPortElement field : localPortsNoAliases) {
			name = field.getName();
			packageScopeName = isCaseInsensitiveLang ? name.toLowerCase() : name;
			portFields.put(packageScopeName, field);
		}
		
		// Ports not connected yet
		Set<String> unconnectedFields;
		HidOperator dotStarOp = null;
		
		// Which port is currently being processed
		int index = -1;
		unconnectedFields = new LinkedHashSet<>(portFields.keySet());
		
		boolean isVlogChecker = DesignUtils.getDesignKind(instantiatedDesign) == ElementKind.VLOG_CHECKER;
		
		List allOperators = new ArrayList<>(opi.size());
		
		for (HidOperatorWrapper operatorWrapper : opi) {
			index++;
			
			HidOperator operator = operatorWrapper.hidObject;
			
			if (PortConnectionUtils.isDotStarConnected(operator)) {
				// Processed after the explicit connections
				dotStarOp = operator;
				
				continue;
			}

			IRfPortElement field;
			if (PortConnectionUtils.isOrdered(operator)) {
				
				if (index >= localPortsNoAliases.size()) {
					continue;
				}
				
				field = localPortsNoAliases.get(index);
				name = field.getName();
				if (name == null || name.isEmpty()) {
					continue;
				}
				
				// Normalize name for VHDL
				packageScopeName = isCaseInsensitiveLang ? name.toLowerCase() : name;

				unconnectedFields.remove(packageScopeName);
				
				// One association can produce several operators; all of them are appended in
				// connection order.
				allOperators.addAll(STransformer.INSTANCE.transformAssociation(operator, field, this));
			}
			else {
				name = PortConnectionUtils.getPortName(operator);
				if (name == null || name.isEmpty()) {
					continue;
				}

				// Normalize name for VHDL
				packageScopeName = isCaseInsensitiveLang ? name.toLowerCase() : name;

				field = portFields.get(packageScopeName);
				if (field == null) {
					continue;
				}

				unconnectedFields.remove(packageScopeName);
				
				IRfNamedElement namedRef = null;

				boolean isImplicitNamedAssociation = PortConnectionUtils.isImplicitNamedConnected(operator);
				if (isImplicitNamedAssociation && !isVlogChecker) {
					IHid porthid = PortConnectionUtils.getPortHid(operator);
					namedRef = this.findNamedMember(porthid.getName());
				}
				
				if (!isImplicitNamedAssociation) {
					allOperators.addAll(STransformer.INSTANCE.transformAssociation(operator, field, this));
				}
				else {
					allOperators.addAll(STransformer.INSTANCE.transformImplicitNamedConnection(operator, field, namedRef, operator.getOccurrence()));
				}
			}
		}
		
		if (dotStarOp != null) {
			HidOperatorOccurrence occurrence = dotStarOp.getOccurrence();
			
			if (occurrence != null && !unconnectedFields.isEmpty()) {
				for (String fieldName : unconnectedFields) {
					
					IRfPortElement field = portFields.get(fieldName);
					IRfNamedElement interfacePort = findNamedMember(fieldName);
					
					if (interfacePort != null) {
						allOperators.addAll(STransformer.INSTANCE.transformImplicitNamedConnection(null, field, interfacePort, occurrence));
					}
				}	
			}
		}
		
		return allOperators;
	}
	
	/**
	 * errorSourceElementName sets the marker length: the port name's length for named connections,
	 * one character for positional ones.
	 */
	private void reportUndrivenInputPort(HidOperator opi, IRfPortElement field, ParserPath parserPath, boolean errorSourceElementName,
			IRfSingleLangProject rfProject, boolean reportErrors) {
		if (reportErrors == false) {
			return;
		}
		
		Map<String, Object> solutions = new HashMap<>(4);
		solutions.put("QUICKFIX_KIND", 46);
		solutions.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
		
		String portName = field.getName();
		int start = PortConnectionUtils.getOffset(opi);
		int end = start + (errorSourceElementName == true ? portName.length() : 1);
		int line = PortConnectionUtils.getLine(opi);
		
		rfProject.addSemanticError(2,
				"UNDRIVEN_INPUT_PORT: Input port ''{0}'' is not driven",
				this.getLibPkgScope(), start, end, solutions, line, parserPath, portName);
	}
	/**
	 * Reports one group of missing ports. The arguments fill the message placeholders in order:
	 * instance name, design kind text, design name, the joined port names and the port direction.
	 * The quick fix receives the total port count as text.
	 */
	private void reportMissingPortConnections(StringJoiner elements, String portType, int portCount, int startOffset, int endOffset,
			int line, IRfSingleLangProject rfProject, IRfDesignElement instantiatedDesign) {

		if (elements.length() == 0) {
			return;
		}
		
		RfFileDef fileDef = this.getFile();
		ParserPath parserPath = fileDef != null ? fileDef.getParserPath() : null;

		Map<String, Object> solutions = new HashMap<>(4);
		solutions.put("QUICKFIX_ELEMENT_NAME", Integer.toString(portCount));
		solutions.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
		solutions.put("QUICKFIX_KIND", 38);
		
		rfProject.addSemanticError(2,
				"MISSING_PORT_CONNECTION: Instance ''{0}'' of {1} ''{2}'' is missing port connection to {4} ''{3}''",
				this.getLibPkgScope(), startOffset, endOffset, solutions, line, parserPath, this.getName(), 
				DesignUtils.getDesignKindInstanceText(instantiatedDesign), instantiatedDesign.getName(),
				elements.toString(), portType);
	}
	
	/**
	 * Counts the positions a positional list may fill. For ports that are RfNamedElements, only
	 * RfPortDef declarations inside the list of ports count; for other ports every declaration
	 * counts. got is the number of all connection wrappers, so the error is raised only when there
	 * are more connections than expected. For example, 3 expected and 4 given reports Expected 3
	 * port connections, found 4.
	 */
	private void reportPortCountMismatch(List<HidOperatorWrapper> opi, Map<String, IRfPortElement> fields,
			IRfSingleLangProject rfProject, boolean reportErrors) {
		
		if (reportErrors == false) {
			return;
		}
		
		int expected = 0;
		
		Collection<? extends IRfDefElement> declarations;
		for (IRfPortElement field : fields.values()) {
			declarations = field.getDeclarations();
			if (declarations == null) {
				continue;
			}
			
			if (false == field instanceof RfNamedElement) {
				expected += declarations.size();
				continue;	
			}
			
			for (IRfDefElement declaration : declarations) {
				if (declaration instanceof RfPortDef == false) {
					continue;
				}
				
				if (((RfPortDef) declaration).isInListOfPorts() == false) {
					continue;
				}
				
				expected++;
			}
		}
		
		int got = opi.size();
		
		if (got <= expected) {
			return;
		}
		
		RfFileDef fileDef = this.getFile();
		ParserPath parserPath = fileDef != null ? fileDef.getParserPath() : null;
		
		DataType dataType = this.getDataType();
		if (dataType == null) {
			return;
		}
		
		// The marker spans the instantiated type name in the declaration, or one character when
		// the type text is missing.
		int start = dataType.getOffset();
		int end = start + (dataType.getType() != null ? dataType.getType().length() : 1);
		int line = this.getLine();
		
		Map<String, Object> solutions = new HashMap<>(4);
		solutions.put("QUICKFIX_ELEMENT_NAME", Integer.toString(expected));
		solutions.put("QUICKFIX_KIND", 17);
		
		rfProject.addSemanticError(1,
				"NOF_PORT_CONNECTIONS: Expected {0} port connections, found {1}",
				this.getLibPkgScope(), start, end, solutions, line, parserPath, expected, got);
	}
	
	/**
	 * Connects each remaining port to a same-named member of the lookup scope and removes it from
	 * unconnectedFields, which belongs to the caller. Leftover ports are then reported: empty
	 * ports first, in a separate non-standard error, and are removed; the rest are reported as
	 * IMPLICIT_PORT_CONNECTION. Both errors mark two characters from the .* occurrence. Nothing
	 * happens when the .* operator has no occurrence.
	 */
	private void resolveImplicitConnections(HidOperator firstOperator, Map<String, IRfPortElement> fields, ConfigInfo configInfo,
			Set<String> unconnectedFields, boolean reportErrors, boolean hackOfflineBindWidth) {
		
		HidOperatorOccurrence occurrence = firstOperator.getOccurrence();
		if (occurrence == null) {
			return;
		}
		
		RfFileDef fileDef = this.getFile();
		ParserPath parserPath = fileDef != null ? fileDef.getParserPath() : null;
		
		int countEmpty = 0;
		IRfNamedElement namedRef;
		IRfPortElement field;
		
		boolean hasEmptyPort = false;
		
		Iterator<String> unconnectedIter = unconnectedFields.iterator();
		while (unconnectedIter.hasNext()) {
			String portName = unconnectedIter.next();
			
			field = fields.get(portName);
			namedRef = findNamedMember(portName);
			if (namedRef != null) {
				SEvaluator.INSTANCE.calculateImplicitNamedAssociation(null, field, namedRef, this, occurrence, configInfo, parserPath,
						reportErrors, hackOfflineBindWidth);
				
				unconnectedIter.remove();
				continue;
			}
			
			if (hasEmptyPort == false) {
				// Remembers whether any leftover port is an empty port, so the separate report
				// runs only when needed.
				hasEmptyPort = (field instanceof RfPort && ((RfPort) field).isEmptyPort());
			}
		}

		int start, end, line;
		if (reportErrors == true && !unconnectedFields.isEmpty()) {
			
			start = occurrence.getOffset();
			end = start + 2;
			line = occurrence.getLine();
		
			if (hasEmptyPort == true) {
				// Report the empty ports separately
				
				countEmpty = 0;
				StringJoiner portsToReport = new StringJoiner(", ");
				Iterator<String> iter = unconnectedFields.iterator();
				
				while(iter.hasNext()) {
					
					String portName = iter.next();
					field = fields.get(portName);
					
					if(field instanceof RfPort && ((RfPort)field).isEmptyPort()) {
						iter.remove();
						
						// The first four empty ports are named, the fifth adds "...", and later
						// ones are only removed. countEmpty goes from 1 to 4 for the names and
						// reaches 5 for the ellipsis.
						if(countEmpty ++ < 4) {
							portsToReport.add(portName);
						}
						else if(countEmpty == 5) {
							portsToReport.add("...");
						}
					}
				}
				
				((RfProject) configInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError(2,
						RfSemanticError.NON_STANDARD_EMPTY_PORT_IMPLICIT_CONNECTION,
						this.getLibPkgScope(), start, end, null, line, parserPath, portsToReport.toString());
			}
			
			if (unconnectedFields.isEmpty()) {
				return;
			}

			Iterator<String> iter = unconnectedFields.iterator();
			countEmpty = 0;
			
			StringJoiner portsToReport = new StringJoiner(", ");
			
			// Lists at most four remaining ports. If more remain, the iterator still has an
			// element and "..." is appended, so exactly five ports give four names followed by
			// "...".
			while(iter.hasNext() && countEmpty ++ < 4) {
				portsToReport.add(iter.next());
			}
			
			if(iter.hasNext()) {
				portsToReport.add("...");
			}
			
			Map<String, Object> solutions = new HashMap<>(4);
			solutions.put("QUICKFIX_ELEMENT_NAME", "");
			solutions.put("QUICKFIX_KIND", 18);

			((RfProject) configInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError(1,
					"IMPLICIT_PORT_CONNECTION: Cannot infer implicit connection for port(s) ''{0}''",
					this.getLibPkgScope(), start, end, solutions, line, parserPath, portsToReport.toString());
		}
	}

	/**
	 * instanceName fills {0} and portName fills {1}. A .* connection passes .* as the port name,
	 * which also gives a two-character marker.
	 */
	private void reportUdpPortConnection(HidOperator operator, String portName, String instanceName, boolean isDotStar,
			IRfSingleLangProject rfProject, boolean reportErrors) {
		
		if (reportErrors == false) {
			return;
		}
		
		Map<String, Object> mapInstToDef = new HashMap<>(4);
		mapInstToDef.put("QUICKFIX_KIND", 65);
		
		RfFileDef fileDef = getFile();
		ParserPath parserPath = fileDef != null ? fileDef.getParserPath() : null;
		int start = PortConnectionUtils.getOffset(operator);
		int end = start + portName.length();
		int line = PortConnectionUtils.getLine(operator);
		
		String message = isDotStar ? "UDP_PORT_CONNECTION: Dot star connection not allowed for UDP instance ''{0}''" 
									: "UDP_PORT_CONNECTION: Named port connection to ''{1}'' not allowed for UDP instance ''{0}''";
		
		rfProject.addSemanticError(1,
				message,
				this.getLibPkgScope(), start, end, mapInstToDef, line, parserPath, instanceName, portName);	
	}
	/**
	 * Finds the member an implicit connection refers to: in the bind scope for bind instances,
	 * otherwise in the enclosing scope. Returns null when that scope is missing or is this
	 * instance. For binds, the result of the getMember path goes through resolveBindTarget, but
	 * the early returns in the signal and instance lookups bypass it.
	 */
	@Deprecated
	private IRfNamedElement findNamedMember(String name) {
		if (name == null) {
			return null;
		}
		
		IRfNamedElement lookupScope;
		lookupScope = this.isInstanceToBind() ? this.getBindInstanceScope() : this.getEnclosingScope();
		
		if (lookupScope == null || lookupScope == this) {
			return null;
		}
		
		IRfNamedElement ret = null;
		
		if (lookupScope instanceof RfNamedElement) {
			ret = ((RfNamedElement) lookupScope).getMember(name, CONNECTABLE_KINDS, null,
					true, true, false, false, false);
		}
		else {
			// For scopes that are not RfNamedElements, signals are tried first, then instances,
			// then the signals of the design's architecture.
			IRfNamedElement member = lookupScope.getSignalWithPrefix(name, 1);
			if (member != null) {
				return member;
			}
			
			ret = lookupScope.getInstanceWithPrefix(name, 1);
			if (ret != null) {
				return ret;	
			}

			if (lookupScope instanceof IRfDesignElement) {
				IRfDesignElement actualDesign = ((IRfDesignElement) lookupScope).getArchitecture();
				
				if (actualDesign != null){
					ret = actualDesign.getSignalWithPrefix(name, 1);	
				}
			}	
		}
		
		if (this.isInstanceToBind() == false) {
			return ret;
		}
		
		return this.resolveBindTarget(ret, name, lookupScope);
	}
	
	/**
	 * Turns a lookup result into the bind target it stands for. Fields, methods, instances and
	 * modports are returned unchanged. Anything else, including null, is checked against other
	 * bind instances named memberName in the enclosing library. The first one aimed at one of this
	 * bind's target paths, at its target scope, or at the lookup scope's name is returned. For
	 * example, if this bind connects .c1, c1 is not declared in the bound module, and another bind
	 * named c1 targets that module, that bind instance is returned.
	 */
	private IRfNamedElement resolveBindTarget(IRfNamedElement originalMember, String memberName, IRfNamedElement lookupScope) {

		if (this.isInstanceToBind() == false || lookupScope == null) {
			return null;
		}
		
		if(originalMember instanceof IRfFieldElement || originalMember instanceof IRfMethodElement || originalMember instanceof IRfInstanceElement || originalMember instanceof RfModport) {
			return originalMember;
		}
		
		// Look for another bind instance with the member's name that targets the same scope
		RfLibrary enclosingLibrary = this.getEnclosingLibrary();
		List<RfInstance> bindInstances = enclosingLibrary.getBindInstances(memberName, null);
		if (bindInstances == null) {
			return originalMember;
		}
		
		String targetScope = this.getTargetScope();
		List<TargetInstance> targetInstances = this.getTargetInstances();

		String scopeName = lookupScope.getName();
		for (RfInstance bindInstance : bindInstances) {
			if (bindInstance == this) {
				continue;
			}
			if (targetInstances != null) {
				for(TargetInstance targetEntry : targetInstances) {
					if(bindInstance.isTargetInstance(true, null, targetEntry.getTargetNoSelect(), targetEntry.getTargetNoSelect().lastSegment())) {
						return bindInstance;
					}
				}
			}
			
			if(bindInstance.isTargetInstance(false, targetScope, null, null)) {
				return bindInstance;
			}
			
			if(bindInstance.isTargetInstance(false, scopeName, null, null)) {
				return bindInstance;
			}
		}
		
		return originalMember;
	}
	
	/*
	 * Resolve bind constructions special instance HIDs.
	 */
	@Override
	protected void resolveHids(ConfigInfo configInfo, Set<Class<? extends IRfScopeElement>> skipHids,
			byte parentResolveCode, boolean areLocalNamesInScope,
			boolean visitOnlyHolderInstecesNotOperators, boolean enableResolveOperators) throws BuildCancelException {
		// Unelaborated binds contribute no resolution. Instances whose bind scope is an
		// RfInstanceHolder with semantic checks disabled are skipped too.
		if (DesignUtils.isUnelaboratedBindInstance(this)) {
			// Not elaborated bind instances should not participate in semantic analysis
			return;
		}
		
		IRfNamedElement bindInstanceScope = this.getBindInstanceScope();
		if (bindInstanceScope instanceof RfInstanceHolder) {
			if (((RfInstanceHolder) bindInstanceScope).getSemanticEnable() == false) {
				return;
			}
		}
		
		super.resolveHids(configInfo, skipHids, parentResolveCode, areLocalNamesInScope, visitOnlyHolderInstecesNotOperators, enableResolveOperators);
	}
	/*
	 * Resolve bind constructions special instance operators.
	 */
	@Override
	protected void resolveHidOperators(ConfigInfo configInfo, boolean finalPass, byte parentResolveCode,
			Set<Class<? extends IRfScopeElement>> skipHidHolders) throws BuildCancelException {
		// Applies the same gate as resolveHids, here to operator resolution.
		if (DesignUtils.isUnelaboratedBindInstance(this)) {
			// Not elaborated bind instances should not participate in semantic analysis
			return;
		}
		
		IRfNamedElement bindInstanceScope = this.getBindInstanceScope();
		if (bindInstanceScope instanceof RfInstanceHolder) {
			if (((RfInstanceHolder) bindInstanceScope).getSemanticEnable() == false) {
				return;
			}
		}
		
		super.resolveHidOperators(configInfo, finalPass, parentResolveCode, skipHidHolders);
	}
	/**
	 * Collects the instance's generic value operators, with their parser paths, once per enclosing
	 * scope and instance, and stores them in threadStorage. computeIfAbsent on the concurrent maps
	 * runs the collection at most once per key, so later calls reuse the stored list. The list is
	 * then mapped to parameter names by internalGetParameterOverrides. Null is returned for
	 * primitives and for instances without parameter values.
	 */
	@Override
	public Map<String, HidOperatorWrapper> getParameterOverrides(IRfDesignElement instantiatedDesign, Map<String, IRfNamedElement> allParameters, boolean reportErrors,
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> threadStorage) {
		if(instantiatedDesign == null || instantiatedDesign instanceof RfPrimitive) {
			return null;
		}
		
		DataType dataType = this.getDataType();
		if (dataType == null) {
			return null;
		}
		if(dataType.fParamValuesHolder == null) {
			return null;
		}
		
		IRfNamedElement scope = this.getEnclosingScope();
		
		final DataType fDataType = dataType;
		ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>> enclosingStorage = threadStorage.
				computeIfAbsent(scope, s->{
					return new ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>();
				});
		
		List<HidOperatorWrapper> opi = enclosingStorage.computeIfAbsent(this, k->{
			HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths(ELConstants.genericValueQualifiers, true);
			fDataType.fParamValuesHolder.visitHidObject(null, visitor);
			return visitor.getObjectsWithPaths();
		});
		
		return internalGetParameterOverrides(instantiatedDesign, allParameters, reportErrors, opi);
	}

	/**
	 * Validates this instance's parameter overrides and computes their widths. params holds the
	 * parameters chosen by position or name, and its size is taken as the number of positional
	 * slots. A positional override beyond that stops the loop, an empty positional slot needs a
	 * default value, and a named override must name an overridable parameter.
	 */
	@Override
	public void checkParameterOverrides(Map<String, HidOperatorWrapper> opi, Map<String, IRfNamedElement> params, Map<String, IRfNamedElement> allParameters, IRfDesignElement instantiatedDesign,
			ELWidthCheckContext context, boolean reportErrors, boolean hackOfflineBindWidth, boolean elabOnly, boolean keepVerdi, BaseConfigInfo configInfo) {
		
		DataType dataType = this.getDataType();
		if (dataType == null || dataType.fParamValuesHolder == null || opi == null) {
			return;
		}
		
		if(instantiatedDesign == null
				|| configInfo == null
				|| instantiatedDesign instanceof RfPrimitive){
			return;
		}
		
		RfProject rfProject = this.getRfProject();

		// Selected parameters, either ordered or named
		if (params == null) {
			params = new OptimizedLinkedHashMap<>();
		}
		// ordered is fixed before the loop. When params was created here it is empty, so the first
		// positional override stops the loop at once.
		int ordered = params.size();

		ConfigInfo configInfoNew = new ConfigInfo(configInfo);
		configInfoNew.setWidthCheckContext(context);
		// as RfPackage and RfLibrary set them from the same elaboration settings: the width checks
		// are skipped when disabled, and the filtered (exact) width strategy
		configInfoNew.setUnusedTracking(elabOnly);
		configInfoNew.setForceRebuild(keepVerdi);
		
		IRfNamedElement encDesign = this.getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);
		
		// Declared here for scoping
		LibraryPackageScope packageScope = null;
		
		boolean hasNamedOver = false;
		reportErrors = reportErrors & !isInsideEncrypted();
		
		// Declared here for skip check
		int index = -1;
		for (Map.Entry<String, HidOperatorWrapper> entry : opi.entrySet()) {
			
			index++;
			
			String genericName = entry.getKey();
			// Each override name, matched or not, is recorded as an identifier the enclosing
			// design references.
			encDesign.addReferenceToIdentifierName(genericName);
			
			HidOperatorWrapper operatorWrapper = entry.getValue();
			HidOperator operator = operatorWrapper.hidObject;
			synchronized(operator){
				// Reset the resolved type before re-evaluating
				operator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
				if (context != null) {
					IHidObject toFlatten = AssociationUtils.getActualPartRaw(operator, HidQualifierCache.IS_ASSOCIATION_QUALIFIER);
	
					// Life of a guardian is one flattening.
					ElementPath path = context.getPath(false);
					RfNamedElement debugSource = (this instanceof RfBindInstance) ? this : this.getEnclosingScope();
					IHidEvaluator sem = context.getEvaluator(debugSource, false);
					IHidEvaluationGuardian eg = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.PARAM_OVERRIDE, debugSource, path, false, sem.getManager());
					
					HidUtils.flattenToObjects(hid->{
						sem.resolveHidInContext(hid, eg, this.getParserPath(), false);
						return true;
					}, toFlatten, HidFlatteningOption.IMPLICITS_EXCLUDED);
				}
	
				ParserPath parserPath = operatorWrapper.path;
				IRfNamedElement matchedParameter = params.get(genericName);
				// For a positional override, the break leaves index equal to ordered, which the
				// final count check uses to detect extra positional overrides.
				if (GenericValueUtils.isOrderedConnected(operator)) {
					if (index >= ordered) {
						break;
					}
					
					SEvaluator.INSTANCE.calculateAssociation(operator, matchedParameter, this, new ConfigInfo(configInfoNew), parserPath, null, reportErrors, hackOfflineBindWidth);
				}
				else if (GenericValueUtils.isOrderedUnconnected(operator)) {
					if (index >= ordered) {
						break;
					}
	
					// An empty positional slot is an error only when the matched parameter has no
					// non-empty initial value. A matched element that is not a field counts as
					// having none.
					String initialValue = matchedParameter instanceof IRfFieldElement
							? ((IRfFieldElement) matchedParameter).getInitialValue(false) : null;
					
					if ((initialValue == null || initialValue.isEmpty()) && reportErrors) {
						if (packageScope == null) {
							packageScope = this.getLibPkgScope();	
						}
						int line = GenericValueUtils.getLine(operator);
						int start = GenericValueUtils.getOffset(operator);
						int end = start + 1;
	
						Map<String, Object> solutions = new HashMap<>(4);
						solutions.put("QUICKFIX_ELEMENT_NAME", genericName);
						solutions.put("QUICKFIX_KIND", 41);
						solutions.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
						
						rfProject.addSemanticError(1,
								"MISSING_PARAMETER_OVERRIDE: Expected override or default value for parameter ''{0}''",
								packageScope, start, end, solutions, line, parserPath, genericName, instantiatedDesign.getName());
					}
				}
				else {
					hasNamedOver = true;
					// Names written in angle brackets are stripped before the allParameters
					// lookup: <W> becomes W.
					if (genericName.startsWith("<")) {
						// Strip the enclosing angle brackets
						genericName = genericName.substring(1, genericName.length()-1);
					}
					
					if (matchedParameter == null) {
						String displayName = GenericValueUtils.getGenericName(operator);
						if(displayName == null || displayName.isEmpty()){
							displayName = genericName;
						}
						
						// A name that exists among all parameters but was not selected gets the
						// more precise localparam or outside-the-port-list error. It is still
						// evaluated, so its width is checked.
						IRfNamedElement presentInElementMap = allParameters.get(genericName);
						if(ELUtils.isPortFieldKind(presentInElementMap)){

							// Offer a more precise complaint.
							if(reportErrors){
								
								if (packageScope == null) {
									packageScope = this.getLibPkgScope();	
								}
								int line = GenericValueUtils.getLine(operator);
								int start = GenericValueUtils.getOffset(operator);
								int end = start + displayName.length();
								
								String content = ((IRfFieldElement)presentInElementMap).isLocalParameter() ?
										 "NON_OVERRIDABLE_PARAMETER: Localparam ''{0}'' cannot be overridden"
										: "NON_OVERRIDABLE_PARAMETER: Parameter ''{0}'' cannot be overridden (is outside parameter port list)"
										;
										
								rfProject.addSemanticError(2,
										content,
										packageScope, start, end, null, line, parserPath, displayName, instantiatedDesign.getName());
							}
							
							SEvaluator.INSTANCE.calculateAssociation(operator, presentInElementMap, this, new ConfigInfo(configInfoNew), parserPath, null, reportErrors, hackOfflineBindWidth);
							
							continue;
						}
						
						if (reportErrors) {
							
							if (packageScope == null) {
								packageScope = this.getLibPkgScope();	
							}
							
							int line = GenericValueUtils.getLine(operator);
							int start = GenericValueUtils.getOffset(operator);
							int end = start + displayName.length();
	
							Map<String, Object> solutions = new HashMap<>(4);
							solutions.put("QUICKFIX_ELEMENT_NAME", displayName);
							solutions.put("QUICKFIX_KIND", 32);
							solutions.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
								
							rfProject.addSemanticError(1,
									"NON_EXISTING_PARAMETER: Non existing parameter ''{0}'' of type ''{1}''",
									packageScope, start, end, solutions, line, parserPath, displayName, instantiatedDesign.getName());
						}
					}
					else {
						SEvaluator.INSTANCE.calculateAssociation(operator, matchedParameter, this, new ConfigInfo(configInfoNew), parserPath, null, reportErrors, hackOfflineBindWidth);
					}
				}
			}
		}

		// Extra positional overrides are reported only when no named override was seen and the
		// loop broke at index == ordered. With 2 parameters and 3 positional overrides, indices 0
		// and 1 are evaluated and index 2 breaks, so the warning reports 2 against 3. With exactly
		// 2 overrides, index ends at 1 and nothing is reported.
		if (reportErrors == false || hasNamedOver == true || index != ordered) {
			return;
		}
		
		if (packageScope == null) {
			packageScope = this.getLibPkgScope();	
		}
		
		int start = dataType.getOffset();
		int end = start + (instantiatedDesign.getName() != null ? instantiatedDesign.getName().length() : 1);
		int line = dataType.getLine();
		
		RfFileDef fileDef = this.getFile();
		
		Map<String, Object> solutions = new HashMap<>(4);
		solutions.put("QUICKFIX_ELEMENT_NAME", Integer.toString(ordered));
		solutions.put("QUICKFIX_KIND", 42);
		solutions.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
		
		rfProject.addSemanticError(RfSemanticError.getNonStandardSeverity(),
				RfSemanticError.NON_STANDARD_NOF_PARAM_OVERRIDES,
				packageScope, start, end, solutions, line,
				fileDef != null ? fileDef.getParserPath() : null, ordered, opi.size());
	}
	
	/**
	 * Once the definition is known, keeps one reading of a delayed UDP instance. For a
	 * non-primitive definition, delay-control operators are removed from the hid holder and the
	 * delayed flag is cleared. For a primitive, generic value operators are removed from the
	 * parameter values holder instead.
	 */
	@Override
	public synchronized void adjustDelayedUDPInstance(IRfNamedElement primitiveDef) {
		if (this.isDelayedUDPInstance() == false) {
			return;
		}
		
		if (primitiveDef instanceof RfPrimitive == false) {
			RfHidHolder hidHolder = this.getHidHolder();
			if (hidHolder == null) {
				return;
			}
			
			// Remove the delay control operators
			hidHolder.cleanHidObjectsKind(obj -> {
				if (!(obj instanceof RfHidOperator)) {
					return false;
				}
				
				if (!((HidOperator) obj).hasQualifier(HidQualifierCache.IS_DELAY_CONTROL_QUALIFIER)) {
					return false;
				}
				
				return true;
			});
			
			this.unsetDelayedUDPInstance();
			
			return;
		}
		

		DataType dataType = this.getDataType();
		if (dataType == null || dataType.fParamValuesHolder == null) {
			return;
		}
		
		// Remove the generic value operators
		dataType.fParamValuesHolder.cleanHidObjectsKind(obj -> {
			if (!(obj instanceof HidOperator)) {
				return false;
			}
			
			if (!((HidOperator) obj).hasQualifier(HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER)) {
				return false;
			}
			
			return true;
		});
		
		return;
	}
	/**
	 * Both this method and getAssociatedTypeNoLastLevelParams resolve through getGenericDesign,
	 * with the given hierarchy path or the resolver's; their other inputs are ignored.
	 */
	@Override
	public IRfNamedElement getSpecializedDesign(ElementPath hierarchyPath) {
		return getGenericDesign(hierarchyPath);
	}
	
	@Override
	protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver resolver, ParametricDependency associatedTypeParametricDependency) {
		return getGenericDesign(resolver.getHierarchyPath());
	}
	
	/**
	 * The resolver is pointed at this instance first, and its answer wins. getGenericDesign(null)
	 * is used only when the resolver finds nothing, so that fallback consults no elaborated path.
	 */
	@Override
	public IRfNamedElement getAssociatedType(RfTypesResolver resolver) {
		resolver.setCurrentElement(this, (IRfNamedElement) null, false, false);
		IRfNamedElement associatedType = resolver.getNamedElement();
		
		return associatedType != null ? associatedType : getGenericDesign(null);
	}
	/**
	 * Joins library, enclosing scope and instance name with dots, skipping missing parts: for
	 * example work.top.u1, or top.u1 when there is no library.
	 */
	private String qualifiedName() {
		StringBuilder qualifiedName = new StringBuilder();
		RfLibrary enclosingLibrary = this.getEnclosingLibrary();
		if (enclosingLibrary != null) {
			qualifiedName.append(enclosingLibrary.getName()).append(".");
		}
		RfNamedElement enclosingScope = this.getEnclosingScope();
		if (enclosingScope != null) {
			qualifiedName.append(enclosingScope.getName()).append(".");
		}
		qualifiedName.append(this.getName());
		return qualifiedName.toString();
	}
	/**
	 * skipContext guards against lookup cycles. Plain instances, lookups without a user path, and
	 * paths already marked as bind targets use the normal lookup. Other bind lookups search the
	 * bound scope and pass the result through resolveBindTarget. They return null when no scope is
	 * cached or the scope is this instance.
	 */
	@Override
	protected IRfNamedElement semanticGetMember(String name, IHid userPath, ParserPath bindPath, IRfNamedElement userScope, IRfNamedElement originalScope, Set<IRfNamedElement> skipContext,
			List<String> skipScope, boolean searchInContainer, boolean allowMethodBody, boolean searchVisibleMembers) {
		if (skipContext.contains(this)) {
			return null;
		}
		
		if (this.isInstanceToBind() == false || userPath == null || userPath.hasOccurrence(HidQualifierCache.BIND_TARGET_QUALIFIER)) {
			return super.semanticGetMember(name, userPath, bindPath, userScope, originalScope, skipContext, skipScope, searchInContainer, allowMethodBody, searchVisibleMembers);
		}
		
		// Bind instance members are looked up in the bind scope
		IRfNamedElement bindInstanceScope = this.getBindInstanceScope();
		
		if (bindInstanceScope == this || bindInstanceScope == null) {
			return null;
		}
		
		IRfNamedElement result = bindInstanceScope.semanticGetMember(name, userPath, bindPath, userScope, null, searchInContainer, allowMethodBody, searchVisibleMembers);
		
		return this.resolveBindTarget(result, name, bindInstanceScope);
	}
	
	/**
	 * For a plain instance, splits a parsed hid holder: its identifiers go to the enclosing
	 * scope's holder and its operators to this instance's own holder. Port connection operators
	 * inside a design also request implicit nets for the signals they connect. Either holder is
	 * set back to null when it ends up empty. Bind instances keep the whole holder through the
	 * superclass.
	 */
	@Override
	public void updateHolder(IHidHolder hidHolder) {
		if (this.isInstanceToBind()) {
			super.updateHolder(hidHolder);
			return;
		}
		
		if(!(hidHolder instanceof HidHolder)) {
			return;
		}
		
		RfNamedElement enclosingScope = this.getEnclosingScope();
		if(enclosingScope == null) {
			return;
		}
		
		RfProject project = enclosingScope.getRfProject();
		if(project == null) {
			return;
		}

		RfHidHolder namedHidHolder = enclosingScope.getOrCreateHidHolder();
		namedHidHolder.addIdentifiers(hidHolder);
		if(namedHidHolder.isHidObjectsEmpty() == true) {
			enclosingScope.setHidHolder(null);
		}

		RfHidHolder operatorHidHolder = this.getOrCreateHidHolder();
		
		// One-element arrays let the anonymous visitor fill these values lazily. Each is computed
		// at most once per call, and only when a port connection needs it.
		String[] netType = new String[1];
		CommentBlock[] addedComment = new CommentBlock[1];
		DataType[] type = new DataType[1];
		
		// && binds tighter than ||, so the condition reads (instance holder and not checker) or
		// generate block. Any other scope leaves designElement null, and no implicit nets are
		// requested.
		IRfDesignElement designElement = enclosingScope instanceof RfInstanceHolder && ((enclosingScope instanceof RfChecker) == false)
				|| enclosingScope instanceof RfGenerateBlock 
				? ((IRfDesignElement) enclosingScope) : null;
		
		RfDefElement declaration = designElement instanceof RfNamedElement ? ((RfNamedElement) designElement).getDeclaration() : null;
		
		hidHolder.visitHidObject(null, new IHidVisitor() {
			
			private ParserPath parserPath;
			
			@Override
			public void setParserPath(ParserPath path) {
				this.parserPath = path;
			}
			
			public boolean visitOperator(HidOperator hidOperator) {
				
				if (designElement instanceof RfNamedElement && hidOperator.hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER)) {
					
					// Lazily compute the implicit net type, comment and data type
					
					if (netType[0] == null) {
						netType[0] = designElement.getDefaultNetType(designElement);
					}
					
					if (addedComment[0] == null) {
						addedComment[0] = RfInstanceHolder.getImplicitComment(netType[0]);
					}
					
					if (type[0] == null) {
						type[0] = RfInstanceHolder.getImplicitDataType(netType[0]);
					}
					
					int offset = hidOperator.getOccurrence().getOffset();
					int line = hidOperator.getOccurrence().getLine();
					
					addImplicitSignalRequests(hidOperator, (RfNamedElement) designElement, declaration, parserPath, project, netType[0], addedComment[0], type[0], offset, line);
				}
				
				// Add HidOperator
				operatorHidHolder.addOpi(hidOperator, parserPath);
				return true;
			}
			
			// Operators inside method call arguments are not visited, while encrypted holders are.
			@Override
			public boolean enterMethodArguments() {
				return false;
			}
			
			@Override
			public boolean enterEncryptedHolder() {
				return true;
			}

			@Override
			public Class<HidOperator> getType() {
				return HidOperator.class;
			}

			@Override
			public boolean visit(IHidObject hidObject) {
				return visitOperator((HidOperator) hidObject);
			}
		});
		
		if(operatorHidHolder.isHidObjectsEmpty() == true) {
			this.setHidHolder(null);
		}
	}
	/**
	 * A tick cast contributes its first right-hand value, so for a connection like T'(sig) the
	 * implicit net request is made for sig. Each HID of the flattened signal gets its own request.
	 */
	private void addImplicitSignalRequests(HidOperator hidOperator, RfNamedElement enclosingDesign, RfDefElement declaration, ParserPath parserPath, RfProject project, String netType, CommentBlock addedComment, DataType type, int offset, int line) {
		
		if (enclosingDesign == null) {
			return;
		}

		IHidObject signal = PortConnectionUtils.getSignal(hidOperator);
		
		if(signal instanceof RfHidOperator && ((RfHidOperator)signal).isTickCast()) {
			signal = ((RfHidOperator)signal).getFirstRHValue();
		}
		
		for (IHid signalHID : HidUtils.flattenToHids(signal, HidFlatteningOption.IMPLICIT_SIGNAL_FLATTEN)) {
			RfInstanceHolder.internalAddImplicitSignalRequest(signalHID, hidOperator, enclosingDesign, declaration, project, parserPath, offset, line, netType, type, addedComment);
		}
	}
	
	/**
	 * Resolution order is the cached transient type, then a predefined gate named by the type,
	 * then binding against all of the project's libraries. When all of these fail,
	 * unresolvedTypeElement is returned rather than null; null comes back only when the instance
	 * has no project.
	 */
	private final IRfNamedElement lookupDesign()
	{
		IRfNamedElement associatedType = internalGetTransientAssociatedType();
				
		if (associatedType != null) {
			return associatedType;
		}
		
		if (associatedType == null) {
			associatedType = getPredefinedGate();
		}
		
		if (associatedType == null) {
			
			RfProject project = getRfProject();
			if (project == null) {
				return null;
			}
			Collection<? extends IRfLibraryElement> allLibraries = project.getLibraries();
			if(allLibraries != null && !allLibraries.isEmpty()){
				ELLiblist boundEnvironment = ELLiblist.of(new ArrayList<>(allLibraries), false);
				
				BindingRuleWrapper bindTarget = ELCore.resolveBinding(this, this.getDataType().getTypeName(null, null), null, boundEnvironment, null,
							this.getEnclosingLibrary(), false);
				
				if(bindTarget != null) {
					associatedType = bindTarget.design;
				}
			}
		}
		
		if(associatedType == null){
			associatedType = ELConstants.unresolvedTypeElement;
		}
		
		return associatedType;
	}
	
	/**
	 * Records in the enclosing scope which names this instance depends on. If unresolved with a
	 * USE configuration rule, that is the first identifier of the rule; if unresolved otherwise,
	 * the raw type name. If resolved, it is the design name (the entity name for an architecture),
	 * plus the type name when it differs. With no design at all, it is the type name.
	 */
	@Override
	public void setDependencies(IRfNamedElement associatedDesign, IRfConfigurationRule configRule)
	{
		// Set reference
		RfNamedElement enclosingScope = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);
		
		if (associatedDesign == ELConstants.unresolvedTypeElement && configRule != null &&
			configRule.getRuleKind() == IRfConfigurationRule.ConfigKind.USE &&
			configRule.list() != null && configRule.list().isEmpty() == false
		){
			
			Identifier identifier = configRule.list().get(0);
			String depName = identifier.getName();
			enclosingScope.addReference(depName);
			enclosingScope.addReferenceToIdentifierName(depName);
		}
		else if (associatedDesign == ELConstants.unresolvedTypeElement) {
			DataType dataType = this.getDataType();
			if (dataType != null) {
				enclosingScope.addReference(dataType.getType());
				enclosingScope.addReferenceToIdentifierName(dataType.getType());
			}
		}
		else if (associatedDesign != null) {
			String name = associatedDesign.getName();

			if(associatedDesign instanceof IRfEntityComplement && ((IRfEntityComplement) associatedDesign).getEntity() != null) {
				name = ((IRfEntityComplement) associatedDesign).getEntity().getName();
			}
			
			enclosingScope.addReference(name);
			enclosingScope.addReferenceToIdentifierName(name);
			
			String typeName = this.getDataType().getTypeName(null, null);
			
			if(typeName != null && typeName.equals(name) == false) {
				enclosingScope.addReference(typeName);
				enclosingScope.addReferenceToIdentifierName(typeName);
			}
		}
		else {
			String typeName = this.getDataType().getTypeName(null, null);
			
			if(typeName != null) {
				enclosingScope.addReference(typeName);
				enclosingScope.addReferenceToIdentifierName(typeName);
			}
		}
	}
	
	/**
	 * Adds this instance as a parent of scopeElement when that element is an RfInstanceHolder;
	 * other scope kinds are ignored.
	 */
	@Override
	public void setParentScope(IRfNamedElement scopeElement) {
		if (scopeElement instanceof RfInstanceHolder) {
			((RfInstanceHolder) scopeElement).addParent(this);
		}
	}
	
	@Override
	public String getSemanticErrorCodeForDuplicate(){
		// The MessageFormat placeholder {1,number,#######} prints the line number without grouping
		// separators.
		return "DUPLICATE_INSTANCE: Duplicate instance ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}
	
	/**
	 * Finds the design this instance instantiates. With a hierarchy path naming this instance, the
	 * elaborated instance at that path decides, which gives the exact specialization. Otherwise an
	 * array instance is wrapped in an RfInstanceList, and a scalar instance is resolved through
	 * lookupDesign and cached.
	 */
	@Override
	public IRfNamedElement getGenericDesign(ElementPath hierarchyPath){
		// If we have a path, use the elaborated instance to determine the exact instantiation
		if(hierarchyPath != null && !hierarchyPath.isEmpty()) {
			// A path whose last name is a different instance falls through to the static lookup
			// below.
			if(hierarchyPath.getName().equals(this.getName())) {
				
				RfProject project = this.getRfProject();
				if(project == null) {
					return null;
				}
				ELManager elaborator = project.getELManager();
				if (elaborator == null) {
					return null;
				}
				// Get matching instance
				ELInstance matchingInstance = elaborator.getInstanceOrLookup(hierarchyPath);
				if(matchingInstance == null) {
					return null;
				}

				IRfNamedElement matchingDesign = matchingInstance.getNamedElement(false);
				
				if(matchingDesign instanceof ErrorDesignElement.SubInstanceCopyDesignElement) {
					// Sub-instance of a bad instance: use the design of the original instance
					ELInstance badOne = elaborator.getInstanceOrLookup(((ErrorDesignElement.SubInstanceCopyDesignElement) matchingDesign).getOriginalPath());
					matchingDesign = badOne != null ? badOne.getNamedElement(false) : matchingDesign;
				}
				
				// The elaborated element is converted back to its generic design, and the
				// unresolved sentinel is reported as null.
				matchingDesign = DesignUtils.toGenericDesignElement(matchingDesign); 
				
				if(matchingDesign == ELConstants.unresolvedTypeElement) {
					matchingDesign = null;
				}
				return matchingDesign;
			}
		}
		
		DataType instanceType = this.getDataType();
		
		// The list gets a full copy with no dimension removed; RfInstanceList.getAssociatedType
		// strips one dimension per call.
		if (instanceType!= null && instanceType.isArray())
		{
			// Use a copy of the associated data type

			DataType copy = new DataType(instanceType.fType, instanceType.fNetType, instanceType.fDiscipline,
					instanceType.fPackageScope, instanceType.fInnerClassesInfo, instanceType.fOrderedParamAssignments,
					instanceType.fNamedParamAssignments, instanceType.fSign,
					instanceType.fPackedDimension, instanceType.fUnpackedDimension,
					instanceType.fParamValuesHolder);

			RfListType ret = new RfInstanceList(instanceType.getTypeName("logic", null), copy);
			ret.setEnclosingScope(getEnclosingScope());
			return ret;
		}
		
		IRfNamedElement instanceDesign = lookupDesign();
		internalSetTransientAssociatedType(instanceDesign);
		return instanceDesign == ELConstants.unresolvedTypeElement ? null : instanceDesign;
	}
	
	/**
	 * Chooses the design a type name binds to across libraries, in this order. First, a match in
	 * the searched libraries, where the explicit library (same object or same lower-case name)
	 * takes precedence. Next, the explicit library itself as a last resort when it was not among
	 * them. Then the default libraries, for one tool compatibility setting only. Finally, the
	 * mixed-language parent project. strictBinding selects search mode 9 instead of 1.
	 */
	@Override
	public BindingRuleWrapper elaborateBinding(String name, ElementPath parentPath, 
			List<IRfLibraryElement> libraries, boolean followDefault, List<IRfLibraryElement> defaultLibraries,
			IRfLibraryElement explicitLibrary, boolean strictBinding) {
		
		int searchMode = !strictBinding ? 1 : 9;
		
		boolean hasDefaultLibraries = defaultLibraries != null && (false == defaultLibraries.isEmpty());
		
		IRfDesignElement alternative = null;
		
		boolean followAltLibResolutionLastResort=true;
				
		for (IRfLibraryElement library : libraries) {
			if (library == null) {
				continue;
			}
			boolean predefinedLibs = hasDefaultLibraries == false || alternative == null;
			// Without default libraries, predefinedLibs is always true. So when the explicit
			// library is the same object, the design from getInstantiatedDesign replaces one found
			// earlier in another library. With default libraries, the explicit library is
			// consulted only while nothing has been found.
			if(predefinedLibs && explicitLibrary!=null && (library == explicitLibrary || library.getLowerCaseName().equals(explicitLibrary.getLowerCaseName()))){
				if(library == explicitLibrary){
					IRfDesignElement instantiatedDesign = getInstantiatedDesign();
					if(instantiatedDesign!=null){
						alternative = instantiatedDesign;
					}
				}
				else{
					if(alternative == null){
						IRfDesignElement designWithPrefix = library.getDesignWithPrefix(name, searchMode);
						if(designWithPrefix!=null){
							alternative = designWithPrefix;
						}	
					}
				}
				// Finding the explicit library in the list disables the last-resort lookup below.
				followAltLibResolutionLastResort=false;
			}
			else{
				if(alternative == null){
					alternative = library.getDesignWithPrefix(name, searchMode);
				}
			}
		}
		
		if(alternative==null && followAltLibResolutionLastResort && explicitLibrary!=null){
			IRfDesignElement designWithPrefix = explicitLibrary.getDesignWithPrefix(name, searchMode);
			if(designWithPrefix!=null){
				alternative = designWithPrefix;
				return BindingRuleWrapper.fromDesign(alternative);	
			}
		}
		
		RfProject project = this.getRfProject();
		
		if(project == null){
			return null;
		}
		
		// Default libraries are searched only under this ToolCompat value, skipping the explicit
		// library; the first match wins.
		if(alternative == null && followDefault==true && defaultLibraries!=null && !defaultLibraries.isEmpty() && project.getToolCompat() == IBuildConfigParserConstants.ToolCompat.IUS_IRUN){
			for(IRfLibraryElement library : defaultLibraries){
				if(library == explicitLibrary){
					continue;
				}
				IRfDesignElement designWithPrefix = library.getDesignWithPrefix(name, searchMode);
				if(designWithPrefix!=null){
					alternative = designWithPrefix;
					break;
				}
			}
		}
		
		if(alternative != null){
			return BindingRuleWrapper.fromDesign(alternative);
		}
		
		// The last fallback is the mixed-language parent project's design lookup, in mode 9.
		IRfDesignElement mixedLangDesign = project.getMixedLangProjectParent().getDesignWithPrefix(project, name, 9);
		if (mixedLangDesign instanceof IRfDesignElement) {
			return BindingRuleWrapper.fromDesign(mixedLangDesign);
		}
		
		return null;
	}
	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int prefixMode) {
		RfNamedElement enclosingScope = this.getEnclosingScope();
		if(enclosingScope != null){
			return enclosingScope.getDesignWithPrefix(prefix, prefixMode);
		}
		
		return null;
	}
	@Override
	public Image getImage() {
		// The icon follows the generic design, so array instances get the icon chosen for an
		// RfInstanceList.
		IRfNamedElement associatedType = getGenericDesign(null);
		return DesignUtils.getDesignImage(associatedType);
	}
	@Override
	public boolean isArray() {
		DataType dataType = getDataType();
		return dataType!=null && dataType.isArray();
	}
	/**
	 * Evaluates each unpacked dimension with the given parameter values. A range such as [0:W-1]
	 * with W = 8 gives ofRange(0, 7), and a single size such as [4] gives ofExpression(4). If any
	 * dimension is not a number, has no range object, or has more than one right-hand index, the
	 * whole result is null.
	 */
	@Override
	public List<ELDimension> elaborateArrayRange(ELParamValues parameters, ELManager manager) {
		DataType d = getDataType();
		if(d==null){
			return null;
		}
		if(d.isArray()==false){
			return null;
		}
		List<IndexType> unpacked = d.getUnpackedDimension();
		if(unpacked==null || unpacked.isEmpty()){
			return null;
		}
		List<ELDimension> concrete = new ArrayList<ELDimension>(unpacked.size());
		ELParamValuesHidEvaluator paramValuesHidEvaluator = parameters.createHidEvaluator(this.getEnclosingScope(), null, manager);
		IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.GENERATE_BLOCK, this, null, false, manager);
		BitVectorContext cxt = BitVectorContext.forNumber(VlogBitVector.ZERO_32, this);
		for(IndexType idx : unpacked){
			IHidObject rangeObject = idx.getRangeObject();
			if(HidUtils.isOperator(rangeObject) && ((HidOperator)rangeObject).isRangeOrPartSelect()){
				HidOperator hidOper = (HidOperator)rangeObject;
				IELParamValue val = XUtils.getSelectProxy(ELUtils.evaluateHidObject(hidOper.getLHValue(), paramValuesHidEvaluator, cxt, guardian));
				if(val instanceof ELParamValues.ParamValueNumber == false){
					// Not a number, the range cannot be computed
					return null;
				}
				ListContainer<IHidObject> rh = hidOper.getRHValues();
				if(rh.size()!=1){
					return null;
				}
				IHidObject rhFirstIndex = rh.get(0);
				IELParamValue rhValue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(rhFirstIndex, paramValuesHidEvaluator, cxt, guardian));
				if(rhValue instanceof ELParamValues.ParamValueNumber == false){
					// Not a number, the range cannot be computed
					return null;
				}
				ELDimension dim = ELDimension.ofRange(val.getIntValue(), rhValue.getIntValue());
				concrete.add(dim);
			}
			else if(rangeObject==null){
				return null;
			}
			else{
				IELParamValue val = XUtils.getSelectProxy(ELUtils.evaluateHidObject(rangeObject, paramValuesHidEvaluator, cxt, guardian));
				if(val instanceof ELParamValues.ParamValueNumber == false){
					// Not a number, the range cannot be computed
					return null;
				}
				ELDimension dim = ELDimension.ofExpression(val.getIntValue());
				concrete.add(dim);
			}
		}
		return concrete;
	}
	
	@Override public IRfPredefinedGate getPredefinedGate() {
		DataType instanceType = this.getDataType();
		// The type name is looked up in the predefined gate table. The result is null when the
		// name is not in the table or there is no data type.
		return instanceType != null ? RfPredefinedGate.PREDEFINED_GATES.get(instanceType.getType()) : null;
	}
	/**
	 * Plain instances use their name as is; RfBindInstance appends the target marker and its
	 * targets.
	 */
	@Override public String getCustomName() {
		return getName();
	}
	@Override public String elementPathName() {
		return getCustomName();
	}
	
	/**
	 * Reverses the bind custom name: c@ts:top gives c. A name without the marker, or with the
	 * marker at position 0, is returned whole.
	 */
	public static String getSimpleName(String instanceName) {
		int atIndex = instanceName.indexOf(TARGET_SCOPE_MARKER);
		return atIndex > 0 ? instanceName.substring(0, atIndex) : instanceName;
	}
	/**
	 * True when any port connection is positional, whether connected or left empty.
	 */
	public boolean hasOrderedConnections() {
		List<IHidOperator> ports = PortConnectionOperatorVisitor.getPortConnections(this, true);
		
		if (ports == null || ports.isEmpty()) {
			return false;
		}
		
		for (IHidOperator opi : ports) {
			if (PortConnectionUtils.isOrderedConnected(opi) || PortConnectionUtils.isOrderedUnconnected(opi)) {
				return true;
			}
		}
	
		return false;
	}
	
	public boolean hasDotStarConnection() {
		return this.hasDotStarConnection(false);
	}
	
	/**
	 * With detectImplicits, implicit .name connections also count as a .* style connection.
	 */
	public boolean hasDotStarConnection(boolean detectImplicits) {
		List<IHidOperator> ports = PortConnectionOperatorVisitor.getPortConnections(this, true);
		if ( ports == null || ports.isEmpty()) {
			return false;
		}
		
		for (IHidOperator opi : ports) {
			if (PortConnectionUtils.isDotStarConnected(opi) == true) {
				return true;
			}
			if (detectImplicits && PortConnectionUtils.isImplicitNamedConnected(opi)) {
				return true;
			}
		}
		
		return false;
	}
	@Override
	public ElementKind getKind() {
		return ElementKind.VLOG_INSTANCE;
	}
	@Override
	protected final RfHidHolder internalGetHidHolder() {
		return hidHolder;
	}
	@Override
	protected final void internalSetHidHolder(RfHidHolder hidHolder) {
		this.hidHolder = hidHolder;
	}
	
	/**
	 * The holder is kept in this class and is transient, so it is not serialized with the
	 * instance.
	 */
	transient private RfHidHolder hidHolder;
	private static final long serialVersionUID = 2L;
	
	/**
	 * Mixes the superclass hash with each enclosing scope's class and custom name, innermost
	 * first, up to the project, computing hash = 31 * hash + segmentHash per level. Same-named
	 * instances in different designs thus usually hash apart. Equality stays with the superclass,
	 * so instances it treats as equal must share their enclosing chain for their hashes to agree.
	 */
	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		RfNamedElement scope = getEnclosingScope();
		
		while(scope!=null && scope instanceof RfProject==false){
			int segHash = RfElementPath.segmentHashCode(scope.getCustomClass(), scope.getCustomName());
			hash = 31*hash + segHash;
			scope = scope.getEnclosingScope();
		}
		
		return hash;
	}
	
	@Override
	public boolean equals(Object obj){
		return super.equals(obj);
	}
	
	/**
	 * Returns the same constant for every instance, independent of its type or parameters.
	 */
	@Override
	public int getInducedParametricDependencyValue() {
		return 15;
	}
}
