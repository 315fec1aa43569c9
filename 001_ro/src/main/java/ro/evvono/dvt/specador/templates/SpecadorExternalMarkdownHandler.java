package ro.evvono.dvt.specador.templates;

import freemarker.template.SimpleHash;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.commonmark.node.Block;
import org.commonmark.node.Heading;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.markdown.MarkdownRenderer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Singleton class that handles the comments written by the user in the external markdown files.
 */
public enum SpecadorExternalMarkdownHandler {
	/**
	 * Single instance; the comment cache is static, so every caller shares one cache and only one
	 * top element's comments are held at a time.
	 */
	INSTANCE;

	// Each external markdown file holds, under level 1 headers, the comments for an element and its members.
	// The comments of the current top element are cached here, mapped by member name.
	private static final Map<String, String> commentCache = new HashMap<>();

	/**
	 * Returns the cached comment for a given element.
	 * 
	 * @param elementName The name of the element.
	 * @return The comment for the specified element, or an empty string if no comment exists.
	 */
	public String getComment(String elementName) {
		// An element with no entry yields an empty string, never null, so templates can print the
		// result directly.
		return commentCache.getOrDefault(elementName, "");
	}

	/**
	 * Parses a Markdown file into a Node using CommonMark parser.
	 * 
	 * @param commentsFile The comment file to be parsed.
	 * @return The parsed Markdown document root node, or null if an error occurs.
	 */
	private static Node parseMarkdownFile(File commentsFile) {
		try {
			// Reads the whole file in UTF-8; a file in another encoding with invalid bytes throws
			// an IOException and is logged rather than parsed.
			String markdown = Files.readString(commentsFile.toPath());
			Parser parser = Parser.builder().build();
			return parser.parse(markdown);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);

			// Callers treat null as no comments.
			return null;
		}
	}
	
	/**
	 * Removes some markdown escaping for aspects like underscore or square brackets
	 * 
	 * @param text The original text
	 * @return The unescaped text
	 */
	private static String unescapeMarkdown(String text) {
		// Only these five escapes are undone; other backslash escapes the renderer emits, such as
		// for asterisks, stay in the text.
		return text
			.replace("\\_", "_")
			.replace("\\[", "[")
			.replace("\\]", "]")
			.replace("\\<", "<")
			.replace("\\>", ">");
	}

	/**
	 * Loads external markdown comments for a given top element and stores them in the static cache.
	 * 
	 * @param top The top element (FreeMarker wrapper) to extract comments for.
	 */
	public static void loadExternalMarkdownComments(IFreeMarkerWrapper top) {
		// Cleared first so that comments of the previous top never leak into this one, even when
		// this top has no section.
		commentCache.clear();
		File commentsFile = getCommentsFile(top.getNamedElement().getDeclaration().getDefFile());
		Map<String, Map<String, String>> allComments = extractExistingComments(commentsFile);
		// Comments file can contain multiple classes, cache only the comments for the current top.
		commentCache.putAll(allComments.getOrDefault(top.getMarkdownHeaderName(), Collections.emptyMap()));
	}

	/**
	 * Creates an external markdown file to store comments for the specified element.
	 * 
	 * @param rdef The rfFileDef representing the element to create the file for.
	 * @param contributor The Specador contributor to retrieve elements and comments.
	 * @return The path of the created markdown file.
	 */
	public static String createExternalMarkdownFile(IRfFileDef rdef, ISpecadorContributor contributor) {
		File commentsFile = getCommentsFile(rdef);

		List<?> elementsAndComments = contributor.getElementsAndComments(rdef, commentsFile);
		SimpleHash model = FreeMarkerFileGenerator.createDataModel();
		model.put("elements", elementsAndComments);

		// The template resolves to "comments_template.md.ftl"; an existing comments file is
		// overwritten, after the contributor has read its current comments.
		FreeMarkerFileGenerator.generateFile(contributor.getModel(), "comments_template" + SpecadorConstants.TEMPLATE_EXTENSION + ".ftl",
				commentsFile, model, SpecadorProgressMonitor.SpecadorLanguageKind.MISC.getName(), new NullProgressMonitor(), 1);
		return commentsFile.getPath();
	}

	/**
	 * Creates an external markdown file in Eclipse using a job and opens it in a text editor.
	 * 
	 * @param rdef The rfFileDef representing the file to create the markdown for.
	 * @param contributor The Specador contributor to retrieve elements and comments.
	 */
	@SuppressWarnings("restriction")
	public static void createExternalMarkdownFileEclipse(IRfFileDef rdef, ISpecadorContributor contributor) {
		// Generation runs off the UI thread; only opening the editor is posted back to the display
		// thread.
		Job job = new Job("Generate Specador Markdown File") {
			@Override
	        protected IStatus run(IProgressMonitor monitor) {
				String commentFilePath = SpecadorExternalMarkdownHandler.createExternalMarkdownFile(rdef, contributor);
				IPath absolutePath = contributor.getModel().getProject().getLocation();
				// Turns the absolute file path into one relative to the project location, because
				// IProject.getFile expects a project relative path; a file outside the project
				// gives a path with "..".
				IPath relativePath = new Path(commentFilePath).makeRelativeTo(absolutePath);
				IFile fileToOpen = contributor.getModel().getProject().getFile(relativePath);

				if (fileToOpen != null) {
					Display.getDefault().asyncExec(() -> {
						try {
							// The file was written with java.io, so the workspace must be
							// refreshed before it opens, or Eclipse sees it as out of sync or
							// missing.
							fileToOpen.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
							IDE.openEditor(DVTUiUtils.getActiveWorkbenchPage(), fileToOpen, "org.eclipse.ui.DefaultTextEditor");
						} catch (Exception e) {
							DVTLogger.INSTANCE.logError(e);
						}
					});
				}

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Returns the File object for the markdown file corresponding to the given IRfFileDef.
	 * 
	 * @param rfFileDef The IRfFileDef representing the file to get the markdown file for.
	 * @return File object for the markdown file.
	 */
	public static File getCommentsFile(IRfFileDef rfFileDef) {
		String filePath = rfFileDef.getParserPath().path;
		// Only the last extension is swapped: "a/b.sv" becomes "a/b.md", while a file with no
		// extension gets the markdown extension appended so it never points back at the source.
		String commentFilePath = SpecadorConstants.FILE_EXTENSION_PATTERN.matcher(filePath)
				.replaceFirst(SpecadorConstants.TEMPLATE_EXTENSION);
		if (commentFilePath.equals(filePath)) {
			commentFilePath = filePath + SpecadorConstants.TEMPLATE_EXTENSION;
		}

		return new File(commentFilePath);
	}

	/**
	 * Extracts existing comments from a markdown file.
	 * The top level nodes of the parsed file are iterated over.
	 * If a node is a heading of level 1, we start a new section named after the header.
	 * If a node is a heading of level 3, we set the name of the current element for which a comment will be added.
	 * If a node is a block, we derive the comment and set it for the current element.
	 * 
	 * @param commentFile The markdown file to extract comments from.
	 * @return A map containing comments organized by header and element.
	 */
	public static Map<String, Map<String, String>> extractExistingComments(File commentFile) {
		if (commentFile == null || !commentFile.exists()) {
			return Collections.emptyMap();
		}

		Node markdownRoot = parseMarkdownFile(commentFile);
	    if (markdownRoot == null) {
	        return Collections.emptyMap();
	    }

	    Node node = markdownRoot.getFirstChild();
	    if (node == null) {
	        return Collections.emptyMap();
	    }
	    
	    // Renders each block back to markdown so formatting such as lists and code survives into
	    // the stored comment.
	    MarkdownRenderer markdownRenderer = MarkdownRenderer.builder().build();
	    Map<String, Map<String, String>> mdFilesMap = new LinkedHashMap<>();

	    Map<String, String> currentHeaderComments = null;
	    // Blank until the first level 1 heading; comments placed before any level 1 heading are
	    // dropped, because currentHeaderComments is still null.
	    String currentHeader = "";
	    String currentElementName = "";
		while (node != null) {
	        // Handling headers
	        if (node instanceof Heading && ((Heading) node).getLevel() == 1) {
	            // Save previous section comments
	            if (currentHeaderComments != null && !currentHeader.isBlank()) {
	                mdFilesMap.put(currentHeader, currentHeaderComments);
	            }

	            // Extract header name
	            currentHeaderComments = new LinkedHashMap<>();
	            Node textNode = node.getFirstChild();
	            if (textNode instanceof Text) {
	            	// The level 1 heading also becomes the current element, so blocks right under
	            	// it store the comment for the top element itself, keyed by its own name.
	            	currentElementName = ((Text) textNode).getLiteral();
	            	currentHeader = currentElementName;
	            }
	            node = node.getNext();
	            continue;
	        } 
	        
	        if (node instanceof Heading && ((Heading)node).getLevel() == 3) {
                Node textNode = node.getFirstChild();
                if (textNode instanceof Text) {
                    currentElementName = ((Text) textNode).getLiteral();
                }
                node = node.getNext();
                continue;
	        }

	        // Handling comments
	        if (node instanceof Block && !(node instanceof Heading)) {
	            StringBuilder commentBuilder = new StringBuilder();
	            // Consecutive non-heading blocks form one comment, joined by blank lines, until
	            // the next heading; a later block for the same element replaces the earlier one.
	            while (node instanceof Block && !(node instanceof Heading)) {
	            	if (!commentBuilder.isEmpty()) {
	            		commentBuilder.append("\n\n");
	            	}
	            	
	                String blockMarkdown = markdownRenderer.render(node);
	                commentBuilder.append(blockMarkdown);
	                node = node.getNext();
	            }
	            
	            if (!currentElementName.isBlank() && currentHeaderComments != null) {
	            	currentHeaderComments.put(currentElementName, unescapeMarkdown(commentBuilder.toString()));
				}
	            // The inner loop already moved to the next node, so skip the advance at the end.
	            continue;
	        }

	        node = node.getNext();
	    }

	    // Save last section
	    if (currentHeaderComments != null) {
	    	// The last section is saved even with a blank header, unlike earlier sections.
	    	mdFilesMap.put(currentHeader, currentHeaderComments);	    	
	    }
	    
	    return mdFilesMap;
	}

}
