/*
 * Models a named, typed VHDL object whose kind is fixed by two integer codes, a field kind and an
 * interface kind; the is* predicates, getSignature, getImage and the checks all branch on these
 * codes. During project resolution, resolveTypes reports deferred constants that a package body
 * fails to define, and resolveHids starts index-constraint checking for objects that can be
 * inferred. That check collects the object's own constraints, then walks its chain of associated
 * types, merging the constraints given at each level with those the type declares and consuming
 * them against each type's ConstraintHolder. It recurses into record elements, and the first
 * problem found becomes a ConstraintErrorInfo that is reported as a semantic error. The remaining
 * methods build signature and hover text, map subprogram arguments between prototype and
 * implementation, and test port directions.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.ELBatchUtils;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipInformationUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

/**
 * A VHDL object with a name and a type: variable, signal, constant, file,
 * generic, port, argument, record element etc. Implements IRfFieldElement.
 */
public class RfVariable extends RfAssociatedType implements IRfFieldElement {

	private static final long serialVersionUID = 3L;

	/**
	 * Field kind code. It starts at 8192, the value isVariable tests, and both constructors and
	 * init overwrite it.
	 */
	private int fVariableKind = 8192;
	/**
	 * Interface kind code. Objects with code 1 are treated as having no prototype, and 2, 4 and 8
	 * are the codes that isParameter, isPort and isArgument test.
	 */
	private int fInterfaceKind = 1;
	/**
	 * Mode text such as "in" or "out". The direction tests compare it case-insensitively, and it
	 * may be null.
	 */
	private String fDirection;
	/**
	 * Initial value text exactly as given. getInitialValue returns it unchanged whatever flag it
	 * receives.
	 */
	protected String fInitialValue;

	public RfVariable(String varName, int interfaceKind, int fieldKind, String direction, DataType dtype, String initialValue) {
		super(varName, dtype, AssocTypeKind.ASSOC_TYPE);

		fInterfaceKind = interfaceKind;
		fVariableKind = fieldKind;
		fDirection = DVTStringUtil.intern(direction);

		fInitialValue = initialValue;

		// Interface objects declared without a mode default to "in". Objects of interface kind 1
		// and file objects (field kind 65536, the code isFile tests) keep a null direction. For
		// example, interfaceKind 8 with fieldKind 32768 and a null direction ends up with "in".
		if(direction == null && (fInterfaceKind != 1 && fVariableKind != 65536)) {
			fDirection = DVTStringUtil.intern("in");
		}
	}
	
	/**
	 * Builds the object from an already known type element. The DataType carries only that type's
	 * name, and no direction or initial value is passed, so the default-"in" rule applies. The
	 * element itself is kept afterwards as transientType.
	 */
	public RfVariable(String varName, int interfaceKind, int fieldKind, IRfNamedElement transientType) {
		this(varName, interfaceKind, fieldKind, null, transientType == null ? null : new DataType(transientType.getName()), null);
		this.transientType = transientType;
	}

	/**
	 * Refills this instance with the same rules as the main constructor. The given direction is
	 * stored exactly as passed, and only the "in" default is interned.
	 */
	public void init(String varName, int interfaceKind, int fieldKind, String direction, DataType dtype, String initialValue) {
		super.init(varName, dtype, AssocTypeKind.ASSOC_TYPE);

		fInterfaceKind = interfaceKind;
		fVariableKind = fieldKind;
		fDirection = direction;
		fInitialValue = initialValue;

		if(direction == null && (fInterfaceKind != 1 && fVariableKind != 65536)) {
			fDirection = DVTStringUtil.intern("in");
		}
	}

	/**
	 * Resolve my type.
	 */
	@Override
	protected void resolveTypes(ConfigInfo confInfo, RfProject rfProject, boolean includeProvisionalArchitectures, boolean narrow, boolean synthesize, Set<Class<? extends IRfScopeElement>> sourceHierarchy) {
		// Types are resolved first so that the deferred-constant check below can look at the
		// enclosing package and its body.
		super.resolveTypes(confInfo, rfProject, includeProvisionalArchitectures, narrow, synthesize, sourceHierarchy);

		checkPackageBodyDefinition(rfProject, includeProvisionalArchitectures);
	}

	/**
	 * Reports a constant declared in a package without a value when that package has a body that
	 * declares no same-named RfVariable.
	 */
	private void checkPackageBodyDefinition(RfProject rfProject, boolean includeProvisionalArchitectures) {
		RfNamedElement enclosingScope = getEnclosingScope();
		// All of these must hold: provisional architectures are included, the object sits directly
		// in a package, it is a constant of interface kind 1, it has no initial value, and it is
		// not predefined.
		if(includeProvisionalArchitectures && enclosingScope instanceof RfPackage && isConstant() && getInterfaceKind() == 1 && getInitialValue(true) == null && !isPredefined()) {
			RfPackage rfPackage = (RfPackage) enclosingScope;
			RfPackageBody packageBody = rfPackage.getPackageBody();
			RfVariable member = (packageBody != null) ? packageBody.getLocalMember(RfVariable.class, getName()) : null;
			// A package with no body at all produces no error. Only a body that lacks the name is
			// reported, and the lookup matches by name and class only, not by constant kind.
			if(packageBody != null && member == null) {
				RfDefElement declaration = getDeclaration();
				ParserPath parserPath = declaration.getParserPath();
				int startOffset = declaration.getStartOffset();
				// The error span covers only the name. For example, a declaration starting at
				// offset 120 named "C_W" spans 120 to 123.
				int endOffset = startOffset + declaration.getName().length();

				rfProject.addSemanticError(2, "MISSING_PACKAGE_BODY_DEFINITION: Deferred constant ''{0}'' is not initialized in package body ''{1}''", getLibPkgScope(), startOffset, endOffset, null, declaration.getStartLine(), parserPath, getName(), rfPackage.getName());
			}
		}
	}

