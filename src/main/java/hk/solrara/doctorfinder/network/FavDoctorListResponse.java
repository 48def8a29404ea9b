/*
 * Reply listing favourite doctors; the Providers collection is parsed from the JSON key of the
 * same name.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.persistence.ChildrenPersister;

import java.util.Collection;

public class FavDoctorListResponse extends BaseResponse {

    /**
     * The extra annotation marks this collection for ChildrenPersister.
     */
    @ChildrenPersister.PersistUsPlease
    @Key
    public Collection<Provider> Providers;

    public Collection<Provider> getProviders() {
        return Providers;
    }

    public void setProviders(Collection<Provider> providers) {
        Providers = providers;
    }
}
