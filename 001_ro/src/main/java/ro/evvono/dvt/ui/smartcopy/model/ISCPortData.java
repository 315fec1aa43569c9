package ro.evvono.dvt.ui.smartcopy.model;

/**
 * The data of a Verilog port: type, net type, sign and dimensions.
 */
public interface ISCPortData extends ISCObject {

	public String getType();

	public String getNetType();

	/**
	 * In Verilog packed dimensions come before the name and unpacked ones after it.
	 */
	public String getPackedDimension();

	public String getUnpackedDimension();

	public String getSign();

	public boolean hasPackedDimension();

	public boolean hasUnpackedDimension();

	public boolean hasSign();
}
