/*
 * MemberDetail row for ORMLite and @Key JSON parsing; it groups service types and areas under one
 * member type.
 */
package hk.solrara.doctorfinder.model;

import com.google.api.client.util.Key;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.Collection;

@AdditionalAnnotation.Contract
public class MemberDetail {

	@DatabaseField(columnName = "_id", generatedId = true)
	public int id;
	@Key
	@DatabaseField
	public String MemberType;
	@Key
	@ForeignCollectionField(foreignFieldName = "MemberDetail")
	public Collection<ServiceType> ServiceTyeList;
	@Key
	@ForeignCollectionField(foreignFieldName = "MemberDetail")
	public Collection<Area> AreaList;

	public Collection<ServiceType> getServiceTyeList() {
		return ServiceTyeList;
	}

	public void setServiceTyeList(Collection<ServiceType> serviceTyeList) {
		ServiceTyeList = serviceTyeList;
	}

	public Collection<Area> getAreaList() {
		return AreaList;
	}

	public void setAreaList(Collection<Area> areaList) {
		AreaList = areaList;
	}

}
