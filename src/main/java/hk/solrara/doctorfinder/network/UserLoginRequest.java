/*
 * Logs a user in with a form POST to Login.ashx and parses the reply into UserLoginResponse. The
 * constructor picks the host from the member type and reads the cipher key from the app's string
 * resources through the Context. loadDataFromNetwork encrypts the password with AES256Cipher,
 * sends the login, the encrypted password and the language, and parses the JSON.
 */
package hk.solrara.doctorfinder.network;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.GenericData;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import hk.solrara.doctorfinder.BuBuConfig;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.util.AES256Cipher;
import hk.solrara.doctorfinder.util.CredentialHelper;
import hk.solrara.doctorfinder.util.LocaleHelper;

public class UserLoginRequest extends GoogleHttpClientSpiceRequest<UserLoginResponse> {
	
	private String mUrl;
	private String mUsername;
	private String mPassword;
	private String mKey;
	private Context mContext;
	
	public UserLoginRequest(String username, String password, Context context) {
		super(UserLoginResponse.class);
		// Member type "1" selects haseURL + "Login.ashx", and any other value selects baseURL.
		mUrl = String.format("%sLogin.ashx", CredentialHelper.getMemberType().equals("1") ? BuBuConfig.haseURL : BuBuConfig.baseURL);
		mUsername = username;
		mPassword = password;
		mContext = context;
		// The key is read once, here, so the Context must be usable when the request is built.
		mKey = mContext.getString(R.string.aes256_key);
	}
	
	@Override
	public UserLoginResponse loadDataFromNetwork() throws Exception {
		AES256Cipher aes256 = new AES256Cipher();
		// The password is encrypted only when the request runs, and the plain value stays in
		// mPassword until then. An exception from encrypt ends the request as a failure.
		String encrypt = aes256.encrypt(mPassword, mKey);
		
		GenericData data = new GenericData();
		data.put("login", mUsername);
		// The server receives only the encrypted form of the password, under the pwd key.
		data.put("pwd", encrypt);
		
		data.put("lang", LocaleHelper.getApiLang());
		UrlEncodedContent content = new UrlEncodedContent(data);
		HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);
		request.setConnectTimeout(BuBuConfig.requestTimeout);
		request.setReadTimeout(BuBuConfig.requestTimeout);
		request.setParser(new JacksonFactory().createJsonObjectParser());
		
		return request.execute().parseAs(getResultType());
	}

}
