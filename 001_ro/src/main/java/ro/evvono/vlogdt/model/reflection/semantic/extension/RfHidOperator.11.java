package ro.evvono.vlogdt.model.reflection.semantic.extension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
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
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer{
	
	private void assignStructMembers(XValueHolder flavor, ListContainer<IHidObject> operands,
			IRfNamedElement structType, IHidEvaluator evaluator, IHidEvaluationGuardian guard) {
		
				if(operands==null || operands.isEmpty()) return;
				
				int n=operands.size();
				RfNamedElement owner=(RfNamedElement) flavor.getNamedElement();
				@SuppressWarnings("unchecked")
				List<RfField> nameSpaceMembers=(List<RfField>) owner.getLocalMembers(RfField.class);
				
				if(nameSpaceMembers == null || nameSpaceMembers.isEmpty()) {
					return;
				}
				
				if(this.isNonAssociationAggregate(operands)){
					// Operands are stored last-to-first, so operand k is paired with member n-1-k;
					// extra operands or extra members beyond the shorter list are ignored.
					for(int i=0,k=n-1;k>=0 && i<nameSpaceMembers.size();k--,i++) {
						IHidObject exp=operands.get(k);
						
						IELParamValue qchartDst=XUtils.toParamValue(flavor.getMemberHolder(nameSpaceMembers.get(i)));
						
						if(ELUtils.isUnknownValue(qchartDst))
							throw new UnknownHidObjectEvaluationException(exp);
						
						IELParamValue qchartSrc=XUtils.toParamValue(this.evaluateOperand(exp, evaluator,
								XValueHolderFactory.create(qchartDst, exp, structType, guard.getFactory()), guard));
						
						qchartDst.applyValue(qchartSrc,guard);
					}
				} else {
					// look for members with the same name
					RfTypesResolver resolver=RfTypesResolver.fromEvaluator(evaluator,
							guard.getOriginElement(),guard.getHierarchyPath(), 0, true);
					// Keys are operand indexes; insertion order keeps the typed (non-field) keys
					// in order of appearance, which the positional search below relies on.
					Map<Integer, RfField> unplacedExpressions=new LinkedHashMap<Integer, RfField>();
					Map<String, Integer> unplacedNamed=new HashMap<String, Integer>();
					RfHidOperator arrayOthers=null;
					boolean othersSeen=false;
					
					// first analysis
					for(int i=0;i<n;i++) {
						RfHidOperator exp=(RfHidOperator) operands.get(i);
						IHidObject lhv=exp.getLHValue();
						
						if(!(lhv instanceof IHid)) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						
						IHid hid=(IHid) lhv;
						IRfNamedElement element=null;
						
						if(HidUtils.isResolved(hid)) {
							element=hid.getElement();
							
						} else if(HidUtils.isHidImplicit(hid)){
							if(((IHidImplicit)hid).isOthers()) {
								// A second "default" key makes the pattern ambiguous, so
								// evaluation gives up.
								if(othersSeen)
									throw new UnknownHidObjectEvaluationException(this);
								
								othersSeen=true;
								// A default whose value is a tick cast is rewritten as a
								// type:value association, so it competes with the other type keys
								// instead of filling every member.
								IHidObject expOth=exp.rhValues.get(0);
								if(expOth instanceof RfHidOperator && ((RfHidOperator)
										expOth).isTickCast()) {
									
									RfHidOperator tickCast=(RfHidOperator) expOth;
									
									// the cast becomes an extra association, analysed in a later iteration
									operands=OptimizedUtils.append(operands,
											STransformer.BUILDERS.buildOperator(tickCast.lhValue,
													OptimizedUtils.copyOf(tickCast.rhValues, false),
													IHidOperatorConstants.OperatorType.ASSOCIATION.id,
													IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
													tickCast.getOccurrence(), tickCast.getQualifiers()));
									n++;
								} else {
									arrayOthers=exp;
								}
								continue;
							}
							
							element=RfProject.getScalarType(hid.getName());
							
						} else if(HidUtils.isHid(hid)) {
							String fieldName=hid.getName();
							
							element=owner.getLocalMember(RfField.class, fieldName, true);
							
							if(element == null) {
								element=owner.semanticGetMember(fieldName, hid, null, owner,
									null, true, true, true);
							}
							
							// A key naming a type parameter is resolved to the type it is bound
							// to, so it can match members by type like any other type key.
							if((element instanceof IRfFieldElement) && ((IRfFieldElement) element)
									.isTypeParameter()) {
								Hid typeParam = STransformer.BUILDERS.buildHid(fieldName, null, hid.getOccurrence(), 0L);
								typeParam.removeQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER);
								
								IELParamValue typeValue = XUtils.toParamValue(resolver.getValue(typeParam,
										BitVectorContext.createFlavor(owner, true), guard));

								if(typeValue instanceof ELParamValues.ParamValueType) {
									element = ((ELParamValues.ParamValueType)typeValue).getNamedElement();	
								}
							}
							
							((Hid)hid).setElement(element);
						}
						
						if(element==null) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						
						// Keys that resolve to fields are matched by member name; any other
						// resolved element is treated as a type key and matched by compatibility.
						if(element instanceof RfField) {
							unplacedNamed.put(hid.getName(), i);
						} else {
							unplacedExpressions.put(i, RfPredefinedField.wrapperOf(element));
						}
					} // end of first analysis
					
					IRfSingleLangProject rfProj=owner.getRfProject();
					
					if(rfProj == null) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					
					// A throwaway configuration and width context used only to run type
					// compatibility checks without real width diagnostics.
					ConfigInfo fake=new ConfigInfo(false, rfProj,
						rfProj.getEnclosingLibrary(), true,
						rfProj.getToolCompat());
					
					ELWidthCheckContext fakeCheckContext=ELWidthCheckContext.create(
							ELParamValues.DEFAULT_VALUE,Collections.emptyList(),evaluator.getManager());
					fake.setWidthCheckContext(fakeCheckContext);
					
					// a type can be assigned when the compatibility check yields no undefined data type
					BiPredicate<IRfNamedElement, IRfNamedElement> canBeAssigned=(left, right) ->
							SDataUtils.getUndefinedDataType(SEvaluator.INSTANCE.checkTypeCompatibility(left,
									right, true, true, owner, fake)) == null;
					
					// now do the job
					for(RfField field : nameSpaceMembers) { 
						String name=field.getName();
						
						RfTypesResolver fakeResolver=RfTypesResolver.forWidthContext(
								field.getEnclosingScope(),fakeCheckContext, 6);
						
						IRfNamedElement tdField=field.getAssociatedType(fakeResolver);
						IRfNamedElement tdDst=tdField;
						
						if(tdDst instanceof RfTypeAlias) {
							tdDst=((RfTypeAlias) tdDst).getTranslatedType(fakeResolver);
						}
						
						if(tdDst==null)
							throw new UnknownHidObjectEvaluationException(this);
						
						// Union members are not supported by this assignment and stop evaluation.
						if((tdDst instanceof IRfCompositeTypeElement) 
								&& ((IRfCompositeTypeElement) tdDst).isUnion())
							throw new UnknownHidObjectEvaluationException(this);
						
						RfPredefinedField wrapped=RfPredefinedField.wrapperOf(tdDst);
						
						boolean goIn=(tdDst instanceof IRfCompositeTypeElement) && ((
								IRfCompositeTypeElement) tdDst).isStruct();
						boolean goInArray=(tdDst instanceof RfListType)
								&& ((RfListType)tdDst).getNofUnpackedDimensions()!=0;
						boolean goInAnonArray=true;
						IRfNamedElement lastTdDst=null;
						List<RfPredefinedField> rightSideTypes=new ArrayList<RfPredefinedField>();
						
						Integer k=unplacedNamed.get(name);
						RfHidOperator g;
						
						if(k!=null) {
							g=(RfHidOperator) operands.get(k);
							
						} else {
							g=null;
						}
						IHidObject src=null;
						
						// search expression in order of appearance
						if(!unplacedExpressions.isEmpty()) {
							boolean matchedElementType=false;
							
							// A name match wins; type keys are only searched when no key names
							// this member.
							if(g==null) {
								for(Map.Entry<Integer, RfField> fieldOther : unplacedExpressions.entrySet()) {
									RfField peek=fieldOther.getValue();
									Integer key=fieldOther.getKey();
									
									// The first type key (in order of appearance) assignable to
									// the whole member type is taken before trying element types.
									if(canBeAssigned.test(wrapped,peek)) {
										g=((RfHidOperator) operands.get(key));
										break;
										
									} else if(goInArray) {
										boolean b=false;
										for(RfPredefinedField el : rightSideTypes) {
											if(canBeAssigned.test(el,peek)) {
												b=true;
												break;
											}
										}
										
										// descend into the element types of the unpacked array
										if(!b && goInAnonArray) {
											// Walks one level deeper per iteration, from the
											// member type or from where the previous key left off,
											// caching each element type in rightSideTypes so later
											// keys reuse it.
											IRfNamedElement elementType=lastTdDst==null ? tdField : lastTdDst;
											do {
												elementType=((RfAssociatedType) elementType)
														.getAssociatedType(fakeResolver);
												
												if(elementType instanceof RfTypeAlias) {
													elementType=((RfTypeAlias) elementType).getTranslatedType(
															fakeResolver);
												}
												
												if(elementType == null) {
													break;
												}
												
												// Associative arrays have no fixed element layout,
												// so they cannot be filled from a type key.
												if(RfListType.isAssociativeArray(elementType)) {
													throw new UnknownHidObjectEvaluationException(this);
												}
												
												RfPredefinedField wrappedElement=RfPredefinedField.wrapperOf(elementType);
												rightSideTypes.add(wrappedElement);
												lastTdDst=elementType;
												
												goInAnonArray=(elementType instanceof RfListType)
														&& ((RfListType)elementType).getNofUnpackedDimensions()!=0;
												
												if(canBeAssigned.test(wrappedElement,peek)) {
													b=true;
													break;
												}
											} while(goInAnonArray);
										}
										
										if(b) {
											g=((RfHidOperator) operands.get(key));
											matchedElementType=true;
											break;
										}
									}
								}
							}
							
							// Struct members, or arrays of structs, are handed on so the nested
							// pattern can be built from the remaining keys.
							if(!goIn && !((lastTdDst instanceof IRfCompositeTypeElement)
									&& ((IRfCompositeTypeElement) lastTdDst).isStruct())) {
								if(g != null) {
									// A key matched an element type rather than the member itself,
									// so it is wrapped in a new '{...} pattern to be applied to
									// each element.
									if(matchedElementType) {
										src=STransformer.BUILDERS.buildOperator(STransformer.BUILDERS.buildImplicit("'{",
												IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
												OptimizedUtils.append((Collection) null, (Object) g),
												IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
												IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "'{",
												g.getOccurrence(), g.getQualifiers());
									} else {
										src=g.rhValues.get(0);
									}
								}
							} else {
								src=this.getBodyFromOperator(g, operands, unplacedExpressions.keySet(),
										arrayOthers);
							}
						} else if(g != null) {
							src=g.rhValues.get(0);
						}
						
						// The default applies directly to a scalar member, but is wrapped in a
						// '{...} pattern for structs and unpacked arrays so it reaches every
						// nested element.
						if(src==null && arrayOthers!=null) {
							if(!goIn && !goInArray) {
								src=arrayOthers.rhValues.get(0);
							} else {
								src=STransformer.BUILDERS.buildOperator(STransformer.BUILDERS.buildImplicit("'{",
										IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
										OptimizedUtils.append((Collection) null, (Object) arrayOthers),
										IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
										IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "'{",
										arrayOthers.getOccurrence(), arrayOthers.getQualifiers());
							}
						}
						
						// Every member must receive a value; an uncovered member makes the whole
						// pattern unknown.
						if(src==null) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						
						IELParamValue qchartDst=XUtils.toParamValue(flavor.getMemberHolder(field));
						
						if(ELUtils.isUnknownValue(qchartDst))
							throw new UnknownHidObjectEvaluationException(this);
						
						IELParamValue qchartSrc=XUtils.toParamValue(this.evaluateOperand(src, evaluator,
							XValueHolderFactory.create(qchartDst, src, structType,
									guard.getFactory()), guard));
						
						if(ELUtils.isUnknownValue(qchartSrc))
							throw new UnknownHidObjectEvaluationException(this);
						
						qchartDst.applyValue(qchartSrc,guard);
					}
				}
	}
	
	private IELParamValue evaluateAggregateToBitVector(BitVectorContext flavor, ListContainer<IHidObject> operands,
			IHidEvaluator evaluator, IHidEvaluationGuardian guard) {
		
		VlogBitVector bv=(VlogBitVector) flavor.getValue();
		
		if(!bv.hasStructLayout(true))
			return null;
		
		// More than two dimensions means the vector is not a single struct, so it is built element
		// by element instead of by member layout.
		if(bv.getDimensions().length>2)  {
			return this.buildBitVectorValue(flavor, operands, evaluator, guard);
		}
		
		BitVectorContext flavorNonPacked=BitVectorContext.createFlavor(
				flavor.getElement(), false);
		
		Map<String, StructMemberContextInfo> structInfo=bv.getStructMembers();
		List<StructMemberContextInfo> fieldsOrder=bv.getOrderedStructMembers();
		
		int n=operands.size();
		
		//unlabeled
		if(this.isNonAssociationAggregate(operands)) {
			// More positional values than struct members is an invalid pattern, not an unknown
			// one.
			if(n>fieldsOrder.size()) {
				return ELParamValues.ParamValueNumber.INVALID;
			}
			
			List<VlogBitVector> fields=new ArrayList<VlogBitVector>();
			
			for(int k=n-1;k>=0;k--) {
				IHidObject exp=operands.get(k);
				// Operands are last-to-first, so operand k fills member n-k-1; e.g. with three
				// operands, operand 2 fills member 0.
				StructMemberContextInfo info=fieldsOrder.get(n-k-1);
				
				if(bv.hasUnsupportedMembers()) {
					throw new UnknownHidObjectEvaluationException(exp);
				}
				
				ELParamValueScope qvalue=this.evaluateOperand(exp, evaluator, info.context,
						guard);
				
				if(ELUtils.isUnknownScope(qvalue) || DVTNumber.isUnknown(qvalue.getNumber())) {
					return null;
				}
				
				DVTNumber value=qvalue.getNumber();
				if(value instanceof VlogBitVector) {
					fields.add((VlogBitVector) value);
				} else {
					throw new UnknownHidObjectEvaluationException(this);
				}
			}
			
			// Fewer positional values than members is also rejected, so each member is set exactly
			// once.
			if(fields.size()!=fieldsOrder.size())
				throw new UnknownHidObjectEvaluationException(this);
			
			return ELParamValues.ParamValueNumber.of(flavor.adapt(
					(DVTNumber) VlogBitVector.concat(-1, fields, null)));
		}
		
		//labeled
		Map<String, VlogBitVector> values=new HashMap<String, VlogBitVector>();
		RfHidOperator others=null;
		
		for(int k=n-1;k>=0;k--) {
			RfHidOperator exp=(RfHidOperator) operands.get(k);
			IHidObject lhv=exp.getLHValue();
			
			if(bv.hasUnsupportedMembers()) {
				throw new UnknownHidObjectEvaluationException(exp);
			}
						
			if((lhv instanceof IHidImplicit) && ((IHidImplicit)lhv).isOthers()) {
				others=exp;
				
			} else if(HidUtils.isHid(lhv)) {
				String name=((IHid)lhv).getName();
				
				StructMemberContextInfo info=structInfo.get(name);
				
				// The key is not a member name; it is tried as a type name and assigns every
				// member whose declared type has that name.
				if(info==null) {
					IRfNamedElement p=flavorNonPacked.getElement();
					
					if(p instanceof RfField) {
						IRfNamedElement struct=((RfField)p).getAssociatedType();
						
						// Aliases are unwrapped until the underlying struct is reached.
						while(struct instanceof RfTypeAlias) {
							struct=((RfTypeAlias)struct).getAssociatedType();
						}
						
						if(struct instanceof RfStruct) {
							Map<String, RfNamedElement> structMembers=((RfStruct)struct).getLocalMembers(true);
							
							for(Map.Entry<String, RfNamedElement> entry: structMembers.entrySet()) {
								IRfNamedElement member=entry.getValue();
								
								if(member instanceof RfField) {
									DataType dt=((RfField)member).getDataType();
									if(dt==null) {
										throw new UnknownHidObjectEvaluationException(exp);
									}
									
									if(name.equals(dt.getType())) {
										StructMemberContextInfo memberInfo=
												structInfo.get(member.getName());
										if(memberInfo==null) {
											throw new UnknownHidObjectEvaluationException(exp);
										}
										
										IHidObject value=exp.rhValues.get(0);
										ELParamValueScope qvalue=this.evaluateOperand(value, evaluator,
												memberInfo.context, guard);
									
										if(ELUtils.isUnknownScope(qvalue) || DVTNumber.isUnknown(qvalue.getNumber())) {
											return null;
										}
										
										DVTNumber qnumber=qvalue.getNumber();
										
										if(qnumber instanceof VlogBitVector) {
											values.put(member.getName(), (VlogBitVector) qnumber);
										} else {
											throw new UnknownHidObjectEvaluationException(this);
										}
									}
								}
							}
						} else {
							throw new UnknownHidObjectEvaluationException(this);
						}
					} else {
						throw new UnknownHidObjectEvaluationException(this);
					}
				} else {
					IHidObject value=exp.rhValues.get(0);
					ELParamValueScope qvalue=this.evaluateOperand(value, evaluator, info.context,
							guard);
				
					if(ELUtils.isUnknownScope(qvalue) || DVTNumber.isUnknown(qvalue.getNumber())) {
						return null;
					}
					
					DVTNumber qnumber=qvalue.getNumber();
					
					if(qnumber instanceof VlogBitVector) {
						values.put(name, (VlogBitVector) qnumber);
					} else {
						throw new UnknownHidObjectEvaluationException(this);
					}
				}
				
			} else {
				throw new UnknownHidObjectEvaluationException(this);
			}
		}
		
		// The default fills only members that no explicit key has set, resized to each member's
		// own context.
		if(others!=null) {
			IHidObject value=others.rhValues.get(0);
			ELParamValueScope qvalue=this.evaluateOperand(value, evaluator, flavorNonPacked, guard);
			
			if(ELUtils.isUnknownScope(qvalue) || DVTNumber.isUnknown(qvalue.getNumber())) {
				return null;
			}
			
			DVTNumber othersValue=qvalue.getNumber();
			if(!(othersValue instanceof VlogBitVector)) {
				return null;
			}
			VlogBitVector vvalue=(VlogBitVector) othersValue;
			
			for(Map.Entry<String, StructMemberContextInfo> entry: structInfo.entrySet()) {
				String name=entry.getKey();
				StructMemberContextInfo info=entry.getValue();
				
				if(!values.containsKey(name)) {
					VlogBitVector newValue=VlogBitVector.fitToContext(info.context,
							vvalue);
					if(newValue==null) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					
					values.put(name, newValue);
				}
			}
		}
		
		// Slots start empty and are then filled by member position, so the concatenation keeps
		// declaration order whatever the key order was.
		List<VlogBitVector> fields=new ArrayList<VlogBitVector>();
		for(int i=0;i<fieldsOrder.size();i++) {
			fields.add(VlogBitVector.EMPTY);
		}
		
		for(Map.Entry<String, StructMemberContextInfo> entry: structInfo.entrySet()) {
			StructMemberContextInfo info=entry.getValue();
			int index=fieldsOrder.indexOf(info);
			
			VlogBitVector value=values.get(entry.getKey());
			
			// A member without a value takes the one of its own context, or the result is unknown
			// when that is not a bit vector.
			if(value==null) {
				// a member without a value takes the one of its own context
				if(info.context.getValue() instanceof VlogBitVector) {
					fields.set(index, (VlogBitVector) info.context.getValue());
				} else {
					return null;
				}
			} else {
				fields.set(index,value);
			}
		}
		
		return ELParamValues.ParamValueNumber.of(flavor.adapt(
				(DVTNumber) VlogBitVector.concat(-1, fields, null)));
	}
	

}
