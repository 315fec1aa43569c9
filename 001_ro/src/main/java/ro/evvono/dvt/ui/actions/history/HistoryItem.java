package ro.evvono.dvt.ui.actions.history;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfElementPath;

/**
 * An entry of a view's history (a top, an input, a view update). The text is the label shown for
 * the entry; equal labels give equal hash codes, so subclasses may add their own fields to it.
 */
public abstract class HistoryItem
{
	/**
	 * The label is the whole identity, so changing it on an entry held in a hash set or map makes
	 * that entry unfindable.
	 */
	private String text;

	/** the time stamp of the model this entry was read from; null for an entry of the plain build */
	private String timestamp;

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

	/**
	 * @return the path of the element this entry stands for, <code>null</code> when the entry
	 *         is not bound to one
	 */
	public RfElementPath getObjectQName()
	{
		return null;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void addTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * @return an entry for the same element carrying the given flags; an entry that keeps no
	 *         interpreter or UVM elaboration state is its own copy
	 */
	public HistoryItem copy(boolean interpreterActive, boolean uvmElabModel)
	{
		return this;
	}

	/**
	 * @return true when the entry stands for a top shown through the interpreter
	 */
	public boolean isInterpreterActive()
	{
		return false;
	}

	/**
	 * @return true when the entry stands for a top with a UVM elaborated model
	 */
	public boolean hasUVMElabModel()
	{
		return false;
	}

	/**
	 * Marks the entry as a duplicate of a top already registered in the XVM; only entries that
	 * keep that state record it.
	 */
	public void markAsXVMAlreadyRegistered()
	{
	}

	@Override
	public int hashCode()
	{
		// A null label hashes to 0.
		return text == null ? 0 : text.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// Entries of different subclasses are never equal, even with the same label.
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
		// A null label makes this return null.
		return text;
	}
}
