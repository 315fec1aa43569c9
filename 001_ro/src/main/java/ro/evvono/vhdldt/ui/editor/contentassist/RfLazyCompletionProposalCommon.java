/*
 * Base for lazy completion proposals. The constructor only stores the element, typed prefix, caret
 * offset and options. The replacement text, display name, icon and cursor position are computed
 * once, by initialize(), the first time a getter such as getDisplayString, getImage or
 * getContextInformation needs them. initialize() picks the text by element kind. It inserts
 * nothing for dummy elements, adds ${} placeholders for case choices and loop generates, builds
 * argument lists and generic maps for functions and packages through buildParameterMap,
 * formatArguments and appendGenericMap, and recases predefined types. Tooltips are built lazily
 * and separately by buildTooltip, and subclasses supply the editor plus the final signature and
 * info formatting.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTCompletionProposal;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfContext;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfPropertySequence;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVUnit;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.r2lparser.R2LAttribute;
import ro.evvono.vhdldt.r2lparser.R2LCaseForEnumElement;
import ro.evvono.vhdldt.r2lparser.R2LCaseWhenChoice;
import ro.evvono.vhdldt.r2lparser.R2LDummyElement;
import ro.evvono.vhdldt.utils.Utils;

public abstract class RfLazyCompletionProposalCommon
		implements ICompletionProposalExtension4, ICompletionProposalExtension5, IDVTCompletionProposal {
	
	/**
	 * Element the proposal stands for; initialize may replace an alias that is a subprogram
	 * instantiation with its associated type, so later reads see that type.
	 */
	protected Object element;
	/**
	 * Text typed before the caret; initialize calls prefix.length() for every element except null
	 * and dummy ones, so it must be non-null for those.
	 */
	protected String prefix;
	protected int offset;

	protected String replacementString;
	protected String displayName;
	protected Image icon;
	protected DVTTooltipContent tooltipContent;
	protected int replacementOffset;
	protected int replacementLength;
	protected int cursorPosition;
	/**
	 * Set at the start of initialize, so a failed or partial first run is never repeated.
	 */
	protected boolean initialized;
	protected IContextInformation contextInformation;
	protected ITextViewer viewer;
	protected IDocument document;

	protected TemplateProposal templateProposal;

	/**
	 * Set when the replacement text is built with ${} placeholders; it also changes how the cursor
	 * position is computed.
	 */
	protected boolean hasPlaceholders;

	protected boolean showFullSignature; // function will be shown as funct_name[args return funct_return]
	protected int capitalizationStyle;
	protected boolean includeDefaults;

	protected static final String CONTENT_ASSIST_PROPOSAL_TYPE = "CONTENT_ASSIST_PROPOSAL";

	protected int unusedOffset;
	protected int unusedLength;
	/**
	 * Argument text of a function, kept from the signature or argument list computed in
	 * initialize.
	 */
	protected String argumentText;
	protected IRfScope scope;

	/**
	 * Set when the inserted text already ends with ";" (task calls and generic maps).
	 */
	protected boolean terminated;

	protected RfLazyCompletionProposalCommon(ITextViewer viewer, IDocument document, Object element,
			String prefix, int offset, boolean showFullSignature,
			IRfScope scope, IContextInformation ci, int capitalizationStyle,
			boolean includeDefaults) {
		this.viewer = viewer;
		this.document = document;
		this.element = element;
		this.prefix = prefix;
		this.offset = offset;
		this.showFullSignature = showFullSignature;
		this.contextInformation = ci;
		this.capitalizationStyle = capitalizationStyle;
		this.scope = scope;
		this.includeDefaults = includeDefaults;
	}

	/**
	 * Builds a template context over the given region using a fixed context type id; the region's
	 * offset and length bound the text the context works on.
	 */
	protected TemplateContext createTemplateContext(IDocument document, IRegion identifierRegion) {
		// dummy context type
		TemplateContextType contextType = new TemplateContextType("ro.evvono.vhdldt.templates.contextType.unknown",
				"dummy");
		return new DocumentTemplateContext(contextType, document, identifierRegion.getOffset(),
				identifierRegion.getLength());
	}

	@Override
	public IContextInformation getContextInformation() {
		initialize();
		return contextInformation;
	}

	@Override
	public Image getImage() {
		initialize();
		return icon;
	}

	@Override
	public String getAdditionalProposalInfo() {
		// The tooltip is built on first request and then reused; it is independent of initialize.
		if (tooltipContent == null)
			buildTooltip();

		// Concatenates the signature, shallow, comment, power-intent signature and debug parts in
		// that order before the subclass formats them.
		String preprocData = new StringBuilder().append(tooltipContent.getSignature())
				.append(tooltipContent.getShallow())
				.append(tooltipContent.getComment()).append(tooltipContent.getUpfSignature())
				.append(tooltipContent.getDebugInfo()).toString();

		return formatInfo(preprocData);
	}

	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		if (tooltipContent == null)
			buildTooltip();

		// Depending on the comment utilities setting, the result is either the formatted string or
		// the tooltip content object itself.
		if (CommentUtils.getInstance().useStringTooltips()) {
			return getAdditionalProposalInfo();
		}
		return tooltipContent;
	}

	@Override
	public String getDisplayString() {
		initialize();
		// With a null element initialize leaves both fields null, so null is returned.
		if (displayName != null)
			return displayName;
		return replacementString;
	}

	protected void initialize() {
		if (initialized)
			return;

		hasPlaceholders = false;
		initialized = true;
		String name = null;

		// A null element leaves replacement text, name and icon unset while still marking the
		// proposal initialized.
		if (element == null)
			return;

		replacementString = prefix;
		displayName = "";
		String lineSeparator = DVTDocumentCommon.getLineSeparator(getEditor());

		if (element instanceof IRfNamedElement) {
			name = ((IRfNamedElement) element).getName();
			icon = ((IRfNamedElement) element).getImage();
		}

		// A dummy element inserts nothing at the caret: zero-length replacement at offset with
		// cursor 0, and it skips recasing.
		if (element instanceof R2LDummyElement) {
			replacementString = "";
			displayName = name;
			replacementOffset = offset;
			replacementLength = 0;
			cursorPosition = 0;
			return;
		}

		// The replacement covers the typed prefix; for example offset 20 with prefix "sig" gives
		// offset 17 and length 3.
		replacementOffset = offset - prefix.length();
		replacementLength = prefix.length();
		Point p = viewer.getSelectedRange();
		// With no prefix, a selection starting at the caret is replaced by the proposal too.
		if (replacementLength == 0 && p != null && p.x == replacementOffset)
			replacementLength = p.y;

		/*
		 * Special handling of elements that can be instantiated as subprograms
		 */
		if (element instanceof RfAlias && ((RfAlias) element).isSubprogramInstantiation()) {
			element = ((RfAlias) element).getAssociatedType();
		}

		if (element instanceof R2LCaseWhenChoice) {
			String indent = DVTFileUtils.getLineIndent(viewer.getDocument(), offset);
			// Produces the choice name, "=>", a newline, then the line's indent plus four spaces
			// and an empty placeholder; for "IDLE" with indent "  " the inserted text is "IDLE=>"
			// followed by a newline and six spaces before "${}".
			replacementString = new StringBuilder().append(name).append("=>\n").append(indent).append("    ${}").toString();
			displayName = name;
			hasPlaceholders = true;
		} 
		else if (element instanceof R2LCaseForEnumElement) {
			String indent = getIndent();
			try {
				String linePrefix = DVTDocumentCommon.getIndentOfLine(viewer.getDocument(),
						viewer.getDocument().getLineOfOffset(offset), offset);
				// When the character before the replacement is part of an identifier, a space is
				// prepended and the cursor moves one further; at document offset 0 the getChar
				// call throws and is only logged.
				if (Character.isJavaIdentifierPart(viewer.getDocument().getChar(replacementOffset - 1))) {
					replacementString = " " + ((R2LCaseForEnumElement) element).getReplacementString(
							linePrefix, lineSeparator, indent);
					cursorPosition = ((R2LCaseForEnumElement) element).getCursorPosition() + 1;
				} else {
					replacementString = ((R2LCaseForEnumElement) element).getReplacementString(
							linePrefix, lineSeparator, indent);
					cursorPosition = ((R2LCaseForEnumElement) element).getCursorPosition();
				}
			} catch (Exception x) {
				DVTLogger.INSTANCE.logError(x);
			}
			displayName = name;
			// Returns early, so the case text keeps its own cursor position and skips the later
			// cursor and recasing steps.
			return;

		} else if (element instanceof IRfPortElement) {
			replacementString = name;
			String vhdlRange =
					element instanceof RfPort ? ((RfPort) element).getRange() :
							null;

			// A port with range "7 downto 0" and type std_logic_vector is displayed as "data:
			// std_logic_vector(7 downto 0)"; an empty or missing range adds nothing.
			vhdlRange =
					vhdlRange != null && !vhdlRange.isEmpty() ? new StringBuilder().append("(").append(vhdlRange)
							.append(")").toString() : "";
			displayName = new StringBuilder().append(name).append(": ")
					.append(((IRfAssociatedTypeElement) element).getAssociatedTypeName()).append(vhdlRange)
					.toString();
		} else if (element instanceof RfFunction) {
			displayName = name;
			replacementString = name;
			if (showFullSignature) {
				String arg = ((RfFunction) element).getArgs(false, true, false);
				argumentText = arg;

				String type = ((RfFunction) element).getAssociatedTypeName();
				// For function f with arguments "a : integer" and return type bit both strings
				// become "f[a : integer return bit]"; without a return type the bracket holds only
				// the arguments.
				String range = "" + "[" + arg;
				if (type != null && !type.isEmpty())
					range += " return " + type;
				range = range + "]";

				displayName += range;
				replacementString += range;

				appendGenericMap(lineSeparator);
			} else {
				String args = "";
				if (includeDefaults) {
					args = ((RfFunction) element).getArgs(true, true, false);
				} else {
					List<RfVariable> rfArgs = ((RfFunction) element).getArguments();
					if (rfArgs != null && !rfArgs.isEmpty()) {
						boolean useNames = false;
						args = formatArguments(rfArgs, useNames);
					}
				}
				// The display shows the argument list in parentheses, while the inserted text gets
				// the separate parameter map from buildParameterMap.
				if (args != null && args.length() > 0) {
					displayName = displayName + "(" + args + ")";
				}
				argumentText = args;
				hasPlaceholders = args != null && args.length() > 0;

				replacementString = replacementString + buildParameterMap(lineSeparator);

				// Tasks are inserted as complete statements ending in ";".
				if (((RfFunction) element).isTask()) {
					replacementString = replacementString + ";";
					terminated = true;
				}
			}
		} else if (element instanceof RfPackage && showFullSignature) {
			replacementString = name;
			displayName = name;
			appendGenericMap(lineSeparator);
		} else if (element instanceof IRfBlockElement) {
			IRfBlockElement blockElement = (IRfBlockElement) element;
			replacementString = blockElement.getName();
			if (blockElement.isLoopGenerate()) {
				// Loop generate blocks need an index, offered as the placeholder i.
				replacementString += "(${i})";
				hasPlaceholders = true;
			}

			displayName = name;
		} else if (element instanceof RfLibrary) {
			replacementString = ((RfLibrary) element).getCustomName();
			displayName = replacementString;
		} else if (element instanceof RfVariable
				|| element instanceof RfEntity
				|| element instanceof RfType
				|| element instanceof RfArchitecture
				|| element instanceof RfProcess
				|| element instanceof RfPackage
				|| element instanceof RfComponent
				|| element instanceof RfInstance
				|| element instanceof RfContext
				|| element instanceof RfConfiguration
				|| element instanceof RfEnum
				|| element instanceof RfVUnit
				|| element instanceof RfPropertySequence
				|| element instanceof R2LAttribute
				|| !(element instanceof RfNamedElement)) {
			// Objects that are not RfNamedElement also land here; a named element matching none of
			// the branches keeps the prefix as replacement text and an empty display name.
			replacementString = name;
			displayName = name;
		}

		// cursor position now points to the end of the text
		if (hasPlaceholders)
			cursorPosition = displayName.length();
		else
			cursorPosition = replacementString.length();

		// for predefined data types apply the capitalization style
		if (element instanceof RfType && ((RfType) element).isPredefined()) {
			// Style 1 copies the case of the prefix's first character (a non-letter changes
			// nothing), 2 forces upper case, 3 forces lower case, and any other value leaves the
			// text as is; "Std" with style 1 gives an upper-case type name.
			switch (capitalizationStyle) {
			case 1:
				// follow the case of the prefix
				if (!prefix.isEmpty()) {
					char c = prefix.charAt(0);
					if (Character.isLowerCase(c)) {
						replacementString = replacementString == null ? null : replacementString.toLowerCase();
						displayName = displayName == null ? null : displayName.toLowerCase();
					} else {
						if (Character.isUpperCase(c)) {
							replacementString = replacementString == null ? null : replacementString.toUpperCase();
							displayName = displayName == null ? null : displayName.toUpperCase();
						}
					}
				}
				break;
			case 2:
				replacementString = replacementString == null ? null : replacementString.toUpperCase();
				displayName = displayName == null ? null : displayName.toUpperCase();
				break;
			case 3:
				replacementString = replacementString == null ? null : replacementString.toLowerCase();
				displayName = displayName == null ? null : displayName.toLowerCase();
				break;

			default:
				break;
			}
		}
	}

	private void appendGenericMap(String lineSeparator) {
		// Collects the element's local members and then, with the iterator, keeps only parameter
		// variables and generic types.
		List<RfNamedElement> rfArgs = ((RfNamedElement) element).getLocalMembers(RfNamedElement.class);
		if (rfArgs == null)
			return;

		// keep only parameters and generic types
		Iterator<RfNamedElement> it = rfArgs.iterator();
		while (it.hasNext()) {
			RfNamedElement nablhui = it.next();
			if ((nablhui instanceof RfVariable && ((RfVariable) nablhui).isParameter()) ||
					(nablhui instanceof RfType && ((RfType) nablhui).isGeneric())) {
				continue;
			} else {
				it.remove();
			}

		}
		// With no generics or parameters nothing is appended and the text stays unterminated.
		if (rfArgs.isEmpty())
			return;
		hasPlaceholders = true;

		StringBuilder argStringForDisplay = new StringBuilder(" GENERIC MAP (");
		StringBuilder argStringForInsertion = new StringBuilder(new StringBuilder().append(lineSeparator)
				.append("GENERIC MAP (").toString());

		it = rfArgs.iterator();
		while (it.hasNext()) {
			RfNamedElement nablhui = it.next();
			String argName = nablhui.getName();
			argStringForDisplay = argStringForDisplay.append(argName).append(" => ").append(argName);
			// For members a and b the inserted text gets a line break, "GENERIC MAP (", a line
			// break, "a => ${a}, ", a line break, "b => ${b}", a line break, then ");"; the
			// displayed form stays on one line.
			argStringForInsertion =
					argStringForInsertion.append(lineSeparator).append(argName).append(" => ${").append(argName)
							.append("}");
			if (it.hasNext()) {
				argStringForDisplay = argStringForDisplay.append(", ");
				argStringForInsertion = argStringForInsertion.append(", ");
			}
		}

		argStringForDisplay = argStringForDisplay.append(");");
		argStringForInsertion = argStringForInsertion.append(lineSeparator).append(");");

		displayName = displayName + argStringForDisplay.toString();
		replacementString = replacementString + argStringForInsertion.toString();
		terminated = true;

		// auto indent like the rest of the code
		Region target = new Region(replacementOffset, replacementLength);
		String indent = getIndent();
		// The whole replacement text, name included, is re-indented for the target region using
		// the editor indent and the prefix.
		replacementString =
				RfLazyAutoInstanceProposal.formatText(replacementString, target, viewer, true, indent, prefix);
	}

	private String buildParameterMap(String lineSeparator) {
		StringBuilder originalAssociatedArguments = new StringBuilder();
		if (!(element instanceof RfFunction)) {
			return originalAssociatedArguments.toString();
		}

		List<RfVariable> rfArgs = ((RfFunction) element).getArguments();
		if (rfArgs == null || rfArgs.isEmpty())
			return originalAssociatedArguments.toString();

		// When this preference is true each named association starts on a new line and the closing
		// parenthesis gets its own line.
		boolean preferSingleLine = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getBoolean("ca.multi_line_named_arguments");

		boolean multiLineSingleLine = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getBoolean("ca.multi_line_ordered_arguments");

		StringBuilder finalAssociatedArguments;

		// This preference picks the style: when it is off, arguments are positional and come from
		// getArgs or formatArguments; when it is on, they are named "name => ${name}"
		// associations.
		if (!Utils.isEnabledInPreferences()) {
			String arg = "";
			String indent = "";

			if (includeDefaults) {
				arg = ((RfFunction) element).getArgs(true, false, true);
			} else {
				arg = formatArguments(rfArgs, true);
			}

			// Breaks the positional list after each comma and wraps it in parentheses on separate
			// lines; "${a}, ${b}" becomes "(", "${a},", "${b}", ")" on four lines.
			if (multiLineSingleLine)
				arg = arg.replaceAll(", ", "," + lineSeparator);
			finalAssociatedArguments = originalAssociatedArguments
					.append(multiLineSingleLine ? "(" + lineSeparator : "(").append(arg)
					.append(multiLineSingleLine ? lineSeparator + ")" : ")");
		} else {
			originalAssociatedArguments = originalAssociatedArguments.append("(");

			if (rfArgs.size() != 1) {
				for (RfVariable rfArg : rfArgs) {
					// Arguments with an initial value are left out unless includeDefaults is set.
					if (rfArg.getInitialValue(false) != null && !includeDefaults)
						continue;

					String argName = rfArg.getName();
					if (argName == null)
						continue;
					originalAssociatedArguments =
							originalAssociatedArguments.append(preferSingleLine ? lineSeparator : "")
									.append(argName)
									.append(" => ${").append(argName).append("}, ");
				}
				// Removes the trailing ", " after the last entry; when every argument was skipped
				// only "(" remains, so the result is "()".
				if (originalAssociatedArguments.length() > 2)
					originalAssociatedArguments =
							new StringBuilder(originalAssociatedArguments.substring(0,
									originalAssociatedArguments.length() - 2));

				finalAssociatedArguments =
						originalAssociatedArguments
								.append(preferSingleLine ? lineSeparator + ")" : ")");
			} else {
				RfVariable rfArg = rfArgs.get(0);
				// A single argument with a default value, when defaults are excluded, becomes
				// "(open)".
				if (rfArg.getInitialValue(false) != null && !includeDefaults)
					finalAssociatedArguments = originalAssociatedArguments.append("open)");
				else
					finalAssociatedArguments =
							originalAssociatedArguments.append(rfArg).append(" => ${").append(rfArg).append("})");
			}
		}

		// auto indent multi-line arguments
		Region target = new Region(replacementOffset, replacementLength);
		// Only the argument part is re-indented here, with no explicit indent, unlike
		// appendGenericMap.
		return RfLazyAutoInstanceProposal.formatText(
				finalAssociatedArguments.toString(),
				target, viewer, true, null, prefix);
	}

	/**
	 * Turns the given list of arguments into a comma separated list, either as placeholders named after the
	 * arguments or as "name : type" pairs.
	 */
	private String formatArguments(List<RfVariable> args, boolean assignToNames) {
		if (args == null || args.isEmpty()) {
			return "";
		}

		StringBuilder buffer = new StringBuilder();
		int commitedIdx = 0;

		// Named-argument preference, read from a different preference store than the ones
		// buildParameterMap uses; when it is false, defaulted arguments are kept as "open"
		// positions.
		boolean getJob = DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("ca.insert_named_arguments");

		if (args.size() != 1) {
			for (RfVariable arg : args) {
				// Defaulted arguments are skipped when includeDefaults is false, optionally
				// leaving an "open" marker to keep later positions.
				if (arg.getInitialValue(false) != null && !includeDefaults) {
					if (!getJob) {
						buffer = buffer.append(buffer.length() == 0 ? "open" : ", open");
					}
					continue;
				}

				if (arg.getName() == null)
					continue;

				String argString = "";

				if (assignToNames) {
					argString = argString + "${" + arg.getName() + "}";
				} else
					argString = arg.getName() + " : " + arg.getAssociatedTypeName();

				buffer =
						buffer.append(buffer.length() == 0 ? argString : new StringBuilder().append(", ")
								.append(argString).toString());
				// Marks the end of the last real argument, so any "open" entries after it can be
				// cut; for a, b(default), c(default) the list "${a}, open, open" is cut to "${a}".
				commitedIdx = buffer.length();
			}
			// drop the trailing "open" entries
			if (commitedIdx >= 0)
				buffer = new StringBuilder(buffer.substring(0, commitedIdx));

		} else {
			RfVariable arg = args.get(0);
			if (arg.getName() == null)
				return "";
			String argString = "";

			if (assignToNames)
				argString = argString + "${" + arg.getName() + "}";
			else
				argString = arg.getName() + " : " + arg.getAssociatedTypeName();

			// With one argument, a default value gives "open", which is kept even though nothing
			// follows it.
			argString =
					arg.getInitialValue(false) != null
							&& !includeDefaults ? "open"
							: argString;
			buffer = buffer.append(argString);
		}
		return buffer.toString();
	}

	@Override
	public boolean isDummy() {
		return element instanceof R2LDummyElement;
	}

	@Override
	public boolean isAutoInsertable() {
		// Lets JFace insert the proposal directly when it is the only candidate.
		return true;
	}

	@Override
	public int getReplacementOffset() {
		// Reads the field without calling initialize, so it is 0 until some other getter has
		// triggered initialization.
		return replacementOffset;
	}

	@Override
	public int getReplacementLength() {
		return replacementLength;
	}

	private String getIndent() {
		int tabWidth = 4;
		// Uses the editor's tab size when the viewer exposes its editor; otherwise 4.
		if (viewer instanceof DVTProjectionViewer) {
			tabWidth = ((DVTProjectionViewer) viewer).getEditor().getTabSize();
		}

		String indent = TextUtils.makeIndent(TextUtils.isSpacesForTabs(VhdlPlugin.getInstance().getLsStore()),
				tabWidth);

		// Falls back to four spaces when no indent string is produced.
		if (indent == null)
			indent = "    ";
		return indent;
	}

	protected void buildTooltip() {
		tooltipContent = new DVTTooltipContent();
		DVTTooltipContent formatedTooltip = new DVTTooltipContent();
		if (element instanceof IRfNamedElement) {
			// Named elements get their signature, comment and preference text from the model's
			// tooltip formatter, resolved in this proposal's scope; other kinds leave the content
			// empty.
			RfUtils.getTooltipFormattedText(new RfWNamedElementAndScope((IRfNamedElement) element, scope, null),
					(ITextEditor) getEditor(), formatedTooltip);
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE,
					formatSignature(formatedTooltip.getSignature()));
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT,
					formatedTooltip.getComment());
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.PREFERENCE,
					formatedTooltip.getPreference());
		}

		if (element instanceof R2LDummyElement) {
			// Dummy elements show only their own signature and an empty comment.
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, formatSignature
					(((R2LDummyElement) element).getSignature()));
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT, "");
			return;
		}
	}

	/**
	 * Formats the signature shown in the tooltip.
	 */
	protected abstract String formatSignature(String signature);

	/**
	 * @return the editor this proposal belongs to
	 */
	protected abstract IEditorPart getEditor();



	/**
	 * Subclasses turn the concatenated tooltip text into the string returned as additional
	 * proposal info.
	 */
	protected abstract String formatInfo(String info);
}
