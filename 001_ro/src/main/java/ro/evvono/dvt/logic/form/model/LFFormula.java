/*
 * Models logic formulas as a small tree: atomic leaves wrapping a HID object, AND nodes over a
 * list of operands, NOT nodes over one operand, and two shared constants for empty and filtered
 * results. Formulas are combined through and, negate and implies, and collectHids walks the tree
 * recursively so that only atomic leaves add flattened HIDs. Navigation info is fixed on a leaf at
 * creation, taken from the last operand of an AND, or set on a NOT. toString picks VHDL words or
 * symbolic operators from that info's language.
 */
package ro.evvono.dvt.logic.form.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public abstract class LFFormula implements ILFFormula, ILFMarkerHolder
{

	public static final LFFormula atomic( IHidObject hidObject, GoToInfo goToInfo )
	{
		// Both values are required because the leaf stores them in final fields and AND and NOT
		// nodes read their navigation info from the leaves.
		Objects.requireNonNull( hidObject );
		Objects.requireNonNull( goToInfo );
		return new LFAtomicFormula( hidObject, goToInfo );
	}

	/** Constructs the conjunction of this formula and the other formulas.*/
	public LFFormula and( LFFormula... other )
	{
		// The array itself must not be null, but null entries in it are dropped by the
		// constructor, so a.and(b, null) yields an AND of a and b.
		Objects.requireNonNull( other );
		return new LFAndFormula( this, other );
	}

	public LFFormula negate()
	{
		// Negating a NOT unwraps it, so a double negation gives back the original operand and any
		// goToInfo set on the NOT node is lost.
		if( this instanceof LFNotFormula )
		{
			return ( (LFNotFormula) this ).getOperand();
		}

		// The two constants have no operand, so they are their own negation; they are matched by
		// identity.
		if( this == EMPTY_FORMULA )
		{
			return EMPTY_FORMULA;
		}

		if( this == FILTERED_FORMULA )
		{
			return FILTERED_FORMULA;
		}

		return new LFNotFormula( this );
	}

	public LFProgram.LFImplication implies( LFProgram rhsFormula )
	{
		return LFProgram.createImplication( this, rhsFormula );
	}

	/**
	 * The base version adds nothing, which is what the EMPTY and FILTERED constants rely on.
	 */
	public void collectHids( Collection<IHid> hids, Set<HidFlatteningOption> hidFlatteningOptions )
	{
		// Does nothing. To be overridden in sub-classes.
	}

	/**
	 * Ignored by every kind except LFNotFormula, so atomic leaves keep the goToInfo given at
	 * creation.
	 */
	public void setGoToInfo( GoToInfo goToInfo )
	{
		// Does nothing. To be overridden in sub-classes.
	}

	public static class LFAtomicFormula extends LFFormula
	{

		private final IHidObject hidObject;
		private final GoToInfo goToInfo;

		private LFAtomicFormula( IHidObject hidObject, GoToInfo goToInfo )
		{
			this.hidObject = hidObject;
			this.goToInfo = goToInfo;
		}

		@Override
		public void collectHids( Collection<IHid> hids, Set<HidFlatteningOption> hidFlatteningOptions )
		{
			// Flattening follows the given options, so the same leaf can add different HIDs from
			// one call to the next.
			hids.addAll( HidUtils.flattenToHids( getHidObject(), hidFlatteningOptions ) );
		}

		@Override
		public LFFormulaKind getKind()
		{
			return LFFormulaKind.ATOMIC;
		}

		@Override
		public GoToInfo getGoToInfo()
		{
			return goToInfo;
		}

		public IHidObject getHidObject()
		{
			return hidObject;
		}

		@Override
		public String toString()
		{
			return "(" + LFUtils.describe( hidObject ) + ")";
		}
	}

	public static class LFAndFormula extends LFFormula
	{

		private final List<LFFormula> formulas = new ArrayList<>();

		private LFAndFormula( LFFormula first, LFFormula[] other )
		{
			// The receiver is always stored first, so the list is never empty.
			this.formulas.add( first );
			for( LFFormula formula : other )
			{
				if( formula != null )
				{
					this.formulas.add( formula );
				}
			}
		}

		@Override
		public LFFormulaKind getKind()
		{
			return LFFormulaKind.AND;
		}

		@Override
		public void collectHids( Collection<IHid> hids, Set<HidFlatteningOption> hidFlatteningOptions )
		{
			for( LFFormula formula : formulas )
			{
				formula.collectHids( hids, hidFlatteningOptions );
			}
		}

		@Override
		public GoToInfo getGoToInfo()
		{
			// The list always holds at least one operand, and the last operand's navigation info
			// stands for the whole conjunction.
			return formulas.get( formulas.size() - 1 ).getGoToInfo();
		}

		public List<LFFormula> getFormulas()
		{
			return formulas;
		}

		@Override
		public String toString()
		{
			LanguageKind languageKind = null;

			final GoToInfo goToInfo = getGoToInfo();
			if( goToInfo != null )
			{
				languageKind = goToInfo.languageKind;
			}

			// For example, operands that print as (x) and (y) join to ((x) and (y)) under VHDL,
			// and to ((x) && (y)) for any other language or when no info exists.
			StringJoiner sj = new StringJoiner( languageKind == LanguageKind.VHDL ? " and " : " && " );
			for( LFFormula formula : formulas )
			{
				sj.add( formula.toString() );
			}
			return "(" + sj + ")";
		}

	}

	public static class LFNotFormula extends LFFormula
	{

		private final LFFormula operand;
		/**
		 * Starts null and is only filled by setGoToInfo.
		 */
		private GoToInfo goToInfo;

		private LFNotFormula( LFFormula operand )
		{
			this.operand = operand;
		}

		@Override
		public LFFormulaKind getKind()
		{
			return LFFormulaKind.NOT;
		}

		@Override
		public void collectHids( Collection<IHid> hids, Set<HidFlatteningOption> hidFlatteningOptions )
		{
			operand.collectHids( hids, hidFlatteningOptions );
		}

		@Override
		public GoToInfo getGoToInfo()
		{
			return goToInfo;
		}

		@Override
		public void setGoToInfo( GoToInfo goToInfo )
		{
			this.goToInfo = goToInfo;
		}

		public LFFormula getOperand()
		{
			return operand;
		}

		@Override
		public String toString()
		{
			LanguageKind languageKind = null;

			GoToInfo goToInfo = getGoToInfo();

			// Without its own info the NOT borrows the operand's, so (x) prints as not (x) under
			// VHDL and as !(x) otherwise.
			if( goToInfo == null )
			{
				goToInfo = operand.getGoToInfo();
			}

			if( goToInfo != null )
			{
				languageKind = goToInfo.languageKind;
			}

			return languageKind == LanguageKind.VHDL ? "not " + operand : "!" + operand;
		}
	}

	public static final LFFormula EMPTY_FORMULA = new LFFormula()
	{
		@Override
		public LFFormulaKind getKind()
		{
			return LFFormulaKind.EMPTY;
		}

		@Override
		public GoToInfo getGoToInfo()
		{
			return null;
		}

		@Override
		public String toString()
		{
			return "EMPTY";
		}
	};

	public static final LFFormula FILTERED_FORMULA = new LFFormula()
	{
		@Override
		public GoToInfo getGoToInfo()
		{
			return null;
		}

		@Override
		public LFFormulaKind getKind()
		{
			// Shares the EMPTY kind, so only identity or toString tells this constant apart from
			// EMPTY_FORMULA.
			return LFFormulaKind.EMPTY;
		}

		@Override
		public String toString()
		{
			return "Filtered by hide conditions related preferences";
		}
	};
}
