/*
 * Parent of every response here. Its QueryResult block is what BuBuRequestListener inspects for
 * status.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

public abstract class BaseResponse {
    @Key
    public QueryResult QueryResult;
}
