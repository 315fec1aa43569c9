package ro.evvono.dvt.utils.parser;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.Serializable;

/**
 * Used to store the comments (along with their text inline/block) on a parsed file
 *
 */
public class CommentsTable implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private IntSet emptyLineInfos = new IntOpenHashSet();
	
	private IntSet codeLineInfos = new IntOpenHashSet();
	
	private Int2ObjectMap<Comment> commentLineInfos = new Int2ObjectOpenHashMap<Comment>(); 
	
	//candidate for being a header CommentBlock
	private HeaderCommentBlock headerCommentBlockCandidate = null;
	
	private int firstLineOfCode = -1;

	public CommentsTable() {
	}
	
	/**
	 * Copy constructor; a null source leaves the defaults. Sets and map are copied, so later edits
	 * to either table do not affect the other.
	 */
	public CommentsTable(CommentsTable source) {
		if (source == null)
			return;
		
		if (source.emptyLineInfos != null)
			emptyLineInfos = new IntOpenHashSet(source.emptyLineInfos);
		
		if (source.codeLineInfos != null)
			codeLineInfos = new IntOpenHashSet(source.codeLineInfos);
		
		if (source.commentLineInfos != null)
			commentLineInfos = new Int2ObjectOpenHashMap<Comment>(source.commentLineInfos);
		
		if (source.headerCommentBlockCandidate != null) {
			this.headerCommentBlockCandidate = new HeaderCommentBlock(source.headerCommentBlockCandidate);
		}

		this.firstLineOfCode = source.firstLineOfCode;
	}
	
	/**
	 * The {@link Comment} info will be added to the given line (line);
	 * it replaces any previous comment for the same line
	 *
	 * @param info the comment info to be added on this line
	 * @param line
	 * @return the existent {@link Comment} that has been replaced if exists or null
	 */
	public synchronized Comment add(Comment info, int line) {
		//special marker for empty line (if not already added we need to add it) 
		if (info == Comment.EMPTY_LINE_INFO) {
			// A line already known as code or comment stays so; the empty marker never downgrades
			// it.
			if (!isCodeLine(line) && !isCommentLine(line))
				emptyLineInfos.add(line);
			return null;
		}
		
		//special marker for simple code
		if (info == Comment.CODE_LINE_INFO) {
			// Only an empty line is promoted to code; a line with no prior entry is not recorded
			// as code, though it can still set firstLineOfCode.
			if (isEmptyLine(line)) {
				emptyLineInfos.remove(line);
				codeLineInfos.add(line);
			}
			
			// Keeps the first line reported as code, e.g. lines 7 then 3 give 7, not 3.
			firstLineOfCode = firstLineOfCode < 0 ? line : firstLineOfCode;
			
			return null;
		}
		
		//for regular line
		//determine if this is actually an inline comment
		info.setIsInline(isCodeLine(line));

		//this line will no more be empty or simple code
		emptyLineInfos.remove(line);
		// A line holds at most one kind of info; clearing the sets keeps get() from returning a
		// marker over a real comment.
		codeLineInfos.remove(line);
		
		return commentLineInfos.put(line, info);
	}
	
	/**
	 * Removes from this line any comment
	 * @param line
	 */
	public synchronized void remove(int line) {
		this.emptyLineInfos.remove(line);
		this.codeLineInfos.remove(line);
		this.commentLineInfos.remove(line);
	}
	
	/**
	 * Gives back some {@link Comment} (or at least some info) for the given line (line)
	 * 
	 * For empty and code lines a special marker info is returned.
	 * 
	 * @param line
	 * @return the {@link Comment} info
	 */
	public synchronized Comment get(int line) {
		//check for special infos
		if (this.isEmptyLine(line))
			return Comment.EMPTY_LINE_INFO;
		
		if (this.isCodeLine(line))
			return Comment.CODE_LINE_INFO;
		
		//for a commented line give the regular info
		return this.commentLineInfos.get(line);
	}
	
	public boolean isEmptyLine(int line) {
		return emptyLineInfos.contains(line);
	}

	public boolean isCodeLine(int line) {
		return codeLineInfos.contains(line);
	}
	
	public boolean isCommentLine(int line) {
		return commentLineInfos.containsKey(line);
	}
	
	/**
	 * After clear the collections are null, so any later add, get or is* call throws
	 * NullPointerException.
	 */
	public synchronized void clear() {
		emptyLineInfos.clear();
		emptyLineInfos = null;

		codeLineInfos.clear();
		codeLineInfos = null;

		commentLineInfos.clear();
		commentLineInfos = null;
	}

	public int getFirstLineOfCode() {
		return firstLineOfCode;
	}

	/**
	 * Hands out the header candidate once; a second call returns null.
	 */
	public HeaderCommentBlock getHeaderCandidateOnce() {
		HeaderCommentBlock res = headerCommentBlockCandidate;
		headerCommentBlockCandidate = null;
		return res;
	}

	/**
	 * Non-header blocks are ignored and keep the previous candidate.
	 */
	public void setHeaderCommentBlock(CommentBlock block) {
		if (block instanceof HeaderCommentBlock){
			headerCommentBlockCandidate = (HeaderCommentBlock) block;
		}
	}
}
