package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfComputedStruct;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Utility class for content assist.
 *
 */
public class VlogContentAssistUtilCommon
{

	/**
	 * Auxiliary class which holds the positions created in template proposal. 
	 */
	public static class LinkedPositionResult
	{
		/**
		 * The offset.
		 */
		public int offset;
		
		/**
		 * The region.
		 */
		public IRegion region;
		
		/**
		 * The proposal.
		 */
		public TemplateProposal proposal;

		public LinkedPositionResult()
		{
		}

		public LinkedPositionResult(int offset)
		{
			this.offset = offset;
		}
		
	}

	/** The to keyword. */
	private static final String TO_KEYWORD = "to";

	/** The downto keyword. */
	private static final String DOWNTO_KEYWORD = "downto";

	/**
	 * Generate port/signal declarations and connections from the ports
	 * @param lstPorts the list of ports; the input, inout and output ports are removed from it
	 * @param comment the comment
	 * @param indentation the indentation
	 * @param range do we want to print the range?
	 * @param alphabeticallySorted do we want to sort the port collection?
	 * @param usingLogicType do we use the "logic" type, or the "wire"?
	 * @param copyCommentFromModuleToTemplate true = copy the comments from the module to the template
	 * @param LINE_SEP the line separator
	 * @param design the design element owning the ports
	 * @param enclosingScope the scope in which the signal declarations are created
	 * @param portsBodyBuf receives the signal declarations
	 * @param fixThis passed on to the signal declarations (uses the dimensions with macros)
	 * @return the port connections from the list of ports
	 */
	public static String buildDeclarationText(Collection<? extends IRfPortElement> lstPorts, final String comment, String indentation, boolean range,
			boolean alphabeticallySorted, boolean usingLogicType, boolean copyCommentFromModuleToTemplate, final String LINE_SEP, IRfDesignElement design,
			IRfScopeElement enclosingScope, StringBuilder portsBodyBuf, boolean fixThis)
	{
		final List<IRfPortElement> lInputs = new ArrayList<>();
		final List<IRfPortElement> lInouts = new ArrayList<>();
		final List<IRfPortElement> lOutputs = new ArrayList<>();
		final List<IRfPortElement> lRefs = new ArrayList<>();

		StringBuilder buf = new StringBuilder();

		// if it is non-ansi module, the insertPorts functionality needs to check if the port name is escaped or not
		// take a preliminary check to see if the module has non-ansi "implicit" ports (example "module m(.\${\port1 } ({\port1 [0;10] }))
		final boolean isNonAnsi = lstPorts.stream().filter(p -> p.isNonANSIImplicitPort()).findFirst().isPresent();
		// Primitives and modules with non-ANSI implicit ports get positional connections;
		// everything else gets named ".port(${port})" connections.
		final boolean addNamePortConn = design instanceof RfPrimitive || isNonAnsi ? false : true;

		// split the ports by direction
		for (Iterator i = lstPorts.iterator(); i.hasNext();)
		{
			final IRfPortElement p = (IRfPortElement) i.next();
			if (p.isInput())
			{
				lInputs.add(p);
				i.remove();
			}
			else if (p.isInout())
			{
				lInouts.add(p);
				i.remove();
			}
			else if (p.isOutput())
			{
				lOutputs.add(p);
				i.remove();
			}
		}		

		// Whatever is left after the split is treated as a ref port, in its original iteration
		// order.
		if (!lstPorts.isEmpty())
			lRefs.addAll(lstPorts);
		boolean usedPorts = false;

		// Shared by every group below, so a name declared for the inputs is not declared again for
		// the outputs or for an interface's ports.
		final Set<String> uniqueNames = new HashSet<>();
		// Primitives list outputs before inputs. Inouts and refs are dropped for them, even though
		// the caller's collection has already lost the inouts.
		if (design instanceof RfPrimitive)
		{
			if (!lOutputs.isEmpty())
			{
				// The third argument drops the comma after the last output only when no inputs
				// follow. In this branch the inputs are always the final group.
				String outputs = buildPortConnections(addNamePortConn, lOutputs, lInputs.isEmpty(), "// Outputs", indentation, range, LINE_SEP, alphabeticallySorted,
						copyCommentFromModuleToTemplate);
				buf.append(outputs);

				portsBodyBuf.append(buildPortDeclarations(lOutputs, LINE_SEP, enclosingScope, fixThis, usingLogicType, uniqueNames));
				usedPorts = true;
			}

			if (!lInputs.isEmpty())
			{
				String inputs = buildPortConnections(addNamePortConn, lInputs, true, "// Inputs", indentation, range, LINE_SEP, alphabeticallySorted,
						copyCommentFromModuleToTemplate);
				buf.append(inputs);

				portsBodyBuf.append(buildPortDeclarations(lInputs, LINE_SEP, enclosingScope, fixThis, usingLogicType, uniqueNames));
				usedPorts = true;
			}

		}
		else
		{
			if (!lInputs.isEmpty())
			{
				// Each group omits its trailing comma only when every later group is empty, so the
				// whole list ends without a dangling comma. If the group order is changed, these
				// conditions must be updated to match it.
				String inputs = buildPortConnections(addNamePortConn, lInputs, lInouts.isEmpty() && lOutputs.isEmpty() && lRefs.isEmpty(), "// Inputs", indentation, range, LINE_SEP,
						alphabeticallySorted, copyCommentFromModuleToTemplate);
				buf.append(inputs);

				portsBodyBuf.append(buildPortDeclarations(lInputs, LINE_SEP, enclosingScope, fixThis, usingLogicType, uniqueNames));
				usedPorts = true;
			}

			if (!lInouts.isEmpty())
			{
				// The result is discarded, so this call has no effect on the output.
				buf.lastIndexOf(",");
				String inouts = buildPortConnections(addNamePortConn, lInouts, lOutputs.isEmpty() && lRefs.isEmpty(), "// Inouts", indentation, range, LINE_SEP, alphabeticallySorted,
						copyCommentFromModuleToTemplate);
				buf.append(inouts);

				portsBodyBuf.append(buildPortDeclarations(lInouts, LINE_SEP, enclosingScope, fixThis, usingLogicType, uniqueNames));
				usedPorts = true;
			}

			if (!lOutputs.isEmpty())
			{
				String outputs = buildPortConnections(addNamePortConn, lOutputs, lRefs.isEmpty(), "// Outputs", indentation, range, LINE_SEP, alphabeticallySorted,
						copyCommentFromModuleToTemplate);
				buf.append(outputs);

				portsBodyBuf.append(buildPortDeclarations(lOutputs, LINE_SEP, enclosingScope, fixThis, usingLogicType, uniqueNames));
				usedPorts = true;
			}
			if (!lRefs.isEmpty())
			{
				String refs = buildPortConnections(addNamePortConn, lRefs, true, "// Refs", indentation, range, LINE_SEP, alphabeticallySorted, copyCommentFromModuleToTemplate);
				buf.append(refs);

				portsBodyBuf.append(buildPortDeclarations(lRefs, LINE_SEP, enclosingScope, fixThis, usingLogicType, uniqueNames));
				usedPorts = true;
			}
		}

		// The closing comment is appended only when at least one group produced text. With no
		// ports at all the result is an empty string.
		if (usedPorts)
			buf.append(LINE_SEP).append(comment);

		return buf.toString();
	}

