/*
 * Directory picker widget: a titled group holding a text field and a Browse button. The button
 * opens the system directory dialog and writes the chosen path back into the field. The field text
 * is both the value and the string representation, so both setters go through the same null check.
 */
package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class DirectoryChooser extends DVTWidget{

	private Text fDirectoryText;
	private Button fBrowseButton;
	/**
	 * Created by the field initializer, which runs after the DVTWidget constructor and before the
	 * rest of this constructor, so the group exists when it is laid out below.
	 */
	private Group fGroup = new Group(this, SWT.NONE);
	private String fQuestion;

	public DirectoryChooser(Composite parent, int style) {
		super(parent, style);

		fGroup.setLayout(new GridLayout(2, false));
		fGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		fDirectoryText = new Text(fGroup, SWT.BORDER);
		fDirectoryText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		fBrowseButton = new Button(fGroup, SWT.PUSH);
		fBrowseButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		fBrowseButton.setText("Browse..."); //$NON-NLS-1$

		fBrowseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final DirectoryDialog dialog = new DirectoryDialog(getShell());
				// A null question becomes an empty message.
				dialog.setMessage(fQuestion == null ? "" : fQuestion);

				// Starting folder is the typed path if it exists, otherwise the project location,
				// otherwise null, which leaves the choice to the dialog.
				if(new File(fDirectoryText.getText()).exists())
					dialog.setFilterPath(fDirectoryText.getText());
				else
					if(getProject() != null)
						dialog.setFilterPath(getProject().getLocation().toOSString());
					else
						dialog.setFilterPath(null);

				// Null means the dialog was cancelled, so the field keeps its current text.
				final String directory = dialog.open();
				if (directory != null) {
					fDirectoryText.setText(directory);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}

	@Override
	public String getValue() {
		return fDirectoryText.getText();
	}

	@Override
	public void init(Tag tree) {}

	@Override
	public void setValue(String string) {
		// Null is ignored and the current text is kept.
		if(string == null) return;

		fDirectoryText.setText(string);
	}

	@Override
	public void setStringRepresentation(String string) {
		setValue(string);		
	}

	@Override
	public String getStringRepresentation() {
		return getValue();
	}

	/**
	 * The question is also shown as the group's title.
	 */
	public void setQuestion(String question) {
		fQuestion = question;
		fGroup.setText(fQuestion);
	}

	public String getQuestion() {
		return fQuestion;
	}
}
