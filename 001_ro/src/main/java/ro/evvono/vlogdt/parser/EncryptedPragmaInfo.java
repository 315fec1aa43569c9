package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.Objects;

/**
 * A `pragma protect start or end met in a file: kind, line, offset and the length of the directive
 * text. The semantic checks pair the starts with the ends of each file.
 */
public class EncryptedPragmaInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum EncryptedPragmaKind
	{
		START_PROTECT, END_PROTECT
	}

	/**
	 * There are no setters: every field is fixed at construction.
	 */
	private EncryptedPragmaKind kind;

	private int line;

	private int offset;

	private int length;

	public EncryptedPragmaInfo(EncryptedPragmaKind kind, int line, int offset, int length)
	{
		this.kind = kind;
		this.line = line;
		this.offset = offset;
		this.length = length;
	}

	public EncryptedPragmaKind getKind()
	{
		return kind;
	}

	public int getLine()
	{
		return line;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getLength()
	{
		return length;
	}

	/**
	 * Equality and hash use kind, line and offset only. Two records at the same place with
	 * different lengths are equal, and hashCode stays consistent with equals.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(kind, line, offset);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof EncryptedPragmaInfo))
		{
			return false;
		}
		EncryptedPragmaInfo other = (EncryptedPragmaInfo) obj;
		return kind == other.kind && line == other.line && offset == other.offset;
	}
}
