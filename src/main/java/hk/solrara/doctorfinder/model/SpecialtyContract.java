package hk.solrara.doctorfinder.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URI and column constants for the specialty table, on the same authority as the other two
 * contracts.
 */
public final class SpecialtyContract implements BaseColumns{
    private SpecialtyContract(){};
    public static final String AUTHORITY = "hk.solrara.doctorfinder.model";
    /**
     * The content:// style URL for this table
     */
    public static final String CONTENT_URI_PATH = "specialty";
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    public static final int CONTENT_URI_PATTERN_MANY = 15;
    public static final int CONTENT_URI_PATTERN_ONE = 16;
    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of specialties.
     */
    public static final String MIMETYPE_NAME = AUTHORITY + "." + "provider";
    /**
     * The MIME type of {@link #CONTENT_URI}
     */
    public static final String MIMETYPE_TYPE = CONTENT_URI_PATH;

    public static final String SPECIALTY = "Specialty";
    /**
     * Must equal the name of the Specialty field that links back to its service type.
     */
    public static final String SERVICETYPE = "ServiceType";
}
