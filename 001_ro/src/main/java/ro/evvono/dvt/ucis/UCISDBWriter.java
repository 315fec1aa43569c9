/*
 * Writes functional-coverage results into a fresh SQLite database over JDBC, as linked tables
 * running from design modules and instances to covergroups, coverpoints and bins. The constructor
 * deletes the target file and creates the seven tables. writeCovergroup records a covergroup's
 * place in the instance hierarchy, its module, the covergroup type and its coverpoint definitions.
 * queueCovergroup records the hierarchy and holds the covergroup for flush, which writes
 * covergroup instances, coverpoint instances and bins, then calls reset. The id maps carry
 * generated keys between these calls, so each covergroup type must be written before flush looks
 * up its covergroup and coverpoint ids.
 */
package ro.evvono.dvt.ucis;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.interpreter.XCBinArrayValueHolder;
import ro.evvono.dvt.interpreter.XCBinCrossDefaultValueHolder;
import ro.evvono.dvt.interpreter.XCBinValueHolder;
import ro.evvono.dvt.interpreter.XCGroupValueHolder;
import ro.evvono.dvt.interpreter.XCPointCrossValueHolder;
import ro.evvono.dvt.interpreter.XCPointValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public class UCISDBWriter {
	private static final String URL_PREFIX = "jdbc:sqlite:";

	/**
	 * Tables are listed parent first: module, instance, covergroup, covergroup instance,
	 * coverpoint, coverpoint instance, bin. createTables runs them in that order, so each foreign
	 * key names a table that already exists.
	 */
	private static final String CREATE_DU_MODULE_TABLE = "CREATE TABLE UCIS_DU_MODULE (" + "\tmoduleId INTEGER PRIMARY KEY AUTOINCREMENT," + "\tname TEXT NOT NULL" + ");";

	/**
	 * parentId is nullable; insertInstance leaves it NULL for a root instance, signalled by a
	 * parent id of -1.
	 */
	private static final String CREATE_INSTANCE_TABLE = "CREATE TABLE UCIS_INSTANCE (" + "instanceId INTEGER PRIMARY KEY AUTOINCREMENT," + "\tname TEXT NOT NULL," + "\tfullPath TEXT NOT NULL," + "\tmoduleId INTEGER NOT NULL," + "\tparentId INTEGER," + "\tFOREIGN KEY (parentId) REFERENCES UCIS_INSTANCE(parentId)," + "\tFOREIGN KEY (moduleId) REFERENCES UCIS_DU_MODULE(moduleId)" + ");";

	private static final String CREATE_COVERGROUP_TABLE = "CREATE TABLE UCIS_COVERGROUP (" + "\tcovergroupId INTEGER PRIMARY KEY AUTOINCREMENT," + "\tname TEXT NOT NULL," + "\tmoduleId INTEGER NOT NULL," + "   coverage REAL," + "\tFOREIGN KEY (moduleId) REFERENCES UCIS_DU_MODULE(moduleId)" + ");";

	private static final String CREATE_COVERGROUP_INSTANCE_TABLE = "CREATE TABLE UCIS_COVERGROUP_INSTANCE (" + "\tcgInstanceId INTEGER PRIMARY KEY AUTOINCREMENT," + "\tname TEXT NOT NULL," + "\tcovergroupId INTEGER NOT NULL," + "\tcoverage REAL," + "   weight INTEGER," + "\tinstanceId INTEGER NOT NULL," + "\tFOREIGN KEY (instanceId) REFERENCES UCIS_INSTANCE(instanceId)," + "\tFOREIGN KEY (covergroupId) REFERENCES UCIS_COVERGROUP(covergroupId)" + ");";

	private static final String CREATE_COVERPOINT_TABLE = "CREATE TABLE UCIS_COVERPOINT (" + "\tcoverpointId INTEGER PRIMARY KEY AUTOINCREMENT," + "\tname TEXT NOT NULL," + "\texpression TEXT NOT NULL," + "\tisCross INTEGER, " + "\tcovergroupId INTEGER NOT NULL," + "\tFOREIGN KEY (covergroupId) REFERENCES UCIS_COVERGROUP(covergroupId)" + ");";

	private static final String CREATE_COVERPOINT_INSTANCE_TABLE = "CREATE TABLE UCIS_COVERPOINT_INSTANCE (" + "\tcpInstanceId INTEGER PRIMARY KEY AUTOINCREMENT," + "\tcoverpointId INTEGER NOT NULL," + "\tcoverage REAL," + "\tcgInstanceId INTEGER NOT NULL," + "\tFOREIGN KEY (cgInstanceId) REFERENCES UCIS_COVERGROUP_INSTANCE(cgInstanceId)," + "\tFOREIGN KEY (coverpointId) REFERENCES UCIS_COVERPOINT(coverpointId)" + ");";

	/**
	 * Despite the column name binInstanceId, each bin row hangs off a coverpoint instance
	 * (cpInstanceId), not off a coverpoint definition.
	 */
	private static final String CREATE_BIN_TABLE = "CREATE TABLE UCIS_BIN (" + "\tbinInstanceId INTEGER PRIMARY KEY AUTOINCREMENT," + "\thitCount LONG," + "\tname TEXT," + "   type INTEGER," + "\tcpInstanceId INTEGER NOT NULL," + "\tFOREIGN KEY (cpInstanceId) REFERENCES UCIS_COVERPOINT_INSTANCE(cpInstanceId)" + ");";

	private String url;

	/**
	 * The file is deleted first so the plain CREATE TABLE statements, which have no IF NOT EXISTS,
	 * run against an empty database. If the file does not exist, Files.delete throws an
	 * IOException, which is logged, and table creation still runs.
	 */
	public UCISDBWriter(String f) {
		url = URL_PREFIX + f;
		File file = new File(f);
		try {
			Files.delete(file.toPath());
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		createTables();
	}

	/**
	 * Clears and nulls three id maps and nulls the pending list; coverpointIds and elementIds are
	 * left as they are. Once pendingCovergroups is null, a later flush returns at once.
	 */
	private void reset() {
		instanceIds.clear();
		covergroupIds.clear();
		moduleIds.clear();
		instanceIds = null;
		covergroupIds = null;
		moduleIds = null;
		pendingCovergroups = null;
	}

	/**
	 * Open a connection to the database
	 */
	private Connection openConnection() throws SQLException {
		return DriverManager.getConnection(url);
	}

	/**
	 * Call this at the beginning to create the database tables
	 */
	public void createTables() {
		// One connection and statement serve all seven CREATE statements. A failure stops the
		// remaining ones and is logged, not thrown.
		try (Connection connection = openConnection(); Statement stmt = connection.createStatement();) {
			stmt.execute(CREATE_DU_MODULE_TABLE);
			stmt.execute(CREATE_INSTANCE_TABLE);
			stmt.execute(CREATE_COVERGROUP_TABLE);
			stmt.execute(CREATE_COVERGROUP_INSTANCE_TABLE);
			stmt.execute(CREATE_COVERPOINT_TABLE);
			stmt.execute(CREATE_COVERPOINT_INSTANCE_TABLE);
			stmt.execute(CREATE_BIN_TABLE);
		} catch (SQLException e) {
			DVTLogger.INSTANCE.logError("Error creating table: " + e.getMessage());
		}
	}

	/**
	 * Maps from model elements to the generated row keys, filled as rows are inserted and read
	 * back to supply foreign keys in later inserts.
	 */
	Map<IRfNamedElement, Integer> moduleIds = new HashMap<>();
	Map<XNamedElement, Integer> instanceIds = new HashMap<>();
	Map<IRfNamedElement, Integer> covergroupIds = new HashMap<>();
	Map<IRfNamedElement, Integer> coverpointIds = new HashMap<>();
	Map<IRfNamedElement, Integer> elementIds = new HashMap<>();
	List<XCGroupValueHolder> pendingCovergroups = new LinkedList<>();

	/**
	 * Writes each covergroup type once: a second call with the same covergroup element still walks
	 * the hierarchy but returns before inserting. The container's module must already be in
	 * moduleIds, normally put there by writeHierarchy; an absent entry makes the unboxing to int
	 * throw.
	 */
	public void writeCovergroup(XCGroupValueHolder cg) {
		writeHierarchy(cg.getHierarchy());
		IRfNamedElement covergroup = cg.getNamedElement();
		IRfNamedElement module = cg.getContainer().getNamedElement();
		int moduleId = moduleIds.get(module);
		// If the covergroup has already been recorded.. don't re-record
		if(covergroupIds.get(covergroup) != null) {
			return;
		}
		// The type row is stored with coverage 0; per-instance coverage goes into
		// UCIS_COVERGROUP_INSTANCE during flush.
		Integer covergroupId = insertCovergroup(cg.getTypeName(), moduleId, 0);
		covergroupIds.put(covergroup, covergroupId);

		// Now add all the covergroup's coverpoints to the db
		writeCoverpoints(cg, covergroupId);
	}

	/**
	 * The id of the deepest hierarchy row is kept on the holder, and flush later uses it as the
	 * covergroup instance's instanceId.
	 */
	public void queueCovergroup(XCGroupValueHolder cg) {
		int parentId = writeHierarchy(cg.getHierarchy());
		cg.setInstanceId(parentId);
		pendingCovergroups.add(cg);
	}

	/**
	 * Builds the name from one bin per crossed coverpoint; a bin from an array bin contributes its
	 * owner's name. For bins a and b the name is "<a,b>", and that string is the key used to read
	 * the hit count from the default holder.
	 */
	private void writeCrossBin(List<XCBinValueHolder> cross, XCBinCrossDefaultValueHolder def, int coverpointId) {
		String binName = DVTStringUtil.joinIterable(cross.stream().map(bin -> (bin instanceof XCBinArrayValueHolder ? ((XCBinArrayValueHolder) bin).getOwner().getName5() : bin.getName5())).collect(Collectors.toList()), ",");
		binName = "<" + binName + ">";
		insertBin(binName, def.getCount(binName), XCBinValueHolder.BIN_TYPE.CROSS_BIN.getId(), coverpointId);
	}

	/**
	 * Writes the cartesian product of the crossed bin lists by recursion on idx. current is
	 * preallocated to the list count and slot idx is overwritten on each pass. For lists [a1,a2]
	 * and [b1] it writes <a1,b1> then <a2,b1>. An empty inner list yields no bins; an empty outer
	 * list writes one bin named "<>".
	 */
	private void writeCrossBinCombinations(List<List<XCBinValueHolder>> cross, int idx, List<XCBinValueHolder> current, XCBinCrossDefaultValueHolder def, int coverpointId) {
		if(idx == cross.size()) {
			writeCrossBin(current, def, coverpointId);
		} else {
			for(XCBinValueHolder b : cross.get(idx)) {
				current.set(idx, b);
				writeCrossBinCombinations(cross, idx + 1, current, def, coverpointId);
			}
		}
	}


	public void flush() {
		if(pendingCovergroups == null) {
			return;
		}
		for(XCGroupValueHolder c : pendingCovergroups) {
			int covergroupInstanceId = insertCovergroupInstance(c.getInstanceName(), covergroupIds.get(c.getNamedElement()), c.getInstanceId(), c.getCoverage(), c.getWeight());

			// Ignored coverpoints get no coverpoint instance row and no bins.
			for(XCPointValueHolder point : c.getCoverpoints()) {
				if(point.isIgnored()) {
					continue;
				}
				int coverpointInstanceId = insertCoverpointInstance(coverpointIds.get(point.getNamedElement()), covergroupInstanceId, point.resolveThisValue());
				// The new coverpoint instance key is handed back to the point through setBinIndex.
				point.setBinIndex(coverpointInstanceId);
				for(XCBinValueHolder bin : point.collectBins(false, true)) {
					// Array bins are expanded, and each contained bin gets its own row under the
					// same coverpoint instance.
					if(bin instanceof XCBinArrayValueHolder) {
						XCBinArrayValueHolder array = (XCBinArrayValueHolder) bin;
						for(XCBinValueHolder map : array.getBinValues()) {
							insertBin(map.getName5(), map.getHitCount(), map.getTypeId(), coverpointInstanceId);
						}
					} else {
						insertBin(bin.getName5(), bin.getHitCount(), bin.getTypeId(), coverpointInstanceId);
					}
				}
				if(point instanceof XCPointCrossValueHolder) {
					XCPointCrossValueHolder cross = (XCPointCrossValueHolder) point;
					// With bin lists every combination is generated and counted through the
					// default bin holder. Otherwise the point's cross-default map is written as
					// is, one CROSS_BIN row per name and count.
					if(cross.hasBinLists()) {
						writeCrossBinCombinations(cross.getCrossedBinLists(), 0, new ArrayList<>(Collections.nCopies(cross.getCrossedPointCount(), null)), cross.getDefaultBin(), coverpointInstanceId);
					} else {
						for(Map.Entry<String, Integer> crossPointDefault : point.getCrossDefaults().entrySet()) {
							insertBin(crossPointDefault.getKey(), crossPointDefault.getValue(), XCBinValueHolder.BIN_TYPE.CROSS_BIN.getId(), coverpointInstanceId);
						}
					}
				}
			}
		}
		reset();
	}

	private void writeCoverpoints(XCGroupValueHolder cg, Integer covergroupId) {
		for(XCPointValueHolder point : cg.getCoverpoints()) {
			int coverpointId = insertCoverpoint(point.getLabel(), point.getExpressionString(), point instanceof XCPointCrossValueHolder, covergroupId);
			coverpointIds.put(point.getNamedElement(), coverpointId);
		}
	}

	/**
	 * Walks the hierarchy from its first element to its last, building "/a/b" style paths and
	 * inserting any instance not yet in instanceIds, parented to the previous row. Example: top
	 * then u1, both new, inserts module "top", instance ("top", "/top", parent NULL), then u1's
	 * module and instance ("u1", "/top/u1", parent top's key), and returns u1's key. An empty
	 * hierarchy returns -1.
	 */
	private int writeHierarchy(Deque<XNamedElement> hierarchy) {
		int lastInstanceId = -1;
		StringBuilder fullPathBuilder = new StringBuilder("");
		for(XNamedElement e : hierarchy) {
			String name = e.getElementPath().lastSegment();
			fullPathBuilder.append("/").append(name);
			if(instanceIds.containsKey(e)) {
				lastInstanceId = instanceIds.get(e);
			} else {
				IRfNamedElement ipModuleDu = e.getNamedElement();
				// A new first-level element whose module is already known is skipped without a
				// row: lastInstanceId stays -1, so the next new element is inserted as a root
				// while its path still includes the skipped name.
				if(lastInstanceId == -1) {
					if(moduleIds.containsKey(ipModuleDu)) {
						continue;
					}
					// Root modules are named from the path segment, while modules found deeper are
					// named from the design element's getName.
					int moduleId = insertModule(name);
					moduleIds.put(ipModuleDu, moduleId);
					lastInstanceId = insertInstance(name, fullPathBuilder.toString(), moduleId, -1);
					instanceIds.put(e, lastInstanceId);
				} else {
					Integer moduleId = moduleIds.get(ipModuleDu);
					if(moduleId == null) {
						moduleId = insertModule(ipModuleDu.getName());
						moduleIds.put(ipModuleDu, moduleId);
					}
					lastInstanceId = insertInstance(name, fullPathBuilder.toString(), moduleId, lastInstanceId);
					instanceIds.put(e, lastInstanceId);
				}
			}
		}
		return lastInstanceId;
	}

	/**
	 * Insert a module into the relevant table
	 */
	public int insertModule(String name) {
		// Each insert method follows one pattern: it opens its own connection, binds the values,
		// reads the generated key and returns it, or logs and returns -1 on SQLException. There is
		// no shared transaction, so every row is committed on its own.
		String sql = "INSERT INTO UCIS_DU_MODULE(name) VALUES(?)";

		ResultSet rs = null;
		try (Connection conn = openConnection(); PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);) {
			statement.setString(1, name);
			statement.executeUpdate();
			rs = statement.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			DVTLogger.INSTANCE.logError("Error inserting module: " + e.getMessage());
		} finally {
			// The generated-keys ResultSet is not among the try resources, so it is closed here
			// after the return value has been read; close errors are ignored.
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					// Do nothing
				}
			}
		}
		return -1;
	}

	/**
	 * Insert an instance into the relevant table
	 */
	public int insertInstance(String name, String fullPath, int moduleId, int parentId) {
		String sql = "INSERT INTO UCIS_INSTANCE(name, fullPath, moduleId, parentId) VALUES(?, ?, ?, ?)";
		// A parentId of -1 marks a root instance, and the shorter statement leaves the parentId
		// column NULL instead of storing -1.
		if(parentId == -1) {
			sql = "INSERT INTO UCIS_INSTANCE(name, fullPath, moduleId) VALUES(?, ?, ?)";
		}

		ResultSet rs = null;
		try (Connection conn = openConnection(); PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);) {
			statement.setString(1, name);
			statement.setString(2, fullPath);
			statement.setInt(3, moduleId);
			if(parentId != -1) {
				statement.setInt(4, parentId);
			}
			statement.executeUpdate();
			rs = statement.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			DVTLogger.INSTANCE.logError("Error inserting instance: " + e.getMessage());
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					// Do nothing
				}
			}
		}
		return -1;
	}

	/**
	 * Insert a cover group into the relevant table
	 */
	public int insertCovergroup(String name, int moduleId, double coverage) {
		String sql = "INSERT INTO UCIS_COVERGROUP(name, moduleId, coverage) VALUES(?, ?, ?)";

		ResultSet rs = null;
		try (Connection conn = openConnection(); PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);) {
			statement.setString(1, name);
			statement.setInt(2, moduleId);
			// writeCovergroup always passes 0 here.
			statement.setDouble(3, coverage);
			statement.executeUpdate();
			rs = statement.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			DVTLogger.INSTANCE.logError("Error inserting cover group: " + e.getMessage());
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					// Do nothing
				}
			}
		}
		return -1;
	}

	/**
	 * Insert a cover group instance into the relevant table
	 */
	public int insertCovergroupInstance(String name, int covergroupId, int instanceId, double coverage, int weight) {
		String sql = "INSERT INTO UCIS_COVERGROUP_INSTANCE(name, covergroupId, instanceId, coverage, weight) VALUES(?, ?, ?, ?, ?)";

		ResultSet rs = null;
		try (Connection conn = openConnection(); PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);) {
			statement.setString(1, name);
			statement.setInt(2, covergroupId);
			statement.setInt(3, instanceId);
			statement.setDouble(4, coverage);
			statement.setInt(5, weight);
			statement.executeUpdate();
			rs = statement.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			DVTLogger.INSTANCE.logError("Error inserting cover group instance: " + e.getMessage());
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					// Do nothing
				}
			}
		}
		return -1;
	}

	/**
	 * Insert a cover point into the relevant table
	 */
	public int insertCoverpoint(String name, String expression, boolean isCross, int covergroupId) {
		String sql = "INSERT INTO UCIS_COVERPOINT(name, expression, isCross, covergroupId) VALUES(?, ?, ?, ?)";

		ResultSet rs = null;
		try (Connection conn = openConnection(); PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);) {
			statement.setString(1, name);
			statement.setString(2, expression);
			// SQLite has no boolean column type, so the cross flag is stored as 1 or 0.
			statement.setInt(3, isCross ? 1 : 0);
			statement.setInt(4, covergroupId);
			statement.executeUpdate();
			rs = statement.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			DVTLogger.INSTANCE.logError("Error inserting cover point: " + e.getMessage());
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					// Do nothing
				}
			}
		}
		return -1;
	}

	/**
	 * Insert a cover point instance into the relevant table
	 */
	public int insertCoverpointInstance(int coverpointId, int cgInstanceId, double coverage) {
		String sql = "INSERT INTO UCIS_COVERPOINT_INSTANCE(coverpointId, cgInstanceId, coverage) VALUES(?, ?, ?)";

		ResultSet rs = null;
		try (Connection conn = openConnection(); PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);) {
			statement.setInt(1, coverpointId);
			statement.setInt(2, cgInstanceId);
			statement.setDouble(3, coverage);
			statement.executeUpdate();
			rs = statement.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			DVTLogger.INSTANCE.logError("Error inserting cover point instance: " + e.getMessage());
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					// Do nothing
				}
			}
		}
		return -1;
	}

	/**
	 * Inserts a bin into the relevant table
	 */
	public int insertBin(String name, long hitCount, int type, int coverpointId) {
		String sql = "INSERT INTO UCIS_BIN(name, hitCount, type, cpInstanceId) VALUES(?, ?, ?, ?)";

		ResultSet rs = null;
		try (Connection conn = openConnection(); PreparedStatement statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);) {
			statement.setString(1, name);
			statement.setLong(2, hitCount);
			statement.setInt(3, type);
			statement.setInt(4, coverpointId);
			statement.executeUpdate();
			rs = statement.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			DVTLogger.INSTANCE.logError("Error inserting bin: " + e.getMessage());
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					// Do nothing
				}
			}
		}
		return -1;
	}
}
