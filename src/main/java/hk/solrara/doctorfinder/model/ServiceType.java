package hk.solrara.doctorfinder.model;

import android.provider.BaseColumns;

import com.google.api.client.util.Key;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.Collection;

@AdditionalAnnotation.Contract
public class ServiceType implements Comparable<Integer>{
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    public int id;

    @Key
    @DatabaseField
    public String ServiceType;

    // This is a foreign object collection, it is linked through the ServiceType field of Specialty
    @ForeignCollectionField(foreignFieldName = ServiceTypeContract.SERVICETYPE)
    @Key
    public Collection<Specialty> Specialties;

    // This is the foreign object, it just uses it's foreign key (id).
    @DatabaseField(columnName = "member_detail_id", foreign = true,
            foreignAutoRefresh = true)
    public MemberDetail MemberDetail;

    public Collection<Specialty> getSpecialties() {
        return Specialties;
    }

    public void setSpecialties(Collection<Specialty> specialties) {
        Specialties = specialties;
    }


    /**
     * Compares the argument against id, so id 3 and argument 5 give a positive result. A null
     * argument throws.
     */
    @Override
    public int compareTo(Integer another) {
        return another.compareTo(id);
    }
}