	/**
	 * Create the port declaration to be added into the scope where the template is 
	 * to replace the prefix identifier with elements of type RfPortElement
	 * @param p the port
	 * @param LINE_SEP the line separator
	 * @param compilationUnity the scope checked for existing signals and instances
	 * @param fixThis use the dimensions with macros
	 * @param buf receives the declaration
	 * @param usingLogicType use "logic" instead of "wire"
	 * @param uniqueNames the names already declared
	 */
	public static void appendPortDeclaration(IRfPortElement p, String LINE_SEP, IRfScopeElement compilationUnity,
			boolean fixThis, StringBuilder buf, boolean usingLogicType, Set<String> uniqueNames)
	{
		if (p == null || buf == null)
			return;

		final String origName = p.getName();
		// A name already used by a signal or instance in the target scope is recorded but not
		// redeclared. Recording it stops a later port of the same name from being declared.
		if (compilationUnity != null)
		{
			// check if a signal is defined in the module corresponding to this port or if an instance is defined in the module with this name..
			if (compilationUnity.getSignalWithPrefix(origName, 1) != null || compilationUnity.getInstanceWithPrefix(origName, 1) != null)
			{
				uniqueNames.add(origName); // add the name to the unique names set anyway
				return; // then don't create signal declaration
			}
		}

		final String nameWithDecorations = getDecoratedName(p);

		// check if this is an element with the same name but without a decoration.. 
		// for example \a1 and a1 are the same thing, so only one of these should be used!
		if (uniqueNames.contains(nameWithDecorations))
			return;
		uniqueNames.add(nameWithDecorations);

		String multipleUnpackedDimensions = "";

		String packedDimension = getPackedRange(p);
		if (packedDimension == null)
			packedDimension = "";

		// RfPort ranges are used as they come. For other port elements the range is converted by
		// getPackedRange and then passed through the downto regex as well.
		if (p instanceof RfPort)
		{
			// With fixThis, the macro form replaces the packed range obtained above.
			if (fixThis)
			{
				packedDimension = ((RfPort) p).getPackedDimensionWithMacros();
				multipleUnpackedDimensions = ((RfPort) p).getUnpackedDimensionWithMacros();

			}
			else
			{
				multipleUnpackedDimensions = ((RfPort) p).getUnpackedDimension();
			}
		}
		else
		{
			if (!packedDimension.isEmpty())
				packedDimension = packedDimension.replaceFirst("(.*)(\\s*downto\\s*)(.*)", "[$1:$3]");
		}

		if (!packedDimension.isEmpty())
			packedDimension = packedDimension + " ";
		if (!multipleUnpackedDimensions.isEmpty())
			multipleUnpackedDimensions = " " + multipleUnpackedDimensions; // add space !!

		String signalDeclType = "";
		String signalDecl = usingLogicType ? "logic " : "wire ";

		String structAdditionalCode = "";

		if (p instanceof RfPort)
		{
			// List types are unwrapped to their base type, so an array of a struct still declares
			// the struct type.
			RfTypesResolver tr = RfTypesResolver.forProject(p.getEnclosingScope(), p.getRfProject(), 0);
			IRfNamedElement type = ((RfPort) p).getAssociatedType(tr);
			if (type instanceof RfComputedListType)
				type = ((RfComputedListType) type).getAssociatedBaseType(tr);

			if (type instanceof RfTypeAlias || type instanceof RfComputedStruct)
			{
				signalDecl = getSignalDeclType(signalDecl, type);
			}
			else if (type instanceof RfInterface)
			{
				// write interface type
				StringBuilder typeName = new StringBuilder("(");
				// For an interface, the connection list goes into typeName and the declarations of
				// its ports go into buf ahead of this line. Result, for example: "ifc
				// ${i}(\n.a(${a}),\n.b(${b})\n);".
				signalDecl = buildInterfaceConnections((RfInterface) type, typeName, LINE_SEP, compilationUnity, fixThis, buf, usingLogicType, uniqueNames);
				typeName.append(")");
				structAdditionalCode = typeName.toString();
			}
		}

		buf.append(signalDecl).append(packedDimension).append("${").append(nameWithDecorations).append("}").append(structAdditionalCode)
				.append(multipleUnpackedDimensions).append(";").append(LINE_SEP);
	}

