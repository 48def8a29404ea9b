/*
 * Reply to a forgotten-password request; it adds a RegisteredEmail value alongside the shared
 * QueryResult.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

public class ForgotPasswordResponse extends BaseResponse {

    @Key
    public String RegisteredEmail;
}