	/**
	 * Resolve hids and check the index constraints of this object.
	 */
	@Override
	protected void resolveHids(ConfigInfo confInfo, boolean infer, boolean synthesize, Set<Class<? extends IRfScopeElement>> sourceHierarchy) throws BuildCancelException {
		super.resolveHids(confInfo, infer, synthesize, sourceHierarchy);

		// Fetches the VHDL project from the configuration; it receives any constraint errors.
		RfProject rfProject = (RfProject) confInfo.getRfProject("ro.evvono.vhdldt.VhdlNature");

		// Constraints are checked only during inference. Record elements are skipped because they
		// are checked through their record type in checkConstraints below; predefined objects,
		// arguments, ports, constants and attributes are also skipped.
		if(infer && !isRecordElement() && !isPredefined() && !isArgument() && !isPort() && !isConstant() && !isAttribute()) {
			checkConstraints(rfProject);
		}
	}

	/**
	 * Runs the constraint walk and turns at most one returned ConstraintErrorInfo into a
	 * severity-1 semantic error. Errors for record elements are added inside the walk itself.
	 */
	public void checkConstraints(RfProject rfProject) {

		ConstraintErrorInfo errorInfo = internalCheckConstraints(rfProject);

		if(errorInfo == null) {
			return;
		}

		// When the error carries a hid object, it is placed on the offending constraint
		// expression. Otherwise it falls back to the object's name span.
		if(errorInfo.hasHidObject()) {
			rfProject.addSemanticError(1, errorInfo.getErrorPattern(), getLibPkgScope(), errorInfo.getStartOffset(), errorInfo.getEndOffset(), null, errorInfo.getLine(), getDeclaration() != null ? getDeclaration().getParserPath() : null, errorInfo.getErrorArgs());
		} else {
			rfProject.addSemanticError(1, errorInfo.getErrorPattern(), getLibPkgScope(), getStartOffset(), getStartOffset() + getName().length(), null, getLine(), getDeclaration() != null ? getDeclaration().getParserPath() : null, errorInfo.getErrorArgs());
		}
	}

	/**
	 * Gathers the constraints written on this object's data type and starts the type walk, or
	 * handles the 'subtype/'element case here and stops. Returns null when there is no data type
	 * or nothing is wrong.
	 */
	protected ConstraintErrorInfo internalCheckConstraints(RfProject rfProject) {

		DataType dtSelfEdge = getDataType();
		if(dtSelfEdge == null) {
			return null;
		}
		List<IndexConstraint> selfEdges = new ArrayList<IndexConstraint>();
		// True when the transient type has a scalar base type; literal ranges on such objects are
		// then left out of the check.
		boolean scalarByLit = transientType instanceof RfType && ((RfType) transientType).hasScalarBaseType();
		for(IndexConstraint ic : dtSelfEdge.getElementConstraints()) {
			// Constraints that are not operators are kept as they are.
			if(HidUtils.isOperator(ic.getHidObject()) == false) {
				selfEdges.add(ic);
			} else {
				HidOperator ho = (HidOperator) ic.getHidObject();
				// skip literal ranges when the base type is scalar
				if(scalarByLit && ho instanceof RfHidOperator && ((RfHidOperator) ho).isLiteralRange()) {
					continue;
				}
				// Operator constraints are rebuilt into new RfHidOperator objects with the same
				// operands, kind, text, occurrence and qualifiers. The resolved type is not among
				// the factory arguments, so it is copied separately on the next line.
				RfHidOperator dummyOperator = STransformer.makeStandInOperator(ho.getLHValue(), OptimizedUtils.listContainerToList(ho.getRHValues(), false), ho.getOperatorType(), ho.getOperatorKind(), ho.getOperatorText(), ho.getOccurrence(), ho.getQualifiers());
				dummyOperator.setOperatorResolvedType(ho.getOperatorResolvedType());

				selfEdges.add(new IndexConstraint(dummyOperator, ic.getConstraintName()));
			}
		}

		// The chunks of the associated type mark; its last chunk shows whether the mark ends in an
		// attribute.
		List<?> cc = (associatedDataType != null) ? associatedDataType.getTypeName() : null;
		// A type mark ending in 'subtype (or 'element) already yields a fully constrained subtype. Any
		// explicit constraint is reported directly here, and nothing further is checked.
		boolean isSubtypeOfSubtype = cc != null && cc.size() >= 2 && ("'subtype".equalsIgnoreCase(((DataTypeChunk) cc.get(cc.size() - 1)).name)
				|| "'element".equalsIgnoreCase(((DataTypeChunk) cc.get(cc.size() - 1)).name));

		if(isSubtypeOfSubtype) {
			if(!selfEdges.isEmpty()) {
				// Only the first explicit constraint is reported, at its own occurrence span.
				IHidObject ho = selfEdges.iterator().next().getHidObject();
				HidOccurrence occ = HidUtils.getOccurrence(ho);
				int start = HidUtils.getStartOffset(occ);
				int end = HidUtils.getEndOffset(ho, start, occ);
				int line = HidUtils.getLine(occ);
				ParserPath pPath = getDeclaration() != null ? getDeclaration().getParserPath() : null;
				rfProject.addSemanticError(1, "ILLEGAL_CONSTRAINT: Index constraint not allowed, " + "''SUBTYPE attribute returns a fully constrained subtype", getLibPkgScope(), start, end, null, line, pPath);
			}
			// Returning null means the caller reports nothing more, since the error, if any, was
			// already added.
			return null;
		}

		// The walk starts with the object's own constraints as selfEdges, an empty outer list, no
		// outer subtype name and an empty cycle guard.
		return checkConstraints(selfEdges, new ArrayList<IndexConstraint>(), null, rfProject, new HashSet<IRfNamedElement>());
	}

