/*
 * Integer codes for how one hid accesses the next, plus two immutable request records. Each record
 * pairs a hid or an operator with its parser path, its occurrence and an encrypted-region flag.
 * Requests are built only through their of() factories, which return null instead of an object
 * when any reference argument is missing. A request that exists therefore always holds a non-null
 * subject, path and occurrence.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Constants for static hid building and evaluating.
 */
public interface IHidHolderConstants
{
	// Data reference types

	/**
	 * Represents no access for the hierarchy. The hierarchy does not require access operator.
	 */
	public static final int NO_ACCESS = Integer.MIN_VALUE;

	/**
	 * The access codes run from 0 to 5, and NO_ACCESS uses Integer.MIN_VALUE so it cannot collide
	 * with them.
	 */
	public static final int DOT_ACCESS = 0;

	public static final int COLON_ACCESS = 1;

	public static final int COLON_COLON_ACCESS = 2;

	public static final int RANDOMIZE_ACCESS = 3;

	public static final int ARGUMENT_ACCESS = 4;

	public static final int ATTRIBUTE_ACCESS = 5;

	public static class HidRequest
	{
		public final Hid hid;

		public final ParserPath parserPath;

		public final HidOccurrence occurrence;

		/**
		 * Stored as given; of() does not validate it.
		 */
		public final int openBoundary;

		public final boolean isInsideEncrypted;

		private HidRequest( Hid hid, ParserPath parserPath, HidOccurrence occurrence,
				int openBoundary, boolean isInsideEncrypted )
		{
			this.hid = hid;
			this.parserPath = parserPath;
			this.occurrence = occurrence;
			this.openBoundary = openBoundary;
			this.isInsideEncrypted = isInsideEncrypted;
		}

		public static final HidRequest of( Hid hid, ParserPath parserPath,
				HidOccurrence occurrence, int openBoundary, boolean iie )
		{
			// A null hid, path or occurrence yields null, while openBoundary and the encrypted
			// flag are accepted without checks.
			if( hid == null || parserPath == null || occurrence == null )
			{
				return null;
			}
			return new HidRequest( hid, parserPath, occurrence, openBoundary, iie );
		}

		@Override
		public String toString()
		{
			// Formats as name@[offset]; for example, a hid named "clk" at offset 42 gives
			// clk@[42].
			final StringBuilder buf = new StringBuilder();
			buf.append( hid.name );
			buf.append( "@[" ).append( occurrence.getOffset() ).append( "]" );
			return buf.toString();
		}
	}

	public static class OperatorRequest
	{
		public final HidOperator operator;

		public final ParserPath parserPath;

		public final HidOperatorOccurrence occurrence;

		public final boolean isInsideEncrypted;

		private OperatorRequest( HidOperator operator, ParserPath parserPath,
				HidOperatorOccurrence occurrence, boolean isInsideEncrypted )
		{
			this.operator = operator;
			this.parserPath = parserPath;
			this.occurrence = occurrence;
			this.isInsideEncrypted = isInsideEncrypted;
		}

		public static final OperatorRequest of( HidOperator operator, ParserPath parserPath,
				HidOperatorOccurrence occurrence, boolean iie )
		{
			// Same null rule as HidRequest.of: any missing operator, path or occurrence yields
			// null rather than a request.
			if( operator == null || parserPath == null || occurrence == null )
			{
				return null;
			}
			return new OperatorRequest( operator, parserPath, occurrence, iie );
		}

		@Override
		public String toString()
		{
			final StringBuilder buf = new StringBuilder();
			// Renders the operator through HidUtils.toString with both flags true, then appends
			// the offset in the same @[offset] form as HidRequest.
			buf.append( HidUtils.toString( operator, true, true ) );
			buf.append( "@[" ).append( occurrence.getOffset() ).append( "]" );
			return buf.toString();
		}
	}

}
