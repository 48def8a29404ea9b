/*
 * Holds a status code, an error code and an error message read from JSON keys of the same names.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

public class QueryResult {
	
	@Key
	public Integer Status;
	
	@Key
	public String ErrorCode;
	
	@Key
	public String ErrorMsg;

}
