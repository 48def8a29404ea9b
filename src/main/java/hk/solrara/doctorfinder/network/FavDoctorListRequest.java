/*
 * Fetches the member's favourite doctors with a GET whose parameters travel in the query string.
 * The JSON reply is parsed into FavDoctorListResponse.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.jackson.JacksonFactory;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import hk.solrara.doctorfinder.BuBuConfig;
import hk.solrara.doctorfinder.util.CredentialHelper;
import hk.solrara.doctorfinder.util.LocaleHelper;

public class FavDoctorListRequest extends
        GoogleHttpClientSpiceRequest<FavDoctorListResponse> {

    GenericUrl mUrl;

    public FavDoctorListRequest(String authKey, String memberNo) {
        super(FavDoctorListResponse.class);
        String baseUrl = CredentialHelper.getMemberType().equals("1")?BuBuConfig.haseURL : BuBuConfig.baseURL;
        String lastUrl = "GetFavDoctors.ashx";
        this.mUrl = new GenericUrl(String.format("%s%s", baseUrl, lastUrl));
        // GenericUrl entries become query parameters, so the member number and auth key appear in
        // the URL rather than in a body.
        mUrl.put("memNo", memberNo);
        mUrl.put("authKey", authKey);
    }

    @Override
    public FavDoctorListResponse loadDataFromNetwork() throws Exception {
        // Because GenericUrl is keyed by name, putting lang again on a second run replaces the
        // earlier value instead of adding a duplicate parameter.
        mUrl.put("lang", LocaleHelper.getApiLang());
        HttpRequest request = getHttpRequestFactory().buildGetRequest(mUrl);
        request.setConnectTimeout(BuBuConfig.requestTimeout);
        request.setReadTimeout(BuBuConfig.requestTimeout);

        request.setParser(new JacksonFactory().createJsonObjectParser());
        return request.execute().parseAs(getResultType());
    }
}
