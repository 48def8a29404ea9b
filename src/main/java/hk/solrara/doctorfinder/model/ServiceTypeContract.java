package hk.solrara.doctorfinder.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URI and column constants for the service type table, on the same authority as the provider and
 * specialty contracts.
 */
public final class ServiceTypeContract implements BaseColumns{
    private ServiceTypeContract(){};
    public static final String AUTHORITY = "hk.solrara.doctorfinder.model";
    /**
     * The content:// style URL for this table
     */
    public static final String CONTENT_URI_PATH = "servicetype";
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    public static final int CONTENT_URI_PATTERN_MANY = 13;
    public static final int CONTENT_URI_PATTERN_ONE = 14;
    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of service types.
     */
    public static final String MIMETYPE_NAME = AUTHORITY + "." + "provider";
    /**
     * The MIME type of {@link #CONTENT_URI}
     */
    public static final String MIMETYPE_TYPE = CONTENT_URI_PATH;

    /**
     * Also used as the foreign field name that ServiceType.Specialties looks up in Specialty.
     */
    public static final String SERVICETYPE = "ServiceType";
    public static final String MEMBERDETAIL = "MemberDetail";
}
