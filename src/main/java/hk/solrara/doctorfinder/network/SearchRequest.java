/*
 * Runs a provider search as a form POST to FindProvider.ashx and parses the reply into
 * SearchResponse. The constructor copies the search criteria from Params into a GenericData form
 * once. loadDataFromNetwork then adds the language, applies BuBuConfig.requestTimeout to both
 * connect and read, and parses the JSON with Jackson.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.GenericData;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import hk.solrara.doctorfinder.BuBuConfig;
import hk.solrara.doctorfinder.util.CredentialHelper;
import hk.solrara.doctorfinder.util.LocaleHelper;

public class SearchRequest extends GoogleHttpClientSpiceRequest<SearchResponse> {
	
	private String mUrl;
	private GenericData mData;
	private String mLanguage;
	
	public SearchRequest(Params params) {
		super(SearchResponse.class);
		// Member type "1" sends the search to haseURL + "FindProvider.ashx". Any other type sends
		// it to baseURL. A null member type throws a NullPointerException here.
		mUrl = String.format("%sFindProvider.ashx", CredentialHelper.getMemberType().equals("1") ? BuBuConfig.haseURL : BuBuConfig.baseURL);
		mData = new GenericData();
		mData.put("authKey", params.authKey);
		mData.put("memNo", params.memberNumber);
		mData.put("freetext", params.freetext);
		mData.put("name", params.name);
		// Page size is always sent as 20; params.pageSize is not used.
		mData.put("pageNo", params.pageNumber);
		mData.put("pageSize", 20);
		mData.put("serviceType", params.serviceType);
		mData.put("specialty", params.specialty);
		mData.put("district", params.district);
		mData.put("area", params.area);
		mData.put("isNightShift", params.isNightShift);
		mData.put("sortBy", params.sortBy);
		
		// dMemNo is added only for a non-null, non-empty value. For example, "" leaves the key out
		// of the form, and "A123" sends dMemNo=A123.
		if(params.dependentsMemberNumber != null && !params.dependentsMemberNumber.isEmpty()){
			mData.put("dMemNo", params.dependentsMemberNumber);
		}
		
	}

	@Override
	public SearchResponse loadDataFromNetwork() throws Exception {
		
		// Each call writes the language again under the same key, so a retried request carries the
		// current locale.
		mData.put("lang", LocaleHelper.getApiLang());
		UrlEncodedContent content = new UrlEncodedContent(mData);
		HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);
		request.setConnectTimeout(BuBuConfig.requestTimeout);
		request.setReadTimeout(BuBuConfig.requestTimeout);
		request.setParser(new JacksonFactory().createJsonObjectParser());
		// execute() throws on a failed connection or timeout, and RoboSpice reports that exception
		// as a request failure.
		HttpResponse response = request.execute();
		return response.parseAs(getResultType());
	}
	
	/**
	 * The search criteria given by the caller. Strings are copied into the form by reference when
	 * the request is built.
	 */
	public static class Params {
		public String authKey;
		public String memberNumber;
		public String freetext;
		public String name;
		/**
		 * Sent unchanged, so a null page number reaches the form as null.
		 */
		public Integer pageNumber;
		public Integer pageSize;
		public String serviceType;
		public String specialty;
		public String district;
		public String area;
		public String building;
		public String phone;
		public String isNightShift;
		public String sortBy;
		public String sortDir;
		public String dependentsMemberNumber;
	}
}
