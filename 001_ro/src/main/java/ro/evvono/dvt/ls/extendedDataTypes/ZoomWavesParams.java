/*
 * Holds a zoom request for a wave viewer, read from JSON by Gson under the keys id, amount and x,
 * and hands its id to code that takes IWaveViewerParams.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class ZoomWavesParams implements IWaveViewerParams {

	@SerializedName("id")
	private String identifier;
	@SerializedName("amount")
	private int amount;
	/**
	 * The JSON key is the short name x, so a client must send x, not zoomFactor.
	 */
	@SerializedName("x")
	private double zoomFactor;

	public ZoomWavesParams(String identifier, int amount, double zoomFactor) {
		super();
		this.identifier = identifier;
		this.amount = amount;
		this.zoomFactor = zoomFactor;
	}

	public int getAmount() {
		return amount;
	}

	public double getZoomFactor() {
		return zoomFactor;
	}

	@Override
	public String getEditorId() {
		return identifier;
	}
}
