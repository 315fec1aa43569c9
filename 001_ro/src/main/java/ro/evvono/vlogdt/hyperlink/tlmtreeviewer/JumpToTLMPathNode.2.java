package ro.evvono.vlogdt.hyperlink.tlmtreeviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.dvt.ui.editor.hyperlink.IJumpToTLMPathNode;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * This class stores hierarchy data for tree viewers. With aid of this class
 * can be created nested objects that have a structural hierarchy.
 */
public class JumpToTLMPathNode implements IAdaptable, IJumpToTLMPathNode {

	private List<JumpToTLMPathNode> children;
	private JumpToTLMPathNode parent;
	private Object data;

	private IFile file;
	
	/**
	 * The children list is always created here and never reassigned, so it is not null for nodes
	 * built by this constructor.
	 */
	public JumpToTLMPathNode(JumpToTLMPathNode parent, Object data) {
		this.parent = parent;
		this.data = data;
		children = new ArrayList<JumpToTLMPathNode>();
	}

	public List<JumpToTLMPathNode> getChildren() {
		return children;
	}

	public JumpToTLMPathNode getParent() {
		return parent;
	}

	public Object getData() {
		return data;
	}

	public void addChild(JumpToTLMPathNode child) {

		children.add(child);
	}

	@Override
	public String toString() {
		if (data == null)
			return "";
		if (data instanceof String) {
			String dataStr = (String) data;
			if (dataStr.isEmpty())
				return "";
			if (parent == null)
				return dataStr;

			StringBuilder returnValue = new StringBuilder();
			// For a child node with data "a/b/c", this yields "c  (a/b/c)".
			returnValue.append(dataStr.substring(dataStr.lastIndexOf("/") + 1));
			returnValue.append("  (").append(dataStr).append(")");

			return returnValue.toString();
		} else if (data instanceof VlogSearchHit) {
			// Here toString has a side effect: it resolves and stores file. getResource and
			// getAdapter on the parent return null until this has run on the first child.
			VlogSearchHit h = (VlogSearchHit) data;
			
			// the file is kept for getResource/getAdapter of the parent node
			file = DVTFileUtils.getInstance().getFile(h.getProject(), h.getPath().toString());
			
			if(file==null)
				return "";
			
			// A root hit shows only "line: text", while a child hit also appends the file name.
			if (parent == null)
				return h.getLineNumber() + ": " + h.getLineText().trim();
			
			StringBuilder returnValue = new StringBuilder();
			returnValue.append("" + h.getLineNumber() + ": ");
			returnValue.append(h.getLineText().trim()).append(" ").append(h.getFileName());
		
			return returnValue.toString();
			
		} else {
			return "";
		}
	}

	@Override
	public IResource getResource() {
		if(children == null)
			return null;
		if(children.isEmpty())
			return null;
		// Only the first child's file is used, even when other children point to other files.
		return children.get(0).file;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if(adapter == IResource.class) {
			if(children == null)
				return null;
			if(children.isEmpty())
				return null;
			return children.get(0).file;
		}
		
		return null;
	}
	
}