	/**
	 * Print the port signal connections from an interface. 
	 * @param iface the interface
	 * @param buf receives the connections
	 * @param LINE_SEP the line separator
	 * @param compilationUnity the scope checked for existing signals and instances
	 * @param fixThis use the dimensions with macros
	 * @param portsDeclsBuf receives the signal declarations
	 * @param usingLogicType use "logic" instead of "wire"
	 * @param uniqueNames the names already declared
	 * @return the interface type followed by a space
	 */
	private static String buildInterfaceConnections(RfInterface iface, StringBuilder buf, String LINE_SEP,
			IRfScopeElement compilationUnity, boolean fixThis, StringBuilder portsDeclsBuf, boolean usingLogicType, Set<String> uniqueNames)
	{
		String signalDeclType = iface.getName() + " ";

		List<? extends IRfPortElement> localPorts = iface.getLocalPorts();
		if (localPorts == null || localPorts.isEmpty())
			return signalDeclType;

		// Connections after the first are separated by commas. For 2 ports the output is
		// ".a(${a}),", then ".b(${b})".
		buf.append(LINE_SEP);
		int index = 0;
		for (IRfPortElement rfPort : localPorts)
		{
			final String name = rfPort.getName();
			buf.append(".").append(name).append("(").append("${").append(name).append("}").append(")").append(++index < localPorts.size() ? "," : "").append(LINE_SEP);

			// also create necessary signal declaration inside module
			appendPortDeclaration(rfPort, LINE_SEP, compilationUnity, fixThis, portsDeclsBuf, usingLogicType, uniqueNames);
		}
		return signalDeclType;
	}

