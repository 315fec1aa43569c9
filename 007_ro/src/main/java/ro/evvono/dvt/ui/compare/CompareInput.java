package ro.evvono.dvt.ui.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Input of a compare editor between two sides; the left one may be editable (a workspace file).
 */
public class CompareInput extends CompareEditorInput {

	private final ICompareInputPart fLeft;
	private final ICompareInputPart fRight;

	public CompareInput(ICompareInputPart left, ICompareInputPart right) {
		// The title is built from both names, so a null left or right side throws here.
		this(left, right, "Compare " + left.getName() + " with " + right.getName());
	}

	public CompareInput(ICompareInputPart left, ICompareInputPart right, String title) {
		super(new CompareConfiguration());
		fLeft = left;
		fRight = right;
		CompareConfiguration configuration = getCompareConfiguration();
		configuration.setLeftLabel(left.getName());
		configuration.setRightLabel(right.getName());
		// Only a FileCompareInputPart over a writable file is editable; a text side stays
		// read-only.
		configuration.setLeftEditable(left instanceof FileCompareInputPart && ((FileCompareInputPart) left).isEditable());
		configuration.setRightEditable(false);
		setTitle(title);
	}

	@Override
	protected Object prepareInput(IProgressMonitor monitor) {
		// A DiffNode without an ancestor gives a two-way compare.
		return new DiffNode(fLeft, fRight);
	}
}
