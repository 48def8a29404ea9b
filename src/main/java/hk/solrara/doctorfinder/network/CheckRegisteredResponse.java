package hk.solrara.doctorfinder.network;

/**
 * Has no fields of its own; the outcome is carried only by QueryResult.
 */
public class CheckRegisteredResponse extends BaseResponse {
}
