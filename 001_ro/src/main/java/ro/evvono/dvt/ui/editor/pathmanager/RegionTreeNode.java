package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * This class represents the implementation of a region tree node. The
 * border offsets of region are determined by the corresponding element's range.
 */
class RegionTreeNode {

	/**
	 * Reference to the lexical/syntactical parent.
	 */
	private RegionTreeNode parent;

	/**
	 * The list of lexical/syntactical children.
	 */
	private List<RegionTreeNode> children;

	/**
	 * The document region corresponding to this node
	 */
	private IRegion region;

	/**
	 * The definition element this node represents.
	 */
	private IRfDefElement element;

	/**
	 * The file definition this node belongs to.
	 */
	private IRfFileDef defFile;

	/**
	 * False when the element is an entity complement, true otherwise.
	 */
	private boolean declarable;
	
	/**
	 * Whether the node corresponds to a reference usage or not.
	 */
	private boolean synthetic;

	/**
	 * Constructor which uses basic parameters.
	 * 
	 * @param parent
	 * @param element
	 */
	private RegionTreeNode(final RegionTreeNode parent, final IRfDefElement element) {

		// A sorted list: add inserts by start offset and rejects a second node with the same
		// offset, keeping findNodeAt's ordered scan valid.
		children = new ArrayList<RegionTreeNode>() {

			private static final long serialVersionUID = 1L;

			private Comparator<RegionTreeNode> nodeComparator = new Comparator<RegionTreeNode>() {

				public int compareNodes(RegionTreeNode obj1,
						RegionTreeNode obj2) {
					int offset1 = obj1.getOffset();
					int offset2 = obj2.getOffset();
					// Subtraction is safe here because offsets are non-negative document
					// positions.
					return offset1 - offset2;
				}

				@Override
				public int compare(RegionTreeNode arg0, RegionTreeNode arg1) {
					return compareNodes(arg0, arg1);
				}

			};

			public boolean add(RegionTreeNode e) {
				int index = Collections.binarySearch(this, e, nodeComparator);
				if (index >= 0) {
					// already contains an element with this offset
					return false;
				} else {
					super.add(-index - 1, e);
					return true;
				}
			};
		};

		this.parent = parent;
		this.element = element;
		int start = element.getStartOffset();
		int end = element.getEndOffset();
		// Element end offsets are inclusive, so length adds one: start 10, end 19 gives a region
		// of length 10.
		this.region = new Region(start, end - start + 1);
		this.declarable = !(element instanceof IRfEntityComplement);
		// Requires a non-null parent; createChild checks this.
		this.defFile = parent.defFile; // Inherit file
	}

	/**
	 * 
	 * Constructor for root, since it does not have any parent.
	 * 
	 * @param offset
	 * @param nodeLength
	 * @param element
	 * @param file
	 */
	private RegionTreeNode(final int offset, final int nodeLength, final IRfDefElement element,
			final IRfFileDef file) {
		this.children = new ArrayList<RegionTreeNode>(2);
		this.element = element;
		this.region = new Region(offset, nodeLength);

		this.defFile = file;
	}

	/**
	 * Constructor for creating synthetic elements.
	 * 
	 * @param parent
	 * @param offset
	 * @param nodeLength
	 */
	private RegionTreeNode(final RegionTreeNode parent, final int offset, final int nodeLength) {
		// Length is reduced by one, so a span for a 5-character name covers 4 characters; children
		// is left null, so callers must not add children to it.
		this.region = new Region(offset, nodeLength - 1);
		this.parent = parent;
	}

	/**
	 * Static method for retrieving an synthetic element for the given parent and
	 * range offset. Usually this is used for identifier-declaration mapping.
	 * 
	 * @param parent
	 * @param offset
	 * @param length
	 * @return
	 */
	public static RegionTreeNode createSpan(final RegionTreeNode parent,
			final int offset, final int length) {
		RegionTreeNode syntheticNode = new RegionTreeNode(parent, offset,
				length);
		syntheticNode.synthetic = true;

		return syntheticNode;
	}

