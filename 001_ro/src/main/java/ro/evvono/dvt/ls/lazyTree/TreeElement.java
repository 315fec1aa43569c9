/*
 * A tree row serialized to JSON for the client under Gson field names. Most boolean flags are
 * stored as true or null, so a false flag is left as null instead of false. Equality and hashing
 * use the path when one is set and the label otherwise.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class TreeElement extends Element {

	@SerializedName("iconPath")
	public final String iconPath;
	
	@SerializedName("depth")
	public final int depth;
	
	@SerializedName("hasChildren")
	public final Boolean hasChildren;
	
	@SerializedName("label")
	public final String label;
	
	@SerializedName("collapsed")
	public final Boolean collapsed;
	
	@SerializedName("selected")
	public final Boolean selected;
	
	@SerializedName("bolded")
	public final Boolean bolded;
	
    @SerializedName("isMessage")
    public final Boolean isMessage;
	
    @SerializedName("hasContextMenu")
    public final Boolean hasContextMenu;
    
    @SerializedName("colored")
    public Boolean colored;
    
    @SerializedName("ignoreGoToInfo")
    public Boolean ignoreGoToInfo;
    
	
	/**
	 * Every flag except hasContextMenu becomes true or null; hasContextMenu is boxed as given, so
	 * false is kept. depth and iconPath pass through unchanged.
	 */
	public TreeElement(Object data, String iconPath, int depth, 
			boolean hasChildren, boolean collapsed, String label, 
			boolean selected, boolean bolded, boolean colored, boolean isMessage, boolean hasContextMenu, TreePath path) {
		super(data, path);
		this.iconPath = iconPath;
		this.depth = depth;
		this.hasChildren = hasChildren ? true : null;
		this.label = label;
		this.collapsed = collapsed ? true : null;
		this.selected = selected ? true : null;
		this.bolded = bolded ? true : null;
		this.colored = colored ? true : null;
		this.isMessage = isMessage ? true : null;
		this.hasContextMenu = hasContextMenu;
	}
	
	@Override
	public String toString() {
		return MessageJsonHandler.toString(this);
	}
	
	/**
	 * Unlike the constructor, this stores false as false rather than null.
	 */
	public void setColored(boolean colored) {
		this.colored = colored;
	}
	
	public void setIgnoreGoToInfo(boolean ignoreGoToInfo) {
		this.ignoreGoToInfo = ignoreGoToInfo;
	}

	/**
	 * A null value counts as false.
	 */
	public boolean isIgnoreGoToInfo() {
		if(ignoreGoToInfo != null && ignoreGoToInfo == true) {
			return true;
		}
		return false;
	}
	
	/**
	 * The hash uses the path when there is one and the label otherwise, matching how equality
	 * prefers the path.
	 */
	@Override
	public int hashCode() {
		return path != null ? path.hashCode() : Objects.hashCode(label);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Element) {
			if(((TreeElement)obj).path != null) {
				return ((Element)obj).path.equals(path);
			}
			if(((TreeElement)obj).label != null) {
				return ((TreeElement)obj).label.equals(label);
			}
		}
		return false;
	}
}
