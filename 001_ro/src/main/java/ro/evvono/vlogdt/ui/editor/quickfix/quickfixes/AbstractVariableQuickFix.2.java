package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public abstract class AbstractVariableQuickFix extends BaseAbstractQuickFix
{

	protected AbstractVariableQuickFix(final IMarker marker, final ITextViewer viewer)
	{
		super(marker, viewer);
	}


	/**
	 * Derives the port direction of the named variable from how it is used in the node's Hid
	 * operators: "IN" when it is only read, "OUT" when only written, "INOUT" when both or when it
	 * appears in an alias operator. Falls back to "IN" when there are no operators or no usage.
	 */
	public String getPortDirection(RfNamedElement node, String variable)
	{
		// A null operator list means no usage, so the variable is treated as an input.
		List hidOperators = node.getHidOperators(DVTQuickFixUtil.OPERATOR_FILTER, false, false);
		if(hidOperators == null)
			return "IN";

		String direction = null;
		Iterator it = hidOperators.iterator();
		while(it.hasNext())
		{
			IHidOperator op = (IHidOperator) it.next();
			Collection lhs = op.getLHHids(DVTQuickFixUtil.HID_FILTER);
			Collection rhs = op.getRHHids(DVTQuickFixUtil.HID_FILTER);

			// An alias links both sides, so any match inside an alias operator makes the variable
			// "INOUT" at once.
			boolean isAlias = op.hasOccurrence(HidOperatorQualifier.IS_ALIAS);

			Iterator it2 = lhs.iterator();
			while(it2.hasNext())
			{
				IHid hid = (IHid) it2.next();

				if(hid.getName().equals(variable))
				{
					if(isAlias)
						return "INOUT";
					// the left side of an assignment is written, otherwise it is read
					if((op instanceof IRfHidOperatorLayer && ((IRfHidOperatorLayer) op).isAssignment()))
					{
						// Written after having been read earlier becomes "INOUT"; otherwise "OUT".
						// For example, a read then an assignment to the same name ends as "INOUT".
						direction = "IN".equals(direction) ? "INOUT" : "OUT";
					}
					else
					{
						direction = "OUT".equals(direction) ? "INOUT" : "IN";
					}
					// "INOUT" cannot change any further, so the scan stops early.
					if("INOUT".equals(direction))
						return direction;
				}
			}
			it2 = rhs.iterator();
			while(it2.hasNext())
			{
				IHid hid = (IHid) it2.next();

				if(hid.getName().equals(variable))
				{
					if(isAlias)
						return "INOUT";
					// A right-hand side occurrence is always a read, whatever the operator kind.
					direction = "OUT".equals(direction) ? "INOUT" : "IN";
					if("INOUT".equals(direction))
						return direction;
				}
			}
		}
		if(direction == null)
			return "IN";
		return direction;
	}


	/**
	 * Result of getOffsetInfo: offsets holds {min, max} of the matching occurrences, and
	 * loopExpression tells whether any of them sits in a loop expression.
	 */
	static class DeclareVariableOffsetInfo
	{
		int[] offsets;
		boolean loopExpression;


		public DeclareVariableOffsetInfo(int[] offsets, boolean loopExpression)
		{
			this.offsets = offsets;
			this.loopExpression = loopExpression;
		}


		public int[] getOffsets()
		{
			return offsets;
		}


		public boolean isLoopExpression()
		{
			return loopExpression;
		}

	}


	/**
	 * Resolves the definition's element before visiting it, so the offsets come from the resolved
	 * node. When nothing matches, both offsets stay at the quick fix offset.
	 */
	public DeclareVariableOffsetInfo getOffsetInfo(RfDefElement def, String varName)
	{
		RfNamedElement node = def.getNamedElement();
		RfNamedElement newNode = VlogQuickFixUtil.getInstance().resolveElement(node);
		OffsetOperatorVisitor visitor = new OffsetOperatorVisitor(varName);
		newNode.visitHidObject(null, visitor);
		return new DeclareVariableOffsetInfo(visitor.getOffsets(), visitor.isLoopExpression());
	}


	/**
	 * Visitor implementation that computes the minimum and maximum offsets of
	 * the unresolved occurrences of the given name on either side of the Hid
	 * operators, and whether any of them is part of a loop expression.
	 *
	 */
	public class OffsetOperatorVisitor implements IHidVisitor
	{

		private String name;
		// minOffset: the minimum offset of the matching unresolved hids from
		// the left and right side of the operators
		// maxOffset: the maximum offset of the matching unresolved hids from
		// the left and right side of the operators
		private int minOffset, maxOffset;
		private boolean loopExpression;


		public OffsetOperatorVisitor(String name)
		{
			// Both bounds start at the marker offset, so the range always contains it. For
			// example, marker 100 and occurrences at 80 and 120 give {80, 120}.
			this.minOffset = AbstractVariableQuickFix.this.offset;
			this.maxOffset = AbstractVariableQuickFix.this.offset;
			this.name = name;
		}


		public boolean isLoopExpression()
		{
			return loopExpression;
		}


		public boolean visitOperator(HidOperator operator)
		{
			Set lhs = operator.getLHHids(DVTQuickFixUtil.HID_FILTER);
			Set rhs = operator.getRHHids(DVTQuickFixUtil.HID_FILTER);

			for(Iterator iter = lhs.iterator(); iter.hasNext();)
			{
				IHid hid = (IHid) iter.next();
				// Only unresolved RfHid occurrences with exactly this name count; hids already
				// bound to an element are skipped.
				if(!(hid instanceof RfHid) || !hid.getName().equals(name))
					continue;
				if(hid.getElement() != null)
					continue;

				minOffset = minOffsetOf(hid.getOccurrence(), minOffset);
				maxOffset = maxOffsetOf(hid.getOccurrence(), maxOffset);

				if(operator.hasOccurrence(HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER))
					loopExpression = true;
			}

			// Same rules as the left-hand side loop; a variable counts whichever side it appears
			// on.
			for(Iterator iter = rhs.iterator(); iter.hasNext();)
			{
				IHid hid = (IHid) iter.next();
				if(!(hid instanceof RfHid) || !hid.getName().equals(name))
					continue;
				if(hid.getElement() != null)
					continue;

				minOffset = minOffsetOf(hid.getOccurrence(), minOffset);
				maxOffset = maxOffsetOf(hid.getOccurrence(), maxOffset);

				if(operator.hasOccurrence(HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER))
					loopExpression = true;
			}

			return true;
		}


		/**
		 * Computes the minimum between the given offset and the occurrence
		 * offset (the offset outside the macro for macro occurrences).
		 * 
		 * @param occurrence
		 *            the occurrence
		 * @param min
		 *            the global minimum offset
		 * @return the new minimum offset
		 */
		private int minOffsetOf(HidOccurrence occurrence, int min)
		{
			if(occurrence == null)
				return min;
			int newMinOffset = min;
			// Positive virtual offset means the occurrence is inside a macro expansion, so the
			// offset outside the macro is used. A negative virtual offset means the plain offset
			// is used. A virtual offset of exactly zero leaves the bound unchanged.
			if(occurrence.getVirtualOffset() > 0 && occurrence.getOffsetOutsideMacro() < newMinOffset)
				newMinOffset = occurrence.getOffsetOutsideMacro();
			if(occurrence.getVirtualOffset() < 0 && occurrence.getOffset() < newMinOffset)
				newMinOffset = occurrence.getOffset();

			return newMinOffset;
		}


		/**
		 * Computes the maximum between the given offset and the occurrence
		 * offset (the offset outside the macro for macro occurrences).
		 * 
		 * @param occurrence
		 *            the occurrence
		 * @param max
		 *            the global maximum offset
		 * @return the new maximum offset
		 */
		private int maxOffsetOf(HidOccurrence occurrence, int max)
		{
			if(occurrence == null)
				return max;
			int newMaxOffset = max;
			if(occurrence.getVirtualOffset() > 0 && occurrence.getOffsetOutsideMacro() > newMaxOffset)
				newMaxOffset = occurrence.getOffsetOutsideMacro();
			if(occurrence.getVirtualOffset() < 0 && occurrence.getOffset() > newMaxOffset)
				newMaxOffset = occurrence.getOffset();

			return newMaxOffset;
		}

		@Override
		public void setHolder(IHidHolder holder)
		{
		}

		@Override
		public void setParserPath(ParserPath parserPath)
		{
		}


		@Override
		public Class<HidOperator> getType()
		{
			// Restricts the visit to HidOperator objects, which is what makes the cast in visit
			// hold.
			return HidOperator.class;
		}

		public int[] getOffsets()
		{
			// Index 0 is the minimum and index 1 the maximum.
			return new int[] { minOffset, maxOffset };
		}


		@Override
		public boolean visit(IHidObject iHidObject)
		{
			return visitOperator((HidOperator) iHidObject);
		}

	}

}
