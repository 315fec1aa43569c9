package ro.evvono.edt.base.model.reflection.regbitfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import antlr.MismatchedTokenException;
import antlr.RecognitionException;
import antlr.collections.AST;

import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.edt.base.model.reflection.RfWalker;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;

/**
 * Walks the extend statement of a vr_ad register (extend NAME vr_ad_reg { ... }) and completes the
 * bitfields computed from the register's fields with what the register field declarations say:
 * reg_fld name : type : access : reset [: cov ...]. Bitfields named by no reg_fld keep their values.
 */
public class RegBitfieldsWalker implements RfWalkerTokenTypes
{
	/** Macro that declares a register field. */
	private static final String REG_FLD = "reg_fld";

	/**
	 * Bitfields are changed in place through this map and looked up by the name a reg_fld
	 * declares.
	 */
	private final Map<String, BitField> bitfields;

	public RegBitfieldsWalker(Map<String, BitField> bitfields)
	{
		this.bitfields = bitfields;
	}

	/**
	 * extend_struct_statement: EXTEND_STRUCT_TYPE, then the member block.
	 */
	public void extend_struct_statement(AST node) throws RecognitionException
	{
		match(node, EXTEND_STRUCT_STATEMENT);
		AST type = node.getFirstChild();
		match(type, EXTEND_STRUCT_TYPE);
		AST block = type.getNextSibling();
		match(block, STRUCT_MEMBER_BLOCK);
		struct_member_block(block);
	}

	/**
	 * A reg_fld call names its bitfield; other user-defined members are walked through the members
	 * they expand to.
	 */
	private void struct_member_block(AST block)
	{
		for (AST member = block.getFirstChild(); member != null; member = member.getNextSibling())
		{
			if (member.getType() != USER_DEFINED_STRUCT_MEMBER)
			{
				continue;
			}
			if (!reg_fld(member.getText()))
			{
				for (AST child = member.getFirstChild(); child != null; child = child.getNextSibling())
				{
					if (child.getType() == STRUCT_MEMBER_BLOCK)
					{
						struct_member_block(child);
					}
				}
			}
		}
	}

	/**
	 * Reads "reg_fld name : type : access : reset ..." and sets access and reset of the bitfield
	 * called name. Returns false when the text is not a reg_fld call.
	 */
	private boolean reg_fld(String callText)
	{
		if (callText == null)
		{
			return false;
		}
		List<String> parts = splitTopLevel(callText.trim());
		// splitTopLevel always returns at least one part. The head must be exactly two words,
		// "reg_fld" and a name; anything else is not a reg_fld call.
		String[] head = parts.get(0).trim().split("\\s+");
		if (head.length != 2 || !head[0].equals(REG_FLD))
		{
			return false;
		}
		BitField bitField = bitfields.get(head[1]);
		if (bitField == null)
		{
			// A reg_fld whose name has no bitfield still counts as a reg_fld call, so its
			// expansion is not walked.
			return true;
		}
		// The parts are head, type, access and reset. For example, "reg_fld data : uint(bits:8) :
		// RW : 0;" gives access "RW" and reset "0". A shorter declaration leaves the missing
		// values as they were.
		if (parts.size() > 2)
		{
			bitField.setAccess(parts.get(2).trim());
		}
		if (parts.size() > 3)
		{
			bitField.setReset(parts.get(3).trim());
		}
		return true;
	}

	/**
	 * Splits at the ':' outside parentheses (uint(bits:8) stays one part), without a trailing ';'.
	 */
	private static List<String> splitTopLevel(String text)
	{
		// Only one trailing ';' is dropped. The caller trims first so that trailing blanks do not
		// hide it.
		if (text.endsWith(";"))
		{
			text = text.substring(0, text.length() - 1);
		}
		List<String> parts = new ArrayList<>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '(' || c == '[')
			{
				depth++;
			}
			else if (c == ')' || c == ']')
			{
				depth--;
			}
			else if (c == ':' && depth == 0)
			{
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}

	private static void match(AST node, int type) throws MismatchedTokenException
	{
		if (node == null || node.getType() != type)
		{
			// A missing node fails the same way as a node of the wrong type.
			throw new MismatchedTokenException(RfWalker._tokenNames, node, type, false);
		}
	}
}
