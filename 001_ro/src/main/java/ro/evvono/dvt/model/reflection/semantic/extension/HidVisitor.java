/*
 * Collects the Hid elements for which Hid.hasOccurrence accepts a chosen qualifier mask. The
 * constructor folds the array into that mask, setParserPath records the current file, and
 * changedFiles can limit collection to a set of files; visit applies both checks and appends
 * matches to the list that getObjects returns.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTIdentityArrayList;

public class HidVisitor implements IHidVisitor<Hid> {

	protected List<Hid> objects;
	protected HidQualifier[] qualifiers;
	protected long qualifierMask;
	private ParserPath parserPath;
	private Set<ParserPath> changedPaths;

	public HidVisitor(HidQualifier[] qualifiers) {
		this.qualifiers = qualifiers;
		this.qualifierMask = 0;
		this.objects = new DVTIdentityArrayList<>();
		// With a null or empty array the mask stays 0, and visit returns false for every element.
		if ((qualifiers == null) || (qualifiers.length == 0)) {
			return;
		}

		for (HidQualifier qualifier : qualifiers) {
			if (qualifier != null) {
				qualifierMask |= qualifier.value();
			}
		}
	}

	@Override
	public void setHolder(IHidHolder holder) {
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	public void changedFiles(Set<ParserPath> changedPaths) {
		this.changedPaths = changedPaths;
	}

	@Override
	public boolean visit(Hid element) {
		if ((qualifiers == null) || (qualifiers.length == 0)) {
			return false;
		}
		// A file outside a given changed set is skipped but still returns true, so setParserPath
		// must precede each file's elements.
		if (changedPaths != null && !changedPaths.contains(parserPath)) {
			return true;
		}

		// Example: ACTUAL_PART plus FORMAL_PART gives mask 24. An array of only nulls leaves the
		// mask at 0 and uses hasOccurrence(null).
		if ((qualifierMask > 0 && element.hasOccurrence(qualifierMask)) || (qualifierMask == 0
				&& element.hasOccurrence(null))) {

			objects.add(element);
		}
		return true;
	}

	public List<Hid> getObjects() {
		return objects;
	}


	@Override
	public Class<Hid> getType() {
		return Hid.class;
	}

	protected long qualifiersMask;

	private Set<ParserPath> changedFilePaths;
}
