package ro.evvono.dvt.ui.compare;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;

/**
 * One side of a compare editor: its name, its type (the file extension, which picks the viewer)
 * and its contents.
 */
public interface ICompareInputPart extends ITypedElement, IStreamContentAccessor {
}
