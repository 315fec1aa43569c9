package ro.evvono.dvt.builders;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.MessageConsole;

/**
 * A message console that belongs to a project.
 */
public class DVTMessageConsole extends MessageConsole {

	private final IProject project;

	public DVTMessageConsole(IProject project, String name) {
		// This console has no image: the image descriptor passed on is null.
		super(name, null);
		this.project = project;
	}

	/**
	 * A console with an image and tool bar buttons. The program shows consoles without a tool bar,
	 * so the buttons description is not kept.
	 */
	public DVTMessageConsole(IProject project, String name, ImageDescriptor imageDescriptor, DVTConsoleButtonsDescription buttons) {
		super(name, imageDescriptor);
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * A hyperlink that only holds the line of the text it covers; entering, leaving or activating
	 * it does nothing.
	 */
	public static class DummyHyperlinkLineContainer implements IHyperlink {

		private final int line;

		public DummyHyperlinkLineContainer(int line) {
			this.line = line;
		}

		@Override
		public void linkEntered() {
		}

		@Override
		public void linkExited() {
		}

		@Override
		public void linkActivated() {
		}
	}
}
