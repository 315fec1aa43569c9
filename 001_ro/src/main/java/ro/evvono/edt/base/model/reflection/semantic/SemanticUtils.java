package ro.evvono.edt.base.model.reflection.semantic;

import antlr.collections.AST;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.ASTUtils;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStringType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfTemplateParam;
import ro.evvono.edt.base.model.reflection.RfTemplateStruct;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.etools.eparser.EAST;

/**
 * Miscellaneous semantic utilities.
 */
public class SemanticUtils {

	/** Used for exposing some meaning to some assignment checks. */
	public enum AssignKind {
		ASSIGN, ASSIGN_INT, ASSIGN_BOOL, ASSIGN_INT_REAL, MATH_STRING, MATH_INT, MATH_BOOL, MATH_INT_REAL, CONSTRAINT, COMPARE, OPERATOR, ARGUMENT, IN_LIST
	}

	/**
	 * Sets the transient result node.
	 *
	 * @param node
	 *            the node in the tree for which to set
	 * @param result
	 *            the value
	 */
	public static void setTransientResult(AST node, RfNamedElement result) {
		if (node == null) {
			return;
		}
		// nodes of these two token types do not store a result
		if (node.getType() != 295 && node.getType() != 294) {
			((EAST) node).transientResult = result;
		}
	}

	/**
	 * Gets the transient result node. If the type of the stored instance is not a subtype of the class passed this
	 * method returns null.
	 *
	 * @param ofClass
	 *            the class
	 * @param node
	 *            the node
	 * @return the node value(subtype) or null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends RfNamedElement> T getTransientResult(Class<T> ofClass, AST node) {
		// The stored result is returned only when it is an instance of ofClass. Both sentinel
		// argument texts always give null, whatever result is stored.
		if (node == null || ((EAST) node).transientResult == null) {
			return null;
		}
		// handle method calls in constraints
		if ("__dvt_ignore_args".equals(node.getText()) || "__dvt_variable_nof_args".equals(node.getText())) {
			return null;
		}
		Object value = ((EAST) node).transientResult;
		if (!ofClass.isInstance(value)) {
			return null;
		} else {
			return (T) value;
		}
	}

	/**
	 * Gets the transient result tooltip node. If the type of the stored instance is not a subtype of the class passed
	 * this method returns null.
	 *
	 * @param ofClass
	 *            the of class
	 * @param node
	 *            the node
	 * @return the tooltip node value(subtype) or null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends RfNamedElement> T getTooltipTransientResult(Class<T> ofClass, AST node) {
		if (node == null || ((EAST) node).transientResult == null) {
			return null;
		}
		// handle method calls in constraints
		if ("__dvt_ignore_args".equals(node.getText()) || "__dvt_variable_nof_args".equals(node.getText())) {
			return null;
		}
		Object value = ((EAST) node).transientResult;
		if (!ofClass.isInstance(value)) {
			return null;
		} else {
			// Before the value is returned for a tooltip, the struct in the node's scope, or the
			// parent struct of a field layer, is switched to its parameter value override.
			Object context = ((EAST) node).transientScope;
			if (context instanceof RfStruct) {
				((RfStruct) context).setParamsValueOverride();
			} else if (context instanceof RfFieldLayer) {
				((RfFieldLayer) context).getField().getParentStruct().setParamsValueOverride();
			}
			return (T) value;
		}
	}

	/**
	 * Sets the transient scope.
	 *
	 * @param node
	 *            the node
	 * @param transientScope
	 *            the transient scope
	 */
	public static void setTransientScope(AST node, IRfScope transientScope) {
		if (node == null) {
			return;
		}
		((EAST) node).transientScope = transientScope;
	}

	/**
	 * Gets the transient scope. If the type of the stored instance is not a subtype of the class passed this method
	 * returns null.
	 *
	 * @param ofClass
	 *            the of class
	 * @param node
	 *            the node
	 * @return the transient scope
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getTransientScope(Class<T> ofClass, AST node) {
		if (node == null || ((EAST) node).transientScope == null) {
			return null;
		}
		Object value = ((EAST) node).transientScope;
		if (!ofClass.isInstance(value)) {
			return null;
		} else {
			return (T) value;
		}
	}

	/**
	 * Gets the line info.
	 *
	 * @param node
	 *            the node
	 * @return the line info
	 */
	public static LineInfo getLineInfo(AST node) {
		if (node == null) {
			return emptyLineInfo();
		}
		// The third LineInfo field is -1 because a single node gives no end offset.
		// getTreeLineInfo fills it in from a subtree scan.
		return new LineInfo(((EAST) node).getLine(), ((EAST) node).getOffset(), -1);
	}

	/**
	 * Empty line info.
	 *
	 * @return the line info
	 */
	private static LineInfo emptyLineInfo() {
		return new LineInfo(-1, -1, -1);
	}

	/**
	 * Performs a concatenation operation on a list of elements.
	 *
	 * @param elems
	 *            Elements to concatenate.
	 * @return Concatenated string.
	 */
	public static String append(Object... elems) {
		return DVTStringUtil.concat(elems);
	}

	/**
	 * Build some lazy stuff about a type usage: the type, the determinant, the depth of the list in which it is (if
	 * any).
	 */
	private static class AssocType {
		int listDepth;
		boolean isSetWrapped; // a predefined set unwrapped to a list of uint
		boolean isItemList; // [item / list of items] is treated as an associated type
		boolean isBitConcat; // a bit concatenation pseudofield
		boolean isListOperand; // the operand node is a list
		Determinant determinant;
		RfNamedElement baseType;
	}

