/*
 * Binds an interpreter value to a constraint-solver IntVariable, and after solving writes the
 * solver's value back into that interpreter value. The factories read the value from an
 * ELParamValueScope and choose a domain. Enums get their sorted element values; handle holders get
 * their tag, or a cached zero when null. Plain numbers get the full range of their width, and
 * constants get a fixed value or the distinct values of an array. For ".size" variables tied to an
 * array holder, applyArraySize or resolveArraySize push the solved size back and resize the array.
 * appendSizeAssignment or describe push other solved values back and can append a "name == value;"
 * line. Two parallel factory families build the same kinds of objects.
 */
package ro.evvono.dvt.interpreter.constraints;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.PackedStructMember;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.constraints.XCModel.VariableName;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Wraps an interpreter value as a solver IntVariable, optionally tied to the array holder it sizes
 * or sums.
 * <p>
 * XCValue is a wrapper for an intrp value on which a CP library variable is
 * defined.
 */
public class XCValue {

	/**
	 * Interpreter value this solver variable mirrors; null for computed values and placeholders.
	 */
	private ELParamValueScope scope;
	/**
	 * Array whose size or sum this variable models; it is resized from the solution when the name
	 * ends in ".size".
	 */
	private XArrayValueHolder holder;

	private IntVariable variable;
	private IHidOperator operator;
	
	/**
	 * constant and placeholder start equal; createRanged clears constant when the variable is
	 * already instantiated.
	 */
	private boolean constant;
	private boolean constantFlag;
	/**
	 * When set, the written-back value is passed to the factory's excludeFromDomain under this
	 * name.
	 */
	private String assignedName;
	/**
	 * Ignored values are skipped on write-back.
	 */
	private boolean ignored;

	/**
	 * Domain selection: enum values first, then handle holders, then numeric ranges. Example for
	 * width 8: signed gives -powerOfTwo(7)..lowBitsMask(7), that is -128..127; unsigned gives
	 * 0..lowBitsMask(8), that is 0..255.
	 */
	protected static XCValue createFromValue(XCModel model, VariableName varName, ELParamValueScope scope, XArrayValueHolder holder,  boolean constant, IHidEvaluationGuardian ev) {
		if (ELUtils.isEmptyScope(scope))
			ev.logError("Undefined value! ('" + varName + "' is undefined)");
		
		IELParamValue value = XUtils.getScopeValue(scope);
		
		ELEnumTypeWrapper etw = value
				.getEnumTypeWrapper();
		
		if (etw != null) {
			// value is enum
			// extract values and create a domain from them
			Collection<IELParamValue> collection = etw.getValues();
			// Only enum elements are collected, and sorting gives the domain in ascending order
			// whatever the declaration order, e.g. {3,1,2} becomes {1,2,3}.
			List<BigInteger> domainList = new ArrayList<BigInteger>(collection.size());
			
			for (IELParamValue enumValue : collection) {
				if (enumValue instanceof ParamValueNumber_Element_Enum) {
					domainList.add(enumValue.getNumber().bigIntegerValue());
				}
			}

			Collections.sort(domainList);
			
			BigInteger[] domain = domainList.toArray(new BigInteger[domainList.size()]);
			return createWithDomain(model, varName, scope, holder, domain, constant, ev);
			
		} else if (value instanceof XValueHolder) {
			
			
			// A null handle is modelled as the cached 32-bit signed constant 0, with no scope or
			// holder attached.
			if(value.isNull()) {
				return model.wrapVariable(model.getCachedConstant(true, 32, BigInteger.ZERO), false, null);
			}
			
			// A non-null handle is pinned to its tag through the equal bounds [tag, tag].
			BigInteger id = BigInteger.valueOf(((XValueHolder) value).getTag());
			
			return createRanged(model, varName, scope, holder, true, 32, id, id, constant, ev);
		} else {
			DVTNumber number = value.getNumber();
			
			// Signedness here comes from the number's normalized flag.
			boolean signed = number.isNormalized();
			int width = number.width();
			return createRanged(model, varName, scope, holder, signed, width, 
					signed ?
					VlogBitVector.powerOfTwo(width - 1).negate() :
					BigInteger.ZERO,
					signed ?
					VlogBitVector.lowBitsMask(width - 1) :
					VlogBitVector.lowBitsMask(width), constant, ev);
		}
	}
	
