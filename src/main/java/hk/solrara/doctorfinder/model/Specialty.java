package hk.solrara.doctorfinder.model;

import android.provider.BaseColumns;

import com.google.api.client.util.Key;
import com.j256.ormlite.field.DatabaseField;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * A specialty row. ServiceType.Specialties finds its rows through the service_type_id column
 * below.
 */
@AdditionalAnnotation.Contract
public class Specialty {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    public int id;

    @Key
    @DatabaseField
    public String Specialty;

    // This is the foreign object, it just uses it's foreign key (id).
    @DatabaseField(columnName = "service_type_id", foreign = true, foreignAutoRefresh = true)
    public ServiceType ServiceType;
}
