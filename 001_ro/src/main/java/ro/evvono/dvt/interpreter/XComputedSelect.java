/*
 * Represents an index or range select as one or two evaluated numbers, plus flags for the +: and
 * -: part-select forms taken from the source operator. getBounds turns the members into a bound
 * pair. intersect and subtract turn both selects into left and right bounds running the same way,
 * then combine them into new selects of 32-bit numbers. They return null when the result is empty,
 * when the bounds run in different directions, or when an exception is logged. toStandIn, toString
 * and describe render the select back as an object or as text.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;

public class XComputedSelect implements ListContainer
{

	/**
	 * The operator this select came from, or null for selects built here; toStandIn fills it on
	 * first use.
	 */
	private IHidObject source;
	/**
	 * One value for a single index, or two for a range: left and right for a plain range, or start
	 * and width for +: and -: forms.
	 */
	public IELParamValue[] values;

	/**
	 * Both flags are false for selects built here, because their source is null.
	 */
	public boolean plusIndex;
	public boolean minusIndex;

	public XComputedSelect(IHidObject source)
	{
		this.source = source;
		this.plusIndex = source instanceof IHidOperator && ((IHidOperator)source).isPlusIndexPartSelect();
		this.minusIndex = source instanceof IHidOperator && ((IHidOperator)source).isMinusIndexPartSelect();
	}

	public XComputedSelect(IHidObject source, IELParamValue... values)
	{
		this(source);
		this.values = values;
	}

	/**
	 * Values must not be empty. Example: a +: select with values 4 and 3 gives {4, 6} left to
	 * right and {6, 4} otherwise, and a -: select with the same values gives {2, 4} or {4, 2};
	 * plain ranges come back as given.
	 */
	public int[] getBounds(boolean isLeftToRight)
	{
		if(values.length <= 1)
			return new int[] { values[0].getIntValue() };

		int leftMember = values[0].getIntValue();
		int rightMember = values[1].getIntValue();

		if(plusIndex)
		{
			if(isLeftToRight)
			{
				int leftBound = leftMember;
				int rightBound = leftMember + rightMember - 1;

				return new int[] { leftBound, rightBound };
			}
			else
			{

				int leftBound = leftMember + rightMember - 1;
				int rightBound = leftMember;

				return new int[] { leftBound, rightBound };
			}

		}
		else if(minusIndex)
		{
			if(isLeftToRight)
			{
				int leftBound = leftMember - rightMember + 1;
				int rightBound = leftMember;

				return new int[] { leftBound, rightBound };
			}
			else
			{
				int leftBound = leftMember;
				int rightBound = leftMember - rightMember + 1;

				return new int[] { leftBound, rightBound };
			}
		}
		else
		{
			int leftBound = leftMember;
			int rightBound = rightMember;

			return new int[] { leftBound, rightBound };
		}
	}

	/**
	 * Two single indexes intersect only when they are equal, and then this select is returned.
	 * Otherwise both sides are turned into bounds that must run the same way, and the overlap is
	 * returned as a new select.
	 */
	public XComputedSelect intersect(XComputedSelect other)
	{

		try
		{
			// Not a range or member select
			if(values.length == 1 && other.values.length == 1)
			{
				if(values[0].getIntValue() == other.values[0].getIntValue())
					return this;
				else
					return null;
			}

			boolean l_plusIndexSelect = plusIndex;
			boolean l_minusIndexSelect = minusIndex;
			boolean r_plusIndexSelect = other.plusIndex;
			boolean r_minusIndexSelect = other.minusIndex;
			// reverseBound becomes true when a plain two-value range is ascending (left < right),
			// and it then lays out the +: and -: bounds ascending too, so they can be compared
			// with that range.
			boolean reverseBound = false;

			int l_leftMember = values[0].getIntValue();
			// A single index is treated as the range index:index.
			int l_rightMember = values.length == 1 ? l_leftMember : values[1].getIntValue();
			if(values.length == 1 || l_plusIndexSelect || l_minusIndexSelect)
				reverseBound = false;
			else
				reverseBound = l_leftMember < l_rightMember;

			int r_leftMember = other.values[0].getIntValue();
			int r_rightMember = other.values.length == 1 ? r_leftMember : other.values[1].getIntValue();
			if(values.length == 1 || r_plusIndexSelect || r_minusIndexSelect)
				;
			else
				reverseBound |= r_leftMember < r_rightMember;

			int l_leftBound, l_rightBound, r_leftBound, r_rightBound;

			if(l_plusIndexSelect)
			{
				if(reverseBound)
				{
					l_leftBound = l_leftMember;
					l_rightBound = l_leftMember + l_rightMember - 1;
				}
				else
				{
					l_leftBound = l_leftMember + l_rightMember - 1;
					l_rightBound = l_leftMember;
				}
			}
			else if(l_minusIndexSelect)
			{
				if(reverseBound)
				{
					l_leftBound = l_leftMember;
					l_rightBound = l_leftMember - l_rightMember + 1;
				}
				else
				{
					l_leftBound = l_leftMember - l_rightMember + 1;
					l_rightBound = l_leftMember;
				}
			}
			else
			{
				l_leftBound = l_leftMember;
				l_rightBound = l_rightMember;
			}

			if(r_plusIndexSelect)
			{
				if(reverseBound)
				{
					r_leftBound = r_leftMember;
					r_rightBound = r_leftMember + r_rightMember - 1;
				}
				else
				{
					r_leftBound = r_leftMember + r_rightMember - 1;
					r_rightBound = r_leftMember;
				}

			}
			else if(r_minusIndexSelect)
			{
				if(reverseBound)
				{
					r_leftBound = r_leftMember;
					r_rightBound = r_leftMember - r_rightMember + 1;
				}
				else
				{
					r_leftBound = r_leftMember - r_rightMember + 1;
					r_rightBound = r_leftMember;
				}
			}
			else
			{
				r_leftBound = r_leftMember;
				r_rightBound = r_rightMember;
			}

			int minLeft = 0;
			int maxRight = 0;
			// Descending example: 7:2 and 5:0 give minLeft 5 and maxRight 2, so the result is 5:2,
			// while 3:0 and 7:5 give 3 < 5 and no overlap.
			if(l_leftBound >= l_rightBound && r_leftBound >= r_rightBound)
			{
				minLeft = Math.min(l_leftBound, r_leftBound);
				maxRight = Math.max(l_rightBound, r_rightBound);

				if(minLeft < maxRight)
					return null;
				else
					return new XComputedSelect(null,
							ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(minLeft))),
							ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(maxRight))));

			}
			else if(l_leftBound <= l_rightBound && r_leftBound <= r_rightBound)
			{
				// ascending ranges: the intersection runs from the larger left bound to the smaller right bound
				minLeft = Math.max(l_leftBound, r_leftBound);
				maxRight = Math.min(l_rightBound, r_rightBound);

				// Example: 0:3 and 2:6 give 2:3.
				if(maxRight < minLeft)
					return null;
				else
					return new XComputedSelect(null,
							ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(minLeft))),
							ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(maxRight))));
			}
			else
			{
				// Ranges running in different directions are not combined.
				return null;
			}
		}
		catch(Exception e)
		{
			// Any exception while reading or combining the values is logged and reported as null,
			// the same as an empty intersection.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Returns the parts of this select not covered by other, as one or two selects; null means
	 * nothing remains or the directions differ. Bounds are laid out exactly as in intersect.
	 */
	public XComputedSelect[] subtract(XComputedSelect other)
	{

		try
		{
			// Not a range or member select
			if(values.length == 1 && other.values.length == 1)
			{
				// Two different single indexes leave this index unchanged, returned as the range
				// i:i.
				if(values[0].getIntValue() == other.values[0].getIntValue())
					return null;
				else
					return new XComputedSelect[] { new XComputedSelect(null,
							ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(values[0].getIntValue()))),
							ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(values[0].getIntValue())))) };
			}

			boolean l_plusIndexSelect = plusIndex;
			boolean l_minusIndexSelect = minusIndex;
			boolean r_plusIndexSelect = other.plusIndex;
			boolean r_minusIndexSelect = other.minusIndex;
			boolean reverseBound = false;

			int l_leftMember = values[0].getIntValue();
			int l_rightMember = values.length == 1 ? l_leftMember : values[1].getIntValue();
			if(values.length == 1 || l_plusIndexSelect || l_minusIndexSelect)
				reverseBound = false;
			else
				reverseBound = l_leftMember < l_rightMember;

			int r_leftMember = other.values[0].getIntValue();
			int r_rightMember = other.values.length == 1 ? r_leftMember : other.values[1].getIntValue();
			if(values.length == 1 || r_plusIndexSelect || r_minusIndexSelect)
				;
			else
				reverseBound |= r_leftMember < r_rightMember;

			int l_leftBound, l_rightBound, r_leftBound, r_rightBound;

			if(l_plusIndexSelect)
			{
				if(reverseBound)
				{
					l_leftBound = l_leftMember;
					l_rightBound = l_leftMember + l_rightMember - 1;
				}
				else
				{
					l_leftBound = l_leftMember + l_rightMember - 1;
					l_rightBound = l_leftMember;
				}
			}
			else if(l_minusIndexSelect)
			{
				if(reverseBound)
				{
					l_leftBound = l_leftMember;
					l_rightBound = l_leftMember - l_rightMember + 1;
				}
				else
				{
					l_leftBound = l_leftMember - l_rightMember + 1;
					l_rightBound = l_leftMember;
				}
			}
			else
			{
				l_leftBound = l_leftMember;
				l_rightBound = l_rightMember;
			}

			if(r_plusIndexSelect)
			{
				if(reverseBound)
				{
					r_leftBound = r_leftMember;
					r_rightBound = r_leftMember + r_rightMember - 1;
				}
				else
				{
					r_leftBound = r_leftMember + r_rightMember - 1;
					r_rightBound = r_leftMember;
				}

			}
			else if(r_minusIndexSelect)
			{
				if(reverseBound)
				{
					r_leftBound = r_leftMember;
					r_rightBound = r_leftMember - r_rightMember + 1;
				}
				else
				{
					r_leftBound = r_leftMember - r_rightMember + 1;
					r_rightBound = r_leftMember;
				}
			}
			else
			{
				r_leftBound = r_leftMember;
				r_rightBound = r_rightMember;
			}

			// Descending examples with this = 7:0: removing 5:2 leaves 7:6 and 1:0, removing 3:0
			// leaves 7:4, and removing 9:4 leaves 3:0.
			if(l_leftBound >= l_rightBound && r_leftBound >= r_rightBound)
			{

				if(r_leftBound >= l_leftBound && r_rightBound <= l_rightBound)
				{
					return null;
				}
				else if(r_leftBound >= l_leftBound)
				{
					return new XComputedSelect[]
					{ ofRange(Math.min(r_rightBound - 1, l_leftBound), Math.min(r_rightBound - 1, l_rightBound)) };
				}
				else if(r_rightBound <= l_rightBound)
				{
					return new XComputedSelect[]
					{ ofRange(l_leftBound, Math.max(r_leftBound + 1, l_rightBound)) };
				}
				else
				{
					return new XComputedSelect[]
					{ ofRange(l_leftBound, r_leftBound + 1), ofRange(r_rightBound - 1, l_rightBound) };
				}
			}

			else if(l_leftBound <= l_rightBound && r_leftBound <= r_rightBound)
			{
				// Ascending example with this = 0:7: removing 2:5 leaves 0:1 and 6:7, and removing
				// 0:3 leaves 4:7.
				if(r_leftBound <= l_leftBound && r_rightBound >= l_rightBound)
				{
					return null;
				}
				else if(r_leftBound <= l_leftBound)
				{
					return new XComputedSelect[]
					{ ofRange(Math.max(r_rightBound + 1, l_leftBound), l_rightBound) };
				}
				else if(r_rightBound >= l_rightBound)
				{
					return new XComputedSelect[]
					{ ofRange(l_leftBound, Math.min(l_rightBound, r_leftBound - 1)) };
				}
				else
				{
					return new XComputedSelect[]
					{ ofRange(l_leftBound, r_leftBound - 1), ofRange(r_rightBound + 1, l_rightBound) };
				}
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Equal bounds collapse to a one-value select, so a one-bit remainder is stored as a single
	 * index.
	 */
	private XComputedSelect ofRange(int left, int right)
	{
		if(left == right)
			return new XComputedSelect(null, ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(left))));
		else
			return new XComputedSelect(null, ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(left))),
					ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(right))));
	}

	/**
	 * Returns source, or builds an implicit object from the values and caches it in source: one
	 * value becomes a number implicit, two become the text left:right with no type. Returns null
	 * when there are no values.
	 */
	public IHidObject toStandIn()
	{
		if(source != null)
			return source;

		if(values == null)
			return null;

		if(values.length == 1)
		{
			source = HidUtils.makeStandInImplicit(DVTStringUtil.concat(values[0].toDisplayString(null, 10, false, false)),
					IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);

		}
		else
			source = HidUtils.makeStandInImplicit(DVTStringUtil.concat(values[0].toDisplayString(null, 10, false, false), ":", values[1].toDisplayString(null, 10, false, false)),
					IHidImplicitConstants.ImplicitType.NO_TYPE.id);

		return source;
	}

	/**
	 * A +: select prints as [start+width-1: start] and a -: select as [start: start-width+1], so
	 * values 4 and 3 print as [6: 4] and [4: 2]. A plain range prints as [i] when both ends match,
	 * and otherwise as left:right without brackets.
	 */
	@Override
	public String toString()
	{
		if(values == null)
		{
			return DVTStringUtil.concat(source);
		}

		if(values.length == 1)
		{
			return values[0].toDisplayString(null, 10, false, false).toString();
		}
		else
		{
			IELParamValue l_start = values[0];
			IELParamValue l_end = values[1];

			int start = l_start.getIntValue();
			int end = l_end.getIntValue();

			if(plusIndex)
			{
				return DVTStringUtil.concat("[", Integer.valueOf(start + end - 1), ": ", Integer.valueOf(start), "]");

			}
			else if(minusIndex)
			{
				return DVTStringUtil.concat("[", Integer.valueOf(start), ": ", Integer.valueOf(start - end + 1), "]");
			}
			else
			{
				if(start == end)
					return DVTStringUtil.concat("[", Integer.valueOf(start), "]");
				else
					return DVTStringUtil.concat(Integer.valueOf(start), ":", Integer.valueOf(end));
			}
		}
	}

	/**
	 * Unlike toString, this prints the raw members without resolving +: or -: widths, so a +:
	 * select with values 4 and 3 shows as 4:3.
	 */
	public String describe()
	{
		if(values == null)
		{
			return HidUtils.toNiceString(source);
		}

		if(values.length == 1)
		{
			return values[0].toRadixString(10);
		}
		else
		{
			return DVTStringUtil.concat(values[0].toDisplayString(null, 10, false, false), ":", values[1].toDisplayString(null, 10, false, false));
		}
	}

	public XComputedSelect self()
	{
		return this;
	}

	/**
	 * ListContainer's internalThis is answered with this select itself, through self.
	 */
	@Override
	public Object internalThis()
	{
		return self();
	}
}
