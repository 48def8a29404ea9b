/*
 * Receives the e-card reply: the JSON field MemberECardDetail is parsed into a MemberECardDetail
 * object, and the field is marked for ChildrenPersister.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

import hk.solrara.doctorfinder.model.MemberECardDetail;
import hk.solrara.doctorfinder.network.persistence.ChildrenPersister;

public class MemberECardDetailResponse extends BaseResponse{

	@Key
	@ChildrenPersister.PersistMePlease
	public MemberECardDetail MemberECardDetail;
	
}
