/*
 * Receives the registration reply: the AuthKey string and the registered Member, which is marked
 * for ChildrenPersister.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.network.persistence.ChildrenPersister;

public class UserRegistrationResponse extends BaseResponse {
	
	@Key
	public String AuthKey;

	/**
	 * Left null when the JSON has no Member key.
	 */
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
