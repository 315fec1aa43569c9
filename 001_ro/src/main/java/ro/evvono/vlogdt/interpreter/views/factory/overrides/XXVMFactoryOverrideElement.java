/*
 * Represents one factory override: an instance path split into segments, an original type given
 * either as a model element or only as a name, the override type, and the call site. Besides these
 * fixed values it gathers data that other code fills in: the objects it was applied to, the
 * override chain it belongs to, notes, neighbours in that chain and a numeric id. appendXml
 * serializes the element together with its chain and applied objects, and it reads the id of every
 * chain member, so those ids must be set before it runs.
 */
package ro.evvono.vlogdt.interpreter.views.factory.overrides;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;

public class XXVMFactoryOverrideElement implements
IXXVMFactoryOverrideElement {

	/**
	 * Not final because setPathSegments fills it from within the constructors.
	 */
	private String[] pathSegments;
	private final IRfNamedElement originalElement;
	private final IRfNamedElement overrideElement;
	/**
	 * Set only by the name-based constructor, which leaves originalElement null; the other
	 * constructor leaves this field null.
	 */
	private final String originalName;
	private final List<IXXVMObject> appliedTo = new ArrayList<IXXVMObject>();
	private boolean obsolete;
	private final List<IXXVMFactoryOverrideElement> chain = new ArrayList<IXXVMFactoryOverrideElement>();
	private final List<String> notes = new ArrayList<String>();
	private final String fullPathPrefix;
	private final List<IXXVMFactoryOverrideElement> chainNeighbours = new LinkedList<IXXVMFactoryOverrideElement>();
	private final GoToInfo goToInfo;
	/**
	 * The value -1 means unset, and getId throws until setId has been called.
	 */
	private int id = -1;

	public XXVMFactoryOverrideElement(
			final String fullInstancePath,
			IRfNamedElement originalElement,
			IRfNamedElement overrideElement,
			final GoToInfo createCall,
			final String fullPathPrefix) {
		this.setPathSegments(fullInstancePath);
		this.originalElement = originalElement;
		this.overrideElement = overrideElement;
		this.goToInfo = createCall;
		this.originalName = null;
		// Replaces the first path segment in display paths built by getFullPath.
		this.fullPathPrefix = DVTStringUtil.intern(fullPathPrefix);
	}

	public XXVMFactoryOverrideElement(
			final String fullInstancePath,
			final String originalName,
			IRfNamedElement overrideElement,
			final GoToInfo createCall,
			final String fullPathPrefix) {
		this.setPathSegments(fullInstancePath);
		this.originalElement = null;
		this.overrideElement = overrideElement;
		this.goToInfo = createCall;
		this.originalName = originalName;
		this.fullPathPrefix = DVTStringUtil.intern(fullPathPrefix);
	}

	/**
	 * Example: the segments top, env and agt with the prefix my_test give my_test.env.agt for
	 * display and top.env.agt otherwise. Paths whose first segment is Override Chain are joined
	 * unchanged in both cases.
	 */
	@Override
	public String getFullPath(boolean forDisplay) {
		if (pathSegments == null || pathSegments.length == 0) {
			return "";
		}

		if ("Override Chain".equals(pathSegments[0])) {
			return DVTStringUtil.joinArray(pathSegments,".");
		}

		StringBuilder sb = new StringBuilder();

		if (forDisplay) {
			sb.append(fullPathPrefix);

			for (int i = 1; i < pathSegments.length; i++) {
				sb.append(".").append(pathSegments[i]);
			}

			return sb.toString();
		} else {
			return DVTStringUtil.joinArray(pathSegments, ".");
		}
	}

	@Override
	public String getOriginalTypeName() {
		if (originalElement == null) {
			return originalName;
		}

		return originalElement.getName();
	}

	@Override
	public String getOverrideTypeName() {
		return overrideElement.getName();
	}

	@Override
	public GoToInfo getGoToInfo() {
		return this.goToInfo;
	}

	@Override
	public String toString() {
		return DVTStringUtil.joinArray(pathSegments, ".") + " "
				+ (originalElement == null ? originalName : originalElement.getName() )
				+ " "
				+ (overrideElement == null ? "" : overrideElement.getName())
				+ " ";
	}

	/**
	 * Splits the path on dots and interns each segment; getFullPath, toString and appendXml join
	 * them back with dots.
	 */
	private void setPathSegments(String fullPath) {
		String[] preSegments = DVTStringUtil.splitLiteral(".", fullPath);
		pathSegments = new String[preSegments.length];
		for (int i = 0; i < preSegments.length; i++) {
			pathSegments[i] = DVTStringUtil.intern(preSegments[i]);
		}
	}

	@Override
	public List<IXXVMObject> getAppliedTo() {
		return appliedTo;
	}

	@Override
	public boolean isObsolete() {
		return obsolete;
	}

	public void setObsolete(
			final boolean obsolete) {
		this.obsolete = obsolete;
	}

	@Override
	public IRfNamedElement getOriginalElement() {
		return originalElement;
	}

	@Override
	public IRfNamedElement getOverrideElement() {
		return overrideElement;
	}

	/**
	 * At most one applied object per kind string is kept, so a later object with an equal getKind
	 * is dropped.
	 */
	@Override
	public void addAppliedTo(
			final IXXVMObject obj) {
		for (final IXXVMObject curObj : appliedTo) {
			if (curObj.getKind().equals(obj.getKind())) {
				return;
			}
		}

		appliedTo.add(obj);
	}

	/**
	 * Appends to the chain held so far rather than replacing it.
	 */
	public void addToChain(
			final List<IXXVMFactoryOverrideElement> chain) {
		this.chain.addAll(chain);
	}

	@Override
	public List<IXXVMFactoryOverrideElement> getChain() {
		return chain;
	}

	/**
	 * A chain of a single element does not count here, though appendXml still writes it.
	 */
	@Override
	public boolean hasChain() {
		if (chain!= null && chain.size() > 1) {
			return true;
		}
		return false;
	}

	private String describeCreateCall() {
		if (goToInfo == null) {
			return "N/A";
		} else {
			return IXSerializedModelUtils.formatGoToInfoWithText(goToInfo,
					true);
		}
	}

	/**
	 * Writes an xvm-factory-override tag with the path, the original and override type paths, an
	 * optional create-call, and the obsolete and id attributes. Child entries come in order: the
	 * applied-on entries first, then one in-chain entry whose chain-elements attribute joins the
	 * members' ids with slashes, so ids 3 and 7 give 3/7. With neither kind of child, the tag is
	 * self-closed.
	 */
	@Override
	public void appendXml(final StringBuilder formatted, final String indent) {
		final StringBuilder chainElemSB = new StringBuilder();
		XXVMBuilder.appendToSBUtils(formatted, "\n", indent, "\t", "<",
				"xvm-factory-override");

		XXVMBuilder.appendToSBUtils(formatted, " ", "full-instance-path", "=", "'",
				XXVMBuilder.escapeForXML(DVTStringUtil.joinArray(pathSegments, ".")), "'");
		XXVMBuilder.appendToSBUtils(formatted, " ", "original-type-name", "=", "'",
				XXVMBuilder.escapeForXML(originalElement == null ? originalName : RfElementPath.path(originalElement).toString()), "'");
		XXVMBuilder.appendToSBUtils(formatted, " ", "override-type-name", "=", "'",
				XXVMBuilder.escapeForXML(overrideElement == null ? "N/A" : RfElementPath.path(overrideElement).toString()), "'");

		if (goToInfo != null) {
			XXVMBuilder.appendToSBUtils(formatted, " ", "create-call", "=", "'", XXVMBuilder.escapeForXML(describeCreateCall()), "'");
		}

		XXVMBuilder.appendToSBUtils(formatted, " ", "obsolete", "=", "'",
				String.valueOf(obsolete), "'");

		XXVMBuilder.appendToSBUtils(formatted, " ", "id", "=", "'",
				String.valueOf(id), "'");

		final boolean hasChain = chain != null && !chain.isEmpty();
		final boolean hasAppliedTo = appliedTo != null && !appliedTo.isEmpty();

		if (hasChain || hasAppliedTo) {
			XXVMBuilder.appendToSBUtils(formatted, ">");

			if (hasChain) {
				XXVMBuilder.appendToSBUtils(chainElemSB, "\n", indent, "\t", "\t", "<", "xvm-factory-override-in-chain", " ", "chain-elements", "=", "'");

				for (int i = 0; i < chain.size(); i++) {
					final IXXVMFactoryOverrideElement curElem = chain.get(i);
					// getId throws for any chain member whose id was never set.
					XXVMBuilder.appendToSBUtils(chainElemSB, String.valueOf(curElem.getId()));
					if (i != chain.size() - 1) {
						XXVMBuilder.appendToSBUtils(chainElemSB, "/");
					}
				}

				XXVMBuilder.appendToSBUtils(chainElemSB,  "'", "/", ">");
			}

			if (hasAppliedTo) {
				for (final IXXVMObject appl : appliedTo) {
					XXVMBuilder.appendToSBUtils(formatted, "\n", indent, "\t", "\t", "<",
							(appl instanceof IXXVMComponent) ?
									"xvm-factory-override-applied-on-component"
									: "xvm-factory-override-applied-on-object", " ", "full-name", "=", "'",
									XXVMBuilder.escapeForXML(appl.getKind()), "'", "/", ">");
				}
			}

			// The chain entry is built in a separate buffer, so it lands after the applied-on
			// entries.
			XXVMBuilder.appendToSBUtils(formatted, chainElemSB.toString());

			XXVMBuilder.appendToSBUtils(formatted, "\n", indent, "\t", "<", "/", "xvm-factory-override", ">");
		} else {
			XXVMBuilder.appendToSBUtils(formatted, "/", ">");
		}
	}

	public void addNote(final String note) {
		notes.add(note);
	}

	@Override
	public List<String> getNotes() {
		return notes;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		if (id == -1) {
			throw new IllegalStateException("Id is not set");
		}
		return id;
	}

	@Override
	public void addChainNeighbour(IXXVMFactoryOverrideElement overrideElement) {
		this.chainNeighbours.add(overrideElement);
	}

	@Override
	public List<IXXVMFactoryOverrideElement> getChainNeighbours() {
		return chainNeighbours;
	}
}
