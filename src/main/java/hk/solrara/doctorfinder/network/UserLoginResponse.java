/*
 * Receives the login reply: AuthKey is the key returned by the server, and Member is the logged-in
 * member's data, marked for ChildrenPersister.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.network.persistence.ChildrenPersister;

public class UserLoginResponse extends BaseResponse {
	
	/**
	 * Read from the JSON key AuthKey, with the exact field spelling.
	 */
	@Key
	public String AuthKey;

	@Key
	@ChildrenPersister.PersistMePlease
	public Member Member;

	public Member getMember() {
		return Member;
	}

	public void setMember(Member member) {
		Member = member;
	}

}