	/**
	 * Collects the type info from an element, considered to be holding an associated type.
	 *
	 * @param ast
	 *            AST element - we need access to this, to get more info
	 * @param specElem
	 *            The actual semantic element
	 * @return The structured info
	 */
	private static AssocType buildAssocType(RfProject project, AST ast, RfNamedElement specElem) {
		// listDepth counts list nesting, where 0 means a plain item. The checks in
		// incompatibleAssign compare these depths between the two sides.
		AssocType aType = new AssocType();

		aType.listDepth = 0; // not a list
		aType.isSetWrapped = false; // not a set
		aType.isItemList = false; // not [item / list of items]
		aType.isBitConcat = (specElem instanceof RfDummyField && ((RfDummyField) specElem).isBitConcat());
		aType.isListOperand = (ast != null && ast.getType() == 245);
		aType.baseType = null; // invalid

		if (specElem instanceof IRfAssociatedTypeElement) {
			aType.baseType = (RfNamedElement) ((IRfAssociatedTypeElement) specElem).getAssociatedBaseType();
			aType.determinant = (specElem instanceof IRfAssociatedType ? ((IRfAssociatedType) specElem)
					.getAssociatedTypeDeterminant() : null);
			aType.listDepth = (specElem instanceof IRfAssociatedType ? ((IRfAssociatedType) specElem)
					.getAssociatedTypeList() : 0);
			aType.isItemList = ("[item / list of items]".equals(specElem.getName()));
			// A predefined set becomes a list of uint with one more list level. For example, a set
			// at depth 0 becomes depth 1 with isSetWrapped set.
			if (aType.baseType instanceof RfPredefinedStruct && isSetName(project, aType.baseType.getName())) {
				// unwrap predefined set
				aType.baseType = project.getTypesUtil().UINT_TYPE();
				++aType.listDepth;
				aType.isSetWrapped = true;
			}
		}
		return aType;
	}

	/**
	 * Compatible assign method: works only on the semantic types.
	 *
	 * @param project
	 *            the project
	 * @param destinationType
	 *            the destination type
	 * @param sourceType
	 *            the source type
	 * @param assignKind
	 *            the assign kind
	 * @return true, if successful
	 */
	public static boolean compatibleAssign(RfProject project, RfNamedElement destinationType,
			RfNamedElement sourceType, AssignKind assignKind) {
		boolean report = incompatibleAssign(project, null, -1, null, null, null, destinationType, sourceType,
				assignKind, false); // silent
		return !report;
	}

	/**
	 * Check incompatible assignment and report bad assign errors.
	 *
	 * @param project
	 *            the project
	 * @param input
	 *            the parser path
	 * @param posType
	 *            the pos type
	 * @param posLine
	 *            the pos line
	 * @param destinationNode
	 *            the destination node
	 * @param sourceNode
	 *            the source node
	 * @param destinationType
	 *            the destination type
	 * @param sourceType
	 *            the source type
	 * @param assignKind
	 *            the assign kind
	 * @return true, if assignment is incompatible
	 */
	public static boolean incompatibleAssign(RfProject project, ParserPath input, int posType, LineInfo posLine,
			AST destinationNode, AST sourceNode, RfNamedElement destinationType, RfNamedElement sourceType,
			AssignKind assignKind) {
		return incompatibleAssign(project, input, posType, posLine, destinationNode, sourceNode, destinationType,
				sourceType, assignKind, true);
	}

