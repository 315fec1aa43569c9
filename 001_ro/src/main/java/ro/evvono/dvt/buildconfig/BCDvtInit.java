/*
 * Records one DVT init occurrence inside a build configuration: its invocation number, start and
 * end positions, depth, path text and project. The parser path is created lazily from the path
 * text on first use. Per-language ranges are kept in a map that callers fill through its getter.
 * The other interface methods return fixed values.
 */
package ro.evvono.dvt.buildconfig;

import de.cau.cs.kieler.core.util.Pair;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class BCDvtInit implements IDVTFileInstance {

	private int invocNumber;

	private int startPosition;
	private int endPosition;
	private int depth;
	private String pathString;
	private ParserPath parserPath;
	private IProject project;

	/**
	 * EnumMap keyed by language kind, each value a pair of integers; the getter returns this same
	 * map, so callers add ranges in place.
	 */
	private Map<LanguageKind, Pair<Integer, Integer>> kindRanges = new EnumMap<>(LanguageKind.class);

	public BCDvtInit(int invocNumber, int startPosition, int endPosition, String pathString, int depth,
			IProject project) {
		super();
		this.invocNumber = invocNumber;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.pathString = pathString;
		this.depth = depth;
		this.project = project;
	}

	@Override
	public int getInvocNumber() {
		return invocNumber;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public int getDepth() {
		return depth;
	}

	public String getPathString() {
		return pathString;
	}

	/**
	 * Always null; this record keeps no comments table.
	 */
	@Override
	public CommentsTable getComments() {
		return null;
	}

	/**
	 * Built from pathString on the first call and cached, so every later call returns the same
	 * ParserPath object.
	 */
	@Override
	public ParserPath getParserPath() {
		if (parserPath == null) {
			parserPath = new ParserPath(pathString);
		}
		return parserPath;
	}

	@Override
	public void endDefElement(IRfDefElement arg0) {

	}

	@Override
	public boolean isInstanceInScope(IRfNamedElement arg0) {
		return false;
	}

	/**
	 * isValid and isInstanceInScope both always return false, and getIndex always returns 0.
	 */
	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	public IProject getProject() {
		return project;
	}

	public Map<LanguageKind, Pair<Integer, Integer>> getKindRanges() {
		return kindRanges;
	}

}
