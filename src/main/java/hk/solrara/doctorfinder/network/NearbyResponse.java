/*
 * Receives the nearby-search reply: the Providers collection is marked for ChildrenPersister, and
 * TotalRecord holds the count reported by the server.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.persistence.ChildrenPersister;

import java.util.Collection;

public class NearbyResponse extends BaseResponse {
	
	@Key
	@ChildrenPersister.PersistUsPlease
	public Collection<Provider> Providers;

	/**
	 * This is a primitive int, so it stays 0 when the JSON has no TotalRecord key.
	 */
	@Key
	public int TotalRecord;

	public Collection<Provider> getProviders() {
		return Providers;
	}

	public void setProviders(Collection<Provider> providers) {
		Providers = providers;
	}

}
