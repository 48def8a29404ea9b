package hk.solrara.doctorfinder;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import hk.solrara.doctorfinder.model.Area;
import hk.solrara.doctorfinder.model.District;
import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.model.MemberDetail;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.model.ServiceType;
import hk.solrara.doctorfinder.model.Specialty;

import java.sql.SQLException;

/**
 * The app's ORMLite database: one table per model class. An upgrade drops the tables and creates
 * them again, so the cached rows are fetched anew.
 */
public class BuBuDatabaseHelper extends RoboSpiceDatabaseHelper {

	private static final Class<?>[] TABLES = { Member.class, Provider.class, MemberDetail.class,
			ServiceType.class, Specialty.class, Area.class, District.class };

	public BuBuDatabaseHelper(Application application, String databaseName, int databaseVersion) {
		super(application, databaseName, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