	/**
	 * Incompatible assign method: works on the types, with addition of syntactic/layouting info.
	 *
	 * @param project
	 *            the project
	 * @param input
	 *            the parser path
	 * @param posType
	 *            the pos type
	 * @param posLine
	 *            the pos line
	 * @param destinationNode
	 *            the destination node
	 * @param sourceNode
	 *            the source node
	 * @param destinationType
	 *            the destination type
	 * @param sourceType
	 *            the source type
	 * @param assignKind
	 *            the assign kind
	 * @param reportError
	 *            the report error
	 * @return true, if assignment is incompatible
	 */
	public static boolean incompatibleAssign(RfProject project, ParserPath input, int posType, LineInfo posLine,
			AST destinationNode, AST sourceNode, RfNamedElement destinationType, RfNamedElement sourceType,
			AssignKind assignKind, boolean reportError) {
		// With extended checks disabled every assignment counts as compatible.
		if (!project.isEnableExtendedSemanticChecks()) {
			return false;
		}

		// Unresolved, unsafe, error-scope and undefined types are all treated as compatible. This
		// avoids cascading errors on top of an earlier resolution failure.
		if (sourceType == null || destinationType == null) {
			return false; // dangerous type
		}

		if (destinationType == sourceType || sourceType instanceof RfSemanticUnsafe // definitely =?
				|| destinationType == SemanticWalker.ERROR_SCOPE // unsafe resolve
				|| sourceType == SemanticWalker.ERROR_SCOPE) {
			return false; // dangerous type
		}

		if (destinationType instanceof RfUndefVariable || sourceType instanceof RfUndefVariable) // silent error
		{
			return false;
		}

		// The destination is built first so that an untyped alias on that side returns before the
		// source is inspected.
		AssocType destinationAssocType = buildAssocType(project, destinationNode, destinationType);
		RfType untypedAlias = project.getSpecman().getUntypedType();
		if (destinationAssocType.baseType == untypedAlias) {
			return false; // untyped unwrapped alias lvalue
		}

		AssocType sourceAssocType = buildAssocType(project, sourceNode, sourceType);
		if (sourceAssocType.baseType == untypedAlias) {
			return false; // untyped unwrapped alias rvalue
		}

		// IN_LIST always unwraps one list level. Any other kind does so only when the source is a
		// list whose node has token type 269.
		boolean implicitListUnwrap = (assignKind == AssignKind.IN_LIST);
		if (sourceAssocType.listDepth > 0 && sourceNode != null && sourceNode.getType() == 269) {
			implicitListUnwrap = true;
		}

		// SPECIAL CASE : unwrap a source set of one type to the destination type
		if (sourceAssocType.isSetWrapped && sourceAssocType.listDepth == 1 && destinationAssocType.listDepth == 0) {
			sourceAssocType.baseType = destinationAssocType.baseType;
		}

		// SPECIAL CASE : a null assign (null has the null_type) to an object or enum (not bool)
		RfPredefinedStruct nullType = project.getSpecman().getNullType();
		// null is accepted for structs and for enum scalars other than bool. The next block
		// accepts the same pairing with the two sides swapped.
		if (sourceAssocType.baseType == nullType
				&& (destinationAssocType.baseType instanceof RfStruct || (destinationAssocType.baseType instanceof RfScalarType
						&& ((RfScalarType) destinationAssocType.baseType).isEnumType() && !"bool"
						.equals(destinationAssocType.baseType.getName())))) {
			return false;
		}

		// SPECIAL CASE : same as above, but in the case when the source and target are reversed
		if (destinationAssocType.baseType == nullType
				&& (sourceAssocType.baseType instanceof RfStruct || (sourceAssocType.baseType instanceof RfScalarType
						&& ((RfScalarType) sourceAssocType.baseType).isEnumType() && !"bool"
						.equals(sourceAssocType.baseType.getName())))) {
			return false;
		}

		// SPECIAL CASE : undef_type/hdl literal_type -> do nothing
		RfPredefinedScalar undefType = project.getSpecman().getUndefType();
		RfPredefinedScalar hdlLiteralType = project.getSpecman().getHdlLiteralType();
		if (destinationAssocType.baseType instanceof RfScalarType
				&& (sourceAssocType.baseType == undefType || sourceAssocType.baseType == hdlLiteralType)) {
			return false;
		}

		// SPECIAL CASE : assign undef_type/hdl_literal type to a scalar
		if (sourceAssocType.baseType instanceof RfScalarType
				&& (destinationAssocType.baseType == undefType || destinationAssocType.baseType == hdlLiteralType)) {
			return false;
		}

		// SPECIAL CASES : implicit unwrap for template unknowns
		if (!(sourceAssocType.baseType instanceof RfTemplateParam)
				&& !(destinationAssocType.baseType instanceof RfTemplateParam)) {
			// list_of/item/list
			if (implicitListUnwrap && destinationAssocType.listDepth != sourceAssocType.listDepth) {
				// list of == item list => ITEM = item, LIST = list OF ITEM
				--sourceAssocType.listDepth;
			}

			// a bit concatenation is accepted for any scalar
			if (sourceAssocType.isBitConcat && destinationAssocType.baseType instanceof RfScalarType
					|| destinationAssocType.isBitConcat && sourceAssocType.baseType instanceof RfScalarType) {
				return false;
			}

			// check for inherits
			if (!(destinationAssocType.baseType == sourceAssocType.baseType || isChildOfForKind(
					sourceAssocType.baseType, destinationAssocType.baseType, assignKind))
					|| !(destinationAssocType.listDepth == sourceAssocType.listDepth || destinationAssocType.isItemList
							&& destinationAssocType.listDepth == sourceAssocType.listDepth - 1)
					|| !(destinationAssocType.isSetWrapped == sourceAssocType.isSetWrapped)) {

				// verify port association configurations, unwrap port association structs and relink
				boolean sourcePortAssoc = isPortAssocType((RfType) destinationAssocType.baseType);
				List<?> sourceTemplateParams = (destinationAssocType.baseType instanceof RfTemplateStructInstance
						&& sourcePortAssoc ? ((RfTemplateStructInstance) destinationAssocType.baseType).getParameters()
						: null);
				boolean destinationPortAssoc = isPortAssocType((RfType) sourceAssocType.baseType);
				List<?> destinationTemplateParams = (sourceAssocType.baseType instanceof RfTemplateStructInstance
						&& destinationPortAssoc ? ((RfTemplateStructInstance) sourceAssocType.baseType).getParameters()
						: null);
				// relink source if needed
				RfStruct parentStruct = null; // if the same struct is inherited, it is assignable
				// A port destination is replaced by its first template parameter when it has one.
				// Otherwise it falls back to its parent struct, but only when both sides are
				// ports.
				if (sourcePortAssoc && destinationAssocType.baseType instanceof RfTemplateStructInstance) {
					if (destinationPortAssoc) {
						parentStruct = ((RfTemplateStructInstance) destinationAssocType.baseType).getParentStruct(); // not
						// unwrapped
					} else {
						parentStruct = null;
					}
					if (sourceTemplateParams != null && !sourceTemplateParams.isEmpty()) {
						destinationAssocType = buildAssocType(project, destinationNode,
								(RfNamedElement) sourceTemplateParams.get(0));
					} else if (parentStruct != null) {
						destinationAssocType.baseType = parentStruct;
						destinationAssocType.determinant = parentStruct.getDeterminant();
					}
				}

				// relink destination if needed
				RfStruct parentStructSource = null;
				// A port source is replaced by its first template parameter only when the
				// destination also had template parameters. Otherwise it falls back to its parent
				// struct when both sides are ports.
				if (destinationPortAssoc && sourceAssocType.baseType instanceof RfTemplateStructInstance) {
					if (sourcePortAssoc) {
						parentStructSource = ((RfTemplateStructInstance) sourceAssocType.baseType).getParentStruct(); // not
						// unwrapped
					} else {
						parentStructSource = null;
					}
					boolean bothSide = (sourceTemplateParams != null && !sourceTemplateParams.isEmpty());
					if (destinationTemplateParams != null && !destinationTemplateParams.isEmpty() && bothSide) {
						sourceAssocType = buildAssocType(project, sourceNode,
								(RfNamedElement) destinationTemplateParams.get(0));
					} else if (parentStructSource != null) {
						sourceAssocType.baseType = parentStructSource;
						sourceAssocType.determinant = parentStructSource.getDeterminant();
					}
				}

				// check for inherits again, after relinking
				if (!(destinationAssocType.baseType == sourceAssocType.baseType || isChildOfForKind(
						sourceAssocType.baseType, destinationAssocType.baseType, assignKind))
						|| !(destinationAssocType.listDepth == sourceAssocType.listDepth || destinationAssocType.isItemList
								&& destinationAssocType.listDepth == sourceAssocType.listDepth - 1)
						|| !(destinationAssocType.isSetWrapped == sourceAssocType.isSetWrapped)) {
					if (destinationAssocType.baseType == null || sourceAssocType.baseType == null) {
						return false;
					}

					// list depths differ
					if (destinationAssocType.listDepth != sourceAssocType.listDepth
							&& (!destinationAssocType.isItemList || destinationAssocType.listDepth != sourceAssocType.listDepth - 1)) {
						boolean destinationIntegerLike = destinationAssocType.listDepth == 0
								&& destinationAssocType.baseType instanceof RfScalarType
								&& !(destinationType instanceof RfEnum)
								&& ((RfScalarType) destinationAssocType.baseType).isIntegerAssignmentCompatible()
								&& !"bit".equals(destinationAssocType.baseType.getName())
								|| destinationAssocType.listDepth == 1
								&& destinationAssocType.baseType instanceof RfScalarType
								&& "bit".equals(destinationAssocType.baseType.getName())
								|| destinationAssocType.listDepth == 1
								&& destinationAssocType.baseType instanceof RfScalarType
								&& "mvl".equals(destinationAssocType.baseType.getName());
						boolean sourceIntegerLike = sourceAssocType.listDepth == 0
								&& sourceAssocType.baseType instanceof RfScalarType
								&& !(destinationType instanceof RfEnum)
								&& ((RfScalarType) sourceAssocType.baseType).isIntegerAssignmentCompatible()
								&& !"bit".equals(sourceAssocType.baseType.getName())
								|| sourceAssocType.listDepth == 1 && sourceAssocType.baseType instanceof RfScalarType
								&& "bit".equals(sourceAssocType.baseType.getName())
								|| sourceAssocType.listDepth == 1 && sourceAssocType.baseType instanceof RfScalarType
								&& "mvl".equals(sourceAssocType.baseType.getName());
						if (destinationIntegerLike && sourceIntegerLike) {
							return false;
						}
						if (sourceType instanceof RfPredefinedMethod && "get_config".equals(sourceType.getName())) {
							return false;
						}
						if (destinationType instanceof RfPredefinedMethod
								&& "get_config".equals(destinationType.getName())) {
							return false;
						}
						if (sourceAssocType.isBitConcat && destinationAssocType.baseType instanceof RfScalarType
								|| destinationAssocType.isBitConcat && sourceAssocType.baseType instanceof RfScalarType) {
							return false;
						}
						reportIncompatibleAssign(project, input, posType, posLine, destinationNode, sourceNode,
								destinationType, sourceType, assignKind, reportError);
						return true;
					}

					if (destinationAssocType.listDepth == sourceAssocType.listDepth
							&& destinationAssocType.baseType instanceof RfScalarType
							&& (sourceAssocType.baseType == undefType || sourceAssocType.baseType == hdlLiteralType)) {
						return false;
					}

					if (destinationAssocType.baseType instanceof RfTemplateParam
							|| sourceAssocType.baseType instanceof RfTemplateParam) {
						return false; // generics
					}

					// Once relinking has produced the same base type, the two sides still differ
					// if they came from different port parent structs.
					if (destinationAssocType.baseType == sourceAssocType.baseType) {
						if (parentStruct != parentStructSource) {
							reportIncompatibleAssign(project, input, posType, posLine, destinationNode, sourceNode,
									destinationType, sourceType, assignKind, reportError);
							return true;
						}
						return checkDeterminantAssign(destinationAssocType, sourceAssocType, project, input, posType,
								posLine, destinationNode, sourceNode, destinationType, sourceType, assignKind,
								reportError);
					}

					// numeric types are assignable to each other
					boolean destinationNumeric = destinationAssocType.baseType instanceof RfScalarType
							&& !(destinationType instanceof RfEnum)
							&& ((RfScalarType) destinationAssocType.baseType).isIntegerAssignmentCompatible()
							|| destinationAssocType.baseType instanceof RfScalarType
							&& "real".equals(destinationAssocType.baseType.getName())
							|| destinationAssocType.listDepth == 1
							&& destinationAssocType.baseType instanceof RfScalarType
							&& "bit".equals(destinationAssocType.baseType.getName())
							|| destinationAssocType.listDepth == 1
							&& destinationAssocType.baseType instanceof RfScalarType
							&& "mvl".equals(destinationAssocType.baseType.getName());
					boolean sourceNumeric = sourceAssocType.baseType instanceof RfScalarType
							&& !(sourceType instanceof RfEnum)
							&& ((RfScalarType) sourceAssocType.baseType).isIntegerAssignmentCompatible()
							|| sourceAssocType.baseType instanceof RfScalarType
							&& "real".equals(sourceAssocType.baseType.getName())
							|| sourceAssocType.listDepth == 1 && sourceAssocType.baseType instanceof RfScalarType
							&& "bit".equals(sourceAssocType.baseType.getName())
							|| sourceAssocType.listDepth == 1 && sourceAssocType.baseType instanceof RfScalarType
							&& "mvl".equals(sourceAssocType.baseType.getName());
					if (destinationNumeric && sourceNumeric
							&& destinationAssocType.isSetWrapped == sourceAssocType.isSetWrapped) {
						return false;
					}

					// compare the enum types the scalars belong to
					if (sourceAssocType.baseType instanceof RfScalarType
							&& destinationAssocType.baseType instanceof RfScalarType) {
						// Both scalars are replaced by their parent enum types. From here on the
						// base types refer to those enums, which can match by identity or by enum
						// name.
						sourceAssocType.baseType = ((RfScalarType) sourceAssocType.baseType).getParentEnumType();
						destinationAssocType.baseType = ((RfScalarType) destinationAssocType.baseType)
								.getParentEnumType();
						if (destinationAssocType.baseType == sourceAssocType.baseType) {
							return false;
						}
						if (((RfScalarType) sourceAssocType.baseType).isEnumType()
								&& ((RfScalarType) destinationAssocType.baseType).isEnumType()
								&& sourceAssocType.baseType.getName().equals(destinationAssocType.baseType.getName())) {
							return false;
						}
					}

					// instances of the same template are accepted
					RfTemplateStruct destinationTemplate = null;
					if (destinationAssocType.baseType instanceof RfTemplateStructInstance) {
						destinationTemplate = ((RfTemplateStructInstance) destinationAssocType.baseType)
								.getTemplateStruct();
					} else if (destinationAssocType.baseType instanceof RfTemplateStruct) {
						destinationTemplate = (RfTemplateStruct) destinationAssocType.baseType;
					}
					RfTemplateStruct sourceTemplate = null;
					if (sourceAssocType.baseType instanceof RfTemplateStructInstance) {
						sourceTemplate = ((RfTemplateStructInstance) sourceAssocType.baseType).getTemplateStruct();
					} else if (sourceAssocType.baseType instanceof RfTemplateStruct) {
						sourceTemplate = (RfTemplateStruct) sourceAssocType.baseType;
					}
					if (destinationTemplate != null && destinationTemplate == sourceTemplate) {
						return false;
					}

					if (destinationAssocType.baseType instanceof RfStringType
							&& sourceAssocType.baseType instanceof RfPredefinedStruct
							&& "NULL".equals(sourceAssocType.baseType.getName())) {
						return false;
					}

					if (destinationAssocType.baseType instanceof RfStruct && sourceAssocType.baseType instanceof RfStruct) {
						if (isChildOfForKind(sourceAssocType.baseType, destinationAssocType.baseType, assignKind)) {
							return checkDeterminantAssign(destinationAssocType, sourceAssocType, project, input,
									posType, posLine, destinationNode, sourceNode, destinationType, sourceType,
									assignKind, reportError);
						}
						// For COMPARE, a subtype relation in either direction is accepted. Every
						// other kind requires the source to be a child of the destination.
						if (assignKind == AssignKind.COMPARE
								&& isChildOfForKind(destinationAssocType.baseType, sourceAssocType.baseType, assignKind)) {
							return checkDeterminantAssign(destinationAssocType, sourceAssocType, project, input,
									posType, posLine, destinationNode, sourceNode, destinationType, sourceType,
									assignKind, reportError);
						}
					}
					reportIncompatibleAssign(project, input, posType, posLine, destinationNode, sourceNode,
							destinationType, sourceType, assignKind, reportError);
					return true;
				}
				return checkDeterminantAssign(destinationAssocType, sourceAssocType, project, input, posType, posLine,
						destinationNode, sourceNode, destinationType, sourceType, assignKind, reportError);
			}
			// deal with determinants
			return checkDeterminantAssign(destinationAssocType, sourceAssocType, project, input, posType, posLine,
					destinationNode, sourceNode, destinationType, sourceType, assignKind, reportError); // passed
		}
		return false; // generics
	}

