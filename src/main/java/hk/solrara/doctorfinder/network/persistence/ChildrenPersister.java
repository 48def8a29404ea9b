/*
 * Saves the child objects of a response through a shared CacheManager and swaps in what the cache
 * returns. For each field declared directly on the data's runtime class (inherited fields are not
 * scanned), a PersistMePlease field's value is saved under a fresh random UUID key and set back. A
 * PersistUsPlease field must hold a Collection whose elements are each saved that way and replaced
 * by a new ArrayList of the results. Values are read and written through getters and setters found
 * by ORMLite's DatabaseFieldConfig. The parent itself is never stored: lookups return null or
 * false, and nothing is kept to remove.
 */
package hk.solrara.doctorfinder.network.persistence;

import android.app.Application;

import com.j256.ormlite.field.DatabaseFieldConfig;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ChildrenPersister<T, ID> extends ObjectPersister<T> {

    /**
     * Receives every child save; RoboSpice's CacheManager picks the persister by the child's
     * class.
     */
    private CacheManager cacheManager;

    public ChildrenPersister(Application application, CacheManager cacheManager, Class<T> modelObjectType) {
        super(application, modelObjectType);
        this.cacheManager = cacheManager;
    }

    @Override
    public T loadDataFromCache(Object cacheKey, long maxTimeInCache) throws CacheLoadingException {
        return null;
    }

    @Override
    public T saveDataToCacheAndReturnData(T data, Object cacheKey) throws CacheSavingException {
        Class<? extends Object> parentClass = data.getClass();
        Field[] fields = parentClass.getDeclaredFields();
        for (Field field : fields) {
            if (field.getAnnotation(PersistMePlease.class) != null) {
                Method getMethod = DatabaseFieldConfig.findGetMethod(field, true);
                Method setMethod = DatabaseFieldConfig.findSetMethod(field, true);

                try {
                    Object child = getMethod.invoke(data);
                    if (child != null) {
                        // A fresh UUID key per child means each save makes a new cache entry, so
                        // saving the same parent twice stores its children twice.
                        Object result = cacheManager.saveDataToCacheAndReturnData(child, UUID.randomUUID().toString());
                        setMethod.invoke(data, result);
                    }
                } catch (IllegalAccessException e) {
                    // Failures are only printed, so the field keeps its old value and the
                    // remaining fields are still processed.
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (CacheCreationException e) {
                    e.printStackTrace();
                }

            } else if (field.getAnnotation(PersistUsPlease.class) != null) {
                Method getMethod = DatabaseFieldConfig.findGetMethod(field, true);
                Method setMethod = DatabaseFieldConfig.findSetMethod(field, true);

                try {

                    Collection collectionInObject = (Collection) getMethod.invoke(data);
                    // A reply without the list has nothing to save here.
                    if (collectionInObject == null) continue;
                    Collection resultCollection = new ArrayList<Object>();
                    for (Object child : collectionInObject) {

                        Object result = cacheManager.saveDataToCacheAndReturnData(child, UUID.randomUUID().toString());
                        resultCollection.add(result);

                    }
                    // The setter's parameter type must accept an ArrayList, such as List or
                    // Collection; element order follows the original collection's iteration order.
                    setMethod.invoke(data, resultCollection);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (CacheCreationException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    @Override
    public boolean isDataInCache(Object cacheKey, long maxTimeInCache) {
        return false;
    }

    @Override
    public long getCreationDateInCache(Object cacheKey) throws CacheLoadingException {
        // No creation date exists because nothing is stored, so every call throws.
        throw new CacheLoadingException("Data could not be found in cache for cacheKey=" + cacheKey);
    }

    @Override
    public boolean removeDataFromCache(Object cacheKey) {
        return true;
    }

    @Override
    public void removeAllDataFromCache() {
    }

    @Override
    public List<T> loadAllDataFromCache() throws CacheLoadingException {
        return null;
    }

    @Override
    public List<Object> getAllCacheKeys() {
        return null;
    }

    /**
     * RUNTIME retention is required: saveDataToCacheAndReturnData reads these with getAnnotation,
     * which sees only runtime-retained annotations.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface PersistMePlease {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface PersistUsPlease {
    }

}
