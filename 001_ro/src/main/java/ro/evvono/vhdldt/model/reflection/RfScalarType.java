package ro.evvono.vhdldt.model.reflection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VhdlEnum;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

/**
 * Implementation for VHDL scalar types. These include enumeration types, integers, floats, physical types, etc.
 */
public class RfScalarType extends RfType {
	private static final long serialVersionUID = 1L;

	/** The range expression. */
	protected IHidOperator rangeExpression;

	/** Whether the type declares physical units. */
	protected boolean hasPhysicalUnits;

	/** The cached enum names. */
	protected Map<String, RfEnum> cachedEnumNames;

	/**
	 * Instantiates a new rf scalar type.
	 *
	 * @param name the name
	 * @param typeKind the type kind
	 * @param dataType the data type
	 */
	public RfScalarType(String name, TypeKind typeKind, DataType dataType) {
		super(name, typeKind, dataType);
	}

	@Override
	public Collection<? extends IRfNamedElement> getEnumValues(boolean useResolvedAliases) {
		return getEnclosingScope().getLocalEnumCandidatesByType(this).values();
	}

	@Override
	public IRfNamedElement getEnumItem(String value) {
		Object candidate = getEnclosingScope().getLocalEnumCandidatesByType(this).get(value);
		if (candidate instanceof RfEnum) {
			RfEnum enumItem = (RfEnum) candidate;
			if (enumItem == (RfEnum) candidate) {
				return enumItem;
			}
		}
		return null;
	}

