/*
 * Gives a reflection element a declared data type and resolves it. internalResolveType looks up
 * the type named by the DataType, caches it in transientType, and reports usage-before-declaration
 * and undeclared-name problems to the project. For instance-like elements,
 * resolvePortAndGenericMaps checks the port and generic associations against the resolved design,
 * computing associations and reporting missing, duplicate, unknown or undriven connections.
 * internalGetDataTypeBitVectorContext turns a type and its index constraints into a bit-vector,
 * array or record context by peeling subtypes and array levels and evaluating each range.
 * RfUnresolvedInfo stands in for a type that could not be resolved, carrying the name, an index
 * code and an offset for error messages; getAssociatedType hides it as null.
 */
package ro.evvono.vhdldt.model.reflection;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.UnpackedStructContext;
import ro.evvono.dvt.utils.VhdlEnum;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vhdldt.model.reflection.semantic.extension.IRfHidImplicitLayer;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SAggregateOperation;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

/**
 * A RfElement that has an associated type.
 */
public abstract class RfAssociatedType extends RfNamedElement implements IRfAssociatedType {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the associated type information (type name and constraints).
	 */
	protected DataType associatedDataType;
	
	/*
	 * The resolved associated type; an RfUnresolvedInfo when the type name could not be resolved.
	 */
	protected transient IRfNamedElement transientType;
	/**
	 * Kind of reference this element makes, such as component, entity, configuration or unknown;
	 * internalResolveType uses it to pick the wording of the error for an unresolved name.
	 */
	protected IRfAssociatedType.AssocTypeKind associatedTypeKind;
	
	/**
	 * Stores only the data type and kind; the resolved type stays null until internalResolveType
	 * or setAssociatedType fills it.
	 */
	protected RfAssociatedType(String name, DataType dataType, AssocTypeKind associatedTypeKind) {
		super(name);
		this.associatedDataType = dataType;
		this.associatedTypeKind = associatedTypeKind;
	}
	
	/**
	 * Re-initializes an existing instance with the same assignments the constructor makes, after
	 * the inherited init has set the name.
	 */
	public void init(String name, DataType dataType, AssocTypeKind associatedTypeKind) {
		super.init(name);
		this.associatedDataType = dataType;
		this.associatedTypeKind = associatedTypeKind;
	}
	
	/** @inheritDoc */
	@Override
	public DataType getDataType() {
		return associatedDataType;
	}
	
	/**
	 * Returns the range text of the data type, or an empty string when there is no data type or it
	 * has no range, so callers never receive null.
	 */
	public String getRange() {
		if(associatedDataType == null)
			return "";
		String range = associatedDataType.getRange();
		return range != null ? range : "";
	}

	/** @inheritDoc */
	@Override
	public AssocTypeKind getAssociatedTypeKind() {
		return associatedTypeKind;
	}
	
	/** @inheritDoc */
	@Override
	public String getAssociatedTypeName() {
		if(associatedDataType == null)
			return "";
		// Only the last chunk of a dotted type name is returned; for example, chunks lib, pkg and
		// word give word. A null data type or null chunk list yields an empty string.
		List<DataTypeChunk> typeName = associatedDataType.getTypeName();
		if(typeName == null)
			return "";
		String name = typeName.get(typeName.size() - 1).name;
		// A name starting with this fixed prefix is returned without it; the 12 characters removed
		// are exactly the length of the prefix literal.
		if(name.startsWith("DVT81b441bd_"))
			name = name.substring(12);
		return name;
	}
	
	/** @inheritDoc */
	@Override 
	public IRfNamedElement getAssociatedType() {
		// An RfUnresolvedInfo placeholder is reported as null, so callers see either a real
		// element or nothing; getResolvedType with lightResolution is the path that can return the
		// placeholder itself.
		return transientType instanceof RfUnresolvedInfo ? null : transientType;
	}
	
	public void setAssociatedType(IRfNamedElement type) {
		this.transientType = type;
	}
	
	@Override
	public IRfNamedElement getResolvedType(boolean lightResolution) {
		IRfNamedElement type = getAssociatedType();
		// With lightResolution and no usable type, resolution runs on demand; unlike the plain
		// getter, the returned transientType can then be an RfUnresolvedInfo. Without a project
		// the result is null.
		if(lightResolution && type == null) {
			RfProject project = getRfProject();
			if(project == null)
				return null;
			// A fresh ConfigInfo is built from the project and the enclosing library;
			// reportProblems is false, so this lazy path adds no semantic errors.
			internalResolveType(new ConfigInfo(false, project, getEnclosingLibrary(), false, IBuildConfigParserConstants.ToolCompat.DVT), project, false, true, true);
			return transientType;
		}
		return type;
	}
	
	@Override
	public IRfNamedElement getAssociatedTypeWithGenericMap(Map<String, IRfNamedElement> map) {
		// The generic map is not consulted; the result is the same as getAssociatedType.
		return getAssociatedType();
	}

	/**
	 * Clears any associated types
	 */
	@Override
	protected void clearAssociatedTypes() {
		// Only the cached resolved type is dropped; the declared DataType stays, so the type can
		// be computed again from it.
		transientType = null;
		super.clearAssociatedTypes();
	}

	@Override
	protected void resolveTypes(ConfigInfo configInfo, RfProject rfProject, boolean computeDependencies, boolean computeErrors, boolean forceTypeRefs, Set<Class<? extends IRfScopeElement>> resolvers) {
		// This element's own type is resolved before the inherited resolution runs.
		internalResolveType(configInfo, rfProject, computeDependencies, computeErrors, forceTypeRefs);
		
		super.resolveTypes(configInfo, rfProject, computeDependencies, computeErrors, forceTypeRefs, resolvers);
	}
	
