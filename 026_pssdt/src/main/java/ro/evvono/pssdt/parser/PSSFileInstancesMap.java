/*
 * Groups PSSFileInstance records by ParserPath, each path holding a list in the order its
 * instances were added, with the paths themselves kept in insertion order by the LinkedHashMap.
 * The map is serialized in default form together with the instances it holds. clear empties the
 * map, while cleanAllComments and deepClean leave the map in place and act on every instance in
 * it.
 */
package ro.evvono.pssdt.parser;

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
import ro.evvono.pssdt.model.reflection.RfProject;

public class PSSFileInstancesMap implements Serializable {
	private static final long serialVersionUID = 7L;
	private Map<ParserPath, List<PSSFileInstance>> fFileInstancesMap;

	public PSSFileInstancesMap(RfProject rfProject) {
		fFileInstancesMap = new LinkedHashMap<>();
	}
	
	/**
	 * A path seen for the first time gets a new list; later adds for the same path append to it,
	 * and the same instance added twice appears twice.
	 */
	public void addFileInstance( final PSSFileInstance fileInstance) {
		ParserPath parserPath = fileInstance.getParserPath();
		List<PSSFileInstance> pssFileInstances = fFileInstancesMap.get( parserPath);
		if (pssFileInstances == null) {
			pssFileInstances = new ArrayList<PSSFileInstance>(); 
			fFileInstancesMap.put( parserPath, pssFileInstances);
		}
		
		pssFileInstances.add(fileInstance);
	}
	
	protected Map<ParserPath, List<PSSFileInstance>> getFileInstances() {
		return fFileInstancesMap;
	}
	
	/**
	 * Returns null for a path with no entry; the empty list is returned only when the map field
	 * itself is null.
	 */
	public List<PSSFileInstance> getFileInstances(final ParserPath parserPath) {
		if (fFileInstancesMap == null) {
			return Collections.emptyList();
		}
		return fFileInstancesMap.get( parserPath);
	}
	
	/**
	 * Clean all file instances map
	 */
	final public void clear () {
		if (fFileInstancesMap != null) {
			fFileInstancesMap.clear();
		}
	}
	
	final public void cleanAllComments(final boolean incremental) {
		if (fFileInstancesMap == null || fFileInstancesMap.isEmpty()) {
			return;
		}
		for (List<PSSFileInstance> fileInsts: fFileInstancesMap.values()) {
			for (PSSFileInstance fileInst: fileInsts) {
				fileInst.cleanAllComments();
			}
		}
	}
	
    private void writeObject(ObjectOutputStream out) throws IOException {
    	out.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
    }

	public void deepClean() {
		if (fFileInstancesMap == null || fFileInstancesMap.isEmpty()) {
			return;
		}
		for (List<PSSFileInstance> fileInsts: fFileInstancesMap.values()) {
			for (PSSFileInstance fileInst: fileInsts) {
				fileInst.deepClean();
			}
		}
	}

}
