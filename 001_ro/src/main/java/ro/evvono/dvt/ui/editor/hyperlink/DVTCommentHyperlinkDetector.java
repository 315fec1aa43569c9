package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StrLenComparator;

public abstract class DVTCommentHyperlinkDetector implements IHyperlinkDetector {
	private static final List<String> LINK_TAGS = Arrays.asList("@link", "@see");
	// Cache the length of the longest tag
	private static final int LONGEST_TAG_LENGTH = LINK_TAGS.stream().max(StrLenComparator.INSTANCE).get().length();
	/**
	 * Resolution gets 500 ms per attempt; under tests that ignore timeouts the limit becomes
	 * Integer.MAX_VALUE milliseconds, which in practice never expires.
	 */
	private static final long HYPERLINK_TIMEOUT_MS = TestHelper.isIgnoringTimeouts() ? Integer.MAX_VALUE : 500;
	/**
	 * Characters that may appear inside one reference besides identifier characters, e.g.
	 * "pkg::cls.m(a,b)" or "cls#m<T>".
	 */
	private static final String REFERENCE_DELIMITERS = ":.()#<>,";

	private DVTEditor editor;
	private IRfSingleLangProject project;

	public DVTCommentHyperlinkDetector(DVTEditor editor, IRfSingleLangProject project) {
		this.editor = editor;
		this.project = project;
	}

	/**
	 * Without an editor, detectHyperlinks always returns null; only getHyperlinks works.
	 */
	public DVTCommentHyperlinkDetector(IRfSingleLangProject project) {
		this.project = project;
	}

	public static class ParseCommentResult {
		private String qualifier; // type/module name, if given in the comment
		private String[] names; // one or more symbol names (identifiers)
		private IRegion region; // region [offset..offset + length] of the symbol(s) in the document

		ParseCommentResult(String qualifier, String[] names, IRegion region) {
			this.qualifier = qualifier;
			this.names = names;
			this.region = region;
		}

		public String getQualifier() {
			return qualifier;
		}

		public String[] getNames() {
			return names;
		}

		public IRegion getRegion() {
			return region;
		}

		/**
		 * Helper that adds qualifier at first position in names array.
		 */
		public String[] getAllNames() {
			if (qualifier != null)
				return (String[]) ArrayUtils.add(names, 0, qualifier);
			else
				return names;
		}
	}