	/**
	 * The variable's width and sign come from the scope value, and its values from the supplied
	 * domain; array expanders are not added on this path.
	 */
	protected static XCValue createWithDomain(Model model, VariableName varName, ELParamValueScope scope, XArrayValueHolder holder, BigInteger[] domain, boolean constant, IHidEvaluationGuardian ev) {

		if (ELUtils.isEmptyScope(scope))
			ev.logError("Undefined value! ('" + varName + "' is undefined)");
		
		IELParamValue value = XUtils.getScopeValue(scope);
		
		XCValue ret = new XCValue(scope, constant);

		boolean signed = value.isSigned();
		int width = value.getWidth();
		
		ret.variable = model.intVar(varName.toString(), signed, width, domain);
		ret.holder = holder;
		
		return ret;
	}
	
	/**
	 * Has no scope or variable; both flags are set, so it reports as constant.
	 */
	public static XCValue createUnconstrained() {
		XCValue ret = new XCValue((ELParamValueScope)null, true);
		ret.constant = true;
		ret.constantFlag = true;
		return ret;
	}

	/**
	 * Names ending in "size" always register a foreach expander for the holder; names ending in
	 * "sum" register one only when the array is not fixed size.
	 */
	private static XCValue createRanged(XCModel model, VariableName varName, ELParamValueScope scope, XArrayValueHolder holder, boolean signed, int width, BigInteger lowerBound, BigInteger upperBound, boolean constant, IHidEvaluationGuardian ev) {
		
		if (ELUtils.isEmptyScope(scope))
			ev.logError("Undefined value! ('" + varName + "' is undefined)");
		
		XCValue ret = new XCValue(scope, constant);
		ret.variable = model.intVar(varName.toString(), signed, width, lowerBound, upperBound);
		ret.holder = holder;
		
		if(holder != null && "size".equals(varName.getLastSegment())) {
			XCModel.addArrayForeachExpander(model, ret, holder, ev);
		} else if (holder != null && "sum".equals(varName.getLastSegment()) && !holder.isFixedSize()) {
			XCModel.addArrayForeachExpander(model, ret, holder, ev);
		} 
		
		// An already instantiated variable, such as a tag range with equal bounds, is not kept
		// flagged constant.
		if(ret.constant && ret.variable.isInstantiated()) {
			ret.constant = false;
		}
		
		return ret;
	}
	
	/**
	 * Returns null for an empty scope. Arrays get a variable over their distinct item values, and
	 * scalars get a fixed value.
	 */
	protected static XCValue createConstant(Model model, String varName, ELParamValueScope scope, IHidEvaluationGuardian ev) {
		if (ELUtils.isEmptyScope(scope)) {
			ev.logError("Undefined constant variable value!");
			return null;
		}
		
		IELParamValue value = XUtils.getScopeValue(scope);
		
		XCValue ret = new XCValue(scope, false);
		
		if(value instanceof XArrayValueHolder) {
			Set<BigInteger> set = new HashSet<BigInteger>();
			 
			// Items are read from the index offset onward: with offset 2 and size 3, indices 2, 3
			// and 4 are used. Width and sign come from the first item, or from the item template
			// when the array is empty.
			int size = ((XArrayValueHolder) value).getSize();
			 
			boolean signed;
			int width;
			
			if(size == 0) {
				IELParamValue root = ((XArrayValueHolder) value).getItemValue();
				width = root.getWidth();
				signed = root.isSigned();
			} else {
				int queueStart = ((XArrayValueHolder) value).getIndexOffset();
				IELParamValue first = ((XArrayValueHolder) value).getItem(0 + queueStart);
				width = first.getWidth();
				signed = first.isSigned();
			
				for(int i = 0; i < size; i ++) {
					BigInteger val = ((XArrayValueHolder) value).getItem(i + queueStart).getBigValue();
					if(!set.contains(val)) {
						set.add(val);
					}
				}
			}
			
			// An empty array gives an empty domain, marked constant.
			if(set.isEmpty()) {
				ret.variable = model.intVar(varName, signed, width, new IntDomain());
				ret.variable.setConstant(true);
				return ret;
			}
			
			List<BigInteger> list = new ArrayList<BigInteger>(set);
			Collections.sort(list);
			BigInteger builder[] = list.toArray(new BigInteger[list.size()]);

			ret.variable = model.intVar(varName, signed, width, builder);

			return ret;
		
		} else {
			DVTNumber number = value.getNumber();
			boolean signed = value.isSigned();
			int width = value.getWidth();
			
			// An unnamed constant reuses the model's cached constant instead of creating a named
			// variable.
			if(varName != null) {
				ret.variable = model.intVar(varName, signed, width, number.bigIntegerValue());
			} else {
				ret.variable = model.getCachedConstant(signed, width, number.bigIntegerValue());
			}
			
			return ret;
		}
	}

