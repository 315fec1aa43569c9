/*
 * Check Out dialog that turns two check boxes and an optional log text into option strings.
 * createDBox builds the window with a vertical FillLayout, then runs the display's event loop
 * until the shell is disposed. It returns the list the OK listener filled. cancelled stays 1
 * unless OK is pressed. Callers therefore use getCancelled to tell a plain checkout with no
 * options, which also gives an empty list, apart from a cancel.
 */
package forms;

import firstplugin.decorators.DemoImages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CoForm {
		Display display;
		StringBuffer comments = null;

		public CoForm() {
			cancelled = 1;
		}

		public CoForm(Display d) {

			display = d;
			cancelled = 1;
			comments = new StringBuffer();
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
			shell.setImage(DemoImages.getLockImageData()
					.createImage());
			shell.setText("Check Out");
			FillLayout f = new FillLayout();
			f.type = SWT.VERTICAL;
			shell.setLayout(f);
			shell.setBounds(10, 10, 400, 300);
			// Both check boxes start cleared, so pressing OK straight away with no log returns an
			// empty list.
			final Button CC = new Button(shell, SWT.CHECK);
			CC.setText("Enable concurrent CO");
			CC.setSelection(false);
			final Button NLock = new Button(shell, SWT.CHECK);
			NLock.setText("Do NOT lock(Note:Others may modify it)");
			NLock.setSelection(false);
			Label lbl = new Label(shell, SWT.NONE);
			lbl.setText("Log:");
			final Text coLog = new Text(shell, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL
					| SWT.BORDER);

			RowData rowData = new RowData(200, 60);
			coLog.setLayoutData(rowData);

			ChangeListener changeListener = new ChangeListener() {
				public void stateChanged(ChangeEvent changeEvent) {
					AbstractButton abstractButton = (AbstractButton) changeEvent
							.getSource();
					ButtonModel buttonModel = abstractButton.getModel();
					boolean armed = buttonModel.isArmed();
					boolean pressed = buttonModel.isPressed();
					boolean selected = buttonModel.isSelected();
					System.out
							.println("Changed: " + armed + "/" + pressed + "/"
									+ selected);

				}
			};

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
					// Options are added in the order -C, -Nlock, then -aLog with the log text
					// placed directly after the equals sign; an empty log adds nothing. For
					// example, only "Do NOT lock" checked with log "wip" gives [-Nlock,
					// -aLog=wip].
					if (CC.getSelection())
						retList.add("-C");
					if (NLock.getSelection())
						retList.add("-Nlock");
					if (coLog.getText().length() > 0)
						retList.add("-aLog=" + coLog.getText());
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
			// Pumps events until a button listener or the close box disposes the shell, so
			// createDBox returns only after the dialog ends.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}

			return (retList);
		}

		/**
		 * Standalone run that creates its own Display, opens the dialog and prints the list it
		 * returns.
		 */
		public static void main(String args[]) {
			CoForm co = new CoForm(new Display());
			System.out.println("LIST RETURNED " + co.createDBox());
		}
	}
