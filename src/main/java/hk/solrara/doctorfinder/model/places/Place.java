/*
 * Plain data holder for a place result read by the Google HTTP client JSON parser. Each @Key field
 * is filled from the JSON key of the same name, and coordinates are nested under
 * geometry.location.
 */
package hk.solrara.doctorfinder.model.places;

import com.google.api.client.util.Key;

public class Place {
    @Key
    public Geometry geometry;

    @Key
    public String reference;

    @Key
    public String[] types;

    @Key
    public String formatted_address;

    @Key
    public Float rating;

    @Key
    public String name;

    @Key
    public String icon;

    @Key
    public String id;

    public static class Geometry {
        @Key
        public Location location;
    }

    public static class Location {
        @Key
        public Float lat;

        @Key
        public Float lng;
    }
}
