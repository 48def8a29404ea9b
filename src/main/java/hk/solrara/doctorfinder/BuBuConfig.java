package hk.solrara.doctorfinder;

/**
 * Server addresses and the request timeout. Plain static fields, so that the start and the tests
 * can point them elsewhere; the defaults are the backend on this machine.
 */
public class BuBuConfig {

	/** Root of the ashx services; requests append e.g. "Login.ashx". */
	public static String baseURL = "http://127.0.0.1:8089/api/";
	/** Root of the ashx services for member type "1". */
	public static String haseURL = "http://127.0.0.1:8089/hase/";
	/** Connect and read timeout of each request, in ms. */
	public static int requestTimeout = 30000;
	/** JSON with the current app version per platform (see AppJSONVerion). */
	public static String appVersionURL = "http://127.0.0.1:8089/version.json";
	/** The Places nearby search that SearchPlaceRequest calls. */
	public static String placeSearchURL = "http://127.0.0.1:8089/maps/api/place/nearbysearch/json";
}