	/**
	 * Helper method. 
	 * @param signalDeclType the default declaration type
	 * @param type the associated type
	 * @return the declaration type
	 */
	private static String getSignalDeclType(String signalDeclType, IRfNamedElement type)
	{
		// Structs declare their alias name. Aliases keep their own name only when they stand for
		// an enum, struct or union; every other alias falls back to the wire/logic default.
		if (type instanceof RfComputedStruct)
			return ((RfComputedStruct) type).getAliasName() + " ";
		else
		{
			if (type instanceof RfTypeAlias)
			{
				DataType dataType = ((RfTypeAlias) type).getDataType();
				if (dataType == null)
					return signalDeclType;

				String typeName = dataType.getType();
				// This assumes getType() does not return null whenever getDataType() is non-null.
				if (typeName.startsWith("enum/") || typeName.startsWith("struct/") || typeName.startsWith("union/"))
				{
					return type.getName() + " ";
				}
			}
			return signalDeclType;
		}
	}

	/**
	 * Generate port declarations corresponding to a list of ports.
	 * @param source the ports
	 * @param LINE_SEP the line separator
	 * @param compilationUnity the scope checked for existing signals and instances
	 * @param fixThis use the dimensions with macros
	 * @param usingLogicType use "logic" instead of "wire"
	 * @param uniqueNames the names already declared
	 * @return the declarations
	 */
	public static String buildPortDeclarations(
			Collection<? extends IRfPortElement> source, String LINE_SEP, IRfScopeElement compilationUnity,
			boolean fixThis, boolean usingLogicType, Set<String> uniqueNames)
	{
		if (source == null || source.isEmpty())
			return "";

		final StringBuilder sb = new StringBuilder();
		for (IRfPortElement el : source)
		{
			appendPortDeclaration(el, LINE_SEP, compilationUnity, fixThis, sb, usingLogicType, uniqueNames);
		}
		return sb.toString();
	}

	/**
	 * Final method which renders a port name at the receiving end of declaration.
	 * @param p the element
	 * @return the rendered name
	 */
	public static String getDecoratedName(IRfNamedElement p)
	{
		// Escaped names get a leading backslash and a trailing space, because in Verilog an
		// escaped identifier ends at whitespace. Non-ANSI implicit port names have their first and
		// last characters removed and are never escaped, so they need at least two characters.
		boolean isEscaped = p.isEscaped();
		final String baseName = p.getName();
		if (p instanceof IRfPortElement && ((IRfPortElement) p).isNonANSIImplicitPort()) // for non-ANSI modules don't add escapes for implicit ports
			return baseName.substring(1, baseName.length() - 1);
		else
			return isEscaped ? "\\" + baseName + " " : baseName;
	}

	/**
	 * Generate port connections from source ports.
	 * @param addNamePortConnection use named port connections
	 * @param source the ports
	 * @param returnDeclWithoutPrecision no comma after the last port
	 * @param comment the comment
	 * @param indentation the indentation
	 * @param printRange print the range of each port
	 * @param LINE_SEP the line separator
	 * @param alphabeticallySorted sort the ports by name
	 * @param copyCommentFromModuleToTemplate copy the port comments
	 * @return the connections
	 */
	public static String buildPortConnections(boolean addNamePortConnection, final Collection<? extends IRfPortElement> source, boolean returnDeclWithoutPrecision, final String comment,
			String indentation, final boolean printRange, final String LINE_SEP, boolean alphabeticallySorted, boolean copyCommentFromModuleToTemplate)
	{
		final StringBuilder sb = new StringBuilder();
		if (source == null || source.isEmpty())
			return sb.toString();

		// The list is sorted as a copy, so the caller's collection order is left untouched.
		List<? extends IRfPortElement> portsList = new ArrayList<>(source);
		if (alphabeticallySorted)
			Collections.sort(portsList, new Comparator<Object>()
			{
				@Override
				public int compare(Object first, Object second)
				{
					if (first instanceof IRfPortElement && second instanceof IRfPortElement)
					{
						String p1 = VlogContentAssistUtilCommon.getDecoratedName((IRfNamedElement) first);
						String p2 = VlogContentAssistUtilCommon.getDecoratedName((IRfNamedElement) second);

						return p1.compareTo(p2);
					}
					return 0;
				}
			});

		if (comment != null)
			sb.append(LINE_SEP).append(indentation).append(comment);

		final int sourceSize = portsList.size();
		for (int index = 0; index < sourceSize; index++)
		{
			CommentBlock blk = null;

			final IRfPortElement el = portsList.get(index);
			if (copyCommentFromModuleToTemplate)
				blk = el.getCommentBlock();
			if (blk != null)
			{
				// add above comment
				String comm = blk.getAboveComment();
				if (comm != null && !comm.isEmpty())
				{
					// Splits the comment on CRLF, CR or LF, so each line becomes its own "//"
					// line.
					String[] comms = comm.split("(?:\\r\\n)|(?:[\\r\\n])");
					for (String c : comms)
						sb.append(LINE_SEP).append(indentation).append("// ").append(c);
				}
			}

			sb.append(LINE_SEP).append(indentation);

			// "$" is doubled in the literal port name so the template engine does not read it as a
			// variable marker. The ${...} variable name keeps the raw form.
			String nm = getDecoratedName((IRfNamedElement) el).replace("$", "$$");// avoid confusions between identifier first char and cursor emulation
			String fmt = getDecoratedName((IRfNamedElement) el);
			if (addNamePortConnection)
			{
				sb.append(".").append(nm).append("(${").append(fmt).append("}").append(printRange ? el.getRange() : "").append(")");
			}
			else
			{
				sb.append("${").append(fmt).append("}").append(printRange ? el.getRange() : "");
			}

			// A comma is added after every port unless this is the last port and
			// returnDeclWithoutPrecision is true.
			if (!returnDeclWithoutPrecision || index + 1 < sourceSize)
				sb.append(",");

			if (blk != null)
			{
				// add inline comment
				String comm = blk.getInlineComment();
				if (comm != null && !comm.isEmpty())
				{
					// The inline comment is placed after the comma, so the comma is not commented
					// out.
					sb.append(" //").append(comm);
				}
			}
		}

		return sb.toString();
	}

