/*
 * Declares the constants that describe the provider table for Android content access: its content
 * URI, two URI pattern codes, MIME type strings and column names. Other code reads these static
 * fields.
 */
package hk.solrara.doctorfinder.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ProviderContract implements BaseColumns{
    /**
     * The private constructor means the class is only used through its static constants.
     */
    private ProviderContract(){};
    public static final String AUTHORITY = "hk.solrara.doctorfinder.model";
    /**
     * The content:// style URL for this table
     */
    public static final String CONTENT_URI_PATH = "provider";
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    /**
     * Codes for the whole-table and single-row URI forms. They differ from the 13 to 16 used by
     * the service type and specialty contracts under the same authority.
     */
    public static final int CONTENT_URI_PATTERN_MANY = 11;
    public static final int CONTENT_URI_PATTERN_ONE = 12;
    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of providers.
     */
    public static final String MIMETYPE_NAME = AUTHORITY + "." + CONTENT_URI_PATH;
    /**
     * The MIME type of {@link #CONTENT_URI}
     */
    public static final String MIMETYPE_TYPE = CONTENT_URI_PATH;

    /**
     * Column names. PhysiciansId, FirstNameKey, LastNameKey, SpecialtiesKey and Phone match the
     * Provider fields that the favourite doctor requests read.
     */
    public static final String PHYSICIANSID = "PhysiciansId";
    public static final String FIRSTNAMEKEY = "FirstNameKey";
    public static final String LASTNAMEKEY = "LastNameKey";
    public static final String NAME = "Name";
    public static final String SERVICETYPE = "ServiceType";
    public static final String SPECIALTIESKEY = "SpecialtiesKey";
    public static final String SPECIALTIES = "Specialties";
    public static final String DISPLAYSPECIALTIES = "DisplaySpecialties";
    public static final String DISTRICT = "District";
    public static final String AREA = "Area";
    public static final String LOCATIONNAME = "LocationName";
    public static final String ADDRESS = "Address";
    public static final String PHONE = "Phone";
    public static final String OPENINGHOURS = "OpeningHours";
    public static final String XCOORD = "xCoord";
    public static final String YCOORD = "yCoord";
    public static final String DISTANCE = "Distance";
    public static final String ISNIGHTSHIFT = "isNightShift";
}
