/*
 * Receives one page of provider search results: Providers is marked for ChildrenPersister,
 * TotalRecord is the overall count, and Pagination describes the page.
 */
package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.persistence.ChildrenPersister;

import java.util.Collection;

public class SearchResponse extends BaseResponse {
	
	@Key
	@ChildrenPersister.PersistUsPlease
	public Collection<Provider> Providers;

	/**
	 * This is a primitive int, so it reads 0 when the key is absent.
	 */
	@Key
	public int TotalRecord;

	@Key
	public Pagination Pagination;
	
	public Collection<Provider> getProviders() {
		return Providers;
	}

	public void setProviders(Collection<Provider> providers) {
		Providers = providers;
	}
	
	/**
	 * Holds the page size, the total number of pages and the current page number. Each is an
	 * Integer, so it stays null when its key is missing.
	 */
	public static class Pagination {
		@Key
		public Integer PageSize;
		@Key
		public Integer TotalPageNo;
		@Key
		public Integer CurPageNo;
	}

}
