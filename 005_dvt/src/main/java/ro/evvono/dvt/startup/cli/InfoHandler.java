/*
 * Implements a workbench command that shows a dialog describing the DVT command line interface.
 * The message line depends only on whether the CLI port is non-zero, and the dialog's custom area
 * then adds the port and optional host, a read-only list of available commands taken from
 * DVTCliHandlerV1, and a link that opens the CLI help page. The dialog is opened from execute, and
 * the handler returns no result.
 */
package ro.evvono.dvt.startup.cli;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.startup.DVTCommandLineInterface;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class InfoHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String message=null;
		// A port of 0 is read as the CLI being disabled, and any other value as enabled.
		if (DVTCommandLineInterface.getPort() == 0) {
			message = "DVT CLI is not enabled.";
		} else {
			message = "DVT CLI is enabled.";
		}

		// The default button index 0 selects the only button, OK. The call to open() blocks until
		// the dialog closes, because JFace dialogs block on open by default.
		new MessageDialog(DVTUiUtils.getActiveWorkbenchWindow().getShell(), "DVT CLI Information", null, message,
				MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0) {
			// The dialog calls this while it builds its contents, and the returned composite is
			// placed below the message.
			@Override
			protected Control createCustomArea(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				GridLayout layout = new GridLayout();
				composite.setLayout(layout);
				final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
				composite.setLayoutData(gd);

				final Text text=new Text(composite, SWT.READ_ONLY);
				text.setEditable(false);
				// The read-only text takes its parent's background, so it blends into the dialog
				// while its text can still be selected and copied.
				DVTColorUtil.INSTANCE.setBackground(text, DVTColorUtil.INSTANCE.getBackground(text.getParent()), true);
				String hostport="Running on port "+DVTCommandLineInterface.getPort();
				// The host is added only when it is set, for example "Running on port 1234 on host
				// h".
				if(DVTCommandLineInterface.getHost()!=null) hostport+=" on host "+DVTCommandLineInterface.getHost();
				text.setText(hostport);

				new Label(composite,SWT.NONE).setText("Available commands: ");
				
				Text commands=new Text(composite, SWT.BORDER | SWT.V_SCROLL);
				commands.setEditable(false);
				commands.setText(new DVTCliHandlerV1().getCommandList());
				
				GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
				// The preferred height is set to 150 pixels, so a long command list scrolls
				// through V_SCROLL instead of enlarging the dialog.
				layoutData.heightHint=150;
				commands.setLayoutData(layoutData);
				
				Link link = new Link(composite, SWT.NONE);
				link.setText("For the full reference please see <a>Command Line Interface</a> chapter in the relevant DVT documentation.");
				DVTUiUtils.setPlatformLinkColor(link);
				link.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						DVTUiUtils.openHelpPage("Command_Line_Interface.html");
					}
				});

				return composite;
			}
		}.open();

		return null;
	}

}
