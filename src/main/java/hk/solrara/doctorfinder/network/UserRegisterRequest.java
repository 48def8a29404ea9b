/*
 * Registers a user for the first time with a form POST to FirstTimeReg.ashx, sending whatever
 * fields the caller put into the GenericData. The reply is parsed into UserRegistrationResponse.
 * loadDataFromNetwork adds the language and applies the shared timeout before sending.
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

public class UserRegisterRequest extends GoogleHttpClientSpiceRequest<UserRegistrationResponse> {
	
	private String mUrl;
	private GenericData mData;
	
	/**
	 * The caller's GenericData is stored as is, not copied. Any change the caller makes before the
	 * request runs is therefore sent.
	 */
	public UserRegisterRequest(GenericData data) {
		super(UserRegistrationResponse.class);
		// Member type "1" gives haseURL + "FirstTimeReg.ashx", and any other value gives baseURL.
		mUrl = String.format("%sFirstTimeReg.ashx", CredentialHelper.getMemberType().equals("1") ? BuBuConfig.haseURL : BuBuConfig.baseURL);
		mData = data;
	}

	@Override
	public UserRegistrationResponse loadDataFromNetwork() throws Exception {
		
		// This writes "lang" into the caller's own GenericData, replacing any value the caller put
		// there.
		mData.put("lang", LocaleHelper.getApiLang());
		UrlEncodedContent content = new UrlEncodedContent(mData);
		HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);
		request.setConnectTimeout(BuBuConfig.requestTimeout);
		request.setReadTimeout(BuBuConfig.requestTimeout);
		request.setParser(new JacksonFactory().createJsonObjectParser());
		
		return request.execute().parseAs(getResultType());
	}

}
