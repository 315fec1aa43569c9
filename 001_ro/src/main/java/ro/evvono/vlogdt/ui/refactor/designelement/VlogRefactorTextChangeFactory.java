/*
 * Builds zero-length TextChange insertions that add wires, ports and parameters to Verilog module
 * headers and add port or parameter bindings to module instances. createChangesForOperation picks
 * an edit by operation kind. createInstanceChanges and createChangesForElements group instances by
 * file, wrap them as VlogRefactorRfInstanceWrapper, and add bindings through addPortConnections or
 * addNamedPortConnection. Every helper that fetches a document through the shared docManager
 * releases its buffers in a finally block. On failure it logs and returns null, so callers must
 * expect null or skip it.
 */
package ro.evvono.vlogdt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.connect.DocManager;
import ro.evvono.vlogdt.utils.Utils;

public class VlogRefactorTextChangeFactory {

	/**
	 * Shared by every helper; because each helper calls releaseBuffers in its finally, a helper
	 * called from another one releases buffers the caller may still be using.
	 */
	DocManager docManager = new DocManager();

	/**
	 * Runs createChangesForOperation first (it only yields edits for module elements) and then
	 * binds the port on the instance, so the declaration edits come before the binding edit in the
	 * returned list.
	 */
	public List<TextChange> createUseExistingPortChanges(RefactorInputWrapper wrapperInstance) {
		List<TextChange> changes = createChangesForOperation(wrapperInstance);

		TextChange change = addInstancePortConnection((RfInstance) wrapperInstance.getElement(),
				wrapperInstance.getSourceName(), wrapperInstance.getPortName());

		// A failed binding discards the declaration edits already built and returns an immutable
		// empty list.
		if (change == null) {
			DVTLogger.INSTANCE
					.logDebug("Creating Use existing port for " + wrapperInstance.getElement().getName() + " failed");
			return Collections.emptyList();
		}
		changes.add(change);

		return changes;
	}

	/**
	 * Inserts a binding of port name to signal value on an instance. It distinguishes three cases:
	 * no bindings yet, named bindings (.port(sig)), and ordered bindings by position. It returns
	 * null when the document is missing, on an ordered-list mismatch, or when any step throws.
	 */
	public TextChange addInstancePortConnection(RfInstance portInstance, String name, String value) {

		try {

			VlogRefactorRfInstanceWrapper wrapper = new VlogRefactorRfInstanceWrapper(portInstance);
			IDocument doc = docManager.getDocument(docManager.getFile((RfNamedElement) wrapper.getInstance()));
			if (doc == null) {
				return null;
			}

			// find offset for text insertion
			int offset = -1;
			boolean wasFound = false;
			IRfPortElement port = null;
			String text = "";

			// hasConnections decides whether separator text is needed; with no bindings the text
			// starts without a comma.
			if (wrapper.hasConnections()) {

				// Named-binding mode: a port is matched by name, so a new binding can simply be
				// appended at the end.
				if (wrapper.lacksOrderedConnections()) {
					// check if this port was previously connected
					port = wrapper.findPort(name);
					if (port != null) {
						wasFound = true;
					}
					if (wasFound && port != null) {
						Set<?> flash = wrapper.getConnections(port);
						// A null connection set means the port is not bound yet. The binding is
						// then appended as ", .name(value)" next to the closing parenthesis that
						// scanForChar finds from the declaration end. The result is stepped back
						// by one.
						if (flash == null) {
							// the port IS NOT connected yet
							text = ", ." + name + "(" + value + ")";
							offset = DVTDocumentUtils.scanForChar(')',
									wrapper.getInstance().getDeclaration().getEndOffset(), false, 100, doc,
									"__vlog_partitioning");
							offset = offset - 1;
						} else {
							// An existing but empty binding such as ".name()" gets only the value,
							// placed one past the '(' that follows the port operator. When the set
							// is non-empty, offset stays -1 and the check near the end throws, so
							// the method logs and returns null.
							if (flash.isEmpty()) {
								// port is connected but without a signal
								offset = wrapper.indexOfOperator(name);
								offset = DVTDocumentUtils.scanForChar('(', offset, true, 100, doc,
										"__vlog_partitioning");
								offset = offset + 1;
								text = value;
							}
						}
					} else {
						// the port is NOT connected
						text = ", ." + name + "(" + value + ")";
						offset = DVTDocumentUtils.scanForChar(')',
								wrapper.getInstance().getDeclaration().getEndOffset(), false, 100, doc,
								"__vlog_partitioning");
						offset = offset - 1;
					}
				} else {
					// Ordered mode needs the instantiated module. An instance array (RfListType)
					// is unwrapped to its element type; any other type throws, and the catch turns
					// that into a null result.
					IRfNamedElement type = portInstance.getAssociatedType();
					RfModule module = null;
					if (type instanceof RfModule) {
						module = (RfModule) type;
					} else if (type instanceof RfListType) {
						module = (RfModule) ((RfListType) type).getAssociatedType();
					} else {
						throw new RuntimeException("Internal error: Unknown instance container type");
					}
					if (module == null) {
						return null;
					}

					// check if this port was previously connected
					port = wrapper.findPort(name);
					if (port != null) {
						wasFound = true;
					}
					if (wasFound && port != null) {
						text = value;
						Set<?> flash = wrapper.getConnections(port);
						if (flash == null) {
							// Ordered bindings are positional, so one empty slot is padded per
							// missing position. For example, if maxOperatorIndex is 2 and
							// indexOfPort is 4, the loop runs for i = 2 and 3 and the text becomes
							// ", , value".
							int pos_send = wrapper.maxOperatorIndex();
							int get_pos = wrapper.indexOfPort(name);
							// the port IS NOT connected yet
							offset = DVTDocumentUtils.scanForChar(')',
									wrapper.getInstance().getDeclaration().getEndOffset(), false, 100, doc,
									"__vlog_partitioning");
							offset = offset - 1;
							// A port whose position lies before the last bound position cannot be
							// reached by appending, so no change is made.
							if (get_pos < pos_send) {
								// invalid user input
								return null;
							}
							for (int i = pos_send; i < get_pos; i++) {
								text = ", " + text;
							}
						} else {
							// Position already present but empty: the value is inserted one past
							// indexOfNamedPort with a leading space.
							if (flash.isEmpty()) {
								// port is connected but without a signal
								offset = wrapper.indexOfNamedPort(name);
								offset = offset + 1;
								text = " " + text;
							} else {
								// found the last element in the connections list
								offset = DVTDocumentUtils.scanForChar(')',
										wrapper.getInstance().getDeclaration().getEndOffset(), false, 100, doc,
										"__vlog_partitioning");
								offset = offset - 1;
							}
						}
					} else {
						// the port is NOT connected
						text = ", " + value;
						// Unknown port in ordered mode: the value is appended as one more
						// positional entry, so "(a, b)" would end with ", value" before the
						// closing parenthesis.
						offset = DVTDocumentUtils.scanForChar(')',
								wrapper.getInstance().getDeclaration().getEndOffset(), false, 100, doc,
								"__vlog_partitioning");
						offset = offset - 1;
					}

				}
			} else {
				// the port is NOT connected
				text = "." + name + "(" + value + ")";
				// No bindings at all: a lone ".name(value)" goes in before the closing
				// parenthesis, with no leading comma.
				offset = DVTDocumentUtils.scanForChar(')',
						wrapper.getInstance().getDeclaration().getEndOffset(), false, 100, doc,
						"__vlog_partitioning");
				offset = offset - 1;
			}

			// Each scan returns a negative value when the character is not found, and every
			// unhandled case leaves offset at -1; the exception thrown here is caught below and
			// logged.
			if (offset < 0) {
				throw new RuntimeException("Internal error: bad parsing in addInstancePortConnectionSignal");
			}
			return new TextChange((IFile) wrapper.getInstance().getFileAdapter(), offset, 0, text);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			docManager.releaseBuffers();
		}

		return null;
	}

