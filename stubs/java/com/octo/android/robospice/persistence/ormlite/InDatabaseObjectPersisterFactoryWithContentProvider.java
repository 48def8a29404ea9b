package com.octo.android.robospice.persistence.ormlite;

import android.app.Application;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for RoboSpice's InDatabaseObjectPersisterFactoryWithContentProvider (no registry serves
 * it): robospice-ormlite's InDatabaseObjectPersisterFactory for the given classes, with each class
 * X mapped to the CONTENT_URI of its contract class XContract. After saving an X, the persister
 * then notifies that URI and the item URI below it (CONTENT_URI/id), so observers of
 * RoboSpiceContentProvider's URIs see the change. A class without a contract is stored without
 * notice.
 */
public class InDatabaseObjectPersisterFactoryWithContentProvider extends InDatabaseObjectPersisterFactory {

	public InDatabaseObjectPersisterFactoryWithContentProvider(Application application,
			RoboSpiceDatabaseHelper databaseHelper, List<Class<?>> listHandledClasses) {
		super(application, databaseHelper, getNotificationUris(listHandledClasses));
	}

	/**
	 * Each class (in the given order) with its contract's CONTENT_URI, or null.
	 */
	private static Map<Class<?>, Uri> getNotificationUris(List<Class<?>> classes) {
		Map<Class<?>, Uri> uris = new LinkedHashMap<Class<?>, Uri>();
		for (Class<?> handled : classes) {
			Class<?> contract = RoboSpiceContentProvider.getContractClass(handled);
			uris.put(handled, contract == null ? null : (Uri) RoboSpiceContentProvider.getContractValue(contract, "CONTENT_URI"));
		}
		return uris;
	}
}
