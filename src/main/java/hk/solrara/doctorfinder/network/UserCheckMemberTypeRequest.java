/*
 * Asks CheckMemberType.ashx which member type belongs to a login name, and parses the reply into
 * UserCheckMemberTypeResponse. The constructor stores only the URL and the username.
 * loadDataFromNetwork builds the form with the login and language and then sends the POST.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.GenericData;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import hk.solrara.doctorfinder.BuBuConfig;
import hk.solrara.doctorfinder.util.LocaleHelper;

public class UserCheckMemberTypeRequest extends GoogleHttpClientSpiceRequest<UserCheckMemberTypeResponse> {
	
	private String mUrl;
	private String mUsername;

	public UserCheckMemberTypeRequest(String username) {
		super(UserCheckMemberTypeResponse.class);
		// Always uses BuBuConfig.baseURL, whatever CredentialHelper holds.
		mUrl = String.format("%sCheckMemberType.ashx", BuBuConfig.baseURL);
		mUsername = username;
	}
	
	@Override
	public UserCheckMemberTypeResponse loadDataFromNetwork() throws Exception {
		// The form is built fresh on each run, so nothing is carried over between executions.
		GenericData data = new GenericData();
		data.put("login", mUsername);
		data.put("lang", LocaleHelper.getApiLang());
		UrlEncodedContent content = new UrlEncodedContent(data);
		HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);
		// No connect or read timeout is set on this request, unlike the other requests in this
		// package.
		request.setParser(new JacksonFactory().createJsonObjectParser());
		return request.execute().parseAs(getResultType());
	}

}
