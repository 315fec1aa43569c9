/*
 * Holds a list of Connector objects under the key connectors, with no constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.Connector;

public class GetPredefinedConnectorsResponse {

    @SerializedName("connectors")
    public List<Connector> connectors;

}
