package ro.evvono.dvt.test;

import org.eclipse.swt.dnd.DND;

import ro.evvono.dvt.utils.Utils;

/**
 * Keeps what a tooltip showed (file, line and column, comment, diagram, preference) so that it can be copied to the clipboard.
 * The hovers set the parts of the last tooltip; a tooltip of the old kind sets its whole content.
 */
public class CopyTooltipToClipboardHelper
{
	private static String file;
	private static int line;
	private static int column;
	private static String oldTooltipContent;
	private static String signature;
	private static String comment;
	private static String upfSignature;
	private static String preference;
	private static String waveDromDiagram;
	private static String mermaidDiagram;
	private static String bitFieldDiagram;

	private CopyTooltipToClipboardHelper()
	{
	}

	/**
	 * Starts a new tooltip: the parts kept for the previous one are dropped.
	 */
	public static synchronized void setLineAndColumn(int newLine, int newColumn)
	{
		line = newLine;
		column = newColumn;
		oldTooltipContent = null;
		signature = null;
		comment = null;
		upfSignature = null;
		preference = null;
		waveDromDiagram = null;
		mermaidDiagram = null;
		bitFieldDiagram = null;
	}

	public static synchronized void setFile(String newFile)
	{
		file = newFile;
	}

	public static synchronized void setOldTooltipContent(String content)
	{
		oldTooltipContent = content;
	}

	public static synchronized void setTooltipComment(String newSignature, String newComment, String newUpfSignature)
	{
		signature = newSignature;
		comment = newComment;
		upfSignature = newUpfSignature;
	}

	public static synchronized void setPreference(String newPreference)
	{
		preference = newPreference;
	}

	public static synchronized void setWaveDromDiagram(String diagram)
	{
		waveDromDiagram = diagram;
	}

	public static synchronized void setMermaidDiagram(String diagram)
	{
		mermaidDiagram = diagram;
	}

	public static synchronized void setBitFieldDiagram(String diagram)
	{
		bitFieldDiagram = diagram;
	}

	/**
	 * The text of the last tooltip: its location (file:line:column), then its content, one part a
	 * line; the parts that were not set are left out.
	 */
	public static synchronized String getTooltipText()
	{
		StringBuilder text = new StringBuilder();
		text.append(file).append(':').append(line).append(':').append(column);
		if (oldTooltipContent != null)
		{
			return text.append('\n').append(oldTooltipContent).toString();
		}
		for (String part : new String[] { signature, upfSignature, comment, preference, waveDromDiagram, mermaidDiagram,
				bitFieldDiagram })
		{
			if (part != null && !part.isEmpty())
			{
				text.append('\n').append(part);
			}
		}
		return text.toString();
	}

	/**
	 * Copies the text of the last tooltip to the clipboard.
	 */
	public static void copyToClipboard()
	{
		Utils.copyToClipboard(getTooltipText(), DND.CLIPBOARD);
	}
}
