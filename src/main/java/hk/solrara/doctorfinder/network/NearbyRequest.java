/*
 * Asks NearDoctor.ashx for doctors near a position, sending the coordinates and a sort order as
 * form fields, and parses the reply into NearbyResponse. The constructor builds the URL and the
 * form. getSortByParam turns the numeric sort choice into the server's word. loadDataFromNetwork
 * adds the language and sends the POST.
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

public class NearbyRequest extends GoogleHttpClientSpiceRequest<NearbyResponse> {

	private final static String PATH = "NearDoctor.ashx"; 
	
	private String mUrl;
	private GenericData mData;

	public NearbyRequest(Params params) {
		super(NearbyResponse.class);
		// Builds the host plus PATH. For example, member type "1" gives haseURL +
		// "NearDoctor.ashx", and any other type gives baseURL + "NearDoctor.ashx".
		mUrl = String.format("%s%s", CredentialHelper.getMemberType().equals("1") ? BuBuConfig.haseURL : BuBuConfig.baseURL, PATH);
		mData = new GenericData();
		mData.put("authKey", params.authKey);
		mData.put("memNo", params.memberNumber);
		// Latitude is sent as xCoord and longitude as yCoord.
		mData.put("xCoord", params.latitude);
		mData.put("yCoord", params.longitude);
		mData.put("sortBy", getSortByParam(params.sorting));
	}
	
	/**
	 * Maps 0 to "distance", 1 to "specialtyAndDistance" and 2 to "districtAndDistance". A null
	 * value or any other number gives null.
	 */
	private String getSortByParam(Integer sorting){
		String sortby = null;
		if (sorting != null) {
			if (sorting == 0) {
				sortby = "distance";
			} else if (sorting == 1) {
				sortby = "specialtyAndDistance";
			} else if (sorting == 2) {
				sortby = "districtAndDistance";
			}
		}
		return sortby;
	}
	
	@Override
	public NearbyResponse loadDataFromNetwork() throws Exception {
		
		// The locale is read when the request runs, so a language change after construction is
		// still picked up.
		mData.put("lang", LocaleHelper.getApiLang());
		UrlEncodedContent content = new UrlEncodedContent(mData);
		HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(mUrl), content);
		request.setConnectTimeout(BuBuConfig.requestTimeout);
		request.setReadTimeout(BuBuConfig.requestTimeout);
		request.setParser(new JacksonFactory().createJsonObjectParser());
		
		return request.execute().parseAs(getResultType());
	}

	public static class Params {
		public String authKey;
		public String memberNumber;
		public String latitude;
		public String longitude;
		public Integer sorting;
	}
	
}
