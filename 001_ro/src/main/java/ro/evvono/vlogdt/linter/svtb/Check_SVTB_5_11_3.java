package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * 5.11.3 - Bit-stream casting
 *
 * If you need to convert an unpacked array or custom type to a bit-stream use a method.
 * Exception: Cast from simple bit-stream type to simple bit-stream type is allowed.
 *
 * LIMITATION: Type parameters are not computed => false alarms.
 */
@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.5.11.3")
@CheckName(value = "SVTB.5.11.3")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.ARRAY, RuleLabel.CAST })
@CheckTitle(value = "Do not use bit-stream casting")
@CheckDescription(value = "If you need to convert an unpacked array or custom type to a bit-stream use a method.\n"
        + "Exception: Cast from simple bit-stream type to simple bit-stream type is allowed.\n"
        + "LIMITATION: Type parameters are not computed => false alarms.")
public class Check_SVTB_5_11_3 extends OVMComplianceCheck {

	private static final String FORBIDDEN_CAST_MESSAGE = "Forbidden bit-stream cast!";

	private static final String UNRESOLVED_TYPE_MESSAGE = "Unresolved casted expression type!";

	private static final String UNKNOWN_CAST_TYPE_MESSAGE = "Unknown casting type!";

	// When set, a cast to a packed struct is accepted before its operand is examined.
	@CheckParameter(defaultValue = "false", description = "When true, casts on packed types will be skipped.", name = "skipPackedTypes", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	protected boolean skipPackedTypes;

	public Check_SVTB_5_11_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * The class will try to resolve the type of some elements. The resolution rules are stated below:
	 * <ul>
	 * <li>RfHid - for type aliases, fields, classes and functions</li>
	 * <li>RfHidImplicit - by name or by the guessed type name</li>
	 * <li>RfHidAccess - using the associated type</li>
	 * <li>RfHidOperator - using the operator resolved type</li>
	 * </ul>
	 */
	class TypeSolver {

		private static final String INT_TYPE = "int";

		private static final String SIGNED_TYPE = "signed";

		private static final String UNSIGNED_TYPE = "unsigned";

		private static final String LOGIC_TYPE = "logic";

		/**
		 * Resolve the type of a casted expression. Defined cases are handled.
		 *
		 * @param custPP
		 * @param elem
		 * @param cast
		 * @return The resolved type of the expression; <code>null</code> if the type could not be found
		 */
		public IRfNamedElement resolveType(ParserPath custPP, IHidObject elem, RfHidOperator cast) {

			// Names are resolved in the scope at the cast's offset, so a cast with no occurrence
			// cannot be resolved at all.
			HidOccurrence occ = cast.getOccurrence();
			if (occ == null)
				// We need an occurrence for resolution
				return null;

			// Find the scope for resolving names
			RfDefElement scopeDef = project.getRfProject().getFileDefUsingParserPath(custPP)
					.getScope(occ.getOffset(), true);
			if (scopeDef == null) {
				// Scope not found
				return null;
			}
			RfNamedElement scope = scopeDef.getNamedElement();

			// Dispatch order matters only if a hid matches more than one of these kinds; the first
			// match wins.
			if (elem instanceof RfHid)
				return resolveHidType((RfHid) elem, scope);
			else if (elem instanceof RfHidImplicit)
				return resolveImplicitType((RfHidImplicit) elem, scope);
			else if (elem instanceof RfHidOperator)
				return resolveOperatorType((RfHidOperator) elem);
			else if (elem instanceof RfHidAccess)
				return resolveAccessType((RfHidAccess) elem);

			return null;
		}

		/**
		 * Extract the RfNamedElement associated to the RfHidAccess
		 *
		 * @param access
		 * @return The associated type; <code>null</code> if it cannot be resolved
		 */
		private RfNamedElement resolveAccessType(RfHidAccess access) {
			IRfNamedElement resolved = access.getAssociatedType();
			if (!(resolved instanceof RfNamedElement))
				// Unresolved type
				return null;
			return (RfNamedElement) resolved;
		}

		/**
		 * Compute the type of the operator
		 *
		 * @param op
		 * @return The associated type; <code>null</code> if it cannot be resolved
		 */
		private IRfNamedElement resolveOperatorType(RfHidOperator op) {
			ISDataAbstract dataAbs = op.getOperatorResolvedType();
			return resolveDataType(dataAbs);
		}

		/**
		 * Resolve the type of a data object
		 * @param dataAbs
		 * @return The associated type; <code>null</code> if it cannot be resolved
		 */
		private IRfNamedElement resolveDataType(ISDataAbstract dataAbs) {
			ISDataType type = null;
			if (dataAbs instanceof SDataVariable)
				type = ((SDataVariable) dataAbs).type;
			else if (dataAbs instanceof ISDataType)
				type = (ISDataType) dataAbs;
			if (type == null)
				// The Hid could not be analyzed
				return null;

			return type.getType();
		}

		/**
		 * Resolve the type of a RfHid that is a type alias, a field, a class or a function
		 *
		 * @param hid
		 * @param scope
		 * @return The HID type; <code>null</code> if the type cannot be extracted
		 */
		private RfNamedElement resolveHidType(RfHid hid, RfNamedElement scope) {
			if (scope == null)
				// No scope or no associated name space
				return null;

			IRfNamedElement target = hid.getElement();

			// An alias used as the cast target resolves to its translated type, so typedefs are
			// judged by the type underneath.
			if (target instanceof RfTypeAlias) {

				IRfNamedElement resolved = ((RfTypeAlias) target).getTranslatedType();
				if (!(resolved instanceof RfNamedElement))
					// Unresolved type
					return null;

				return (RfNamedElement) resolved;
			}

			if (target instanceof RfField) {

				RfField field = (RfField) target;
				IRfNamedElement resolved = field.getAssociatedType();

				// Only one alias level is unwrapped, so an alias of an alias stays an RfTypeAlias
				// here.
				if (resolved instanceof RfTypeAlias)
					// Get the translated type of the type alias
					resolved = ((RfTypeAlias) resolved).getTranslatedType();

				if (!(resolved instanceof RfNamedElement))
					// Unresolved type
					return null;

				return (RfNamedElement) resolved;
			}

			if (target instanceof RfClass)
				return (RfClass) target;

			if (target instanceof RfFunction) {

				RfFunction method = (RfFunction) target;
				DataType ret = method.getDataType();
				if (ret == null)
					// Unresolved return type
					return null;

				// The return type is found by its printed name, so the text is normalized first so
				// that lookup can match.
				RfNamedElement resolved = LintUtils.resolveTypeElement(scope, normalizeType(ret.toString()), true);

				return resolved;
			}

			// Cannot identify type of the hid
			return null;
		}

		private String normalizeType(String programType) {
			if (programType == null)
				return null;

			// For example, "signed" and "unsigned" both become "int", and "logic [7:0]" becomes
			// "logic".
			if (UNSIGNED_TYPE.equals(programType) || SIGNED_TYPE.equals(programType))
				// Normalize to int
				programType = INT_TYPE;

			// Sized logic types are normalized to logic
			if (programType.startsWith("logic "))
				programType = LOGIC_TYPE;

			return programType;
		}

		/**
		 * Resolve the type of an implicit expression. If the type cannot be resolved by name, use the guessed type
		 *
		 * @param implId
		 * @param scope
		 * @return The HID type; <code>null</code> if the type cannot be extracted
		 */
		private RfNamedElement resolveImplicitType(RfHidImplicit implId, RfNamedElement scope) {
			if (scope == null)
				// Invalid input
				return null;

			String name = implId.getName();
			if (name == null)
				return null;

			// First try to solve the name
			RfNamedElement ret = LintUtils.resolveTypeElement(scope, normalizeType(name), true);
			if (ret != null)
				// The type is resolvable
				return ret;

			name = implId.guessTypeName(true);

			// Number literals fall back to int when no type name can be guessed. The token type
			// 283 is left out of this fallback.
			if (name == null && implId.isNumber() && implId.getType() != 283)
				// If a number, the type is int
				name = INT_TYPE;

			// The guessed name is looked up without normalizing, unlike the first lookup by name.
			return LintUtils.resolveTypeElement(scope, name, true);
		}

	}

	@Override
	public void runCheck() {

		TypeSolver solver = new TypeSolver();

		project.getRfProject().visitHidObject(null, new IHidVisitor() {

			ParserPath path;

			@Override
			public void setParserPath(ParserPath path) {
				this.path = path;
			}

			/**
			 * Check if the operator is a cast
			 *
			 * @param caster
			 * @return Always <code>true</code> to continue
			 */
			public boolean checkTickCast(RfHidOperator caster) {
				if (!caster.isTickCast())
					// Not a cast
					return true;

				IHidObject castType = caster.getLHValue();
				ListContainer<IHidObject> castValue = caster.getRHValues();
				// The cast target is the left operand; the expression being cast is the right-hand
				// list.
				IRfNamedElement castTypeElement = solver.resolveType(path, castType, caster);
				if (castTypeElement == null) {
					// Invalid casting type - cannot analyze it
					reportOperator(caster, UNKNOWN_CAST_TYPE_MESSAGE);
					return true;
				}

				// Casts to a target that is not made entirely of bit-stream parts are never
				// checked any further.
				if (!isFullyBitStream(castTypeElement, new HashSet<>()))
					// Nothing to do
					return true;

				// Check the packed property if the skip packed types flag is enabled
				if (skipPackedTypes && isPackedStruct(castTypeElement))
					return true;

				IRfNamedElement castedValue = resolveSingleOperand(castValue, caster);
				// A DummyElement named "undefined" counts as unresolved, the same as null.
				if (castedValue == null
						|| castedValue instanceof DummyElement && "undefined".equals(castedValue.getName())) {
					// Invalid casted value - cannot analyze it
					reportOperator(caster, UNRESOLVED_TYPE_MESSAGE);
					return true;

				}

				boolean isCastTypeBitstream = isBitVectorLike(castTypeElement);
				boolean isCastedBitstream = isBitVectorLike(castedValue);

				// This test comes before the operand's bit-stream test, so a literal cast to a
				// bit-stream composite is reported even though a literal is not itself a
				// composite.
				if (isSingleLiteral(castValue) && !isCastTypeBitstream) {
					// A literal cast is not allowed
					reportOperator(caster, FORBIDDEN_CAST_MESSAGE);
					return true;
				}

				if (!isFullyBitStream(castedValue, new HashSet<>()))

					// No bit stream cast involved
					return true;

				// Two simple vector or scalar types may be cast between each other; any struct or
				// class on either side is reported.
				if (isCastTypeBitstream && isCastedBitstream)
					// The only permitted type of bitstream casts
					return true;

				reportOperator(caster, FORBIDDEN_CAST_MESSAGE);
				return true;
			}

			/**
			 * Check if the provided struct type is packed
			 *
			 * @param type
			 * @return <code>true</code> if the struct is packed; <code>false</code> otherwise
			 */
			private boolean isPackedStruct(IRfNamedElement type) {
				if (!(type instanceof RfStruct))
					// Not a struct
					return false;
				return ((RfStruct) type).isPacked();
			}

			/**
			 * Check if the list of values is a literal
			 *
			 * @param castValue
			 * @return <code>true</code> if the list of values is a single literal; <code>false</code> otherwise
			 */
			private boolean isSingleLiteral(ListContainer<IHidObject> castValue) {
				if (castValue == null || castValue.size() != 1)
					// Not a single value => not a literal
					return false;

				IHidObject singleValue = castValue.get(0);
				if (!(singleValue instanceof RfHidImplicit))
					// Literals are handled as implicit hids
					return false;

				return isLiteralText(((RfHidImplicit) singleValue).getName());
			}

			/**
			 * Report a hit at the operator occurrence
			 *
			 * @param cast
			 */
			private void reportOperator(RfHidOperator cast, String text) {
				HidOccurrence occ = cast.getOccurrence();
				if (occ == null)
					return;
				addHit(path, occ.getLine(), text, null);
			}

			/**
			 * Try to resolve a list of values as a single value and return its type
			 *
			 * @param values
			 * @param scope
			 * @return The type of the value if it is single, <code>null</code> if it is not single or if it cannot be
			 *         solved
			 */
			private IRfNamedElement resolveSingleOperand(ListContainer<IHidObject> values, RfHidOperator scope) {
				// Concatenations and other operators with several operands give null here, which
				// the caller reports as unresolved.
				if (values == null || values.size() != 1)
					// Not a single operand
					return null;
				IHidObject first = values.get(0);

				return solver.resolveType(path, first, scope);
			}

			/**
			 * Check if the provided type has only bit stream subcomponents.
			 *
			 * @param entry
			 * @return <code>true</code> if all the subcomponents are bit stream types; <code>false</code> otherwise
			 */
			private boolean isFullyBitStream(IRfNamedElement entry, Set<String> resolved) {
				// Used to keep track of the simple bit stream types
				String assocName = entry.getName();

				if (entry instanceof RfAssociatedType) {
					assocName += ((RfAssociatedType) entry).getUnpackedDimension();
					entry = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfAssociatedType) entry);
				}

				// Recursion stops on a name already seen, which prevents infinite loops on
				// self-referencing types. A repeat counts as bit-stream.
				if (resolved.contains(assocName))
					// Already handled
					return true;
				else
					resolved.add(assocName);

				if (isBitVectorLike(entry))
					return true;

				// Classes, plain structs and packed unions are walked field by field; unpacked
				// unions are never bit-stream.
				if (entry instanceof RfClass
						|| entry instanceof RfStruct
								&& (((RfStruct) entry).isStruct() || ((RfStruct) entry).isUnion()
										&& ((RfStruct) entry).isPacked())) {

					List<?> fields = ((RfNamedElement) entry).getLocalFields();
					// A composite with no field list counts as bit-stream.
					if (fields == null)
						return true;

					// Check if there is any non-bit stream field
					boolean missingMatch = false;

					for (RfField current : (List<RfField>) fields) {
						IRfNamedElement fieldAssoc = current.getAssociatedType();
						// A field with no associated type makes the whole type count as not
						// bit-stream.
						if (fieldAssoc == null || !isFullyBitStream(fieldAssoc, resolved)) {
							missingMatch = true;
							break;
						}
					}

					return !missingMatch;
				}

				return false;
			}

			/**
			 * Check if the provided element in a bit-vector like type
			 * @param entry
			 * @return <code>true</code> if it is a bit-vector; <code>false</code> otherwise
			 */
			private boolean isBitVectorLike(IRfNamedElement entry) {
				// Only packed vectors with no unpacked dimension are reduced to their base type;
				// arrays are left as they are.
				if (entry instanceof RfListType && ((RfListType) entry).getPackedDimension() != null
						&& !((RfListType) entry).getPackedDimension().isEmpty()
						&& (((RfListType) entry).getUnpackedDimension() == null
								|| ((RfListType) entry).getUnpackedDimension().isEmpty())) {
					// This type is simple bit stream with the size given between brackets
					entry = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfAssociatedType) entry);
				}

				if (entry instanceof RfScalarType && "string".equals(entry.getName()))
					// Strings are permitted
					return true;

				if (entry instanceof RfBitVectorScalarType) {
					// Scalar bit stream fields (logic, reg, bit, integer, etc
					return true;
				}

				return false;
			}

			private boolean isLiteralText(String text) {
				// This assumes a non-null name; isSingleLiteral passes the implicit hid's name as
				// it is.
				if (text.startsWith("\"") && text.endsWith("\"")) {
					// String literals
					return true;
				}

				if ("'x".equals(text) || "'z".equals(text) || "'X".equals(text) || "'Z".equals(text)) {
					// Special Verilog literals
					return true;
				}

				return LintUtils.isIntegerLiteral(text) || LintUtils.isRealLiteral(text);
			}

			@Override
			public Class<RfHidOperator> getType() {
				return RfHidOperator.class;
			}

			@Override
			public boolean visit(IHidObject object) {
				return checkTickCast((RfHidOperator) object);
			}
		});
	}
}
