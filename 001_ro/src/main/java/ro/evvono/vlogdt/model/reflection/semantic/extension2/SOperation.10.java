package ro.evvono.vlogdt.model.reflection.semantic.extension2;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfErrorImplicitField;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Provides the necessary functionality to determine the types of operators' operands and check their compatibility.
 */
public abstract class SOperation {

	public static final Arithmetic arithmetic = new Arithmetic();

	public static final Modulo modulo = new Modulo();

	public static final Relational relational = new Relational();

	public static final Logical logical = new Logical();

	public static final BitWise bitWise = new BitWise();

	public static final Equality EQUALITY = new Equality();

	public static final Assignment assignment = new Assignment();
	public static final BinAssignment binAssignment = new BinAssignment();
	public static final ArgumentValue argumentValue = new ArgumentValue();
	public static final UnpackedConcatenation UNPACKED_CONCATENATION = new UnpackedConcatenation();
	public static final AssignmentPattern assignmentPattern = new AssignmentPattern();
	public static final InsideSet insideSet = new InsideSet();

	/**
	 * Parameter override: an overriding value may be either a value or, for type parameters only, a type.
	 */
	protected static class ParameterValue extends Association {

		@Override
		protected String getElementKind(IRfNamedElement element) {
			return "parameter";
		}

		@Override
		protected String getOverrideKind(IRfNamedElement element) {
			return "parameter";
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo info, boolean report, OperatorInfo operatorInfo, List<ISDataAbstract> operands,
				SContext context) {
			ISDataType evaluatedType = evaluateType(info, report, operatorInfo, operands, context);

			// With no evaluated type, the overridden operand itself is the result.
			return evaluatedType != null ? evaluatedType : operands.get(0);
		}

		@Override
		protected ISDataType evaluateType(ConfigInfo info, boolean report, OperatorInfo operatorInfo, List<ISDataAbstract> operands,
				SContext context) {
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}

			ISDataAbstract sDataAbstract1 = operands.get(0);
			ISDataAbstract sDataAbstract2 = operands.get(1);

			// An untyped overridden parameter, that is a type parameter, accepts only a type.
			// Aliases and non-interface types pass directly.
			if (SDataUtils.getDataType(sDataAbstract1) == SDataAbstracts.TYPE_UNDEFINED) {
				if (sDataAbstract2 instanceof ISDataType) {
					ISDataType dataType = (ISDataType) sDataAbstract2;
					if (dataType.isUnderAlias()) {
						return dataType;
					}

					IRfNamedElement type = dataType.getType();
					// Interfaces, modports and clocking blocks are accepted only when the
					// right-hand value, or an ancestor of it, is qualified as a virtual interface
					// type.
					if (type instanceof RfInterface || type instanceof RfModport || type instanceof RfClockingBlock) {
						// allowed when used as a virtual interface type
						IHidObject hidSDataAbstract2 = operatorInfo.getOperator().getFirstRHValue();
						if (hidSDataAbstract2 instanceof Hid
								&& ((Hid) hidSDataAbstract2).hasQualifier(HidQualifierCache.VIRTUAL_INTERFACE_TYPE)) {
							return dataType;
						} else {
							IHid hidAbstract2 = HidUtils.getAncestorHidFrom(hidSDataAbstract2);
							if (hidAbstract2 instanceof Hid && ((Hid) hidAbstract2).hasQualifier(HidQualifierCache.VIRTUAL_INTERFACE_TYPE)) {
								return dataType;
							}
						}

					} else {
						return dataType;
					}
				}

				if (report) {
					if (sDataAbstract2 instanceof ISDataType) {
						reportError(
								info,
								true,
								operatorInfo,
								"ILLEGAL_PARAMETER_OVERRIDE: Expected a type when overriding parameter ''{0}'', found {1} ''{2}''",
								null,
								context.label,
								((ISDataType) sDataAbstract2).getType().getKindName(),
								((ISDataType) sDataAbstract2).getName(info.getNameFormat()));
					} else {
						ListContainer hidValues = operatorInfo.getOperator().getRHValues();
						reportError(
								info,
								true,
								operatorInfo,
								"ILLEGAL_PARAMETER_OVERRIDE: Expected a type when overriding parameter ''{0}'', found value ''{1}''",
								null,
								context.label,
								SDataUtils.getVariableName(sDataAbstract2,
										hidValues != null && !hidValues.isEmpty() ? (IHidObject) hidValues.get(0) : null));
					}
				}

				// Reached for any override of a type parameter that was not accepted above,
				// whether or not an error was reported.
				return SDataAbstracts.ILLEGAL;
			}

