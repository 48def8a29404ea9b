/*
 * Email reply type that adds no fields to BaseResponse.
 */
package hk.solrara.doctorfinder.network;

public class SendEmailResponse extends BaseResponse{

}
