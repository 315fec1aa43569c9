package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Data holder for the comments file template: one title with its comment, then parallel lists of
 * subtitles, item lists and comment lists.
 */
public class SpecadorMarkdownWrapper implements IFreeMarkerWrapper {

	/**
	 * The title of the class for which the comments should be added.
	 * One single file can have multiple classes with their existing comments, we extract the comment from the entire file and keep only the one for this specific class.
	 */
	private String title;
	
	private String titleComment;
	
	/**
	 * List of members (eg. includes, imports) that will be displayed on the page in sections.
	 */
	private List<String> subtitles = new ArrayList<>();
	
	/**
	 * List of each element within each members list, which will be displayed in each section.
	 */
	private List<List<String>> items = new ArrayList<>();
	
	/**
	 * List of comments for each member within each element.
	 */
	private List<List<String>> comments = new ArrayList<>();

	
	/**
	 * Used to fill in the title and subtitles in the model.
	 * We copy all existing comments for this class and write the title specific comment in the model.
	 * 
	 * @param title The name of the class.
	 * @param allExistingComments The structure containing the mapping between classes and their members/elements/comments.
	 */
	public void addTitle(String title, Map<String, String> allExistingComments) {
		this.title = title;
		// The title's own comment is looked up under the title name, matching how level 1 headings
		// store the top comment.
		this.titleComment = allExistingComments.getOrDefault(title, "");
	}
	
	/**
	 * Used to fill in the member lists (eg. includes, imports) and display existing comments.
	 * 
	 * @param subtitle Name of the member group (eg. module, includes, imports, instances, etc...)
	 * @param items List of elements names (eg. imports names)
	 * @param comments List of each element's comment.
	 */
	public void addHeader(String subtitle, List<String> items, List<String> comments) {
		// The three lists are appended together so index i in each refers to the same group; the
		// item and comment lists must also match in length.
		this.subtitles.add(subtitle);
		this.items.add(items);
		this.comments.add(comments);
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getTitleComment() {
		return titleComment;
	}
	
	public List<String> getSubtitles() {
		return subtitles;
	}

	public List<List<String>> getItems() {
		return items;
	}

	public List<List<String>> getComments() {
		return comments;
	}
	
	/**
	 * This wrapper only feeds the markdown template; the general wrapper accessors all return null
	 * and must not be used on it.
	 */
	@Override
	public SpecadorModel getModel() {
		return null;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return null;
	}

	@Override
	public String getKind() {
		return null;
	}

	@Override
	public CommentBlock getCommentBlock() {
		return null;
	}

	@Override
	public ICommentLinkResolver getLinker() {
		return null;
	}

	@Override
	public String createFileReferenceContent(File f) {
		return null;
	}

	@Override
	public String getLanguageKind() {
		return null;
	}
	
}
