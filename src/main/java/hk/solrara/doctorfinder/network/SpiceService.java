/*
 * Sets up the RoboSpice service and its cache manager, with a separate persister for each group of
 * result classes. Model classes go to an ORMLite database persister backed by a content provider.
 * GetServerTimeResponse goes to a Jackson JSON persister. The response wrapper classes go to
 * ChildrenPersisterFactory, which is handed the cacheManager itself. getDatabaseHelper builds the
 * database helper from the name and version constants.
 */
package hk.solrara.doctorfinder.network;

import android.app.Application;

import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.googlehttpclient.json.JacksonObjectPersisterFactory;
import com.octo.android.robospice.persistence.ormlite.InDatabaseObjectPersisterFactoryWithContentProvider;
import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import hk.solrara.doctorfinder.BuBuDatabaseHelper;
import hk.solrara.doctorfinder.model.Area;
import hk.solrara.doctorfinder.model.District;
import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.model.MemberDetail;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.model.ServiceType;
import hk.solrara.doctorfinder.model.Specialty;
import hk.solrara.doctorfinder.network.persistence.ChildrenPersisterFactory;
import hk.solrara.doctorfinder.network.places.SearchPlaceResponse;

import java.util.ArrayList;
import java.util.List;

public class SpiceService extends GoogleHttpClientSpiceService {
	static public final String DATABASE_NAME = "bubu.db";
	/**
	 * Passed to BuBuDatabaseHelper. Raising this number makes the SQLite open helper run its
	 * upgrade path on devices that hold an older database.
	 */
	static public final int DATABASE_VERSION = 11;

	/**
	 * RoboSpice calls this when the service starts. The order of addPersister calls is the order
	 * in which the cache manager looks for a factory that can handle a class.
	 */
	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		
		// Only these model classes get database tables through the ORMLite persister built below.
		List<Class<?>> ormCollection = new ArrayList<Class<?>>();
		ormCollection.add(Member.class);
		ormCollection.add(Provider.class);
		ormCollection.add(MemberDetail.class);
		ormCollection.add(ServiceType.class);
		ormCollection.add(Specialty.class);
		ormCollection.add(Area.class);
		ormCollection.add(District.class);
		RoboSpiceDatabaseHelper databaseHelper = getDatabaseHelper(application);
		InDatabaseObjectPersisterFactoryWithContentProvider inDatabaseObjectPersisterFactoryWithContentProvider = 
				new InDatabaseObjectPersisterFactoryWithContentProvider(application, databaseHelper,ormCollection);
		cacheManager.addPersister(inDatabaseObjectPersisterFactoryWithContentProvider);

		// GetServerTimeResponse is cached as a serialized JSON object, not in the database.
		List<Class<?>> jacksonCollection = new ArrayList<Class<?>>();
		jacksonCollection.add(GetServerTimeResponse.class);
		JacksonObjectPersisterFactory jacksonObjectPersisterFactory = new JacksonObjectPersisterFactory(application, jacksonCollection);
		cacheManager.addPersister(jacksonObjectPersisterFactory);

		// These response wrappers are handled by ChildrenPersisterFactory. It receives the
		// cacheManager, which already holds the two persisters added above.
		List<Class<?>> parentCollection = new ArrayList<Class<?>>();
		parentCollection.add(CheckRegisteredResponse.class);
		parentCollection.add(UserLoginResponse.class);
		parentCollection.add(SearchResponse.class);
		parentCollection.add(SearchPlaceResponse.class);
		parentCollection.add(MemberDetailResponse.class);
		parentCollection.add(FavDoctorListResponse.class);
		parentCollection.add(FavDoctorAddResponse.class);
		parentCollection.add(FavDoctorRemoveResponse.class);
		parentCollection.add(SendEmailResponse.class);
		parentCollection.add(UserRegistrationResponse.class);
		parentCollection.add(NearbyResponse.class);
		ChildrenPersisterFactory bubuFactory = new ChildrenPersisterFactory(application, cacheManager, parentCollection);
		cacheManager.addPersister(bubuFactory);

		return cacheManager;
	}

	/**
	 * Returns a new helper on each call for bubu.db at DATABASE_VERSION.
	 */
	static public BuBuDatabaseHelper getDatabaseHelper(Application application) {
		return new BuBuDatabaseHelper(application, DATABASE_NAME, DATABASE_VERSION);
	}
}