	public boolean isConstant() {
		return constant;
	}
	
	public boolean isConstantFlag() {
		return constantFlag;
	}
	
	public IELParamValue getParamValue() {
		return XUtils.getScopeValue(scope);
	}
	
	public IHidEvaluator getEvaluator() {
		return XUtils.getScopeEvaluator(scope);
	}
	
	protected static XCValue wrapVariable(IntVariable variable, boolean constant) {
		return new XCValue(variable, constant);
	}
	
	/**
	 * All three flags start equal to the given constant argument.
	 */
	private XCValue(ELParamValueScope scope, boolean constant) {
		this.scope = scope;
		this.constant = constant;
		this.constantFlag = constant;
		this.placeholder = constant;
	}
	
	/**
	 * Sets constant and placeholder but leaves constantFlag false.
	 */
	private XCValue(IntVariable variable, boolean constant) {
		this.variable = variable;
		this.constant = constant;
		this.placeholder = constant;

	}
	
	public XCValue() {
	}
	
	public IntVariable getVariable() {
		return variable;
	}
	
	public void setVariable(IntVariable variable) {
		this.variable = variable;
	}
	
	public IHidOperator getOperator() {
		return operator;
	}
	
	public void setOperator(IHidOperator operator) {
		this.operator = operator;
	}
	
	/**
	 * Applies only to ".size" variables tied to a holder, and needs the model already solved so
	 * variable.value() is available. The solved size is written back and then capped; e.g. with a
	 * solved 5000 and a max of 1000, a message is printed and the array is resized to 1000.
	 */
	public void applyArraySize(XCModel model, IHidEvaluationGuardian ev) {
		boolean sizeHolder = holder != null && variable.getName().endsWith(".size");
		if(!sizeHolder) {
			return;
		}
		
		applySizeValue(null, ev);
		
		XValueHolderFactory factory = ev.getFactory();
		
		if(factory.isExtraOptionEnabled()) {
			ev.logWarning("Array '"+variable.getName()+"' size is "+variable.value().intValue());
		}
		
		int value = variable.value().intValue();
		int max = BuildConfigManager.getIntDk(factory.getProject());
		if(value > max) {
			VariableName name = model.lookupName(holder, false, factory);
			factory.printMessage("Dynamic array '"+name+"' of size '"+value+"' exceeds max allowed size '"+max+"' (use +dvtx_solver_max_array_size to adjust max value)");
			value = max;
		}
		
		holder.resizeTo(value, ev);
	}
	
	/**
	 * Handles every variable except ".size" holder variables, which applyArraySize covers.
	 */
	public void appendSizeAssignment(StringBuilder builder, IHidEvaluationGuardian ev) {
		boolean sizeHolder = holder != null && variable.getName().endsWith(".size");
		if(sizeHolder) {
			return;
		}
		
		applySizeValue(builder, ev);
	}
	
