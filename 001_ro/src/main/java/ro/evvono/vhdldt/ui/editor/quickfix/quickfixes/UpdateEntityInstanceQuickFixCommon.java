package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.quickassist.util.VhdlQuickAssistUtil;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * This quick fix inserts missing port in instantiations and removes
 * the ones that are not used anymore.
 * 
 */
public abstract class UpdateEntityInstanceQuickFixCommon extends
		BaseAbstractQuickFix {

	/**
	 * The port connections of the instance.
	 */
	private List<IHidOperator> portOperators;

	/**
	 * The ports declared in the instantiated entity.
	 */
	private Collection<? extends IRfPortElement> ports;
	private IRfInstanceElement instanceElement;
	private static final String signalNameKey = "signal_name";

	/**
	 * Creates the quick fix for the given instance, its port connections and
	 * the ports of the instantiated entity.
	 */
	protected UpdateEntityInstanceQuickFixCommon(IMarker markerP,
			ITextViewer vierwerP, IRfInstanceElement instanceElementP,
			List<IHidOperator> portOperatorP,
			Collection<? extends IRfPortElement> portsP) {

		super(markerP,vierwerP);
		instanceElement = instanceElementP;
		ports = portsP;
		portOperators = portOperatorP;
		linkedModel = new LinkedModeModel();
		resource = instanceElement.getFileAdapter();

	}

	@Override
	public void prepareChange(IDocument document, boolean followTokensP)
			throws Exception {

		// A fresh MultiTextEdit is set on each prepare, so edits from an earlier call are not
		// carried over.
		textChange = new VhdlTextFileChange(resource.getName(),
				(IFile) resource);
		textChange.setEdit(new MultiTextEdit());

		editor = DVTUiUtils.getEditorForDocument(document);
		this.document = document;
		if (!applyPortMapUpdate())
			VhdlQuickAssistUtil.showErrorDialog(getDisplayString());

	}

	private boolean applyPortMapUpdate() throws Exception {

		int start = instanceElement.getDeclaration().getStartOffset();
		int end = instanceElement.getDeclaration().getEndOffset();

		// The declaration offsets must lie inside the document text, otherwise the
		// quick fix is cancelled before any edit is built.
		if (start < 0 || end >= document.getLength()) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		Region region = new Region(start, end - start);

		List<IRfPortElement> existingMaps = new ArrayList<IRfPortElement>();
		List<IHid> notResolvedMaps = new ArrayList<IHid>();
		List<IRfPortElement> expectedMaps = new ArrayList<IRfPortElement>();
		Map<IRfPortElement, Integer> existingMapsOffsets = new LinkedHashMap<IRfPortElement, Integer>();

		collectPortHids(region, existingMaps, expectedMaps, notResolvedMaps,
				existingMapsOffsets);

		List<String> missingPorts = new ArrayList<String>();
		LinkedHashMap<String, List<String>> notExistingPortsOnMissingOnes = new LinkedHashMap<String, List<String>>();

		// if the port lists don't match, all unconnected ports will be added
		if (!portListsMatch(notResolvedMaps, expectedMaps)) {
			for (IRfPortElement ped : expectedMaps)
				missingPorts.add(ped.getName());
		} else
			collectUnmatchedPorts(notResolvedMaps, missingPorts,
					notExistingPortsOnMissingOnes);

		int instantiationEndIdentifier = VhdlQuickFixUtil.getInstance()
				.scanForKeywordEnd(document, "port map", start, end, false);
		boolean portMapExists = true;
		// The scan gives end or beyond when "port map" is not found inside the declaration.
		if (instantiationEndIdentifier >= end) {
			portMapExists = false;
		}

		// =================================
		// START OF PORTMAP SEGMENT //
		// =================================
		// get position of opening '(' where instance ends (psoitive result
		// guarantees port map keyword exists)
		int portMapListStart = -1;
		int portMapListEnd = -1;
		if (portMapExists) {
			portMapListStart = DVTDocumentUtils.scanForChar('(',
					instantiationEndIdentifier, true, 100, document,
					"__vhdl_partitioning");
			portMapListEnd = DVTDocumentUtils.getMatchEnd(portMapListStart,
					editor, document);
		}

		String identifierRegex = DVTDocumentUtils.getIndentUnit(
				editor, VhdlPlugin.getInstance().getLsStore());

		// If the signal doesn't have port mappings, we add all of them
		if (portOperators == null || portOperators.isEmpty()) {

			insertPortMapEntries(
					region,
					missingPorts,
					notExistingPortsOnMissingOnes,
					instantiationEndIdentifier,
					portMapExists,
					portMapListEnd,
					false,
					identifierRegex
							+ identifierRegex
							+ DVTDocumentUtils.getLineIndent(start,
									document), false);

			// End of portmap segment for instance without existing portmap

		} else { // do this only if the signal instance has port mappings

			// Existing connections can only be edited when both ends of the port map list lie
			// inside the document.
			if (portMapListStart < 0 || portMapListStart >= document.getLength()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
			if (portMapListEnd < 0 || portMapListEnd >= document.getLength()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}

			/*
			 * The rightmost existing port mapping. It will be null if all the
			 * maps are not existing.
			 */
			IRfPortElement lastExistingPm = null;
			if (!existingMaps.isEmpty())
				lastExistingPm = existingMaps.get(existingMaps.size() - 1);

			/*
			 * Some entity ports are not connected (so they have to be added).
			 */
			boolean missingMaps = !expectedMaps.isEmpty();

			// No connection resolves to a port, so the list is either removed or rebuilt from
			// scratch.
			if (lastExistingPm == null) {
				// NO NEW PORTMAPS NEED TO BE ADDED
				if (!missingMaps) {
					// delete portmap if none of the old portmaps exist any
					// more.
					int portMapStart = VhdlQuickFixUtil.getInstance()
							.findKeyword(document, "port map", start,
									instantiationEndIdentifier, false);
					// Removes from the "port map" keyword up to the end of the list, because no
					// resolved connection is left and nothing has to be added.
					DeleteEdit mapEdit = new DeleteEdit(portMapStart,
							portMapListEnd - portMapStart);
					textChange.addEdit(mapEdit);
					return true;
				} else {
					// no mapping resolves to a port, but some ports have to be
					// added
					if (!notResolvedMaps.isEmpty()) {
						// then delete the unresolved mappings

						int portBegin = portMapListStart + 1;
						// Clears everything between '(' and the character at portMapListEnd - 1.
						// That same position is later used as the insertion point, so the new
						// entries land inside the parentheses.
						DeleteEdit removePmEdit = new DeleteEdit(portBegin,
								portMapListEnd - 1 - portBegin);
						textChange.addEdit(removePmEdit);
					}
					insertPortMapEntries(
							region,
							missingPorts,
							notExistingPortsOnMissingOnes,
							instantiationEndIdentifier,
							portMapExists,
							portMapListEnd,
							false,
							identifierRegex
									+ identifierRegex
									+ DVTDocumentUtils.getLineIndent(start,
											document), true);

				}

				return true;
			}

			boolean updateLastMap = false;
			int lastExistingPmStart = -1;

			// check whether the last existing portmap still exists or not.
			Integer lastOccurenceOffset = getOccurrenceOffset(region,
					PortConnectionUtils.getPortHid(portOperators
							.get(portOperators.size() - 1)));

			// if there are old portmaps, we have to update them
			removeStaleConnections(region, notResolvedMaps,
					existingMapsOffsets, portMapListEnd, lastExistingPm,
					lastOccurenceOffset, missingMaps);

			if (missingMaps) {
				lastExistingPmStart = existingMapsOffsets.get(existingMaps
						.get(existingMaps.size() - 1));
				// When the last resolved connection is also the last written connection, nothing
				// follows it. The first new entry is then prefixed with ", ".
				if (lastExistingPmStart == lastOccurenceOffset)
					updateLastMap = true;

				insertPortMapEntries(
						region,
						missingPorts,
						notExistingPortsOnMissingOnes,
						instantiationEndIdentifier,
						portMapExists,
						portMapListEnd,
						updateLastMap,
						DVTDocumentUtils.getLineIndent(lastExistingPmStart,
								document), true);
			}
		}
		return true;

	}

	/**
	 * Collects the entity ports that are not connected. Ports found before an
	 * existing connection are grouped under the port name of that connection,
	 * the ones left after the last connection are added to missingPorts.
	 * 
	 * @param existingPms
	 * @param missingPorts
	 * @param portsForMissingPms
	 */
	private void collectUnmatchedPorts(List<IHid> existingPms,
			List<String> missingPorts,
			Map<String, List<String>> portsForMissingPms) {
		if (this.ports == null && this.portOperators == null)
			return;

		List<String> existingPorts = new ArrayList<String>();
		for (IRfPortElement pe : this.ports) {
			existingPorts.add(pe.getName());
		}
		if (this.portOperators == null)
			portOperators = Collections.emptyList();

		int i = 0;
		int pe = 0;
		// Walks connections and entity ports in parallel, in entity order. Unresolved connections
		// are skipped without consuming a port. For ports a, b, c, d and connections b, d, the
		// result is b -> [a] and d -> [c], and missingPorts stays empty.
		while (i < portOperators.size() && pe != existingPorts.size()) {
			IHidOperator pm = portOperators.get(i);
			String pname = existingPorts.get(pe);

			if (existingPms.contains(PortConnectionUtils.getPortHid(pm)))
				i++;
			else if (pname.equals(PortConnectionUtils.getPortName(pm))) {
				i++;
				pe++;
			} else {
				List<String> missingPms = portsForMissingPms.get(PortConnectionUtils
						.getPortName(pm));
				if (missingPms == null) {
					missingPms = new ArrayList<String>();
				}
				// Collects every port declared before the connected one, so each is inserted in
				// front of that connection.
				while (pe < existingPorts.size()
						&& !pname.equals(PortConnectionUtils.getPortName(pm))) {
					missingPms.add(pname);
					pe++;
					pname = existingPorts.get(pe);
				}
				portsForMissingPms.put(PortConnectionUtils.getPortName(pm),
						missingPms);
			}
		}
		// Ports left after the last connection go to the end of the list.
		if (pe < existingPorts.size()) {
			missingPorts.addAll(existingPorts
					.subList(pe, existingPorts.size()));
		}
	}

	/**
	 * Checks whether the entity port names, without the unconnected ones,
	 * match the connected port names, without the unresolved ones.
	 * 
	 * @param existingPms
	 * @param missingPorts
	 * @return true if both name lists are equal
	 */
	private boolean portListsMatch(List<IHid> existingPms,
			List<IRfPortElement> missingPorts) {
		List<String> existingPms2 = new ArrayList<String>();
		if (this.ports != null)
			for (IRfPortElement pe : this.ports) {
				existingPms2.add(pe.getName());
			}

		List<String> pms = new ArrayList<String>();

		if (this.portOperators != null)
			for (IHidOperator op : this.portOperators) {
				pms.add(PortConnectionUtils.getPortName(op));
			}

		for (IRfPortElement pe : missingPorts) {
			existingPms2.remove(pe.getName());
		}
		for (IHid e : existingPms) {
			pms.remove(e.getName());
		}
		// The comparison depends on order. Connections written in a different order than the
		// entity ports give false, and then every unconnected port is appended at the end.
		return existingPms2.equals(pms);
	}

	/**
	 * Removes the port connections that no longer resolve to a port of the
	 * entity.
	 * 
	 * @param region
	 * @param oldPms
	 * @param oldPmsOffsets
	 * @param portMapListEnd
	 * @param lastExistingPm
	 * @param lastOccurenceOffset
	 * @param missingMaps
	 * @throws BadLocationException
	 * @throws BadPartitioningException
	 */
	private void removeStaleConnections(Region region, List<IHid> oldPms,
			Map<IRfPortElement, Integer> oldPmsOffsets, int portMapListEnd,
			IRfPortElement lastExistingPm, Integer lastOccurenceOffset,
			boolean missingMaps) throws BadLocationException,
			BadPartitioningException {
		if (oldPms.isEmpty() || region == null)
			return;

		int regionBegin = region.getOffset();
		int regionEnd = regionBegin + region.getLength();
		int removePmOffset;
		Integer val;

		// remove the unresolved port mappings together with their commas
		for (int i = 0; i < oldPms.size() - 1; i++) {
			val = getOccurrenceOffset(region, oldPms.get(i));
			if (val == null)
				continue;
			removePmOffset = val;
			int removePmCommaOffset = DVTDocumentUtils.scanForChar(',',
					removePmOffset, true, 100, document,
					"__vhdl_partitioning");
			if (removePmCommaOffset < 0 || removePmCommaOffset > regionEnd)
				continue;
			DeleteEdit removePmEdit = new DeleteEdit(removePmOffset,
					removePmCommaOffset - removePmOffset + 1);
			textChange.addEdit(removePmEdit);
		}
		val = getOccurrenceOffset(region, oldPms.get(oldPms.size() - 1));
		if (val == null)
			return;
		removePmOffset = val;

		// The stale connection is the final one in the list. It is deleted up to the closing
		// character, and it has no comma of its own.
		if (val.equals(lastOccurenceOffset)) {

			DeleteEdit removePmEdit = new DeleteEdit(removePmOffset,
					portMapListEnd - removePmOffset - 1);
			textChange.addEdit(removePmEdit);
			Integer prevPmStart = oldPmsOffsets.get(lastExistingPm);
			// Only when nothing is appended does the comma after the previous resolved connection
			// become dangling and need removal.
			if (prevPmStart != null && !missingMaps) {
				// delete the comma after the last resolved mapping, since
				// nothing follows it any more.
				int removeCommaOffset = DVTDocumentUtils.scanForChar(',',
						prevPmStart, true, 100, document,
						"__vhdl_partitioning");
				DeleteEdit removeCommaEdit = new DeleteEdit(removeCommaOffset,
						1);
				textChange.addEdit(removeCommaEdit);
			}
		} else { // even though we encounter an old mapping, it's not the last
					// one that's been modified
			int removePmCommaOffset = DVTDocumentUtils.scanForChar(',',
					removePmOffset, true, 100, document,
					"__vhdl_partitioning") + 1;
			if (removePmCommaOffset < regionBegin
					|| removePmCommaOffset > regionEnd)
				return;
			DeleteEdit removePmEdit = new DeleteEdit(removePmOffset,
					removePmCommaOffset - removePmOffset);
			textChange.addEdit(removePmEdit);
		}

	}

	private void insertPortMapEntries(Region instanceRegion,
			List<String> missingPorts,
			Map<String, List<String>> portsToAddOnMissingOnes,
			int instantiationEndIdentifier, boolean portMapExists,
			int portMapListEnd, boolean needWhenOther,
			String newPortMapsindentRegex, boolean updateOnly) throws Exception {
		if (instanceRegion == null)
			return;

		// insert the missing ports in front of the connection they precede
		Set<String> portNames = portsToAddOnMissingOnes.keySet();
		String[] keysArray = portNames.toArray(new String[portNames.size()]);
		// Each missing port is inserted at the open boundary of the connection it precedes, as
		// "name => name," followed by a line break and indent. The entry therefore lands before
		// that connection in entity order.
		for (int j = 0; j < keysArray.length; j++) {
			String misPort = keysArray[j];
			int portOffset = -1;
			List<String> missingOnes = portsToAddOnMissingOnes.get(misPort);
			for (int k = 0; k < missingOnes.size(); k++) {
				String missingName = missingOnes.get(k);

				String textToInsert = new StringBuilder(",")
						.append(DVTQuickFixUtil.LINE_SEPARATOR)
						.append(newPortMapsindentRegex).toString();
				textToInsert = new StringBuilder(missingName).append(" => ")
						.append(missingName).append(textToInsert).toString();

				IHidOperator op = findOperatorByPort(misPort);
				// If the preceding connection cannot be located, the remaining grouped insertions
				// and the appended ones are both abandoned.
				if (op == null)
					return;
				int mapStart = PortConnectionUtils.getOpenBoundary(op);
				if (mapStart < 0)
					return;
				else
					portOffset = mapStart;

				InsertEdit missingPortEdit = new InsertEdit(portOffset,
						textToInsert);
				textChange.addEditRegions(missingPortEdit,
						buildSignalGroups(missingPortEdit.getText(), missingName));
			}

		}

		String portMapHeader = "";
		// Without an existing port map, a "port map (" header is emitted on its own line before
		// the first entry. A closing ")" is emitted after the last entry.
		if (!portMapExists) {
			portMapHeader = new StringBuilder(portMapHeader)
					.append(System.lineSeparator())
					.append(newPortMapsindentRegex).append("port map (")
					.append(System.lineSeparator()).toString();
		} else {
			// the end of the port map list must lie within the document
			if (portMapListEnd < 0 || portMapListEnd > document.getLength()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
		}

		int insertionPoint;
		if (portMapExists)
			insertionPoint = portMapListEnd - 1;
		else {
			int start = instanceElement.getDeclaration().getStartOffset();
			int end = instanceElement.getDeclaration().getEndOffset();

			instantiationEndIdentifier = VhdlQuickFixUtil.getInstance()
					.scanForKeywordEnd(document, ";", start, end, false);
			insertionPoint = instantiationEndIdentifier;
		}

		boolean firstTime = true;
		for (int i = 0; i < missingPorts.size(); i++) {
			String name = missingPorts.get(i);
			String textToInsert = "";
			if (firstTime && !portMapExists) {
				textToInsert = new StringBuilder(textToInsert).append(
						portMapHeader).toString();
			}
			// Only the first entry may get the leading ", " that joins it to an existing last
			// connection. Later entries start with a line break and indent.
			String separator = new StringBuilder(textToInsert).append(
					firstTime && needWhenOther ? new StringBuilder(
							DVTQuickFixUtil.LINE_SEPARATOR)
							.append(newPortMapsindentRegex).append(", ")
							.toString()
							: new StringBuilder(DVTQuickFixUtil.LINE_SEPARATOR)
									.append(newPortMapsindentRegex).toString())
					.toString();
			String newPortMap = new StringBuilder(separator).append(name)
					.append(" => ").append(name).toString();
			if (firstTime)
				firstTime = false;
			// Every entry except the last ends with a comma. The last one ends with a line break
			// and indent instead, so the closing character stays on its own line.
			if (i < missingPorts.size() - 1) {
				newPortMap = new StringBuilder(newPortMap).append(",")
						.toString();
			}
			if (i == missingPorts.size() - 1) {
				newPortMap = new StringBuilder(newPortMap)
						.append(DVTQuickFixUtil.LINE_SEPARATOR)
						.append(newPortMapsindentRegex).toString();
			}
			if (!portMapExists && i == missingPorts.size() - 1)
				newPortMap = new StringBuilder(newPortMap).append(")")
						.toString();

			// All appended entries share one insertion point. They are added in list order, so the
			// text keeps the missingPorts order.
			InsertEdit insPmEdit = new InsertEdit(insertionPoint, newPortMap);
			textChange.addEditRegions(insPmEdit,
					buildSignalGroups(insPmEdit.getText(), name));
		}
	}

	private IHidOperator findOperatorByPort(String misPort) {
		if (portOperators == null)
			return null;
		for (IHidOperator op : portOperators)
			if (misPort.equals(PortConnectionUtils.getPortName(op)))
				return op;
		return null;

	}

	private void collectPortHids(Region instanceRegion,
			List<IRfPortElement> includedDeclaredPm,
			List<IRfPortElement> missingPmDeclaredPm, List<IHid> notDeclaredPm,
			Map<IRfPortElement, Integer> declaredPmOffsetDict) {
		if (this.portOperators == null && this.ports == null)
			return;
		// Null fields are replaced by empty lists, so later loops over portOperators and ports
		// need no null checks.
		if (this.portOperators == null)
			portOperators = Collections.emptyList();
		if (this.ports == null)
			ports = Collections.emptyList();

		for (IHidOperator op : portOperators) {
			IHid pmHid = PortConnectionUtils.getPortHid(op);
			if (pmHid == null)
				continue;

			IRfNamedElement ne = pmHid.getElement();
			if (ne == null) {
				// deal with this (still not resolved map)
				notDeclaredPm.add(pmHid);
				continue;
			}
			if (!(ne instanceof IRfPortElement)) {
				/*
				 * a map which resolves to something that is not a port (param
				 * maps can also resolve fine sometimes..)
				 */
				notDeclaredPm.add(pmHid);
				continue;
			}
			includedDeclaredPm.add((IRfPortElement) ne);
			declaredPmOffsetDict.put(((IRfPortElement) ne), getOccurrenceOffset(
					instanceRegion, pmHid));
		}
		// Expected ports are the entity ports not connected by any resolved connection, kept in
		// entity order.
		missingPmDeclaredPm.addAll(ports);
		missingPmDeclaredPm.removeAll(includedDeclaredPm);
	}

	/**
	 * Returns the offset of the port occurrence if it lies inside the
	 * instance region, -1 otherwise.
	 */
	private Integer getOccurrenceOffset(Region instanceRegion, IHid portHid) {
		HidOccurrence occurrence = portHid.getOccurrence();
		if (occurrence != null) {
			int offset = occurrence.getOffset();
			if (offset >= instanceRegion.getOffset()
					&& offset <= instanceRegion.getOffset()
							+ instanceRegion.getLength()) {
				return offset;
			}
		}
		// Gives -1, not null, for an occurrence outside the instance or one with no occurrence.
		return -1;
	}

	protected void addLinkedPositions() throws Exception {
		Collection<IRegion> signalRegions = textChange
				.getRegionsForKey(signalNameKey);

		// Linked editing starts only when at least one inserted signal name was registered.
		if (signalRegions == null || signalRegions.isEmpty())
			return;

		// and add linked positioning...
		linkedPositions = new DVTLinkedPositionProvider(
				editor, linkedModel, getCategoryKey(), true,
				textChange);
		for (IRegion signalRegion : signalRegions) {
			linkedPositions.applyRegion(signalRegion.getOffset(),
					signalRegion.getLength(), document);
		}
		linkedPositions.insertExitPolicy(document, null);
	}

	/**
	 * Maps the signal name key to the regions of the connected signal names
	 * in the given port map text.
	 */
	private Map<String, List<IRegion>> buildSignalGroups(String portMaps,
			String signalName) {
		Map<String, List<IRegion>> groups = new LinkedHashMap<String, List<IRegion>>();
		List<IRegion> regions = findGroupRegions(portMaps, signalName);

		// A null or empty signal name yields an empty map, so no linked region is registered for
		// that edit.
		if (signalName != null && !signalName.isEmpty())
			groups.put(signalNameKey, regions);

		return groups;
	}

	/**
	 * Finds the regions of the identifiers following " => " in the given
	 * port map text.
	 */
	private List<IRegion> findGroupRegions(String portMaps, String signalName) {
		ArrayList<IRegion> regions = new ArrayList<IRegion>();
		String groupName = "GROUP";
		// Only word characters after " => " are matched. Each region takes the length of
		// signalName, so an inserted "clk => clk" gives one region of length 3 at the second clk.
		String signalGroupRegex = " => (?<" + groupName + ">\\w+)";
		Pattern p = Pattern.compile(signalGroupRegex);
		Matcher m = p.matcher("");

		int offset = 0;
		int length = signalName.length();
		for (m.reset(portMaps); m.find();) {
			offset = m.start(groupName);
			regions.add(new Region(offset, length));
		}
		return regions;
	}

	private String getCategoryKey() {
		// The object's toString makes the category key distinct for each quick fix instance.
		return new StringBuilder("QuickFixCategory_").append(this.toString())
				.toString();
	}

	@Override
	public String getDisplayString() {
		return "Update instance to match entity definition";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_ENTITY_INSTANCE);
	} 

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		List<IFile> files = new ArrayList<IFile>();
		for (Object affectedObject : textChange.getAffectedObjects()) {
			if (affectedObject instanceof IFile) {
				files.add((IFile) affectedObject);
			}
		}
		return files.toArray(new IFile[files.size()]);
	}
}
