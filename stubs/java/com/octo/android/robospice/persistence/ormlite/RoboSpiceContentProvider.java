package com.octo.android.robospice.persistence.ormlite;

import com.j256.ormlite.table.TableUtils;
import com.tojc.ormlite.android.OrmLiteSimpleContentProvider;
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MimeTypeVnd.SubType;

import java.sql.SQLException;
import java.util.List;

/**
 * Stand-in for RoboSpice's RoboSpiceContentProvider (no registry serves it): a content provider
 * over the ORMLite tables of the classes that a subclass exposes, handing the work on to tojc's
 * OrmLiteSimpleContentProvider. Each exposed class X needs a contract class XContract in its
 * package; its AUTHORITY, CONTENT_URI_PATH, MIMETYPE_NAME, MIMETYPE_TYPE,
 * CONTENT_URI_PATTERN_MANY and CONTENT_URI_PATTERN_ONE give the directory URI
 * content://AUTHORITY/CONTENT_URI_PATH, the item URI below it (/#) and their MIME types.
 */
public abstract class RoboSpiceContentProvider extends OrmLiteSimpleContentProvider<RoboSpiceDatabaseHelper> {

	/**
	 * The model classes served, each with its contract class beside it.
	 */
	public abstract List<Class<?>> getExposedClasses();

	public abstract String getDatabaseName();

	public abstract int getDatabaseVersion();

	@Override
	public boolean onCreate() {
		MatcherController controller = new MatcherController();
		for (Class<?> exposed : getExposedClasses()) {
			Class<?> contract = getContractClass(exposed);
			if (contract == null) {
				throw new IllegalStateException("No contract class " + exposed.getName() + "Contract");
			}
			controller.add(exposed)
					.setDefaultContentUri((String) getContractValue(contract, "AUTHORITY"),
							(String) getContractValue(contract, "CONTENT_URI_PATH"))
					.setDefaultContentMimeTypeVnd((String) getContractValue(contract, "MIMETYPE_NAME"),
							(String) getContractValue(contract, "MIMETYPE_TYPE"));
			controller.add(exposed, SubType.DIRECTORY, "", (Integer) getContractValue(contract, "CONTENT_URI_PATTERN_MANY"))
					.add(exposed, SubType.ITEM, "#", (Integer) getContractValue(contract, "CONTENT_URI_PATTERN_ONE"));
		}
		setMatcherController(controller);
		return true;
	}

	@Override
	protected Class<RoboSpiceDatabaseHelper> getHelperClass() {
		return RoboSpiceDatabaseHelper.class;
	}

	/**
	 * Opens the subclass's database by name and version (not through OpenHelperManager, which holds
	 * the app's own helper) and creates the exposed tables that are still missing.
	 */
	@Override
	protected RoboSpiceDatabaseHelper createHelper() {
		RoboSpiceDatabaseHelper helper = new RoboSpiceDatabaseHelper(getContext(), getDatabaseName(), getDatabaseVersion());
		try {
			for (Class<?> exposed : getExposedClasses()) {
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), exposed);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return helper;
	}

	/**
	 * The helper was not taken from OpenHelperManager, so there is nothing to give back there
	 * (shutdown() closes it).
	 */
	@Override
	protected void releaseHelper() {
	}

	/**
	 * The contract class of a model class X: XContract in the same package, or null when there is
	 * none.
	 */
	static Class<?> getContractClass(Class<?> model) {
		try {
			return Class.forName(model.getName() + "Contract", true, model.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * The value of a public static field of a contract class.
	 */
	static Object getContractValue(Class<?> contract, String field) {
		try {
			return contract.getField(field).get(null);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(contract.getName() + " has no " + field, e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