	/**
	 * Check expected determinants.
	 *
	 * @param destinationAssocType
	 *            the destination assoc type
	 * @param sourceAssocType
	 *            the source assoc type
	 * @param project
	 *            the project
	 * @param input
	 *            the parser path
	 * @param posType
	 *            the pos type
	 * @param posLine
	 *            the pos line
	 * @param destinationNode
	 *            the destination node
	 * @param sourceNode
	 *            the source node
	 * @param destinationType
	 *            the destination type
	 * @param sourceType
	 *            the source type
	 * @param assignKind
	 *            the assign kind
	 * @param reportError
	 *            the report error
	 * @return true, if assignment is incompatible
	 */
	private static boolean checkDeterminantAssign(AssocType destinationAssocType, AssocType sourceAssocType,
			RfProject project, ParserPath input, int posType, LineInfo posLine, AST destinationNode, AST sourceNode,
			RfNamedElement destinationType, RfNamedElement sourceType, AssignKind assignKind, boolean reportError) {
		// From here a result of true means an error was found, and it was reported unless the
		// check is silent.
		if (assignKind == AssignKind.COMPARE) {
			return false; // no determinant needed for compare
		}

		if (destinationAssocType == null || destinationAssocType.baseType == null
				|| !(destinationAssocType.baseType instanceof RfStruct)
				|| destinationAssocType.baseType instanceof RfStringType) {
			return false; // OK, no more checks after the base type check
		}

		if (sourceAssocType == null || sourceAssocType.baseType == null
				|| !(sourceAssocType.baseType instanceof RfStruct)
				|| sourceAssocType.baseType instanceof RfStringType) {
			reportIncompatibleAssign(project, input, posType, posLine, destinationNode, sourceNode, destinationType,
					sourceType, assignKind, reportError); // a struct receiving a non-struct value
			return true; // error reported
		}

		// Determinants are only compared when both sides have exactly the same struct type. A
		// related but different struct passes.
		if (destinationAssocType.baseType != sourceAssocType.baseType) {
			return false;
		}

		// A missing determinant is replaced by one built from the struct name alone.
		Determinant dDeterminant = (destinationAssocType.determinant == null ? new Determinant(
				destinationAssocType.baseType.getName()) : destinationAssocType.determinant);
		Determinant sDeterminant = (sourceAssocType.determinant == null ? new Determinant(sourceAssocType.baseType
				.getName()) : sourceAssocType.determinant);
		boolean assignAllowed = false;
		// For IN_LIST the containment test is reversed: the destination determinant must contain
		// the source one. In both directions, an element compared with a list that is not a list
		// operand needs exact equality.
		if (assignKind == AssignKind.IN_LIST) {
			assignAllowed = ((sourceAssocType.listDepth > 0 && !destinationAssocType.isListOperand ? sDeterminant
					.equals(dDeterminant) : dDeterminant.contains(sDeterminant, true)));
		} else {
			assignAllowed = ((destinationAssocType.listDepth > 0 && !sourceAssocType.isListOperand ? sDeterminant
					.equals(dDeterminant) : sDeterminant.contains(dDeterminant, true)));
		}
		if (!assignAllowed) {
			reportIncompatibleAssign(project, input, posType, posLine, destinationNode, sourceNode, destinationType,
					sourceType, assignKind, reportError);
			return true;
		}
		return false;
	}