	/**
	 * Skips missing scope values, ignored values and handle holders. The only-if-item-exists flag
	 * is reset in finally, so a failing applyValue cannot leave it set.
	 */
	private void applySizeValue(StringBuilder builder, IHidEvaluationGuardian ev) {
		IELParamValue sizeValue = XUtils.getScopeValue(scope);
		if(sizeValue == null || ignored) {
			return;
		}
		
		if(sizeValue instanceof XValueHolder) {
			return;
		}
		
		try {
			ev.setOnlyIfArrayItemExists(true);
			
			DVTNumber number = sizeValue.getNumber();
			int width = number.width();
			boolean ascending, signed, normalized, realVal, unsized, primitive;
			
			normalized = number.isNormalized();
			realVal = number.isRealValued();
			signed = number.isSigned();
			unsized = number.isUnsized();
			// Ascending vectors get range [0:width-1] and others [width-1:0], keeping the original
			// bit order.
			ascending = number instanceof VlogBitVector && ((VlogBitVector) number).isAscending();
			primitive = false;
			
			// Builds a vector with the original number's flags, members and width, holding the
			// solver's value.
			VlogBitVector bvar = VlogBitVector.createFull(normalized, ascending ? 0 : width-1, ascending ? width -1 : 0, null, realVal, signed, unsized, primitive, number instanceof VlogBitVector ? ((VlogBitVector) number).getMembers() : null, null, variable.value());
			
			IELParamValue sizeNumber = XUtils.unwrapValue(sizeValue, false);
			// Converts through the bit-vector context of the unwrapped original, so the assigned
			// value has the target's own type.
			IELParamValue val = BitVectorContext.forNumber(sizeNumber.getNumber(), sizeNumber.getElement()).convertValue(ParamValueNumber.ofNumber(bvar));
			
			// Packed struct members are first resolved to a value on their current parent before
			// being assigned.
			IELParamValue target = resolvePackedMember(sizeValue);
			target.applyValue(val, ev);
			
			if(builder != null) {
				builder.append("        ").append(variable.getName()).append(" == ");
				if(target instanceof VlogBitVector && ((VlogBitVector) target).isSigned())
					builder.append(ELUtils.toDisplayString(target));
				else {
					// Non-signed targets are listed as width'h hex, e.g. 8'h1f.
					builder.append(target.getWidth()).append("'h").append(target.getNumber().formatBase(16, false, false));
				}
				builder.append(";\n");
			}
			
			if(assignedName != null) {
				ev.getFactory().excludeFromDomain(assignedName, val);	
			}
		} finally {
			ev.setOnlyIfArrayItemExists(false);
		}
	}
	
	/**
	 * Non-members and members without a select proxy come back unchanged. Otherwise the proxy's
	 * value is resolved recursively, innermost first, and the same selects are re-applied to that
	 * result. The result is a fresh member with no proxy.
	 */
	private IELParamValue resolvePackedMember(IELParamValue val) {
		if(!(val instanceof PackedStructMember)) {
			return val;
		}
		
		IELParamValue parent = val;
		IRfNamedElement member = ((PackedStructMember) val).getMemberElement();
		BitVectorContext memberContext = ((PackedStructMember) val).getMemberContext();
		XSelectProxy selectProxy = ((PackedStructMember) val).getSelectProxy();
		if(selectProxy != null) {
			parent = resolvePackedMember(selectProxy.getValue());
		}
		
		if(selectProxy == null)
			return val;
		
		XSelectProxy wrapper = new XSelectProxy(parent, selectProxy.selects, selectProxy.bitVectorContext, selectProxy.guardian);
		
		IELParamValue evaluate = XValueHolderFactory.applySelect(parent, wrapper, false, true, LanguageKind.VLOG);
		
		return new PackedStructMember(memberContext.convertValue(evaluate), member, memberContext, null);
	}
	