	/**
	 * Unlike detectHyperlinks, this does not require a comment at the offset or a non-null
	 * project.
	 */
	public IHyperlink[] getHyperlinks(IDocument document, IRegion region) {
		if (region == null)
			return null;

		int offset = region.getOffset();
		return getHyperlinksAtOffset(offset, document);
	}

	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer viewer, final IRegion region, boolean canShowMultipleHyperlinks) {
		if (project == null)
			return null;

		if (region == null || editor == null)
			return null;

		int offset = region.getOffset();
		if (offset < 0)
			return null;

		IDocument document = viewer.getDocument();
		if (document == null)
			return null;

		// require a comment tag
		if (!isCommentAt(document, offset))
			return null;

		return getHyperlinksAtOffset(offset, document);
	}

	/**
	 * @param offset
	 * @param document
	 * @return array of hyperlinks, or null if no links are found
	 */
	private IHyperlink[] getHyperlinksAtOffset(int offset, IDocument document) {
		// first, extract qualifier and names from comment
		ParseCommentResult result = parseComment(document, offset);
		// A null result also covers a reference that lacks a preceding @link or @see tag.
		if (result == null || result.getNames() == null || result.getNames().length == 0)
			return null;

		// now, try to resolve to elements in project

		try {
			IHyperlink[] hyperlinks = null;

			/**
			 * We have pair (qualifier, element_name)
			 */
			if (result.getQualifier() != null) {
				// A qualified lookup is tried first; an empty result falls through to the
				// unqualified candidate search below.
				hyperlinks = resolveHyperlinks(result, document);
			}

			if (hyperlinks != null)
				return hyperlinks;

			/**
			 * No pair (qualifier, element_name) or nothing found for it: search the candidate elements
			 */
			Collection<IRfNamedElement> elements = findCandidateElements(document, result.getRegion().getOffset());
			return resolveCandidates(elements, result, document);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Parses the reference that follows a @link or @see tag at the given offset.
	 */
	protected ParseCommentResult parseComment(IDocument document, int offset) {
		String qualifier = null;
		DVTStringBuilder mcd = new DVTStringBuilder();

		try {
			boolean seenDoubleColon = false;

			/**
			 *************************************
			 ************** Step 1 ***************
			 *************************************
			 *
			 * Read the symbol backwards from the hover offset until a character that can't be part of a reference
			 */
			// we begin from the hover offset
			int currentOffset = offset;
			int firstOffset = currentOffset;
			// Starts as a space so the first comparisons against prev match no special case.
			char c = ' ', prev = c;
			// Iterate backwards
			DVTCharacterScanner scanner = new DVTCharacterScanner(200, document, currentOffset, false);
			g1_loop: {
				// If the hover offset is already on a reference character, it is pushed back so
				// the loop collects it too.
				if (Character.isJavaIdentifierPart(c = (char) scanner.read())
						|| REFERENCE_DELIMITERS.indexOf(c) != -1)
					scanner.unread(); // already inside a reference, read this char again in the loop

				while (scanner.getOffset() >= 0) {
					prev = c;
					c = (char) scanner.read();
					// Skips a space before '#' so "a #b" is read as one reference.
					if (c == ' ' && prev == '#') {
						continue;
					} else if (c == ',' && prev == ' ') {
						// Keeps a comma followed by a space, so "a, b" stays one list.
						mcd.prepend(c);
						continue;
					} else if (!Character.isJavaIdentifierPart(c) && REFERENCE_DELIMITERS.indexOf(c) == -1) {
						// Stepping back leaves the scanner on the last reference character, which
						// is where firstOffset is taken.
						scanner.unread();
						break g1_loop;
					}

					if (c == ':' && prev == ':')
						seenDoubleColon = true;

					mcd.prepend(c);
				}

				/*
				 * We didn't break => we reached beginning of document
				 */
			}
			firstOffset = scanner.getOffset();

			/**
			 *************************************
			 ************** Step 2 ***************
			 *************************************
			 *
			 * Continue backwards looking for a @link or @see tag
			 */
			boolean foundLinkTag = false;
			DVTStringBuilder tag = new DVTStringBuilder();
			// Only whitespace other than newline may separate the tag from the reference, so the
			// tag must sit on the same line.
			while (scanner.getOffset() >= 0) {
				c = (char) scanner.read();

				// Skip, as long as we're still in a white space line
				if (Character.isWhitespace(c) && c != '\n')
					continue;

				if (!Character.isAlphabetic(c) && c != '@') {
					break;
				}

				tag.prepend(c);

				// A sliding window of LONGEST_TAG_LENGTH (5) characters; the scanner goes
				// backwards, so characters are prepended to keep the window in reading order and
				// the oldest one is dropped from the end.
				if (tag.getCharCount() > LONGEST_TAG_LENGTH)
					tag.removeLastChar();

				if (LINK_TAGS.contains(tag.toString())) {
					foundLinkTag = true;
					break;
				}
			}
			// we reached beginning of document or didn't meet a tag
			if (!foundLinkTag)
				return null;

			/**
			 *************************************
			 ************** Step 3 ***************
			 *************************************
			 *
			 * Now continue forward
			 */
			currentOffset = offset;
			int lastOffset = document.getLength();

			// Iterate forwards
			DVTCharacterScanner forwardScanner = new DVTCharacterScanner(200, document, currentOffset, true);
			g3_loop: {
				// The mirror of step 1: a character that is not part of a reference is pushed back
				// so it is not consumed.
				if (!Character.isJavaIdentifierPart(c = (char) forwardScanner.read())
						&& REFERENCE_DELIMITERS.indexOf(c) == -1)
					forwardScanner.unread(); // not inside a reference, step back

				while (forwardScanner.getOffset() < lastOffset) {
					prev = c;
					c = (char) forwardScanner.read();

					if (c == ' ' && Character.isJavaIdentifierPart(prev) && mcd.getFirstChar() == ',') {
						continue;
					} else if (prev == ' ' && c == '#') {
						// Step 1 and step 3 build mcd from opposite ends, so forward characters
						// are appended while backward ones are prepended.
						mcd.append(c); // append instead prepend
						continue;
					} else if (prev == ',' && c == ' ') {
						continue;
					} else {
						if (!Character.isJavaIdentifierPart(c) && REFERENCE_DELIMITERS.indexOf(c) == -1) {
							break g3_loop;
						}
					}

					if (c == ':' && prev == ':')
						seenDoubleColon = true;

					// Skips the hover character, which step 1 already collected.
					if (forwardScanner.getOffset() != offset)
						mcd.append(c);
				}

				// We didn't break => we reached end of document
			}
			int finalOffset = forwardScanner.getOffset();

			IRegion region;
			if (firstOffset == finalOffset)
				region = new Region(firstOffset, 0);
			else
				region = new Region(firstOffset, finalOffset - firstOffset - 1);

			String ref = mcd.toString();

			if (seenDoubleColon) { // check for <qualifier>::name form
				int dcPos = ref.indexOf("::");
				// A leading "::" (dcPos 0) and a qualifier containing '.' are kept in the name
				// rather than split off.
				if (dcPos > 0) {
					qualifier = ref.substring(0, dcPos);

					if (qualifier.isEmpty() || qualifier.contains(".")) {
						qualifier = null;
					} else {
						ref = ref.substring(dcPos + 2); // strip qualifier name and separator
					}
				}
			} // else this can be a class member/method/etc

			// A reference that holds a special comment tag yields no link at all.
			if (CommentUtils.getInstance().hasSpecialTag(ref)) {
				return null;
			}

			/*
			 * handle reference list like "reference1, reference2, ..."
			 */
			String[] elements = DVTStringUtil.split2(CommentConstants.invalidLinkCharPattern, ref);
			if (elements.length == 0)
				return new ParseCommentResult(qualifier, new String[] { ref }, region);
			else
				return new ParseCommentResult(qualifier, CommentUtils.getInstance().normalizeSymbolNames(elements),
						region);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

	}

	/**
	 * @return the language project
	 */
	public IRfSingleLangProject getProject() {
		return project;
	}

	public DVTEditor getEditor() {
		return editor;
	}

	/**
	 * @param result
	 * @param document
	 * @return array of hyperlinks, or null if none are found
	 * @throws HyperlinkTimeoutException
	 */
	public IHyperlink[] resolveHyperlinks(ParseCommentResult result, IDocument document)
			throws HyperlinkTimeoutException {
		String[] allNames = result.getNames();
		List<IRfNamedElement> namedElements = findMatchingElements(result);
		if (namedElements == null)
			return null;

		// The deadline is taken after element lookup, so only link creation counts against the
		// timeout.
		long deadline = System.currentTimeMillis() + HYPERLINK_TIMEOUT_MS;
		List<IHyperlink> hlList = createHyperlinks(namedElements, allNames, result.getRegion(), document, deadline);
		return hlList.isEmpty() ? null : hlList.toArray(new IHyperlink[hlList.size()]);
	}

	public IHyperlink[] resolveCandidates(Collection<IRfNamedElement> elems, ParseCommentResult result,
			IDocument document) throws HyperlinkTimeoutException {
		if (elems == null)
			return null;

		long deadline = System.currentTimeMillis() + HYPERLINK_TIMEOUT_MS;
		// Candidate links match against the qualifier as well, because it was not used to narrow
		// the search.
		List<IHyperlink> hlList = createHyperlinks(elems, result.getAllNames(), result.getRegion(), document, deadline);
		return hlList.isEmpty() ? null : hlList.toArray(new IHyperlink[hlList.size()]);
	}

	protected abstract boolean isCommentAt(IDocument document, int offset);

	protected abstract Collection<IRfNamedElement> findCandidateElements(IDocument document, int offset)
			throws BadLocationException;

	protected abstract List<IRfNamedElement> findMatchingElements(ParseCommentResult result);

	protected abstract List<IHyperlink> createHyperlinks(Collection<IRfNamedElement> elems, String[] names,
			IRegion hoverRegion, IDocument document, long deadlineInMs) throws HyperlinkTimeoutException;


}