	/**
	 * Resolves the associated type of this element and stores it in transientType.
	 * When reportProblems is set, usages before declaration and unresolved types are reported.
	 */
	@SuppressWarnings("boxing")
	protected void internalResolveType(ConfigInfo configInfo, RfProject rfProject, boolean reportProblems, boolean saveDependenciesToProject, boolean addReferenceToUnknown) {
		// Any exception thrown while resolving is logged and swallowed; transientType then holds
		// whatever was last assigned before the failure.
		try {
			if(associatedDataType == null)
				return;
			// Nothing is resolved for an element without a data type or with an empty type name,
			// and transientType keeps its previous value.
			List<DataTypeChunk> typeName = associatedDataType.getTypeName();
			if(typeName == null || typeName.isEmpty())
				return;
			// The enclosing scope collects the record, access and list types used here. This first
			// check sees the type left by an earlier resolution; the matching check after
			// resolution sees the new one.
			RfNamedElement scope = getEnclosingScope();
			
			// Force computing the dependency for record type elements
			if(transientType instanceof RfListType || (transientType instanceof RfType && (((RfType)transientType).isRecord() || ((RfType)transientType).isAccess())))
				scope.addUsedRecordType((RfType) transientType);
						
			// add reference to external
			configInfo.addReference(associatedDataType);
			configInfo.addReferenceToIdentifierName(associatedDataType);
			
			// The result replaces the cached type. It may be a real element, an RfUnresolvedInfo
			// carrying the failed name and an index code, or null; the code below handles all
			// three.
			this.transientType = internalComputeAssociatedType(associatedDataType, associatedTypeKind, true);
			
			IRfDefElement refDef = this.getDeclaration();
			// True only when this element is not predefined, has a declaration, and is not a
			// configuration rule, and the resolved element is not predefined and is not declared
			// before this one.
			boolean declaredAfter = 
					!isPredefined()
					&&	refDef != null && transientType instanceof RfNamedElement && 
					!(this instanceof RfConfigurationRule) && !transientType.isPredefined() 
					&& !((RfNamedElement)transientType).isDeclaredBefore(null, this);
			// The usage-before-declaration error also needs problem reporting on, the project's
			// def-before-use check enabled for this pair, and a recorded usage-before-declaration
			// definition, whose line and path appear in the message.
			if(reportProblems && declaredAfter && refDef != null && RfProject.isEnableDefBeforeUseCheck(this, this.transientType, rfProject)) {
								
				IRfDefElement invalidUsageDef = RfProject.getUsageBeforeDeclaration(transientType);
				if (invalidUsageDef != null) {
					rfProject.addSemanticError(1, 
							"USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n" +
							"    at line {2,number,#######} in {3}", 
							this.getLibPkgScope(), refDef.getStartOffset(), refDef.getStartOffset() + getName().length(), 	null,
							refDef.getStartLine(),
							refDef.getParserPath(),
							RfKind.of(transientType).getCapitalizedName(), transientType.getName(), invalidUsageDef.getStartLine(), invalidUsageDef.getParserPath());
				}
			}
			
			// Force computing the dependency for record type elements
			if(transientType instanceof RfListType || (transientType instanceof RfType && (((RfType)transientType).isRecord() || ((RfType)transientType).isAccess())))
				scope.addUsedRecordType((RfType) transientType);
						
			// From here the type is missing or unresolved. Nothing is reported for an element
			// without a declaration or declaration file, or for one declared in a predefined path.
			if(reportProblems && (transientType == null || transientType instanceof RfUnresolvedInfo)) { // transientType must be null or Unresolved
				if(refDef == null || refDef.getDefFile() == null)
					return;
				
				ParserPath path = refDef.getParserPath();
				if(RfProject.isPredefined(path))
					return; 
				String text = "NON_EXISTING_TYPE: Non existing type ''{0}''";
				int code = -1;
				if(transientType instanceof RfUnresolvedInfo) {
					RfUnresolvedInfo info = (RfUnresolvedInfo) transientType;
					code = info.getIndex();
				}
				// The first matching rule picks the message. Index code 0 on a multi-chunk name,
				// or an unknown kind, gives UNDECLARED_IDENTIFIER; for example, lib.pkg.t with
				// code 0 reports the identifier. The architecture code comes next, then the
				// component, entity and configuration kinds; anything else keeps
				// NON_EXISTING_TYPE.
				if(code == 0 && typeName.size() > 1 || associatedTypeKind == AssocTypeKind.ASSOC_UNKNOWN) {
					text = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared";
				} else if (code == RfUnresolvedInfo.UNDECLARED_ARCHITECTURE) {
					text = "UNDECLARED_ARCHITECTURE: Architecture ''{0}'' is not declared";
				} else if (associatedTypeKind == AssocTypeKind.ASSOC_COMPONENT) {
					text = "UNDECLARED_COMPONENT: Component ''{0}'' is not declared";
				} else if (associatedTypeKind == AssocTypeKind.ASSOC_ENTITY) {
					text = "UNDECLARED_ENTITY: Entity ''{0}'' is not declared";
				} else if (associatedTypeKind == AssocTypeKind.ASSOC_CONFIGURATION) {
					text = "UNDECLARED_CONFIGURATION: Configuration ''{0}'' is not declared";
				}
				
				// A name of at least two chunks whose last chunk is 'subtype, in any case, is a
				// type attribute; its whole text is reported instead of the unresolved name.
				boolean isTypeattribute = typeName.size() >= 2 && "'subtype".equalsIgnoreCase(typeName.get(typeName.size() - 1).name);
				String stringValue = null;
				
				if(transientType instanceof RfUnresolvedInfo) {
					RfUnresolvedInfo info = (RfUnresolvedInfo) transientType;
					stringValue = info.getName();
				}
				
				// The reported name is the type attribute text if there is one. Otherwise it is
				// the placeholder's name, falling back to the full data type name when that is
				// null or empty.
				if (isTypeattribute) {
					// Chunks are joined with dots except before the last one, so a, b, 'subtype
					// becomes a.b'subtype and sig, 'subtype becomes sig'subtype.
					StringBuilder builder = new StringBuilder();
					for(int i=0; typeName != null && i < typeName.size(); i++) {
						builder.append(typeName.get(i).name);
						if(i < typeName.size()-2)
							builder.append(".");
					}
					stringValue = builder.toString();
				} else if(stringValue == null || stringValue.isEmpty())
					stringValue = DataType.getFullTypeName(associatedDataType, true);
				
				// Quick-fix data sent with the error: the name to act on and a fixed kind code.
				Map<String, Object> quickFixIds = new HashMap<String, Object>(4);
				quickFixIds.put("QUICKFIX_ELEMENT_NAME", stringValue);
				quickFixIds.put("QUICKFIX_KIND", 10);

				// The error span starts at the placeholder's own offset when there is one,
				// otherwise at the data type's offset; a type attribute starts at its first chunk
				// instead. The span covers the reported name, so offset 120 with the name
				// sig'subtype gives 120 to 131.
				int offsetStart = (transientType instanceof RfUnresolvedInfo ? ((RfUnresolvedInfo)transientType).getOffset() : associatedDataType.getOffset());
				int offsetEnd = -1;
				
				if (isTypeattribute) {
					offsetStart = typeName.get(0).offset;
					offsetEnd = offsetStart + stringValue.length();
				} else {
					offsetStart = transientType instanceof RfUnresolvedInfo ? ((RfUnresolvedInfo) transientType).getOffset() : associatedDataType.getOffset();
					offsetEnd = offsetStart + stringValue.length();
				}
				// Severity 1, as for every error this class reports except the non-input
				// missing-port ones.
				rfProject.addSemanticError(1, text, getLibPkgScope(), offsetStart, offsetEnd, quickFixIds,
							refDef.getStartLine(), path, stringValue);
			}
			
			// Only a resolved element's name is recorded as a reference in the configuration info.
			if(!(transientType instanceof RfUnresolvedInfo) && transientType != null)
				configInfo.addReference(transientType.getName());
		} catch(Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	} // end internalResolveType

	
	/** 
	 * Checks the port and generic associations of this element against the resolved design.
	 * <pre>
	 * Detects:
	 * - not in the list of ports
	 * - missing/multiple port connections
	 * - undriven input ports
	 * - invalid generic associations
	 */
	@Override
	protected void resolvePortAndGenericMaps(ConfigInfo ci, boolean ignoreAssocForGui, boolean computeErrors) {
		// Without a resolved design there is nothing to check the associations against, so no
		// checks run and no associations are computed.
		IRfDesignElement design = ELUtils.getResolvedDesign(this);
		if(design == null)
			return;
		
		// References to formal names are recorded on the closest type-container scope, not on this
		// element.
		IRfNamedElement refScope = getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
		// Associations are computed only when the GUI does not ask to ignore them; ports are
		// checked before generics.
		checkPortConnections2(design, computeErrors, !ignoreAssocForGui, refScope, ci);
		checkParameterAssociations(design, computeErrors, !ignoreAssocForGui, refScope, (BaseConfigInfo) ci);
	} // end resolvePortAndGenericMaps
	
	/**
	 * Checks the port connections of this element against the local ports of the design.
	 */
	private void checkPortConnections2(IRfDesignElement design, boolean computeErrors, boolean markAssociation, IRfNamedElement refScope, ConfigInfo ci) {
		RfProject rfProject = getRfProject();
		if(rfProject == null)
			return;
		// Each wrapper carries one connection operator. A null list is treated as no connections,
		// which leads to the missing-port checks after the loop.
		List<HidOperatorWrapper> portConnections = HidOperatorVisitorWithPaths.getHidOperators(this, ELConstants.portConnectionQualifiers, true, false);
		if(portConnections == null)
			portConnections = Collections.emptyList();
		
		List<? extends IRfPortElement> ports = design.getLocalPortsNoAliases();
		if(ports == null)
			ports = Collections.emptyList();
				
		// This one is added because port connections can be in any order
		// key is port name
		Map<String, IRfPortElement> portsMap = new LinkedHashMap<>(ports.size());
		// Keys are lower-case, so named formals match regardless of case. The map keeps
		// declaration order, which sets the order of names in the missing-port message.
		for(IRfPortElement port : ports) {
			port.getName();
			String portName = port.getLowerCaseName();
			portsMap.put(portName, port);
			// add default mapping name for implicit association
			refScope.addReferenceToIdentifierName(portName);
		}
		
		// This one will be used to keep trace of the ports that are connected in case of port connection in any order
		Set<String> remPorts = new LinkedHashSet<String>(portsMap.keySet());
		
		// index counts every connection, positional or named, and selects the port for a
		// positional one; orderedConns counts only positional connections, for the count check
		// after the loop.
		int index = -1, orderedConns = 0;
		RfFileDef defFile = getFile();
		ParserPath defContext = defFile != null ? defFile.getParserPath() : null;
		for(HidOperatorWrapper connectionHid : portConnections) {
			++index;
			HidOperator connection = connectionHid.hidObject;
			
			// A positional connection binds to the port at the same position. One beyond the last
			// port is skipped here and caught by the count check.
			if(PortConnectionUtils.isOrdered(connection)) {
				++orderedConns;				
				if(index >= ports.size())
					continue;
				IRfPortElement ordPort = ports.get(index);
				String portName = ordPort.getName();
				if(portName == null || portName.isEmpty())
					continue;
				
				remPorts.remove(ordPort.getLowerCaseName());

				if(markAssociation)
					SEvaluator.INSTANCE.calculateAssociation(ci, computeErrors, connection, ordPort, defContext, getHidHolder());
				// An input left unconnected is reported only when the port has no non-empty
				// default value.
				if(ordPort.isInput() && PortConnectionUtils.isUnconnected(connection)) {
					// accept the case if a default value exists on the port
					String initVal = ordPort.getInitialValue(false);
					if(initVal == null || initVal.isEmpty())
						reportUndrivenInput(connection, ordPort, defContext, false, rfProject, computeErrors);
				}
			} else {
				// For a named connection, the formal's hid is taken from the connection; a
				// connection without one is ignored.
				IHid ref = PortConnectionUtils.getPortHid(connection);
				if(ref == null) {
					continue;
				} else {	
					// a whole port as formal (d =>), not a slice or element of it
					boolean whole = connection.getLHValue() instanceof Hid && !((Hid) connection.getLHValue()).hasAccesses()
							&& ref.getParentHid() == null;
					// go up to the top-most port reference below the root
					IHid parent = null;
					// The climb stops at the hid whose parent has no parent of its own. For a
					// chain r, a, b, c starting at c it ends at a, so slices and members count
					// against their whole port.
					while((parent = ref.getParentHid()) != null) {
						if(parent.getParentHid() != null) {
							ref = parent;
						} else {
							break;
						}
					}
					
					String name = ref.getName();
					if(name == null || name.isEmpty()) {
						continue;
					}
					
					name = name.toLowerCase(); 
					// Set.remove returns false when the name was already removed, so a second
					// connection to the same port sets connectedBefore.
					boolean connectedBefore = !remPorts.remove(name);
					
					// the formal's hid is resolved only in configuration rules: elsewhere the port
					// is found by name, as the generics are, and the hid resolved to it
					IRfNamedElement elm = ref.getElement();
					// The lookup uses the lower-cased name; a port found this way is stored on the
					// hid, so the hid resolves to it from then on.
					if(elm == null && (elm = design.getPortWithPrefix(name, 9)) != null && ref instanceof Hid)
						((Hid) ref).setElement(elm);
					// An unresolved formal is recorded as a reference, and reported when the
					// design has no port of its name.
					if(elm == null) {
						refScope.addReferenceToIdentifierName(name);
						// The error needs errors on and no port of that name in the design, and
						// spans the formal's name from its occurrence offset; the reference is
						// recorded either way.
						if(computeErrors && design.getPortWithPrefix(name, 9) == null) {
							int offsetStart = ref.getOccurrence().getOffset();
							rfProject.addSemanticError(1, "NOT_IN_LIST_OF_PORTS: ''{0}'' not in the list of ''{1}'' ports",
									getLibPkgScope(), offsetStart, offsetStart + name.length(), null,
									PortConnectionUtils.getLine(connection), defContext,
									ref.getName(), design.getName());
						}
						continue;
					}
					
					// Only a port element is a valid formal; any other resolved element falls
					// through to the not-in-list error below.
					if (elm instanceof IRfPortElement) {
						
						IRfPortElement port = (IRfPortElement) elm;
						// A whole port connected before (or a port reached through an alias) is
						// reported as a duplicate connection.
						if(port.isUnderAlias() || whole && connectedBefore) {
							// Partial connections, such as slices of a port already connected, are
							// not flagged; only a repeated whole-port connection or any formal
							// reached through an alias is.
							int offsetStart = PortConnectionUtils.getOffset(connection);
							int offsetEnd = offsetStart + name.length();
							Map<String, Object> quickFixIds = new HashMap<String, Object>(4);
							quickFixIds.put("QUICKFIX_ELEMENT_NAME", name);
							quickFixIds.put("QUICKFIX_KIND", 43);
							rfProject.addSemanticError(1, "MULTIPLE_PORT_CONNECTIONS: Multiple connections to port ''{0}''",
									getLibPkgScope(), offsetStart, offsetEnd, quickFixIds,
									PortConnectionUtils.getLine(connection), defContext, name);
						}
						
						if(markAssociation)
							SEvaluator.INSTANCE.calculateAssociation(ci, computeErrors, connection, elm, defContext, getHidHolder());
						
						if(port.isInput() && PortConnectionUtils.isUnconnected(connection)) {
							// accept the case if a default value exists on the port
							String initVal = port.getInitialValue(false);
							if(initVal == null || initVal.isEmpty())
								reportUndrivenInput(connection, port, defContext, true, rfProject, computeErrors);
						}
					} else {
						// For a formal resolved to a non-port element, the name is recorded and,
						// with errors on, reported with a two-character span and a quick-fix
						// carrying this element's path.
						refScope.addReferenceToIdentifierName(name);
						
						int offsetStart = PortConnectionUtils.getOffset(connection);
						int offsetEnd = offsetStart + 2;
						int line = PortConnectionUtils.getLine(connection);
						
						Map<String, Object> quickFixIds = new HashMap<String, Object>(4);
						quickFixIds.put("QUICKFIX_ELEMENT_NAME", name);
						quickFixIds.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
						quickFixIds.put("QUICKFIX_KIND", 44);
						if(computeErrors)
							rfProject.addSemanticError(1, "NOT_IN_LIST_OF_PORTS: ''{0}'' not in the list of ''{1}'' ports",
									getLibPkgScope(), offsetStart, offsetEnd, quickFixIds,
									line, defContext,
									elm.getName(), design.getName());
					}
				}
			}
		} // end while
		
		// When at least as many connections as ports were given and every port was reached, the
		// only possible error is too many purely positional connections; for example, 3 ports and
		// 4 positional connections give "Expected 3 port connections, found 4". A configuration
		// rule with no connections at all is handed to its implicit port check instead.
		int passedNrOfConns = portConnections.size();
		int expectedNrOfConns = ports.size();
		if(passedNrOfConns >= expectedNrOfConns && remPorts.isEmpty()) {
			if(orderedConns == passedNrOfConns && passedNrOfConns > expectedNrOfConns) {
				if(!computeErrors)
					return;
				// if all are ordered and there are more port connections that expected, raise this error
				int startOffset = getStartOffset();
				int endOffset = startOffset + (getName() != null ? getName().length() : 1);
				int line = getLine();
				
				Map<String, Object> quickFixIds = new HashMap<String, Object>(4);
				quickFixIds.put("QUICKFIX_ELEMENT_NAME", Integer.toString(expectedNrOfConns));
				quickFixIds.put("QUICKFIX_KIND", 17);

				rfProject.addSemanticError(1, "NOF_PORT_CONNECTIONS: Expected {0} port connections, found {1}",
						getLibPkgScope(), startOffset, endOffset, quickFixIds,
						line, defContext, expectedNrOfConns, passedNrOfConns);
			}
			return; // no missing ports and dupes
		} else if (passedNrOfConns == 0 && this instanceof RfConfigurationRule) {
			((RfConfigurationRule) this).checkImplicitPortConnections(design, portsMap, defContext, computeErrors, rfProject);
			return;
		}
		
		if (!computeErrors)
			return;
		
		// Each mode list holds at most four port names followed by an ellipsis. When the counter
		// reaches 4 it adds "..." and moves to 5, after which later ports of that mode are
		// skipped, so six missing inputs a to f give a, b, c, d, ...
		int maxNameCount = 4; // limit the number of port names to add in the error message
		int inputCount = 0, outputCount = 0, ioCount = 0, linkageCount = 0, bufferCount = 0;
		StringJoiner portsListIn = new StringJoiner(", "), portsListOut = new StringJoiner(", "), portsListIn_out = new StringJoiner(", "),
				portsListLinkage = new StringJoiner(", "), portsListBuffer = new StringJoiner(", ");
		String portName = null;
		
		for(Iterator<String> it=remPorts.iterator(); it.hasNext();) {
			// Unconnected ports are listed unless they have any initial value; a name missing from
			// the map is ignored.
			IRfPortElement ordPort = portsMap.get(it.next());
			if(ordPort == null)
				continue;
			// allow missing port if default value is present
			if(ordPort.getInitialValue(true) != null)
				continue;
			portName = ordPort.getName();
			// Modes are tested in the order input, output, inout, linkage, buffer; a port matching
			// none of them is listed with the inputs.
			if(ordPort.isInput()) {
				// add up to maxNameCount port names to the inputs
				if(inputCount <= maxNameCount) {
					portsListIn.add(inputCount ++ == maxNameCount ? "..." : portName);
				}
			} else if(ordPort.isOutput()) {
				// add up to maxNameCount port names to the outputs
				if(outputCount <= maxNameCount) {
					portsListOut.add(outputCount ++ == maxNameCount ? "..." : portName);
				}
			} else if(ordPort.isInout()) {
				// add up to maxNameCount port names to the inouts
				if(ioCount <= maxNameCount) {
					portsListIn_out.add(ioCount ++ == maxNameCount ? "..." : portName);
				}
			} else if(ordPort.isLinkage()) {
				// add up to maxNameCount port names to the linkages
				if(linkageCount <= maxNameCount) {
					portsListLinkage.add(linkageCount ++ == maxNameCount ? "..." : portName);
				}
			} else if(ordPort.isBuffer()) {
				// add up to maxNameCount port names to the buffers
				if(bufferCount <= maxNameCount) {
					portsListBuffer.add(bufferCount ++ == maxNameCount ? "..." : portName);
				}
			} else {
				// add to input list by default
				if(inputCount <= maxNameCount) {
					portsListIn.add(inputCount ++ == maxNameCount ? "..." : portName);
				}
			}
		}
		
		// do not raise this error if no port list was created (missing ports have initial values)
		if(inputCount == 0 && outputCount == 0 && ioCount == 0 && linkageCount == 0 && bufferCount == 0)
			return;
 		
		// For a configuration rule the error is placed on the written specification and names its
		// left-hand side; otherwise it is placed on this element's name.
		IHidOperator specification = this instanceof RfConfigurationRule ? 
				((RfConfigurationRule) this).getSpecification() : null;
		int startOffset = specification != null ?
				specification.getOccurrence().getOpenBoundary() : getStartOffset();
		int line = specification != null ?
				specification.getOccurrence().getLine(): getLine();
				
		String lhs = specification != null ?
				HidUtils.toNiceStringVHDL(specification.getLHValue()) : getName();
		int endOffset = startOffset + (lhs != null ? lhs.length() : 1);
		
		// One error is raised for each mode that has names. Missing inputs are reported with
		// severity 1, the other modes with severity 2.
		reportMissingPortConnection(1, portsListIn, "input", expectedNrOfConns, 
				startOffset, endOffset, line, 
				rfProject, lhs, design);
		reportMissingPortConnection(2, portsListOut, "output", expectedNrOfConns, 
				startOffset, endOffset, line, 
				rfProject, lhs, design);
		reportMissingPortConnection(2, portsListIn_out, "inout", expectedNrOfConns, 
				startOffset, endOffset, line, 
				rfProject, lhs, design);
		reportMissingPortConnection(2, portsListLinkage, "linkage", expectedNrOfConns, 
				startOffset, endOffset, line, 
				rfProject, lhs, design);
		reportMissingPortConnection(2, portsListBuffer, "buffer", expectedNrOfConns, 
				startOffset, endOffset, line, 
				rfProject, lhs, design);
	} // end checkPortConnections2
	
	private void reportUndrivenInput(HidOperator connection, IRfPortElement inputPort, ParserPath defContext, boolean isNamedAssociation, IRfSingleLangProject rfProject, boolean computeErrors) {
		// Does nothing when errors are off. The highlight starts at the connection's offset and
		// spans 2 characters for a named association and 4 for a positional one.
		if(!computeErrors) return;
		Map<String, Object> quickFixIds = new HashMap<String, Object>(4);
		quickFixIds.put("QUICKFIX_KIND", 46);
		quickFixIds.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
		
		String portName = inputPort.getName();
		
		int offsetStart = PortConnectionUtils.getOffset(connection);
		int offsetEnd = offsetStart + (isNamedAssociation ? 2 : 4);
		int line = PortConnectionUtils.getLine(connection);
		rfProject.addSemanticError(1, "UNDRIVEN_INPUT_PORT: Input port ''{0}'' is not driven",
				getLibPkgScope(), offsetStart, offsetEnd, quickFixIds, 
				line, defContext, portName);
	}

	private void reportMissingPortConnection(int severity, StringJoiner portsList, String portMode, int expectedNrOfConns, 
			int startOffset, int endOffset, int line, 
			RfProject rfProject, String lhs, IRfDesignElement design) {
		// An empty list means no port of this mode is missing, so nothing is reported.
		if(portsList.length() == 0)
			return;
		
		RfFileDef defFile = getFile();		
		ParserPath defContext = defFile != null ? defFile.getParserPath() : null;
		
		Map<String, Object> quickFixIds = new HashMap<String, Object>(4);
		// The quick-fix receives the expected number of connections as text, this element's path
		// and a fixed kind code.
		quickFixIds.put("QUICKFIX_ELEMENT_NAME", Integer.toString(expectedNrOfConns));
		quickFixIds.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
		quickFixIds.put("QUICKFIX_KIND", 38);
					
		// In the message, {4} is the joined port names and {5} the mode; the first argument
		// differs for a configuration rule.
		rfProject.addSemanticError(severity,
				"MISSING_PORT_CONNECTION: {0} ''{1}'' of {2} ''{3}'' is missing port connection to {5} ''{4}''", 
				getLibPkgScope(), startOffset, endOffset, quickFixIds,
				line, defContext,
				this instanceof IRfConfigurationRule ? "Configuration specification for instance(s)" : "Instance", lhs, DesignUtils.getDesignKindInstanceText(design), design.getName(), portsList.toString(),
				portMode);
	} // end reportMissingPortConnection
	
	
	/**
	 * Builds the generic overrides keyed by generic name. Positional and open connections use the
	 * formal's elaborated name, named ones use the lower-cased top formal name, and aggregated
	 * associations are merged in last, replacing equal keys. Returns null without a design, a
	 * project or a connection list.
	 */
	protected Map<String, HidOperatorWrapper> getAndTransformParameterOverrides(IRfDesignElement design, boolean computeErrors, RfProject rfProject, ConfigInfo ci) {		
		if(design == null || rfProject == null)
			return null;
		
		// get complete set of connections, opis with open
		List<HidOperatorWrapper> paramConnections = HidOperatorVisitorWithPaths.getHidOperators(this, ELConstants.genericValueQualifiers, true/*wrapOpis*/, false/*getContextHid*/);
		if(paramConnections == null)
			return null;
		
		List<? extends IRfNamedElement> formals = design.getPortListParameters();
		if(formals == null)
			formals = Collections.emptyList();
		
		SAggregateOperation.AssociationsAggregateTransformer associationsAggregateTransformer = new SAggregateOperation.AssociationsAggregateTransformer(false, rfProject, ci);

		Map<String, HidOperatorWrapper> ret = new LinkedHashMap<>(paramConnections.size());
		
		int index = -1, nrFormal = formals.size();
		for(HidOperatorWrapper connectionHid : paramConnections) {
			++index;
			HidOperator connection = connectionHid.hidObject;
			
			// With errors on, each connection is marked as elaborated before it is examined.
			if(computeErrors)
				connection.addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
			
			if(GenericValueUtils.isOrderedConnected(connection) || GenericValueUtils.isOpenUnconnected(connection)) {
				// A positional or open connection past the last formal ends the scan, so any later
				// named connection is not read either.
				if(index >= nrFormal)
					break;
				IRfNamedElement formal = formals.get(index);
				String generic = formal.getElabName(false);
				ret.put(generic, connectionHid);
			} else {
				// The connection is pushed first, then each ancestor of the formal below the root
				// as the climb goes up, so the top-most formal ancestor ends on top. The stack is
				// passed to needsTransformation and, when needed, to addAssociation.
				Deque<IHidObject> hidStack = new ArrayDeque<IHidObject>();
				
				IHid context = GenericValueUtils.getGenericHid(connection);
				if(context == null)
					continue;
				
				hidStack.push(connection);
				
				// Same climb as for ports: context ends at the top-most ancestor below the root,
				// or stays itself when it has no grandparent.
				IHid lastParentInDesign = context;
				IHid parent = context;
				while((parent = parent.getParentHid()) != null) {
					if(parent.getParentHid() != null) {
						lastParentInDesign = parent;
						hidStack.push(parent);
					} else {
						break;
					}
				}
				
				if(lastParentInDesign != context) 
					context = lastParentInDesign;
				
				if(context == null)
					continue;
				
				String name = context.getName();
				if(name == null || name.isEmpty()) {
					continue;
				}
				
				// Parameters needing aggregation go to the transformer; everything else, including
				// names the design does not know, is stored under the lower-cased name.
				IRfNamedElement param = design.getParameterWithPrefix(name, 9);
				if (param instanceof IRfFieldElement && ((IRfFieldElement)param).isParameter() && SAggregateOperation.AssociationsAggregateTransformer.needsTransformation(hidStack)) {
					associationsAggregateTransformer.addAssociation(this, param, design, connectionHid, hidStack);
				} else 
					ret.put(name.toLowerCase(), connectionHid);
			}
		}
		// Aggregated results are merged last and replace entries with the same key.
		Map<String, HidOperatorWrapper> result = associationsAggregateTransformer.getAssociations(this);
		if (!result.isEmpty())
			ret.putAll(result);
		return ret;
	} // end getAndTransformParameterOverrides
	
	/**
	 * Checks the generic associations of this element against the local generics of the design.
	 * 	For ordered connections: calculates the association with the correspondent formal element.
	 * 	For named connections: resolves the formal and reports non existing parameters.
	 */
	private void checkParameterAssociations(IRfDesignElement design, boolean markErrors, boolean calcAssoc, IRfNamedElement refScope, BaseConfigInfo ci) {
		// Walks the same connection list as getAndTransformParameterOverrides, but reports
		// problems and computes associations instead of building a map.
		RfHidHolder hidHolder = getHidHolder();
		List<HidOperatorWrapper> paramConnections = HidOperatorVisitorWithPaths.getHidOperators(this, ELConstants.genericValueQualifiers, true/*wrapOpis*/, false/*getContextHid*/);
		if(paramConnections == null)
			paramConnections = Collections.emptyList();

		// The VHDL project is taken from the configuration info rather than from this element.
		RfProject rfProject = (RfProject) ci.getRfProject("ro.evvono.vhdldt.VhdlNature");
		
		List<? extends IRfNamedElement> params = design.getLocalParameters();
		if(params == null)
			params = Collections.emptyList();
				
		// index again counts all connections and selects the generic for positional and open ones.
		int index = -1, nrParams = params.size();
		SAggregateOperation.AssociationsAggregateTransformer aggrTransformer = new SAggregateOperation.AssociationsAggregateTransformer(markErrors, rfProject, ci);

		LibraryPackageScope libPkgScope = null;

		for(HidOperatorWrapper connectionHid : paramConnections) {
			++index;
			HidOperator connection = connectionHid.hidObject;
			ParserPath defContext = connectionHid.path;

			// For a positional connection, one past the last generic ends the loop. Otherwise only
			// field generics get an association, and only when calcAssoc is set, each with a copy
			// of the configuration info.
			if(GenericValueUtils.isOrderedConnected(connection)) {	
				if(index >= nrParams)
					break;
				
				IRfNamedElement param = params.get(index);
				if(!(param instanceof IRfFieldElement) || !calcAssoc ) {
					continue;
				}
				
				SEvaluator.INSTANCE.calculateAssociation(new ConfigInfo(ci), markErrors, connection, param, defContext, hidHolder);
			} else if(GenericValueUtils.isOpenUnconnected(connection)) {	
				if(index >= nrParams)
					break;
				
				IRfNamedElement param = params.get(index);
				if(!(param instanceof IRfFieldElement)) 
					continue;
				
				String name = param.getName();
				
				String initVal = ((IRfFieldElement) param).getInitialValue(false);
				// An open generic without a non-empty default is recorded as a reference and, with
				// errors on, reported as needing a default value.
				if(initVal == null || initVal.isEmpty()) {
					refScope.addReferenceToIdentifierName(name);
					if(!markErrors)
						continue;
					if(libPkgScope == null)
						libPkgScope = getLibPkgScope();
					int line = GenericValueUtils.getLine(connection);
					int startOffset = GenericValueUtils.getOffset(connection);
					int endOffset = startOffset + 1;
					Map<String, Object> quickFixIds = new HashMap<String, Object>(4);
					quickFixIds.put("QUICKFIX_ELEMENT_NAME", name);
					quickFixIds.put("QUICKFIX_KIND", 41);
					quickFixIds.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
					
					rfProject.addSemanticError(1, "OPEN_PARAMETER_OVERRIDE: Expected default value for parameter ''{0}''",
							libPkgScope, startOffset, endOffset, quickFixIds,
							line, defContext, name, design.getName());
				}
			} else {			
				// For a named connection, the formal is found as for ports, by climbing to the
				// top-most ancestor below the root.
				Deque<IHidObject> hidStack = new ArrayDeque<IHidObject>();
				
				IHid context = GenericValueUtils.getGenericHid(connection);
				if(context == null)
					continue;
				
				hidStack.push(connection);
				
				IHid lastParentInDesign = context;
				IHid parent = context;
				while((parent = parent.getParentHid()) != null) {
					if(parent.getParentHid() != null) {
						lastParentInDesign = parent;
						hidStack.push(parent);
					} else {
						break;
					}
				}
				
				if(lastParentInDesign != context) 
					context = lastParentInDesign;
				
				if(context == null)
					continue;
				
				String name = context.getName();
				if(name == null || name.isEmpty()) {
					continue;
				}
				
				// The hid's own resolution wins; the design is searched by name only when the hid
				// has none.
				IRfNamedElement param = context.getElement();
				if(param == null)
					param = design.getParameterWithPrefix(name, 9);
				
				// isParam means a regular field parameter that is not an alias. filterNotFound
				// means not isParam, and neither an alias that is a regular parameter, a generic
				// type, a generic function nor a generic functions holder, so only such leftovers
				// lead to the error below.
				boolean isParam = param instanceof IRfFieldElement && !(param instanceof RfAlias) && ((IRfFieldElement)param).isRegularParameter();
				boolean filterNotFound = !isParam && 
							((!(param instanceof RfAlias) || !((IRfFieldElement)param).isRegularParameter())
							&& ( !(param instanceof RfType) || !((RfType)param).isGeneric() )
							&& ( !(param instanceof RfFunction) || !((RfFunction)param).isGeneric() )
							&& ( !(param instanceof RfFunctionsHolder) || !((RfFunctionsHolder)param).isGeneric() )); 

				// resolved to an element which is not a generic of the design
				if(HidUtils.isResolved(context) && filterNotFound) {
					refScope.addReferenceToIdentifierName(name);
					if(!markErrors)
						continue;
					if(libPkgScope == null)
						libPkgScope = getLibPkgScope();
					int line = GenericValueUtils.getLine(connection);
					int startOffset = context.getOccurrence().getOffset();
					int endOffset = startOffset + name.length();

					Map<String, Object> quickFixIds = new HashMap<String, Object>(4);
					quickFixIds.put("QUICKFIX_ELEMENT_NAME", name);
					quickFixIds.put("QUICKFIX_KIND", 32);
					quickFixIds.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(this).toString());
					
					rfProject.addSemanticError(1, "NON_EXISTING_PARAMETER: Non existing parameter ''{0}'' of type ''{1}''",
							libPkgScope, startOffset, endOffset, quickFixIds, 
							line, defContext,
							name, design.getName());
				}  else if (param == null) {
					// An unresolved formal gets an undefined type, so later checks do not evaluate
					// it; it names no generic of the design.
					connection.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
					if(markErrors) {
						int startOffset = context.getOccurrence().getOffset();
						rfProject.addSemanticError(1, "NON_EXISTING_PARAMETER: Non existing parameter ''{0}'' of type ''{1}''",
								getLibPkgScope(), startOffset, startOffset + name.length(), null,
								GenericValueUtils.getLine(connection), defContext,
								name, design.getName());
					}
				} else if (isParam) {		
					// Partial associations are collected and aggregated once all connections are
					// seen; the others get their association directly when calcAssoc is set.
					if (SAggregateOperation.AssociationsAggregateTransformer.needsTransformation(hidStack)) {
						aggrTransformer.addAssociation(this, param, design, connectionHid, hidStack);
					} else if(calcAssoc) {
						SEvaluator.INSTANCE.calculateAssociation(new ConfigInfo(ci), markErrors, connection, param, defContext, hidHolder);
					}
				}
			}
		} // end while
		
		/*get aggregated result, check for not found below*/
		aggrTransformer.getAssociations(this);
		
		// errors for implicit generic maps of configuration rules
		if(markErrors && this instanceof RfConfigurationRule && paramConnections.isEmpty() && !params.isEmpty()) {
			// Applies only to a configuration rule with no generic map while the design has
			// generics. Names from the component and the design are merged and each is checked
			// once. A name only in the design is an error when it has no default; a name only in
			// the component is always an error; a name in both must pass the compatibility check.
			IRfDesignElement component = ((IRfConfigurationRule) this).getComponentElement();
			if(component == null)
				return;
			
			Set<String> allUsedParamNames = new HashSet<String>();
			List<? extends IRfNamedElement> componentParams = component.getLocalParameters();
			if(componentParams != null) {
				for(IRfNamedElement compParam : componentParams) {
					allUsedParamNames.add(compParam.getName());
				}
			}
			for(IRfNamedElement param : params) {
				allUsedParamNames.add(param.getName());
			}
			
			// The error span covers the implicit rule's name, or three characters for other rules.
			int startOffset = getOffset();
			int endOffset = startOffset + (this instanceof RfImplicitConfigurationRule ? ((RfImplicitConfigurationRule) this).getName().length() : 3);
			int line = getLine();
			
			for(String commonParamName : allUsedParamNames) {
				IRfNamedElement entityParam = design.getParameterWithPrefix(commonParamName, 9);
				IRfNamedElement compParam = component.getParameterWithPrefix(commonParamName, 9);
				
				if(entityParam == null && compParam == null)
					continue;
				
				if(compParam == null) {
					String defValue = entityParam instanceof IRfFieldElement ? ((IRfFieldElement) entityParam).getInitialValue(true) : null;
					if(defValue == null || defValue.isEmpty()) {
						if(libPkgScope == null)
							libPkgScope = getLibPkgScope();
						
						RfFileDef file = getFile();
						ParserPath parserPath = file != null ? file.getParserPath() : null;
						
						rfProject.addSemanticError(1, "INVALID_IMPLICIT_GENERIC_MAP: {0} generic ''{1}.{2}'' not in the list of {3} ''{4}'' generics",
								libPkgScope, startOffset, endOffset, null,
								line, parserPath,
								"Entity", design.getName(), entityParam.getName(), "component", component.getName());
					}
				} else if(entityParam == null) {
					if(libPkgScope == null)
						libPkgScope = getLibPkgScope();
					
					RfFileDef file = getFile();
					ParserPath parserPath = file != null ? file.getParserPath() : null;
					
					rfProject.addSemanticError(1, "INVALID_IMPLICIT_GENERIC_MAP: {0} generic ''{1}.{2}'' not in the list of {3} ''{4}'' generics",
							libPkgScope, startOffset, endOffset, null,
							line, parserPath,
							"Component", component.getName(), compParam.getName(), "entity", design.getName());
				} else {
					boolean isCompatible = RfInstance.internalCheckImplicitConfigurationCompatibility(entityParam, compParam);
					if(!isCompatible) {
						if(libPkgScope == null)
							libPkgScope = getLibPkgScope();
						
						RfFileDef file = getFile();
						ParserPath parserPath = file != null ? file.getParserPath() : null;
						
						IRfNamedElement entityParamType = STransformer.INSTANCE.getBaseType(entityParam, false);
						IRfNamedElement compParamType = STransformer.INSTANCE.getBaseType(compParam, false);
						
						// A type mismatch is reported only when neither base type is an
						// RfUnresolvedInfo.
						if(!(entityParamType instanceof RfUnresolvedInfo) && !(compParamType instanceof RfUnresolvedInfo)) {
							rfProject.addSemanticError(1, "INVALID_IMPLICIT_GENERIC_MAP: Type mismatch between ''{0}'' of component generic ''{1}.{2}'' and ''{3}'' of entity generic ''{4}.{2}''",
									libPkgScope, startOffset, endOffset, null,
									line, parserPath,
									((RfAssociatedType) compParam).getAssociatedTypeName(), component.getName(), compParam.getName(), ((RfAssociatedType) entityParam).getAssociatedTypeName(), design.getName());
						}
					}
				}
			}
		}
	} // end checkParameterAssociations
	
	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator evaluator, boolean forceNonConstContext, ElementPath elementPath, ELManager elManager) {
		// Starts the recursive computation with this element as both type and reference element,
		// its own element constraints, and an empty set of seen elements.
		return internalGetDataTypeBitVectorContext(this, associatedDataType != null ? associatedDataType.getElementConstraints() : null, evaluator, forceNonConstContext, elementPath, elManager, this, new HashSet<IRfNamedElement>());
	}
	
	/**
	 * Computes the shape of a value of the given type. Aliases, functions and fields are followed
	 * to their type, subtypes are peeled while their constraints are gathered, and each array
	 * level turns its constraints into dimensions. The element type at the bottom then gives a
	 * scalar, enum, string or record context. Returns null when a type is not a named RfType, a
	 * cycle is met or a range cannot be evaluated.
	 */
	protected static BitVectorContext internalGetDataTypeBitVectorContext(IRfNamedElement type, List<IndexConstraint> elementConstraints, IHidEvaluator evaluator, boolean forceNonConstContext, ElementPath elementPath, ELManager elManager, RfNamedElement referenceElement, Set<IRfNamedElement> seenIds) {
		if (!(type instanceof RfNamedElement))
			return null;
		
		// Null constraints yield null at once, before the type is examined.
		if (elementConstraints == null)
			return null;
		
		// avoid endless recursion on cyclic type definitions
		if (seenIds.contains(type))
			return null;
		// The same set follows the alias, function and field hops below, so a loop through them
		// also stops.
		seenIds.add(type);
		
		// An enum literal's context is computed for its enum type.
		if (referenceElement instanceof RfEnum)
			referenceElement = ((RfEnum)referenceElement).getParentEnumType();

		// The evaluator's cached guardian is reused unless it is missing or in linter static
		// analysis mode; in that case a range-zone guardian is made for the reference element.
		IHidEvaluationGuardian sdg = evaluator.getCachedSimGuardian(true);
		if(sdg == null || sdg.isLinterStaticAnalysisMode())
			sdg = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, referenceElement, elementPath, false, elManager);
		
		// Bounds are evaluated in this element's context for every dimension, unless a STD_ULOGIC
		// range supplies its own.
		BitVectorContext currentDimBvCtx = BitVectorContext.forElement(referenceElement, false);
		
		RfProject rfProject = referenceElement.getRfProject();
		
		if (type instanceof RfAlias) {
			return internalGetDataTypeBitVectorContext(((RfAlias)type).getTranslatedType(), elementConstraints, evaluator, forceNonConstContext, elementPath, elManager, referenceElement, seenIds);
		}
		if (type instanceof RfFunction) {
			return internalGetDataTypeBitVectorContext(((RfFunction)type).getAssociatedType(), elementConstraints, evaluator, forceNonConstContext, elementPath, elManager, referenceElement, seenIds);
		}
		if (type instanceof IRfFieldElement) {
			return internalGetDataTypeBitVectorContext(((IRfFieldElement)type).getAssociatedType(), elementConstraints, evaluator, forceNonConstContext, elementPath, elManager, referenceElement, seenIds);
		}
		if (!(type instanceof RfType))
			return null;
		
		IRfNamedElement enumType = null;
		IRfNamedElement rootType = type;
		// Strings are detected both on the starting type and on every root reached after peeling
		// subtypes.
		boolean isVhdlString = rfProject != null && rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.STRING).equals(type);
		boolean boolLogicDeffered = false;
		List<RfComputedListType.Dimension> allVarDims = new ArrayList<>();
		Set<IRfNamedElement> visitedTypes = new HashSet<>();
		// Each pass handles one array level: peel subtypes, gather constraints, turn them into
		// dimensions, then descend to the element type. visitedTypes guards this local walk
		// separately from seenIds.
		while(rootType instanceof RfType) {
			if(visitedTypes.contains(rootType))
				return null;
			visitedTypes.add(rootType);
			List<IHidObject> constraints = new ArrayList<>();
			if (elementConstraints != null && !elementConstraints.isEmpty()) {
				for (IndexConstraint constraint : elementConstraints) {
					constraints.add(constraint.getHidObject());
				}
			}
			
			// Subtype constraints are appended after those given by the caller, so the outermost
			// constraints come first.
			while(((RfType)rootType).isSubtype()) {
				DataType dataType = ((RfType)rootType).getDataType();
				if(dataType != null) {
					constraints.addAll(dataType.getElementConstraintHidObjects());
				}
				rootType = ((RfType)rootType).getAssociatedType();
				if(visitedTypes.contains(rootType))
					return null;
				visitedTypes.add(rootType);
			}
			
			if(rfProject != null)
				isVhdlString |= rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.STRING).equals(rootType);
			
			// A non-array root ends the walk and becomes the element type examined after the loop.
			if (!(rootType instanceof RfListType)) {
				break;
			}
			DataType dataType = ((RfListType)rootType).getDataType();
			if(dataType == null)
				return null;
			
			// Without caller or subtype constraints, the array type's own index constraints are
			// used.
			if (constraints.isEmpty()) {
				constraints = dataType.getArrayConstraintHidObjects();
			}
			
			// unpack variadic constraints, taking their right hand values in reverse order
			List<IHidObject> flatConstraints = new ArrayList<>();
			// For example, a variadic operator with right values r1, r2, r3 contributes r3, r2,
			// r1.
			for (IHidObject constraintHid : constraints) {
				if (constraintHid instanceof HidOperator && ((HidOperator)constraintHid).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
					ListContainer rhValues = ((HidOperator)constraintHid).getRHValues();
					for (int i = rhValues.size() - 1; i >= 0; i--) {
						flatConstraints.add((IHidObject) rhValues.get(i));
					}
					continue;
				}
				flatConstraints.add(constraintHid);
			}
			
			// dimNo counts the dimensions produced in this pass and decides how many array levels
			// are descended afterwards.
			int dimNo = 0;
			
			for(IHidObject cnst : flatConstraints) {
				IRfNamedElement constraintExprAssociatedType = null;
				BitVectorContext bvcFromConstraint = currentDimBvCtx;
				
				// for a range operator take the type of its left side and continue with its first right value
				if (HidUtils.isOperator(cnst) && ((RfHidOperator)cnst).isLiteralRange()) {
					IHidObject leftHid = ((RfHidOperator)cnst).getLHValue();
					if (leftHid instanceof Hid) {
						constraintExprAssociatedType = ((Hid)leftHid).getElement();
					}
					cnst = ((RfHidOperator)cnst).getFirstRHValue();
				}

				// A range over the 9-value STD_ULOGIC type evaluates its bounds against an X-bit
				// context and marks the result deferred.
				if (constraintExprAssociatedType instanceof RfScalarType && ((RfScalarType)constraintExprAssociatedType).isEnumType()) {
					RfScalarType scalarType = (RfScalarType)constraintExprAssociatedType;
					int size = scalarType.getEnumNames().size();
					boolean isStdLogic = "STD_ULOGIC".equalsIgnoreCase(scalarType.getName()) && 9 == size;
					boolLogicDeffered = isStdLogic;
					if (isStdLogic)
						bvcFromConstraint = BitVectorContext.forNumber(VlogBitVector.X_BIT, scalarType);
				}
				
				// Each constraint kind yields one dimension or none; the bounds -1, -1 stand for
				// bounds that were not evaluated.
				switch(cnst.getHidKind()) {
				case HID: {
					int left = -1, right = -1;
					RfHid hid = (RfHid)cnst;
					IRfNamedElement constraintType = ((IHid)cnst).getElement();
					HidAccess parentAccess = hid.getParentAccess();
					// A 'RANGE attribute takes its bounds from evaluating its prefix, and a type
					// mark takes its RANGE scalar attribute. Anything else keeps -1, -1 but still
					// adds a dimension.
					if ("RANGE".equalsIgnoreCase(hid.getName()) && parentAccess instanceof RfHidAccess && hid.hasQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER)) {
						IELParamValue translateHidObject = XUtils.getSelectProxy(ELUtils.evaluateHidObject(parentAccess, evaluator, currentDimBvCtx, sdg));
						if (!ELUtils.isEmptyParamValue(translateHidObject) && translateHidObject.getNumber() instanceof VlogBitVector) {
							int[] rng = ((VlogBitVector)translateHidObject.getNumber()).getRangeBounds();
							left = rng[0];
							right = rng[1];
						}
					} else if (constraintType instanceof RfType) {
						if(constraintType instanceof RfScalarType && ((RfScalarType)constraintType).isEnumType()) {
							RfScalarType scalarType = (RfScalarType)constraintType;
							int size = scalarType.getEnumNames().size();
							boolLogicDeffered = "STD_ULOGIC".equalsIgnoreCase(scalarType.getName()) && 9 == size;
						}
						IELParamValue scalarAttr = ((RfType)constraintType).getScalarAttribute(evaluator, "RANGE", null, sdg);
						if (!ELUtils.isEmptyParamValue(scalarAttr) && scalarAttr.getNumber() instanceof VlogBitVector) {
							int[] rng = ((VlogBitVector)scalarAttr.getNumber()).getRangeBounds();
							left = rng[0];
							right = rng[1];
						}
					}
					++dimNo;
					allVarDims.add(new RfComputedListType.RangeDimension(left, right));
					break;
				}
				case IMPLICIT:
					// Only a box adds a dimension, with -1 bounds; other implicit layers add
					// nothing.
					if(((IRfHidImplicitLayer)cnst).isBox()) {
						int leftSlb = -1, rightSlb = -1;
						++dimNo;
						allVarDims.add(new RfComputedListType.RangeDimension(leftSlb, rightSlb));
					}
					break;
				case OPERATOR: {
					int leftSimple = -1, rightSimple = -1;
					RfHidOperator opi = (RfHidOperator)cnst;
					// Both bounds must evaluate to defined numbers or the whole context is null;
					// for example, 7 downto 0 gives the dimension (7, 0).
					IELParamValue evalLeftObj = XUtils.getSelectProxy(ELUtils.evaluateHidObject(opi.getLHValue(), evaluator, boolLogicDeffered ? bvcFromConstraint : currentDimBvCtx, sdg));

					if (ELUtils.isEmptyParamValue(evalLeftObj) || DVTNumber.isNullOrUndefined(evalLeftObj.getNumber())) {
						return null;
					}
					IELParamValue evalRightObj = XUtils.getSelectProxy(ELUtils.evaluateHidObject(opi.getRHValues().get(0), evaluator, boolLogicDeffered ? bvcFromConstraint : currentDimBvCtx, sdg));
					if (ELUtils.isEmptyParamValue(evalRightObj) || DVTNumber.isNullOrUndefined(evalRightObj.getNumber())) {
						return null;
					}
					leftSimple = evalLeftObj.getIntValue();
					rightSimple = evalRightObj.getIntValue();
					++dimNo;
					allVarDims.add(new RfComputedListType.RangeDimension(leftSimple, rightSimple));
					break;
				}
				default:
					break;
				}		
			} // End for's for
			// The array's element constraints become the caller constraints for the next level.
			elementConstraints = dataType.getElementConstraints();
			
			// Descends one array level per dimension produced and stops once the root is no longer
			// an array; enumType keeps the last array passed.
			for (int ind = 0; ind < dimNo; ind++) {
				if (rootType instanceof RfListType) {
					enumType = rootType;
					rootType = ((RfListType)rootType).getAssociatedType();	
				}
			}
		} // End while
		
		// With a single dimension, a string becomes a bit vector of eight bits per character.
		if (!allVarDims.isEmpty() && isVhdlString) {
			if (allVarDims.size() == 1) {
				int left = allVarDims.get(allVarDims.size() - 1).getLeft();
				int right = allVarDims.get(allVarDims.size() - 1).getRight();
				// Worked example: string(1 to 4) has length 4 and becomes bounds 1 to 32, while
				// string(4 downto 1) becomes 32 down to 1.
				int length = Math.abs(left - right) + 1;
				// Both bounds at -1 means the dimension was never evaluated (for example an
				// unconstrained box), so the vector keeps those placeholder bounds instead of
				// being widened; it is a plain vector, so a value resolved against it keeps its
				// own length.
				if (left == -1 && right == -1) {
					return BitVectorContext.forNumberWithType(VlogBitVector.createDefault(false, left, right, new int[]{left, right}, false, false,
							false, false, null, null), type, referenceElement);
				}
				// each character takes 8 bits
				if (left <= right)
					right = left + length * 8 - 1;
				else if (left > right)
					left = right + length * 8 - 1;
				return BitVectorContext.forNumberWithType(VlogBitVector.createDefault(false, left, right, new int[]{left, right}, false, true,
						false, false, null, null), type, referenceElement);
			}
			// With more than one dimension, all dimensions but the last form an array of the last
			// array type passed; without such a type the code goes on to the element-type cases.
			if (enumType instanceof IRfTypeElement) {
				RfComputedListType computedListType = new RfComputedListType(enumType, ((RfType)type).getDataType(), allVarDims.subList(0, allVarDims.size() - 1).toArray(new RfComputedListType.Dimension[0]), (IRfTypeElement) enumType, false, false);
				return new UnpackedArrayContext(computedListType, referenceElement);
			}
		}
		
		// Default element width in bits; only enum types replace it below.
		int defaultSV = 32;
		if (rootType instanceof RfScalarType) {
			RfScalarType scalarType = (RfScalarType)rootType;
			BitVectorContext constraintCtx = scalarType.getDataTypeBitVectorContext(evaluator, forceNonConstContext, elementPath, elManager);
			
			if (constraintCtx == null || constraintCtx.getNumber() == null)
				return null;
			// A plain CHARACTER with no dimensions keeps the scalar's number and the deferred
			// flag.
			if(allVarDims.isEmpty() && rfProject != null && scalarType.equals(rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER)))
				return BitVectorContext.forNumberWithType(constraintCtx.getNumber(), type, referenceElement)
					.setDeferred(boolLogicDeffered);
			
			// A numeric scalar gives a single number when there are no dimensions, otherwise an
			// array with this scalar as element.
			if(scalarType.isNumericType()) {
				if(allVarDims.isEmpty()) {
					return BitVectorContext.forNumberWithType(constraintCtx.getNumber(), type, referenceElement);
				}
				RfComputedListType computedListType = new RfComputedListType(type, ((RfType)type).getDataType(), allVarDims.toArray(new RfComputedListType.Dimension[0]), scalarType, false, false);
				return new UnpackedArrayContext(computedListType, referenceElement);
			}
			if(scalarType.isEnumType()) {
				
				int size = scalarType.getEnumNames().size();
				boolean stdLgcEnumType = false;
				boolean decidedStdLogic = false;
				if ("STD_ULOGIC".equalsIgnoreCase(scalarType.getName()) && size == 9) {
					defaultSV = 1;
					stdLgcEnumType = true;
					decidedStdLogic = true;
				} else 
					defaultSV = (int)StrictMath.ceil(StrictMath.log(size) / StrictMath.log(2));
				// A one-bit enum becomes a VhdlEnum whose length is the product of all dimension
				// lengths. For dimensions (7, 0) and (0, 3) that is 8 times 4, giving 32, with
				// range pairs 7, 0, 0, 3 plus a trailing 0, 0 pair; with no dimensions the length
				// is 1.
				if (defaultSV == 1) {
					int typeLength = 1;
					int [] rangeOfCtx = new int[2 * (allVarDims.size() + 1)];
					for (int x = 0; x < allVarDims.size(); x++) {
						RfComputedListType.Dimension dim = allVarDims.get(x);
						int left = dim.getLeft();
						int right = dim.getRight();
						rangeOfCtx[2 * x] = left;
						rangeOfCtx[2 * x + 1] = right;
						typeLength *= Math.abs(left - right) + 1;
					}
					rangeOfCtx[rangeOfCtx.length - 2] = 0;
					rangeOfCtx[rangeOfCtx.length - 1] = 0;
					return BitVectorContext.forNumberWithType(new VhdlEnum(
							scalarType, typeLength, rangeOfCtx, BigInteger.ZERO, decidedStdLogic),
							type, referenceElement)
						.setDeferred(boolLogicDeffered);
				} else if(allVarDims.isEmpty()) {
					return BitVectorContext.forNumberWithType(constraintCtx.getNumber(), type, referenceElement);
				}
				RfComputedListType computedListType = new RfComputedListType(type, ((RfType)type).getDataType(), allVarDims.toArray(new RfComputedListType.Dimension[0]), scalarType, stdLgcEnumType, false);
				return new UnpackedArrayContext(computedListType, referenceElement);
			}
		}
		else if(rootType instanceof RfRecordType) {
			// Members are keyed case-insensitively and sorted by name, while offsets follow
			// declaration order: widths 8, 1 and 16 give offsets 0, 8 and 9.
			Map<String, StructMemberContextInfo> members = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			RfRecordType recordType = (RfRecordType) rootType;
			int offset = 0;
			for(RfVariable f : recordType.getRecordElements()) {
				// For each record member: get the constraints from the constrained record type, else from the member's type declaration.
				DataType dataType = f.getDataType();
				
				List<IndexConstraint> memberDataTypeConstraint = new ArrayList<>();
				String memberName = f.getName();
				// Named constraints matching this member's name, whether given directly or inside
				// a variadic constraint, supply its constraints.
				if (elementConstraints != null && !elementConstraints.isEmpty())
					for (IndexConstraint constraint : elementConstraints) {
						if (constraint.isVariadicConstraint()) {
							for (IndexConstraint unpackedConstraint : constraint.unpackVariadicConstraint()) {
								if (unpackedConstraint.isNamedConstraint()) {
									String constraintMemberName = unpackedConstraint.getConstraintName();
									if (memberName.equals(constraintMemberName)) {
										memberDataTypeConstraint.addAll(unpackedConstraint.unpackNamedConstraint());
										break;
									}
								}
							}
						} else if (constraint.isNamedConstraint()) {
							String constraintMemberName = constraint.getConstraintName();
							if (memberName.equals(constraintMemberName)) {
								memberDataTypeConstraint.addAll(constraint.unpackNamedConstraint());
								break;
							}
						}
					}
				// Otherwise the member's own declared constraints are used.
				if(memberDataTypeConstraint.isEmpty()) {
					memberDataTypeConstraint = dataType != null ? dataType.getElementConstraints() : null;
				}
				// Each member gets a copy of seenIds, so members may share a type while a cycle
				// back to an enclosing type still stops.
				BitVectorContext memberBvContext = internalGetDataTypeBitVectorContext(f, memberDataTypeConstraint, evaluator, forceNonConstContext, elementPath, elManager, f, new HashSet<>(seenIds));
				
				// A single member whose shape cannot be computed makes the whole record null.
				if(memberBvContext == null)
					return null;
				
				int memberWidth = memberBvContext.getWidth();
				members.put(memberName, new StructMemberContextInfo(offset, memberName, memberBvContext));
				offset += memberWidth;
			} // end for record elements
			RfComputedRecordType computedRecord = new RfComputedRecordType(recordType, members);
			
			// A record without array dimensions is a struct context; with dimensions it becomes
			// the element of an array context.
			if (allVarDims.isEmpty())
				return new UnpackedStructContext(null, computedRecord, members, referenceElement);
			RfComputedListType computedListType = new RfComputedListType(type, ((RfType)type).getDataType(), allVarDims.toArray(new RfComputedListType.Dimension[0]), computedRecord, false, false);
			return new UnpackedArrayContext(computedListType, referenceElement);
		}
		// Any other bottom type gives null, including a scalar that is neither numeric nor enum.
		return null;
	} // end internalGetDataTypeBitVectorContext

	@Override
	public void deepClean() {
		// The data type is cleared in place before the reference to it is dropped, and the cached
		// type is dropped too.
		super.deepClean();
		if (associatedDataType != null)
			associatedDataType.clear();
		associatedDataType = null;
		transientType = null;
	}
	
	/** Also clears the associated type. */
	@Override
	public void removeDef(RfDefElement defElement) {
		super.removeDef(defElement);
		// Removing a definition drops the cached resolved type.
		transientType = null;
	}

	/**
	 * Special element representing an unresolved associated type.
	 * Used to provide proper information for the GUI.
	 */
	 public static class RfUnresolvedInfo extends RfDummyElement {

		private static final long serialVersionUID = 1L;
		/**
		 * Stays -1 unless given; internalResolveType reads it as the start of the error span.
		 */
		private int offset = -1;
		/**
		 * internalResolveType treats 0 on a multi-chunk name as an undeclared identifier and
		 * UNDECLARED_ARCHITECTURE as a missing architecture.
		 */
		private int index;
		/**
		 * Scope in which resolution failed; it is only stored and returned here.
		 */
		private IRfNamedElement parentScope;
		// candidate elements, if any
		private Collection<IRfNamedElement> candidates;
		// set when this info backs an error report
		private boolean errorReporting = false;
		
		
		public static final String INVALID_ARRAY_SELECT = "INVALID_ARRAY_SELECT";
		/**
		 * Negative codes for the index field.
		 */
		public static final int UNDEFINED_SUBPROGRAM_INSTANTIATION = -1;
		public static final int NONGENERIC_SUBPGROGRAM_INSTANTIATION = -2;
		public static final int WRONG_KIND_SUBPROGRAM_INSTANTIATION = -3;
		public static final int NO_SIGNATURE_ALIAS = -4;
		public static final int UNDECLARED_ARCHITECTURE = -5;

		/*
		 * @param name
		 * @param index
		 * @param offset
		 * @param parentScope
		 */
		public RfUnresolvedInfo(String name, int index, int offset, IRfNamedElement parentScope) {
			// Builds a placeholder with no candidates and without the error-reporting flag.
			this(name, index, offset, parentScope, (Collection<IRfNamedElement>) null);
		}

		/** Constructs an unresolved info for error reporting. */
		public RfUnresolvedInfo(String name, IRfNamedElement parentScope, Collection<IRfNamedElement> candidates) {
			// Index and offset are both -1; only this constructor sets errorReporting.
			this(name, -1, -1, parentScope, candidates);
			errorReporting = true;
		}
		
		/*
		 * @param name
		 * @param index
		 * @param offset
		 * @param parentScope
		 * @param candidates
		 */
		public RfUnresolvedInfo(String name, int index, int offset, IRfNamedElement parentScope, Collection<IRfNamedElement> candidates) {
			super(name);
			this.index = index;
			this.offset = offset;
			this.parentScope = parentScope;
			this.candidates = candidates;
		}

		@Override
		public int getOffset() {
			return this.offset;
		}
		
		public int getIndex() {
			return index;
		}
		
		public boolean isErrorReporting() {
			return errorReporting;
		}
		
		public IRfNamedElement getParentScope() {
			return parentScope;
		}
		
		public Collection<IRfNamedElement> getCandidates() {
			return candidates;
		}
		
		@Override
		public Image getImage() {
			// Uses the NONE image from the DVTImages cache.
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}

} // end RfAssociatedType