	public void setAssignedName(String name) {
		this.assignedName = name;
	}
	
	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}
	
	public boolean isIgnored() {
		return this.ignored;
	}

	/**
	 * getDimensions must return at least two entries; the smaller of the last two is returned, and
	 * negatives give 0. E.g. [..., 7, 0] gives 0 and [..., 3, 10] gives 3.
	 */
	public int getMinWidth() {
		IELParamValue val = XUtils.getScopeValue(scope);
		if(val == null) {
			return 0;
		}
		
		DVTNumber num = val.getNumber();
		if(num == null) {
			return 0;
		}
		int dims[] = num.getDimensions();
		
		int dim1 = dims[dims.length - 1];
		int dim2 = dims[dims.length - 2];
		int ret = Math.min(dim1, dim2);
		
		return ret >=0 ? ret : 0;
	}
	
	public boolean isEnumElement() {
		IELParamValue val = XUtils.getScopeValue(scope);
		if(val != null && val instanceof ParamValueNumber_Element_Enum) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * placeholder mirrors constant for the second factory family; resolved is set only by
	 * placeholder(); valueName and suppressed play the roles of assignedName and ignored in
	 * appendConstraint.
	 */
	private boolean placeholder;
	private boolean resolved;
	private String valueName;
	private boolean suppressed;

	// start factory methods
	protected static XCValue fromScope(XCModel model, XCModel.VariableName variable, ELParamValueScope scope,
			XArrayValueHolder holder, boolean isPlaceHolder, IHidEvaluationGuardian guardian) {
		// Same domain selection as createFromValue, using isUndefined for the scope check: enum
		// values, then handle tag or zero, then a width range from the normalized flag.
		if (ELUtils.isUndefined(scope)) {
			guardian.logError("Undefined value! ('" + variable + "' is undefined)");
		} 
		
		IELParamValue pVal = XUtils.getScopeValue(scope);
		ELEnumTypeWrapper enumType = pVal.getEnumTypeWrapper();
		if (enumType != null) {
			Collection<IELParamValue> enumValues = enumType.getValues();
			List<BigInteger> values = new ArrayList<BigInteger>(enumValues.size());
			for (IELParamValue enumValue : enumValues) {
				if (enumValue instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum) {
					values.add(enumValue.getNumber().bigIntegerValue());
				}
			}
			Collections.sort(values);
			return fromDomain(model, variable, scope, holder, values.toArray(new BigInteger[values.size()]), isPlaceHolder,
					guardian);
		}
		if (pVal instanceof XValueHolder) {
			if (pVal.isNull()) {
				return model.wrapVariable(model.getCachedConstant(true, 32, BigInteger.ZERO), false, null);
			}

			BigInteger value = BigInteger.valueOf(((XValueHolder)pVal).getTag());
			return fromRange(model, variable, scope, holder, true, 32, value, value, isPlaceHolder, guardian);
		}

		DVTNumber num = pVal.getNumber();
		boolean signed = num.isNormalized();
		int bitCount = num.width();
		BigInteger min = signed ? VlogBitVector.powerOfTwo(bitCount-1).negate() : BigInteger.ZERO;
		BigInteger max = signed ? VlogBitVector.lowBitsMask(bitCount -1) : VlogBitVector.lowBitsMask(bitCount);
		return fromRange(model, variable, scope, holder, signed, bitCount, min, max, isPlaceHolder, guardian);
	} // end fromScope

	/**
	 * Counterpart of createWithDomain: the given items become the domain, with width and sign from
	 * the scope value.
	 */
	protected static XCValue fromDomain(Model model, XCModel.VariableName variable, ELParamValueScope scope,
			XArrayValueHolder holder, BigInteger[] items, boolean isPlaceHolder, IHidEvaluationGuardian guardian) {
		if (ELUtils.isUndefined(scope)) {
			guardian.logError("Undefined value! ('" + variable + "' is undefined)");
		}

		IELParamValue pVal = XUtils.getScopeValue(scope);
		XCValue cpVar = new XCValue(scope, isPlaceHolder);

		boolean isSigned = pVal.isSigned();
		int size = pVal.getWidth();
		cpVar.variable = model.intVar(variable.toString(), isSigned, size, items);
		cpVar.holder = holder;
		return cpVar;
	}

	/**
	 * Has no scope or variable; it is flagged constant, placeholder and resolved.
	 */
	public static XCValue placeholder() {
		XCValue intermediate = new XCValue((ELParamValueScope) null, true);
		intermediate.placeholder = true;
		intermediate.resolved = true;
		return intermediate;
	}

	/**
	 * Counterpart of createRanged: the same size/sum expander rules apply, and the placeholder
	 * flag is cleared for an already instantiated variable.
	 */
	private static XCValue fromRange(XCModel model, XCModel.VariableName variable, ELParamValueScope scope,
			XArrayValueHolder holder, boolean isSigned, int size, BigInteger min, BigInteger max, boolean isPlaceHolder,
			IHidEvaluationGuardian guardian) {
		if (ELUtils.isUndefined(scope)) {
			guardian.logError("Undefined value! ('" + variable + "' is undefined)");
		}

		XCValue cpVar = new XCValue(scope, isPlaceHolder);
		cpVar.variable = model.intVar(variable.toString(), isSigned, size, min, max);
		cpVar.holder = holder;

		if (holder != null && "size".equals(variable.getLastSegment())) {
			XCModel.addArrayForeachExpander(model, cpVar, holder, guardian);
		} else if (holder != null && "sum".equals(variable.getLastSegment()) && !holder.isFixedSize()) {
			XCModel.addArrayForeachExpander(model, cpVar, holder, guardian);
		}

		if (cpVar.placeholder && cpVar.variable.isInstantiated()) {
			cpVar.placeholder = false;
		}

		return cpVar;
	}

	/**
	 * Counterpart of createConstant: it returns null for an undefined scope, and an empty array
	 * yields an empty domain marked constant.
	 */
	protected static XCValue fromConstant(Model model, String name, ELParamValueScope scope, IHidEvaluationGuardian guardian) {
		if (ELUtils.isUndefined(scope)) {
			guardian.logError("Undefined constant variable value!");
			return null;
		}
		IELParamValue pVal = XUtils.getScopeValue(scope);
		XCValue cpVar = new XCValue(scope, false);
		if (pVal instanceof XArrayValueHolder) {
			Set<BigInteger> uniqueValues = new HashSet<BigInteger>();
			int size = ((XArrayValueHolder) pVal).getSize();
			int bitCount = 0;
			boolean isSigned = false;
			if (size != 0) {
				int firstKey = ((XArrayValueHolder) pVal).getIndexOffset();
				IELParamValue firstValue = ((XArrayValueHolder) pVal).getItem(0 + firstKey);
				bitCount = firstValue.getWidth();
				isSigned = firstValue.isSigned();
				for (int idx = 0; idx < size; idx++) {
					int arrayIndex = idx + firstKey;
					IELParamValue item = ((XArrayValueHolder) pVal).getItem(arrayIndex);
					BigInteger val = item.getBigValue();
					if (!uniqueValues.contains(val)) {
						uniqueValues.add(val);
					}
				}
			} else {
				IELParamValue emptyArrayValue = ((XArrayValueHolder) pVal).getItemValue();
				bitCount = emptyArrayValue.getWidth();
				isSigned = emptyArrayValue.isSigned();
			}
			if (uniqueValues.isEmpty()) {
				cpVar.variable = model.intVar(name, isSigned, bitCount, new IntDomain());
				cpVar.variable.setConstant(true);
				return cpVar;
			}
			List<BigInteger> uniqueValuesList = new ArrayList<BigInteger>(uniqueValues);
			Collections.sort(uniqueValuesList);
			cpVar.variable = model.intVar(name, isSigned, bitCount, uniqueValuesList.toArray(new BigInteger[uniqueValuesList.size()]));
			return cpVar;
		} else {
			DVTNumber num = pVal.getNumber();

			boolean isSigned = pVal.isSigned();
			int size = pVal.getWidth();
			// With a null name the model's cached constant is shared instead of creating a new
			// variable.
			if (name != null) {
				cpVar.variable = model.intVar(name, isSigned, size, num.bigIntegerValue());
			} else {
				cpVar.variable = model.getCachedConstant(isSigned, size, num.bigIntegerValue());
			}

			return cpVar;
		}
	}

	// end factory methods

	public boolean isPlaceholder() {
		return placeholder;
	}

	public boolean isResolved() {
		return resolved;
	}

	/** A value built from other solver variables has no interpreter scope of its own. */
	public boolean isComputed() {
		return scope == null;
	}

	/** Marks the value as one that gets random domains (the flag the factories take as placeholder). */
	public void setGenerateDomains(boolean generate) {
		this.constant = generate;
		this.placeholder = generate;
	}


	public IELParamValue getValue() {
		return XUtils.getScopeValue(scope);
	}

	/**
	 * Builds an instance with no scope, so isComputed reports true.
	 */
	protected static XCValue fromVariable(IntVariable var, boolean isPlaceholder) {
		return new XCValue(var, isPlaceholder);
	}

	/**
	 * Same flow as applyArraySize: only ".size" holder variables, and the model must be solved.
	 * The value is written back, optionally logged, capped by the configured maximum and then used
	 * to resize the holder.
	 */
	public void resolveArraySize(XCModel model, IHidEvaluationGuardian guardian){
		boolean isArrayMethod = holder != null && variable.getName().endsWith(".size");

		if (isArrayMethod) {
			appendConstraint(null, guardian); // add constraint
			
			XValueHolderFactory factory = guardian.getFactory();
			if (factory.isExtraOptionEnabled()) {
				guardian.logWarning("Array '" + variable.getName()+"' size is " + variable.value().intValue());
			}

			// limit array to the max allowed size
			int arraySize = variable.value().intValue();
			int maxSize = BuildConfigManager.getIntDk(factory.getProject());
			if (arraySize > maxSize) {
				XCModel.VariableName arrayName = model.lookupName(holder, false, factory);
				factory.printMessage("Dynamic array '" + arrayName + "'" + " of size '" + arraySize + "'"
						+ " exceeds max allowed size '" + maxSize + "'"
						+ " (use +dvtx_solver_max_array_size to adjust max value)");
				arraySize = maxSize;
			}
			
			// resize the array to the solved size
			holder.resizeTo(arraySize, guardian);
		}
	}
	
	/**
	 * Writes back every variable except ".size" holder variables, appending a "name == value;"
	 * line when description is not null.
	 */
	public void describe(StringBuilder description, IHidEvaluationGuardian guardian) {
		boolean isArrayMethod = holder != null && variable.getName().endsWith(".size");

		if (isArrayMethod) {
			return;
		}
		
		appendConstraint(description, guardian);
	}

	/**
	 * Skipped when the scope has no value, when suppressed, or for handle holders. Ascending
	 * numbers get [0:size-1]; the only-if-item-exists flag is always reset in finally.
	 */
	private void appendConstraint(StringBuilder description, IHidEvaluationGuardian guardian) {
		ELParamValueScope targetDescriptor = this.scope;
		IELParamValue targetValue = XUtils.getScopeValue(targetDescriptor);
		if (targetValue != null && !this.suppressed) {
			if (targetValue instanceof XValueHolder) {
				return;
			}
	
			try {
				guardian.setOnlyIfArrayItemExists(true);
	
				DVTNumber num = targetValue.getNumber();
	
				int size = num.width();
				boolean isSigned = num.isNormalized();
				boolean isString = num.isRealValued();
				boolean isEnum = num.isSigned();
				boolean isUnpacked = num.isUnsized();
				boolean isMSBFirst = false;
				if (num instanceof VlogBitVector) {
					isMSBFirst = ((VlogBitVector) num).isAscending();
				}
				int right = isMSBFirst ? size-1 : 0;
				int left = isMSBFirst ? 0 : size-1;
				
				// Built with the original number's flags and members but holding the solver's
				// value.
				VlogBitVector domainNum = VlogBitVector.createFull(isSigned, left, right, null, isString, isEnum, isUnpacked, false, num instanceof VlogBitVector ? ((VlogBitVector) num).getMembers() : null, null, variable.value());
				IELParamValue value = XUtils.unwrapValue(targetValue, false);
	
				IELParamValue filteredValue = BitVectorContext.forNumber(value.getNumber(), value.getElement())
						.convertValue(ELParamValues.ParamValueNumber.ofNumber(domainNum));
				// Struct members are resolved against their current parent before the value is
				// applied.
				IELParamValue resolvedValue = resolveStructMember(targetValue);
				resolvedValue.applyValue(filteredValue, guardian);
				if(description != null) {
					description.append("        ").append(variable.getName()).append(" == ");
					if(resolvedValue instanceof VlogBitVector && ((VlogBitVector)resolvedValue).isSigned()) {
						description.append(ELUtils.toDisplayString(resolvedValue));
					} else {
						description.append(resolvedValue.getWidth()).append("'h").append(resolvedValue.getNumber().formatBase(16, false, false));
					}
					description.append(";\n");
				}
				// The applied value is excluded from the factory's domain under valueName, so
				// later solves can avoid it.
				if (valueName != null) {
					guardian.getFactory().excludeFromDomain(valueName, filteredValue);
				}
			} finally {
				guardian.setOnlyIfArrayItemExists(false);
			}
		 }
	}

	/**
	 * The select proxy's value is resolved first, innermost to outermost, then its selects are
	 * re-applied and converted through the member's context. Values without a proxy are returned
	 * as is.
	 */
	private IELParamValue resolveStructMember(IELParamValue resolvedValue) {
		if (!(resolvedValue instanceof ELParamValues.ParamValueNumber.PackedStructMember)) {
			return resolvedValue;
		}

		IRfNamedElement member = ((ELParamValues.ParamValueNumber.PackedStructMember)resolvedValue).getMemberElement();
		BitVectorContext bits = ((ELParamValues.ParamValueNumber.PackedStructMember)resolvedValue).getMemberContext();
		
		XSelectProxy proxy = ((ELParamValues.ParamValueNumber.PackedStructMember)resolvedValue).getSelectProxy();
		
		if (proxy != null) {
			resolvedValue = resolveStructMember(proxy.getValue());
		}
		
		if (proxy == null) {
			return resolvedValue;
		}
		
		resolvedValue = XValueHolderFactory.applySelect(resolvedValue, new XSelectProxy(resolvedValue, proxy.selects, proxy.bitVectorContext, proxy.guardian), false, true, LanguageKind.VLOG);
		return new ELParamValues.ParamValueNumber.PackedStructMember(bits.convertValue(resolvedValue), member, bits, null);
	}

	public void setValueName(String name) {
		this.valueName = name;
	}

	public void setSuppressed(boolean b) {
		this.suppressed = b;
	}

	public boolean isSuppressed() {
		return suppressed;
	}
	
	/**
	 * Needs at least two dimensions; the smaller of the last two, floored at 0, is returned. E.g.
	 * [..., 5, 2] gives 2.
	 */
	public int getMinIndex() {
		IELParamValue value = XUtils.getScopeValue(scope);
		if (value == null) {
			return 0;
		}
		DVTNumber num = value.getNumber();
		if (num == null) {
			return 0;
		}
		int[] range = num.getDimensions();
		int min = Math.min(range[range.length - 1], range[range.length - 2]);
		return min >= 0 ? min : 0;
	}
	/**
	 * True only when the scope value exists and is an enum element.
	 */
	public boolean isEnumValue() {
		IELParamValue value = XUtils.getScopeValue(scope);
		if (value == null) {
			return false;
		}else if(value instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum) {
			return true;
		}else {
			return false;
		}
	}
}
