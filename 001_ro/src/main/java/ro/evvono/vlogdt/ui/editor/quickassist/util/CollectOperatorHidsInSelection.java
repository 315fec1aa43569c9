/*
 * Collects the operator hids that fall inside one selection of the code at selectionPath, and
 * notes whether any of them is a delay or event control. Callers create it with the selection
 * bounds, call setParserPath, let the visit pass each operator to collectOperator, and then read
 * getOperators and hasTimingControl.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class CollectOperatorHidsInSelection implements IHidVisitor
{
	protected IHidHolder holder; 
	protected ParserPath parserPath;
	protected ParserPath selectionPath;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Insertion-ordered and holding each operator once; getOperators returns this set itself, not
	 * a copy.
	 */
	private Set<RfHidOperator> operators = new LinkedHashSet<RfHidOperator>();
	/**
	 * Once set to true it stays true, since nothing here resets it.
	 */
	private boolean hasTimingControl = false;

	public CollectOperatorHidsInSelection(ParserPath selectionPath, int selectionStart, int selectionEnd)
	{
		super();
		this.selectionPath = selectionPath;
		setSelectionStart(selectionStart);
		setSelectionEnd(selectionEnd);
	}

	public boolean collectOperator(RfHidOperator operator) {
		
		// Operators from any other parser path are ignored; parserPath is null until setParserPath
		// runs, so it must be called first.
		if (!parserPath.equals(selectionPath))
			return false;
		
		// The range test is left to DVTQuickFixUtil, with both selection bounds passed as given.
		if (DVTQuickFixUtil.isOperatorInRange(operator, selectionStart, selectionEnd))
		{
			operators.add(operator);
			// Either qualifier marks the selection as holding timing control; the operator is
			// collected in both cases.
			if (operator
					.hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL) ||
				operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL))
			{
				hasTimingControl = true;
			}
		}
		
		// Returns true for in-range and out-of-range operators alike on the matching path.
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

	public boolean hasTimingControl()
	{
		return hasTimingControl;
	}

	public void setSelectionEnd(int selectionEnd)
	{
		this.selectionEnd = selectionEnd;
	}

	public void setSelectionStart(int selectionStart)
	{
		this.selectionStart = selectionStart;
	}

	public Set<RfHidOperator> getOperators()
	{
		return operators;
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
