/*
 * Area row for ORMLite and @Key JSON parsing; it belongs to a MemberDetail through
 * member_detail_id, and District rows point back to it by their Area field.
 */
package hk.solrara.doctorfinder.model;

import com.google.api.client.util.Key;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.ArrayList;
import java.util.Collection;

@AdditionalAnnotation.Contract
public class Area {

	@DatabaseField(columnName = "_id", generatedId = true)
	public int id;
	@Key
	@DatabaseField
	public String Area;
	@Key
	@ForeignCollectionField(foreignFieldName = "Area")
	public Collection<District> Districts;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "member_detail_id")
	public MemberDetail MemberDetail;

	ArrayList<District> arrayListOfDistricts;

	public Collection<District> getDistricts() {
		return Districts;
	}

	public void setDistricts(Collection<District> districts) {
		Districts = districts;
	}

	/**
	 * Copied from Districts on the first call and reused after that, so later changes to Districts
	 * are not seen; Districts must be set before the first call.
	 */
	public ArrayList<District> getArrayListOfDistricts() {

		if (arrayListOfDistricts == null)
			arrayListOfDistricts = new ArrayList<District>(getDistricts());

		return arrayListOfDistricts;

	}

}
