package ro.evvono.dvt.help;

import java.util.ArrayList;

/**
 * 
 * Generates a html file containing an html tree,
 * recursively, from the information stored in a 
 * Book object or an ArrayList<Book>.
 */
public class HtmlTocGenerator {
	
	
	/**
	 * Concatenates one full page per book, each with its own head section.
	 */
	public static final String generate(ArrayList<Book> books) {
		
		StringBuilder result = new StringBuilder();
		
		for (Book helpBook : books) {
			result.append(generate(helpBook));
		}
		
		return result.toString();
	}
	
	
	public static final String generate(Book book) {
		
		StringBuilder result = new StringBuilder();
		
		// header
		result.append("<head>");
		result.append("<meta http-equiv=\"Content-Language\" content=\"en-us\">");
		result.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">");
		result.append("<script src=\"mktree.js\" language=\"javascript\"></script>");
		result.append("<link rel=\"stylesheet\" href=\"mktree.css\">");
		result.append("<title>Getting Started</title>");
		result.append("</head>");
		
		// Print label
		result.append("<h2>" + book.getLabel() + "</h2>");
		
		// The mktree class and script turn the nested lists into a collapsible tree.
		result.append("<ul class=\"mktree\" id=\"toc_tree\">");
		
		// print content
		for (TocEntry t : book.getTopics()) {
			result.append(generate(t,1));
		}
		
		// close root list
		result.append("</ul>");
		
		result.append("<hr>\n");
		
		return result.toString();
	}
	
	
	// writes a list item for the topic and, recursively, its children
	private final static String generate(TocEntry topic, int level) {
		
		StringBuilder result = new StringBuilder();
		
		// Entries with a null topic list produce no output, nor do their descendants.
		if (topic.getTopics() != null) {
			result.append  ("<li><a href=\"" + topic.getHref() + "\">" + topic.getLabel()+ "</a>\n");
			// A nested list is opened only for entries that have children, keeping leaves free of
			// empty lists.
			if (!topic.getTopics().isEmpty()) {
				result.append("<ul>");
			}
			
			// write children
			for (TocEntry t : topic.getTopics()) {
				result.append(generate(t,level+1));
			}
			
			// close node
			if (!topic.getTopics().isEmpty()) {
				result.append("</ul>");
			}
			
			result.append("</li>");
			
			return result.toString();
		}
		
		return "";
	}
	
}
