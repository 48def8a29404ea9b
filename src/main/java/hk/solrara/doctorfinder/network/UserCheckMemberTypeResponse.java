/*
 * Returns the MemberType string that the server reports for a login name.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

public class UserCheckMemberTypeResponse extends BaseResponse {
	
	@Key
	public String MemberType;

}