	/**
	* Create the template context for the given region.
	* @param document the document
	* @param prefixRegion the region
	* @return the template context
	*/
	public static TemplateContext createTemplateContext(IDocument document, IRegion prefixRegion)
	{
		return createTemplateContext(document, prefixRegion, false);
	}

	/**
	 * Create the {@link TemplateContext}.
	 * @param document the document
	 * @param prefixRegion the region
	 * @param fixThis passed on to the template context
	 * @return the template context
	 */
	public static TemplateContext createTemplateContext(IDocument document, IRegion prefixRegion, boolean fixThis)
	{
		// Every template context is given this fixed context type id. The template id itself is
		// not resolved against any registry here.
		final TemplateContextType contextType = new TemplateContextType("ro.evvono.vlogdt.templates.contextType.unknown", "dummy");
		return new DVTDocumentTemplateContext(contextType, document, prefixRegion.getOffset(), prefixRegion.getLength(), fixThis);
	}

	/**
	 * Two types of declaration can be given as input. The p is one and the packed declaration of the signal is the other.  
	 * For example, if one has the declaration <code>reg [3:0] r</code>, the return string here is [3:0] which is a packed 
	 * array declaration. It is different from declaration <code>reg [3:0] r[0:3]</code> where one has an unpacked array declaration too.
	 * @param p the RfPort object
	 * @return the range (a[12:4] => [12:4]
	 */
	private static String getPackedRange(IRfPortElement p)
	{
		// RfPort ranges are already bracketed and are returned unchanged. Ranges written with
		// to/downto are rewritten, for example "7 downto 0" becomes "[7:0]" and "0 to 3" becomes
		// "[0:3]".
		if (p instanceof RfPort)
			return p.getRange();

		StringBuilder range = new StringBuilder();
		String rangeValue = p.getRange();
		if (rangeValue == null)
			return null;

		int toIndex = rangeValue.toLowerCase().indexOf(TO_KEYWORD);
		// downto is checked first because "downto" contains "to". Matches are case-insensitive and
		// can occur inside identifiers.
		int downtoIndex = rangeValue.toLowerCase().indexOf(DOWNTO_KEYWORD);
		if (downtoIndex != -1)
		{
			range.append("[" + rangeValue.substring(0, downtoIndex).trim());
			range.append(":");
			range.append(rangeValue.substring(downtoIndex + DOWNTO_KEYWORD.length()).trim() + "]");
		}
		else if (toIndex != -1)
		{
			range.append("[" + rangeValue.substring(0, toIndex).trim());
			range.append(":");
			range.append(rangeValue.substring(toIndex + TO_KEYWORD.length()).trim() + "]");
		}
		else if (!rangeValue.isEmpty())
		{
			range.append("[" + rangeValue + "]"); // a single range element
		}
		return range.toString();
	}

	/**
	 * Return the line at a certain offset.
	 * @param document document
	 * @param offset offset
	 * @return line
	 */
	public static int getLineOfOffset(IDocument document, int offset)
	{
		try
		{
			// The result is a 1-based line number. Returns 0 if the offset is invalid.
			return document.getLineOfOffset(offset) + 1;
		}
		catch (BadLocationException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		return 0;
	}
}
