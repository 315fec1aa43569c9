package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XQueueValues;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsAggregateException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {

	private void assignArrayAggregate(XArrayValueHolder assignedArrayValue, ListContainer<IHidObject> arrayElepressions,
			IRfNamedElement namedElement, IHidEvaluator elemenetEvaluator, IHidEvaluationGuardian evaluationGuardian) {
		if (arrayElepressions == null || arrayElepressions.isEmpty())
			return;

		int nofAggregateElements = arrayElepressions.size();
		IELParamValue constantKeyValue = assignedArrayValue.getElementValue();
		boolean asoc = assignedArrayValue.isAssociative();
		if (ELUtils.isInvalid(constantKeyValue))
			return;
		// replication: the value, the replication operator and the number of replications
		if (arrayElepressions.size() == 3 && arrayElepressions.get(1) instanceof RfHidImplicit
				&& ((RfHidImplicit) arrayElepressions.get(1)).isConcatenationReplication()) {
			// Only the third element, the count, is evaluated here; the replicated value is
			// evaluated later against a context built from the array's element value.
			ELParamValueScope nofReplications = evaluateOperand(arrayElepressions.get(2),
					elemenetEvaluator, null, evaluationGuardian);
			if (ELUtils.isInvalidScope(nofReplications) || DVTNumber.isUnknown(nofReplications.getNumber()))
				return;
			// An unresolved replication count marks the whole array unresolved instead of guessing
			// how many copies to write.
			if (nofReplications.hasUnresolvedValue())
				assignedArrayValue.setUnresolved(true);
			else {
				DVTNumber number = nofReplications.getNumber();

				BitVectorContext bitContext = XValueHolderFactory.createContext(constantKeyValue, arrayElepressions.get(0),
						namedElement, evaluationGuardian.getFactory());
				ELParamValueScope pV = evaluateOperand(arrayElepressions.get(0), elemenetEvaluator, bitContext, evaluationGuardian);
				IELParamValue repllicationPV = XUtils.toParamValue(pV);
				// Replicated values are placed starting at the lower of the two bounds, so [7:4]
				// and [4:7] both begin at key 4.
				int start = Math.min(assignedArrayValue.getLeftBound(), assignedArrayValue.getRightBound());

				// The loop runs number.toInt() times writing the same value at consecutive indices
				// from the lower bound; e.g. bounds [3:0] and 2 replications fill keys 0 and 1,
				// whatever the declared direction.
				for (int i = 0; i < number.toInt(); i++) {
					assignedArrayValue.putElement(ELParamValues.ParamValueNumber.fromBitVector(
							VlogBitVector.fromBigInteger(true, 31, 0, BigInteger.valueOf(start + i))), repllicationPV);
				}
			}
			return;
		}
		// array element
		if (isNonAssociationAggregate(arrayElepressions) == false && asoc == false) {
			if (!assignedArrayValue.isDynamic() && !assignedArrayValue.isQueue()) {
				RfNamedElement concreteNamedElement = (RfNamedElement) assignedArrayValue.getNamedElement();
				if (concreteNamedElement == null)
					throw new UnknownHidObjectEvaluationException(this);

				Map<Integer, RfField> ixToIxComputedFieldType = new LinkedHashMap<>();
				int start = Math.min(assignedArrayValue.getLeftBound(), assignedArrayValue.getRightBound());
				int end = Math.max(assignedArrayValue.getLeftBound(), assignedArrayValue.getRightBound());

				// number of elements expected by the array bounds
				int nofExpectedElements = end - start + 1;
				// current number of elements that were bounds checked and assigned
				int currentNumberOfNestedElements = 0;

				RfTypesResolver elementResolver = RfTypesResolver.forEvaluator(elemenetEvaluator,
						evaluationGuardian.getOriginElement(), evaluationGuardian.getHierarchyPath(), 0, true);
				// the association holding the others value
				RfHidOperator othersOperator = null;
				boolean addGlobalOthers = false;
				for (int i = 0; i < nofAggregateElements; i++) {
					RfHidOperator elementOperator = (RfHidOperator) arrayElepressions.get(i);
					IHidObject operandLHS = elementOperator.getLHValue();
					IRfNamedElement namedElementOfID = null;
					// set when the left side is an index to be evaluated
					boolean valuesCheck = false;
					// Once as many elements as the bounds allow have been assigned, named keys are
					// no longer looked up, and an index key throws below.
					boolean hasUnassignedElements = currentNumberOfNestedElements != nofExpectedElements;
					if (operandLHS instanceof IHid) {
						IHid elementId = (IHid) operandLHS;

						if (hasUnassignedElements && HidUtils.isResolved(elementId)) {
							namedElementOfID = elementId.getElement();
							if (namedElementOfID instanceof RfField) {
								valuesCheck = true;
							}
						} else if (HidUtils.isHidImplicit(elementId)) {
							if (((IHidImplicit) elementId).isOthers()) {
								// A second others key in the same aggregate is rejected.
								if (addGlobalOthers)
									throw new UnknownHidObjectEvaluationException(this);
								addGlobalOthers = true;
								IHidObject othersLocalHid = elementOperator.rhValues.get(0);
								if (othersLocalHid instanceof RfHidOperator && ((RfHidOperator) othersLocalHid).isTickCast()) {
									// we have a casted others; we need to convert it to association
									RfHidOperator castOperator = (RfHidOperator) othersLocalHid;
									// A type-cast others value is appended as a new association
									// with the cast type as key, and the count is raised so the
									// loop also visits that appended element.
									arrayElepressions = OptimizedUtils.append(arrayElepressions,
											STransformer.BUILDERS.buildOperator(castOperator.lhValue,
													OptimizedUtils.copyList(castOperator.rhValues, false),
													IHidOperatorConstants.OperatorType.ASSOCIATION.id,
													IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
													castOperator.getOccurrence(), castOperator.getQualifiers()));
									// Without this increment the loop would stop before reaching
									// the appended association.
									nofAggregateElements++;
									continue;
								}
								othersOperator = elementOperator;
								continue;
							}
							if (((IHidImplicit) elementId).isNumber()) {
								valuesCheck = true;
							} else if (hasUnassignedElements) {
								// is scalar
								namedElementOfID = RfProject.getScalarType(elementId.getName());
							}
						} else if (hasUnassignedElements && HidUtils.isHid(elementId)) {
							// check the element to be a field
							namedElementOfID = concreteNamedElement.semanticGetMember(elementId.getName(), elementId,
									null, concreteNamedElement, null, true, true, true);

							// if field is a type parameter get the element value for type parameter
							if (namedElementOfID instanceof IRfFieldElement
									&& ((IRfFieldElement) namedElementOfID).isTypeParameter()) {
								// A type parameter key is resolved to its actual type through the
								// resolver; the pattern key qualifier is removed before the
								// lookup.
								Hid tacForId = STransformer.BUILDERS.buildHid(elementId.getName(), null,
										elementId.getOccurrence(), 0L);
								tacForId.removeQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER);
								IELParamValue pV = XUtils.toParamValue(elementResolver.getValue(tacForId,
										BitVectorContext.forElement(concreteNamedElement, true), evaluationGuardian));
								if (pV instanceof ELParamValues.ParamValueType) {
									namedElementOfID = ((ELParamValues.ParamValueType) pV).getNamedElement();
								}
							}
							// set it as value
							((Hid) elementId).setElement(namedElementOfID);
							if (namedElementOfID instanceof RfField) {
								valuesCheck = true;
							}
						}
					} else {
						valuesCheck = true;
					}

					if (valuesCheck) {
						if (!hasUnassignedElements)
							throw new UnknownHidObjectEvaluationException(this);
						// Array element
						ELParamValueScope nofDynamicElements = evaluateOperand(operandLHS, elemenetEvaluator, null,
								evaluationGuardian);
						if (ELUtils.isInvalidScope(nofDynamicElements) || DVTNumber.isUnknown(nofDynamicElements.getNumber()))
							throw new UnknownHidObjectEvaluationException(this);
						// The key is bounds-checked against the normalized [start, end] range,
						// e.g. for [0:3] an index 4 throws OutOfBoundsAggregateException.
						int elementIndex = nofDynamicElements.getNumber().toInt();
						if (elementIndex < start || elementIndex > end) {
							throw new OutOfBoundsAggregateException(elementOperator, new int[] { start, end },
									elementIndex);
						}
						BitVectorContext bitContext = XValueHolderFactory.createContext(constantKeyValue,
								elementOperator.rhValues.get(0), namedElement, evaluationGuardian.getFactory());
						IELParamValue pV = XUtils.toParamValue(evaluateOperand(elementOperator.rhValues.get(0),
								elemenetEvaluator, bitContext, evaluationGuardian));
						// if element is omitted do nothing
						if (pV != IELParamValue.NONE) {
							if (pV.isUnresolved()) {
								assignedArrayValue.setUnresolved(true);
								// One unresolved element makes the whole array unresolved and
								// stops further assignment.
								return;
							}
							// A failed put is treated as an evaluation failure.
							if (assignedArrayValue.putElement(XUtils.toParamValue(nofDynamicElements), pV) == false) {
								throw new UnknownHidObjectEvaluationException(this);
							}
							currentNumberOfNestedElements++;
						}
					} else if (hasUnassignedElements) {
						// all possible named elements will be needed later on
						if (namedElementOfID instanceof RfTypeAlias) {
							namedElementOfID = ((RfTypeAlias) namedElementOfID)
									.getTranslatedType(RfTypesResolver.copyOf(elementResolver));
						}
						if (namedElementOfID == null)
							throw new UnknownHidObjectEvaluationException(this);
						// Type keys are kept by their position in the aggregate, in insertion
						// order, so the first matching type key wins in the search below.
						ixToIxComputedFieldType.put(i, RfPredefinedField.wrapperOf(namedElementOfID));
					}
				}

				// Slots not set by index keys must be filled from a type key or the others value;
				// associative arrays cannot be completed this way.
				if (currentNumberOfNestedElements != nofExpectedElements) {
					if (RfListType.isAssociativeArray(concreteNamedElement)) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					IRfSingleLangProject currentProject = concreteNamedElement.getRfProject();
					if (currentProject == null) {
						throw new UnknownHidObjectEvaluationException(this);
					}

					ConfigInfo configInfo = new ConfigInfo(false, currentProject, currentProject.getEnclosingLibrary(),
							true, currentProject.getToolCompat());
					ELWidthCheckContext vlogELWidthCheckContext = ELWidthCheckContext.create(ELParamValues.DEFAULT_VALUES,
							Collections.emptyList(), elemenetEvaluator.getManager());
					configInfo.setWidthCheckContext(vlogELWidthCheckContext);

					// Two types match when the compatibility check reports no undefined data type.
					BiPredicate<IRfNamedElement, IRfNamedElement> namedElementsMatcher = (candidateType, expectedType) -> {
						if (SDataUtils.getUndefinedDataType(SEvaluator.INSTANCE.checkTypeCompatibility(
								candidateType, expectedType, true, true,
								concreteNamedElement, configInfo)) == null)
							return true;
						return false;
					};

					RfTypesResolver rfResolver = RfTypesResolver.forScope(concreteNamedElement instanceof RfField
							? concreteNamedElement.getEnclosingScope() : concreteNamedElement, vlogELWidthCheckContext, 6);
					RfHidOperator operandFound = null;
					IHidObject operand = null;
					// set while the element types still have unpacked dimensions
					boolean resolveToTypeDef = true;
					IRfNamedElement elementOfID = null;
					List<RfField> fields = new ArrayList<>();
					Integer dimensionToAssign = 0;

					// Each type key is tried against the element types of the array, from the
					// outermost unpacked dimension inward; dimensionToAssign counts how deep the
					// match was found.
					if (ixToIxComputedFieldType.isEmpty() == false) {
						searchFields:
						for (Map.Entry<Integer, RfField> fieldAtIndex : ixToIxComputedFieldType.entrySet()) {
							RfField memberType = fieldAtIndex.getValue();
							Integer ixToTry = fieldAtIndex.getKey();
							// The depth is recounted for every key, first over the element types
							// already collected and then over newly resolved ones.
							dimensionToAssign = 0;

							// the element types found so far are checked first
							for (RfField field : fields) {
								dimensionToAssign++;
								if (namedElementsMatcher.test(field, memberType)) {
									operandFound = (RfHidOperator) arrayElepressions.get(ixToTry);
									break searchFields;
								}
							}

							// see if multi dimensional array aggregate, then go down on types
							if (operandFound == null && resolveToTypeDef) {
								IRfNamedElement nextType = elementOfID == null ? concreteNamedElement : elementOfID;
								do {
									if (nextType instanceof RfListType) {
										dimensionToAssign++;
									}
									nextType = ((RfAssociatedType) nextType).getAssociatedType(rfResolver);
									if (nextType instanceof RfTypeAlias) {
										nextType = ((RfTypeAlias) nextType).getTranslatedType(rfResolver);
									}
									if (nextType == null)
										break;
									// Associative arrays cannot be reached by descending into
									// element types.
									if (RfListType.isAssociativeArray(nextType))
										throw new UnknownHidObjectEvaluationException(this);
									RfPredefinedField field = RfPredefinedField.wrapperOf(nextType);
									fields.add(field);
									elementOfID = nextType;
									// Descent continues only while the current type still has
									// unpacked dimensions; packed or scalar types end it.
									resolveToTypeDef = nextType instanceof RfListType
											&& ((RfListType) nextType).getNofUnpackedDimensions() != 0;
									if (namedElementsMatcher.test(field, memberType)) {
										operandFound = (RfHidOperator) arrayElepressions.get(ixToTry);
										break searchFields;
									}
								} while (resolveToTypeDef);
							}
						}
						// For a struct element type, every type key and the others value are
						// combined into one variadic operand instead of choosing a single match.
						if (elementOfID instanceof IRfCompositeTypeElement
								&& ((IRfCompositeTypeElement) elementOfID).isStruct()) {
							operand = buildVariadicOperand(operandFound, arrayElepressions,
									ixToIxComputedFieldType.keySet(), othersOperator);
						} else if (operandFound != null) {
							operand = operandFound.rhValues.get(0);
						}
					}

					// With no matching type key, the others value supplies every remaining slot,
					// using the innermost element type.
					if (operand == null && othersOperator != null) {
						if (resolveToTypeDef) {
							// go down to the innermost element type
							IRfNamedElement nextType = elementOfID == null ? concreteNamedElement : elementOfID;
							do {
								nextType = ((RfAssociatedType) nextType).getAssociatedType(rfResolver);
								if (nextType instanceof RfTypeAlias) {
									nextType = ((RfTypeAlias) nextType).getTranslatedType(rfResolver);
								}
								if (nextType == null)
									throw new UnknownHidObjectEvaluationException(this);
								if (RfListType.isAssociativeArray(nextType))
									throw new UnknownHidObjectEvaluationException(this);
								elementOfID = nextType;
							} while (nextType instanceof RfListType
									&& ((RfListType) nextType).getNofUnpackedDimensions() != 0);
						}
						IHidObject othersValue = othersOperator.rhValues.get(0);
						boolean isPattern = othersValue instanceof IHidOperator
								&& ((IHidOperator) othersValue).isAssignmentPattern();
						boolean sameType = false;
						if (HidUtils.isHid(othersValue) && HidUtils.isResolved(othersValue)) {
							IRfNamedElement associatedType = ((RfAssociatedType) ((Hid) othersValue).getElement())
									.getAssociatedType(rfResolver);
							if (associatedType instanceof RfTypeAlias) {
								associatedType = ((RfTypeAlias) associatedType).getTranslatedType(rfResolver);
							}
							// An others value that already has the element's type is used directly
							// rather than wrapped in an assignment pattern.
							sameType = associatedType.equals(elementOfID);
						}
						// a struct element gets an assignment pattern built around the others association
						if (elementOfID instanceof IRfCompositeTypeElement
								&& ((IRfCompositeTypeElement) elementOfID).isStruct() && !isPattern && !sameType) {
							// The others association is wrapped as '{others: value} so it is
							// evaluated as a struct pattern.
							operand = STransformer.BUILDERS.buildOperator(STransformer.BUILDERS.buildImplicit("'{",
									IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
									OptimizedUtils.addToList((Collection) null, (Object) othersOperator),
									IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
									IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "'{",
									othersOperator.getOccurrence(), othersOperator.getQualifiers());
						} else {
							operand = othersOperator.rhValues.get(0);
						}
						// An assignment pattern is assigned at the first nested level; otherwise a
						// null depth makes the value be assigned at the nested level below.
						dimensionToAssign = isPattern ? Integer.valueOf(1) : null;
					}
					if (operand == null) {
						throw new UnknownHidObjectEvaluationException(this);
					}

					// A depth of zero or less means the value fits the array's own element type
					// and is written to every slot.
					if (dimensionToAssign != null && dimensionToAssign.intValue() <= 0) {
						IELParamValue pV = XUtils.toParamValue(evaluateOperand(operand, elemenetEvaluator,
								XValueHolderFactory.createContext(constantKeyValue, operand, namedElement,
										evaluationGuardian.getFactory()),
								evaluationGuardian));
						if (ELUtils.isInvalid(pV)) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						// A true result from assignAll is treated as failure.
						if (assignedArrayValue.assignAll(pV, evaluationGuardian)) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						return;
					}
					// The value is evaluated against the nested element at the matched depth so
					// its width and type follow that dimension.
					IELParamValue nestedValue = assignedArrayValue.getNestedElementValue(dimensionToAssign);
					if (ELUtils.isInvalid(nestedValue)) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					IELParamValue pV = XUtils.toParamValue(evaluateOperand(operand, elemenetEvaluator,
							XValueHolderFactory.createContext(nestedValue, operand, elementOfID,
									evaluationGuardian.getFactory()),
							evaluationGuardian));
					if (ELUtils.isInvalid(pV)) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					assignedArrayValue.assignNested(pV, dimensionToAssign, evaluationGuardian);
				}
				return;
			}
			// only a single others value is accepted here
			if (nofAggregateElements != 1) {
				throw new UnknownHidObjectEvaluationException(this);
			}
			IHid othersAsIdentifier = (IHid) ((RfHidOperator) arrayElepressions.get(0)).getLHValue();
			if (HidUtils.isHidImplicit(othersAsIdentifier) && ((IHidImplicit) othersAsIdentifier).isOthers()) {
				return;
			}
			// not handled; can't do multiple assign of others aggregate
			throw new UnknownHidObjectEvaluationException(this);
		} else {
			// A bound of -1 on either side is taken as no declared bounds, so positional keys
			// start at 0 and grow upward.
			boolean hasBounds = assignedArrayValue.getLeftBound() != -1 && assignedArrayValue.getRightBound() != -1;

			// direction of for loop iteration
			int step = hasBounds && assignedArrayValue.getLeftBound() > assignedArrayValue.getRightBound() ? -1 : 1;
			int[] nextIndex = new int[] { hasBounds ? assignedArrayValue.getLeftBound() : 0 };
			RfHidOperator othersOperator = null;
			// Elements are visited from last to first, so positional keys are assigned in reverse
			// of the source order.
			for (int size = nofAggregateElements - 1; size >= 0; size--) {
				try {
					boolean nonAssoc = isNonAssociationAggregate(arrayElepressions);
					IELParamValue rightSide;
					IHidObject operand;
					if (nonAssoc) {
						rightSide = ELParamValues.ParamValueNumber.fromBitVector(
								VlogBitVector.fromBigInteger(true, 31, 0, BigInteger.valueOf(nextIndex[0])));
						operand = arrayElepressions.get(size);
					} else {
						RfHidOperator aggregateElement = (RfHidOperator) arrayElepressions.get(size);
						IHidObject operatorLHS = aggregateElement.getLHValue();
						operand = aggregateElement.rhValues.get(0);

						// the others value is handled after all the other elements
						if (operatorLHS instanceof IHidImplicit && ((IHidImplicit) operatorLHS).isOthers()) {
							othersOperator = aggregateElement;
							continue;
						}

						// get the index value
						rightSide = XUtils.toParamValue(evaluateOperand(operatorLHS, elemenetEvaluator, null,
								evaluationGuardian));
					}

					BitVectorContext bitContext = XValueHolderFactory.createContext(constantKeyValue, operand,
							namedElement, evaluationGuardian.getFactory());
					IELParamValue leftSidePV = XUtils.toParamValue(evaluateOperand(operand, elemenetEvaluator,
							bitContext, evaluationGuardian));

					if (leftSidePV != IELParamValue.NONE) {
						if (leftSidePV.isUnresolved()) {
							assignedArrayValue.setUnresolved(true);
							return;
						}
						// A positional element that is itself a compatible array is flattened, its
						// elements taking consecutive keys; these keys always increase, regardless
						// of the step direction.
						if (nonAssoc && leftSidePV instanceof XArrayValueHolder
								&& isCompatibleType(assignedArrayValue.getNamedElement(),
										((XValueHolder) leftSidePV).getNamedElement())) {
							// nested array aggregates
							((XArrayValueHolder) leftSidePV).forEachElement((nestedKey, nestedValue) -> {
								assignedArrayValue.putElement(
										ELParamValues.ParamValueNumber.fromBitVector(VlogBitVector.fromBigInteger(true,
												31, 0, BigInteger.valueOf(nextIndex[0]))),
										nestedValue);
								nextIndex[0]++;
								return true;
							});
						} else {
							assignedArrayValue.putElement(rightSide, leftSidePV);
							nextIndex[0] += step;
						}
					}
				} catch (XQueueValues.ExceedMaxQueueSize e) {
					evaluationGuardian.logWarning(e.getMessage());
				}
			}
			// the others value of an associative array becomes its default value
			if (asoc && othersOperator != null) {
				IHidObject othersValue = othersOperator.rhValues.get(0);
				IELParamValue pV = XUtils.toParamValue(evaluateOperand(othersValue, elemenetEvaluator,
						XValueHolderFactory.createContext(constantKeyValue, othersValue, namedElement,
								evaluationGuardian.getFactory()),
						evaluationGuardian));
				if (ELUtils.isInvalid(pV)) {
					throw new UnknownHidObjectEvaluationException(this);
				}
				assignedArrayValue.setDefaultValue(pV);
			}
		}
	}

	/**
	 * Types are compared after conversion to predefined types; identical types, or types the
	 * source can be cast to, are compatible.
	 */
	private boolean isCompatibleType(IRfNamedElement destination, IRfNamedElement source) {
		IRfNamedElement leftPredef = XValueHolderFactory.toPredefinedType(destination);
		IRfNamedElement rightPredef = XValueHolderFactory.toPredefinedType(source);

		if (leftPredef != rightPredef) {
			if (rightPredef.xCanCastTo(leftPredef) == false) {
				// arrays are compatible when their element types are
				if (leftPredef instanceof IRfListType && rightPredef instanceof IRfListType) {
					return isCompatibleType(((IRfListType) leftPredef).getAssociatedType(), ((IRfListType) rightPredef).getAssociatedType());
				}

				return false;
			}
		}

		return true;
	}
}
