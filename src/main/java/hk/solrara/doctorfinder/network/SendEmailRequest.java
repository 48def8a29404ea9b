/*
 * Asks the server to send an email through a form POST to SendEmail.ashx. The sender, recipients,
 * subject, body and contact details come from Params. The reply is parsed into SendEmailResponse,
 * which adds no fields of its own. The constructor builds the URL and the form, and
 * loadDataFromNetwork adds the language and sends it.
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

public class SendEmailRequest extends GoogleHttpClientSpiceRequest<SendEmailResponse> {

	private String mUrl;
	private GenericData mData;

	public SendEmailRequest(Params params) {
		super(SendEmailResponse.class);
		// The host follows the member type: "1" selects haseURL and any other value selects
		// baseURL. The member type is read once, when the request is built.
		mUrl = String.format("%sSendEmail.ashx", CredentialHelper.getMemberType().equals("1") ? BuBuConfig.haseURL : BuBuConfig.baseURL);
		mData = new GenericData();
		// Each Params value is put under its own form key. Null values are passed to the form
		// unchanged.
		mData.put("authKey", params.authKey);
		mData.put("memNo", params.memberNumber);
		mData.put("from", params.from);
		mData.put("to", params.to);
		mData.put("bcc", params.bcc);
		mData.put("cc", params.cc);
		mData.put("subject", params.subject);
		mData.put("content", params.content);
		mData.put("name", params.name);
		mData.put("email", params.email);
		mData.put("phone", params.phone);
	}

	@Override
	public SendEmailResponse loadDataFromNetwork() throws Exception {
		
		// The language is set just before sending, so it reflects the locale at the moment the
		// request runs, not at construction.
		mData.put("lang", LocaleHelper.getApiLang());
		UrlEncodedContent content = new UrlEncodedContent(mData);
		HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);
		request.setConnectTimeout(BuBuConfig.requestTimeout);
		request.setReadTimeout(BuBuConfig.requestTimeout);
		request.setParser(new JacksonFactory().createJsonObjectParser());
		
		// Connect and read timeouts share the single BuBuConfig.requestTimeout value.
		return request.execute().parseAs(getResultType());
	}

	public static class Params {
		public String authKey;
		public String memberNumber;
		public String from;
		public String to;
		public String bcc;
		public String cc;
		public String subject;
		public String content;
		public String name;
		public String email;
		public String phone;
	}
	
}
