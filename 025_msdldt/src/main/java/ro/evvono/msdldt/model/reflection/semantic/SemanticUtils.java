/*
 * Static helpers for semantic analysis that resolve identifiers, qualified type names, coverage
 * options, labels, actors and built-in scenarios against the project's reflection model. Each
 * resolver stores its outcome on the tree node as a transient result, registers a type or variable
 * dependency on the file definition, and reports problems through the project's semantic-error
 * list. When a name lookup fails, the resolvers report it and return the walker's shared
 * unresolved element; valid() rejects that element, so later checks pass over it. A physical-unit
 * table maps unit spellings to dimension names: getUnitType uses it to pick a predefined type, and
 * checkIllegalAssignment reduces such types to base dimensions to compare both sides of an
 * operator. Diagnostic positions come from getLineInfo for one node or from getTreeLineInfo for a
 * whole subtree.
 */
package ro.evvono.msdldt.model.reflection.semantic;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.model.ASTUtils;
import ro.evvono.msdldt.model.reflection.AmbiguousAccessError;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfEvent;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfPredefinedField;
import ro.evvono.msdldt.model.reflection.RfPredefinedMethod;
import ro.evvono.msdldt.model.reflection.RfPredefinedStruct;
import ro.evvono.msdldt.model.reflection.RfPredefinedType;
import ro.evvono.msdldt.model.reflection.RfPredefinedTypeAlias;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.RfWhenSubtype;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.parser.EAST;
import ro.evvono.msdldt.parser.HierarchicalScope;
import ro.evvono.msdldt.parser.RfDummyField;
import ro.evvono.msdldt.parser.SemanticWalker;

/**
 * Holds only static members; every lookup table is built once in the static initializer below.
 */
public class SemanticUtils {

	/**
	 * Maps each dimension name, such as "speed", to the unit spellings that denote it. getUnitType
	 * scans it to turn a unit token into the predefined type named after the dimension. It is a
	 * plain HashMap filled in the static block.
	 */
	public static final Map<String, Set<String>> ALL_UNITS = new HashMap<String, Set<String>>();

	/**
	 * Element classes accepted when a name must denote a type or package; resolveQualifiedType and
	 * resolveType pass it for every component that is not a method.
	 */
	public static final Set<Class<? extends IRfNamedElement>> MEMBER_TYPES;
	/**
	 * Element classes accepted when resolving a value-like identifier: fields, methods, events,
	 * blocks and enum items. resolveHierarchicalId and resolveLabelId use it for non-scenario
	 * lookups.
	 */
	public static final Set<Class<? extends IRfNamedElement>> MEMBER_VARIABLES;
	/**
	 * Narrower variant holding only fields and events.
	 */
	public static final Set<Class<? extends IRfNamedElement>> MEMBER_FIELDS;
	/**
	 * Like MEMBER_FIELDS, but blocks are also accepted.
	 */
	public static final Set<Class<? extends IRfNamedElement>> MEMBER_FIELDS_2;
	/**
	 * Element classes searched instead of MEMBER_TYPES when the caller asks for a method.
	 */
	public static final Set<Class<? extends IRfNamedElement>> MEMBER_METHODS;
	/**
	 * Numeric type names that checkIllegalAssignment treats as mutually compatible, both at top
	 * level and for element types inside matching array nesting.
	 */
	public static final Set<String> ASSIGNMENT_COMPATIBLE_1;
	/**
	 * Holds the single type name "bool".
	 */
	public static final Set<String> ASSIGNMENT_COMPATIBLE_2;
	/**
	 * Struct kinds collected as one set: actor, scenario and plain struct.
	 */
	public static final Set<StructKind> NO_MODIFIER_STRUCT_KINDS;

	static {
		// Each dimension gets its own set, which is put into the map before it is filled. The map
		// holds the reference, so the addAll that follows still updates the stored entry.
		Set<String> jerk = new HashSet<String>();
		ALL_UNITS.put("jerk", jerk);
		jerk.addAll(Arrays.asList("nm_per_ms_cubed", "mpspsps", "meter_per_sec_cubed", "mile_per_sec_cubed"));

		Set<String> acceleration = new HashSet<String>();
		ALL_UNITS.put("acceleration", acceleration);
		acceleration.addAll(Arrays.asList("kphps", "mpsps", "meter_per_sec_sqr", "mile_per_hour_per_sec"));

		Set<String> angle = new HashSet<String>();
		ALL_UNITS.put("angle", angle);
		angle.addAll(Arrays.asList("deg", "degree", "rad", "radian"));

		Set<String> angular_speed = new HashSet<String>();
		ALL_UNITS.put("angular_speed", angular_speed);
		angular_speed.addAll(Arrays.asList("degree_per_second", "radian_per_second"));

		Set<String> distance = new HashSet<String>();
		ALL_UNITS.put("distance", distance);
		// Spellings are matched exactly and case-sensitively by HashSet.contains, so "Meter" does
		// not resolve while "meter" and "m" both map to distance.
		distance.addAll(Arrays.asList("mm", "millimeter", "cm", "centimeter", "in", "inch", "feet", "m", "meter", "km", "kilometer", "mile"));

		Set<String> speed = new HashSet<String>();
		ALL_UNITS.put("speed", speed);
		speed.addAll(Arrays.asList("kph", "kilometer_per_hour", "mph", "mile_per_hour", "meter_per_second", "mps"));

		Set<String> temperature = new HashSet<String>();
		ALL_UNITS.put("temperature", temperature);
		temperature.addAll(Arrays.asList("c", "celsius", "f", "fahrenheit"));

		Set<String> time = new HashSet<String>();
		ALL_UNITS.put("time", time);
		// No spelling appears under two dimensions. getUnitType returns on the first matching
		// entry in HashMap iteration order, which is unspecified, so a duplicated spelling would
		// resolve unpredictably.
		time.addAll(Arrays.asList("ms", "millisecond", "s", "sec", "second", "min", "minute", "hr", "hour"));

		Set<String> weight = new HashSet<String>();
		ALL_UNITS.put("weight", weight);
		weight.addAll(Arrays.asList("kg", "kilogram", "ton"));

		// Each member set is a HashSet copied from a fixed list, so only membership tests matter
		// and order is irrelevant.
		MEMBER_TYPES = new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(//
				RfPackage.class, //
				RfStruct.class, //
				RfTypeAlias.class, //
				RfPredefinedTypeAlias.class, //
				RfEnumType.class, //
				RfCovergroup.class, //
				RfPredefinedType.class, //
				RfPredefinedStruct.class//
				));

