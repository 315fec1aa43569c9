/*
 * Update Workarea dialog that maps three exclusive scope choices and a consistency check box onto
 * option strings. createDBox stacks the controls with a vertical FillLayout, runs the display's
 * event loop until the shell is disposed, and returns what the OK listener added. Only OK sets
 * cancelled to 0. When the dialog is built with a Display, Cancel or the close box leaves
 * cancelled at 1.
 */
package forms;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class UpdateWAForm {
		Display display;
		StringBuffer comments = null;

		public UpdateWAForm() {
			cancelled = 0;
		}

		public UpdateWAForm(Display d) {
				display = d;
			cancelled = 1;
		}

		int cancelled = 1;

		public int getCancelled() {
			return (cancelled);
		}

		public void setCancelled(int cancelled) {
			this.cancelled = cancelled;
		}

		public List<String> createDBox() {
			final List<String> retList = new ArrayList<String>();
			final Shell shell = new Shell(display);
			shell.setText("Update Workarea");
			FillLayout f = new FillLayout();
			f.spacing = 3;
			f.type = SWT.VERTICAL;
			shell.setLayout(f);

			shell.setSize(400, 300);
			
			final Button btnF = new Button(shell, SWT.RADIO);

			btnF.setText(" Changed files only.");

			btnF.setSelection(false);

			// "Changed Files & Dirs" is the default and maps to no flag, so OK with the defaults
			// returns an empty list.
			final Button btnFD = new Button(shell, SWT.RADIO);

			btnFD.setText("Chaged Files & Dirs");

			btnFD.setSelection(true);

			final Button btnFA = new Button(shell, SWT.RADIO	);
			btnFA.setText( "Flags & Attributes only");
			btnFA.setSelection(false);

			final Button CC = new Button(shell, SWT.CHECK);
			CC.setText("Check entire workarea consistency");
			CC.setSelection(false);
			
			
		

			Composite composite = new Composite(shell, SWT.NONE);

			RowLayout r = new RowLayout();
			r.type = SWT.HORIZONTAL;
			composite.setLayout(r);

			final Button okButton = new Button(composite, SWT.PUSH);
			okButton.setText("&OK");

			Button cancelButton = new Button(composite, SWT.PUSH);
			cancelButton.setText("&Cancel");
			

			okButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// At most one of -sfo or -i is added because the radios are exclusive, and -cc
					// sits between them in the list when checked. For example, "Changed files
					// only" with the check box gives [-sfo, -cc], while the flags option with the
					// box gives [-cc, -i].
					if(btnF.getSelection())
						retList.add("-sfo");
					if(CC.getSelection())
					retList.add("-cc");
					if(btnFA.getSelection())
					retList.add("-i");
					cancelled = 0;
					shell.close();
				}
			});

			cancelButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					cancelled = 1;
					shell.close();
				}
			});
			shell.setDefaultButton(okButton);
			
			shell.open();
			

			// Dispatches events until a listener or the close box disposes the shell; retList is
			// final only after this loop ends.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}

			return (retList);
		}

		public static void main(String args[]) {
			UpdateWAForm co = new UpdateWAForm(new Display());
			System.out.println("LIST RETURNED " + co.createDBox());
		}
	}
