/*
 * Gives every data-type property a neutral default (offset -1, flags false, holder and net type
 * null, sign 0), so implementers override only what they hold.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public interface IDataType {

	default int getOffset()
	{
		return -1;
	}

	default boolean isEscaped()
	{
		return false;
	}

	default IHidHolder getParamValuesHolder()
	{
		return null;
	}

	default String getNetType()
	{
		return null;
	}

	default boolean hasImplicitType()
	{
		return false;
	}
	
	default boolean hasPackedDimension()
	{
		return false;
	}

	default byte getSign()
	{
		return 0;
	}

	default boolean isVirtualInterface()
	{
		return false;
	}
}
