/*
 * Groups file instances by parser path, so one path can hold several parses of the same file, and
 * offers bulk cleanup over every stored instance. The map is serializable and is created empty;
 * the project argument is not kept.
 */
package ro.evvono.msdldt.parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.RfProject;

public class MSDLFileInstancesMap implements Serializable {

	private static final long serialVersionUID = 7L;

	/**
	 * A LinkedHashMap, so iteration visits paths in the order they were first added.
	 */
	private Map<ParserPath, List<MSDLFileInstance>> fFileInstancesMap;

	public MSDLFileInstancesMap(RfProject rfp) {
		fFileInstancesMap = new LinkedHashMap<>();
	}

	/**
	 * The first instance for a path creates that path's list; later ones for the same path are
	 * appended in call order.
	 */
	public void addFileInstance(MSDLFileInstance fileInstance) {
		ParserPath parserPath = fileInstance.getParserPath();

		List<MSDLFileInstance> fileInstances = fFileInstancesMap.get(parserPath);
		if (fileInstances == null) {
			fileInstances =
					new ArrayList<>();
			fFileInstancesMap.put(parserPath, fileInstances);
		}

		fileInstances.add(fileInstance);
	}

	protected

	Map<ParserPath, List<MSDLFileInstance>>

	getFileInstances() {
		return fFileInstancesMap;
	}

	/**
	 * A path that was never added gives null from the map, not an empty list; only a null map
	 * gives the empty list.
	 */
	public List<MSDLFileInstance> getFileInstances(ParserPath parserPath) {
		if (fFileInstancesMap == null) {
			return Collections.<MSDLFileInstance> emptyList();
		}
		return fFileInstancesMap.get(parserPath);
	}

	public final void clear() {
		if (fFileInstancesMap != null) {
			fFileInstancesMap.clear();
		}
	}

	/**
	 * Empties each instance's comments table and leaves the instances and paths in the map.
	 */
	public final void cleanAllComments(boolean clearParsedAST) {
		if (fFileInstancesMap == null || fFileInstancesMap.isEmpty()) {
			return;
		}
		for (List<MSDLFileInstance> fileInstances : fFileInstancesMap.values()) {
			for (MSDLFileInstance fileInstance: fileInstances) {
				fileInstance.cleanAllComments();
			}
		}
	}

	private void writeObject(ObjectOutputStream out)
			throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	/**
	 * Nulls each instance's path and comments while the map keys stay as they are.
	 */
	public void deepClean() {
		if (fFileInstancesMap == null || fFileInstancesMap.isEmpty()) {
			return;
		}
		for (List<MSDLFileInstance> fileInstances : fFileInstancesMap.values()) {
			for (MSDLFileInstance fileInstance: fileInstances) {
				fileInstance.deepClean();
			}
		}
	}
}