	/**
	 * General incompatible assignment error reporting at one line.
	 *
	 * @param project
	 *            the project
	 * @param input
	 *            the parser path
	 * @param posType
	 *            the pos type
	 * @param posLine
	 *            the pos line
	 * @param destinationNode
	 *            the destination node
	 * @param sourceNode
	 *            the source node
	 * @param destinationType
	 *            the destination type
	 * @param sourceType
	 *            the source type
	 * @param assignKind
	 *            the assign kind
	 * @param reportError
	 *            the report error
	 */
	private static void reportIncompatibleAssign(RfProject project, ParserPath input, int posType, LineInfo posLine,
			AST destinationNode, AST sourceNode, RfNamedElement destinationType, RfNamedElement sourceType,
			AssignKind assignKind, boolean reportError) {
		// Silent mode, as used by compatibleAssign, gives only the boolean result and never adds
		// an error.
		if (!reportError) {
			return; // silent check
		}
		// For IN_LIST the roles are reversed, because the element is checked against the list. The
		// source becomes the expected side and the message may mention a list alternative.
		boolean swapped = (assignKind == AssignKind.IN_LIST);
		if (!swapped) {
			reportUnexpectedType(project, input, posType, posLine, destinationNode, sourceNode, destinationType,
					sourceType, false);
		} else {
			reportUnexpectedType(project, input, posType, posLine, sourceNode, destinationNode, sourceType,
					destinationType, true);
		}
	}

