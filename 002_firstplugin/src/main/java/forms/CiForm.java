/*
 * Check In dialog that collects a comment and an option for unchanged files, and returns them as a
 * list of strings. createDBox lays out a label, a multi-line text box, a row of three radio
 * buttons and OK/Cancel. It then spins the display's event loop until the shell is gone. Only OK
 * fills the list and sets cancelled to 0. Cancel or closing the window leaves the list empty and
 * cancelled at 1.
 */
package forms;

import firstplugin.decorators.DemoImages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CiForm {
		Display display;
		StringBuffer comments = null;

		public CiForm() {
				cancelled = 1;
		}

		public CiForm(Display d) {
			display = d;
			cancelled = 1;
			comments = new StringBuffer();
		}

		/**
		 * Starts at 1 so a dismissed dialog reads as cancelled; only the OK listener sets it to 0.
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
			final Shell shell = new Shell(display);
			shell.setText("Check In");
			shell.setImage(DemoImages.getCiImageData().createImage());
			RowLayout f = new RowLayout();
			f.type = SWT.VERTICAL;
			shell.setLayout(f);
			Label lbl = new Label(shell, SWT.NONE);
			lbl.setText("Comments:");
			RowData rL = new RowData(350, 40);
			lbl.setLayoutData(rL);

			// The window is fixed at 450 by 350, and the text box's 400 by 150 RowData fits inside
			// that width.
			shell.setBounds(10, 10, 450, 350);
			final Text text = new Text(shell, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL
					| SWT.BORDER);

			RowData rowData = new RowData(400, 150);
			text.setLayoutData(rowData);

			Composite radioButtonGroupContainer = new Composite(shell, SWT.NONE);
			
			RowLayout rd = new RowLayout();
			 rd.type = SWT.HORIZONTAL;

			
			rd.spacing = 15;
			// setting some varying margin around
			rd.marginTop = 10;
			rd.marginBottom = 10;
			radioButtonGroupContainer.setLayout(rd);
			
			Label question = new Label(radioButtonGroupContainer, SWT.NONE);
			question.setText("If no changes:");

			// The three radios share one parent, so SWT keeps only one of them selected; Skip is
			// the default.
			final Button btnSkip = new Button(radioButtonGroupContainer, SWT.RADIO);
			btnSkip.setText("Skip");
			btnSkip.setSelection(true);
			final Button btnDisc = new Button(radioButtonGroupContainer, SWT.RADIO);
			btnDisc.setText("Discard");

			btnDisc.setSelection(false);
			

			final Button btnForce = new Button(radioButtonGroupContainer, SWT.RADIO	);
			btnForce.setText("Force");

		
			btnForce.setSelection(false);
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
					// The comment text is always the first element, even when empty, so index 0
					// holds the comment and at most one flag follows. For example, text "fix" with
					// Discard gives [fix, -D], while Skip adds no flag.
					retList.add(text.getText());
					if(btnForce.getSelection())
					retList.add("-F");
					if(btnDisc.getSelection())
					retList.add("-D");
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
			

			// Runs the event loop until OK, Cancel or the close box disposes the shell; only then
			// is retList returned.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}

			return (retList);
		}

		public static void main(String args[]) {
			CiForm c = new CiForm(new Display());
		c.createDBox();
		
		}
	}
