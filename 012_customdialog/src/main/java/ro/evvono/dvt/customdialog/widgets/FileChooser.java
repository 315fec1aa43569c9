/*
 * File picker widget: a titled group with a text field and a Browse button. The button opens the
 * system file dialog, which starts in the current path's folder and can be limited to given
 * extensions. The chosen path replaces the field text, which serves as both the value and the
 * string representation.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class FileChooser extends DVTWidget {

	private Text fFileText;
	private Button fBrowseButton;
	/**
	 * Created by the field initializer, before the constructor body lays it out.
	 */
	private Group fGroup = new Group(this, SWT.NONE);
	private String fQuestion;
	private String fExtensions;

	public FileChooser(Composite parent, int style) {
		super(parent, style);

		fGroup.setLayout(new GridLayout(2, false));
		fGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		fFileText = new Text(fGroup, SWT.BORDER);
		fFileText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		fBrowseButton = new Button(fGroup, SWT.PUSH);
		fBrowseButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		fBrowseButton.setText("Browse..."); //$NON-NLS-1$

		fBrowseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dialog = new FileDialog(getShell());
				// Used as the dialog title; a null question becomes empty.
				dialog.setText(fQuestion == null ? "" : fQuestion);

				// Starts in the parent folder of the typed path if it exists, so "/tmp/a.txt"
				// gives "/tmp". A bare name has no parent and falls through to the project
				// location, otherwise null.
				File currentDirectory = new File(fFileText.getText()).getParentFile();
				if(currentDirectory != null && currentDirectory.exists())
					dialog.setFilterPath(currentDirectory.getAbsolutePath());
				else
					if(getProject() != null)
						dialog.setFilterPath(getProject().getLocation().toOSString());
					else
						dialog.setFilterPath(null);

				// The extensions string is split on ";", so "*.v;*.sv" becomes two filters. When
				// it is unset, the dialog's default filters stay.
				if(getExtensionsArray() != null)
					dialog.setFilterExtensions(getExtensionsArray());

				final String file = dialog.open();
				// Null means the dialog was cancelled, so the field keeps its text.
				if (file != null) {
					fFileText.setText(file);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}

	@Override
	public String getValue() {
		return fFileText.getText();
	}

	@Override
	public void setValue(String string) {
		// Null is ignored and the current text is kept.
		if(string == null) return;
		fFileText.setText(string);
	}

	@Override
	public void init(Tag root) {		
	}

	@Override
	public void setStringRepresentation(String string) {
		setValue(string);
	}

	@Override
	public String getStringRepresentation() {
		return getValue();
	}

	public void setQuestion(String question) {
		fQuestion = question;
		fGroup.setText(fQuestion);
	}

	public String getQuestion() {
		return fQuestion;
	}

	/**
	 * Stored as given; it is split only when the dialog opens.
	 */
	public void setExtensions(String extensions) {
		fExtensions = extensions;
	}

	public String getExtensions() {
		return fExtensions;
	}

	private String[] getExtensionsArray() {
		if(fExtensions == null) return null;
		return fExtensions.split(";");
	}
}