	/**
	 * Report unexpected type.
	 *
	 * @param project
	 *            the project
	 * @param input
	 *            the parser path
	 * @param posType
	 *            the pos type
	 * @param posLine
	 *            the pos line
	 * @param lastNode
	 *            the expected side node
	 * @param errorsNode
	 *            the reported side node
	 * @param destinationType
	 *            the expected type
	 * @param sourceType
	 *            the reported type
	 * @param checkList
	 *            whether a list may be expected
	 */
	private static void reportUnexpectedType(RfProject project, ParserPath input, int posType, LineInfo posLine,
			AST lastNode, AST errorsNode, RfNamedElement destinationType, RfNamedElement sourceType,
			boolean checkList) {
		LineInfo lastInfo = getTreeLineInfo(lastNode, posType, posLine);
		LineInfo errorsInfo = getTreeLineInfo(errorsNode, posType, posLine);
		// When neither side has a position no error is reported. When only one side has one, it
		// stands in for the other side.
		if (lastInfo == null && errorsInfo == null) {
			return; // no info to report meaningful info
		}
		if (lastInfo != null && errorsInfo == null) // no info on the reported node
		{
			errorsInfo = lastInfo;
		}
		if (errorsInfo != null && lastInfo == null) // no info on the expected node
		{
			lastInfo = errorsInfo;
		}

		if ((lastInfo == null || errorsInfo == null)) {
			return;
		}
		// The two ranges are ordered by offset so the reported span runs from the earlier node to
		// the later one, whichever side is expected and whichever is reported.
		if (lastInfo.realOffset > errorsInfo.realOffset) {
			LineInfo t = lastInfo;
			lastInfo = errorsInfo;
			errorsInfo = t;
		}

		// bad assign
		String nodeTypeName = getElementName(errorsNode, sourceType);
		String destinationCheapType = getSignatureTypeName2(destinationType);
		String baseCheapType = getSignatureTypeName2(sourceType);
		// With no expected-side node and a numeric expected type, a generic "numeric type" message
		// is used instead of naming the exact expected type.
		if (lastNode == null
				&& ("real".equals(destinationCheapType) || "int".equals(destinationCheapType) || "uint"
						.equals(destinationCheapType))) {
			project.addSemanticError2(1, "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting numeric type",
					errorsInfo.realOffset, errorsInfo.virtOffset, null, errorsInfo.line, input, nodeTypeName,
					baseCheapType);
		} else if (!checkList || !destinationCheapType.startsWith("list")) {
			project.addSemanticError2(1,
					"UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting type ''{2}''",
					lastInfo.realOffset, errorsInfo.virtOffset, null, lastInfo.line, input, nodeTypeName,
					baseCheapType, destinationCheapType);
		} else {
			// For list expectations the message offers both forms: the destination type with its
			// list prefix removed, and the full list type.
			String throughLink = DVTStringUtil.replaceAll2(DVTStringUtil.listOfPattern,
					(CharSequence) destinationCheapType, "");
			project.addSemanticError2(1,
					"UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting type ''{2}'' or ''{3}''",
					lastInfo.realOffset, errorsInfo.virtOffset, null, lastInfo.line, input, nodeTypeName,
					baseCheapType, throughLink, destinationCheapType);
		}
	}

	/**
	 * Gets the element name.
	 *
	 * @param node
	 *            the node
	 * @param target
	 *            the target
	 * @return the node name
	 */
	public static String getElementName(AST node, RfNamedElement target) {
		String text;
		if (target instanceof RfDummyField) {
			text = ((RfDummyField) target).getNameForErrorReporting();
		} else {
			text = target.getName();
		}
		// For anonymous symbols the name comes from the node instead. Token type 183 uses the raw
		// token text, and other types use the "text" meta value.
		if (text == null) // anon symbols still have no name
		{
			if (node == null) {
				text = "null";
			} else if (node.getType() != 183) {
				text = ((EAST) node).getMeta("text");
			} else {
				text = node.getText();
			}
		}
		return customizeElementName(text);
	}

