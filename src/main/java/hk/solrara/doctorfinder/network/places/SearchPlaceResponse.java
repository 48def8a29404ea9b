/*
 * Holds the Places nearby-search reply mapped by @Key field names, and turns the text status into
 * one of the STATUS_ integer codes.
 */
package hk.solrara.doctorfinder.network.places;

import com.google.api.client.util.Key;

import hk.solrara.doctorfinder.model.places.Place;

import java.util.HashMap;

public class SearchPlaceResponse {

    public static final String MSG_STATUS_OK = "OK";
    public static final String MSG_STATUS_ZERO_RESULTS = "ZERO_RESULTS";
    public static final String MSG_STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    public static final String MSG_STATUS_REQUEST_DENIED = "REQUEST_DENIED";
    public static final String MSG_STATUS_INVALID_REQUEST = "INVALID_REQUEST";

    public static final int STATUS_OK = 0;
    public static final int STATUS_ZERO_RESULTS = 1;
    public static final int STATUS_OVER_QUERY_LIMIT = 2;
    public static final int STATUS_REQUEST_DENIED = 3;
    public static final int STATUS_INVALID_REQUEST = 4;

    /**
     * Field names match the JSON keys exactly, which is why they use underscores.
     */
    @Key
    public String[] html_attributions;

    @Key
    public String status;

    @Key
    public Place[] results;

    /**
     * Built on the first getStatus call, mapping each MSG_STATUS_ text to its STATUS_ code.
     */
    HashMap<String, Integer> mStatus;

    /**
     * Returns null when status is null or not one of the five known texts; for example
     * "OVER_QUERY_LIMIT" gives 2.
     */
    public Integer getStatus() {

        if (mStatus == null) {
            mStatus = new HashMap<String, Integer>();
            mStatus.put(MSG_STATUS_OK, STATUS_OK);
            mStatus.put(MSG_STATUS_ZERO_RESULTS, STATUS_ZERO_RESULTS);
            mStatus.put(MSG_STATUS_OVER_QUERY_LIMIT, STATUS_OVER_QUERY_LIMIT);
            mStatus.put(MSG_STATUS_REQUEST_DENIED, STATUS_REQUEST_DENIED);
            mStatus.put(MSG_STATUS_INVALID_REQUEST, STATUS_INVALID_REQUEST);
        }
        return mStatus.get(status);
    }
}
