/*
 * Reads the server's clock with a GET that has no parameters. The JSON reply is parsed into
 * GetServerTimeResponse, which holds the day of week and the time.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.jackson.JacksonFactory;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import hk.solrara.doctorfinder.BuBuConfig;
import hk.solrara.doctorfinder.util.CredentialHelper;

public class GetServerTimeRequest extends
        GoogleHttpClientSpiceRequest<GetServerTimeResponse> {

    GenericUrl mUrl;

    public GetServerTimeRequest() {
        super(GetServerTimeResponse.class);
        // The host prefix follows member type: "1" means haseURL and anything else means baseURL.
        String baseUrl = CredentialHelper.getMemberType().equals("1")?BuBuConfig.haseURL : BuBuConfig.baseURL;
        String lastUrl = "GetServerTime.ashx";
        this.mUrl = new GenericUrl(String.format("%s%s", baseUrl, lastUrl));
    }

    @Override
    public GetServerTimeResponse loadDataFromNetwork() throws Exception {
        // Unlike the other requests, no lang parameter is added, so the URL is sent exactly as
        // built in the constructor.
        HttpRequest request = getHttpRequestFactory().buildGetRequest(mUrl);
        request.setConnectTimeout(BuBuConfig.requestTimeout);
        request.setReadTimeout(BuBuConfig.requestTimeout);

        request.setParser(new JacksonFactory().createJsonObjectParser());
        return request.execute().parseAs(getResultType());
    }
}
