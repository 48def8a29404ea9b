package hk.solrara.doctorfinder.provider;

import com.octo.android.robospice.persistence.ormlite.RoboSpiceContentProvider;

import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.model.Provider;

import java.util.Arrays;
import java.util.List;

/**
 * Exposes the Member and Provider tables of the ORMLite database through RoboSpice.
 */
public class BuBuContentProvider extends RoboSpiceContentProvider {

    @Override
    public List<Class<?>> getExposedClasses() {
        return Arrays.asList(Member.class, Provider.class);
    }

    @Override
    public String getDatabaseName() {
        return "bubu.db";
    }

    @Override
    public int getDatabaseVersion() {
        // Raise this whenever the exposed classes' schema changes.
        return 11;
    }
}
