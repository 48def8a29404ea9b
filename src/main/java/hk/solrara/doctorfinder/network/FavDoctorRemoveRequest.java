/*
 * Removes a doctor from the member's favourites. It sends the same form fields as the add request,
 * but to the RemoveFavDoctor endpoint, and parses the JSON reply into FavDoctorRemoveResponse.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.GenericData;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import hk.solrara.doctorfinder.BuBuConfig;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.util.CredentialHelper;
import hk.solrara.doctorfinder.util.LocaleHelper;

public class FavDoctorRemoveRequest extends GoogleHttpClientSpiceRequest<FavDoctorRemoveResponse> {

    private String mUrl;
    private GenericData mData;

    public FavDoctorRemoveRequest(String memberNo, String authKey, Provider provider) {
        super(FavDoctorRemoveResponse.class);
        // Member type "1" selects haseURL as the host prefix and any other type selects baseURL.
        this.mUrl = String.format("%sRemoveFavDoctor.ashx",
                CredentialHelper.getMemberType().equals("1")?BuBuConfig.haseURL : BuBuConfig.baseURL);
        this.mData = new GenericData();
        mData.put("memNo", memberNo);
        mData.put("authKey", authKey);
        // The doctor's fields are copied into the form when the request is built, so the Provider
        // must be non-null and later reassignments on it do not reach the server.
        mData.put("pid", provider.PhysiciansId);
        mData.put("firstName", provider.FirstNameKey);
        mData.put("lastName", provider.LastNameKey);
        mData.put("specialty", provider.SpecialtiesKey);
        mData.put("phone", provider.Phone);
    }


    @Override
    public FavDoctorRemoveResponse loadDataFromNetwork() throws Exception {
        // lang is filled in only at execution time; the form is then encoded and sent as the POST
        // body.
        mData.put("lang", LocaleHelper.getApiLang());
        UrlEncodedContent content = new UrlEncodedContent(mData);
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);

        request.setConnectTimeout(BuBuConfig.requestTimeout);
        request.setReadTimeout(BuBuConfig.requestTimeout);

        request.setParser(new JacksonFactory().createJsonObjectParser());
        return request.execute().parseAs(getResultType());
    }
}