	/**
	 * Static method for creating the root of the region tree, which spans the
	 * whole document and has no parent.
	 * 
	 * @param doc
	 * @param logic
	 * @param definitions
	 * @return
	 */
	public static RegionTreeNode createRoot(final IDocument doc,
			final IRfDefElement logic, final IRfFileDef definitions) {
		if (doc == null) {
			return null;
		} else {
			// The root covers the whole document, offset 0 through its length.
			return new RegionTreeNode(0, doc.getLength(), logic, definitions);
		}
	}

	/**
	 * Static method for creating a RegionTreeNode child. It also checks the
	 * parameters in order to avoid unexpected errors and not to create objects
	 * when not needed.
	 * 
	 * @param parent
	 * @param element
	 * @return
	 */
	public static RegionTreeNode createChild(final RegionTreeNode parent,
			final IRfDefElement element) {
		if (parent == null || element == null) {
			return null;
		}
		return new RegionTreeNode(parent, element);
	}

	/**
	 * Method for checking if this node contains an offset. The check is
	 * performed using the node associated region.
	 * 
	 * @param offset
	 * @return true if offset is contained by the area associated with this node.
	 */
	public boolean containsOffset(final int offset) {
		return DesignPathManager.getInstance().containsOffset(region, offset);
	}

	/**
	 * Adds a child at the end of the children list.
	 * 
	 * @param childNode
	 */
	public void addChild(final RegionTreeNode childNode) {

		if (childNode == null) {
			return;
		}
		// Goes through the sorting add, so the index argument is ignored only if overridden; the
		// list's add(int, E) is not overridden and places the node at the end.
		children.add(children.size(), childNode);
	}

	/**
	 * Checks whether this node has children.
	 * 
	 * @return
	 */
	public boolean hasChildren() {
		return children != null ? !children.isEmpty() : false;
	}

	/**
	 * Getter for the children of this node
	 * 
	 * @return
	 */
	public List<RegionTreeNode> getChildren() {
		return children;
	}

	/**
	 * Getter for the parent node.
	 * 
	 * @return
	 */
	public RegionTreeNode getParent() {
		return parent;
	}

	/**
	 * Getter for the node text offset.
	 * 
	 * @return
	 */
	public int getOffset() {
		return region.getOffset();
	}

	/**
	 * Getter for the corresponding element.
	 * 
	 * @return
	 */
	public IRfDefElement getElement() {
		return element;
	}

	/**
	 * Getter for the file which defines this element.
	 * 
	 * @return
	 */
	protected IRfFileDef getDefFile() {
		return defFile;
	}
	
	/**
	 * Getter for the node region.
	 * 
	 * @return
	 */
	public IRegion getRegion() {
		return region;
	}

	/**
	 * Checks whether the node is a synthetic one. A synthetic node does not
	 * correspond to a declaration element, but it is retrieved during
	 * identifier-declaration mapping.
	 * 
	 * @return The synthetic flag.
	 */
	public boolean isSynthetic() {
		return synthetic;
	}

