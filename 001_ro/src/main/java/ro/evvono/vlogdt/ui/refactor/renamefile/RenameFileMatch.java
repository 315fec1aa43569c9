/*
 * Base type for each place a file rename must touch: a search Match on the including file at a
 * character offset and length. Subclasses implement getChange to add their edit to a text file
 * change and return it as a categorized group. Equality and hashing use only the file, offset and
 * length, so two matches of different subclasses at the same spot count as one.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.search.ui.text.Match;

import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public abstract class RenameFileMatch extends Match {

	/**
	 * Both hashCode and equals read this one list, which keeps them consistent; adding a
	 * participant here changes both.
	 */
	private static final List<Function<RenameFileMatch, Object>> hashParticipants = Arrays.asList( //
			RenameFileMatch::getElement, //
			Match::getOffset, //
			Match::getLength);

	public RenameFileMatch(IFile includingFile, IRegion region) {
		super(includingFile, Match.UNIT_CHARACTER, region.getOffset(), region.getLength());
	}

	public abstract CategorizedTextEditGroup getChange(final VlogTextFileChange textFileChange,
			String projectRelativeNewName, String newName) throws CoreException, BadLocationException;

	@Override
	public int hashCode() {
		return Objects
				.hash(hashParticipants.stream().map(h -> h.apply(this)).//
						toArray(i -> new Object[i]));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RenameFileMatch)) {
			return false;
		}
		final RenameFileMatch other = (RenameFileMatch) obj;
		return hashParticipants.stream().//
				allMatch(h -> Objects.equals(h.apply(this), h.apply(other)));
	}

	@Override
	public IFile getElement() {
		return (IFile) super.getElement();
	}
}
