/*
 * Submits a forgotten-password request as a form-encoded POST built from fields supplied by the
 * caller. The reply may carry the registered email.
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

public class ForgotPasswordRequest extends
        GoogleHttpClientSpiceRequest<ForgotPasswordResponse> {

    private String mUrl;
    private GenericData mData;

    public ForgotPasswordRequest(GenericData data) {
        super(ForgotPasswordResponse.class);
        this.mUrl = String.format("%sForgetPwd.ashx",
                CredentialHelper.getMemberType().equals("1")?BuBuConfig.haseURL : BuBuConfig.baseURL);
        // The caller's GenericData is kept by reference, so the lang entry added at execution also
        // appears in the caller's map.
        this.mData = data;
    }


    @Override
    public ForgotPasswordResponse loadDataFromNetwork() throws Exception {
        mData.put("lang", LocaleHelper.getApiLang());
        // Everything in the map, including lang, is URL-encoded into the POST body, and the JSON
        // reply is parsed into ForgotPasswordResponse.
        UrlEncodedContent content = new UrlEncodedContent(mData);
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);

        request.setConnectTimeout(BuBuConfig.requestTimeout);
        request.setReadTimeout(BuBuConfig.requestTimeout);

        request.setParser(new JacksonFactory().createJsonObjectParser());
        return request.execute().parseAs(getResultType());
    }
}