	/**
	 * Merges two positional constraint lists into {collisions, merge}. An open position takes the
	 * other side's constraint, and where both are set edge1 goes to collisions and edge2 to merge.
	 * For example, edge1 [open, B, F] with edge2 [C, D] gives merge [C, B] and collisions [F],
	 * because extra edge1 positions collide while extra edge2 positions merge.
	 */
	private Object[] splitConstraints(List<IndexConstraint> edge1, List<IndexConstraint> edge2) {
		List<IndexConstraint> collisions = new ArrayList<IndexConstraint>();
		List<IndexConstraint> merge = new ArrayList<IndexConstraint>();
		int commonSize = Math.min(edge2.size(), edge1.size());
		for(int i = 0; i < Math.max(edge2.size(), edge1.size()); i++) {
			if(i < commonSize) {
				if(edge1.get(i).isOpen()) {
					if(edge2.get(i).isOpen()) {
						merge.add(edge1.get(i));
					} else {
						merge.add(edge2.get(i));
					}
				} else {
					if(edge2.get(i).isOpen()) {
						merge.add(edge1.get(i));
					} else {
						collisions.add(edge1.get(i));
						merge.add(edge2.get(i));
					}
				}
			} else if(edge2.size() == commonSize) {
				collisions.add(edge1.get(i));
			} else {
				merge.add(edge2.get(i));
			}
		}
		return new Object[] { collisions, merge };
	}

