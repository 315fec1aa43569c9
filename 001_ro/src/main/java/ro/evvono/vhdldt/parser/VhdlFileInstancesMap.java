/*
 * Groups file instances by parser path in an insertion-ordered map, keeping every instance added
 * for a path in a list in the order it was added. Comment cleaning and deepClean walk all lists
 * and pass the call on to each instance. Serialization uses the default field handling.
 */
package ro.evvono.vhdldt.parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vhdldt.model.reflection.RfProject;

public class VhdlFileInstancesMap implements Serializable {
	private static final long serialVersionUID = 7;
	
	private Map<ParserPath, List<VhdlFileInstance>> fFileInstancesMap;

	public VhdlFileInstancesMap(RfProject p_VhdlProject) {
		fFileInstancesMap = new LinkedHashMap<ParserPath, List<VhdlFileInstance>>();
	}

	public void addFileInstance(VhdlFileInstance p_fileInstance) {
		ParserPath parserPath = p_fileInstance.getParserPath();

		// The list for a path is created on first use, so later instances with an equal path join
		// that list instead of replacing it.
		List<VhdlFileInstance> list = fFileInstancesMap.get(parserPath);
		if (list == null) {
			list = new ArrayList<VhdlFileInstance>();
			fFileInstancesMap.put(parserPath, list);
		}
		list.add(p_fileInstance);
		return;
	}

	protected void removeFileInstance(ParserPath parserPath) {
		// Removes all the instances recorded for that path at once.
		fFileInstancesMap.remove(parserPath);
	}

	/**
	 * Returns the live map, so changes made by callers affect this object directly.
	 */
	protected Map<ParserPath, List<VhdlFileInstance>> getFileInstances() {
		return fFileInstancesMap;
	}

	public List<VhdlFileInstance> getFileInstances(ParserPath parserPath) {
		// An empty list comes back only when the map is null; a path that was never added gives
		// null from the map lookup.
		if (fFileInstancesMap == null) {
			return Collections.emptyList();
		}
		return fFileInstancesMap.get(parserPath);
	}

	public final void clear() {
		if (fFileInstancesMap != null) {
			fFileInstancesMap.clear();
		}
	}
	
	public final void cleanAllComments(boolean force) {
        // A null or empty map is skipped; otherwise each instance drops its comment table, with
        // force passed through.
        if (fFileInstancesMap != null && !fFileInstancesMap.isEmpty()) {
                Collection<List<VhdlFileInstance>> listOfFileInst = fFileInstancesMap
                        .values();
                Iterator<List<VhdlFileInstance>> itrListOfFileInstances = listOfFileInst.iterator();

                while (itrListOfFileInstances.hasNext()) {
                        List<VhdlFileInstance> fileInstList = itrListOfFileInstances.next();

                        Iterator<VhdlFileInstance> itrFileInst = fileInstList.iterator();
                        while (itrFileInst.hasNext()) {
                                VhdlFileInstance fileInst = itrFileInst.next();
                                fileInst.cleanAllComments(force);
                        }
                }
        }
    }
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	public void deepClean() {
		// Calls each instance's deepClean in map order, then in list order.
		if (fFileInstancesMap != null && !fFileInstancesMap.isEmpty()) {
			Collection<List<VhdlFileInstance>> values = fFileInstancesMap.values();
			Iterator<List<VhdlFileInstance>> iterator1 = values.iterator();
			
			while (iterator1.hasNext()) {
				List<VhdlFileInstance> valuesList = iterator1.next();

				Iterator<VhdlFileInstance> iterator2 = valuesList.iterator();
				while (iterator2.hasNext()) {
					VhdlFileInstance fileInstance = iterator2.next();
					fileInstance.deepClean();
				}
			}
		}
	}
}