	/**
	 * Collapses line breaks and repeated whitespace and shortens long names.
	 *
	 * @param text
	 *            Element name
	 * @return The customized name
	 */
	public static String customizeElementName(String text) {
		if (text != null) {
			text = DVTStringUtil.replaceAll2(DVTStringUtil.whitespacePattern,
					(CharSequence) text.replace('\n', ' ').replace('\r', ' '), " "); // for many blanks
			// Names longer than 100 characters are cut to 97 characters plus an ellipsis, keeping
			// the closing quote when the name is quoted. The length is checked after whitespace
			// has been collapsed.
			if (text.length() > 100) // trim the element name if more than 100 chars
			{
				if (text.startsWith("\"") && text.endsWith("\"")) // in double quotes
				{
					text = text.substring(0, 97) + "...\"";
				} else {
					text = text.substring(0, 97) + " ...";
				}
			}
		}
		return text;
	}

	/**
	 * Checks if the class chain of fromStruct contains the given struct or interface.
	 *
	 * @param fromStruct
	 *            the from struct
	 * @param contains
	 *            the to struct
	 * @return true, if fromStruct is a child class of contains
	 */
	public static boolean isChildOf(RfNamedElement fromStruct, RfNamedElement contains) {
		if (!(fromStruct instanceof RfStruct) || !(contains instanceof RfStruct)) {
			return false;
		}
		// Template instances are compared through their template struct on both sides, so any
		// instance of a template matches that template.
		if (contains instanceof RfTemplateStructInstance) {
			contains = ((RfTemplateStructInstance) contains).getTemplateStruct();
		}
		RfStruct from = (RfStruct) fromStruct;
		RfStruct ct = (RfStruct) contains;
		while (from != null) {
			RfStruct current = from;
			if (current instanceof RfTemplateStructInstance) {
				current = ((RfTemplateStructInstance) current).getTemplateStruct();
			}
			if (current == ct) {
				return true;
			} else if (ct.isInterface() && interfaceListContains(current.getParentInterfaces(), ct)) {
				return true; // inherits interface
			}
			from = from.getParentStruct();
		}
		return false;
	}

	/**
	 * Checks if is child of wrapper function of the assignKind: when in_list the assignment is reversed.
	 *
	 * @param fromStruct
	 *            the from struct
	 * @param contains
	 *            the contains
	 * @param assignKind
	 *            the assign kind
	 * @return true, if is child of for kind
	 */
	private static boolean isChildOfForKind(RfNamedElement fromStruct, RfNamedElement contains, AssignKind assignKind) {
		// IN_LIST reverses the direction: the list element type must be a subtype of the checked
		// item.
		if (assignKind == AssignKind.IN_LIST) {
			return isChildOf(contains, fromStruct);
		} else {
			return isChildOf(fromStruct, contains);
		}
	}

	/**
	 * Check if an interface list contains a given interface (recursively).
	 *
	 * @param parentInterfaces
	 *            the parent interfaces
	 * @param int_struct
	 *            the int_struct
	 * @return true, if the interface is found
	 */
	private static boolean interfaceListContains(List<RfStruct> parentInterfaces, RfStruct int_struct) {
		if (parentInterfaces == null || parentInterfaces.isEmpty()) {
			return false;
		}
		for (RfStruct iface : parentInterfaces) {
			if (iface instanceof RfTemplateStructInstance) {
				iface = ((RfTemplateStructInstance) iface).getTemplateStruct();
			}
			if (iface == int_struct) {
				return true; // found the seek parent
			}
			if (interfaceListContains(iface.getParentInterfaces(), int_struct)) {
				return true; // recursive check
			}
		}
		return false; // not found
	}

	/**
	 * Checks if is port assoc type configuration.
	 *
	 * @param baseType
	 *            the base type
	 * @return true, if is port assoc type config
	 */
	public static boolean isPortAssocType(RfType baseType) {
		if (baseType == null) {
			return false;
		}
		// A type is a port association either because it is named as a predefined port struct or
		// because some ancestor is named any_port. The struct itself is not matched by the
		// any_port name.
		if (RfPredefinedStruct.PORT_STRUCT_NAMES.contains(baseType.getName())) {
			return true;
		}
		RfType current = baseType; // any_port defines the semantic of the structure
		while (current instanceof RfStruct) {
			baseType = ((RfStruct) current).getParentStruct();
			if (baseType != null && "any_port".equals(baseType.getName())) {
				return true;
			}
			current = baseType; // check for base type
		}
		return false;
	}

	/**
	 * Gets the signature type name: if the element has no associated type, "null" is returned.
	 *
	 * @param typeNameSpec
	 *            the type name spec
	 * @return the signature type name
	 */
	private static String getSignatureTypeName2(RfNamedElement typeNameSpec) {
		if (typeNameSpec == null) {
			return "null";
		}
		if (typeNameSpec instanceof IRfAssociatedTypeElement) {
			return ((IRfAssociatedTypeElement) typeNameSpec).getSignatureTypeName();
		} else {
			return "null";
		}
	}

