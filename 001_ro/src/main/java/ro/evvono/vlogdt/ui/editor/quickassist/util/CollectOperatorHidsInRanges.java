/*
 * Collects operator hids that fall in any of a list of ranges, then checks whether each collected
 * operator lies inside some continuous-assignment operator among them. setRanges supplies the
 * ranges, and setParserPath supplies the path of the visited code through the IHidVisitor
 * contract; both must run before visit, which hands each operator to collectOperator. allCovered
 * then reads the result.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class CollectOperatorHidsInRanges implements IHidVisitor
{
	protected IHidHolder holder; 
	protected ParserPath parserPath;
	private int rangeStart;
	private int rangeEnd;
	/**
	 * Starts empty, so no operator is collected until setRanges is called.
	 */
	private List<Position> ranges;
	/**
	 * Open boundary and span of each collected continuous-assign operator; an operator matched by
	 * two ranges adds its span twice.
	 */
	private List<Position> continuousRanges;
	private Set<RfHidOperator> operators = new LinkedHashSet<RfHidOperator>();
	private ParserPath selectionPath; 

	public CollectOperatorHidsInRanges(int rangeStart, int rangeEnd, ParserPath selectionPath)
	{
		ranges = new ArrayList<Position>();
		continuousRanges = new ArrayList<Position>();
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.selectionPath = selectionPath;
	}

	public boolean collectOperator(RfHidOperator operator)
	{
		// An operator that encloses the whole range from rangeStart to rangeEnd is not collected,
		// and the call returns false.
		if (rangeStart >= operator.getOpenBoundary() && rangeEnd <= operator.getCloseBoundary())
			return false;

		// parserPath is null until setParserPath runs, so it must be set before any operator is
		// visited.
		if (!parserPath.equals(selectionPath))
			return false;
		
		for (Position position : ranges)
		{
			// Each range is tested inclusively, from offset to offset + length - 1; for example,
			// offset 10 with length 5 covers 10 through 14.
			if (DVTQuickFixUtil.isOperatorInRange(operator, position.getOffset(), position
					.getOffset()
					+ position.getLength() - 1))
			{
				operators.add(operator);
				if (operator
						.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN))
					continuousRanges.add(new DVTPosition(operator
							.getOpenBoundary(), operator.getCloseBoundary()
							- operator.getOpenBoundary()));
			}
		}
		return true;
	}

	public boolean allCovered()
	{
		// Collected operators with no continuous-assign span cannot be covered; when nothing was
		// collected, the method returns true.
		if (continuousRanges.isEmpty() && operators.size() != 0)
			return false;

		for (RfHidOperator operator : operators)
		{
			boolean found = false;
			for (Position position : continuousRanges)
			{
				// The span is close - open, so offset + length equals the continuous operator's
				// close boundary, and an operator with exactly those boundaries counts as covered,
				// the continuous operator itself included.
				if (operator.getOpenBoundary() >= position.getOffset()
						&& operator.getCloseBoundary() <= position.getOffset()
								+ position.getLength())
				{
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#getType()
	 */
	@Override
	public Class<RfHidOperator> getType()
	{
		return RfHidOperator.class;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#setHolder(ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder)
	 */
	@Override
	public void setHolder(IHidHolder holder)
	{
		this.holder = holder;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#setParserPath(ro.evvono.dvt.model.reflection.ParserPath)
	 */
	@Override
	public void setParserPath(ParserPath parserPath)
	{
		this.parserPath = parserPath;
	}

	public void setRanges(List<Position> ranges)
	{
		this.ranges = ranges;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#visit(ro.evvono
	 * .dvt.model.reflection.semantic.extension.IHidObject)
	 */
	@Override
	public boolean visit(IHidObject hidObject)
	{
		return collectOperator((RfHidOperator) hidObject);
	}

}
