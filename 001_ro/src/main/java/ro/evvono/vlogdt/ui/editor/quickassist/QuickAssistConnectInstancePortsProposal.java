/*
 * Base for proposals that rewrite an instance's port connections. The constructor stores the
 * instance's operators and the design's ports, which are paired by index, and sets up a text file
 * change holding a MultiTextEdit. prepare resolves every pair into a PortConnectionInfo keyed by
 * port name. It cancels unless there is exactly one entry per port. computeStatus passes those
 * connections to the subclass's createChange, and buildChange applies the text change in the
 * editor under the display string.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public abstract class QuickAssistConnectInstancePortsProposal extends DVTAbstractQuickAssistProposal {

	protected IRfInstanceElement instance;
	/**
	 * Connection expressions of the instance, index-aligned with ports; ports.get fails if ports
	 * is shorter than this list.
	 */
	protected List<IHidOperator> operators;
	protected IRfDesignElement designElement;
	protected String displayText;
	protected List<? extends IRfPortElement> ports;
	/**
	 * Set only by the by-position subclass; it switches how keys and text spans are chosen in
	 * computeConnections.
	 */
	protected boolean byPosition;

	/**
	 * Filled by prepare and read by computeStatus, so prepare has to run first.
	 */
	private Map<String, PortConnectionInfo> connections;

	protected QuickAssistConnectInstancePortsProposal(IFile file, DVTEditor editor, IDocument document,
			IRfInstanceElement instance, List<IHidOperator> operators, IRfDesignElement designElement,
			List<? extends IRfPortElement> ports) {
		this.file = file;
		this.editor = editor;
		this.document = document;
		this.instance = instance;
		this.operators = operators;
		this.designElement = designElement;
		this.ports = ports;

		textChange = new VlogTextFileChange(file.getProjectRelativePath().toOSString(), file);
		textChange.setEdit(new MultiTextEdit());
	}

	@Override
	protected void prepare(IDocument document) throws Exception {
		connections = computeConnections();
		// Duplicate port names collapse into one key, and a failed resolution yields an empty map;
		// either case cancels the proposal.
		if (connections.isEmpty() || connections.keySet().size() != ports.size()) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}

	@Override
	public void buildChange(IDocument document) {
		performChange();
	}

	protected void performChange() {
		try {
			DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	// returns an empty map as soon as any port connection cannot be resolved
	protected Map<String, PortConnectionInfo> computeConnections() throws Exception {
		// Each entry keeps the operator's boundaries and the source text between the offsets
		// chosen below.
		Map<String, PortConnectionInfo> connectionMap = new HashMap<String, PortConnectionInfo>();
		for (int index = 0; index < operators.size(); index++) {
			IRfPortElement port = ports.get(index);
			IHidOperator operator = operators.get(index);
			if (port == null || operator == null) {
				return Collections.emptyMap();
			}

			// In by-position mode the key is the port name written in the connection; otherwise it
			// is the name of the port at the same index.
			String portName = byPosition ? PortConnectionUtils.getPortName(operator) : port.getName();
			int openBoundary = PortConnectionUtils.getOpenBoundary(operator);
			int closeBoundary = PortConnectionUtils.getClosedBoundary(operator);

			if (openBoundary < 0 || closeBoundary < 0) {
				return Collections.emptyMap();
			}
			int openOffset = -1;
			int endOffset = -1;
			// By position, the text lies inside the connection's parentheses. Example: '(' at 50
			// and a match end of 56 give offsets 51 and 55, so 4 characters are taken.
			if (byPosition) {
				int openBrace = DVTDocumentUtils.scanForChar('(', openBoundary, true,
						100, document, "__vlog_partitioning");

				if (openBrace < 0) {
					return Collections.emptyMap();
				}
				int endOfParenthBrace = DVTDocumentUtils.getMatchEnd(openBrace, editor, document);
				if (endOfParenthBrace < 0) {
					return Collections.emptyMap();
				}
				openOffset = openBrace + 1;
				endOffset = endOfParenthBrace - 1;
			} else {
				// An empty connection has boundaries one apart that sit on '(' or ','. It moves
				// just past that character with zero length, so '(' at 30 with close 31 gives 31
				// for both and empty text.
				if (isBetweenOpenOrComma(openBoundary, closeBoundary)) {
					openBoundary = openBoundary + 1;
					closeBoundary = openBoundary;
					openOffset = openBoundary;
					endOffset = closeBoundary;
				} else {
					openOffset = openBoundary;
					endOffset = closeBoundary;
				}
			}
			if (openOffset < 0 || endOffset < 0) {
				return Collections.emptyMap();
			}

			String sourceText = document.get(openOffset, endOffset - openOffset);
			if (sourceText == null) {
				return Collections.emptyMap();
			}

			// The info keeps the boundaries, shifted only for empty connections, while the text
			// comes from openOffset to endOffset.
			connectionMap.put(portName,
					new PortConnectionInfo(openBoundary, closeBoundary, sourceText));
		}

		return connectionMap;

	}

	protected boolean isBetweenOpenOrComma(int openBoundary, int closeBoundary) throws BadLocationException {
		// True only for a one-character span whose character is '(' or ','.
		return closeBoundary - openBoundary == 1 && (document.get(openBoundary, 1).equals("(")
				|| document.get(openBoundary, 1).equals(","));
	}

	@Override
	public String computeDisplayString() {
		return displayText;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_INSTANCE);
	}

	static class PortConnectionInfo {
		/**
		 * Document boundaries of one connection and the source text captured for it.
		 */
		private int openOffset, closeOffset;
		private String text;

		public PortConnectionInfo(int openOffset, int closeOffset, String text) {
			this.openOffset = openOffset;
			this.closeOffset = closeOffset;
			this.text = text;
		}

		public int getOpenOffset() {
			return openOffset;
		}

		public int getCloseOffset() {
			return closeOffset;
		}

		public String getText() {
			return text;
		}
	}

	@Override
	protected IFile[] computeFiles() throws Exception {
		// Slots whose object is not an IFile stay null, so the array length always matches the
		// change's affected objects.
		Object[] objects = textChange.getAffectedObjects();
		IFile[] iFiles = new IFile[objects.length];
		for (int index = 0; index < objects.length; index++) {
			Object object = objects[index];
			if (object instanceof IFile) {
				iFiles[index] = (IFile) object;
			}
		}
		return iFiles;
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		return createChange(connections);
	}

	protected abstract CreateChangeStatus createChange(Map<String, PortConnectionInfo> connections)
			throws Exception;
}