	/**
	 * Walks the associated type chain level by level. selfEdges holds the constraints written for
	 * this level, edge2 holds those carried from outer levels, isSubtypeOf is the outer name used
	 * in messages, and antiCycle is the set of visited types. It returns the first error found or
	 * null, while errors from record elements are added to rfProject directly.
	 */
	protected ConstraintErrorInfo checkConstraints(List<IndexConstraint> selfEdges, List<IndexConstraint> edge2, String isSubtypeOf, RfProject rfProject, HashSet<IRfNamedElement> antiCycle) {
		List<IndexConstraint> disambEdge1;
		List<IndexConstraint> disambEdge2;
		Object[] split;
		RfType ntype = null;
		IRfNamedElement rfEl = getAssociatedType();
		if((this instanceof RfAlias) && rfEl instanceof RfDummyVariable) {
			// alias can be and do something like this: alias a is s(0 downto 0);
			rfEl = ((RfDummyVariable) rfEl).getAssociatedType();
		}
		IRfNamedElement resType = null;
		while(rfEl instanceof RfType) {
			// Seeing a type a second time ends the walk with no error, so a cyclic type chain
			// cannot loop forever.
			if(antiCycle.contains(rfEl)) {
				return null;
			} else {
				antiCycle.add(rfEl);
			}
			if(!selfEdges.isEmpty() && !edge2.isEmpty()) {
				// Merge both sides; positions constrained on both sides become collisions.
				split = splitConstraints(edge2, selfEdges);
				@SuppressWarnings("unchecked")
				List<IndexConstraint> edge2Temp = (List<IndexConstraint>) split[0];
				disambEdge2 = edge2Temp;

				@SuppressWarnings("unchecked")
				List<IndexConstraint> selfEdgesTemp = (List<IndexConstraint>) split[1];
				disambEdge1 = selfEdgesTemp;
				selfEdges = disambEdge1;
				edge2 = disambEdge2;
			}

			RfType type = (RfType) rfEl;

			// Access and file types end the check because the constraints apply to the designated
			// type, which this walk does not follow (a file of string needs no index constraint).
			if(type.isAccess() || type.isFile()) {
				return null;
			}
			ConstraintHolder holder = type.getConstraintHolder();
			if(holder != null) {
				// Works on the result of ConstraintHolder.copyOf, because consumeElementConstraint
				// below changes the holder it is given.
				holder = ConstraintHolder.copyOf(holder); // mutable
			}
			if(holder != null) {
				// Each record element is checked recursively. Its own record constraints from the
				// holder act as its selfEdges, and a named constraint for it, if any, acts as its
				// edge2.
				if(type instanceof RfRecordType) {
					List<RfVariable> elements = type.getLocalMembers(RfVariable.class);
					if(elements == null) {
						return null;
					}
					for(RfVariable variable : elements) {
						String elementName = variable.getName();
						// A named constraint for the element is looked for in the outer list first
						// and in the own list only if none was found. The lookup removes what it
						// finds from the list it searched.
						List<IndexConstraint> disambSelfEdges = findNamedConstraint(edge2, elementName, null);
						if(disambSelfEdges.isEmpty()) {
							disambSelfEdges = findNamedConstraint(selfEdges, elementName, null);
						}
						// Each element receives a copy of the cycle guard, so types visited while
						// checking one element do not stop the check of a sibling element.
						ConstraintErrorInfo errorInfo = variable.checkConstraints(new ArrayList<IndexConstraint>(((RecordConstraintHolder) holder).getRecordConstraints(elementName)), disambSelfEdges, (isSubtypeOf != null) ? isSubtypeOf : getName(), rfProject, new HashSet<IRfNamedElement>(antiCycle));
						if(errorInfo == null) {
							continue;
						}
						// A missing constraint is reported with record wording and this record's
						// names in place of the element's own arguments; other errors keep their
						// own arguments. The loop goes on, so several elements can each add an
						// error.
						if("MISSING_CONSTRAINT: {0} type ''{1}'' in subtype of ''{2}'' is missing an {3} constraint".equals(errorInfo.getErrorPattern())) {
							if(errorInfo.hasHidObject()) {
								rfProject.addSemanticError(1, errorInfo.getErrorPattern(), getLibPkgScope(), errorInfo.getStartOffset(), errorInfo.getEndOffset(), null, errorInfo.getLine(), getDeclaration() != null ? getDeclaration().getParserPath() : null, "Record", type.getName(), (isSubtypeOf != null) ? isSubtypeOf : getName(), "element");
							} else {
								rfProject.addSemanticError(1, errorInfo.getErrorPattern(), getLibPkgScope(), getStartOffset(), getStartOffset() + getName().length(), null, getLine(), getDeclaration() != null ? getDeclaration().getParserPath() : null, "Record", type.getName(), (isSubtypeOf != null) ? isSubtypeOf : getName(), "element");
							}
						} else {
							if(errorInfo.hasHidObject()) {
								rfProject.addSemanticError(1, errorInfo.getErrorPattern(), getLibPkgScope(), errorInfo.getStartOffset(), errorInfo.getEndOffset(), null, errorInfo.getLine(), getDeclaration() != null ? getDeclaration().getParserPath() : null, errorInfo.getErrorArgs());
							} else {
								rfProject.addSemanticError(1, errorInfo.getErrorPattern(), getLibPkgScope(), getStartOffset(), getStartOffset() + getName().length(), null, getLine(), getDeclaration() != null ? getDeclaration().getParserPath() : null, errorInfo.getErrorArgs());
							}
						}
					}
				} else if(holder.isFullyConstrained()) {
					// On a fully constrained type, a leading open constraint on either side is
					// simply dropped, since it adds nothing.
					if(!selfEdges.isEmpty() && selfEdges.get(0).isOpen()) {
						selfEdges.remove(0);
					}
					if(!edge2.isEmpty() && edge2.get(0).isOpen()) {
						edge2.remove(0);
					}
				} else {
					// At most one side is consumed per level, and the outer list takes priority
					// over the object's own list.
					if(!edge2.isEmpty()) {

						if(type instanceof RfListType) {
							// On an array-like type the first constraint is consumed against the
							// holder. A failure ends the walk with that error.
							ConstraintErrorInfo errorInfo = consumeElementConstraint(edge2, holder, type, isSubtypeOf);
							if(errorInfo != null) {
								return errorInfo;
							}
						} else {
							// An index constraint on a scalar type is illegal. The longer message
							// is used when an enclosing array level (ntype) exists or this object
							// is a record element.
							boolean isScalar = type instanceof RfScalarType || STransformer.INSTANCE.getBaseType(rfEl, true) instanceof RfScalarType;
							if(isScalar) {
								IndexConstraint dummy = edge2.get(0);
								if(ntype == null && !isRecordElement()) {
									return new ConstraintErrorInfo(dummy.getHidObject(), "ILLEGAL_CONSTRAINT: Cannot apply index constraint to non-composite type ''{0}'' in subtype of ''{1}''", type.getName(), (isSubtypeOf != null) ? isSubtypeOf : getName());
								} else {
									return new ConstraintErrorInfo(dummy.getHidObject(), "ILLEGAL_CONSTRAINT: Cannot apply index constraint to non-composite type ''{0}'' of {1} ''{2}'' in subtype of ''{3}''", type.getName(), isRecordElement() ? "record element" : "array", (ntype != null) ? ntype.getName() : getName(), (isSubtypeOf != null) ? isSubtypeOf : getName());
								}
							}
						}

					} else if(!selfEdges.isEmpty()) {
						if(type instanceof RfListType) {
							ConstraintErrorInfo errorInfo = consumeElementConstraint(selfEdges, holder, type, isSubtypeOf);
							if(errorInfo != null) {
								return errorInfo;
							}
						} else {
							boolean isScalar = type instanceof RfScalarType || STransformer.INSTANCE.getBaseType(rfEl, true) instanceof RfScalarType;
							if(isScalar) {
								IndexConstraint dummy = selfEdges.get(0);
								if(ntype == null && !isRecordElement()) {
									return new ConstraintErrorInfo(dummy.getHidObject(), "ILLEGAL_CONSTRAINT: Cannot apply index constraint to non-composite type ''{0}'' in subtype of ''{1}''", type.getName(), (isSubtypeOf != null) ? isSubtypeOf : getName());
								} else {
									return new ConstraintErrorInfo(dummy.getHidObject(), "ILLEGAL_CONSTRAINT: Cannot apply index constraint to non-composite type ''{0}'' of {1} ''{2}'' in subtype of ''{3}''", type.getName(), isRecordElement() ? "record element" : "array", (ntype != null) ? ntype.getName() : getName(), (isSubtypeOf != null) ? isSubtypeOf : getName());
								}
							}

						}
					}
				}
			}
			// Slots the outer constraints into the open positions the type declares and appends
			// any left over. For example, declared [open, 0 to 3] with edge2 [X, Y] gives [X, 0 to
			// 3, Y].
			if(holder == null || holder.isFullyConstrained()) {
				DataType dataType = type.getDataType();
				if(dataType != null) {
					List<IndexConstraint> declaredConstraints = dataType.getElementConstraints();
					List<IndexConstraint> disambEdge = new ArrayList<IndexConstraint>();
					int endedOpen = 0;
					for(int i = 0; i < declaredConstraints.size(); i++) {
						if(declaredConstraints.get(i).isOpen() && i < edge2.size()) {
							disambEdge.add(edge2.get(endedOpen++));
						} else {
							disambEdge.add(declaredConstraints.get(i));
						}
					}
					for(int j = endedOpen; j < edge2.size(); j++) {
						disambEdge.add(edge2.get(j));
					}
					edge2 = disambEdge;
				}
			} else {
				// Reached when the holder is still not fully constrained after this level. For
				// example, a variable of an unconstrained array type with no index constraint gets
				// "Array type ... missing an index constraint".
				return new ConstraintErrorInfo(null, "MISSING_CONSTRAINT: {0} type ''{1}'' in subtype of ''{2}'' is missing an {3} constraint", type instanceof RfRecordType ? "Record" : "Array", type.getName(), (isSubtypeOf != null) ? isSubtypeOf : getName(), (type instanceof RfRecordType) ? "element" : "index");
			}

			// Remembers the last type walked; the messages above and below name it.
			ntype = type;

			// Array-like types continue with their element type and other types with their
			// resolved type, while alias types are translated into their target.
			if(rfEl instanceof RfListType) {
				rfEl = ((RfListType) rfEl).getAssociatedElementType();
			} else {
				rfEl = type.getResolvedType(true);
			}

			if(rfEl instanceof IRfTypeAliasElement) {
				rfEl = ((IRfTypeAliasElement) rfEl).getTranslatedType();
			}
			if(rfEl instanceof RfType) {
				continue;
			} else {
				// At the end of the chain, any constraints left on either side have nothing to
				// apply to. They are accepted only on a scalar chain, and only when each passes
				// isNonCompositeValidConstraint.
				selfEdges.addAll(edge2);
				if(!selfEdges.isEmpty()) {
					if(!((type instanceof RfScalarType) || STransformer.INSTANCE.getBaseType(rfEl, true) instanceof RfScalarType)) {
						return new ConstraintErrorInfo(selfEdges.get(0).getHidObject(), "ILLEGAL_CONSTRAINT: Index constraint not allowed, " + "type ''{0}'' in subtype of ''{1}'' is already constrained", ntype.getName(), (isSubtypeOf != null) ? isSubtypeOf : getName());
					} else {
						for(IndexConstraint ic : selfEdges) {
							if(ic.isNonCompositeValidConstraint() == false) {
								return new ConstraintErrorInfo(ic.getHidObject(), "ILLEGAL_CONSTRAINT: Index constraint not allowed, type ''{0}'' " + "in subtype of ''{1}'' is already constrained", ntype.getName(), (isSubtypeOf != null) ? isSubtypeOf : getName());
							}
						}
					}

				}
			}
		}
		// Also reached when the associated type is not an RfType at all, so no check is done.
		return null;
	}

