package ro.evvono.dvt.model.reflection.semantic.extension;

public interface IDataType {

										/**
										 * Neutral defaults: offset -1, no param holder, no net
										 * type, sign 0. Implementors override only what they
										 * carry.
										 */
										default int getOffset() {return -1;}
										default boolean isEscaped() {return false;}
										default IHidHolder getParamValuesHolder() {return null;}
										default String getNetType() {return null;}
										default boolean hasImplicitType() {return false;}
										default boolean hasPackedDimension() {return false;};
										default byte getSign() {return 0;};
										default boolean isVirtualInterface(){return false;};										
							}
