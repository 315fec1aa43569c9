package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.templates.TemplateEditorUI;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Common auto-instance proposal processor for VHDL editor modes.
 */
public abstract class VhdlAutoInstanceContentAssistProcessorCommon
		extends
		RfContentAssistProcessor {

	/** Maximum number of proposals returned to the UI. */
	private static final int MAX_PROPOSALS = 100;

	private static final int FLAG_NONE = 0;

	private static final int FLAG_EXACT = 1;

	/** Prefix match flag. */
	private static final int FLAG_PREFIX = 1 << 1;

	/** CamelCase match flag. */
	private static final int FLAG_CAMEL_CASE = 1 << 2;

	/** Bit flags used to configure case, prefix and CamelCase matching. */
	private int matchFlags;

	/**
	 * Create a processor for the provided content assist manager.
	 * 
	 * @param manager
	 *            the content assist manager
	 */
	protected VhdlAutoInstanceContentAssistProcessorCommon(
			VhdlContentAssistProcessorManager manager) {
		super(manager);

		boolean ignoreCase = VhdlPlugin.getInstance()
				.getLsPreferenceStore()
				.getBoolean("ca.ignore_case");
		boolean camelCase = VhdlPlugin.getInstance()
				.getLsPreferenceStore()
				.getBoolean("ca.camel_case");

		// 8 is the ignore-case flag
		int flags = (ignoreCase ? 8 : 0)
				| (camelCase ? FLAG_CAMEL_CASE : 0);
		// Prefix matching is forced on whenever CamelCase matching is off, so at least one of the
		// two match modes is always active.
		matchFlags = flags
				| (VhdlPlugin.getInstance()
						.getLsPreferenceStore()
						.getBoolean("ca.prefix_match")
						|| !camelCase ? FLAG_PREFIX : 0);
	}

	/**
	 * Compute auto-instance proposals for the current offset.
	 * 
	 * @param viewer
	 *            the text viewer
	 * @param offset
	 *            the document offset where assist was requested
	 * @return the computed completion proposals, or {@code null}
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(
			final ITextViewer viewer,
			final int offset) {
		try {
			IDocument doc = viewer.getDocument();
			if (doc == null)
				return null;

			RfProject prj = getManager().getProject();
			if (prj == null)
				return null;

			// The prefix is checked by the subclass before being normalized, so an implementation
			// can reject null or empty prefixes.
			String pref = getIdentifierPrefix(doc, offset);
			if (!isPrefixAcceptable(pref))
				return null;

			if (pref == null || pref.length() == 0)
				pref = "";

			NullProtectedList designs = new NullProtectedList<>();
			designs.setMaxNofItems(MAX_PROPOSALS);

			// Collection stops with MaxNofItemsReached once MAX_PROPOSALS designs are gathered;
			// the exception is swallowed so the items already collected are still offered.
			try {
				designs.addAll(prj.getInstanceHoldersWithPrefix(
						prj.getLibraries(), pref, matchFlags, MAX_PROPOSALS));

				designs.addAll(prj.getMixedLangProjectParent()
						.getDesignsWithPrefix(prj, pref, matchFlags));
			} catch (MaxNofItemsReached e) {
			}

			if (designs.isEmpty())
				return null;

			// Sorting happens after both sources are merged, so proposals from the mixed-language
			// parent are ranked together with the local ones.
			Collections.sort(designs,
					VhdlContentAssistProcessorManager.getNameComparator(pref));

			int ind = computeIndentWidth(doc, offset);
			StringBuilder indBuilder = new StringBuilder(ind + 4);
			for (int i = 0; i < ind + 4; i++)
				indBuilder.append(" ");

			StringBuilder indSpaceBuilder = new StringBuilder(ind);
			for (int i = 0; i < ind; i++)
				indSpaceBuilder.append(" ");

			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();

			// The flag only records whether the project has exactly three libraries; it is passed
			// unchanged to every lazy proposal.
			boolean bDesignFile = (prj.getLibraries().size() != 3);

			for (IRfDesignElement designElement : (NullProtectedList<IRfDesignElement>) designs) {
				ICompletionProposal prop = buildProposal(viewer,
						offset,
						designElement,
						bDesignFile,
						manager.contextScope,
						pref);
				// A single proposal that cannot be built, for example because no template context
				// type is registered, discards all proposals and returns an empty array rather
				// than null.
				if (prop == null)
					return new ICompletionProposal[0];

				proposals.add(prop);
			}

			return proposals
					.toArray(new ICompletionProposal[proposals.size()]);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	/**
	 * Create a lazy proposal for an auto-instance template.
	 * 
	 * @param viewer
	 *            the text viewer
	 * @param offset
	 *            the document offset where assist was requested
	 * @param element
	 *            the matched instance holder element
	 * @param bDesignFile
	 *            flag forwarded to the lazy proposal
	 * @param parentScope
	 *            the parent scope element
	 * @param prefix
	 *            the typed identifier prefix
	 * @return the lazy completion proposal, or {@code null} if the proposal
	 *         cannot be built
	 */
	public ICompletionProposal buildProposal(ITextViewer viewer,
			int offset,
			IRfDesignElement element,
			boolean bDesignFile,
			IRfScopeElement parentScope,
			String prefix) {
		IDocument doc = viewer.getDocument();
		IPreferenceStore store = VhdlPlugin.getInstance()
				.getLsPreferenceStore();
		Image image = DVTImages.imageCache
				.getImage(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE);
		if (element instanceof RfEntity) {
			image = DVTImages.imageCache
					.getImage(DVTImages.OUTLINE_ENTITY_INSTANCE);
		} else if (element instanceof RfComponent) {
			image = DVTImages.imageCache
					.getImage(DVTImages.OUTLINE_COMPONENT_INSTANCE);
		}

		int ind = computeIndentWidth(doc, offset);

		// The builder is never filled, so both indPlusTab and tab are empty strings and generated
		// lines carry no indentation.
		StringBuilder indBuilder = new StringBuilder(ind + 4);
		String indPlusTab = indBuilder.toString();

		int insertOffset = findIdentifierStart(doc, offset);

		String nl = DVTDocumentCommon
				.getLineSeparator((viewer instanceof DVTProjectionViewer)
						? ((DVTProjectionViewer) viewer).getEditor()
						: DVTFileUtils.getInstance().getActiveEditor2());

		String tab = indBuilder.toString();

		StringBuilder builder = new StringBuilder();
		// The instance name is a template variable, so the user can edit it after insertion. It is
		// formed from the configured prefix followed by the design name.
		builder.append(" ${")
				.append(store
						.getString("contentAssist.module_autoinstance_prefix"))
				.append(element.getName()).append("} : ");

		StringBuilder signals = null;

		// Design elements that are not RfNamedElement, such as units from another language, are
		// instantiated as ENTITY and qualified by their enclosing scope name.
		if (element instanceof RfEntity || !(element instanceof RfNamedElement)) {
			builder.append("ENTITY");
		} else if (element instanceof RfComponent) {
			builder.append("COMPONENT");
		} else if (element instanceof RfConfiguration) {
			builder.append("CONFIGURATION");
		}

		List variables = new NullProtectedList<>();
		if (element instanceof RfNamedElement) {
			variables.addAll(((RfNamedElement) element)
					.getVariablesWithPrefix("", 2, true));
		}

		IRfLibraryElement library = null;

		if (element.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY
				|| element.getKind() == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
			library = element.getEnclosingLibrary();
		}

		String libraryName = null;
		if (library != null && library.getName() != null) {
			libraryName = library.getName();
		}

		// The internal library name "non-top-files" is replaced with "work" so the generated
		// instantiation names a library that VHDL recognizes.
		if ("non-top-files".equalsIgnoreCase(libraryName)) { //$NON-NLS-1$
			libraryName = "work"; //$NON-NLS-1$
		}

		String libPref = libraryName != null && !libraryName.isEmpty()
				? "${" + libraryName + "}."
				: "";
		if (element instanceof RfNamedElement) {
			builder.append(" ").append(libPref).append(element.getName());
		} else {
			builder.append(" ")
					.append("${")
					.append(element.getEnclosingScope().getName())
					.append("}.")
					.append(element.getName());
		}

		boolean bGenericMap = false;
		if (!variables.isEmpty()) {
			boolean bFirst = true;
			for (RfVariable var : (List<RfVariable>) variables) {
				if (!var.isParameter())
					continue;

				bGenericMap = true;
				if (!bFirst) {
					builder.append(",").append(nl);
				} else {
					builder.append(indPlusTab)
							.append(nl)
							.append(" GENERIC MAP (")
							.append(nl);
					bFirst = false;
				}

				// A generic with a default value gets that value cut at the first whitespace. A
				// generic without a default gets a template variable named after itself.
				if (var.getInitialValue(false) != null) {
					builder.append(tab).append(var.getName())
							.append(" => ")
							.append(trimToWhitespace(var.getInitialValue(false)));
				} else {
					builder.append(tab).append(var.getName())
							.append(" => ")
							.append("${")
							.append(var.getName())
							.append("}");
				}
			}

			if (bGenericMap)
				builder.append(nl).append(indPlusTab).append(" )");
		}

		Collection<? extends IRfPortElement> li = (Collection<? extends IRfPortElement>) element
				.getLocalPortsNoAliases();
		Collection<? extends IRfPortElement> ports = li != null
				? new ArrayList<>(li)
				: new ArrayList<>();

		// If any port is a non-ANSI implicit port, grouping by direction is skipped and the
		// ungrouped port map is used.
		boolean bIncludeParameters = ports
				.stream()
				.filter(p -> p.isNonANSIImplicitPort())
				.findFirst()
				.isPresent();

		if (!ports.isEmpty()) {
			builder.append(nl);
			if (bGenericMap) {
				builder.append(nl).append(indPlusTab)
						.append(" PORT MAP (");

			} else {
				builder.append(" PORT MAP (");
			}

			// The flag is reused here to mean that a map was emitted, which selects the
			// terminating ";" form at the end.
			bGenericMap = true;

			signals = new StringBuilder();

			if (!PrefConst.isPreservePortOrderAndComments(VhdlPlugin.getInstance()
					.getLsPreferenceStore())
					&& !bIncludeParameters) {
				/*
				 * group by port type (input, inout, output, buffer, linkage)
				 */
				List<IRfPortElement> inputs = new ArrayList<>();
				List<IRfPortElement> inouts = new ArrayList<>();
				List<IRfPortElement> outputs = new ArrayList<>();
				List<IRfPortElement> buffers = new ArrayList<>();
				List<IRfPortElement> linkages = new ArrayList<>();

				// A port that reports none of the five directions is left out of both the port map
				// and the signal declarations.
				for (IRfPortElement port : ports) {
					if (port.isInput()) {
						inputs.add(port);
					} else if (port.isInout()) {
						inouts.add(port);
					} else if (port.isOutput()) {
						outputs.add(port);
					} else if (port.isBuffer()) {
						buffers.add(port);
					} else if (port.isLinkage()) {
						linkages.add(port);
					}
				}

				boolean bFirstGroup = true;
				// One name set is shared by all groups, so a signal name that appears in several
				// direction groups is declared only once.
				HashSet<String> sigNames = new HashSet<>();
				if (!inputs.isEmpty()) {
					builder.append(formatPortGroup(inputs,
							bFirstGroup,
							"-- Inputs",
							tab,
							nl));
					signals.append(formatSignalDeclarations(inputs,
							nl,
							parentScope,
							sigNames));
					bFirstGroup = false;
				}

				if (!inouts.isEmpty()) {
					builder.append(formatPortGroup(inouts,
							bFirstGroup,
							"-- Inouts",
							tab,
							nl));
					signals.append(formatSignalDeclarations(inouts,
							nl,
							parentScope,
							sigNames));
					bFirstGroup = false;
				}

				if (!outputs.isEmpty()) {
					builder.append(formatPortGroup(outputs,
							bFirstGroup,
							"-- Outputs",
							tab,
							nl));

					signals.append(formatSignalDeclarations(outputs,
							nl,
							parentScope,
							sigNames));
					bFirstGroup = false;
				}

				if (!buffers.isEmpty()) {
					builder.append(formatPortGroup(buffers,
							bFirstGroup,
							"-- Buffer Ports",
							tab,
							nl));
					signals.append(formatSignalDeclarations(buffers,
							nl,
							parentScope,
							sigNames));
					bFirstGroup = false;
				}

				if (!linkages.isEmpty()) {
					builder.append(formatPortGroup(linkages,
							bFirstGroup,
							"-- Linkage Ports",
							tab,
							nl));

					signals.append(formatSignalDeclarations(linkages,
							nl,
							parentScope,
							sigNames));
					bFirstGroup = false;
				}

				inputs.clear();
				inouts.clear();
				outputs.clear();
				buffers.clear();
				linkages.clear();

				if (!bFirstGroup) {
					builder.append(nl).append(indPlusTab);
				}
			} else {
				signals.append(formatSignalDeclarations(ports,
						nl,
						parentScope,
						new HashSet<>()));
				builder.append(formatPortMap(ports,
						tab,
						nl));

				builder.append(nl).append(indPlusTab);
			}

			if (PrefConst.isGenerateSignals(store)
					&& !signals.toString().isEmpty()) {
				// Signal declarations are surrounded by line separators. They are kept only when
				// the preference asks for them and at least one declaration was produced;
				// otherwise no signal snippet is inserted.
				signals.insert(0, nl).append(nl).toString();
			} else {
				signals = null;
			}

			builder.append(" )");
		}

		if (!bGenericMap)
			builder.append(indPlusTab).append(";");
		else
			builder.append(";");

		Region region = new Region(insertOffset, offset
				- insertOffset);

		TemplateContext templateContext = createTemplateContext(viewer,
				region);
		if (templateContext == null)
			return null;

		LinkedHashMap<String, IRegion> snippets = new LinkedHashMap<>();

		// The instantiation snippet replaces the typed prefix region. Insertion order is kept by
		// the LinkedHashMap, so it is applied before the signal snippet.
		snippets.put(builder.toString().trim(), region);

		// Signals go into a zero-length region at the computed line offset; if no architecture
		// line is found, they are dropped.
		int signalLineOffset = findArchitectureLineOffset(viewer, offset);
		if (signalLineOffset >= 0 && signals != null) {
			region = new Region(signalLineOffset, 0);
			snippets.put(signals.toString(), region);
		}

		return new RfLazyAutoInstanceProposal(snippets,
				viewer,
				templateContext,
				element,
				bDesignFile,
				image,
				null,
				prefix);
	}

	/**
	 * Find the architecture line offset where signal snippets can be inserted.
	 * 
	 * @param viewer
	 *            the text viewer
	 * @param offset
	 *            the current document offset
	 * @return the line offset in the document, or {@code -1}
	 */
	private int findArchitectureLineOffset(ITextViewer viewer, int offset) {
		int signalLineOffset = -1;
		try {
			DVTEditor editor = null;
			IEditorPart editorPart = getEditorPart(viewer);
			if (editorPart instanceof DVTEditor) {
				editor = (DVTEditor) editorPart;
			} else {
				return signalLineOffset;
			}

			IRfScope scope = RfUtils
					.getRfScope(editor,
							viewer.getDocument(),
							offset);

			if (scope == null)
				return signalLineOffset;

			if (!(scope.getNamedElement() instanceof RfArchitecture))
				return signalLineOffset;

			RfArchitecture arch = (RfArchitecture) scope
					.getNamedElement();

			// The last signal declared directly in the architecture decides the offset. Signals on
			// line 0, or belonging to a nested scope, are ignored.
			for (IRfNamedElement sig : arch.getAllSignals()) {
				int line = sig.getLine();
				if (sig.getEnclosingScope() == arch && line != 0) {
					signalLineOffset = viewer.getDocument()
							.getLineOffset(line);
				}
			}

			int archLine = arch.getLine();
			// With no usable signals, the architecture's own line is used, so declarations land
			// next to the architecture header.
			if (signalLineOffset == -1 && archLine != 0) {
				signalLineOffset = viewer.getDocument()
						.getLineOffset(archLine);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return signalLineOffset;
	}

	/**
	 * Format a group of ports for the instantiation template.
	 * 
	 * @param portsToAppend
	 *            the ports belonging to one group
	 * @param bFirstGroup
	 *            {@code true} for the first emitted port group
	 * @param group
	 *            the comment header for the group
	 * @param tab
	 *            indentation for one nesting level
	 * @param nl
	 *            line separator
	 * @return the formatted port group
	 */
	private String formatPortGroup(List<IRfPortElement> portsToAppend,
			boolean bFirstGroup,
			String group,
			String tab,
			String nl) {
		StringBuilder builder = new StringBuilder();
		if (portsToAppend == null || portsToAppend.isEmpty())
			return builder.toString();

		// Every group after the first starts with a comma, which ends the last association of the
		// previous group.
		if (!bFirstGroup)
			builder.append(",");

		if (group != null)
			builder.append(nl).append(tab).append(group);

		int nofPorts = portsToAppend.size();

		for (int idx = 0; idx < nofPorts; idx++) {
			IRfPortElement port = portsToAppend.get(idx);
			if (idx > 0)
				builder.append(",");

			builder.append(nl).append(tab).append(formatPortName(port))
					.append(" => ")
					.append("${")
					.append(formatPortName(port))
					.append("}");
		}

		return builder.toString();
	}

	/**
	 * Format a port name for the instantiation template.
	 * 
	 * @param port
	 *            the port element
	 * @return the port name used in the generated instantiation
	 */
	private String formatPortName(IRfPortElement port) {
		boolean bAlias = port.isEscaped();
		String name = port.getName();

		if (port.isNonANSIImplicitPort()) {
			// Implicit non-ANSI port names have their first and last characters stripped.
			return name.substring(1, name.length() - 1);
		} else if (bAlias) {
			// Escaped names are written with a leading backslash and a trailing space.
			return "\\" + name + " ";
		}

		return name;
	}

	/**
	 * Format ports as a VHDL port map.
	 * 
	 * @param ports
	 *            the ports to include
	 * @param tab
	 *            indentation for one nesting level
	 * @param nl
	 *            line separator
	 * @return the formatted port map body
	 */
	private String formatPortMap(
			Collection<? extends IRfPortElement> ports,
			String tab,
			String nl) {
		StringBuilder builder = new StringBuilder();

		if (ports == null || ports.isEmpty())
			return builder.toString();

		int idx = 0;
		int nofPorts = ports.size();

		for (IRfPortElement port : ports) {
			CommentBlock cb = port.getCommentBlock();

			// add the above comment lines:
			if (cb != null) {
				String comm = cb.getAboveComment();
				if (comm != null && !comm.isEmpty())
					for (String line : comm.split("(?:\\r\\n)|(?:[\\r\\n])")) //$NON-NLS-1$
						builder.append(nl).append(tab).append("--").append(line); //$NON-NLS-1$
			}

			builder.append(nl).append(tab).append(formatPortName(port))
					.append(" => ")
					.append("${")
					.append(formatPortName(port))
					.append("}");

			// The comma goes before the inline comment, so the comment never swallows the
			// separator; the last port gets no comma.
			if (idx++ < nofPorts - 1)
				builder.append(",");

			if (cb != null) {
				String comm = cb.getInlineComment();
				if (comm != null && !comm.isEmpty())
					builder.append(" --").append(comm);
			}
		}

		return builder.toString();
	}

	/**
	 * Format signal declarations for missing ports.
	 * 
	 * @param ports
	 *            the ports requiring signal snippets
	 * @param nl
	 *            line separator
	 * @param parentScope
	 *            the parent scope element
	 * @param sigNames
	 *            names that should not be regenerated
	 * @return the formatted signal declarations
	 */
	private String formatSignalDeclarations(
			Collection<? extends IRfPortElement> ports,
			String nl,
			IRfScopeElement parentScope,
			Set<String> sigNames) {
		StringBuilder builder = new StringBuilder();
		for (IRfPortElement port : ports) {
			String name = port.getName();

			// Ports whose name already matches a signal in the enclosing scope are skipped, and
			// their names are recorded so later groups skip them too.
			if (parentScope != null
					&& parentScope.getSignalWithPrefix(name, 1) != null) {
				sigNames.add(name);
				continue;
			}

			name = formatPortName(port);

			if (sigNames.contains(name))
				continue;

			sigNames.add(name);

			String typeName = port.getAssociatedTypeName();
			String range = port.getRange();

			if (range == null)
				range = "";

			// RfPort ranges are wrapped in parentheses unchanged. Other port kinds are mapped to
			// STD_LOGIC, or to STD_LOGIC_VECTOR with a converted range.
			if (port instanceof RfPort) {
				if (!range.isEmpty())
					range = "(" + range + ")";
			} else {
				if (range.isEmpty())
					typeName = "STD_LOGIC";
				else {
					typeName = "STD_LOGIC_VECTOR";
					range = toVhdlRangeSyntax(range);
				}
			}

			builder.append("SIGNAL").append(" ")
					.append("${")
					.append(name)
					.append("} : ")
					.append(typeName)
					.append(range)
					.append(";")
					.append(nl);
		}

		return builder.toString();
	}

	/**
	 * Create a template context for auto-instance proposals.
	 * 
	 * @param viewer
	 *            the text viewer
	 * @param region
	 *            the completion region
	 * @return the created template context, or {@code null}
	 */
	protected TemplateContext createTemplateContext(ITextViewer viewer,
			IRegion region) {
		TemplateContextType contextType = TemplateEditorUI.getInstance()
				.getContextTypeRegistry()
				.getContextType(manager.getContextType());
		if (contextType != null) {
			IDocument document = viewer.getDocument();
			return new DocumentTemplateContext(contextType,
					document,
					region.getOffset(),
					region.getLength());
		}

		return null;
	}

	/**
	 * Extract the identifier prefix before the current offset.
	 * 
	 * @param document
	 *            the source document
	 * @param offset
	 *            the current document offset
	 * @return the identifier prefix
	 */
	private String getIdentifierPrefix(final IDocument document,
			final int offset) {
		/*
		 * State is used as follows:
		 * 
		 * 1 if the first char in identifier was found
		 * 2 if initial state (identifier not found yet)
		 */
		final byte JAVA_IDENTIFIER_PART = 1;
		final byte NOT_A_JAVA_IDENTIFIER_PART = 2;
		byte state = NOT_A_JAVA_IDENTIFIER_PART;
		int end = offset;
		try {
			for (int i = offset - 1; i >= 0; i--) {
				char ch = document.getChar(i);
				switch (state) {
				case NOT_A_JAVA_IDENTIFIER_PART:
					if (Character.isJavaIdentifierPart(ch)) {
						end = i;
						state = JAVA_IDENTIFIER_PART;
					} else {
						// A non-identifier character right before the offset means nothing was
						// typed, so the empty prefix is returned.
						return "";
					}
					break;
				case JAVA_IDENTIFIER_PART:
					// The prefix runs from i+1 to the last identifier character. Typing "ab" after
					// a space at offset 10 gives start 7, end 8, so the text "ab" of length 2 is
					// returned (end - start + 1 characters minus the separator).
					int start = i;
					if (!Character.isJavaIdentifierPart(ch)) {
						return document.get(i + 1, end - start);
					}
					break;
				}
			}
		} catch (BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return "";
	}

	/**
	 * Compute the indentation width at the current offset.
	 * 
	 * @param document
	 *            the source document
	 * @param offset
	 *            the current document offset
	 * @return the indentation width in spaces
	 */
	private int computeIndentWidth(final IDocument document,
			final int offset) {
		/*
		 * State is used as follows:
		 * 
		 * 0 past the identifier, only tabs are counted
		 * 1 inside the identifier
		 * 2 initial state (identifier not found yet)
		 */
		final byte NO_TAB = 0;

		final byte JAVA_IDENTIFIER_PART = 1;

		final byte NOT_A_JAVA_IDENTIFIER_PART = 2;

		byte state = NOT_A_JAVA_IDENTIFIER_PART;
		int end = offset; // The end of the indentation, moved by tab widths

		try {
			for (int i = offset - 1; i >= 0; i--) {
				char ch = document.getChar(i);

				if (ch == '\n') {
					// The width is measured from the line start to the identifier start, plus 4
					// for each tab seen on the way. For example, "\tfoo|" gives 0 + 4 = 4.
					return end - i - 1;
				}
				switch (state) {
				case NO_TAB:
					if (ch == '\t') {
						end += 4;
					}
					break;
				case JAVA_IDENTIFIER_PART:
					if (!Character.isJavaIdentifierPart(ch)) {
						/*
						 * Not a Java identifier part: maybe tab character.
						 */
						if (ch == '\t') {
							end += 4;
						}
						state = NO_TAB;
					} else {
						end = i;
					}
					break;
				case NOT_A_JAVA_IDENTIFIER_PART:
					if (Character.isJavaIdentifierPart(ch)) {
						state = JAVA_IDENTIFIER_PART;
						end = i;
					} else {
						if (ch == '\t') {
							end += 4;
						}
						state = NO_TAB;
					}
					break;
				}
			}
		} catch (BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		// Reaching the start of the document without finding a newline reports zero indentation,
		// even if tabs were counted.
		return 0; // we ended up at the beginning of the file
	}

	/**
	 * Find the start offset of the identifier at the current position.
	 * 
	 * @param document
	 *            the source document
	 * @param offset
	 *            the current document offset
	 * @return the identifier start offset
	 */
	private int findIdentifierStart(IDocument document, int offset) {
		final byte JAVA_IDENTIFIER_PART = 1;
		final byte NOT_A_JAVA_IDENTIFIER_PART = 2;

		byte state = NOT_A_JAVA_IDENTIFIER_PART;
		int start = offset; // The start of the identifier

		try {
			for (int i = offset - 1; i >= 0; i--) {
				char ch = document.getChar(i);
				switch (state) {
				case JAVA_IDENTIFIER_PART:
					if (!Character.isJavaIdentifierPart(ch)) // the identifier
																// has ended
						return start;

					else {
						start = i;
					}
					break;
				case NOT_A_JAVA_IDENTIFIER_PART:
					if (Character.isJavaIdentifierPart(ch)) {
						state = JAVA_IDENTIFIER_PART;
						start = i;
					} else {
						return start;
					}
					break;
				}
			}
		} catch (BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return start;
	}

	/**
	 * Return the text before the first whitespace character.
	 * 
	 * @param str
	 *            the source text
	 * @return text up to the first whitespace, or {@code null} if input is
	 *         {@code null}
	 */
	private String trimToWhitespace(String str) {
		if (str == null)
			return str;

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (Character.isWhitespace(ch))
				return str.substring(0, i);
		}

		return str;
	}

	private String toVhdlRangeSyntax(String r) {
		if (r == null)
			return "";

		// For a range like "[7:0]", the brackets are removed and the bounds are compared
		// numerically to choose "downto" or "to".
		String ran = r.replace("[", "").replace("]", "").trim();
		int ind = ran.indexOf(":");
		String to = " downto ";
		if (ind != -1) {
			int left = 0, right = 0;
			// use "to" when the left bound is less than the right bound
			try {
				left = Integer.parseInt(ran.substring(0, ind).trim());
				right = Integer.parseInt(ran.substring(ind + 1).trim());
			} catch (NumberFormatException ex) {
			}

			if (left < right) {
				to = " to ";
			}
		}

		// Brackets become parentheses and the colon is replaced with the direction word, so
		// "[7:0]" becomes "(7 downto 0)" and "[0:3]" becomes "(0 to 3)".
		return r.replace("[", "(").replace("]", ")")
				.replace(":", to);
	}


	/**
	 * Validate the prefix according to the active content assist mode.
	 * 
	 * @param prefix
	 *            the identifier prefix
	 * @return {@code true} when the prefix is accepted for the active mode
	 */
	protected abstract boolean isPrefixAcceptable(String prefix);

	/**
	 * Resolve the editor part associated with the active mode.
	 * 
	 * @param viewer
	 *            the text viewer
	 * @return the editor part associated with the active mode, or {@code null}
	 */
	protected abstract IEditorPart getEditorPart(ITextViewer viewer);

}
