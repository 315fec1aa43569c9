/*
 * Represents one file in a build configuration as a node of a tree, with a parent link, a list of
 * children and a list of DVT init records. Positioning data (level, order, weight) and an alias
 * are set only by the longer constructor. The file name is taken from the parser path and cached
 * after the first lookup. Lists are handed out directly, so callers build the tree by adding to
 * them.
 */
package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class BCFileInstance implements IDVTFileInstance {

	/**
	 * Set only by the longer constructor, and setting it does not add this node to the parent's
	 * children; callers must add it themselves.
	 */
	private BCFileInstance parent;
	private String cachedFileName;
	private ParserPath parserPath;
	private int index;
	private String filePath;
	private int invocNumber;
	private String alias;
	private int level, order, weight;

	private ArrayList<BCDvtInit> dvtInits = new ArrayList<>();

	private List<BCFileInstance> children = new LinkedList<>();

	/**
	 * This form leaves parent and alias null and level, order and weight at 0.
	 */
	public BCFileInstance(int invocNumber, String filePath, ParserPath path, int index) {
		this.invocNumber = invocNumber;
		this.filePath = filePath;
		this.parserPath = path;
		this.index = index;
	}

	public BCFileInstance(String filePath, int invocNumber, int weight, int level, int order, BCFileInstance parent,
			String alias, ParserPath path, int index) {
		this.filePath = filePath;
		this.invocNumber = invocNumber;
		this.weight = weight;
		this.level = level;
		this.order = order;
		this.parent = parent;
		this.alias = alias;
		this.parserPath = path;
		this.index = index;
	}

	@Override
	public CommentsTable getComments() {
		return null;
	}

	@Override
	public ParserPath getParserPath() {
		return parserPath;
	}

	@Override
	public void endDefElement(IRfDefElement arg0) {

	}

	@Override
	public int getInvocNumber() {
		return invocNumber;
	}

	@Override
	public boolean isInstanceInScope(IRfNamedElement arg0) {
		return false;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	public BCFileInstance getParent() {
		return parent;
	}

	/**
	 * Returns "" when there is no parser path; otherwise takes the last segment, so a path of
	 * /work/cfg/top.f gives "top.f".
	 */
	public String getFileName() {
		if (parserPath == null) {
			return "";
		}

		if (cachedFileName == null) {
			cachedFileName = Path.fromOSString(parserPath.path).lastSegment();
		}

		return cachedFileName;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Returns the live list, so additions by callers change this node's children directly.
	 */
	public List<BCFileInstance> getChildren() {
		return children;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public String getAlias() {
		return alias;
	}

	public int getLevel() {
		return level;
	}

	public int getOrder() {
		return order;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * Returns the live list, so callers record init entries on this file by adding to it.
	 */
	public ArrayList<BCDvtInit> getDvtInits() {
		return dvtInits;
	}
}
