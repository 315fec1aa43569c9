package ro.evvono.dvt.logic.form.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Program of a logic form: an atomic fan-in, a formula guarding a program (implication), a
 * sequence or parallel composition of programs, or one of the marker programs (empty, break,
 * continue, sequential and combinational event control).
 */
public abstract class LFProgram implements ILFProgram, ILFMarkerHolder
{
	public enum LFProgramKind
	{
		ATOMIC, IMPLICATION, SEQUENCE, PARALLEL, BREAK, CONTINUE, EMPTY, EVENT_CONTROL
	}

	/**
	 * Shared single instances. SEQUENTIAL and COMBINATIONAL share the EVENT_CONTROL kind, so only
	 * identity or their names tell them apart.
	 */
	public static final LFProgram EMPTY = new LFMarkerProgram( LFProgramKind.EMPTY, "empty" );

	public static final LFProgram BREAK_PROGRAM = new LFMarkerProgram( LFProgramKind.BREAK, "break" );

	public static final LFProgram CONTINUE_PROGRAM = new LFMarkerProgram( LFProgramKind.CONTINUE, "continue" );

	public static final LFProgram SEQUENTIAL = new LFMarkerProgram( LFProgramKind.EVENT_CONTROL, "sequential" );

	public static final LFProgram COMBINATIONAL = new LFMarkerProgram( LFProgramKind.EVENT_CONTROL, "combinational" );

	/**
	 * A null fan-in is rejected here, since the atomic program's getGoToInfo and toString
	 * dereference it.
	 */
	public static final LFAtomicProgram fromFanIn( LFFanIn fanIn )
	{
		Objects.requireNonNull( fanIn );
		return new LFAtomicProgram( fanIn );
	}

	/**
	 * Both parts are required: toString uses both and getGoToInfo uses the antecedent.
	 */
	public static final LFImplication createImplication( LFFormula antecedent, LFProgram consequent )
	{
		Objects.requireNonNull( antecedent );
		Objects.requireNonNull( consequent );
		return new LFImplication( antecedent, consequent );
	}

	/** Constructs the sequence of this program followed by the other programs; nulls are skipped. */
	public LFProgram sequence( LFProgram... others )
	{
		return new LFSequenceProgram( join( this, others ) );
	}

	/** Constructs the parallel composition of this program and the other programs; nulls are skipped. */
	public LFProgram parallel( LFProgram... others )
	{
		return new LFParallelProgram( join( this, others ) );
	}

	/**
	 * The first program is always kept and nulls among the others dropped, so p.sequence(null)
	 * gives a one-element sequence printed "(p)". Nested compounds are not flattened.
	 */
	private static List<LFProgram> join( LFProgram first, LFProgram[] others )
	{
		final List<LFProgram> programs = new ArrayList<LFProgram>( others.length + 1 );
		programs.add( first );
		for( LFProgram p : others )
		{
			if( p != null )
			{
				programs.add( p );
			}
		}
		return programs;
	}

	/**
	 * Compound and marker programs have no source location; atomic programs and implications
	 * override this.
	 */
	@Override
	public GoToInfo getGoToInfo()
	{
		return null;
	}

	public static class LFAtomicProgram extends LFProgram
	{
		public final LFFanIn fanIn;

		LFAtomicProgram( LFFanIn fanIn )
		{
			this.fanIn = fanIn;
		}

		@Override
		public LFProgramKind getKind()
		{
			return LFProgramKind.ATOMIC;
		}

		@Override
		public GoToInfo getGoToInfo()
		{
			return fanIn.getGoToInfo();
		}

		@Override
		public String toString()
		{
			return fanIn.toString();
		}
	}

	public static class LFImplication extends LFProgram
	{
		public final LFFormula antecedent;

		public final LFProgram consequent;

		LFImplication( LFFormula antecedent, LFProgram consequent )
		{
			this.antecedent = antecedent;
			this.consequent = consequent;
		}

		@Override
		public LFProgramKind getKind()
		{
			return LFProgramKind.IMPLICATION;
		}

		@Override
		public GoToInfo getGoToInfo()
		{
			return antecedent.getGoToInfo();
		}

		@Override
		public String toString()
		{
			return antecedent + " -> " + consequent;
		}
	}

	private abstract static class LFCompoundProgram extends LFProgram
	{
		public final List<LFProgram> programs;

		LFCompoundProgram( List<LFProgram> programs )
		{
			// The list is stored as given, not copied; join always passes a new list.
			this.programs = programs;
		}

		protected String join( String separator )
		{
			final StringJoiner joiner = new StringJoiner( separator, "(", ")" );
			for( LFProgram p : programs )
			{
				// String.valueOf keeps a null element from throwing; join never adds one.
				joiner.add( String.valueOf( p ) );
			}
			return joiner.toString();
		}
	}

	public static class LFSequenceProgram extends LFCompoundProgram
	{
		LFSequenceProgram( List<LFProgram> programs )
		{
			super( programs );
		}

		@Override
		public LFProgramKind getKind()
		{
			return LFProgramKind.SEQUENCE;
		}

		@Override
		public String toString()
		{
			// E.g. "(a; b; c)".
			return join( "; " );
		}
	}

	public static class LFParallelProgram extends LFCompoundProgram
	{
		LFParallelProgram( List<LFProgram> programs )
		{
			super( programs );
		}

		@Override
		public LFProgramKind getKind()
		{
			return LFProgramKind.PARALLEL;
		}

		@Override
		public String toString()
		{
			// E.g. "(a || b)".
			return join( " || " );
		}
	}

	private static class LFMarkerProgram extends LFProgram
	{
		private final LFProgramKind kind;

		private final String name;

		LFMarkerProgram( LFProgramKind kind, String name )
		{
			this.kind = kind;
			this.name = name;
		}

		@Override
		public LFProgramKind getKind()
		{
			return kind;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}
}