	/**
	 * Gets the tree line info by scanning the subtree for reporting semantic errors. If muster is positive the given
	 * line info is returned. Returns null if no position is found.
	 *
	 * @param lastFound
	 *            the subtree root
	 * @param muster
	 *            the pos type
	 * @param userData
	 *            the line info used when muster is positive
	 * @return the line info
	 */
	public static LineInfo getTreeLineInfo(AST lastFound, int muster, LineInfo userData) {
		// A positive posType means the caller already knows the layout, and the subtree is not
		// scanned at all.
		if (muster > 0) {
			return userData;
		}
		if (lastFound == null) {
			return null;
		}

		// Sentinels for the subtree scan: top starts at MAX_VALUE and shrinks toward the earliest
		// position, down starts at 0 and grows toward the furthest end offset. If either is never
		// updated the method returns null.
		final LineInfo top = new LineInfo(Integer.MAX_VALUE, Integer.MAX_VALUE, -1);
		final LineInfo down = new LineInfo(0, 0, -1);

		ASTUtils.scanSubtree(new ASTUtils.ASTRunnable() {
			@Override
			public void run(AST next) throws Exception {
				int nodeType = next.getType();
				boolean lineInfoAvailable = (next.getLine() > 0 && next.getOffset() > 0);
				// token types whose text length extends the covered range
				boolean textNode = (nodeType == 293 || nodeType == 295 || nodeType == 294 || nodeType == 297
						|| nodeType == 256 || nodeType == 299 || nodeType == 300 || nodeType == 302
						|| (nodeType == 410 && next.getText() != null && next.getText().startsWith("<"))
						|| nodeType == 301 || nodeType == 183);

				// compute top (at least line.offset must be valid!)
				if ((lineInfoAvailable || textNode)
						&& next.getLine() <= top.line
						&& next.getOffset() > 0
						&& next.getOffset() < top.realOffset) {
					top.line = next.getLine();
					top.realOffset = next.getOffset();
				}

				// compute down (at least line.offset must be valid!)
				int maxPos = next.getOffset() + (textNode ? next.getText().length() : 0);
				if ((lineInfoAvailable || textNode)
						&& next.getLine() >= down.line && next.getOffset() > 0 && (maxPos > down.realOffset)) {
					down.line = next.getLine();
					down.realOffset = maxPos;
				}
			}
		}, lastFound, false);

		// An untouched sentinel means no node in the subtree had a usable position, so the caller
		// gets null and reports nothing.
		if (top.line == Integer.MAX_VALUE || top.realOffset == Integer.MAX_VALUE || down.realOffset <= 0) {
			return null;
		}
		return new LineInfo(top.line, top.realOffset, down.realOffset);
	}

	/**
	 * Incompatible list element reporting.
	 *
	 * @param project
	 *            owning project
	 * @param listOf
	 *            whether a list was found where an item was expected
	 * @param input
	 *            parser path
	 * @param posType
	 *            the pos type
	 * @param posLine
	 *            element layout
	 * @param ast
	 *            the element node
	 * @param specElem
	 *            the spec elem
	 * @param returnType
	 *            the list depth
	 */
	public static void incompatibleListElement(RfProject project, boolean listOf, ParserPath input, int posType,
			LineInfo posLine, AST ast, RfNamedElement specElem, int returnType) {
		IRfAssociatedType xNamedElem = (IRfAssociatedType) specElem;

		IRfNamedElement destination = xNamedElem.getAssociatedBaseType();
		if (destination == null) {
			return; // invalid structure
		}

		LineInfo errlineInfo = getTreeLineInfo(ast, posType, posLine);
		if (errlineInfo == null) {
			return; // no info to report meaningful info
		}

		// bad assign <- get the elems types
		String nodeTypeName = getSignatureTypeName2(specElem);
		String nodeName = getElementName(ast, specElem);
		String baseCheapType = destination.getName();

		String destinationCheapType = null;

		if (listOf) {
			// error: unwrap a list
			if (returnType == 0) {
				// unwrap an item/list of
				destinationCheapType = RfListType.prependListOfPrefix(baseCheapType, 1);
			} else {
				baseCheapType = RfListType.prependListOfPrefix(baseCheapType, returnType);
				destinationCheapType = RfListType.prependListOfPrefix(baseCheapType, returnType + 1);
			}
		} else {
			// For an item found where a list was expected, the message offers one level less and a
			// list of that.
			baseCheapType = RfListType.prependListOfPrefix(baseCheapType, returnType - 1);
			// direct list or item/list of
			destinationCheapType = RfListType.prependListOfPrefix(baseCheapType, 1);
		}

		project.addSemanticError2(1,
				"UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting type ''{2}'' or ''{3}''",
				errlineInfo.realOffset, errlineInfo.virtOffset, null, errlineInfo.line, input, nodeName,
				nodeTypeName, baseCheapType, destinationCheapType);
	}

	/**
	 * Get the result type for some operations: a bool or real left operand is the result, else an int or real right
	 * operand is the result. Default case is the first element.
	 *
	 * @param project
	 *            the project
	 * @param leftSpecObj
	 *            the left operand
	 * @param rightSpecObj
	 *            the right operand
	 * @param assignKind
	 *            the assign kind
	 * @return the result type
	 */
	public static RfNamedElement getResultType(RfProject project, RfNamedElement leftSpecObj,
			RfNamedElement rightSpecObj, AssignKind assignKind) {
		// A bool or real left operand decides the result type. Otherwise an int or real right
		// operand does, and the left operand is the default.
		AssocType leftAssocType = buildAssocType(project, null, leftSpecObj);
		if (leftAssocType.baseType == project.getTypesUtil().BOOL_TYPE()) {
			return leftSpecObj;
		} else if (leftAssocType.baseType == project.getTypesUtil().REAL_TYPE()) {
			return leftSpecObj;
		}
		AssocType rightAssocType = buildAssocType(project, null, rightSpecObj);
		if (rightAssocType.baseType == project.getTypesUtil().INT_TYPE()) {
			return rightSpecObj;
		} else if (rightAssocType.baseType == project.getTypesUtil().REAL_TYPE()) {
			return rightSpecObj;
		}
		return leftSpecObj;
	}

	/**
	 * In SDL mode three type names count as sets. Otherwise only "set" does. Set types are
	 * unwrapped to lists of uint by buildAssocType.
	 */
	public static boolean isSetName(RfProject project, String n) {
		if (project != null && project.isInSDLMode()) {
			if (!"set".equals(n) && !"longint_single_interval_set".equals(n)
					&& !"int64_range".equals(n)) {
				return false;
			}
			return true;
		}
		return "set".equals(n);

	}

}
