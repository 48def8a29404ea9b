/*
 * Builds a ChildrenPersister for each class it is asked about, all sharing the one CacheManager
 * passed in, so their child saves go through that manager.
 */
package hk.solrara.doctorfinder.network.persistence;

import android.app.Application;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.ObjectPersisterFactory;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

import java.util.List;

public class ChildrenPersisterFactory extends ObjectPersisterFactory {

    private CacheManager cacheManager;

    public ChildrenPersisterFactory(Application application, CacheManager cacheManager, List<Class<?>> listHandledClasses) {
        // The superclass keeps listHandledClasses, which decides the classes this factory takes.
        super(application, listHandledClasses);
        this.cacheManager = cacheManager;
    }

    @Override
    public <DATA> ObjectPersister<DATA> createObjectPersister(Class<DATA> clazz) throws CacheCreationException {
        // The Integer ID type argument is not used by ChildrenPersister's code.
        return new ChildrenPersister<DATA, Integer>(getApplication(), cacheManager, clazz);
    }
}
