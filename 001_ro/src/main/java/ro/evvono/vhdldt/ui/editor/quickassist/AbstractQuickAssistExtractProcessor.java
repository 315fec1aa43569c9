package ro.evvono.vhdldt.ui.editor.quickassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Extract processor whose selection is built from the requested range.
 */
public abstract class AbstractQuickAssistExtractProcessor extends AbstractQuickAssistExtractProcessorCommon
{
	protected AbstractQuickAssistExtractProcessor(ITextViewer viewer)
	{
		super(viewer);
	}

	@Override
	public ISelection getSelection()
	{
		// The selection is recomputed from the viewer range on every call, so it always reflects the current
		// requested range rather than a snapshot.
		return new ITextSelection()
		{

			public boolean isEmpty()
			{
				// A missing range or one whose start equals its end counts as empty, which makes
				// the precondition check reject it.
				if (viewer.getRange() == null || viewer.getRange().getStart().equals(viewer.getRange().getEnd()))
				{
					return true;
				}
				return false;
			}

			public String getText()
			{
				try
				{
					if (document == null)
					{
						return null;
					}

					return document.get(offset, getLength());
				} catch (BadLocationException e)
				{
					DVTLogger.INSTANCE.logError(e);
				}

				return null;
			}

			public int getOffset()
			{
				return offset;
			}

			public int getLength()
			{
				if (viewer.getRange() == null)
				{
					return 0;
				}
				// Length is the end position converted to a document offset minus the start
				// offset; for example an end at offset 42 with offset 30 gives 12.
				return LSUtils.INSTANCE.convertPositionToOffset(document, viewer.getRange().getEnd()) - offset;
			}

			public int getStartLine()
			{
				try
				{
					return document == null ? -1 : document.getLineOfOffset(offset);
				} catch (BadLocationException e)
				{
					return -1;
				}
			}

			public int getEndLine()
			{
				try
				{
					// The end line is that of the last selected character.
					int length = getLength();
					return document == null ? -1 : document.getLineOfOffset(length > 0 ? offset + length - 1 : offset);
				} catch (BadLocationException e)
				{
					return -1;
				}
			}

		};

	}

}
