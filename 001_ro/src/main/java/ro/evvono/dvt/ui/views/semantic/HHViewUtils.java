package ro.evvono.dvt.ui.views.semantic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * Helpers of the hid holders view.
 */
public class HHViewUtils {

	/**
	 * A node of the tree the view shows: the scope it stands for (null for the root), the file the
	 * hids were met in, the hids visited directly in it and the scopes opened inside it.
	 */
	public static class HHNode {
		/**
		 * Null only for the root, the one node whose parent is null; endScope stops there, so the
		 * root is never left.
		 */
		private final HHNode parent;
		private final IRfNamedElement scope;
		/**
		 * Not final because setParserPath sets it on whichever node is current. A node opened
		 * later starts with its parent's value.
		 */
		private ParserPath parserPath;
		private final List<IHidObject> hids = new ArrayList<IHidObject>();
		private final List<HHNode> children = new ArrayList<HHNode>();

		HHNode(HHNode parent, IRfNamedElement scope, ParserPath parserPath) {
			this.parent = parent;
			this.scope = scope;
			this.parserPath = parserPath;
		}

		public HHNode getParent() {
			return parent;
		}

		public IRfNamedElement getScope() {
			return scope;
		}

		public ParserPath getParserPath() {
			return parserPath;
		}

		public List<IHidObject> getHids() {
			// A read-only view. Only the visitor fills the list, through the field.
			return Collections.unmodifiableList(hids);
		}

		public List<HHNode> getChildren() {
			return Collections.unmodifiableList(children);
		}
	}

	/**
	 * Visits the hids of a holder and builds the view's tree from them: every scope entered opens a
	 * node under the current one, every hid goes to the node of the scope it was met in. Elements
	 * that pass extra hids to the default traversal (an extends-clause constructor call, the rule
	 * values of a configuration) do so only for this visitor.
	 */
	public static class MakeWrapperVisitor implements IHidVisitor<IHidObject> {
		/**
		 * The root has no scope and no file. Hids met outside any scope are kept here.
		 */
		private final HHNode root = new HHNode(null, null, null);
		private HHNode current = root;
		private IHidHolder holder;

		@Override
		public void setHolder(IHidHolder holder) {
			this.holder = holder;
		}

		public IHidHolder getHolder() {
			return holder;
		}

		@Override
		public void setParserPath(ParserPath path) {
			current.parserPath = path;
		}

		@Override
		public void setScope(IRfNamedElement scope) {
			// The new node takes the current node's file until setParserPath names another one.
			HHNode node = new HHNode(current, scope, current.parserPath);
			current.children.add(node);
			current = node;
		}

		@Override
		public void endScope(IRfNamedElement scope) {
			// Closes the innermost node opened for this scope; an end without its start is ignored.
			for (HHNode node = current; node != root; node = node.parent) {
				// Scopes are compared by identity, so endScope must get the same object that
				// setScope got. After a match, any scopes still open inside it are closed with it.
				if (node.scope == scope) {
					current = node.parent;
					return;
				}
			}
		}

		@Override
		public boolean visit(IHidObject hid) {
			current.hids.add(hid);
			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		/**
		 * @return the root of the tree built so far
		 */
		public HHNode getRoot() {
			return root;
		}
	}
}
