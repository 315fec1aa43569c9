/*
 * RfScalarType models a scalar type: it looks up its enum literals through the enclosing scope,
 * keeps its range as an operator expression, and derives bit widths and bit-vector contexts for
 * evaluation. getBitSize and getDataTypeBitVectorContext test the same cases in the same order:
 * the standard CHARACTER type, then numeric types, then enum types. For numeric types,
 * hasFloatingRange chooses between real and integer handling. getEnumNames caches the scope's
 * literal map, and removeDef clears that cache together with the range and the physical-units
 * flag. Range bounds are read only from literal operands, optionally wrapped in one unary
 * operator.
 */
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

public class RfScalarType extends RfType
{
	private static final long serialVersionUID = 1L;
	protected IHidOperator rangeExpression;
	protected boolean hasPhysicalUnits;
	/**
	 * Filled lazily by getEnumNames and reset to null by removeDef, so the next call asks the
	 * enclosing scope again; the other enum lookups in this class query the scope directly and
	 * never use it.
	 */
	protected Map<String, IRfNamedElement> cachedEnumNames;
	@Override
	public Collection<? extends IRfNamedElement> getEnumValues(boolean areVhdlEnums)
	{
		// The areVhdlEnums flag is not consulted; the result is the values of the scope's
		// candidate map for this type.
		return getEnclosingScope().getLocalEnumCandidatesByType(this).values();

	}

	@Override
	public IRfNamedElement getEnumItem(String enumItem)
	{
		// A name that maps to something other than an RfEnum yields null, exactly as an unknown
		// name does.
		IRfNamedElement oElement = getEnclosingScope().getLocalEnumCandidatesByType(this).get(enumItem);
		if (oElement instanceof RfEnum)
		{
			RfEnum oEnum = (RfEnum)oElement;
			return oEnum;
		}
		return null;
	}

	@Override
	public IRfNamedElement getEnumValueForOrdinal(int ordinal)
	{
		Collection<? extends IRfNamedElement> enums = getEnclosingScope().getLocalEnumCandidatesByType(this)
				.values();
		// Linear scan in the map's iteration order; the first RfEnum with a matching ordinal wins,
		// non-enum entries are skipped, and null means no match.
		for (Iterator<? extends IRfNamedElement> iter = enums.iterator(); iter.hasNext();)
		{
			IRfNamedElement element = iter.next();
			if (element instanceof RfEnum)
			{
				RfEnum oEnum = (RfEnum)element;
				if (oEnum.getOrdinal() == ordinal)
				{
					return oEnum;
				}
			}
		}
		return null;
	}

	public RfScalarType(String name, TypeKind kind, DataType dataType)
	{
		super(name, kind, dataType);
	}

	@NotNull
	synchronized public Map<String, IRfNamedElement> getEnumNames()
	{
		// The method is synchronized, so the check and the assignment form one step and concurrent
		// first callers fill the cache only once.
		if (cachedEnumNames == null)
		{
			Map<String, IRfNamedElement> result = getEnclosingScope().getLocalEnumCandidatesByType(this);
			cachedEnumNames = result;
		}
		return cachedEnumNames;
	}

	public boolean hasPhysicalUnits()
	{
		return hasPhysicalUnits;
	}

	public void setHasPhysicalUnits(boolean value)
	{
		this.hasPhysicalUnits = value;
	}

	/**
	 * @return true if this type is defined using a floating point range
	 */
	public boolean hasFloatingRange()
	{
		return hasFloatingRange(new HashSet<IRfNamedElement>());
	}

	/**
	 * @param processedSubtypes
	 *            Used to avoid recursive loops
	 */
	public boolean hasFloatingRange(Set<IRfNamedElement> processedSubtypes)
	{
		// Every type visited is added to the set before any recursion, so types whose ranges refer
		// to each other end with false instead of recursing forever.
		if (processedSubtypes.contains(this))
			return false;

		// Only a binary range expression (left bound and right bound) can be floating; physical
		// types are excluded next.
		if (rangeExpression == null
				|| rangeExpression.getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR)
			return false;

		if (hasPhysicalUnits())
			return false;

		processedSubtypes.add(this);

		// A resolved range is floating if its base type is the standard REAL, or if it is a
		// numeric scalar type that is itself floating (checked recursively with the shared set);
		// an unresolved range falls back to testing whether the literal left bound parsed as a
		// Float.
		if (rangeExpression.isOperatorResolved())
		{
			// if range expression is resolved then check if its type is real
			ISDataType dType = SDataUtils.getDataType(rangeExpression.getOperatorResolvedType());
			IRfNamedElement type = STransformer.INSTANCE.getBaseType(dType.getType(), false);

			if (type.equals(getRfProject().getStandardType(IRfVhdlTypeElement.VhdlStdType.REAL)))
				return true;

			if (type instanceof RfScalarType && ((RfScalarType)type).isNumericType()
					&& ((RfScalarType)type).hasFloatingRange(processedSubtypes))
				return true;

		}
		else
		{
			Number lrange = getLeftRangeBound();

			if (lrange instanceof Float)
				return true;
		}

		return false;
	}

