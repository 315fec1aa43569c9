package ro.evvono.dvt.ui.editor.contentasisst;

import java.util.List;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public interface IDVTContentAssistProcessorManager extends IContentAssistProcessor {
	
	/**
	 * The content-assist processors this manager manages.
	 */
	public List<IContentAssistProcessor> getProcessors();
	
}
