package ro.evvono.dvt.ui.editor.formatter.detectindentation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.text.IDocument;

/**
 * Keeps the indentation detected for the documents open in the editors (tab or the spaces of one
 * indentation level), so that it is detected once per document; an editor drops its document when
 * it is disposed.
 */
public class DVTAutoIndentDetectionManager
{
	public static final DVTAutoIndentDetectionManager INSTANCE = new DVTAutoIndentDetectionManager();

	/**
	 * Weak keys let a document that is never removed still be collected; the synchronized wrapper
	 * keeps single map calls atomic.
	 */
	private final Map<IDocument, String> fDetectedIndentations = Collections.synchronizedMap(new WeakHashMap<>());

	private DVTAutoIndentDetectionManager()
	{
	}

	/**
	 * Forgets the indentation detected for the document (its editor is closing).
	 */
	public void removeDetectedIndendationDocument(IDocument document)
	{
		if (document != null)
		{
			fDetectedIndentations.remove(document);
		}
	}

	/**
	 * Detects the indentation of the document once: the leading whitespace of its first indented
	 * line (a tab, or the spaces of one level); a document without indented lines is asked again
	 * next time.
	 */
	public void detectIndentation(IDocument document)
	{
		// A document already detected is not scanned again, even if its indentation changed since.
		if (document == null || fDetectedIndentations.containsKey(document))
		{
			return;
		}
		// \R matches every line break, \r\n included.
		for (String line : document.get().split("\\R"))
		{
			int end = 0;
			while (end < line.length() && (line.charAt(end) == ' ' || line.charAt(end) == '\t'))
			{
				end++;
			}
			// A line of only spaces and tabs (end equals its length) is skipped, as is a line that
			// is not indented.
			if (end > 0 && end < line.length())
			{
				// Example: "\tx" records a tab, "    x" records four spaces, "  \tx" records "
				// \t"; any line starting with a tab records a single tab.
				fDetectedIndentations.put(document, line.charAt(0) == '\t' ? "\t" : line.substring(0, end));
				return;
			}
		}
	}
}