	/**
	 * Dispatches on the wrapper's operation kind and returns at most two edits. Non-module
	 * elements and unknown operations yield an empty, mutable list that callers may append to.
	 */
	public List<TextChange> createChangesForOperation(RefactorInputWrapper wrapperInstance) {

		List<TextChange> changes = new ArrayList<>();

		if (!(wrapperInstance.getElement() instanceof RfModule)) {
			return changes;
		}
		RfModule module = (RfModule) wrapperInstance.getElement();

		// add wire
		if (wrapperInstance.getOperation() == RefactorDesignElementOperation.ADD_WIRE) {
			// insert new declaration after design element declaration
			String dimString = wrapperInstance.getPortType().isEmpty() ? ""
					: DVTRefactorDesignElementUtils.ensurePrefixSuffix(wrapperInstance.getPortType(), "[", "]") + " ";
			// With description "logic", empty port type, target "wire" and source "a", dimString
			// is "" and the declaration is "wire logic a;".
			String dataTypeString = wrapperInstance.getDescription() + " " + dimString;
			String wDeclaration = wrapperInstance.getTargetName() + " " + dataTypeString + wrapperInstance.getSourceName() + ";";
			TextChange change = insertLineAfterElement((RfNamedElement) wrapperInstance.getElement(), wDeclaration);
			if (change != null) {
				changes.add(change);
			}
		}
		// add port
		else if (wrapperInstance.getOperation() == RefactorDesignElementOperation.ADD_PORT) {
			TextChange pDeclaration;
			// A non-ANSI header lists only port names, so two edits are needed: the name goes into
			// the header list and a full declaration line goes after the header.
			if (module.isNonAnsi()) {
				// append a port to the port list
				pDeclaration = appendToPortList(module, wrapperInstance.getSourceName());
				if (pDeclaration != null) {
					changes.add(pDeclaration);
				}
				// insert new declaration after module declaration
				String dimString = wrapperInstance.getPortType().isEmpty() ? ""
						: DVTRefactorDesignElementUtils.ensurePrefixSuffix(wrapperInstance.getPortType(), "[", "]")
								+ " ";
				String dataTypeString = wrapperInstance.getDescription() + " " + dimString;
				String pDeclaration2 = wrapperInstance.getTargetName() + " " + dataTypeString + wrapperInstance.getSourceName()
						+ ";";
				pDeclaration = insertLineAfterElement(module, pDeclaration2);
				if (pDeclaration != null) {
					changes.add(pDeclaration);
				}
			} else {
				// ANSI headers carry the full declaration inside the port list, so a single edit
				// is enough.
				String dim = DVTRefactorDesignElementUtils.ensurePrefixSuffix(wrapperInstance.getPortType(), "[", "]");

				pDeclaration = addPortChange(module, wrapperInstance.getSourceName(), wrapperInstance.getTargetName(),
						wrapperInstance.getDescription(), dim);
				if (pDeclaration != null) {
					changes.add(pDeclaration);
				}
			}

		}
		// add generic
		else if (wrapperInstance.getOperation() == RefactorDesignElementOperation.ADD_GENERIC) {
			// Parameter additions go through addDesignElementPort, which handles both an existing
			// and a missing #( ) list.
			TextChange change = addDesignElementPort(module, wrapperInstance);
			if (change != null) {
				changes.add(change);
			}
		}

		return changes;
	}

