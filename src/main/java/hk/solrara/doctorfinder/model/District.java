/*
 * District row for ORMLite and @Key JSON parsing; area_id links it to its Area, which lists its
 * districts through that link.
 */
package hk.solrara.doctorfinder.model;

import com.google.api.client.util.Key;
import com.j256.ormlite.field.DatabaseField;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@AdditionalAnnotation.Contract
public class District {

	@DatabaseField(columnName = "_id", generatedId = true)
	public int id;

	@Key
	@DatabaseField
	public String District;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "area_id")
	public Area Area;

}