			// Value parameters fall back to the ordinary association checks.
			return super.evaluateType(info, report, operatorInfo, operands, context);
		}
	}

	private static class BinAssignment extends Assignment {

		@Override
		public ISDataType resolveEqualityType(ConfigInfo info, boolean report, boolean compatibilityOrEquivalence, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext context) {
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}

			IHidObject hid2 = operatorInfo.getOperator().getFirstRHValue();
			// The "others" implicit value makes bins assignments unchecked.
			if (hid2 instanceof RfHidImplicit && ((RfHidImplicit) hid2).isOthers()) {
				return SDataAbstracts.UNDEFINED;
			}

			IHidObject originalHid2 = hid2;
			// For an iff expression, only the guarded left-hand value is checked.
			if (hid2 instanceof RfHidOperator && ((RfHidOperator) hid2).isIffExpression()) {
				hid2 = ((RfHidOperator) hid2).getLHValue();
			}

			if (hid2 instanceof RfHidOperator) {
				RfHidOperator operator = (RfHidOperator) hid2;
				// With-expressions, covergroup range lists and transition lists are valid bins
				// values and are not checked further.
				if (operator.isWithCoverpointBinsExpression() || operator.isCovergroupRangeList() || operator.isTransList()) {
					return SDataAbstracts.UNDEFINED;
				}
			}

			IRfNamedElement type = context.getType();
			ISDataAbstract calculatedDataType2 = SEvaluator.INSTANCE.calculateDataType(info, hid2, type, operatorInfo, null);

			SDataTypeCategory category2 = SDataAbstracts.getOperandCategory(calculatedDataType2);
			if (category2 != null) {
				// Array-like, set, unknown and already-illegal categories are accepted. Any other
				// category is not an array of values.
				switch (category2) {
				case DYNAMIC_ARRAY:
				case FIXED_SIZE_ARRAY_PACKED:
				case FIXED_SIZE_ARRAY_UNPACKED:
				case QUEUE:
				case SET:
				case UNKNOWN:
				case ILLEGAL:
					break;
				default:
					IRfNamedElement elem = originalHid2 instanceof Hid ? ((Hid) originalHid2).getElement() : null;
					reportError(info, report, operatorInfo, "ILLEGAL_BINS_ASSIGNMENT: Set covergroup expression ''{0}'' is not an array of values", null,
							elem != null ? elem.getName() : HidUtils.toNiceString(originalHid2));
					return SDataAbstracts.ILLEGAL;
				}
			}

			// Accepted bins assignments yield UNDEFINED rather than a type.
			return SDataAbstracts.UNDEFINED;
		}
	}

	private static class AssignmentPatternElement extends Assignment {

		/**
		 * Selects a message by the infoKind ordinal: 1 is packed/unpacked, 3 is array
		 * incompatibility and 4 is class incompatibility. Other ordinals get the generic text. The
		 * KEY and VALUE variants insert the operand name as {1}, which shifts the type and choice
		 * arguments up by one.
		 */
		protected String getIllegalAssignmentMessage(UndefinedOperatorMessageInfoKind infoKind,
				OperatorInfo.AssignmentPatternElementCheckKind assignmentPatternElementCheckKind) {
			// the message kinds are selected by their ordinal
			switch (assignmentPatternElementCheckKind) {
			case KEY:
				switch (infoKind.ordinal()) {
				case 1:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}'' (cannot assign a{3,choice,0# packed|1#n unpacked} type to a{3,choice,0#n unpacked|1# packed} type)";
				case 3:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}'' (arrays have incompatible {3,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
				case 4:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}'' (class types are not assignment compatible)";
				default:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}''";
				}
			case VALUE:
				switch (infoKind.ordinal()) {
				case 1:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}'' (cannot assign a{3,choice,0# packed|1#n unpacked} type to a{3,choice,0#n unpacked|1# packed} type)";
				case 3:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}'' (arrays have incompatible {3,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
				case 4:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}'' (class types are not assignment compatible)";
				default:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}''";
				}
			case DEFAULT:
			default:
				switch (infoKind.ordinal()) {
				case 1:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}'' (cannot assign a{2,choice,0# packed|1#n unpacked} type to a{2,choice,0#n unpacked|1# packed} type)";
				case 3:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}'' (arrays have incompatible {2,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
				case 4:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}'' (class types are not assignment compatible)";
				default:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}''";
				}
			}
		}

		@Override
		protected ISDataType evaluateType(ConfigInfo info, boolean report, OperatorInfo operatorInfo, List<ISDataAbstract> operands,
				SContext context) {
			HidOperator hidOperator = operatorInfo.getOperator();
			IHidObject hid = hidOperator.getLHValue();
			IRfNamedElement type = context.getElement();
			boolean isImplicitIntegerType = hid instanceof RfHidImplicit && ((RfHidImplicit) hid).isIntegerType();

			// Pattern elements inside a list-typed context are checked as key/value pairs, but not
			// inside an unpacked concatenation, not when the first operand is already a type, and
			// not for implicit integer keys; those fall through to the ordinary checks further
			// down.
			if (type instanceof RfListType && context.peekOperation() != UNPACKED_CONCATENATION && !(operands.get(0) instanceof SDataType)
					&& !isImplicitIntegerType) {
				IRfNamedElement baseElemType = ((RfListType) type).getIndexType();
				IRfNamedElement baseType = ((IRfListType) type).getResolvedType(true);

				boolean isVirtualAssociativeArrayPatternAssignment = false;
				boolean saveUnusedTracking = info.isUnusedTracking();

				// Unused tracking is forced on for the key and value checks and restored
				// afterwards. Several reporting paths below run only when tracking is off, so they
				// stay quiet during these nested checks. The early UNDEFINED return for undeclared
				// keys skips the restore, and the flag then stays on.
				info.setUnusedTracking(true);

				IRfNamedElement element = hid instanceof RfHid ? ((RfHid) hid).getElement() : null;
				// A key resolved to an error-implicit field, or to a predefined field marked as an
				// implicit association key, counts as a virtual associative-array pattern. For
				// such keys the key check is skipped and only the value is checked.
				if (element instanceof RfErrorImplicitField
						|| (element instanceof RfPredefinedField && ((RfPredefinedField) element).isImplicitKeyInAssociation())) {
					isVirtualAssociativeArrayPatternAssignment = true;
				}

				if (!isVirtualAssociativeArrayPatternAssignment) {
					ISDataAbstract baseElemDataType = SDataAbstracts.get(baseElemType,
							RfTypesResolver.getParserPathContext(operatorInfo.getScope(), info, 0), null, LanguageKind.VLOG, false, true,
							false, false, info.getSettings() == null || info.getSettings().isEnabled(), false);
					List<ISDataAbstract> assignmentOperands = new ArrayList<ISDataAbstract>();
					assignmentOperands.add(baseElemDataType);
					assignmentOperands.add(operands.get(0));
					// The check kind selects which message family getIllegalAssignmentMessage
					// returns. KEY makes a mismatch read "from key", and it must be set before the
					// super call reports.
					operatorInfo.setAssignmentPatternElementCheckKind(OperatorInfo.AssignmentPatternElementCheckKind.KEY);
					super.evaluateType(info, report, operatorInfo, assignmentOperands, context);

					{
						OperatorInfo operatorInfo2 = operatorInfo;
						List<IHid> keyHids = new ArrayList<IHid>();
						// Every identifier in the key expression is walked, implicits excluded.
						// Resolved but non-constant names get a constant-expression error.
						// Unresolved names that are not numbers are collected so they can be
						// reported together afterwards.
						HidUtils.flattenToObjects(obj -> {
							IHid objHid = HidUtils.getHidFrom(obj);
							if (objHid instanceof RfHid) {
								boolean isInCoverGroupExpression = ((RfHid) objHid).hasQualifier(HidQualifierCache.IS_IN_COVERGROUP_EXPRESSION);
								boolean isConstantExpression = ((RfHid) objHid).isConstantExpression(isInCoverGroupExpression);
								boolean hidHasERfField = objHid.getElement() != null;

								// A non-constant error needs a resolved element, so unresolved
								// names only produce the undeclared-identifier message and never
								// both.
								boolean nonConstantExpression = hidHasERfField & !isConstantExpression;

								if (nonConstantExpression) {
									int startOffset = objHid.getOffset();
									addMessage(info, report, operatorInfo2, "ILLEGAL_NONCONSTANT_EXPRESSION: Expecting constant expression, but found ''{0}''",
											null, startOffset, startOffset + objHid.getName().length(),
											new Object[] { HidUtils.toNiceString(objHid) });
								}

								if (!hidHasERfField && !objHid.hasOccurrence(HidQualifierCache.NUMBER)) {
									keyHids.add(objHid);
								}
							}

							return true;
						}, hid, HidFlatteningOption.IMPLICITS_EXCLUDED);

						if (!keyHids.isEmpty()) {
							for (IHid h : keyHids) {
								int startOffset = h.getOffset();
								addMessage(info, report, operatorInfo2, "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", null, startOffset,
										startOffset + h.getName().length(), new Object[] { HidUtils.toNiceString(h) });
							}

							// Any undeclared key name ends the evaluation as UNDEFINED, before the
							// value is checked.
							return SDataAbstracts.UNDEFINED;
						}
					}
				}

				ISDataAbstract baseDataType = SDataAbstracts.get(baseType,
						RfTypesResolver.getParserPathContext(operatorInfo.getScope(), info, 0), null, LanguageKind.VLOG, false, true, false,
						false, info.getSettings() == null || info.getSettings().isEnabled(), false);
				List<ISDataAbstract> assignmentOperands = new ArrayList<ISDataAbstract>();
				assignmentOperands.add(baseDataType);
				assignmentOperands.add(operands.get(1));
				operatorInfo.setAssignmentPatternElementCheckKind(OperatorInfo.AssignmentPatternElementCheckKind.VALUE);
				super.evaluateType(info, report, operatorInfo, assignmentOperands, context);
				info.setUnusedTracking(saveUnusedTracking);
			}
			// The kind is reset to DEFAULT so later reports on this operator info use the plain
			// "from type" wording.
			operatorInfo.setAssignmentPatternElementCheckKind(OperatorInfo.AssignmentPatternElementCheckKind.DEFAULT);

			IRfNamedElement element = hid instanceof Hid ? ((Hid) hid).getElement() : null;
			// An unresolved, non-numeric left-hand name in a named (non-ordered) pattern is an
			// undeclared identifier.
			if (context != null && !AssociationUtils.isOrdered(operatorInfo.getOperator(), HidQualifierCache.IS_ASSOCIATION_QUALIFIER)
					&& hid instanceof Hid && !(((Hid) hid).hasQualifier(HidQualifierCache.NUMBER)) && element == null) {
				addOperatorMessage(info, operatorInfo, "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared");

				return SDataAbstracts.UNDEFINED;
			}

			// Ordered patterns and concatenations cannot target an associative array. An
			// error-implicit element marks that case here.
			if (context != null && AssociationUtils.isOrdered(operatorInfo.getOperator(), HidQualifierCache.IS_ASSOCIATION_QUALIFIER)
					&& element instanceof RfErrorImplicitField) {
				if (context.peekOperation() == assignmentPattern) {
					reportError(info, report, operatorInfo,
							"ILLEGAL_ASSIGNMENT: Illegal use of ordered assignment pattern to associative array", null);
					return SDataAbstracts.ILLEGAL;
				} else if (context.peekOperation() == UNPACKED_CONCATENATION) {
					reportError(info, report, operatorInfo,
							"ILLEGAL_ASSIGNMENT: Illegal use of concatenation to associative array", null);
					return SDataAbstracts.ILLEGAL;
				}
			}

			if (context != null && context.peekOperation() == UNPACKED_CONCATENATION && operands.size() == 2) {
				ISDataType assignmentType = resolveEqualityType(info, false, true, operatorInfo, operands, context);

				ISDataAbstract operand0 = operands.get(0);
				ISDataAbstract operand1 = operands.get(1);

				ISDataType operand0DataType = SDataUtils.getDataType(operand0);
				ISDataType operand1DataType = SDataUtils.getDataType(operand1);

				// With an output direction the data flows the other way, so the variable element
				// is taken from the right-hand operand instead of the left.
				IRfNamedElement variableElement = !operatorInfo.hasOutputDirection() ? SDataUtils.getVariableElement(operand0) : SDataUtils
						.getVariableElement(operand1);

				boolean arrayElementIsRef = isDeclarationArgument(operatorInfo, variableElement) && variableElement instanceof RfField
						&& ((RfField) variableElement).isRef();

				if (assignmentType != null) {
					if (!(operand0 instanceof SDataVariable) || !(operand1 instanceof SDataVariable)) {
						return SDataAbstracts.UNDEFINED;
					}

					// When the member has exactly one more unpacked dimension than the target
					// element, for example target int[2] and member int[3][2], the member is
					// treated as an array of elements. In that case only the base element types
					// are compared.
					if (operand0DataType.getNofUnpackedDimensions() == operand1DataType.getNofUnpackedDimensions() - 1) {
						// compare the base element types
						List<ISDataAbstract> operands2 = new ArrayList<ISDataAbstract>();
						operands2.add(operand0DataType.hasDimensions() ? SDataVariable.of(operand0DataType.getCachedListBaseElementType(),
								false) : (SDataVariable) operand0);
						operands2.add(SDataVariable.of(operand1DataType.getCachedListBaseElementType(), false));

						if (context != null && context.hasWidthCheckContext()) {
							// stand-in operator for the width check context
							HidOperatorOccurrence occurrence = hidOperator.getOccurrence();
							RfHidOperator outerOperator = STransformer.makeStandInOperator(STransformer.makeStandInHid(
									"unresolved", null, new HidOccurrence(occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), 0L, null), 0L),
									OptimizedUtils.listContainerCreate(hidOperator.getRHValues(), false),
									IHidOperatorConstants.OperatorType.NO_TYPE.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, hidOperator.getOperatorText(), hidOperator.getOccurrence(), hidOperator.getQualifiers());
							OperatorInfo outerOperatorInfo = new OperatorInfo(outerOperator, context.operatorInfo.getParserPath(), context.operatorInfo.getScope(), context.operatorInfo.hasOutputDirection());
							operatorInfo = outerOperatorInfo;
						}

						assignmentType = resolveEqualityType(info, false, true, operatorInfo, operands2, context);
					}

					HidOperator childHidOperator = operatorInfo.getOperator();

					String rightHandOperandText = SDataUtils.getVariableName(operand1, childHidOperator != null ? childHidOperator
							.getFirstRHValue() : null);

					SDataTypeCategory operand0Category = SDataAbstracts.getOperandCategory(operand0);
					SDataTypeCategory operand1Category = SDataAbstracts.getOperandCategory(operand1);

					// integral members concatenated into a string are non-standard
					if (assignmentType == SDataAbstracts.NON_STANDARD
							&& (operand1Category == SDataTypeCategory.NUMERIC || operand1Category == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED || operand1Category == SDataTypeCategory.ENUM)
							&& operand0Category == SDataTypeCategory.STRING) {
						String text = context != null ? context.getWidthCheckText() : "";
						addSeverityMessage(info, report, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_STRING_OPERATION, formatWidthCheckText(text),
								new StringBuilder("concatenation member '").append(rightHandOperandText).append("'").toString(),
								operand1DataType.getName());
					}

					// A non-null type here means the recomputed assignment was still incompatible;
					// null means it was accepted, and only the undefined-operator check remains.
					if (assignmentType != null) {
						reportError(info, report, operatorInfo,
								"ILLEGAL_ASSIGNMENT: Illegal assignment of concatenation member ''{0}'' of type ''{1}'' to array element of type ''{2}''",
								null, rightHandOperandText, operand1DataType, SDataUtils.getDataType(operands.get(0)));
					} else {
						// The undefined-operator report applies only to scalar-to-scalar pairs,
						// and only when unused tracking is off.
						if (!info.isUnusedTracking() && operand0DataType.getNofUnpackedDimensions() == 0 && operand1DataType.getNofUnpackedDimensions() == 0) {
							reportUndefinedOperator(info, report, operatorInfo, arrayElementIsRef, operand0, operand1, operand0DataType,
									operand1DataType, context);
						}
					}
				} else {
					if (!info.isUnusedTracking() && operand0DataType.getNofUnpackedDimensions() == 0 && operand1DataType.getNofUnpackedDimensions() == 0) {
						reportUndefinedOperator(info, report, operatorInfo, arrayElementIsRef, operand0, operand1, operand0DataType,
								operand1DataType, context);
					}
				}
			} else {
				if (context != null && operands.size() == 2 && operands.get(0) instanceof SDataVariable) {
					SDataVariable sDataOperand1 = (SDataVariable) operands.get(0);
					IRfNamedElement assignmentMember = sDataOperand1.getVariable();
					// Members of a non-enum struct are checked with the ordinary compatibility
					// rules.
					if (assignmentMember instanceof RfField && assignmentMember.getEnclosingScope() instanceof RfStruct
							&& !((RfStruct) assignmentMember.getEnclosingScope()).isEnum()) {
						return resolveEqualityType(info, report, true, operatorInfo, operands, context);
					}
				}
			}

			// Null means no type was decided, and evaluate turns it into UNDEFINED.
			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo info, boolean report, OperatorInfo operatorInfo, List<ISDataAbstract> operands,
				SContext context) {
			// A null evaluated type becomes UNDEFINED.
			ISDataType evaluatedType = evaluateType(info, report, operatorInfo, operands, context);

			return evaluatedType != null ? evaluatedType : SDataAbstracts.UNDEFINED;
		}

		@Override
		protected String getPaddingMessage(HidOperator operator) {
			// The width-mismatch messages place the member text in {3}, after the two type
			// arguments.
			return "WIDTH_MISMATCH_PADDING: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type";
		}

		@Override
		protected String getRoundingMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_ROUNDING: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type";
		}

		@Override
		protected String getTruncationMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_TRUNCATION: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type";
		}
	}
}
