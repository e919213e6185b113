package nl.dornevio.android.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic class for DAO helper that helps to create and update tables.
 *
 */
public class DataAccessHelper extends SQLiteOpenHelper {

	/**
	 * Static, so all helpers share one path, the database opened most recently. It stays empty
	 * until onOpen runs.
	 */
	private static String dbPath = "";
	private List<DataAccessObject<?>> daoList = new ArrayList<DataAccessObject<?>>(32);

	/**
	 * Constructor
	 * @param context
	 * @param databaseName
	 * @param factory
	 * @param version
	 */
	public DataAccessHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, databaseName, factory, version);
	}

	/**
	 * Add a DAO to the helper.
	 * @param dao
	 */
	public void addDao(DataAccessObject<?> dao) {
		// DAOs must be added before the database is first opened, or onCreate will not create
		// their tables.
		dao.setHelper(this);
		daoList.add(dao);		
	}
	
	/** 
	 * @see android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.sqlite.SQLiteDatabase)
	 * @param db
	 */
    @Override
    public void onOpen(SQLiteDatabase db) {
        setDataBasePath(db.getPath());
    }
    
	/** 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (DataAccessObject<?> dao : daoList) {
			dao.createTable(db);
		}
	}
	
	/** 
	 * Create the tables of all DAOs that are not yet present.
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 **/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version numbers are not consulted. Every registered DAO gets the same call whichever
		// versions are involved.
		for (DataAccessObject<?> dao : daoList) {
			dao.createTableIfNotPresent(db);
		}
		
	}
	
	/**
	 * Set the database path based on the database.
	 * 
	 * @param path
	 */
    public static void setDataBasePath(String path) {
        dbPath = path;
    }

    /**
     * Get the database path.
     * 
     * @return the database path.
     */
    public String getDataBasePath() {
    	return dbPath;
    }
}
