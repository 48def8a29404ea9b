/*
 * Sends an e-card lookup as a form POST to GetECardInfo.ashx and parses the JSON reply into
 * MemberECardDetailResponse. The constructor fixes the URL and copies the Params values into the
 * form. RoboSpice later calls loadDataFromNetwork, which adds the language, sets timeouts and the
 * JSON parser, and runs the call.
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

public class MemberECardDetailRequest extends	GoogleHttpClientSpiceRequest<MemberECardDetailResponse> {

	private String mUrl;
	private GenericData mData;
	
	public MemberECardDetailRequest(Params params) {
		super(MemberECardDetailResponse.class);
		// The member type picks the host. For example, "1" gives BuBuConfig.haseURL +
		// "GetECardInfo.ashx", and any other value gives baseURL. getMemberType() must not return
		// null here, or equals throws a NullPointerException.
		mUrl = String.format("%sGetECardInfo.ashx", CredentialHelper.getMemberType().equals("1") ? BuBuConfig.haseURL : BuBuConfig.baseURL);
		mData = new GenericData();
		mData.put("authKey", params.authKey);
		mData.put("memNo", params.memberNumber);
		mData.put("resolutionType", params.resolutionType);
	}

	@Override
	public MemberECardDetailResponse loadDataFromNetwork() throws Exception {
		
		// The language is added at send time, not in the constructor, so the form carries the
		// locale that is current when the request runs.
		mData.put("lang", LocaleHelper.getApiLang());
		UrlEncodedContent content = new UrlEncodedContent(mData);
		HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);
		request.setConnectTimeout(BuBuConfig.requestTimeout);
		request.setReadTimeout(BuBuConfig.requestTimeout);
		request.setParser(new JacksonFactory().createJsonObjectParser());
		
		// The Jackson parser maps the JSON body onto the @Key fields of the result class passed to
		// super.
		return request.execute().parseAs(getResultType());
	}

	/**
	 * Each value is copied into the form in the constructor, so changing a Params object
	 * afterwards does not affect a request already built.
	 */
	public static class Params {
		public String authKey;
		public String memberNumber;
		public String resolutionType;
	}
	
}
