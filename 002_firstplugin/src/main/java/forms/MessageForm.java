/*
 * Shows a read-only text in a titled window with an enlarged message label and a single OK button.
 * createDBox builds the window from the title, message and text passed to the four-argument
 * constructor. It then runs the display's event loop until OK or the close box disposes the shell,
 * and returns nothing.
 */
package forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MessageForm {
	Display display;
	String title = null;
	StringBuffer comments = null;
	String message = null;
	String formText = null;

	public MessageForm() {
		cancelled = 0;
	}

	public MessageForm(Display d, String dboxTitle,  String msg, String txt) {
		display = d;
		cancelled = 0;
		comments = new StringBuffer();
		title = dboxTitle;
		message = msg;
		formText = txt;
	}

	/**
	 * Starts at 0, and nothing in this class changes it except setCancelled.
	 */
	int cancelled = 0;

	public int getCancelled() {
		return (cancelled);
	}

	public void setCancelled(int cancelled) {
		this.cancelled = cancelled;
	}

	public void createDBox() {
		StringBuffer retBuffer = new StringBuffer("");
		

		final Shell shell = new Shell(display);
		shell.setText(title);
		RowLayout f = new RowLayout();
		f.type = SWT.VERTICAL;
		shell.setLayout(f);
		Label lbl = new Label(shell, SWT.NONE);
		lbl.setText(message);
		Font initialFont = lbl.getFont();
		FontData[] fontData = initialFont.getFontData();

		// Each FontData entry of the label's current font gets a height of 15 points while keeping
		// its face and style. A new Font is then built from them, because an existing SWT Font
		// cannot be altered.
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setHeight(15);

		}
		Font newFont = new Font(display, fontData);
		lbl.setFont(newFont);

		RowData rL = new RowData(400, 70);
		lbl.setLayoutData(rL);
		shell.setBounds(10, 10, 650, 700);
		final Text text = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		RowData rowData = new RowData(570, 450);
		text.setLayoutData(rowData);

		// formText is shown as given; with WRAP set, long lines wrap to the box's 570-pixel width.
		text.setText(formText);

		final Button okButton = new Button(shell, SWT.PUSH);
		RowData buttonLayoutData = new RowData(80, 50);
		okButton.setLayoutData(buttonLayoutData);
		okButton.setText("&OK");
		

		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});

		shell.setDefaultButton(okButton);
		shell.open();
		

		// Blocks dispatching events until OK or the close box disposes the shell, so the caller
		// waits until the message is dismissed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		
	}

	public static void main(String args[]) {
		Display display = new Display();
		MessageForm msgForm = new MessageForm(display,"History","History of selection",
				"YO\ndawgie\n");
		msgForm.createDBox();
	}

}
