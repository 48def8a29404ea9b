/*
 * Asks the server whether a member number is registered. It sends a form-encoded POST and parses
 * the JSON reply into CheckRegisteredResponse.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.GenericData;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import hk.solrara.doctorfinder.BuBuConfig;
import hk.solrara.doctorfinder.util.CredentialHelper;
import hk.solrara.doctorfinder.util.LocaleHelper;

public class CheckRegisteredRequest extends
        GoogleHttpClientSpiceRequest<CheckRegisteredResponse> {

    private String mUrl;
    private GenericData mData;

    public CheckRegisteredRequest(String memberNo) {
        super(CheckRegisteredResponse.class);
        // The host prefix depends on member type: type "1" uses BuBuConfig.haseURL and any other
        // value uses BuBuConfig.baseURL, with the endpoint name appended.
        this.mUrl = String.format("%sMemberRegistered.ashx",
                CredentialHelper.getMemberType().equals("1")?BuBuConfig.haseURL : BuBuConfig.baseURL);
        this.mData = new GenericData();
        mData.put("memNo", memberNo);
    }


    @Override
    public CheckRegisteredResponse loadDataFromNetwork() throws Exception {
        // Language is added at execution rather than at construction, so it reflects the locale in
        // effect when the request actually runs.
        mData.put("lang", LocaleHelper.getApiLang());
        UrlEncodedContent content = new UrlEncodedContent(mData);
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);

        // Connecting and reading are both limited by the same configured timeout.
        request.setConnectTimeout(BuBuConfig.requestTimeout);
        request.setReadTimeout(BuBuConfig.requestTimeout);

        request.setParser(new JacksonFactory().createJsonObjectParser());
        return request.execute().parseAs(getResultType());
    }
}