	/**
	 * Adds bindings on many instances. Elements are grouped per file, and each file's group is
	 * wrapped together; the cancel checks throw OperationCanceledException at every level.
	 */
	public List<TextChange> createInstanceChanges(List<RefactorInputWrapper> wrapperInstances,
			IProgressMonitor progressMonitor) {

		List<TextChange> changes = new ArrayList<>();

		// find all files that must be open
		Map<IFile, List<RfNamedElement>> filesMap = new HashMap<>();
		// Elements are cast to RfNamedElement, so every wrapper element here must be one.
		for (RefactorInputWrapper wrapper : wrapperInstances) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			IFile file = (IFile) wrapper.getElement().getFileAdapter();
			List<RfNamedElement> list = filesMap.get(wrapper.getElement().getFileAdapter());
			if (list == null) {
				list = new ArrayList<>();
				filesMap.put(file, list);
			}
			list.add((RfNamedElement) wrapper.getElement());
		}

		// iterate through all the files that must be open and make changes to
		// all connections
		for (List<RfNamedElement> values : filesMap.values()) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			List<VlogRefactorRfInstanceWrapper> wrappers = VlogRefactorDesignElementUtils.wrapInstances(values);
			for (VlogRefactorRfInstanceWrapper wrapper : wrappers) {
				if (progressMonitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				TextChange change = null;
				// Only the first wrapper naming this instance is used, so later operations on the
				// same instance are ignored here.
				RefactorInputWrapper wrapperInstance = findWrapperFor(wrapperInstances, wrapper.getInstance());
				if (wrapperInstance == null) {
					continue;
				}
				// ADD_PORT binds the new port through the generic binding path with a one-element
				// input list; ADD_GENERIC binds a parameter value instead.
				if (wrapperInstance.getOperation() == RefactorDesignElementOperation.ADD_PORT) {
					change = addPortConnections(wrapper, Arrays.asList(wrapperInstance));
					if (change != null) {
						changes.add(change);
					}
				} else if (wrapperInstance.getOperation() == RefactorDesignElementOperation.ADD_GENERIC) {
					change = addNamedPortConnection(wrapper, wrapperInstance.getSourceName(), wrapperInstance.getPortName());
					if (change != null) {
						changes.add(change);
					}
				}
			}
		}
		return changes;
	}

	/**
	 * Like createInstanceChanges, but each instance can receive several new bindings, which are
	 * merged into one insertion per instance.
	 */
	public List<TextChange> createChangesForElements(Map<IRfInstanceElement, List<RefactorInputWrapper>> elementsMap,
			IProgressMonitor progressMonitor) {

		List<TextChange> changes = new ArrayList<>();

		// find all files that must be open
		Map<IFile, List<RfNamedElement>> filesMap = groupInstancesByFile(elementsMap.keySet(), progressMonitor);

		// iterate through all the files that must be open and make changes to
		// all connections
		for (List<RfNamedElement> values : filesMap.values()) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			List<VlogRefactorRfInstanceWrapper> wrappers = VlogRefactorDesignElementUtils.wrapInstances(values);
			for (VlogRefactorRfInstanceWrapper wrapper : wrappers) {
				if (progressMonitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				List<RefactorInputWrapper> wrapperInstances = elementsMap.get(wrapper.getInstance());
				// The lookup result is filtered by identity against the wrapped instance;
				// instances left with no inputs produce no edit.
				wrapperInstances = filterWrappersFor(wrapperInstances, wrapper.getInstance());
				// skip instances without changes
				if (wrapperInstances.isEmpty()) {
					continue;
				}
				TextChange change = addPortConnections(wrapper, wrapperInstances);
				if (change != null) {
					changes.add(change);
				}
			}
		}
		return changes;
	}

	/**
	 * Groups the keys by their file; elements that are not RfInstance are dropped, so their inputs
	 * are never applied.
	 */
	private Map<IFile, List<RfNamedElement>> groupInstancesByFile(Set<IRfInstanceElement> elementSet,
			IProgressMonitor progressMonitor) {
		Map<IFile, List<RfNamedElement>> filesMap = new HashMap<>();
		for (IRfInstanceElement element : elementSet) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!(element instanceof RfInstance)) {
				// only instances can change
				continue;
			}
			IFile file = (IFile) element.getFileAdapter();
			List<RfNamedElement> list = filesMap.get(file);
			if (list == null) {
				list = new ArrayList<>();
				filesMap.put(file, list);
			}
			list.add((RfInstance) element);
		}
		return filesMap;
	}

	/** Create refactoring changes to add a generic or parameter on an element */
	private TextChange addDesignElementPort(IRfDesignElement element, RefactorInputWrapper wrapperInstance) {

		try {
			// lastParam ends as the last local parameter that is either not an RfField, or an
			// RfField declared as a parameter inside the header's parameter port list.
			IRfNamedElement lastParam = null;
			Collection<? extends IRfNamedElement> params = element.getLocalParameters();
			if (params != null) {
				for (IRfNamedElement param : params) {
					if (param instanceof RfField) {
						if (((RfField) param).isInParameterPortList() && ((RfField) param).isParameter()) {
							lastParam = param;
						}
					} else {
						lastParam = param;
					}
				}
			}

			// create text change
			IDocument doc = docManager.getDocument(docManager.getFile((RfNamedElement) element));
			int offset = -1;
			String text = "";
			String dimension = wrapperInstance.getPortType().isEmpty() ? ""
					: DVTRefactorDesignElementUtils.ensurePrefixSuffix(wrapperInstance.getPortType(), "[", "]");
			String defVal = wrapperInstance.getLabel().isEmpty() ? ""
					: " = " + wrapperInstance.getLabel();
			String DataType = wrapperInstance.getDescription().isEmpty() ? ""
					: wrapperInstance.getDescription().concat(" ");

			DataType += dimension.isEmpty() ? "" : dimension.concat(" ");
			// With description "int", empty port type, source "W" and label "8", the text becomes
			// "int W = 8". An empty label drops the " = ..." part.
			DataType += wrapperInstance.getSourceName() + defVal;
			String spacing = "";

			// get element declaration
			IRfDefElement decl = element.getDeclaration();
			if (decl == null) {
				return null;
			}
			int startOffset = decl.getStartOffset();
			int endOffset = decl.getEndOffset();
			if (startOffset < 0 || endOffset < 0) {
				return null;
			}

			// The new entry goes in before the ')' found forward from the last parameter's end,
			// prefixed by ", ". The leading whitespace copies what follows the last parameter's
			// delimiter, with leading spaces stripped by the length of the whitespace already
			// before the insertion point.
			if (lastParam != null) {
				// an already existing parameter is encountered do not add a new generic port block
				offset = DVTDocumentUtils.scanForChar(')', lastParam.getDeclaration().getEndOffset(), true, 100, doc,
						"__vlog_partitioning");
				if (offset < 0) {
					return null;
				}
				spacing = DVTRefactorDesignElementUtils.readWhitespaceAfterDelimiter(doc,
						lastParam.getDeclaration().getStartOffset(), startOffset,
						"__vlog_partitioning");
				String spacign = DVTRefactorDesignElementUtils.getWhitespaceBefore((offset - 1), doc);
				spacing = DVTStringUtil.stripLeadingSpaces(spacing, spacign.length());

				text = spacing + ", " + DataType + spacign;

			} else {

				// add a non existing parameter set
				int hash = DVTDocumentUtils.scanForChar('#', startOffset, true, Math.min(endOffset - startOffset, 100),
						doc, "__vlog_partitioning");

				// The '#' search covers at most 100 characters and never passes the declaration
				// end. If no '#' is found, a whole " #(...) " block plus a line break is inserted
				// after the element name token.
				if (hash < 0) {
					// parameter list does not exist
					offset = VlogQuickFixUtil.getInstance().findTokenEnd(doc, element.getName(), startOffset,
							endOffset, false);
					final String newline = System.lineSeparator();
					String lineSpacing = DVTDocumentUtils.getLineIndent(startOffset, doc);
					text = lineSpacing + " #(" + DataType + ") " + newline;
				}

				else {
					// parameter list exists generic port set does not exist
					offset = DVTDocumentUtils.scanForChar('(', startOffset, true, endOffset, doc,
							"__vlog_partitioning") + 1;

					// A '#' exists but no listed parameter was found, so the text goes right after
					// the first '(' from the header start, without a separator.
					text = DataType;
				}
			}
			// A declaration with a negative start or end offset returned null earlier, so offsets
			// used here come from a located header.
			return new TextChange((IFile) element.getFileAdapter(), offset, 0, text);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			docManager.releaseBuffers();
		}

		return null;
	}

	/** Create a port declaration after the last port in the design element */
	private TextChange addPortChange(RfNamedElement element, String portName, String portDirection, String type,
			String dimensions) {
		// Passing true selects the full "direction type dimensions name" text used by ANSI
		// headers.
		return insertPortDeclaration(element, portName, portDirection, type, dimensions, true);
	}

	/**
	 * Append a port name to a non ANSI module port list.<br>
	 * The port must be declared in module declarations area.
	 */
	private TextChange appendToPortList(RfNamedElement element, String portName) {
		// Passing false makes insertPortDeclaration write only ", name" into a non-empty list;
		// direction, type and dimensions are unused then.
		return insertPortDeclaration(element, portName, "", "", "", false);
	}

	/**
	 * Inserts one port into a module header. It either creates or fills an empty list, or appends
	 * after the last existing port. It returns null if the document is missing or an offset is out
	 * of range.
	 */
	private TextChange insertPortDeclaration(RfNamedElement element, String portName, String portDirection, String type,
			String dimensions, boolean addNonANSIPort) {

		try {
			IDocument doc = docManager.getDocument(docManager.getFile(element));
			if (doc == null) {
				return null;
			}

			// get all ports
			List<RfPort> ports = element.getPortsWithPrefix("", 2);

			// findDeclarationsEnd gives the ';' ending the header (after any import statements),
			// or -1.
			int declEnd = findDeclarationsEnd(element, doc);

			// The header has no ports yet.
			if (ports.isEmpty()) {
				// empty port list
				int offset = findPortInsertionOffset(element, doc);

				String text = "";
				int pos;
				boolean pos_changed = false;
				// A port-list '(' that lies before the header's ';' means the list already exists,
				// so the port is written just inside it. Otherwise a new "( ... )" group is
				// inserted at the ';' itself.
				if (offset > -1 && offset < doc.getLength() && declEnd > -1 && declEnd < doc.getLength()) {
					if (offset < declEnd) {
						pos_changed = true;
					}
				}

				if (pos_changed) {
					pos = offset + 1;
				} else {
					pos = declEnd;
				}

				// For "module m;" with direction "input", type "logic" and name "a", the text
				// "(input logic a)" is inserted at the ';', giving "module m(input logic a);".
				text += (pos_changed) ? "" : "(";
				text += portDirection + " " + type + " ";
				text += dimensions.isEmpty() ? "" : dimensions + " ";
				text += portName;
				text += (pos_changed) ? "" : ")";

				return new TextChange((IFile) element.getFileAdapter(), pos, 0, text);
			}

			// insert pattern: "io_t y__i[3:0] " or "io_t port1 "
			int offset = DVTDocumentUtils.scanForChar(')', declEnd, false, 1000, doc,
					"__vlog_partitioning");
			// The header's closing ')' is found by scanning from the ';' with the direction flag
			// false, within 1000 characters, and the result is stepped back by one.
			offset--;
			RfPort lastPort = ports.get(ports.size() - 1);
			int portStart = lastPort.getStartOffset();
			if (offset < 0 || portStart < 0) {
				return null;
			}
			// read spaces between last port declaration and module declaration
			String whitespace = DVTRefactorDesignElementUtils.readWhitespaceAfterDelimiter(doc, portStart,
					element.getStartOffset(), "__vlog_partitioning");
			// The whitespace before the insertion point is re-emitted after the new port. Its
			// length also trims the copied spacing, so the two are not duplicated.
			String spacign = DVTRefactorDesignElementUtils.getWhitespaceBefore((offset - 1), doc);
			whitespace = DVTStringUtil.stripLeadingSpaces(whitespace, spacign.length());

			StringBuilder text = new StringBuilder();
			// add a new port in an ANSI port list
			if (addNonANSIPort) {
				text.append(whitespace + ", ");
				text.append(portDirection + " " + type + " ");
				text.append(dimensions.isEmpty() ? "" : dimensions + " ");
				text.append(portName);
				text.append(spacign);
			} else {
				// add a port to a non ANSI port list
				text.append(whitespace + ", " + portName);
				text.append(spacign);
			}

			// Only BadLocationException and BadPartitioningException are caught here; other
			// exceptions propagate after the finally has released the buffers.
			if (offset < 0 || offset > doc.getLength()) {
				return null;
			}

			return new TextChange((IFile) element.getFileAdapter(), offset, 0, text.toString());
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logDebug(e.toString());
		} finally {
			docManager.releaseBuffers();
		}
		return null;
	}

	/**
	 * Find offset for port name insertion.<br>
	 * Return -1 if port insertion is not possible.
	 */
	private int findPortInsertionOffset(RfNamedElement element, IDocument doc)
			throws BadLocationException, BadPartitioningException {

		// Only headers with no ports are searched; if any port exists the result stays -1.
		int offset = -1;
		List<RfPort> ports = element.getPortsWithPrefix("", 2);

		// The '(' opening the port list is located by skipping past any parameter list first, so
		// the '(' of "#(...)" is not taken for it.
		if (ports.isEmpty()) {
			// find last parameter in the parameters list
			IRfNamedElement lastParam = null;
			List<RfField> parameters = element.getLocalParameters(128);
			for (RfField param : parameters) {
				if (param.isInParameterPortList()) {
					lastParam = param;
				}
			}

			// The scan goes forward from the last listed parameter's end to the ')' closing the
			// parameter list, and then to the next '(', which opens the port list.
			if (lastParam != null) {
				// find next parameter end considering unbalanced parenthesis'
				// scenario: parameter int param// (SHOULDNT-APPEAR_HERE) = (1),
				offset = lastParam.getDeclaration().getEndOffset();
				if (offset < 0) {
					return -1;
				}
				offset = DVTDocumentUtils.scanForChar(')', offset, true, 1000, doc,
						"__vlog_partitioning");
				if (offset < 0) {
					return -1;
				}
				// find port list start after last parameter
				offset = DVTDocumentUtils.scanForChar('(', offset, true, 1000, doc,
						"__vlog_partitioning");
			} else {
				// find parameter list start in design element
				offset = DVTDocumentUtils.scanForChar('#', element.getStartOffset(), true, 1000, doc,
						"__vlog_partitioning");
				// A '#' counts only when it lies before the declaration end; otherwise it belongs
				// to later code, and the first '(' after the element start is taken as the port
				// list.
				if (offset > 0 && offset < element.getDeclaration().getEndOffset()) {
					// find next parameter end considering unbalanced
					// parenthesis' scenario: #(SHOULDNT-APPEAR-HERE)
					offset = DVTDocumentUtils.scanForChar(')', offset, true, 1000, doc,
							"__vlog_partitioning");
					if (offset < 0) {
						return -1;
					}
					// find port list start after last parameter
					offset = DVTDocumentUtils.scanForChar('(', offset, true, 1000, doc,
							"__vlog_partitioning");
				} else {
					// find port list start in design element
					offset = DVTDocumentUtils.scanForChar('(', element.getStartOffset(), true, 1000, doc,
							"__vlog_partitioning");
				}
			}
		}
		// All scans use the "__vlog_partitioning" partitioning; a failed scan yields a negative
		// offset, which callers treat as "no port list".
		return offset;
	}

	/**
	 * Create changes for adding new ports to a module: the port list entries
	 * and, for a non ANSI module, the port declarations.
	 */
	public List<TextChange> createModulePortChanges(Set<RefactorInputWrapper> inputs, RfModule element, String indent) {

		// Builds one insertion holding all new port-list entries and, for non-ANSI modules with
		// existing ports, one block of declaration lines. It returns null rather than an empty
		// list when the document is missing or an offset is invalid. Entry order follows the input
		// set's iteration order.
		try {
			List<TextChange> changes = new ArrayList<>();
			StringBuilder pDeclaration = new StringBuilder();
			StringBuilder useExistingSignal = new StringBuilder();
			String portIndent = indent;
			int offset = -1;
			int declarationsEnd = -1;
			boolean isInPortList = false;
			final String newline = System.lineSeparator();
			IDocument doc = docManager.getDocument(docManager.getFile(element));
			if (doc == null) {
				return null;
			}

			declarationsEnd = findDeclarationsEnd(element, doc);
			List<RfPort> ports = element.getPortsWithPrefix("", 2);
			// Same placement rule as insertPortDeclaration: inside an existing empty list, or a
			// new "(" at the header's ';', closed later with indent + ")".
			if (ports.isEmpty()) {
				// empty port list
				offset = findPortInsertionOffset(element, doc);

				boolean pos_changed = false;
				if (offset > -1 && offset < doc.getLength() && declarationsEnd > -1 && declarationsEnd < doc.getLength()) {
					if (offset < declarationsEnd) {
						pos_changed = true;
					}
				}
				isInPortList = pos_changed;

				if (!pos_changed) {
					useExistingSignal.append((pos_changed) ? "" : "(");
				}

				offset = (pos_changed) ? offset + 1 : declarationsEnd;

			} else {

				// Insertion goes right after the last non-whitespace character before the closing
				// ')'. The indent is the spacing after the last port with line breaks removed, so
				// each new entry starts on its own line at the same column.
				isInPortList = true;
				offset = DVTDocumentUtils.scanForChar(')', declarationsEnd, false, 1000, doc,
						"__vlog_partitioning");
				offset--;
				int end = ports.get(ports.size() - 1).getStartOffset();
				String spacing = DVTRefactorDesignElementUtils.readWhitespaceAfterDelimiter(doc, end,
						element.getStartOffset(), "__vlog_partitioning");
				portIndent = DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, spacing, "");
				offset = DVTDocumentUtils.findNonWhitespaceOffset(doc, offset - 1, false,
						"__vlog_partitioning");
				offset++;
			}

			if (offset < 0 || offset > doc.getLength()) {
				return null;
			}

			int commaCnt = 0;
			for (RefactorInputWrapper in : inputs) {
				// Non-ANSI modules that already have ports get ",\n<indent>name" in the list plus
				// a "target description [dims] source;" line. All other cases put full
				// declarations in the list.
				if (!ports.isEmpty() && element.isNonAnsi()) {
					useExistingSignal.append(",").append(newline).append(portIndent);
					useExistingSignal.append(in.getSourceName());
					// add declaration for existing signals
					String dataType = in.getDescription() + " ";
					dataType += (in.getPortType().isEmpty() ? ""
							: DVTRefactorDesignElementUtils.ensurePrefixSuffix(in.getPortType(), "[", "]") + " ");
					pDeclaration.append(newline).append(indent);
					pDeclaration.append(in.getTargetName() + " " + dataType + in.getSourceName() + ";");
				} else {
					// create new port list for wires
					String dimensions = DVTRefactorDesignElementUtils.ensurePrefixSuffix(in.getPortType(), "[", "]");
					// The comma goes before every entry except the first one written into a
					// previously empty list. For example, inputs a and b into an empty list give
					// "\n<indent>input logic a,\n<indent>output logic b".
					useExistingSignal
							.append((commaCnt > 0 || !ports.isEmpty() ? "," : "") + newline + portIndent).append(
									in.getTargetName() + " " + in.getDescription() + " " + (in.getPortType().isEmpty() ? ""
											: dimensions + " "))
							.append(in.getSourceName());
					commaCnt++;
				}
			}

			// Only a newly created list needs its closing parenthesis.
			if (!isInPortList) {
				useExistingSignal.append(indent + ")");
			}

			TextChange change = (offset < 0) ? null
					: new TextChange((IFile) element.getFileAdapter(), offset, 0, useExistingSignal.toString());
			if (change != null) {
				changes.add(change);
			}

			// The declaration block is added last because insertLineAfterElement releases the
			// shared buffers in its finally.
			if (element.isNonAnsi()) {
				// insert the port declarations after the module header
				TextChange portChange = insertLineAfterElement(element, pDeclaration.toString());
				if (portChange != null) {
					changes.add(portChange);
				}
			}

			return changes;
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logDebug(e.toString());
		} finally {
			docManager.releaseBuffers();
		}

		return null;
	}

	/**
	 * Create change for inserting a new line in a design element after design
	 * declarations.
	 */
	public TextChange insertLineAfterElement(RfNamedElement element, String text) {

		try {
			IDocument doc = docManager.getDocument(docManager.getFile(element));
			if (doc == null) {
				return null;
			}

			// The line goes one character past the header's ';' and is wrapped as newline + indent
			// of the element's start line + text + newline.
			int declarationsEnd = findDeclarationsEnd(element, doc);
			RfDefElement decl = element.getDeclaration();

			// When the element has timeunit or timeprecision directives, the offset is shifted by
			// adjustForPreprocessor so the new line does not land in front of them.
			if ((element instanceof IRfDesignElement) && (((IRfDesignElement) element).hasDirectiveTimeprecision()
					|| ((IRfDesignElement) element).hasDirectiveTimeunit())) {
				// make sure `timeunit or `timeprecision don't appear right
				// after module
				declarationsEnd = Utils.getInstance().adjustForPreprocessor(doc, declarationsEnd, decl);
			}
			if (declarationsEnd < 0 || declarationsEnd > doc.getLength()) {
				return null;
			}
			String indent = DVTDocumentUtils.getLineIndent(element.getStartOffset(), doc);
			final String newline = System.lineSeparator();
			text = newline + indent + text + newline;

			// Any exception, including a null document inside findDeclarationsEnd, is logged and
			// yields null.
			return new TextChange((IFile) element.getFileAdapter(), declarationsEnd + 1, 0, text);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			docManager.releaseBuffers();
		}

		return null;
	}

	/** Find the end offset of the element header, skipping import statements */
	private int findDeclarationsEnd(RfNamedElement element, IDocument doc)
			throws BadLocationException, BadPartitioningException {

		// Returns -1 when the element has an empty or inverted range, or when no ';' follows
		// inside it.
		int declarationsEnd = element.getStartOffset();
		int endOffset = element.getEndOffset();
		if (declarationsEnd >= endOffset) {
			return -1;
		}
		int offset = -1;
		String decl = "";
		// read until first non-import declaration is found
		do {
			// Each pass reads the text from the previous stop to the next ';'. A chunk containing
			// "import" anywhere makes the loop continue, so in "module m import p::*; (a);" the
			// first chunk is skipped and the second ';' is returned.
			offset = DVTDocumentUtils.scanForChar(';', declarationsEnd + 1, true, endOffset, doc,
					"__vlog_partitioning");
			if (offset == -1) {
				// reached module end without finding any declaration
				return -1;
			}
			decl = doc.get(declarationsEnd, offset - declarationsEnd);
			declarationsEnd = offset;
		} while (decl.indexOf("import") != -1);
		// The returned offset is the ';' itself; insertLineAfterElement inserts one past it.
		return declarationsEnd;
	}

	/** Create change for connecting a parameter value on an instance */
	private TextChange addNamedPortConnection(VlogRefactorRfInstanceWrapper wrapper, String name, String value) {

		try {
			int offset = -1;
			IRfInstanceElement instance = wrapper.getInstance();
			IDocument doc = docManager.getDocument(docManager.getFile((RfNamedElement) instance));
			// The wrapper flag selects between appending to an existing parameter list and
			// creating or filling a "#(...)" list.
			boolean moduleImplicitlyDeclared = wrapper.getFlag();
			// find offset for text insertion
			String text = "";
			final String newline = System.lineSeparator();
			int instanceDeclEnd = -1;
			VlogQuickFixUtil util = VlogQuickFixUtil.getInstance();

			// The instance name token bounds the parameter area, since parameters are written
			// before the instance name.
			instanceDeclEnd = util.indexOfTokenSimple(doc, instance.getName(),
					instance.getDeclaration().getStartOffset(), instance.getDeclaration().getEndOffset(), false);

			// The new entry goes before the ')' found from the instance name, within 100
			// characters. isIncomplete chooses a named ".name(value)" entry or a positional value.
			if (moduleImplicitlyDeclared) {
				offset = DVTDocumentUtils.scanForChar(')', instanceDeclEnd, false, 100, doc,
						"__vlog_partitioning");
				offset = offset - 1;
				if (offset < 0) {
					return null;
				}

				String text_space = "";
				text_space = DVTRefactorDesignElementUtils.readWhitespaceAfterDelimiter(doc,
						wrapper.lastSecondaryIndex(), instance.getDeclaration().getStartOffset(),
						"__vlog_partitioning");
				String spacign = DVTRefactorDesignElementUtils.getWhitespaceBefore((offset - 1), doc);
				text_space = DVTStringUtil.stripLeadingSpaces(text_space, spacign.length());

				if (wrapper.isIncomplete()) {
					text = text_space + ", " + "." + name + "(" + value + ")" + spacign;
				} else {
					text = text_space + ", " + value + spacign;
				}
			} else {
				// A '#' found beyond the declaration end belongs to other code, so it is treated
				// as absent.
				int hash = DVTDocumentUtils.scanForChar('#', instance.getDeclaration().getStartOffset(), true, 100,
						doc, "__vlog_partitioning");
				String lineSpacing = DVTDocumentUtils.getLineIndent(offset, doc);
				// Without a list, "#(.name(value)) " plus a line break is inserted at the instance
				// name token; otherwise the entry goes right after the list's '(' with no comma
				// added.
				if (hash < 0 || hash > instance.getDeclaration().getEndOffset()) {
					// create the parameter list
					text = lineSpacing + "#(" + "." + name + "(" + value + ")" + ") " + newline;
					offset = instanceDeclEnd;
				} else {
					// create parameter
					offset = DVTDocumentUtils.scanForChar('(', hash, true, 100, doc,
							"__vlog_partitioning") + 1;
					text = lineSpacing + "." + name + "(" + value + ")";
				}
			}

			// A missing document reaches here as an exception and is logged; an out-of-range
			// offset returns null.
			if (offset < 0 || offset > doc.getLength()) {
				return null;
			}

			return new TextChange((IFile) instance.getFileAdapter(), offset, 0, text);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			docManager.releaseBuffers();
		}

		return null;
	}

	/** Create changes for connecting signals to instance ports */
	private TextChange addPortConnections(VlogRefactorRfInstanceWrapper wrapper, List<RefactorInputWrapper> inputs) {

		try {
			// Merges every input into one insertion for this instance. When one input is enabled,
			// a marker comment line is appended after the final space.
			int offset = -1;
			IRfInstanceElement instance = wrapper.getInstance();
			IDocument doc = docManager.getDocument(docManager.getFile((RfNamedElement) instance));
			if (doc == null) {
				return null;
			}
			boolean putOnMultipleLines = inputs.size() > 1;
			// Despite its name, this flag is true when the instance already has bindings, which
			// selects the append branch.
			boolean isPortListEmpty = wrapper.hasConnections();
			boolean moduleImplicitlyDeclared = wrapper.getFlag();

			// Both scans run forward at most 100 characters from the declaration end; a missing
			// ';' aborts with null.
			int instanceDeclEnd = DVTDocumentUtils.scanForChar(';', instance.getDeclaration().getEndOffset(), true,
					100, doc, "__vlog_partitioning");
			int instancePortListClosing = DVTDocumentUtils.scanForChar(')', instance.getDeclaration().getEndOffset(),
					true, 100, doc, "__vlog_partitioning");
			if (instanceDeclEnd < 0 || instanceDeclEnd > doc.getLength()) {
				return null;
			}
			final String newline = System.lineSeparator();
			StringBuilder textBuilder = new StringBuilder();

			if (isPortListEmpty) {
				// non empty port list. modify existing port list
				// find offset for port insertion
				offset = instancePortListClosing;
				// find offset for text insertion
				String whitespace = DVTRefactorDesignElementUtils.readWhitespaceAfterDelimiter(doc,
						wrapper.lastOperatorIndex(), instance.getDeclaration().getStartOffset(),
						"__vlog_partitioning");
				String spacign = DVTRefactorDesignElementUtils.getWhitespaceBefore((offset - 1), doc);
				whitespace = DVTStringUtil.stripLeadingSpaces(whitespace, spacign.length());

				if (offset < 0) {
					return null;
				}
				// Each input adds ", .source(port)" in named mode or ", port" in ordered mode,
				// each followed by the original spacing before the closing parenthesis.
				for (RefactorInputWrapper input : inputs) {
					if (wrapper.lacksOrderedConnections()) {
						textBuilder.append(whitespace + ", " + "." + input.getSourceName() + "(" + input.getPortName() + ")"
								+ spacign);
					} else {
						textBuilder.append(whitespace + ", " + input.getPortName() + spacign);
					}
				}
			} else {
				// no port bindings section
				// create 'portName' or '.portName' bindings section
				boolean instanceIsNonAnsi = false;

				// A ')' before the ';' means the instance has a parenthesized list with no
				// bindings yet; the bindings then go inside it, before that ')'. Otherwise each
				// binding carries its own parentheses and goes at the ';'.
				if (instancePortListClosing > -1 && instancePortListClosing < doc.getLength()) {
					if (instanceDeclEnd > -1 && instanceDeclEnd < doc.getLength()) {
						if (instancePortListClosing < instanceDeclEnd) {
							instanceIsNonAnsi = true;
						}
					}
				}

				offset = instanceIsNonAnsi ? instancePortListClosing : instanceDeclEnd;
				String whitespace = DVTDocumentUtils.getLineIndent(offset, doc);

				String spacign = DVTRefactorDesignElementUtils.getWhitespaceBefore((offset - 1), doc);
				whitespace = DVTStringUtil.stripLeadingSpaces(whitespace, spacign.length());

				// bindingCnt only advances in multi-line mode. With a single input it stays 0, so
				// neither the comma nor the trailing line break is written.
				int bindingCnt = 0;
				for (RefactorInputWrapper input : inputs) {
					if (putOnMultipleLines) {
						textBuilder.append(newline).append(whitespace).append(whitespace);
					}
					if (moduleImplicitlyDeclared) {
						textBuilder.append((instanceIsNonAnsi) ? "" : "(").append(".").append(input.getSourceName())
								.append("(").append(input.getPortName()).append(")").append((instanceIsNonAnsi) ? "" : ")");
					} else {
						textBuilder.append((instanceIsNonAnsi) ? "" : "(").append(".").append(input.getSourceName())
								.append("(").append(input.getPortName()).append(")").append((instanceIsNonAnsi) ? "" : ")");
					}
					if (putOnMultipleLines) {
						textBuilder.append((bindingCnt++ < inputs.size() - 1) ? "," : "");
					}

					// add a new line after the las element was inserted
					if (bindingCnt == inputs.size()) {
						textBuilder.append(newline).append(whitespace);
					}
				}
			}
			String error = "";
			if (!inputs.isEmpty() && inputs.get(0).isEnabled()) {
				error = "/*FIXME: inside block*/\n";
			}
			textBuilder.append(" ").append(error);
			// Offsets are checked after the text is built; an out-of-range value drops the whole
			// insertion.
			if (offset < 0 || offset > doc.getLength()) {
				return null;
			}

			return new TextChange((IFile) instance.getFileAdapter(), offset, 0, textBuilder.toString());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			docManager.releaseBuffers();
		}

		return null;
	}

	/**
	 * Matches by reference identity and returns the first hit, or null.
	 */
	private RefactorInputWrapper findWrapperFor(List<RefactorInputWrapper> wrappers, IRfInstanceElement element) {
		for (RefactorInputWrapper wrapper : wrappers) {
			if (wrapper.getElement() == element) {
				return wrapper;
			}
		}
		return null;
	}

	/**
	 * Returns a new list of every identity match; an empty result tells callers to skip the
	 * instance.
	 */
	private List<RefactorInputWrapper> filterWrappersFor(List<RefactorInputWrapper> wrappers,
			IRfInstanceElement element) {
		List<RefactorInputWrapper> list = new ArrayList<>(1);
		for (RefactorInputWrapper wrapper : wrappers) {
			if (wrapper.getElement() == element) {
				list.add(wrapper);
			}
		}
		return list;
	}

}
