/*
 * Receives the server's member detail reply: the JSON field MemberDetail is parsed into a
 * MemberDetail object, which has a plain getter and setter.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

import hk.solrara.doctorfinder.model.MemberDetail;
import hk.solrara.doctorfinder.network.persistence.ChildrenPersister;

public class MemberDetailResponse extends BaseResponse{
	
	@Key
	@ChildrenPersister.PersistMePlease
	public MemberDetail MemberDetail;

	public MemberDetail getMemberDetail() {
		return MemberDetail;
	}

	public void setMemberDetail(MemberDetail memberDetail) {
		MemberDetail = memberDetail;
	}
}
