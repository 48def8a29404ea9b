/*
 * Reply to adding a favourite; it carries only the shared QueryResult.
 */
package hk.solrara.doctorfinder.network;

public class FavDoctorAddResponse extends BaseResponse {

}
