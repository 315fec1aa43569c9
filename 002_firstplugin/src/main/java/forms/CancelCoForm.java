/*
 * Shows a Cancel Check Out dialog and turns the user's choices into a list of option strings.
 * createDBox builds the window and then runs its own event loop until the shell is disposed. It
 * therefore returns only after OK, Cancel or the window's close box. The OK listener fills the
 * list and sets cancelled to 0. An empty list can mean OK with default choices or a cancel, so
 * callers read getCancelled afterwards to tell the two apart.
 */
package forms;

import firstplugin.decorators.DemoImages;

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

public class CancelCoForm {
		Display display;
		StringBuffer comments = null;

		public CancelCoForm() {
			cancelled = 1;
		}

		/**
		 * A Display is needed because createDBox builds its Shell on it and pumps events through
		 * it.
		 */
		public CancelCoForm(Display d) {
				display = d;
			cancelled = 1;
			comments = new StringBuffer();
		}

		/**
		 * The initializer runs before each constructor body, so the constructors decide the
		 * starting value: 1 here, so closing the window without a button keeps it 1.
		 */
		int cancelled = 1;

		public int getCancelled() {
			return (cancelled);
		}

		public void setCancelled(int cancelled) {
			this.cancelled = cancelled;
		}

		public List<String> createDBox() {
			final List<String> retList = new ArrayList<String>();
			final Shell shell = new Shell(display, SWT.CLOSE | SWT.RESIZE);
			shell.setText("Cancel Check Out");
			FillLayout f = new FillLayout();
			f.type = SWT.VERTICAL;
			shell.setLayout(f);

			shell.setSize(400, 300);
			
			shell.setImage(DemoImages.getDiscImageData().createImage());
			final Button force = new Button(shell, SWT.CHECK);

			force.setText("Do not discard if modified");

			force.setSelection(true);
			
			final Composite vert = new Composite(shell, SWT.NONE);
			FillLayout row = new FillLayout();
			row.type = SWT.VERTICAL;
			vert.setLayout(row);
			final Button btnMe = new Button(vert, SWT.RADIO);
			btnMe.setText("Discard selected CO by me in this workarea.");
			btnMe.setSelection(true);
			final Button btnMyd = new Button(vert, SWT.RADIO);
			btnMyd.setText("Discard selected  CO by me an any workarea.");
			btnMyd.setSelection(false);

			final Button btnEd = new Button(vert, SWT.RADIO	);
			btnEd.setText("Discard selected CO by everyone.");
			btnEd.setSelection(false);

		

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
					// Flags are added in a fixed order: -F when the check box is cleared, then
					// -MYD or -ED for the chosen radio button. The default radio adds nothing. For
					// example, a cleared box with the everyone option gives [-F, -ED].
					if(!force.getSelection())
						retList.add("-F");
					cancelled = 0;
					if(btnMyd.getSelection())
					retList.add("-MYD");
					if(btnEd.getSelection())
					retList.add("-ED");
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
			

			// Blocks here, dispatching events until a listener or the close box disposes the
			// shell; retList is only complete after this loop ends.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}

			return (retList);
		}

		public static void main(String args[]) {
			CancelCoForm c = new CancelCoForm(new Display());
		c.createDBox();
		}
	}
