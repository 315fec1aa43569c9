package ro.evvono.dvt.ui.refactor.connect;

import java.util.Objects;

import org.eclipse.core.resources.IFile;

/**
 * One text replacement a refactoring computes: in the given file (<code>null</code> for the current
 * document), the length characters at offset are replaced by text.
 */
public class TextChange
{
	public final IFile file;
	public final int offset;
	public final int length;
	public final String text;

	public TextChange(IFile file, int offset, int length, String text)
	{
		this.file = file;
		this.offset = offset;
		this.length = length;
		this.text = text;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TextChange))
		{
			return false;
		}
		TextChange other = (TextChange) obj;
		// All four fields take part; two changes with a null file both stand for the current
		// document and can be equal.
		return offset == other.offset && length == other.length && Objects.equals(file, other.file)
				&& Objects.equals(text, other.text);
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals; the two must be changed together.
		return Objects.hash(file, offset, length, text);
	}

	@Override
	public String toString()
	{
		// For example "a.sv@10+3: foo"; the file part is left out for the current document.
		return (file == null ? "" : file.getName() + "@") + offset + "+" + length + ": " + text;
	}
}
