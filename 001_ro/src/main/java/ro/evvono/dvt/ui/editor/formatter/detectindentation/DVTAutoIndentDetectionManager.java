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
}