	/**
	 * Method which sums up whether the node is "unresolved" or not. A node is
	 * unresolved when its element is not relevant for paths and it either has
	 * no children or none of its children is relevant.
	 * @param provider 
	 * 
	 * @return true if no declaration could be resolved for this node.
	 */
	public boolean isUnresolved(final IDesignPathProvider provider) {

		if (provider == null)
			return false;
		if (provider.isDefRelevant(element)) {
			return false;
		}
		
		// A node with at least one relevant child counts as resolved even if its own element is
		// not relevant.
		if (hasChildren() && !hasNoMatchingChild(provider)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Checks whether none of the children of this node is relevant for
	 * retrieving paths.
	 * 
	 * @param provider
	 * @return
	 */
	private boolean hasNoMatchingChild(final IDesignPathProvider provider) {
		// A missing list or provider counts as having a matching child, making the node resolved.
		if (children == null || provider == null) {
			return false;
		}

		for (RegionTreeNode childNode : children) {
			if (provider.isDefRelevant(childNode.element)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Getter for the declarable flag.
	 * 
	 * @return
	 */
	public boolean isDeclarable() {
		return declarable;
	}

	/**
	 * Method which looks for a child matching the given path substitute, at the
	 * given text offset.
	 * 
	 * @param offset
	 * @param provider
	 * @param substitute
	 * @return
	 */
	public RegionTreeNode findChildAt(final int offset,
			final IDesignPathProvider provider, final ElementPath substitute) {
		if (provider == null || offset < 0) {
			return null;
		} else if (element == null) {
			return null;
		}

		if (substitute == null) {
			return findChildInChildren(offset, provider);
		} else {
			return findChildByPath(offset, substitute, provider);
		}
	}

	/**
	 * Returns a new child node for the first relevant child element of this
	 * node's element which contains the offset.
	 * 
	 * @param offset
	 * @param provider
	 * @return
	 */
	private RegionTreeNode findChildInChildren(int offset,
			IDesignPathProviderCommon provider) {
		Collection<?> collectionNodes = element.getChildren();
		if (collectionNodes == null) {
			return null;
		}

		for (Iterator<?> iterator = collectionNodes.iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			if (!(obj instanceof IRfDefElement)) {
				continue;
			}
			
			IRfDefElement theChild = (IRfDefElement) obj;
			if (!provider.isDefRelevant(theChild)) {
				continue;
			}
			
			// Children are assumed in source order: skip those ending before the offset and stop
			// at the first starting after it.
			if (offset > theChild.getEndOffset()) {
				continue;
			}
			else{
				if (offset < theChild.getStartOffset()) {
					return null;
				}
				else{
					RegionTreeNode regionChild = new RegionTreeNode(this, theChild);
					// If a node with the same start offset already exists it is not added, but the
					// new node is still returned.
					children.add(regionChild);
					return regionChild;
				}
			}
		}

		return null;
	}

	/**
	 * Returns a new child node for the first direct child instance of the
	 * given path whose declaration is in this node's file and contains the
	 * offset.
	 * 
	 * @param offset
	 * @param substitute
	 * @param provider
	 * @return
	 */
	private RegionTreeNode findChildByPath(int offset, ElementPath substitute,
			IDesignPathProvider provider) {
		if (defFile == null) {
			return null;
		}
		if (element == null) {
			return null;
		}
		IRfSingleLangProject theProj = element.getRfProject();
		if (theProj == null) {
			return null;
		}
		IProject p = theProj.getProject();
		if (p == null) {
			return null;
		}

		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(p);

		if (elMemory == null) {
			return null;
		}

		List<ELInstance> childInstances = ELUtils.listDirectChildInstances(
				elMemory, substitute, Integer.MAX_VALUE);
		if (childInstances == null || childInstances.isEmpty()) {
			return null;
		}
		
		for (ELInstance e : childInstances) {
			IRfNamedElement instElement = e.getElement();
			if (instElement == null) {
				continue;
			}
			IRfDefElement instDef = instElement.getDeclaration();
			if (instDef == null) {
				continue;
			}
			IRfFileDef elemDefFile = instDef.getDefFile();
			
			// Only instances declared in this node's file can map to text offsets in this
			// document.
			if (!defFile.equals(elemDefFile)) {
				continue;
			}

			if (!provider.isDefRelevant(instDef)) {
				continue;
			}

			if (offset > instDef.getEndOffset()) {
				continue;
			}
			
			if (offset < instDef.getStartOffset()) {
				continue;
			}
			
			RegionTreeNode reChild = new RegionTreeNode(this, instDef);
			children.add(reChild);
			return reChild;

		}
		return null;
	}

}
