/*
 * Exposes the Member and Provider tables through RoboSpice's ORMLite content provider, opening the
 * same database by name and version as SpiceService.
 */
package hk.solrara.doctorfinder.provider;

import com.octo.android.robospice.persistence.ormlite.RoboSpiceContentProvider;

import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.SpiceService;

import java.util.Arrays;
import java.util.List;

public class BuBuContentProvider extends RoboSpiceContentProvider {

    @Override
    public List<Class<?>> getExposedClasses() {
        // Only these two classes are reachable through the provider.
        return Arrays.asList(Member.class, Provider.class);
    }

    @Override
    public String getDatabaseName() {
        return SpiceService.DATABASE_NAME;
    }

    @Override
    public int getDatabaseVersion() {
        // Raise DATABASE_VERSION whenever the exposed classes' schema changes.
        return SpiceService.DATABASE_VERSION;
    }
}