	/**
	 * Consumes the first constraint of rigidEdge against the holder. The result
	 * "already_constrained" yields an already-constrained error, any other non-null text is the
	 * expected type for a mismatch, and null means success.
	 */
	private ConstraintErrorInfo consumeElementConstraint(List<IndexConstraint> rigidEdge, ConstraintHolder holder, IRfNamedElement type, String isSubtypeOf) {
		IndexConstraint disambEdge2 = rigidEdge.get(0);
		String consumeResult = holder.consumeConstraints(disambEdge2);
		if("already_constrained".equals(consumeResult)) {
			if(isRecordElement()) {
				return new ConstraintErrorInfo(disambEdge2.getHidObject(), "ILLEGAL_CONSTRAINT: Index constraint not allowed, " + "type ''{0}'' of {1} ''{2}'' in subtype of ''{3}'' " + "is already constrained", type.getName(), "record element", getName(), (isSubtypeOf != null) ? isSubtypeOf : getName());
			} else {
				return new ConstraintErrorInfo(disambEdge2.getHidObject(), "ILLEGAL_CONSTRAINT: Index constraint not allowed, " + "type ''{0}'' in subtype of ''{1}'' " + "is already constrained", type.getName(), (isSubtypeOf != null) ? isSubtypeOf : getName());
			}

		} else if(consumeResult != null) {
			if(disambEdge2.isOpen()) {
				// An open constraint that fails to consume is reported as a missing constraint,
				// with no source span.
				return new ConstraintErrorInfo(null, "MISSING_CONSTRAINT: {0} type ''{1}'' in subtype of ''{2}'' is missing an {3} constraint", (type instanceof RfRecordType) ? "Record" : "Array", type.getName(), (isSubtypeOf != null) ? isSubtypeOf : getName(), (type instanceof RfRecordType) ? "element" : "index");
			} else {
				// For a variadic constraint, the error points at its last peeled part.
				IndexConstraint consumeErrorConstraint = disambEdge2.isVariadicConstraint() ? disambEdge2.getLastPeeledConstraint() : disambEdge2;
				return new ConstraintErrorInfo(consumeErrorConstraint.getHidObject(), "TYPE_MISMATCH: Type error resolving expression ''{0}'' to type ''{1}''", HidUtils.toNiceStringVHDL(consumeErrorConstraint.getHidObject()), consumeResult);
			}
		} else {
			// On success the consumed constraint is removed, which shortens the caller's list.
			rigidEdge.remove(0);
		}
		return null;
	}