		MEMBER_VARIABLES = new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(//
				RfField.class, //
				RfPredefinedField.class, //
				RfMethod.class, //
				RfPredefinedMethod.class, //
				RfEvent.class, //
				RfBlock.class, //
				RfEnumItem.class//
				));

		MEMBER_FIELDS = new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(//
				RfField.class, //
				RfPredefinedField.class, //
				RfEvent.class//
				));

		MEMBER_FIELDS_2 = new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(//
				RfField.class, //
				RfPredefinedField.class, //
				RfBlock.class,//
				RfEvent.class//
				));

		MEMBER_METHODS = new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(//
				RfMethod.class, //
				RfPredefinedMethod.class//
				));

		ASSIGNMENT_COMPATIBLE_1 = new HashSet<String>(Arrays.asList("int", "int64", "uint", "uint64", "number", "index", "real"));

		ASSIGNMENT_COMPATIBLE_2 = new HashSet<String>(Arrays.asList("bool"));

		NO_MODIFIER_STRUCT_KINDS = EnumSet.of(StructKind.ACTOR, StructKind.SCENARIO, StructKind.STRUCT);
	}


	/**
	 * Stores a lookup outcome on the tree node so later passes can read it back with
	 * getTransientResult. A null node is ignored. Nodes whose token type is one of the listed
	 * codes are left unchanged, so their slot keeps whatever it held. Every other node must be an
	 * EAST, or the cast throws ClassCastException.
	 */
	public static void setTransientResult(final AST node, final RfNamedElement result) {
		if (node == null) {
			return;
		} else if (node.getType() == 75 || //
				node.getType() == 74 || //
				node.getType() == 152 || //
				node.getType() == 77 || //
				node.getType() == 60 || //
				node.getType() == 21 || //
				false) {
			// these node types keep no transient result
		} else {
			((EAST) node).transientResult = result;
		}
	}


	/**
	 * Returns the stored result only when it is an instance of the requested class. A null node,
	 * an empty slot, or a value of another class all give null, so callers can probe for, say,
	 * RfField without risking a cast failure. The isInstance test guarantees that the unchecked
	 * cast succeeds.
	 */
	public static <T extends IRfNamedElement> T getTransientResult(final Class<T> clazz, final AST node) {
		if (node == null || ((EAST) node).transientResult == null) {
			return null;
		}
		final Object candidate = ((EAST) node).transientResult;
		if (!clazz.isInstance(candidate)) {
			return null;
		}
		return (T) candidate;
	}


	/**
	 * Unlike setTransientResult, writes to any non-null node with no token-type exclusions.
	 * Passing a null scope clears the slot.
	 */
	public static void setTransientScope(final AST node, final IRfScope result) {
		if (node == null) {
			return;
		}
		((EAST) node).transientScope = result;
	}


	/**
	 * Same probing pattern as getTransientResult, but for the scope slot and with an unbounded
	 * type parameter. A stored scope of another class yields null.
	 */
	public static <T> T getTransientScope(final Class<T> clazz, final AST node) {
		if (node == null || ((EAST) node).transientScope == null) {
			return null;
		}
		final Object candidate = ((EAST) node).transientScope;
		if (!clazz.isInstance(candidate)) {
			return null;
		}
		return (T) candidate;
	}


	/**
	 * Builds a position from the node's line and start offset. The third value stays -1 because
	 * one node gives no end offset. A null node yields the all-unknown position (-1, -1, -1)
	 * rather than null, so callers can always read fields from the result.
	 */
	public static LineInfo getLineInfo(AST node) {
		if (node == null) {
			return getUnknownLineInfo();
		}

		final EAST t = (EAST) node;
		final LineInfo result = new LineInfo(t.getLine(), t.getOffset(), -1);
		return result;
	}


	private static LineInfo getUnknownLineInfo() {
		return new LineInfo(-1, -1, -1);
	}


	/**
	 * Walks the nodes below rootAST. Returns the line and start offset of the earliest positioned
	 * node, plus the end offset of the latest one as the third constructor argument, which callers
	 * read back as virtOffset. Returns null for a null root or when no node qualifies, so error
	 * reporters must check before use.
	 */
	public static LineInfo getTreeLineInfo(final AST rootAST) {
		if (rootAST == null) {
			return null;
		}
		// Sentinels: first starts at MAX_VALUE so any real offset is smaller, and last starts at
		// zero so any positive end is larger.
		final LineInfo first = new LineInfo(Integer.MAX_VALUE, Integer.MAX_VALUE, -1);
		final LineInfo last = new LineInfo(0, 0, -1);

		ASTUtils.scanBelowAST(new ASTUtils.ASTRunnable() {

			public void run(final AST node) throws Exception {
				final int t = node.getType();

				// A node counts when it has a positive line and offset, or when its token type is
				// in the listed set. Only listed types add their text length to the end offset.
				final boolean enable1 = node.getLine() > 0 && node.getOffset() > 0;
				final boolean enable2 = t == 144 || //
						t == 152 || //
						t == 149 || //
						t == 150 || //
						t == 151 || //
						t == 60 || //
						t == 21 || //
						t == 38 || //
						false;

				if ((enable1 || enable2) && node.getLine() <= first.line && node.getOffset() > 0 && node.getOffset() < first.realOffset) {
					first.line = node.getLine();
					first.realOffset = node.getOffset();
				}

				// For a listed node at offset 50 with text "speed", the end is 55. An unlisted
				// node contributes only its start offset, so its text length is not counted in the
				// span.
				final int endOffset = node.getOffset() + (enable2 ? node.getText().length() : 0);
				if ((enable1 || enable2) && node.getLine() >= last.line && node.getOffset() > 0 && endOffset > last.realOffset) {
					last.line = node.getLine();
					last.realOffset = endOffset;
				}
			}

		}, rootAST);

		// Any sentinel still in place means nothing positioned was found, which is reported as no
		// span at all.
		if (first.line == Integer.MAX_VALUE || first.realOffset == Integer.MAX_VALUE || last.realOffset <= 0) {
			return null;
		}
		final LineInfo result = new LineInfo(first.line, first.realOffset, last.realOffset);
		return result;
	}


	/**
	 * Picks the starting scope from a definition layer: the project's main package at file level,
	 * otherwise the layer's own element. With no layer, returns null rather than the unresolved
	 * element, and no node is marked.
	 */
	public static RfNamedElement resolveQualifiedType( //
			final RfProject rfProject, //
			final Determinant determinant, //
			final RfDefElement currentScopeLayer, //
			final List<AST> qid, //
			final boolean isMethod, //
			final int fileIndex, //
			final ParserPath parserPath, //
			final RfFileDef rfFileDef //
	) {
		if (currentScopeLayer == null) {
			return null;
		}
		RfNamedElement currentScope = currentScopeLayer instanceof RfFileDef ? rfProject.getMainPackage() : currentScopeLayer.getNamedElement_2();
		return resolveQualifiedType(rfProject, determinant, currentScope, qid, isMethod, fileIndex, parserPath, rfFileDef);
	}


	/**
	 * Resolves a dotted name given as its identifier nodes. Each prefix component is looked up
	 * afresh as a type in the local library named "work", not in currentScope. For a.b.c, both a
	 * and b come from that library, and c is then sought inside b's result. currentScope is
	 * therefore used only for one-part names. qid must not be empty, or qid.get(-1) throws.
	 */
	public static RfNamedElement resolveQualifiedType( //
			final RfProject rfProject, //
			final Determinant determinant, //
			final RfNamedElement currentScope, //
			final List<AST> qid, //
			final boolean isMethod, //
			final int fileIndex, //
			final ParserPath parserPath, //
			final RfFileDef rfFileDef //
	) {
		if (currentScope == null) {
			return null;
		}
		AST ast = null;
		RfNamedElement currentScope2 = currentScope;
		for (int i = 0; i < qid.size() - 1; i++) {
			ast = qid.get(i);
			currentScope2 = rfProject.getLocalLibrary("work");
			// The cast assumes getLocalLibrary returns an RfLibrary. A null library would make the
			// call throw here.
			currentScope2 = ((RfLibrary) currentScope2).getLocalType(rfProject, MEMBER_TYPES, ast.getText(), null);
			if (currentScope2 == null) {
				rfProject.addSemanticError( //
						1, //
						"UNDECLARED_TYPE: Type ''{0}'' is not declared", //
						null, //
						ast.getOffset(), //
						ast.getOffset() + ast.getText().length(), //
						null, //
						ast.getLine(), //
						parserPath, //
						ast.getText() //
						);
				// On the first unresolved prefix, the loop marks that node, records its dependency
				// and returns. Later components get no transient result and no error.
				currentScope2 = SemanticWalker.UNRESOLVED_ELEMENT;
			}
			setTransientResult(ast, currentScope2);
			rfFileDef.createTypeDependency(rfProject, currentScope2, ast.getText());
			if (currentScope2 == SemanticWalker.UNRESOLVED_ELEMENT) {
				return currentScope2;
			}
		}

		ast = qid.get(qid.size() - 1);
		// The third argument is true only when the name has a single part. Methods are searched
		// only when isMethod is set; otherwise type-like members are searched.
		RfNamedElement result = currentScope2.getMember(determinant, ast.getText(), qid.size() == 1, true, //
				isMethod ? MEMBER_METHODS : MEMBER_TYPES, null);
		// An unknown last component is reported as an undeclared function or type, depending on
		// isMethod, and replaced by the unresolved element so the dependency and transient result
		// still get recorded.
		if (result == null) {
			if (isMethod) {
				rfProject.addSemanticError( //
						1, //
						"UNDECLARED_FUNCTION: Function ''{0}'' is not declared", //
						null, //
						ast.getOffset(), //
						ast.getOffset() + ast.getText().length(), //
						null, //
						ast.getLine(), //
						parserPath, //
						ast.getText() //
						);
			} else {
				rfProject.addSemanticError( //
						1, //
						"UNDECLARED_TYPE: Type ''{0}'' is not declared", //
						null, //
						ast.getOffset(), //
						ast.getOffset() + ast.getText().length(), //
						null, //
						ast.getLine(), //
						parserPath, //
						ast.getText() //
						);
			}
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		if (result instanceof AmbiguousAccessError) {
			result = currentScope2.getMember(determinant, ast.getText(), qid.size() == 1, true, //
					isMethod ? MEMBER_METHODS : MEMBER_TYPES, null);
			// The message names the enclosing scopes of the first two candidates; any further
			// candidates are covered only by the "possibly others" wording.
			final RfNamedElement package1 = ((AmbiguousAccessError) result).getCandidate1().getEnclosingScope();
			final RfNamedElement package2 = ((AmbiguousAccessError) result).getCandidate2().getEnclosingScope();
			if (isMethod) {
				rfProject.addSemanticError( //
						1, //
						"AMBIGUOUS_FUNCTION: Function name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)", //
						null, //
						ast.getOffset(), //
						ast.getOffset() + ast.getText().length(), //
						null, //
						ast.getLine(), //
						parserPath, //
						ast.getText(), //
						package1.getName(), //
						package2.getName() //
						);
			} else {
				rfProject.addSemanticError( //
						1, //
						"AMBIGUOUS_TYPE: Type name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)", //
						null, //
						ast.getOffset(), //
						ast.getOffset() + ast.getText().length(), //
						null, //
						ast.getLine(), //
						parserPath, //
						ast.getText(), //
						package1.getName(), //
						package2.getName() //
						);
			}
			// An ambiguous name resolves to the unresolved element here, whereas resolveType keeps
			// the first candidate so analysis can continue.
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		// Functions are recorded as variable dependencies and types as type dependencies. The
		// unresolved element is recorded too, so the file keeps a dependency entry for a name that
		// failed.
		setTransientResult(ast, result);
		if (isMethod) {
			rfFileDef.createVariableDependency(rfProject, result, ast.getText());
		} else {
			rfFileDef.createTypeDependency(rfProject, result, ast.getText());
		}
		return result;
	}


	/**
	 * A null layer becomes a null scope, which the main overload turns into the unresolved element
	 * with the node marked.
	 */
	public static RfNamedElement resolveHierarchicalId( //
			final RfProject rfProject, //
			final Determinant determinant, //
			final RfDefElement currentScopeLayer, //
			final RfDefElement enclosingStructDef, //
			final AST id, //
			final boolean isFirst, //
			final StructKind structKind, //
			final RfField exclude, //
			boolean isCoverageDecl, //
			final int fileIndex, //
			final ParserPath parserPath, //
			final RfFileDef rfFileDef //
	) {
		RfNamedElement currentScope = currentScopeLayer == null ? null : currentScopeLayer.getNamedElement_2();
		return resolveHierarchicalId( //
				rfProject, //
				determinant, //
				currentScope, //
				enclosingStructDef, //
				id, //
				isFirst, //
				structKind, //
				exclude, //
				isCoverageDecl, //
				fileIndex, //
				parserPath, //
				rfFileDef //
				);
	}


	/**
	 * Resolves one component of an access path against currentScope, then widens the search while
	 * nothing is found: enclosing struct definitions, then the blocks of the current struct, then
	 * the top actor. Blocks and the top actor are tried only for the leading component (isFirst),
	 * and the top actor only for scenario or modifier lookups. With a null parserPath, a failure
	 * reports no error but still yields the unresolved element.
	 */
	public static RfNamedElement resolveHierarchicalId( //
			final RfProject rfProject, //
			final Determinant determinant, //
			final RfNamedElement currentScope, //
			final RfDefElement enclosingStructDef, //
			final AST id, //
			final boolean isFirst, //
			final StructKind structKind, //
			final RfField exclude, //
			boolean isCoverageDecl, //
			final int fileIndex, //
			final ParserPath parserPath, //
			final RfFileDef rfFileDef //
	) {
		// setTransientResult ignores a null id, so only a missing scope actually marks the node.
		if (currentScope == null || id == null) {
			setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}

		// One-element arrays let the anonymous filter pass what it saw back out to this method,
		// since captured locals must be effectively final.
		final RfStruct[] modifierOfScenario = new RfStruct[1];
		final RfNamedElement[] modifierScenarioScope = new RfNamedElement[1];
		final RfNamedElement[] coverpoint = new RfNamedElement[1];
		final IRfElementFilter filter = new IRfElementFilter() {

			// Rules: the excluded field is rejected. Modifier structs are accepted, but a mismatch
			// with the scenario type of the scope's "it" field is recorded. Coverpoint fields are
			// rejected but remembered. Any other candidate passes when structKind is null, or when
			// it is a struct of exactly that kind. So with structKind set, a plain field is
			// rejected.
			public boolean validElement(final IRfNamedElement candidate) {
				if (candidate == exclude) {
					return false;
				}
				if (candidate instanceof RfStruct && ((RfStruct) candidate).getStructKind() == StructKind.MODIFIER) {
					final RfStruct ofScenario = ((RfStruct) candidate).getOfScenario();
					if (ofScenario == null) {
						return true;
					}
					// The scope's local "it" member gives the scenario the modifier is applied to.
					// The cast assumes that member is an RfField.
					final RfField itField = (RfField) currentScope.getLocalMember(null, MEMBER_VARIABLES, "it", null);
					if (itField == null) {
						return true;
					}
					final RfNamedElement scenarioScope = itField.getAssociatedType();
					if (scenarioScope == ofScenario) {
						return true;
					}
					if (scenarioScope instanceof IRfClassType && ((IRfClassType)scenarioScope).isLike(ofScenario)) {
						return true;
					}
					// Reached only when the scope's scenario is neither the modifier's own
					// scenario nor like it. The candidate is still accepted so the error below can
					// name both scenarios.
					modifierOfScenario[0] = ofScenario;
					modifierScenarioScope[0] = scenarioScope;
					return true; // special treatment below
				}
				if (candidate instanceof RfField && ((RfField) candidate).getFieldModifier() == FieldModifier.COVERPOINT) {
					// Coverpoints stay invisible to normal lookup. The last one seen is kept for
					// the coverage-declaration fallback below.
					coverpoint[0] = (RfNamedElement) candidate;
					return false;
				}
				if (structKind == null) {
					return true;
				}
				if (candidate instanceof RfStruct && ((RfStruct) candidate).getStructKind() == structKind) {
					return true;
				}
				return false;
			}


			// Enum items are not allowed through this filter, unlike the filter in resolveType.
			public boolean allowEnumElement() {
				return false;
			}


			public int resultMaxSize() {
				return 0;
			}

		};

		RfNamedElement result = null;

		// Scenario and modifier lookups search struct classes. All other lookups search value-like
		// members.
		if (structKind == StructKind.SCENARIO || structKind == StructKind.MODIFIER) {
			result = currentScope.getMember(determinant, id.getText(), false, isFirst, RfProject.STRUCT_CLASSES, filter);
		} else {
			result = currentScope.getMember(determinant, id.getText(), false, isFirst, MEMBER_VARIABLES, filter);
			// The fallback applies only when isCoverageDecl is set, so elsewhere a name that
			// matches only a coverpoint stays unresolved.
			if (result == null && isCoverageDecl) { // fall back to a coverpoint rejected by the filter
				result = coverpoint[0];
			}
			// For "it", "me" or "outer" under a determinant that is non-null, not the top one and
			// not empty, a fresh copy carrying that determinant replaces the shared predefined
			// field, so the shared field is not altered. The copy's comment is the original minus
			// its 12-character "PREDEFINED: " prefix.
			if (result instanceof RfPredefinedField) { // supersede predefined fields because of the determinant object
				if ("it".equals(id.getText()) || "me".equals(id.getText()) || "outer".equals(id.getText())) {
					if (determinant != null && determinant != RfPackage.TOP_DETERMINANT && determinant.toArray().length > 0) {
						final RfPredefinedField rfPredefinedField = (RfPredefinedField) result;
						RfPredefinedField itField = new RfPredefinedField(rfPredefinedField.getName(), null, //
								result.getComment().substring("PREDEFINED: ".length()));
						itField.setDeterminant(determinant);
						itField.setAssociatedType(rfPredefinedField.getAssociatedType());
						result = itField;
					}
				}
			}
		}

		// A modifier applied to the wrong scenario is reported, but the element found is still
		// returned, recorded and marked. The further fallbacks below are skipped.
		if (modifierOfScenario[0] != null && modifierScenarioScope[0] != null) {
			rfProject.addSemanticError( //
					1, //
					"MODIFIER_OF_SCENARIO: Modifier ''{0}'' of scenario ''{1}'' is not applicable to scenario ''{2}''", //
					null, //
					id.getOffset(), //
					id.getOffset() + id.getText().length(), //
					null, //
					id.getLine(), //
					parserPath, //
					id.getText(), //
					modifierOfScenario[0].getName(), //
					modifierScenarioScope[0].getName() //
					);
			rfFileDef.createVariableDependency(rfProject, result, id.getText());
			setTransientResult(id, result);
			return result;
		}

		RfDefElement enclosingStructDef2 = enclosingStructDef;
		// The walk starts at the parent of enclosingStructDef, not at enclosingStructDef itself.
		// Each level uses its own determinant and searches only struct classes. It stops at the
		// first hit or when no parent remains.
		if (result == null && enclosingStructDef2 != null) {
			do {
				enclosingStructDef2 = enclosingStructDef2.getEnclosingStructDef();
				if (enclosingStructDef2 == null) {
					break;
				}
				result = enclosingStructDef2.getNamedElement_2().getMember(enclosingStructDef2.getDeterminant(), id.getText(), false, isFirst, RfProject.STRUCT_CLASSES, filter);
			} while (result == null);
		}

		// Blocks are tried in the order getLocalMembers returns them, and the first block that
		// yields a member wins.
		if (result == null && isFirst && currentScope instanceof RfStruct) {
			final Collection<RfNamedElement> blocks = currentScope.getLocalMembers(determinant, Collections.singleton(RfBlock.class));
			if (blocks != null && !blocks.isEmpty()) {
				for (RfNamedElement block : blocks) {
					result = block.getMember(determinant, id.getText(), false, isFirst, MEMBER_VARIABLES, filter);
					if (result != null) {
						break;
					}
				}
			}
		}

		// The top actor must exist here, since getTopActor's result is used without a null check.
		if (result == null && isFirst && (structKind == StructKind.SCENARIO || structKind == StructKind.MODIFIER)) {
			final RfStruct topActor = rfProject.getTopActor();
			result = topActor.getTopActorMember(determinant, RfProject.STRUCT_CLASSES, id.getText(), filter);
		}

		// An element that was found but fails valid(), such as one with no definitions, is
		// reported exactly like an undeclared one.
		if (result == null || !valid(result)) {
			if (parserPath != null) {
				if (isFirst) {
					rfProject.addSemanticError( //
							1, //
							"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", //
							null, //
							id.getOffset(), //
							id.getOffset() + id.getText().length(), //
							null, //
							id.getLine(), //
							parserPath, //
							id.getText()//
							);
				} else {
					rfProject.addSemanticError( //
							1, //
							"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''", //
							null, //
							id.getOffset(), //
							id.getOffset() + id.getText().length(), //
							null, //
							id.getLine(), //
							parserPath, //
							id.getText(), //
							currentScope.getName() //
							);
				}
			}
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}

		// The dependency is recorded even for the unresolved element, as in the other resolvers.
		rfFileDef.createVariableDependency(rfProject, result, id.getText());

		setTransientResult(id, result);
		return result;
	}


	/**
	 * Checks an extension of the element owning currentScopeLayer and reports at most one error
	 * per call. First, there must be more than one layer, and the first layer must not be a
	 * non-"is" definition; otherwise there is nothing to extend. After that, an enum element gets
	 * a wrong-kind error. A struct element also gets one naming both the requested kind and its
	 * own kind, since this method does not compare the two. Other elements pass silently.
	 */
	public static void checkExtendStructKind( //
			final RfProject rfProject, //
			final RfDefElement currentScopeLayer, //
			final StructKind structKind, //
			final LineInfo li //
	) {
		if (currentScopeLayer == null) {
			return;
		}

		final RfNamedElement element = currentScopeLayer.getNamedElement_2();
		final List<RfDefElement> layers = element.getLayers();
		RfDefElement declaration = null;

		// The assignment inside the condition captures the first layer. When that layer is null,
		// the test is false and the check falls through to the kind checks.
		if (layers == null || layers.size() <= 1 ||  //
				(declaration = layers.iterator().next()) != null && !declaration.isIs()) {
			// The error range spans the element's name from li.realOffset: a name "car" at offset
			// 120 covers 120 to 123.
			rfProject.addSemanticError( //
					1, //
					"EXTEND_UNDEFINED_TYPE: Cannot extend ''{0}'' {1} type, because it was not previously defined", //
					null, //
					li.realOffset, //
					li.realOffset + element.getName().length(), //
					null, //
					li.line, //
					currentScopeLayer.getParserPath(), //
					element.getName(), //
					structKind.toString() //
					);
			return;
		}

		if (element instanceof RfEnumType) {
			rfProject.addSemanticError( //
					1, //
					"EXTEND_ENUM_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' enum type", //
					null, //
					li.realOffset, //
					li.realOffset + element.getName().length(), //
					null, //
					li.line, //
					currentScopeLayer.getParserPath(), //
					structKind.toString(), //
					element.getName() //
					);
			return;
		}

		if (element instanceof RfStruct) {
			final StructKind effectiveStructKind = ((RfStruct) element).getStructKind();
			rfProject.addSemanticError( //
					1, //
					"EXTEND_CLASS_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' {2} type", //
					null, //
					li.realOffset, //
					li.realOffset + element.getName().length(), //
					null, //
					li.line, //
					currentScopeLayer.getParserPath(), //
					structKind.toString(), //
					element.getName(), //
					effectiveStructKind.toString() //
					);
			return;
		}
	}


	/**
	 * Reports an argument-count mismatch only for events and methods. Equal counts, a null or
	 * other element, or a call subtree with no positioned node produce nothing. In the pattern's
	 * choice clause, an expected count of 0 prints "arguments", 1 prints "argument" and 2 or more
	 * prints "arguments". For example, expected 1 and found 3 reads "Expecting '1' argument ...
	 * found '3'".
	 */
	public static void checkNofArgsMismatch( //
			final RfProject rfProject, //
			final RfNamedElement element, //
			final AST id, //
			final int nofParamsExpected, //
			final int nofParamsFound, //
			final ParserPath parserPath //
	) {
		if (element == null) {
			return;
		}
		if (nofParamsExpected == nofParamsFound) {
			return;
		}
		String message = "FUNCTION_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
		if (element instanceof RfEvent) {
			message = "EVENT_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
		} else if (element instanceof RfMethod) {
			message = "FUNCTION_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
		} else {
			return;
		}

		// The error spans the whole call subtree rather than just the name token.
		final LineInfo lineInfo = getTreeLineInfo(id);
		if (lineInfo == null) {
			return;
		}
		rfProject.addSemanticError( //
				1, //
				message, //
				null, //
				lineInfo.realOffset, //
				lineInfo.virtOffset, //
				null, //
				lineInfo.line, //
				parserPath, //
				element.getName(), //
				nofParamsExpected, //
				nofParamsFound //
				);
	}


	/**
	 * Returns false unless both sides are class types, and otherwise defers to the child's own
	 * isLike check against the parent.
	 */
	public static boolean isLike(IRfNamedElement classChild, IRfNamedElement classParent) {
		if (!(classChild instanceof IRfClassType && classParent instanceof IRfClassType)) {
			return false;
		}
		return ((IRfClassType) classChild).isLike((IRfClassType) classParent);
	}


	/**
	 * Dummy fields supply a name kept for error messages. A null name falls back to the node's
	 * "text" metadata, or to the literal "null" when there is no node. assignFromElement itself
	 * must not be null.
	 */
	public static String getElementName(AST expFrom, RfNamedElement assignFromElement) {
		String fromElementName = assignFromElement instanceof RfDummyField ? ((RfDummyField) assignFromElement).getNameForErrorReporting() : assignFromElement.getName();
		if (fromElementName == null) {
			if (expFrom == null) {
				fromElementName = "null";
			} else {
				fromElementName = ((EAST) expFrom).getMeta("text");
			}
		}
		fromElementName = customizeElementName(fromElementName);
		return fromElementName;
	}


	/**
	 * Newlines and carriage returns become spaces, runs of whitespace collapse to one space, and
	 * anything over 100 characters is cut to 97 plus a 4-character marker. A quoted 150-character
	 * string becomes 97 characters plus ...", keeping its closing quote (101 in all). Unquoted
	 * text gets " ..." instead. Null passes through unchanged.
	 */
	public static String customizeElementName(String fromElementName) {
		if (fromElementName != null) {
			fromElementName = fromElementName.replace('\n', ' ');
			fromElementName = fromElementName.replace('\r', ' ');
			fromElementName = DVTStringUtil.replaceAll(DVTStringUtil.MULTIPLE_WS, fromElementName, " ");
			if (fromElementName.length() > 100) {
				if (fromElementName.startsWith("\"") && fromElementName.endsWith("\"")) {
					fromElementName = fromElementName.substring(0, 97) + "...\"";
				} else {
					fromElementName = fromElementName.substring(0, 97) + " ...";
				}
			}
		}
		return fromElementName;
	}


	/**
	 * Predefined elements, when-subtypes and array types are accepted before the definition check,
	 * so they count as valid even without definitions. Any other element must have definitions.
	 */
	public static boolean valid(final RfNamedElement result) {
		if (result == null) {
			return false;
		}
		if (result == SemanticWalker.UNRESOLVED_ELEMENT) {
			return false;
		}
		if (result.isPredefined()) {
			return true;
		}
		if (result instanceof RfWhenSubtype) {
			return true;
		}
		if (result instanceof RfArrayType) {
			return true;
		}
		if (result.hasNoDefs(false)) {
			return false;
		}
		return true;
	}


	/**
	 * An expression result needs at least one factor. Every multiplied factor must be valid, but
	 * divisor factors are not checked, so a result with an empty mul list and any divisors counts
	 * as valid.
	 */
	public static boolean valid(SemanticWalker.RfExpressionResult result) {
		if (result == null) {
			return false;
		}
		if (result.mul.isEmpty() && result.div.isEmpty()) {
			return false;
		}
		for (final RfNamedElement element : result.mul) {
			if (!valid(element)) {
				return false;
			}
		}
		return true;
	}


	/**
	 * The layer's scope only has to exist. The option itself is looked up project-wide by name
	 * through RfCovergroup, and no dependency is recorded.
	 */
	public static RfNamedElement resolveOptionId( //
			final RfProject rfProject, //
			final RfDefElement currentScopeLayer, //
			final AST id, //
			final int fileIndex, //
			final ParserPath parserPath, //
			final RfFileDef rfFileDef //
	) {
		if (currentScopeLayer == null) {
			setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}
		final RfNamedElement currentScope = currentScopeLayer.getNamedElement_2();
		if (currentScope == null) {
			setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}
		RfNamedElement result = RfCovergroup.getOption(rfProject, id.getText());
		if (result == null || !valid(result)) {
			rfProject.addSemanticError( //
					1, //
					"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", //
					null, //
					id.getOffset(), //
					id.getOffset() + id.getText().length(), //
					null, //
					id.getLine(), //
					parserPath, //
					id.getText() //
					);
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		setTransientResult(id, result);
		return result;
	}


	/**
	 * Links a class type to its parent. When a determinant string is given, the parent is wrapped
	 * in a when-subtype built from it. Nothing happens if id is null or either type fails valid().
	 * parentClassType must implement IRfClassType, or the casts throw.
	 */
	public static void setClassParent( //
			final RfProject rfProject, //
			final IRfClassType classType, //
			final RfNamedElement parentClassType, //
			final String parentDeterminant, //
			final AST id, //
			final ParserPath parserPath //
	) {
		if (id == null || !valid((RfNamedElement) classType) || !valid(parentClassType)) {
			return;
		}
		final String name = id.getText();
		final int startOffset = id.getOffset();
		final int endOffset = startOffset + name.length();
		final int line = id.getLine();
		StructKind childStructKind = classType.getStructKind();
		StructKind parentStructKind = ((IRfClassType) parentClassType).getStructKind();
		String childStructKindName = childStructKind.toString();
		String parentStructKindName = parentStructKind.toString();
		// An empty determinant string is treated like null, so the parent is linked directly.
		if (parentDeterminant == null || parentDeterminant.isEmpty()) {
			classType.setParent((IRfClassType) parentClassType);
		} else {
			final RfWhenSubtype whenSubtype = new RfWhenSubtype( //
					(IRfClassType) parentClassType, //
					new Determinant(parentDeterminant));
			classType.setParent(whenSubtype);
		}
		// A parent equal to the CIRCULAR_INHERITANCE sentinel after linking is treated as a cycle.
		// Any other parent means success and ends the method.
		if (classType.getParentClass() != RfStruct.CIRCULAR_INHERITANCE) {
			return;
		}
		// The kind name gets its first letter upper-cased for the start of the message, so a kind
		// printed as "actor" appears as "Actor".
		String childStructKindName2 = new StringBuilder(childStructKindName.substring(0, 1).toUpperCase()) //
				.append(childStructKindName.substring(1)) //
				.toString();
		rfProject.addSemanticError( //
				1, //
				"CIRCULAR_INHERITANCE: {0} ''{1}'' extends itself", //
				null, //
				startOffset, //
				endOffset, //
				null, //
				line, //
				parserPath, //
				childStructKindName2, //
				name //
				);
	}


	/**
	 * Resolves one component of a type path. The filter limits struct candidates to
	 * whenStructKinds (null means no limit) and drops non-predefined elements that have no
	 * definitions. Methods are searched only for the last component of a method path. Unlike
	 * resolveQualifiedType, an ambiguous name keeps its first candidate so later components still
	 * resolve.
	 */
	public static RfNamedElement resolveType( //
			final RfProject rfProject, //
			final Determinant determinant, //
			final RfNamedElement currentScope, //
			final AST id, //
			final Set<StructKind> whenStructKinds, //
			final boolean isFirstID, //
			final boolean isLastID, //
			final boolean isMethod, //
			final int fileIndex, //
			final ParserPath parserPath, //
			final RfFileDef rfFileDef //
	) {

		// An invalid scope, such as the unresolved element from a failed earlier component,
		// returns silently without marking the node, so only the first failure in a path is
		// reported.
		if (currentScope == null || !valid(currentScope)) {
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}

		final IRfElementFilter elementFilter = new IRfElementFilter() {

			public boolean validElement(IRfNamedElement candidate) {
				if (whenStructKinds != null && candidate instanceof RfStruct) {
					if (!whenStructKinds.contains(((RfStruct) candidate).getStructKind())) {
						return false;
					}
				}

				if (candidate.isPredefined()) {
					return true;
				}
				if (candidate.hasNoDefs(false)) {
					return false;
				}
				return true;
			}


			public int resultMaxSize() {
				return 1;
			}


			public boolean allowEnumElement() {
				return true;
			}

		};

		// isLastID and isFirstID are passed straight to getMember, which uses them in its own
		// lookup.
		RfNamedElement result = currentScope.getMember(determinant, id.getText(), isLastID, isFirstID, //
				isLastID && isMethod ? MEMBER_METHODS : MEMBER_TYPES, elementFilter);

		// The message follows isMethod alone, so an unknown prefix component of a method path is
		// reported as an undeclared function.
		if (result == null) {
			if (isMethod) {
				rfProject.addSemanticError( //
						1, //
						"UNDECLARED_FUNCTION: Function ''{0}'' is not declared", //
						null, //
						id.getOffset(), //
						id.getOffset() + id.getText().length(), //
						null, //
						id.getLine(), //
						parserPath, //
						id.getText());
			} else {
				rfProject.addSemanticError( //
						1, //
						"UNDECLARED_TYPE: Type ''{0}'' is not declared", //
						null, //
						id.getOffset(), //
						id.getOffset() + id.getText().length(), //
						null, //
						id.getLine(), //
						parserPath, //
						id.getText()//
						);
			}
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		if (result instanceof AmbiguousAccessError) {
			result = currentScope.getMember(determinant, id.getText(), isLastID, isFirstID, //
					isMethod ? MEMBER_METHODS : MEMBER_TYPES, null);
			final RfNamedElement package1 = ((AmbiguousAccessError) result).getCandidate1().getEnclosingScope();
			final RfNamedElement package2 = ((AmbiguousAccessError) result).getCandidate2().getEnclosingScope();
			if (isMethod) {
				rfProject.addSemanticError( //
						1, //
						"AMBIGUOUS_FUNCTION: Function name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)", //
						null, //
						id.getOffset(), //
						id.getOffset() + id.getText().length(), //
						null, //
						id.getLine(), //
						parserPath, //
						id.getText(), //
						package1.getName(), //
						package2.getName() //
						);
			} else {
				rfProject.addSemanticError( //
						1, //
						"AMBIGUOUS_TYPE: Type name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)", //
						null, //
						id.getOffset(), //
						id.getOffset() + id.getText().length(), //
						null, //
						id.getLine(), //
						parserPath, //
						id.getText(), //
						package1.getName(), //
						package2.getName() //
						);
			}
			// Resolution continues with the first candidate after the ambiguity is reported,
			// rather than with the unresolved element.
			result = ((AmbiguousAccessError) result).getCandidate1();
		}
		setTransientResult(id, result);
		if (isMethod) {
			rfFileDef.createVariableDependency(rfProject, result, id.getText());
		} else {
			rfFileDef.createTypeDependency(rfProject, result, id.getText());
		}
		return result;
	}


	/**
	 * Looks only at struct-class members defined directly in the main package under the top
	 * determinant. Unlike the other resolvers, it records no dependency. id must not be null.
	 */
	public static RfNamedElement getActor( //
			final RfProject rfProject, //
			final AST id, //
			final ParserPath parserPath //
	) {
		final RfPackage mainPackage = rfProject.getMainPackage();
		RfNamedElement result = mainPackage.getLocalMember(RfPackage.TOP_DETERMINANT, RfProject.STRUCT_CLASSES, id.getText(), null);
		if (result == null) {
			rfProject.addSemanticError( //
					1, //
					"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", //
					null, //
					id.getOffset(), //
					id.getOffset() + id.getText().length(), //
					null, //
					id.getLine(), //
					parserPath, //
					id.getText()//
					);
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		setTransientResult(id, result);
		return result;
	}


	/**
	 * When the expression already resolved to a field and the current scope is a block, copies
	 * that field's data type and associated type onto the block's predefined "it" field. It relies
	 * on the expression's transient result, so the expression must be resolved before this call.
	 * Other scopes, non-field results or a block without "it" leave everything unchanged.
	 */
	public static void setItAssociatedType(RfProject rfProject, RfDefElement currentScopeLayer, AST expAST) {
		if (expAST == null || currentScopeLayer == null) {
			return;
		}
		final RfField rfField = getTransientResult(RfField.class, expAST);
		if (rfField == null) {
			return;
		}
		final RfNamedElement currentScope = currentScopeLayer.getNamedElement_2();
		if (currentScope instanceof RfBlock) {
			final RfField itVariable = (RfField) currentScope.getLocalMember(RfPackage.TOP_DETERMINANT, Collections.singleton(RfPredefinedField.class), "it", null);
			if (itVariable == null) {
				return;
			}
			itVariable.setDataType(rfField.getDataType());
			itVariable.setAssociatedType(rfField.getAssociatedType());
		}
	}


	/**
	 * Checks a qualifier made of a field name id1 and an optional value id2, looked up in the
	 * hierarchical scope with its determinant. With id2, the field's type must be an enum that
	 * contains id2 as an item. A valid non-enum type is an error, while an unresolved type is
	 * passed over without a message. Without id2, the field's type must be named "bool".
	 */
	public static void checkWhenQualifier( //
			final RfProject rfProject, //
			final HierarchicalScope scope, //
			final RfDefElement enclosingStructDef, //
			final AST id1, //
			final AST id2, //
			final ParserPath parserPath //
	) {
		if (id1 == null || scope == null || scope.scope == null) {
			return;
		}
		RfNamedElement result = scope.scope.getMember(scope.determinant, id1.getText(), false, true, Collections.singleton(RfField.class), null);
		if (result == null) {
			rfProject.addSemanticError( //
					1, //
					"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", //
					null, //
					id1.getOffset(), //
					id1.getOffset() + id1.getText().length(), //
					null, //
					id1.getLine(), //
					parserPath, //
					id1.getText() //
					);
			result = SemanticWalker.UNRESOLVED_ELEMENT;
			// The failed id1 is marked unresolved. id2, if present, gets no transient result.
			setTransientResult(id1, result);
			return;
		}

		setTransientResult(id1, result);
		final RfNamedElement assocType = ((RfField) result).getAssociatedType();
		if (id2 != null) {
			if (assocType instanceof RfEnumType) {
				// Enum items are looked up locally under the top determinant, so items inherited
				// through other scopes are not considered.
				result = assocType.getLocalMember(RfPackage.TOP_DETERMINANT, Collections.singleton(RfEnumItem.class), id2.getText(), null);
				if (result == null) {
					rfProject.addSemanticError( //
							1, //
							"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", //
							null, //
							id2.getOffset(), //
							id2.getOffset() + id2.getText().length(), //
							null, //
							id2.getLine(), //
							parserPath, //
							id2.getText() //
							);
					result = SemanticWalker.UNRESOLVED_ELEMENT;
					setTransientResult(id2, result);
					return;
				} else {
					setTransientResult(id2, result);
				}
			} else {
				if (valid(assocType)) {
					rfProject.addSemanticError( //
							1, //
							"UNEXPECTED_TYPE: Unexpected type of variable ''{0}'' (expecting {1} type)", //
							null, //
							id1.getOffset(), //
							id1.getOffset() + id1.getText().length(), //
							null, //
							id1.getLine(), //
							parserPath, //
							id1.getText(), //
							"enumerated" //
							);
					result = SemanticWalker.UNRESOLVED_ELEMENT;
					// The error is placed on id1, but id2 is the node marked unresolved.
					setTransientResult(id2, result);
				}
			}
		} else {
			// A field with no associated type passes without a message.
			if (assocType != null && !assocType.getName().equals("bool")) {
				rfProject.addSemanticError( //
						1, //
						"UNEXPECTED_TYPE: Unexpected type of variable ''{0}'' (expecting {1} type)", //
						null, //
						id1.getOffset(), //
						id1.getOffset() + id1.getText().length(), //
						null, //
						id1.getLine(), //
						parserPath, //
						id1.getText(), //
						"boolean" //
						);
			}
		}
		return;
	}


	/**
	 * Signals an error when the two expressions are incompatible in an relational context.
	 */
	public static void checkIllegalAssignment( //
			final RfProject rfProject, //
			final AST operator, //
			final AST leftAST, //
			final SemanticWalker.RfExpressionResult left, //
			final AST rightAST, //
			final SemanticWalker.RfExpressionResult right, //
			final ParserPath parserPath //
	) {
		// Both sides must be valid expression results; otherwise the method returns without any
		// check.
		if (!valid(left) || !valid(right)) {
			return;
		}

		final int operatorType = operator.getType();
		// Every error below spans the operator's subtree, not the operand texts.
		final LineInfo lineInfo = getTreeLineInfo(operator);

		// Both operand nodes must be EAST nodes. Their "text" metadata supplies the expression
		// text used in messages.
		final String leftExprText = ((EAST) leftAST).getMeta("text");
		final String rightExprText = ((EAST) rightAST).getMeta("text");

		// Each side is reduced to numerator and denominator lists of base dimensions. Divisor
		// factors are passed with the lists swapped, so their numerators land in the denominator.
		// For speed / time: speed gives [distance] over [time], and the divisor time adds another
		// time, giving [distance] over [time, time], the same as acceleration.
		final List<String> leftUnitMul = new ArrayList<String>();
		final List<String> leftUnitDiv = new ArrayList<String>();
		getBaseUnits(left.mul, leftUnitMul, leftUnitDiv);
		getBaseUnits(left.div, leftUnitDiv, leftUnitMul);
		// Cancels one occurrence per match between denominator and numerator. For speed * time,
		// [distance, time] over [time] becomes [distance] over nothing, i.e. distance.
		for (Iterator<String> iterator = leftUnitDiv.iterator(); iterator.hasNext();) {
			String unit = iterator.next();
			if (leftUnitMul.remove(unit)) {
				iterator.remove();
			}
		}

		final List<String> rightUnitMul = new ArrayList<String>();
		final List<String> rightUnitDiv = new ArrayList<String>();
		getBaseUnits(right.mul, rightUnitMul, rightUnitDiv);
		getBaseUnits(right.div, rightUnitDiv, rightUnitMul);
		for (Iterator<String> iterator = rightUnitDiv.iterator(); iterator.hasNext();) {
			String unit = iterator.next();
			if (rightUnitMul.remove(unit)) {
				iterator.remove();
			}
		}

		// A side has units when its numerator is non-empty and does not start with the "null"
		// marker, or when its denominator is non-empty.
		boolean leftHasUnits = !leftUnitMul.isEmpty() && !"null".equals(leftUnitMul.get(0)) || !leftUnitDiv.isEmpty();
		boolean rightHasUnits = !rightUnitMul.isEmpty() && !"null".equals(rightUnitMul.get(0)) || !rightUnitDiv.isEmpty();

		// Unit comparison runs unless the operator type is 135 or 136, or is 137 with a unit-free
		// right side. When it is skipped, the type-name checks below run instead.
		if ((leftHasUnits || rightHasUnits) && operatorType != 135 && operatorType != 136 && !(operatorType == 137 && !rightHasUnits)) {
			// A "null" marker on either side clears all four lists, so comparing a unit value with
			// null is never reported.
			if (!rightUnitMul.isEmpty() && "null".equals(rightUnitMul.get(0))) {
				leftUnitMul.clear();
				leftUnitDiv.clear();
				rightUnitMul.clear();
				rightUnitDiv.clear();
			} else if (!leftUnitMul.isEmpty() && "null".equals(leftUnitMul.get(0))) {
				leftUnitMul.clear();
				leftUnitDiv.clear();
				rightUnitMul.clear();
				rightUnitDiv.clear();
			} else {
				// Matching dimensions cancel pairwise across the two sides, and any leftover means
				// the dimensions differ. Speed ([distance] over [time]) against acceleration
				// ([distance] over [time, time]) leaves one time in the right denominator, so it
				// is reported.
				for (Iterator<String> iterator = rightUnitMul.iterator(); iterator.hasNext();) {
					String unit = iterator.next();
					if (leftUnitMul.remove(unit)) {
						iterator.remove();
					}
				}
				for (Iterator<String> iterator = rightUnitDiv.iterator(); iterator.hasNext();) {
					String unit = iterator.next();
					if (leftUnitDiv.remove(unit)) {
						iterator.remove();
					}
				}
			}
			// When everything cancels, the sides are compatible and the type-name checks below are
			// skipped.
			if (leftUnitMul.isEmpty() && leftUnitDiv.isEmpty() && rightUnitMul.isEmpty() && rightUnitDiv.isEmpty()) {
				return;
			}
			// For operator type 30, the message names only the right expression as not boolean.
			if (operatorType == 30) {
				rfProject.addSemanticError( //
						1, //
						"UNEXPECTED_TYPE: ''{0}'' is not a boolean expression", //
						null, //
						lineInfo.realOffset, //
						lineInfo.virtOffset, //
						null, //
						lineInfo.line, //
						parserPath, //
						rightExprText //
						);
			} else {
				rfProject.addSemanticError( //
						1, //
						"UNEXPECTED_TYPE: Expression ''{0}'' is not type compatible with expression ''{1}''", //
						null, //
						lineInfo.realOffset, //
						lineInfo.virtOffset, //
						null, //
						lineInfo.line, //
						parserPath, //
						rightExprText, //
						leftExprText //
						);
			}
			return;
		}

		// Only the first multiplied factor of each side takes part in the type-name comparison.
		if (left.mul.isEmpty() || right.mul.isEmpty()) {
			return;
		}
		final RfNamedElement leftOperandType = left.mul.get(0);
		final RfNamedElement rightOperandType = right.mul.get(0);
		if (!valid(leftOperandType) || !valid(rightOperandType)) {
			return;
		}
		if (leftOperandType == rightOperandType) {
			return;
		}
		String leftOperandTypeName = leftOperandType.getName();
		String rightOperandTypeName = rightOperandType.getName();
		RfNamedElement listLeft, listRight;

		// Array types are unwrapped in lockstep. They are accepted as soon as the element types
		// are the same object at some depth, or both are numeric names. Arrays of int and of real
		// pass at depth one. With unequal nesting, the loop ends and the checks below decide.
		if (leftOperandType instanceof RfArrayType && rightOperandType instanceof RfArrayType) {
			listLeft = leftOperandType;
			listRight = rightOperandType;
			while (listLeft instanceof RfArrayType && listRight instanceof RfArrayType) {
				listLeft = ((RfArrayType) listLeft).getAssociatedType();
				listRight = ((RfArrayType) listRight).getAssociatedType();
				if (listLeft == listRight) {
					return;
				}
				if (listLeft != null && ASSIGNMENT_COMPATIBLE_1.contains(listLeft.getName())) {
					if (listRight != null && ASSIGNMENT_COMPATIBLE_1.contains(listRight.getName())) {
						return;
					}
				}
			}
		}

		// For operator types 135 to 137, only operands involving structs, enums or bool go on to
		// be checked. For example, int against string under these operators returns silently.
		if (operatorType == 135 || operatorType == 136 || operatorType == 137) {
			if (!(leftOperandType instanceof RfStruct || rightOperandType instanceof RfStruct || leftOperandType instanceof RfEnumType || rightOperandType instanceof RfEnumType || "bool".equals(leftOperandTypeName) || "bool".equals(rightOperandTypeName))) {
				return;
			}
		}

		// A struct on the left accepts the predefined null type on the right.
		if (leftOperandType instanceof RfStruct && rightOperandType instanceof RfPredefinedType && "null".equals(rightOperandTypeName)) {
			return;
		}

		// The right type being like the left is accepted for any operator. Constraint operators,
		// types 138 and 139, also accept the reverse direction.
		if (leftOperandType instanceof IRfClassType && rightOperandType instanceof IRfClassType && isLike(rightOperandType, leftOperandType)) {
			return;
		}

		final boolean isConstraint = operatorType == 138 || operatorType == 139;
		if (leftOperandType instanceof IRfClassType && rightOperandType instanceof IRfClassType && isConstraint) {
			if (isLike(leftOperandType, rightOperandType)) {
				return;
			}
		}

		if (leftOperandType instanceof RfStruct || leftOperandType instanceof RfEnumType) {
		}
		if (rightOperandType instanceof RfStruct || rightOperandType instanceof RfEnumType) {
		}

		// Any two numeric names are mutually compatible, so uint against real passes.
		if (ASSIGNMENT_COMPATIBLE_1.contains(leftOperandTypeName) && ASSIGNMENT_COMPATIBLE_1.contains(rightOperandTypeName)) {
			return;
		}

		// A string on the left accepts a string or null on the right.
		if ("string".equals(leftOperandTypeName) && ("string".equals(rightOperandTypeName) || "null".equals(rightOperandTypeName))) {
			return;
		}

		// The message says the expression has the left type while the right type is expected.
		rfProject.addSemanticError( //
				1, //
				"UNEXPECTED_TYPE: Expression is of type ''{0}'', while expecting type ''{1}''", //
				null, //
				lineInfo.realOffset, //
				lineInfo.virtOffset, //
				null, //
				lineInfo.line, //
				parserPath, //
				leftOperandTypeName, //
				rightOperandTypeName //
				);

	}


	/**
	 * Transforms physical unit types into base units.
	 */
	private static void getBaseUnits(List<RfNamedElement> mul, List<String> leftUnitMul, List<String> leftUnitDiv) {
		// Derived dimensions expand into base dimensions: jerk becomes distance over time cubed,
		// acceleration becomes distance over time squared, speed becomes distance over time, and
		// angular_speed becomes angle over time. Invalid factors and non-predefined types are
		// skipped, so a user struct named "speed" contributes nothing. A "null" factor clears both
		// lists, leaves only the marker in the first list passed, and ends the scan.
		for (final RfNamedElement element : mul) {
			if (!valid(element)) {
				continue;
			}
			if (!(element instanceof RfPredefinedType)) {
				continue;
			}
			final String name = element.getName();
			if ("jerk".equals(name)) {
				leftUnitMul.add("distance");
				leftUnitDiv.add("time");
				leftUnitDiv.add("time");
				leftUnitDiv.add("time");
			} else if ("acceleration".equals(name)) {
				leftUnitMul.add("distance");
				leftUnitDiv.add("time");
				leftUnitDiv.add("time");
			} else if ("speed".equals(name)) {
				leftUnitMul.add("distance");
				leftUnitDiv.add("time");
			} else if ("angular_speed".equals(name)) {
				leftUnitMul.add("angle");
				leftUnitDiv.add("time");
			} else if ("angle".equals(name) || "distance".equals(name) || "temperature".equals(name) || "time".equals(name) || "weight".equals(name)) {
				leftUnitMul.add(name);
			} else if ("null".equals(name)) {
				leftUnitMul.clear();
				leftUnitDiv.clear();
				leftUnitMul.add("null");
				return;
			}
		}
	}


	/**
	 * Maps a unit token to the predefined type named after its dimension: "kph" finds the speed
	 * set and returns the predefined "speed" type. An unknown spelling is reported as undeclared.
	 * A null node returns the unresolved element without any message.
	 */
	public static RfNamedElement getUnitType(final RfProject rfProject, AST unitAST, final ParserPath parserPath) {
		if (unitAST == null) {
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}
		final String unitText = unitAST.getText();
		for (Map.Entry<String, Set<String>> entry : ALL_UNITS.entrySet()) {
			if (entry.getValue().contains(unitText)) {
				return rfProject.getPredefinedType(entry.getKey());
			}
		}
		rfProject.addSemanticError( //
				1, //
				"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", //
				null, //
				unitAST.getOffset(), //
				unitAST.getOffset() + unitText.length(), //
				null, //
				unitAST.getLine(), //
				parserPath, //
				unitText//
				);
		return SemanticWalker.UNRESOLVED_ELEMENT;
	}


	/**
	 * Looks up implicitName among value-like members first, with no filter. Only when that fails,
	 * for a leading component with no number node, does it try the label's own text. The number
	 * node's presence matters, but its text is never read. A null id with a non-null scope returns
	 * the unresolved element without marking anything.
	 */
	public static RfNamedElement resolveLabelId( //
			final RfProject rfProject, //
			final Determinant determinant, //
			final RfNamedElement currentScope, //
			final AST id, //
			final AST number, //
			final String implicitName, //
			final boolean isFirst, //
			final int fileIndex, //
			final ParserPath parserPath, //
			final RfFileDef rfFileDef //
	) {
		if (currentScope == null) {
			setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}

		if (id == null) {
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}

		RfNamedElement result = null;

		if (result == null) {
			result = currentScope.getMember(determinant, implicitName, false, isFirst, MEMBER_VARIABLES, null);
		}

		// With a number node present, the label's own text is never tried, so only the implicit
		// name can resolve it.
		if (result == null && isFirst && number == null) {
			result = currentScope.getMember(determinant, id.getText(), false, isFirst, MEMBER_VARIABLES, null);
		}

		if (result == null || !valid(result)) {
			if (parserPath != null) {
				if (isFirst) {
					rfProject.addSemanticError( //
							1, //
							"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", //
							null, //
							id.getOffset(), //
							id.getOffset() + id.getText().length(), //
							null, //
							id.getLine(), //
							parserPath, //
							id.getText()//
							);
				} else {
					rfProject.addSemanticError( //
							1, //
							"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''", //
							null, //
							id.getOffset(), //
							id.getOffset() + id.getText().length(), //
							null, //
							id.getLine(), //
							parserPath, //
							id.getText(), //
							currentScope.getName() //
							);
				}
			}
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}

		rfFileDef.createVariableDependency(rfProject, result, id.getText());

		setTransientResult(id, result);
		return result;
	}


	/**
	 * Looks up a built-in scenario by name in the project. On failure, the error distinguishes a
	 * missing "builtin" field under the top actor from a missing scenario declaration. No
	 * transient result or dependency is recorded either way.
	 */
	public static RfNamedElement getPredefinedScenario(RfProject rfProject, AST id, final int fileIndex, final ParserPath parserPath, RfFileDef rfFileDef) {
		if (id == null) {
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}

		final RfStruct result = rfProject.getPredefinedScenario(id.getText());
		if (result == null) {
			final RfStruct topActor = rfProject.getTopActor();
			RfNamedElement builtin = topActor.getTopActorMember(null, RfProject.FIELD_CLASSES, "builtin", null);
			if (builtin == null) {
				rfProject.addSemanticError( //
						1, //
						"MISSING_BUILTIN_SCENARIO: Missing 'builtin' actor instance under top actor", //
						null, //
						id.getOffset(), //
						id.getOffset() + id.getText().length(), //
						null, //
						id.getLine(), //
						parserPath, //
						id.getText() //
						);
			} else {
				rfProject.addSemanticError( //
						1, //
						"MISSING_BUILTIN_SCENARIO: Missing builtin scenario ''{0}'' declaration", //
						null, //
						id.getOffset(), //
						id.getOffset() + id.getText().length(), //
						null, //
						id.getLine(), //
						parserPath, //
						id.getText() //
						);
			}
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}
		return result;
	}


	/**
	 * A null namedElement or any non-array element is reported, including the unresolved element.
	 * Nothing is reported when expAST is null or has no positioned subtree, since then there is no
	 * range to mark.
	 */
	public static void checkIsArrayType(final RfProject rfProject, AST expAST, RfNamedElement namedElement, final ParserPath parserPath) {
		if (expAST == null) {
			return;
		}
		if (!(namedElement instanceof RfArrayType)) {
			final LineInfo lineInfo = getTreeLineInfo(expAST);
			if (lineInfo == null) {
				return;
			}
			rfProject.addSemanticError( //
					1, //
					"NOT_AN_ARRAY: Expression must be of array type", //
					null, //
					lineInfo.realOffset, //
					lineInfo.virtOffset, //
					null, //
					lineInfo.line, //
					parserPath //
					);
		}
	}
}