	@Override
	public IRfNamedElement getEnumValueForOrdinal(int ordinal) {
		for (IRfNamedElement enm : getEnclosingScope().getLocalEnumCandidatesByType(
				this).values()) {
			if (enm instanceof RfEnum) {
				if (((RfEnum) enm).getOrdinal() == ordinal) {
					return enm;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the enum literals of this type, cached after the first call.
	 * 
	 * @return the enum names 
	 */
	@NotNull
	public synchronized Map<String, RfEnum> getEnumNames() {
		// Filled lazily under the object lock. The map is kept as returned and is not copied.
		if (cachedEnumNames == null) {
			cachedEnumNames = getEnclosingScope().getLocalEnumCandidatesByType(this);
		}

		return cachedEnumNames;
	}

	/**
	 * Checks for physical units.
	 *
	 * @return true if the type has physical units
	 */
	public boolean hasPhysicalUnits() {
		return hasPhysicalUnits;
	}

	/**
	 * Sets the physical units.
	 *
	 * @param hasPhysicalUnits the new physical units
	 */
	public void setHasPhysicalUnits(boolean hasPhysicalUnits) {
		this.hasPhysicalUnits = hasPhysicalUnits;
	}

	/**
	 * Checks whether the range of this type can use floating point values: the resolved
	 * range type has REAL or a floating numeric type as base type, or, when unresolved,
	 * the left bound is a Float. Types with physical units never have a floating range.
	 * 
	 * Note: does not check whether the range values themselves are valid.
	 * 
	 * @return true if the range can use floating point values
	 */
	public boolean hasFloatingRange() {
		return hasFloatingRange(new HashSet<>());
	}
	
	/**
	 * Same as hasFloatingRange, but skips types already in checkedElements to avoid endless recursion.
	 */
	public boolean hasFloatingRange(Set<IRfNamedElement> checkedElements) {
		// Types already visited return false, which stops cycles between range base types.
		if (checkedElements.contains(this)) {
			return false;
		}
		
		if (rangeExpression != null
				&& rangeExpression.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
			// Physical types are never floating, even when their bounds look real.
			if (hasPhysicalUnits()) {
				return false;
			}
			
			// Marking this type visited before resolving the base type lets a self-referencing
			// range end the recursion.
			checkedElements.add(this);

			if (rangeExpression.isOperatorResolved()) {
				ISDataType tmp = SDataUtils.getDataType(rangeExpression.getOperatorResolvedType());
				IRfNamedElement baseType = STransformer.INSTANCE.getBaseType(tmp.getType(), false);
				if (baseType.equals(this.getRfProject().getStandardType(IRfVhdlTypeElement.VhdlStdType.REAL))) {
					return true;
				}

				if (baseType instanceof RfScalarType && ((RfScalarType)baseType).isNumericType()) {
					final var dataType = (RfScalarType)baseType;
					if (dataType.hasFloatingRange(checkedElements)) {
						return true;
					}
				}
				
				return false;
			}

			// For an unresolved range, only a literal Float left bound counts as floating. A
			// Double bound returns false.
			Number leftBound = getLeftRangeBound();

			if (leftBound instanceof Float) {
				return true;
			}

			return false;
		}

		return false;
	}


	/**
	 * Sets the range expression.
	 *
	 * @param range the new range
	 */
	public void setRange(IHidOperator range) {
		this.rangeExpression = range;
	}

	/**
	 * Returns the range expression of the type.
	 * 
	 * @return the IHidOperator range expression
	 */
	public IHidOperator getRangeExpression() {
		return rangeExpression;
	}

	/**
	 * Returns the left bound of the range expression.
	 * 
	 * @return Number the left range bound
	 */

	public Number getLeftRangeBound() {

		if (rangeExpression == null) {
			return null;
		}

		IHidObject leftBound = rangeExpression.getLHValue();
		if (HidUtils.isOperator(leftBound)) {
			// Drops a unary sign so that a signed literal still yields its number.
			if (((HidOperator) leftBound).getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) { //in case of "+2.0e309"
				leftBound = ((HidOperator) leftBound).getLHValue();
			}
		}

		if (HidUtils.isHidImplicit(leftBound)) {
			return ((HidImplicit) leftBound).parseNumberValue();
		}

		return null;
	}

	/**
	 * Returns the right bound of the range expression.
	 * 
	 * @return Number the right range bound
	 */

	public Number getRightRangeBound() {

		if (rangeExpression == null) {
			return null;
		}

		ListContainer<IHidObject> rhValues = rangeExpression.getRHValues();
		// Only a single right-hand value is read as a bound. Any other shape gives null.
		if (rhValues != null && rhValues.size() == 1) {
			IHidObject rightBound = rhValues.get(0);
			if (HidUtils.isOperator(rightBound)) {
				if (((HidOperator) rightBound).getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) { //in case of "+2.0e309"
					rightBound = ((HidOperator) rightBound).getLHValue();
				}
			}

			if (HidUtils.isHidImplicit(rightBound)) {
				return ((HidImplicit) rightBound).parseNumberValue();
			}
		}

		return null;
	}

	@Override
	public int getBitSize() {

		RfProject project = getRfProject();
		if (project == null)
			return -2;

		if (this.equals(project.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER)))
			return 8;

		if (isNumericType()) {
			// Numeric types are sized as 64-bit reals or 32-bit integers, whatever their declared
			// range.
			if (hasFloatingRange()) {
				return 64;
			} else {
				return 32;
			}
		} else if (isEnumType()) {
			// number of bits for an enumeration type with N elements can be computed as ceil(log(base 2) of N)
			int maxLength = 32;
			int numModelElements = getEnumNames().size();
			int res;
			// The nine-value STD_ULOGIC counts as 1 bit rather than ceil(log2(9)) = 4.
			if ("STD_ULOGIC".equalsIgnoreCase(getName()) && numModelElements == 9) {
				res = 1;
			} else {
				// ceil(log2 N): 5 literals give 3 bits and 4 give 2. One literal gives 0 bits, and
				// an empty enum gives log(0), negative infinity, which the int cast turns into
				// Integer.MIN_VALUE.
				res = (int) StrictMath.ceil(StrictMath.log(numModelElements) / StrictMath.log(2));
			}
			return res;
		}
		return -2;
	}

	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator hidEvaluator, boolean isRun,
			ElementPath path, ELManager elaborationManager) {

		RfProject project = getRfProject();
		if (project == null)
			return null;

		// CHARACTER is an 8-bit vector, bits 7 down to 0, matching its bit size of 8.
		if (this.equals(project.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER)))
			return BitVectorContext.forNumber(
					VlogBitVector.createDefault(false, 7, 0, new int[] { 7, 0 }, false, true, false,
							false, null, null), this);

		if (isNumericType()) {
			if (hasFloatingRange()) {
				return BitVectorContext.forNumberWithType(new VlogRealNumber(0.0), this, this);
			} else {
				return BitVectorContext.forNumberWithType(VlogBitVector.createDefault(true, 31, 0,
						null, false, false, false, false, null, null), this, this);
			}
		} else if (isEnumType()) {
			// number of bits for an enumeration type with N elements can be computed as ceil(log(base 2) of N)
			int maxLength = 32;
			int numModelElements = getEnumNames().size();
			int res;
			boolean multibit = false;
			// The 1-bit STD_ULOGIC is flagged multibit so the enum value is not limited to two
			// states. This must agree with the size chosen in getBitSize.
			if ("STD_ULOGIC".equalsIgnoreCase(getName()) && numModelElements == 9) {
				multibit = true;
				res = 1;
			} else {
				res = (int) StrictMath.ceil(StrictMath.log(numModelElements) / StrictMath.log(2));
			}
			return BitVectorContext.forNumberWithType(new VhdlEnum(this, res, multibit), this, this);
		}

		return null;
	}

	@Override
	public void removeDef(RfDefElement def) {
		super.removeDef(def);
		this.rangeExpression = null;
		this.hasPhysicalUnits = false;
		// Clearing the cache makes getEnumNames reload the literals after the definition changes.
		this.cachedEnumNames = null;
	}
	
	@Override
	public IRfNamedElement xGetMember(String memberName) {
		if (!isEnumType()) {
			return super.xGetMember(memberName);
		}
		
		var enumMap = getEnumNames();
		if (enumMap == null || enumMap.isEmpty()) {
			return null;
		}
		
		return enumMap.get(memberName);
	}
}
