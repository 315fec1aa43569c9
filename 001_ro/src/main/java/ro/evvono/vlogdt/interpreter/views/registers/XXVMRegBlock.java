/*
 * A node in a tree of register blocks that holds a name, a fixed parent, child nodes and
 * navigation and metadata attached after construction. serialize writes the node as an XML element
 * and recurses into the children, each one tab deeper, so the whole subtree is written from its
 * root. dispose tears the subtree down depth-first. Register-only queries return empty strings,
 * and getKind reports BLOCK.
 */
package ro.evvono.vlogdt.interpreter.views.registers;

import static ro.evvono.vlogdt.interpreter.view.XXVMBuilder.appendToSBUtils;
import static ro.evvono.vlogdt.interpreter.view.XXVMBuilder.escapeForXML;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

public class XXVMRegBlock implements IXXVMRegBlock {

	protected final String name;

	/**
	 * The parent is set only through the constructor; addChild never links a child back, so a
	 * child must be built with this node as its parent.
	 */
	private final IXXVMRegBlock parent;
	private final List<IXXVMRegBlock> children;
	protected GoToInfo goTo;
	protected final List<RfXvmFactory.XVMCreateCall> createCalls = new ArrayList<>();
	protected IRfNamedElement namedElement;
	protected IRfNamedElement namedElementClass;
	protected String comment;

	public XXVMRegBlock(final String name, final IXXVMRegBlock parent) {
		this.name = name;
		this.parent = parent;
		this.children = new ArrayList<>();

		this.comment = "";
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void addChild(final IXXVMRegBlock child) {
		this.children.add(child);
	}

	@Override
	public List<IXXVMRegBlock> getChildren() {
		// Returns the live list, not a copy, so serialize's sorting reorders what callers see.
		return this.children;
	}

	public IXXVMRegBlock getParent() {
		return this.parent;
	}

	public void setGoToInfo(final GoToInfo goTo) {
		this.goTo = goTo;
	}

	@Override
	public GoToInfo getGoToInfo() {
		return this.goTo;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public String getRights() {
		return "";
	}

	@Override
	public String getSequencer() {
		return "";
	}

	@Override
	public String getFullName() {
		// The full name is just the local name, with no parent path added.
		return this.name;
	}

	/**
	 * Locks only this node. Each XXVMRegBlock child is disposed before the list is cleared. A
	 * child of another type is only dropped from the list.
	 */
	@Override
	public synchronized void dispose() {
		if (this.children != null && !this.children.isEmpty()) {

			// destroy children
			for (final IXXVMRegBlock element : this.children) {
				if (element instanceof XXVMRegBlock) {
					((XXVMRegBlock) element).dispose();
				}
			}

			this.children.clear();
		}
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return this.namedElement;
	}

	@Override
	public IRfNamedElement getNamedElementClass() {
		return this.namedElementClass;
	}

	@Override
	public String getComment() {
		return this.comment;
	}

	@Override
	public void setNamedElement(final IRfNamedElement namedElement) {
		this.namedElement = namedElement;
	}

	@Override
	public void setNamedElementClass(final IRfNamedElement namedElementClass) {
		this.namedElementClass = namedElementClass;
	}

	@Override
	public void setComment(final String comment) {
		this.comment = comment;
	}

	protected String serializeGoTo() {
		if (this.goTo == null) {
			// "N/A" stands for a node whose go-to info was never set.
			return "N/A";
		}

		return IXSerializedModelUtils.formatGoToInfo(this.goTo);
	}

	@Override
	public void serialize(final StringBuilder sb, final String tab) {
		appendToSBUtils(sb, "\n", tab, "<", "xvm-reg-block");

		// name
		appendToSBUtils(sb, " ", "name", "=", "'", escapeForXML(this.name), "'");

		// named-element
		appendToSBUtils(sb, " ", "named-element", "=", "'",
				escapeForXML(RfElementPath.path(this.namedElement).toString()), "'");

		// named-element-class
		appendToSBUtils(sb, " ", "named-element-class", "=", "'",
				escapeForXML(RfElementPath.path(this.namedElementClass).toString()), "'");

		// comment
		appendToSBUtils(sb, " ", "comment", "=", "'", escapeForXML(ViewsUtils.abbreviateText(this.comment, 100, true)),
				"'");

		// create-call
		appendToSBUtils(sb, " ", "create-call", "=", "'", escapeForXML(serializeGoTo()), "'");

		// A node with no children closes as a self-closing tag. Otherwise it gets an opening tag,
		// the children and a closing tag at the parent's indent.
		if ((this.children != null) && !this.children.isEmpty()) {

			appendToSBUtils(sb, ">");

			// The sort runs before the loop, so the output order comes from sortRegBlocks rather
			// than from insertion order.
			IRegistersViewContributor.sortRegBlocks(this.children);

			for (final IXXVMRegBlock element : this.children) {
				// Each level appends one tab to its parent's indent. For example, with a root tab
				// of "", the children use one tab and the grandchildren use two.
				element.serialize(sb, new StringBuilder(String.valueOf(tab)).append("\t").toString());
			}

			appendToSBUtils(sb, "\n", tab, "<", "/", "xvm-reg-block", ">");
		} else {
			appendToSBUtils(sb, "/", ">");
		}

	}

	@Override
	public boolean isBlock() {
		return true;
	}

	public List<RfXvmFactory.XVMCreateCall> getCreateCalls() {
		return this.createCalls;
	}

	/**
	 * Appends to the calls already stored and never replaces them; a null list makes addAll throw
	 * a NullPointerException.
	 */
	public void addCreateCalls(final List<RfXvmFactory.XVMCreateCall> createCalls) {
		this.createCalls.addAll(createCalls);
	}

	@Override
	public String getHexAddress() {
		return "";
	}

	@Override
	public String getDecimalAddress() {
		return "";
	}

	@Override
	public RegisterKind getKind() {
		return IXXVMRegBlock.RegisterKind.BLOCK;
	}

}
