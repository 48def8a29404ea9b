/*
 * Builds a nearby-search query for the Places service around a fixed point in Hong Kong and parses
 * the JSON reply into a SearchPlaceResponse. The constructor fills all query parameters on mUrl.
 * loadDataFromNetwork, run by RoboSpice, then sends it as a GET with the configured timeouts.
 */
package hk.solrara.doctorfinder.network.places;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.jackson.JacksonFactory;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import hk.solrara.doctorfinder.BuBuConfig;

import java.util.Locale;

public class SearchPlaceRequest extends GoogleHttpClientSpiceRequest<SearchPlaceResponse> {

    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
    public final static Float HONG_KONG_LAT = 22.396427f;
    public final static Float HONG_KONG_LNG = 114.109500f;
    /**
     * Formatted once at class load as "lat,lng" with six decimals each, with a decimal point
     * whatever the default locale.
     */
    private static final String HONG_KONG_LAT_LNG = String.format(Locale.US, "%.6f,%.6f", HONG_KONG_LAT, HONG_KONG_LNG);
    /**
     * Search radius passed as the radius parameter; the Places API reads it in metres, so this
     * covers 30 km around the centre.
     */
    private static final Integer HONG_KONG_RADIUS = 30000;

    /**
     * Instance field, so each request gets its own URL and query parameters.
     */
    GenericUrl mUrl = new GenericUrl(BuBuConfig.placeSearchURL);

    public SearchPlaceRequest(String address, String placeApiKey) {
        super(SearchPlaceResponse.class);
        mUrl.put("key", placeApiKey);
        mUrl.put("location", HONG_KONG_LAT_LNG);
        mUrl.put("radius", HONG_KONG_RADIUS);
        mUrl.put("sensor", false);
        mUrl.put("keyword", address);
        // getQueryLanguage always gives "en", so results come back in English whatever the app
        // locale.
        mUrl.put("language", getQueryLanguage());
    }

    private String getQueryLanguage() {
        return "en";
    }

    @Override
    public SearchPlaceResponse loadDataFromNetwork() throws Exception {
        HttpRequest request = getHttpRequestFactory().buildGetRequest(mUrl);

        request.setConnectTimeout(BuBuConfig.requestTimeout);
        request.setReadTimeout(BuBuConfig.requestTimeout);
        // parseAs needs this parser to map the JSON reply onto SearchPlaceResponse's @Key fields.
        request.setParser(new JacksonFactory().createJsonObjectParser());

        HttpResponse response = request.execute();

        return response.parseAs(getResultType());
    }
}