	/**
	 * Looks for the named constraint for elementName and returns its unpacked contents, or an
	 * empty list. It changes selfEdges: a match found at the top level is removed, and a variadic
	 * entry is replaced by its unpacked parts minus the match.
	 */
	private List<IndexConstraint> findNamedConstraint(List<IndexConstraint> selfEdges, String elementName, IndexConstraint variadicParent) {
		for(Iterator<IndexConstraint> iterator = selfEdges.iterator(); iterator.hasNext();) {
			IndexConstraint ic = iterator.next();
			// Only the first variadic entry is examined, and the search ends there whether or not
			// it matched.
			if(ic.isVariadicConstraint()) {
				iterator.remove();
				List<IndexConstraint> list = ic.unpackVariadicConstraint();
				List<IndexConstraint> result = findNamedConstraint(list, elementName, ic);
				if(result != null && !result.isEmpty()) {
					IndexConstraint onlyNamedConstraint = result.iterator().next();
					list.remove(onlyNamedConstraint);
					selfEdges.addAll(list);
					return onlyNamedConstraint.unpackNamedConstraint();
				} else {
					selfEdges.addAll(list);
				}
				return Collections.emptyList();
			}
			if(ic.isNamedConstraint() && elementName != null && elementName.equals(ic.getConstraintName())) {
				if(variadicParent != null) {
					// Inside a variadic group the match is returned without being unpacked, so the
					// caller can remove it from the unpacked list before re-adding the rest.
					return Arrays.asList(ic);
				}
				iterator.remove();
				return ic.unpackNamedConstraint();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Resolve RfUses; only aliases do this.
	 */
	@Override
	protected void resolveUses(RfProject rfProject, boolean objectResolution, boolean synthesize, boolean enterArchitectures) {

		// Other objects skip use resolution entirely.
		if(this instanceof RfAlias) {
			super.resolveUses(rfProject, objectResolution, synthesize, enterArchitectures);
		}
	}

	/**
	 * Returns the declaration-like signature of this object.
	 */
	@Override
	public String getSignature() {

		// Builds text shaped like a declaration, such as "generic W : natural := 8", from the
		// interface prefix, kind keyword, type name, range and initial value.
		String interfaceKindName = getInterfaceKindName();

		String rangeContraint = getRange();
		if(rangeContraint == null || rangeContraint.isEmpty()) {
			rangeContraint = "";
		} else {
			// A range starting with "range" is appended after a space, and anything else goes in
			// parentheses. For example, "7 downto 0" becomes "(7 downto 0)".
			rangeContraint = rangeContraint.toLowerCase().startsWith("range") ? " " + rangeContraint : "(" + rangeContraint + ")";
		}

		// Constant generics drop the "constant" keyword. Shared variables, record elements and
		// loop parameters omit the interface prefix and the initial value, and file objects omit
		// the initial value; unknown kinds read as variables.
		switch (fVariableKind) {
		case 16384:
			if(isParameter()) {
				return interfaceKindName + getName() + " : " + getAssociatedTypeName() + rangeContraint + getConstantInitialValueText(true);
			}
			return interfaceKindName + "constant " + getName() + " : " + getAssociatedTypeName() + rangeContraint + getConstantInitialValueText(true);
		case 131072:
			return "shared variable " + getName() + " : " + getAssociatedTypeName() + rangeContraint;
		case 65536:
			return interfaceKindName + "file " + getName() + " : " + getAssociatedTypeName() + rangeContraint;
		case 32768:
			return interfaceKindName + "signal " + getName() + " : " + getAssociatedTypeName() + rangeContraint + getConstantInitialValueText(true);
		case 8192:
			return interfaceKindName + "variable " + getName() + " : " + getAssociatedTypeName() + rangeContraint + getConstantInitialValueText(true);
		case 1048576:
			return interfaceKindName + "attribute " + getName() + " : " + getAssociatedTypeName() + rangeContraint + getConstantInitialValueText(true);
		case 262144:
			return "record element " + getName() + " : " + getAssociatedTypeName() + rangeContraint;
		case 524288:
			return "loop parameter " + getName() + " : " + getAssociatedTypeName() + rangeContraint;
		default:
			return interfaceKindName + "variable " + getName() + " : " + getAssociatedTypeName() + rangeContraint + getConstantInitialValueText(true);
		}
	}

	// Adds the elaborated value to the hover signature.
	@Override
	public String getTooltipSignature(final IRfScopeElement cusp, final ElementPath path, Hid hid, final boolean includeSelf) {
		// Only constant-kind fields get an elaborated value. If the project, the elaboration
		// manager or the value is missing, the plain signature is returned instead.
		if(ELUtils.isConstantFieldKind(this) == false) {
			return getSignature();
		}

		RfProject rfProject = getRfProject();
		if(rfProject == null) {
			return getSignature();
		}
		ELManager elManager = rfProject.getELManager();
		if(elManager == null) {
			return getSignature();
		}
		// Asks elaboration for this object's value at the hovered element path.
		IELParamValue value = ELBatchUtils.resolveParamValueAtPath(this, elManager, path);
		if(value == null) {
			return getSignature();
		}

		// Formats the value in the preferred parameter radix, with a bit-vector context taken from
		// an empty parameter evaluator for this object.
		String valueString = value.toDisplayString(ELUtils.resolveBitVectorContext(ELParamValues.createEmpty(true).createHidEvaluator(this, null, elManager), this, null, elManager), PrefConst.getParameterValueRadix(), includeSelf, false);

		String rangeContraint = getRange();
		if(rangeContraint == null || rangeContraint.isEmpty()) {
			rangeContraint = "";
		} else {
			rangeContraint = rangeContraint.toLowerCase().startsWith("range") ? " " + rangeContraint : "(" + rangeContraint + ")";
		}

		StringBuilder sb = new StringBuilder();
		// Builds the same prefix as getSignature's constant case.
		sb.append(getInterfaceKindName()).append(isParameter() ? "" : "constant ").append(getName()).append(" : ").append(getAssociatedTypeName()).append(rangeContraint);

		// Shows the elaborated value first, then the declared initial value text without its " :=
		// " prefix.
		DVTTooltipInformationUtils.getInstance().appendText(sb, " := " + valueString);
		DVTTooltipInformationUtils.getInstance().appendText(sb, getConstantInitialValueText(false));
		return sb.toString();
	}

	/**
	 * @return Return user-presentable interface kind name.
	 */
	public String getInterfaceKindName() {
		// Each name ends in a space so it can be put directly before the rest of the text. Port
		// and kind-1 objects get an empty string.
		switch (getInterfaceKind()) {
		case 8:
			return "argument ";
		case 2:
			return "generic ";
		default:
			return "";
		}
	}

	@Override
	public String getInitialValue(boolean doNotExpand) {
		return fInitialValue;
	}

	@Override
	public boolean isInput() {
		// INFO: some variables does not have direction
		if(getDirection() == null) {
			return false;
		}
		return getDirection().equalsIgnoreCase("IN");
	}

	/**
	 * True only when the enclosing scope is an RfFunction that reports itself as a prototype.
	 */
	public boolean isPrototype() {
		if(getEnclosingScope() instanceof RfFunction && ((RfFunction) getEnclosingScope()).isPrototype()) {
			return true;
		}
		return false;
	}

	@Override
	public RfVariable getImplementation() {
		// Maps an argument of a prototype function to the same-named RfVariable in that function's
		// implementation, and falls back to this object when there is no match.
		if(getInterfaceKind() == 1) {
			// It's not an argument, so we don't have a prototype anyway ...
			return this;
		}

		if((getEnclosingScope() instanceof RfFunction) && isPrototype()) {
			IRfNamedElement el = ((RfFunction) getEnclosingScope()).getImplementation().getMember(getName(), Collections.<Class<? extends IRfNamedElement>> singleton(RfVariable.class), null, false, false, true, false, false);
			if(el instanceof RfVariable) {
				return (RfVariable) el;
			} else {
				return this;
			}
		} else {
			return this;
		}
	}

	/**
	 * The inverse of getImplementation: an argument of an implementation function is mapped to the
	 * same-named variable in its prototype.
	 */
	public RfVariable getPrototype() {
		if(getInterfaceKind() == 1) {
			// It's not an argument, so we don't have a prototype anyway ...
			return this;
		}
		RfNamedElement enclosingScope = getEnclosingScope();
		if((enclosingScope instanceof RfFunction) && !isPrototype()) {
			IRfNamedElement el = ((RfFunction) enclosingScope).getPrototype().getMember(getName(), Collections.<Class<? extends IRfNamedElement>> singleton(RfVariable.class), null, false, false, true, false, false);
			if(el instanceof RfVariable) {
				return (RfVariable) el;
			} else {
				return this;
			}
		} else {
			return this;
		}
	}

	@Override
	public boolean isLinkage() {
		// INFO: some variables does not have direction
		if(getDirection() == null) {
			return false;
		}
		return getDirection().equalsIgnoreCase("LINKAGE");
	}

	@Override
	public boolean isBuffer() {
		// INFO: some variables does not have direction
		if(getDirection() == null) {
			return false;
		}
		return getDirection().equalsIgnoreCase("BUFFER");
	}

	@Override
	public boolean isInout() {
		// INFO: some variables does not have direction
		if(getDirection() == null) {
			return false;
		}
		return getDirection().equalsIgnoreCase("INOUT");
	}

	@Override
	public boolean isOutput() {
		// INFO: some variables does not have direction
		if(getDirection() == null) {
			return false;
		}
		return getDirection().equalsIgnoreCase("OUT");
	}

	@Override
	public boolean isRef() {
		// Always false for these objects.
		return false;
	}

	public boolean isPort() {
		if(fInterfaceKind == 4) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isArgument() {
		if(fInterfaceKind == 8) {
			return true;
		}
		return false;
	}

	public boolean isAttribute() {
		if(fVariableKind == 1048576) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isEnumElement() {
		if(fVariableKind == 4194304) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isPhysicalUnit() {
		if(fVariableKind == 8388608) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isParameter() {
		if(fInterfaceKind == 2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isInParameterPortList() {
		// Both parameter-list queries count only interface kind 2 objects, the ones shown as
		// "generic ".
		return isParameter();
	}

	@Override
	public boolean isRegularParameter() {
		return isParameter();
	}

	@Override
	public boolean isTypeParameter() {
		return false;
	}

	@Override
	public boolean isParameterNoDataType() {
		return false;
	}

	/**
	 * Checks if this variable is a constant one.
	 * 
	 * @return True if it is a constant, false otherwise.
	 */
	public boolean isConstant() {
		if(fVariableKind == 16384) {
			return true;
		}
		return false;
	}

	/**
	 * Return true if this is a plain variable.
	 * 
	 * @return True if it is a plain variable, false otherwise.
	 */
	@Override
	public boolean isVariable() {
		if(fVariableKind == 8192) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this variable is a file handle.
	 * 
	 * @return True if it is a file handle, false otherwise.
	 */
	public boolean isFile() {
		if(fVariableKind == 65536) {
			return true;
		}
		return false;
	}

	/**
	 * Return true if this is a shared variable type.
	 * 
	 * @return True if shared variable type, false otherwise.
	 */
	public boolean isSharedVariable() {
		if(fVariableKind == 131072) {
			return true;
		}
		return false;
	}

	/**
	 * Return true if this is a signal type.
	 * 
	 * @return True if signal type, false otherwise.
	 */
	public boolean isSignal() {
		if(fVariableKind == 32768) {
			return true;
		}
		return false;
	}

	/**
	 * Return true if this is a record element type.
	 * 
	 * @return True if record element type, false otherwise.
	 */
	public boolean isRecordElement() {
		if(fVariableKind == 262144) {
			return true;
		}
		return false;
	}

	/**
	 * Return true if this is a loop parameter.
	 * 
	 * @return True if loop parameter, false otherwise.
	 */
	public boolean isLoopParameter() {
		if(fVariableKind == 524288) {
			return true;
		}
		return false;
	}

	public String getDirection() {
		return fDirection;
	}

	/**
	 * Return the kind of the field: variable, signal, constant, loop parameter etc.
	 */
	@Override
	public int getFieldKind() {
		return fVariableKind;
	}

	/**
	 * Return the kind of the interface: argument, port, generic etc.
	 */
	@Override
	public int getInterfaceKind() {
		return fInterfaceKind;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unknown";
	}

	@Override
	public Image getImage() {
		// The tests run in this order, so a constant generic shows the generic icon rather than
		// the constant one. Shared and plain variables share one icon.
		if(isArgument()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_ARGUMENT);
		}
		if(isParameter()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_GENERIC);
		}
		if(isConstant()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_CONSTANT);
		}
		if(isSharedVariable()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_VARIABLE);
		}
		if(isSignal()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_SIGNAL);
		}
		if(isFile()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_FILE);
		}
		return DVTImages.imageCache.get(DVTImages.OUTLINE_VARIABLE);
	}

	@Override
	public void deepClean() {
		super.deepClean();
		// After cleanup every direction test returns false.
		fDirection = null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// MessageFormat pattern whose arguments are the name, the other declaration's line and its
		// location. The #### pattern prints the line without grouping separators.
		return "DUPLICATE_VARIABLE: Duplicate variable ''{0}'' already declared" + "\n    at line {1,number,#######} in {2}";

	}

	@Override
	public String getComment() {

		// An argument with no comment of its own takes its @param entry from the enclosing
		// subprogram's comment.
		String comment = super.getComment();
		if(isArgument() && (comment == null || comment.isEmpty())) {
			String functionComment = null;
			RfNamedElement parent = getEnclosingScope();
			if(parent != null) {
				functionComment = parent.getComment();
			}
			comment = DVTUtilsCommon.INSTANCE.getAtParamComment(getName(), functionComment);
		}
		return comment;
	}

	/**
	 * 
	 * @param withInitAssign
	 *            prefix " := " to returned string or not
	 */
	public String getConstantInitialValueText(boolean withInitAssign) {
		// A constant with no value of its own takes the value of the same-named constant in its
		// package body. If there is still no value, the result is "".
		String ivaue = getInitialValue(false);
		if(ivaue == null) {
			IRfNamedElement variable;
			IRfNamedElement enclosingScope = getEnclosingScope();
			if(enclosingScope instanceof RfPackage) {
				RfPackageBody packageBody = ((RfPackage)enclosingScope).getPackageBody();
				if(packageBody != null && (variable = packageBody.getLocalMember(RfVariable.class, getName())) != null) {
					if(variable instanceof RfVariable) {
						RfVariable var = (RfVariable)variable;
						if(var.isConstant()) {
							ivaue = var.getInitialValue(false);
						}
					}
				}
			}
		}
		if(ivaue != null) {
			if(withInitAssign) {
				return " := " + ivaue;
			} else {
				return ivaue;
			}
		} else {
			return "";
		}
	}

	@Override
	public List<IHidObject> xGetVHDLElementConstraints() {
		// Returns null when there is no data type; otherwise returns the data type's element
		// constraint hid objects.
		DataType dataType = getDataType();
		if(dataType == null) {
			return null;
		} else {
			return dataType.getElementConstraintHidObjects();
		}
	}

	@Override
	public HidOperator xMakeInitDeclarationOperator(IHidObject declaration, HidOperatorOccurrence occurrence) {
		// Wraps this object and its initial-value expression in a declaration statement operator.
		return new RfHidOperator.InitialValueDeclarationStatement(this, declaration, occurrence, getCompileInfo());
	}

	@Override
	public boolean isDeclaredBefore(int line, int caretPos, int lineCharPos) {
		// An argument of an implementation function is judged by its prototype's position when one
		// is found, so it counts as declared wherever the prototype is.
		if(getInterfaceKind() != 1 && getEnclosingScope() instanceof RfFunction && !isPrototype()) {
			RfVariable rfPrototypeVariable = getPrototype();
			return (rfPrototypeVariable != this) ? rfPrototypeVariable.isDeclaredBefore(line, caretPos, lineCharPos) : super.isDeclaredBefore(line, caretPos, lineCharPos);
		}

		return super.isDeclaredBefore(line, caretPos, lineCharPos);
	}

	@Override
	public boolean checkEquals(Object obj) {
		boolean superCheck = super.checkEquals(obj);
		if(superCheck) {
			return true;
		}
		// Despite its name, this flag tests only the other object: a non-kind-1 object inside a
		// function.
		boolean bothPrototype = obj instanceof RfVariable && ((RfVariable) obj).getInterfaceKind() != 1 && ((RfVariable) obj).getEnclosingScope() instanceof RfFunction;
		boolean selfPrototype = getInterfaceKind() != 1 && getEnclosingScope() instanceof RfFunction;
		boolean selfPort = getInterfaceKind() == 2 && (getEnclosingScope() instanceof RfComponent || getEnclosingScope() instanceof RfEntity);
		boolean otherPort = (obj instanceof RfVariable) &&  ((RfVariable) obj).getInterfaceKind() == 2 && (((RfVariable) obj).getEnclosingScope() instanceof RfComponent || ((RfVariable) obj).getEnclosingScope() instanceof RfEntity);
		
		// Function arguments with equal lower-case names are equal when their enclosing functions
		// compare equal. The same rule applies to interface kind 2 objects in components or
		// entities, which lets a prototype argument match its implementation.
		if(selfPrototype && bothPrototype && getLowerCaseName() != null && getLowerCaseName().equals(((RfVariable) obj).getLowerCaseName())) {
			return getEnclosingScope().checkEquals(((RfVariable) obj).getEnclosingScope());
		}
		if(selfPort && otherPort && getLowerCaseName() != null && getLowerCaseName().equals(((RfVariable) obj).getLowerCaseName())) {
			return getEnclosingScope().checkEquals(((RfVariable) obj).getEnclosingScope());
		}
		return superCheck;
	}

	@Override
	public boolean isObjectStatic() {
		// Constants, enum elements and anything declared directly in a design element count as
		// static.
		if(isConstant() || isEnumElement() || getEnclosingScope() instanceof IRfDesignElement) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getInducedParametricDependencyValue() {
		int fieldKind = getFieldKind();
		// Bit 2 is added for constants (16384) and enum elements (4194304). For example, a
		// constant gives 3 and a signal gives 1.
		boolean d = (fieldKind == 16384) | (fieldKind == 4194304);

		int typeParDepVal = 1;
		if(d) {
			typeParDepVal |= 2;
		}

		return typeParDepVal;
	}
}
