package ro.evvono.dvt.comment.formatter;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.JarUtils;

public enum MarkdownCommentFormatter {
	
	INSTANCE;
	
	/** Script engine running the marked library, or null if it could not be loaded */
	protected static final Invocable MARKED;
	
	static {
		Invocable ret = null;
		
		try {
			// A missing Rhino engine is not an error: the field stays null, and only parse with
			// render set throws, through checkMarked.
			final ScriptEngine engine = new ScriptEngineManager().getEngineByName("rhino");
			if (engine != null) {
				try (final InputStream fin = JarUtils.getResourceStream(MarkdownCommentFormatter.SOURCE_FILE, MarkdownCommentFormatter.class)) {
					engine.eval(DVTStringUtil.readStream(fin));
				}
				ret = (Invocable) engine;
			}
		}
		catch (final Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		finally {
			// Assigned in finally so the final field is set exactly once on every path; any
			// failure while loading or evaluating the script leaves it null instead of failing
			// class initialization.
			MARKED = ret;
		}
	}
	
	public static boolean initEngine() {
		return MARKED != null;
	}
	
	protected void checkMarked() {
		if (MARKED == null) {
			throw new IllegalStateException("Marked Engine has encountered an error during initialization!");
		}
	}
	
	/** The source file */
	public static final String SOURCE_FILE = "/resources/marked/marked.dvt.rhino.js";
	
	// Marked Markdown Keywords
	private static final String SPECIAL_MARKER = "!!!";
	private static final Pattern INTERNAL_LINK_PATTERN;
	private static final Pattern REFERENCE_LINK_PATTERN;
	private static final String INTERNAL_REFERENCE_FORMAT;
	private static final Pattern IMAGE_PATTERN;
	private static final Pattern IMAGE_REFERENCE_PATTERN;
	private static final String REFERENCE_DEFINITION_FORMAT;
	private static final Pattern CODE_BLOCK_PATTERN;
	
	static {
		// Internal link: '[...](#...)', not preceded by '!', where ... represents any characters
		//                other than whitespace, group 3 represents the string after '#'
		INTERNAL_LINK_PATTERN = Pattern.compile("((?<!!)" + "\\[([^\\[\\]\\n\\r]+)\\]" +
		                                        "\\(\\#)([^\\s\\)]+)" +
		                                        "(([^\\S\\n\\r]+[^\\)]*)?\\))");
		
		// Reference link: '[...] (whitespace) [...]', not preceded by '!', where the second '[...]'
		//                 represents any characters other than ']'
		REFERENCE_LINK_PATTERN = Pattern.compile("(?<!!)" + "(\\[([^\\[\\]]+)\\]) ?\\[([^\\]]+)\\]");
		// '%s' represents the link reference name, the format is used to find the
		// correct internal link reference, group 2 represents the string after '#'
		INTERNAL_REFERENCE_FORMAT = "(\\[%s\\]\\:\\s*#)([^\\s]+)";
		
		// Image link: '![...](...)', where ... represents any characters other than
		//             whitespace
		IMAGE_PATTERN = Pattern.compile("(\\!\\[[^\\[\\]\\n\\r]+\\]\\()([^\\s\\)]+)(([^\\S\\n\\r]+[^\\)]*)?\\))");
		
		// Image reference link: '![...] (whitespace)[...]', where the second '[...]'
		//                       represents any other than ']'
		IMAGE_REFERENCE_PATTERN = Pattern.compile("\\!(\\[[^\\[\\]]+\\]) ?\\[([^\\]]+)\\]");
		
		// '%s' represents the link reference name, the format is used to find the correct
		// reference definition, group 2 represents the link
		REFERENCE_DEFINITION_FORMAT = "(\\[%s\\]\\:\\s*)([^\\s]+)";
		
		// Consider everything between '```' to be a code block.
		CODE_BLOCK_PATTERN = Pattern.compile("(?s)(```)((?:(?!```).)*)(```)");
	}
	
	/**
	 * Uses the {@link #MARKED} object to parse the Markdown text.
	 * 
	 * @param text
	 *            the string to be parsed
	 * @param render
	 *            flag specifying if the text should be rendered as markdown
	 * @param element
	 *            the DVT elements whose documentation is handled
	 * @param resolver
	 *            the comment link resolver
	 * @param editor
	 *            the text editor in which the documentation is going to be shown
	 * @param inHoverEditor
	 *            flag specifying if the text is going to be shown in the DVT hover editor
	 */
	public synchronized String parse(String text, final boolean render, final IRfNamedElement element,
			final ICommentLinkResolver resolver, final ITextEditor editor, final boolean inHoverEditor) {
		// The order matters: brackets are restored and line separators normalized before the
		// regexes run, since the patterns exclude '\n' and '\r' and must see the unescaped text.
		try {
			// 1. Restore the angle brackets
			text = escapeAngleBrackets(text);
			
			// Change new lines (System.lineSeparator()) to unix newlines.
			text = DVTStringUtil.normalizeLineSeparators(text, System.lineSeparator());
			
			// 2. Resolve image paths; for the hover editor the images are copied in the
			// extern directory
			text = resolveImages(text, element, inHoverEditor);
			
			// 3. Resolve links
			text = resolveLinks(text, element, resolver, editor);
			
			// Without rendering, the text keeps its Markdown syntax with images and links already
			// resolved, and the script engine is never needed.
			if (!render) {
				return text; // text is already marked for raw text
			}
			
			// 4. Use marked engine to parse markdown
			checkMarked();
			
			// The second argument tells the script whether the special marker occurs anywhere in
			// the text; the call goes to the parse function of the 'dvt' object defined by the
			// script loaded at class initialization.
			return (String) MARKED.invokeMethod(((ScriptEngine) MARKED).get("dvt"), "parse", text, text.contains(SPECIAL_MARKER));
		}
		catch (final NoSuchMethodException | ScriptException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		// Reached when the script call fails; the caller then gets the resolved Markdown text, not
		// HTML.
		return text;
	}
	
	/**
	 * Replaces the escaped forms of '<' and '>' with the plain characters.
	 * 
	 * @param text
	 *            the string to be parsed
	 */
	private String escapeAngleBrackets(String text) {
		// The escaped forms are replaced by plain '<' and '>' so that HTML inside comments reaches
		// the Markdown engine as markup.
		text = DVTStringUtil.replaceAll2(CommentConstants.ESCAPED_LT_PATTERN, (CharSequence) text, "<");
		text = DVTStringUtil.replaceAll2(CommentConstants.ESCAPED_GT_PATTERN, (CharSequence) text, ">");
		return text;
	}
	
	/**
	 * Resolves both internal links '[...](#...)' and reference links '[...] [...]', in which the
	 * link referenced is internal.
	 * 
	 * @see ICommentLinkResolver
	 * @param text
	 *            the string to be resolved
	 * @param element
	 *            the DVT element whose documentation is being resolved
	 * @param resolver
	 *            the comment link resolver
	 * @param editor
	 *            the editor in which the documentation will be shown
	 */
	private String resolveLinks(String text, final IRfNamedElement element, final ICommentLinkResolver resolver,
			final ITextEditor editor) {
		
		if (element == null) {
			return text;
		}
		
		text = resolveInlineLinks(text, element, resolver, editor);
		
		return resolveReferenceLinks(text, element, resolver, editor);
	}
	
	/**
	 * Resolves internal links. An internal link is one in which the reference form is like
	 * '[...](#...)', in which the part followed by the character '#' represents the link to be
	 * resolved by the link resolver.
	 * 
	 * @param text
	 *            the string to be resolved
	 * @param element
	 *            the DVT element whose documentation is being resolved
	 * @param resolver
	 *            the comment link resolver
	 * @param editor
	 *            the editor in which the documentation will be shown
	 */
	private String resolveInlineLinks(final String text, final IRfNamedElement element, final ICommentLinkResolver resolver,
			final ITextEditor editor) {
		final StringBuilder sb = new StringBuilder();
		int lastEnd = 0;
		
		String alias, link;
		
		final Matcher matcher = INTERNAL_LINK_PATTERN.matcher(text);
		// resolve each link
		while (matcher.find()) {
			// These checks never skip a match, because the pattern always has at least three
			// groups; empty alias or target entries are skipped below instead.
			if (matcher.groupCount() < 3) { continue; }
			alias = matcher.group(2);
			link = matcher.group(3);
			
			if (link == null || link.isEmpty() || alias == null || alias.isEmpty()) {
				continue;
			}
			
			// When the resolver returns null or empty, the match is left as it is in the text.
			link = resolver.linkInternalDocumentation(element, link, alias, editor);
			
			if (link != null && !link.isEmpty()) {
				// Group 1 starts at the opening '[', so the whole '[alias](#target ...)' is
				// replaced by the resolved link, including any title before the closing ')'.
				sb.append(text.substring(lastEnd, matcher.start(1)));
				sb.append(link);
				
				// Put matcher at the end of link, after '(link-to-be-resolved)'
				lastEnd = matcher.end();
			}
		}
		
		sb.append(text.substring(lastEnd));
		
		return sb.toString();
	}
	
	/**
	 * Resolves reference links. A reference link is one in which the link is presented as '[...]
	 * [...]', in which the second '[...]' presents the reference. The reference is either internal
	 * or external.
	 * 
	 * @param text
	 *            the string to be resolved
	 * @param element
	 *            the DVT element whose documentation is being resolved
	 * @param resolver
	 *            the comment link resolver
	 * @param editor
	 *            the editor in which the documentation will be shown
	 */
	private String resolveReferenceLinks(final String text, final IRfNamedElement element, final ICommentLinkResolver resolver,
			final ITextEditor editor) {
		final StringBuilder sb = new StringBuilder();
		int lastEnd = 0;
		
		String alias, link, refName;
		
		final Matcher matcher = REFERENCE_LINK_PATTERN.matcher(text);
		// resolve each link
		while (matcher.find()) {
			if (matcher.groupCount() < 2) { continue; }
			alias = matcher.group(2);
			refName = matcher.group(3);
			
			if (refName == null || refName.isEmpty() || alias == null || alias.isEmpty()) {
				continue;
			}
			
			// check if internal, resolve it or keep it as it is
			link = "";
			// The definition is searched in the whole text and only its first match is used; the
			// reference name is quoted so characters such as '.' or '*' in it are matched
			// literally.
			final Matcher internalLinkMatcher = Pattern.compile(String.format(INTERNAL_REFERENCE_FORMAT, Pattern.quote(refName))).matcher(text);
			if (internalLinkMatcher.find()) {
				if (internalLinkMatcher.groupCount() < 2) { continue; }
				
				// A reference whose definition does not start with '#' leaves link empty, so that
				// reference link is kept unchanged.
				link = resolver.linkInternalDocumentation(element, internalLinkMatcher.group(2), alias, editor);
			}
			
			if (link != null && !link.isEmpty()) {
				sb.append(text.substring(lastEnd, matcher.start(1)));
				sb.append(link);
				
				// Put matcher at the end of link, after '[reference]'
				lastEnd = matcher.end();
			}
		}
		
		sb.append(text.substring(lastEnd));
		
		return sb.toString();
	}
	
	/**
	 * Searches for all image links, inline '![...](...)' and by reference '![...] [...]', and
	 * resolves their paths. Outside the hover editor a found file is replaced by its absolute path;
	 * in the hover editor the file is copied into the extern folder of the doc location and the
	 * path is kept.
	 * 
	 * @param text
	 *            the string in which the values are replaced
	 * @param element
	 *            the DVT element whose comment is being formatted
	 * @param inHoverEditor
	 *            flag specifying if the text is going to be shown in the DVT hover editor
	 */
	private String resolveImages(String text, final IRfNamedElement element, final boolean inHoverEditor) {
		if (element == null) {
			return text;
		}
		
		// Resolve inline images
		text = resolveInlineImages(text, element, inHoverEditor);
		
		// Resolve image reference link
		Matcher matcher = IMAGE_REFERENCE_PATTERN.matcher(text);
		// Each reference is resolved on the text as it was before the loop, because the matcher is
		// not reset after text is replaced; a reference name used several times is resolved again
		// on every match.
		while (matcher.find()) {
			text = resolveImageReference(text, element, matcher.group(2), inHoverEditor);
		}
		
		return text;
	}
	
	/**
	 * Searches for all reference definitions of the image reference.
	 * 
	 * @param text
	 *            the text to be resolved
	 * @param element
	 *            the element whose documentation is parsed
	 * @param ref
	 *            the reference name
	 * @param inHoverEditor
	 *            if the documentation is for hover editor
	 * @return the string in which all link definitions that match the reference given were resolved
	 */
	private String resolveImageReference(String text, final IRfNamedElement element, final String ref, final boolean inHoverEditor) {
		final StringBuilder sb = new StringBuilder();
		int lastEnd = 0;
		
		String file;
		
		// Search for link definition and try to resolve it
		final Matcher matcher = Pattern.compile(String.format(REFERENCE_DEFINITION_FORMAT, Pattern.quote(ref))).matcher(text);
		while (matcher.find()) {
			if (matcher.groupCount() < 2) { continue; }
			
			file = matcher.group(2);
			
			if (file != null && !file.isEmpty()) {
				file = resolveImagePath(file, element, inHoverEditor);
				
				if (file != null && !file.isEmpty()) {
					// Only the link after '[ref]:' is replaced; whatever follows it on the line up
					// to the match end is dropped, since the definition pattern ends right after
					// the link.
					sb.append(text.substring(lastEnd, matcher.start(2)));
					sb.append(file);
					lastEnd = matcher.end();
				}
			}
		}
		
		sb.append(text.substring(lastEnd));
		
		return sb.toString();
	}
	
	/**
	 * Searches for all occurrence of the inline link pattern '![...](...)'
	 * 
	 * @param text
	 *            the text to be resolved
	 * @param element
	 *            the element whose documentation is parsed
	 * @param inHoverEditor
	 *            if the documentation is for hover editor
	 * @return the string in which all inline link definitions were resolved
	 */
	private String resolveInlineImages(final String text, final IRfNamedElement element, final boolean inHoverEditor) {
		final StringBuilder sb = new StringBuilder();
		int lastEnd = 0;
		
		String file;
		
		final Matcher matcher = IMAGE_PATTERN.matcher(text);
		while (matcher.find()) {
			if (matcher.groupCount() < 2) { continue; }
			file = matcher.group(2);
			
			if (file != null && !file.isEmpty()) {
				file = resolveImagePath(file, element, inHoverEditor);
				
				if (file != null && !file.isEmpty()) {
					// Only group 2, the path, is swapped; the '![alt](' prefix and the title and
					// closing ')' are copied back so the image syntax stays whole.
					sb.append(text.substring(lastEnd, matcher.start(2)));
					sb.append(file);
					sb.append(text.substring(matcher.end(2), matcher.end()));
					lastEnd = matcher.end();
				}
			}
		}
		
		sb.append(text.substring(lastEnd));
		
		return sb.toString();
	}
	
	/**
	 * Resolves the image link given.
	 * 
	 * @param image
	 *            the link to be resolved
	 * @param element
	 *            the DVT element for which the documentation is resolved
	 * @param inHoverEditor
	 *            flag specifying if the text is going to be shown in the DVT hover editor
	 * @return the absolute path of the image file, or the image link if the image file can't be
	 *         found or if inHoverEditor is set to true (in which case the file is copied)
	 */
	private String resolveImagePath(final String image, final IRfNamedElement element, final boolean inHoverEditor) {
		final File f = findImageFile(image, element);
		
		if (f == null) { return image; }
		
		// Outside the hover editor the Markdown points straight to the found file; in the hover
		// editor the relative link is kept and the file is copied beside the output.
		if (!inHoverEditor) { return f.getAbsolutePath(); }
		
		// Will be shown in hover editor.
		copyImageToExternDir(image, element, f);
		
		return image;
	}
	
	/**
	 * Checks if the path given is an absolute path, in which case the file the path points to is
	 * returned, if it is a relative path a file located into the documentation directory which
	 * matches the relative path is returned, or a file in one of the doc sets includes which match
	 * the relative path is returned.
	 * 
	 * @param path
	 *            the (possible) path of the image to be returned
	 * @param element
	 *            the DVT element whose documentation is parsed
	 * @return the matching existing file, or null if there is none.
	 */
	private File findImageFile(final String path, final IRfNamedElement element) {
		// The lookup order is an existing absolute path, then the element's definition folder,
		// then each linked include directory in iteration order; the first existing file wins.
		File f = new File(path);
		
		// check the absolute path
		if (f.isAbsolute() && f.exists()) { return f; }
		
		// check relative paths
		// first check doc location
		final String fileDir = CommentUtils.getInstance().getDefinitionFolder(element);
		
		if (fileDir != null) {
			// With no definition folder, f stays the raw path and is checked against the current
			// working directory.
			f = Paths.get(fileDir).resolve(path).toFile();
		}
		
		// If found, return it
		if (f.exists()) { return f; }
		
		// If not found, check include paths, starting with the first
		IRfSingleLangProject p = element.getRfProject();
		
		if (p == null) { return null; }
		
		IProject prj = p.getProject();
		if (prj == null) { return null; }
		
		Iterator<?> cgIterator = BuildConfigManager.getLinkedSetCg(prj).iterator();
		
		while (cgIterator.hasNext()) {
			// The iterator elements are cast to String, so the linked set must hold directory
			// paths as strings.
			f = Paths.get((String) cgIterator.next()).resolve(path).toFile();
			
			if (f.exists()) { return f; }
		}
		
		return null;
	}
	
	/** Copy the image file to outputLocation/extern/(element folder relative to the output location)/file-path. */
	private void copyImageToExternDir(final String filePath, IRfNamedElement el, final File imageFile) {
		final String elementPath = LanguageContributor.get(el.getLanguageKind()).getFullPath(el);
		
		if (elementPath == null || elementPath.isEmpty()) { return; }
		
		final File rootDir = new File(LanguageContributor.get(el.getLanguageKind()).getOutputLocation());
		
		// Gives the element's folder relative to the output root; for example, root /out and
		// element /out/a/b.html give a, so image img/x.png goes to /out/extern/a/img/x.png.
		Path tmpPath = rootDir.toPath().relativize(Paths.get(elementPath).getParent());
		
		String path = rootDir.getAbsolutePath() + File.separator + "extern" + File.separator + tmpPath.toString() +
		              File.separator + filePath;
		final Path externDir = rootDir.toPath().toAbsolutePath().resolve("extern").normalize();
		File destination = Path.of(path).normalize().toFile();
		
		// Images are copied only when the normalized destination stays inside the extern folder; a
		// path with '..' segments that climbs out of it is skipped without copying.
		if (!destination.toPath().startsWith(externDir)) { return; }
		
		File destDir = new File(destination.getParent());
		
		try {
			// Make the directories where the file should be copied, including missing parents.
			destDir.mkdirs();
			
			// Copy the file to the destination
			Files.copy(imageFile, destination);
		}
		catch (final IOException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		
	}
	
	/** Checks if the text given has at least once the code format in it. */
	public boolean hasCodeBlock(final String text) {
		// Needs a pair of triple backticks; one unclosed fence does not count, and the (?s) flag
		// lets the block span several lines.
		return CODE_BLOCK_PATTERN.matcher(text).find();
	}
}