	public void setRange(IHidOperator rangeExpression)
	{
		this.rangeExpression = rangeExpression;
	}

	public IHidOperator getRangeExpression()
	{
		return rangeExpression;
	}

	/**
	 * This works only for literal range
	 */
	public Number getLeftRangeBound()
	{
		if (rangeExpression == null)
			return null;

		// One unary operator around the bound is unwrapped and its operand is parsed; any bound
		// that is not an implicit literal gives null.
		IHidObject left = rangeExpression.getLHValue();
		if (HidUtils.isOperator(left)
				&& ((HidOperator)left).getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR)
			left = ((HidOperator)left).getLHValue();

		return HidUtils.isHidImplicit(left) ? ((HidImplicit)left).parseNumberValue() : null;
	}

	/**
	 * @return null for attribute & qualified names
	 */
	public Number getRightRangeBound()
	{
		if (rangeExpression == null)
			return null;

		ListContainer<IHidObject> rhValues = rangeExpression.getRHValues();

		// A literal right bound exists only when there is exactly one right-hand value; null,
		// empty or multiple values give null.
		if (rhValues == null || rhValues.size() != 1)
			return null;

		IHidObject right = rhValues.get(0);
		if (HidUtils.isOperator(right)
				&& ((HidOperator)right).getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR)
			right = ((HidOperator)right).getLHValue();

		return HidUtils.isHidImplicit(right) ? ((HidImplicit)right).parseNumberValue() : null;
	}

	@Override
	public int getBitSize()
	{
		RfProject fileContext = getRfProject();

		// -2 is returned when there is no project or the type is neither CHARACTER, numeric nor
		// enum.
		if (fileContext == null)
			return -2;

		if (this.equals(fileContext.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER)))
			return 8;

		if (isNumericType())
		{
			if (hasFloatingRange())
				return 64;
			else
				return 32;
		}

		if (isEnumType())
		{
			int size = 32;
			Map<String, IRfNamedElement> enumCandidates = getEnumNames();
			int enumSize = enumCandidates.size();

			// A STD_ULOGIC type with 9 literals takes 1 bit; other enums take ceil(log2(n)) bits,
			// e.g. 5 literals give ceil(2.32) = 3, and a single literal gives 0.
			if ("STD_ULOGIC".equalsIgnoreCase(getName()) && enumSize == 9)
			{
				size = 1;
			}
			else
				size = (int)StrictMath.ceil(StrictMath.log(enumSize) / StrictMath.log(2.0));

			return size;
		}

		return -2;
	}

	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator evaluator, boolean useNetBit,
			ElementPath cPath, ELManager etManager)
	{
		RfProject fileContext = getRfProject();

		if (fileContext == null)
			return null;

		if (this.equals(fileContext.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER)))
		{
			// The CHARACTER vector spans 7 downto 0, eight bits, matching getBitSize.
			int bounds[] = new int[2];
			bounds[0] = 7;

			return BitVectorContext.create(
					VlogBitVector.createDefault(false, 7, 0, bounds, false, true, false, false, null, null), this);
		}
		else
		if (isNumericType())
		{
			// Floating types get a real value of 0.0, while other numeric types get a signed
			// vector spanning 31 downto 0, in line with the 64 and 32 that getBitSize returns.
			if (hasFloatingRange())
			{
				return BitVectorContext.createWithOwner(new VlogRealNumber(0.0), this, this);
			}
			else
			{
				return BitVectorContext.createWithOwner(
						VlogBitVector.createDefault(true, 31, 0, null, false, false, false, false, null, null), this, this);
			}
		}
		else
		if (isEnumType())
		{
			int size = 32;
			boolean is9ValEnum = false;
			Map<String, IRfNamedElement> elements = getEnumNames();
			int enumSize = elements.size();

			// The same width rule as getBitSize applies; the nine-value case is also flagged to
			// VhdlEnum.
			if ("STD_ULOGIC".equalsIgnoreCase(getName()) && enumSize == 9)
			{
				size = 1;
				is9ValEnum = true;
			}
			else
			{
				size = (int)StrictMath.ceil(StrictMath.log(enumSize) / StrictMath.log(2.0));
			}

			return BitVectorContext.createWithOwner(new VhdlEnum(this, size, is9ValEnum), this, this);
		}

		// null plays the role that -2 plays in getBitSize.
		return null;
	}

	@Override
	public void removeDef(RfDefElement def)
	{
		super.removeDef(def);
		// Cached and derived state is dropped along with the definition so it is rebuilt from the
		// next definition.
		this.rangeExpression = null;
		this.hasPhysicalUnits = false;
		this.cachedEnumNames = null;
	}

	@Override
	public IRfNamedElement xGetMember(String childName)
	{
		// Only enum types resolve members as their own literals, through the cached map; other
		// types defer to the superclass.
		if (!isEnumType())
			return super.xGetMember(childName);

		Map<String, IRfNamedElement> enums = getEnumNames();
		return (enums == null || enums.isEmpty()) ? null : enums.get(childName);
	}
}
