package ro.evvono.dvt.ui.editor.contentasisst;

import java.util.List;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * A content assist processor that also exposes a list of processors.
 */
public interface IDVTContentAssistProcessorManager extends IContentAssistProcessor{

	/**
	 * @return the registered {@link IContentAssistProcessor}s
	 */
	public List<IContentAssistProcessor> getProcessors();
}
