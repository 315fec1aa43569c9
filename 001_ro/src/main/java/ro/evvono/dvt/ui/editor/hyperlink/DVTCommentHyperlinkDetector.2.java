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

/** Detects hyperlinks for references written after <code>@link</code> or <code>@see</code> tags in comments. */
public abstract class DVTCommentHyperlinkDetector implements IHyperlinkDetector {

    /**
     * Tags that may precede a reference; the backward scan in parseComment only accepts text that
     * ends up equal to one of these.
     */
    private static final List<String> linkTags = Arrays.asList("@link", "@see");
    // length of the longest tag - used to limit the collected tag text
    private static final int maxTagLength = linkTags.stream().max(StrLenComparator.INSTANCE).get().length();
    // the maximum time allowed for linking an expression
    private static final long timeoutMillis = TestHelper.isTestRun() ? Integer.MAX_VALUE : 500;

    /**
     * Characters accepted inside a reference besides identifier characters, so names like a::b,
     * a.b, f(int, x) or C#m are read whole.
     */
    private static final String referenceChars = ":.()#<>,";

    private DVTEditor editor; // editor that this detector works with (null if outside any editor)
    private IRfSingleLangProject project; // project that the editor is part of (null if outside any project)

    /**
     * Used for editor hyperlink detection; detectHyperlinks returns null whenever the editor or
     * the project is null.
     */
    public DVTCommentHyperlinkDetector(DVTEditor editor, IRfSingleLangProject project) {
        this.editor = editor;
        this.project = project;
    }

    /**
     * Without an editor detectHyperlinks always returns null, so only findHyperlinks can produce
     * links.
     */
    public DVTCommentHyperlinkDetector(IRfSingleLangProject project) {
        this.project = project;
    }

    /** Class containing parsed data from a comment reference: the namespace, the reference parts and the
     * region of the document covered by the reference. */
    public static class ParseCommentResult {
        private String text; // namespace of the reference (null if none)
        private String parts[]; // parts of the reference text
        private IRegion region; // region of the document covered by the reference

        ParseCommentResult(String text, String parts[], IRegion region) {
            this.text = text;
            this.parts = parts;
            this.region = region;
        }

        /** Returns the namespace of the reference. */
        public String getText() {
            return text;
        }

        /** Returns the parts of the reference. */
        public String[] getParts() {
            return parts;
        }

        /** Returns the region of the document covered by the reference. */
        public IRegion getRegion() {
            return region;
        }

        /** Returns the parts of the reference, preceded by the namespace if there is one. */
        public String[] getAllParts() {
            if (text != null) {
                // Builds a new array with the namespace at index 0, e.g. text "ns" and parts
                // ["a","b"] give ["ns","a","b"].
                return (String[]) ArrayUtils.add(parts, 0, text);
            }
            return parts;
        }

    }

    /**
     * Skips the in-comment check that detectHyperlinks does, so the caller must pass an offset
     * already inside a comment.
     */
    public IHyperlink[] findHyperlinks(IDocument document, IRegion region) {
        if (region == null) {
            return null;
        }
        return findHyperlinksAt(region.getOffset(), document);
    }

    @Override
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
        // don't create any hyperlinks if it is outside the project
        if (project == null) {
            return null;
        }

        if (region == null || editor == null) {
            return null;
        }
        int offset = region.getOffset();
        if (offset < 0) {
            return null;
        }

        IDocument document = textViewer.getDocument();
        if (document == null) {
            return null;
        }

        // Tags are only meaningful inside comments; this keeps ordinary code out of the comment
        // parser.
        if (!isInComment(document, offset)) {
            return null;
        }

