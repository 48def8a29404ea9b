/*
 * Holds one provider record, parsed from JSON via @Key and stored with ORMLite, and derives
 * display text and location from it. getAddressText merges the address lines with the district and
 * joins them. The comma form and the opening-hours text are each built once and then cached.
 * getLocation parses the coordinate strings once, distanceTo reuses that result, and equals and
 * hashCode rest only on PhysiciansId.
 */
package hk.solrara.doctorfinder.model;

import android.location.Location;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@AdditionalAnnotation.Contract
public class Provider {

	@DatabaseField(generatedId = true, columnName = "_id")
	@AdditionalAnnotation.DefaultSortOrder
	public int id;

	@DatabaseField
	@Key
	public String LocationName;

	@DatabaseField
	@Key
	public String Area;

	@DatabaseField
	@Key
	public String xCoord;

	@DatabaseField
	@Key
	public String yCoord;

	@DatabaseField
	@Key
	public Integer Distance;

	@DatabaseField
	@Key
	public String DisplaySpecialties;

	/**
	 * Stored as a serialized Java array in a single column, so the individual lines cannot be
	 * queried.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	@Key
	public String[] Address;

	@DatabaseField
	@Key
	public String FirstNameKey;

	@DatabaseField
	@Key
	public String LastNameKey;

	@DatabaseField
	@Key
	public String Name;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	@Key
	public String[] OpeningHours;

	@DatabaseField
	@Key
	public String Phone;

	@DatabaseField
	@Key
	public String PhysiciansId;

	@DatabaseField
	@Key
	public String ServiceType;

	@DatabaseField
	@Key
	public String Specialties;

	@DatabaseField
	@Key
	public String SpecialtiesKey;

	@DatabaseField
	@Key
	public String isNightShift;

	@DatabaseField
	@Key
	public String District;

	private Location mLocation;
	String mAddressTextWithComma;
	String mOpeningHoursText;
	/**
	 * Per-target cache for distanceTo; like the other m-fields it is not stored.
	 */
	SparseArray<Float> mDistanceToLocations = new SparseArray<Float>();

	public static ArrayList<Provider> asArrayList(Provider[] array) {

		ArrayList<Provider> list = new ArrayList<Provider>();

		list.addAll(Arrays.asList(array));

		return list;
	}

	/**
	 * Returns a new array without zero-length lines and keeps their order: {"A", "", "B"} becomes
	 * {"A", "B"}. Every line must be non-null, since each one is tested with isEmpty.
	 */
	public static String[] removeStringsInAddresses(String[] addresses) {

		ArrayList<String> address = new ArrayList<String>();

		address.addAll(Arrays.asList(addresses));

		// drop empty address lines
		Iterables.removeIf(address, new Predicate<String>() {

			@Override
			public boolean apply(String line) {
				return line.isEmpty();
			}
		});

		return address.toArray(new String[address.size()]);
	}

	public String[] getAddress() {
		return Address;
	}

	public void setAddress(String[] address) {
		Address = address;
	}

	/**
	 * Puts District after the address lines when the default language is English and before them
	 * otherwise, then drops empty lines and joins: lines {"1 Main St", ""} with district "Central"
	 * and ", " give "1 Main St, Central" in English and "Central, 1 Main St" otherwise.
	 */
	public String getAddressText(String delimiter) {

		ArrayList<String> addressWithDistrict = new ArrayList<String>();
		addressWithDistrict.addAll(Arrays.asList(Address));

		// Only the language is kept, so en_US and en_GB both get the English order.
		Locale locale = new Locale(Locale.getDefault().getLanguage());

		if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			addressWithDistrict.add(District);
		} else {
			addressWithDistrict.add(0, District);
		}

		String[] address = removeStringsInAddresses(addressWithDistrict
				.toArray(new String[addressWithDistrict.size()]));
		return TextUtils.join(delimiter, address);
	}

	public String getAddressText() {
		return getAddressText("\n");
	}

	/**
	 * Computed once, so later changes to Address, District or the default language are not
	 * reflected.
	 */
	public String getAddressTextWithComma() {
		if (mAddressTextWithComma == null)
			mAddressTextWithComma = getAddressText(", ");
		return mAddressTextWithComma;
	}

	public String getOpeningHoursText() {
		if (mOpeningHoursText == null)
			mOpeningHoursText = TextUtils.join("\n", OpeningHours);
		return mOpeningHoursText;
	}

	public boolean getIsNightShift() {
		// Any value other than exactly "N" counts as night shift; the field must be non-null.
		return !isNightShift.equals("N");
	}

	/**
	 * Two providers are equal when their PhysiciansId values match; no other object equals one.
	 */
	@Override
	public boolean equals(Object provider) {
		return provider instanceof Provider && PhysiciansId.equals(((Provider) provider).PhysiciansId);
	}

	@Override
	public int hashCode() {
		return PhysiciansId == null ? 0 : PhysiciansId.hashCode();
	}

	/**
	 * xCoord is used as latitude and yCoord as longitude. Text that cannot be parsed falls back to
	 * 0, 0, and the result is cached.
	 */
	public Location getLocation() {
		if (mLocation == null) {
			mLocation = new Location("gps");
			try {
				mLocation.setLatitude(Double.valueOf(xCoord));
				mLocation.setLongitude(Double.valueOf(yCoord));
			} catch (NumberFormatException ex) {
				mLocation.setLatitude(0);
				mLocation.setLongitude(0);
			}
		}
		return mLocation;
	}

	public float distanceTo(Location location) {
		// cache distances keyed by the target coordinates
		int key = String.format("%s|%s", location.getLatitude(),
				location.getLongitude()).hashCode();
		Float distance = mDistanceToLocations.get(key);
		if (distance == null) {
			// Location.distanceTo returns meters; the first call builds the cached Location
			// through getLocation.
			distance = getLocation().distanceTo(location);
			mDistanceToLocations.put(key, distance);
		}
		return distance;
	}

	public String getDistrict() {
		return District;
	}
}
