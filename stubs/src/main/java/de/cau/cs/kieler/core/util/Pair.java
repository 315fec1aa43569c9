package de.cau.cs.kieler.core.util;

import java.util.Objects;

/**
 * Stand-in for the old KIELER core utility pair (not served from Maven Central): a pair
 * of two values with value equality. Only the members the program calls.
 */
public class Pair<F, S>
{
	private F first;
	private S second;

	public Pair(F first, S second)
	{
		this.first = first;
		this.second = second;
	}

	public F getFirst()
	{
		return first;
	}

	public S getSecond()
	{
		return second;
	}

	public void setFirst(F first)
	{
		this.first = first;
	}

	public void setSecond(S second)
	{
		this.second = second;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Pair))
		{
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(first, second);
	}

	@Override
	public String toString()
	{
		return "(" + first + ", " + second + ")";
	}
}