        return findHyperlinksAt(offset, document);
    }

    private IHyperlink[] findHyperlinksAt(int offset, IDocument document) {
        ParseCommentResult parseResult = parseComment(document, offset);
        // exit if there are no matches
        if (parseResult == null || parseResult.getParts() == null || parseResult.getParts().length == 0) {
            return null;
        }

        try {
            IHyperlink[] hyperlinks = null;
            // resolve namespace (if present) and search through scopes
            if (parseResult.getText() != null) {
                // A null result here means the namespace did not resolve or gave no links, and the
                // search falls back to the visible elements.
                hyperlinks = resolveHyperlinks(parseResult, document);
            }
            if (hyperlinks != null) {
                return hyperlinks;
            }

            // search all visible parts when a namespace was found but it doesn't exist
            // or when there was no namespace
            Collection<IRfNamedElement> elements = findElements(document, parseResult.getRegion().getOffset());
            // The fallback passes getAllParts, so an unresolved namespace is still matched as the
            // first part of the reference.
            return linkElements(elements, parseResult, document);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /** Parses the reference found at the given offset of a comment. Returns a {@link ParseCommentResult}
     * instance, or null if the reference does not follow one of the tags <code>@link</code>, <code>@see</code>.
     * <p>
     * An example of namespace: <code>namespace::b</code>. In this case the namespace is <code>namespace</code>
     * and the parts are obtained from <code>b</code>. If the namespace is invalid (empty or containing a dot,
     * ex. <code>a.b::c</code>) then no namespace is used and the text is kept whole.
     * <p>
     * The region of the result covers the characters read around the offset.
     */
    protected ParseCommentResult parseComment(IDocument document, int offset) {
        boolean bFoundNamespace = false;
        String namespace = null;
        DVTStringBuilder totalText = new DVTStringBuilder();

        try {
            // read from where the mouse cursor is towards left until a non-identifier character
            // is found; extract text from this too and anything else until a non-identifier character
            // is met
            int startOffset = offset;
            int startPos = -1; // initialize to invalid value
            boolean foundStart = false;
            // Caps how many characters each scanner reads around the offset, bounding the work per
            // hover.
            int maxCharLimit = 200;
            DVTCharacterScanner in = new DVTCharacterScanner(maxCharLimit, document, startOffset,
                    false);
            {
                char c = (char) in.read();
                char prevC;
                // If the character at the offset belongs to the reference, it is unread so the
                // loop below prepends it as well.
                if (Character.isJavaIdentifierPart(c) || referenceChars.indexOf(c) != -1) {
                    in.unread();
                }
                while (in.getOffset() >= 0) {
                    prevC = c;
                    c = (char) in.read();
                    // Spaces right after a # going left are dropped, so "a# b" is collected as
                    // "a#b".
                    if (c == ' ' && prevC == '#') {
                        continue;
                    } else if (c == ',' && prevC == ' ') {
                        totalText.prepend(c);
                        continue;
                    } else if (Character.isJavaIdentifierPart(c) || referenceChars.indexOf(c) != -1) {
                        // Two adjacent colons mark a namespace; it is only split off later, after
                        // the whole text is known.
                        if (c == ':' && prevC == ':') { // either a beginning of a namespace or an end
                                                        // of a declaration
                            bFoundNamespace = true;
                        }
                        totalText.prepend(c);
                    } else {
                        in.unread();
                        break;
                    }
                }
                // First document offset of the reference; the returned region starts here.
                startPos = in.getOffset();
            }

            // search for the tag that begins the processable text; if no tag was found -> don't
            // process anything
            {
                DVTStringBuilder totalText1 = new DVTStringBuilder();

                // continue reading to the left and check if a tag precedes the reference
                while (in.getOffset() >= 0) {
                    char c = (char) in.read();
                    // skip whitespaces other than new lines
                    if (Character.isWhitespace(c) && c != '\n') {
                        continue;
                    }
                    // break if we found a non alphabetic character
                    if (!Character.isAlphabetic(c) && c != '@') {
                        break;
                    }
                    // keep only the last maxTagLength characters
                    totalText1.prepend(c);
                    // Keeps the buffer no longer than the longest tag, so only its most recent
                    // characters are compared; e.g. reading "see@" backwards ends on "@see".
                    if (totalText1.getCharCount() > maxTagLength) {
                        totalText1.removeLastChar();
                    }
                    if (linkTags.contains(totalText1.toString())) {
                        foundStart = true;
                        break;
                    }
                }
                // A reference not preceded by a tag is not a link, so no hyperlinks are made.
                if (!foundStart) {
                    return null;
                }
            }

            int tabs = offset;
            int endOffset = document.getLength();
            int endPos = -1; // initialize to invalid value

            // scan text from mouse cursor to end of document and extract declaration text until end of identifier
            in = new DVTCharacterScanner(maxCharLimit, document, tabs, true);
            // The forward scan starts again at the original offset, so the character there is read
            // a second time.
            char c = (char) in.read();
            char compC; // compare char - helps in ignoring spaces
            if (!Character.isJavaIdentifierPart(c) && referenceChars.indexOf(c) == -1) {
                in.unread();
            }
            while (in.getOffset() < endOffset) {
                compC = c;
                c = (char) in.read();
                // ignore spaces if they are before a , char
                if (c == ' ' && Character.isJavaIdentifierPart(compC) && totalText.getLastChar() == ',') {
                    continue;
                }
                if (compC == ' ' && c == '#') {
                    totalText.append(c);
                    continue;
                } else if (compC == ',' && c == ' ') {
                    continue;
                } else if (Character.isJavaIdentifierPart(c) || referenceChars.indexOf(c) != -1) {
                    if (c == ':' && compC == ':') {
                        bFoundNamespace = true;
                    }
                    // don't append the character read at the original offset
                    if (in.getOffset() == offset) {
                        continue;
                    }
                    totalText.append(c);
                } else {
                    break;
                }
            }
            // text to start looking for elements is to the right of the mouse cursor and until
            // the declaration ends
            endPos = in.getOffset();

            IRegion searchRegion;
            if (startPos == endPos) {
                searchRegion = new Region(startPos, 0);
            } else {
                // The length excludes the final character read, which ended the scan, e.g.
                // startPos 10 and endPos 15 give a region of length 4.
                searchRegion = new Region(startPos, endPos - startPos - 1);
            }

            String text = totalText.toString();
            // Extract namespace if it was found
            if (bFoundNamespace) {
                int idx = text.indexOf("::");
                // A "::" at index 0 leaves no namespace and the text is kept whole, with the
                // leading colons.
                if (idx > 0) {
                    namespace = text.substring(0, idx);
                    // check for invalid namespace
                    if (namespace.isEmpty() || namespace.contains(".")) {
                        namespace = null;
                    } else {
                        text = text.substring(idx + 2);
                    }
                }
            }

            if (CommentUtils.getInstance().isInvalidReference(text)) {
                return null;
            }

            String[] parts = DVTStringUtil.split(CommentConstants.REFERENCE_SEPARATOR, text);
            // Keeps the whole text as the single part when splitting gives nothing, so callers
            // still receive one part.
            if (parts.length == 0) {
                // no results so just return the original text
                return new ParseCommentResult(namespace, new String[] { text }, searchRegion);
            }
            return new ParseCommentResult(namespace, CommentUtils.getInstance().normalizeParts(parts),
                    // the region of the document that was scanned
                    searchRegion);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    public IRfSingleLangProject getProject() {
        return project;
    }

    public DVTEditor getEditor() {
        return editor;
    }

    public IHyperlink[] resolveHyperlinks(ParseCommentResult parseResult, IDocument document)
            throws HyperlinkTimeoutException {
        String[] parts = parseResult.getParts();

        List<IRfNamedElement> scopes;

        scopes = lookupElements(parseResult);
        if (scopes == null) {
            return null;
        }

        // The deadline is fixed once here, so every scope shares the same time budget of
        // timeoutMillis.
        List<IHyperlink> hyperlinks = createHyperlinks(scopes, parts, parseResult.getRegion(), document,
                System.currentTimeMillis() + timeoutMillis);
        // Empty results become null so that callers can fall back to another search.
        if (hyperlinks.isEmpty()) {
            return null;
        }

        return hyperlinks.toArray(new IHyperlink[hyperlinks.size()]);
    }

    public IHyperlink[] linkElements(Collection<IRfNamedElement> elements, ParseCommentResult parseResult,
            IDocument document) throws HyperlinkTimeoutException {
        if (elements == null) {
            return null;
        }
        List<IHyperlink> hyperlinks = createHyperlinks(elements, parseResult.getAllParts(),
                parseResult.getRegion(), document, System.currentTimeMillis() + timeoutMillis);
        if (hyperlinks.isEmpty()) {
            return null;
        }

        return hyperlinks.toArray(new IHyperlink[hyperlinks.size()]);
    }

    /** Checks if offset is within a comment of the document. */
    protected abstract boolean isInComment(IDocument document, int offset);

    /** Finds and returns the elements accessible in the editor at the given offset. */
    protected abstract Collection<IRfNamedElement> findElements(IDocument document, int offset)
            throws BadLocationException;

    /** Uses the input parameters to determine all scopes for the declaration represented by parts. */
    protected abstract List<IRfNamedElement> lookupElements(ParseCommentResult parseResult);


    /**
     * timeoutTime is an absolute System.currentTimeMillis deadline, not a duration.
     */
    protected abstract List<IHyperlink> createHyperlinks(Collection<IRfNamedElement> scopes,
            String[] parts, IRegion region, IDocument document, long timeoutTime)
            throws HyperlinkTimeoutException;

}
