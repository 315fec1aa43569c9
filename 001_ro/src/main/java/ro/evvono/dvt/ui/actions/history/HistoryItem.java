package ro.evvono.dvt.ui.actions.history;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;

/**
 * An entry of a view's history (a top, an input, a view update). The text is the label shown for
 * the entry; equal labels give equal hash codes, so subclasses may add their own fields to it.
 */
public abstract class HistoryItem
{
	private String text;

	public HistoryItem(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * @return the language of the element this entry stands for
	 */
	public abstract LanguageKind getLanguage();

	/**
	 * @return the project of the entry, <code>null</code> when the entry is not bound to one
	 */
	public IProject getProject()
	{
		return null;
	}

	/**
	 * @return the name of the element this entry stands for; the label unless a subclass knows better
	 */
	public String getElementName()
	{
		return text;
	}

	@Override
	public int hashCode()
	{
		return text == null ? 0 : text.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || obj.getClass() != getClass())
		{
			return false;
		}
		String otherText = ((HistoryItem) obj).text;
		return text == null ? otherText == null : text.equals(otherText);
	}

	@Override
	public String toString()
	{
		return text;
	}
}
