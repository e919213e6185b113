package nl.dornevio.android.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.dornevio.android.data.dao.annotations.Column;
import nl.dornevio.android.util.LogUtil;

/**
 * Helps mapping model to database records and vice versa.
 * Useful for rapid DB development.
 * Do not forget to close open cursors and reopen if necessary
 */
public class DataAccessObject<T> {

	public static final int DATATYPE_UNKNOWN	= -1;

	public static final int DATATYPE_STRING	= 1;

	public static final int DATATYPE_SHORT 	= 2;

	public static final int DATATYPE_INT		= 3;

	public static final int DATATYPE_LONG		= 4;

	public static final int DATATYPE_FLOAT		= 5;

	public static final int DATATYPE_DOUBLE	= 6;

	public static final int DATATYPE_DATE		= 7;

	public static final int DATATYPE_BLOB		= 8;

	public static final int DATATYPE_BOOLEAN	= 9;

	/**
	 * Indexed by DATATYPE_* minus one, so this order must match the constants. Under SQLite's
	 * affinity rules "LONG" contains none of the recognised fragments and gets NUMERIC affinity.
	 * Dates are stored as epoch milliseconds in that column.
	 */
	private static String[] dataTypeNames = {
		"TEXT",
		"INTEGER",
		"INTEGER",
		"INTEGER",
		"REAL",
		"REAL",
		"LONG",
		"BLOB",
		"INTEGER"
	};

	public static final String cstrDeleteRowWithIdQueryTemplate = "DELETE FROM ? WHERE _ID = ?";

	/**
	 * Hold field informnation essential for quick access to mappings
	 *
	 */
	private static class ModelField {

		/**
		 * the reflection field reference
		 */
		Field field;

		/**
		 * the @Column annotation instance
		 */
		Column column;

		/**
		 * the DATATYPE_* constant of the field
		 */
		int dataType;

		/**
		 * the column name this field maps to
		 */
		String columnName;

		/**
		 * the type of the field
		 */
		Class<?> type;

		/**
		 * indicates whether the field needs to be set to accessible in order to read or write it
		 */
		boolean makeAccessible;
	}

	/**
	 * tag for logging purposes
	 */
	protected final String TAG = getClass().getName();

	/**
	 * the model class
	 */
	private Class<T> modelClass;

	/**
	 * the table name this model maps to
	 */
	private String tableName;

	/**
	 * the name of the primary key property of the model class
	 */
	private String primaryKeyProperty = "id";

	/**
	 * the name of the column the primary key maps to
	 */
	private String primaryKeyColumn = "_id";

	/**
	 * indicated whether the primary key is auto generated
	 */
	private boolean isPrimaryKeyAutoNumber = true;

	/**
	 * set of fields mapped to this model
	 */
	private List<ModelField> fields;

	/**
	 * the helper instance holding the actual database connection
	 */
	private DataAccessHelper helper;

	/**
	 * Creates a new model database instance for the specified model class.
	 * All annotations of the model class will be loaded and cached.
	 *
	 * @param clazz		the model class that must belong to the database
	 */
	protected DataAccessObject(final Class<T> clazz) {
		modelClass = clazz;
		// The table name defaults to the model's simple class name. setTableName changes it for
		// every query issued afterwards.
		tableName = clazz.getSimpleName();
		fields = new ArrayList<ModelField>();
		getFiledsForClass(clazz);
	}

	/**
	 * Loads all annotated fields including all inherited classes
	 * @param i_clazz		the class whose fields are loaded
	 */
	protected void getFiledsForClass(final Class<?> i_clazz) {
		Field[] modelFields;

		// Recurses into the superclass first, so inherited columns come before the subclass's own
		// in the field list and in the CREATE TABLE column order. The recursion stops at Object.
		if (i_clazz.getSuperclass() != Object.class) {
			getFiledsForClass(i_clazz.getSuperclass());
		}

		modelFields = i_clazz.getDeclaredFields();
		for (int i = 0; i < modelFields.length; i++) {

			Column column;

			// check all fields for @Column annotation
			column = modelFields[i].
									getAnnotation(Column.class);

			// Check if field is declared as identifier
			if (modelFields[i].getName().equals(primaryKeyProperty)) {

				if (column != null) {
					isPrimaryKeyAutoNumber = column.autoNumber();
				}

			} else if (column != null) {

				ModelField mf = new ModelField();

				mf.field = modelFields[i];
				mf.column	= column;
				mf.type	= modelFields[i].getType();
				// An empty @Column value means the column takes the field's own name.
				mf.columnName	= (column.value().length() == 0)
									? modelFields[i].getName() : column.value();
				// Worked out once per Field object. The flag is switched on only around each read
				// or write and switched back afterwards.
				mf.makeAccessible = !modelFields[i].isAccessible();

				// store the data type
				if (String.class.isAssignableFrom(mf.type)) {
					mf.dataType = DATATYPE_STRING;
				} else if ( (mf.type == short.class)
						|| Short.class.isAssignableFrom(mf.type)) {
					mf.dataType = DATATYPE_SHORT;
				} else if ( (mf.type == int.class)
						|| Integer.class.isAssignableFrom(mf.type)) {
					mf.dataType = DATATYPE_INT;
				} else if ( (mf.type == long.class)
						|| Long.class.isAssignableFrom(mf.type)) {
					mf.dataType = DATATYPE_LONG;
				} else if ( (mf.type == float.class)
						|| Float.class.isAssignableFrom(mf.type)) {
					mf.dataType = DATATYPE_FLOAT;
				} else if ( (mf.type == double.class)
						|| Double.class.isAssignableFrom(mf.type)) {
					mf.dataType = DATATYPE_DOUBLE;
				} else if (Date.class.isAssignableFrom(mf.type)) {
					mf.dataType = DATATYPE_DATE;
				} else if (byte[].class.isAssignableFrom(mf.type)) {
					mf.dataType = DATATYPE_BLOB;
				} else if ( (mf.type == boolean.class)
					|| Boolean.class.isAssignableFrom(mf.type)) {
					mf.dataType = DATATYPE_BOOLEAN;
				} else {
					// Any other field type aborts construction of the DAO, so every @Column field
					// must be one of the types above.
					throw new DataAccessException("Unsupported model property type: " + mf.type.getName());
				}

				fields.add(mf);
			}
		}
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(final String i_strTableName) {
		tableName = i_strTableName;
	}

	public boolean isPrimaryKeyAutoNumber() {
		return isPrimaryKeyAutoNumber;
	}

	public void setPrimaryKeyAutoNumber(final boolean i_bPKIsAutoNumber) {
		isPrimaryKeyAutoNumber = i_bPKIsAutoNumber;
	}

	public DataAccessHelper getHelper() {
		return helper;
	}

	void setHelper(final DataAccessHelper i_helper) {
		helper = i_helper;
	}

	/**
	 * shortcut for helper.getReadableDatabase() / getWritableDatabase()
	 *
	 * @param forWriting		specify whether writable or read only database is needed
	 * @return					a reference to the database
	 */
	public SQLiteDatabase getDatabase(final boolean forWriting) {
		// Requires setHelper to have been called first, because the helper is the only source of
		// connections.
		return forWriting
					? helper.getWritableDatabase() : helper.getReadableDatabase();
	}

	/**
	 * Starts a new transaction for multiple statements.
	 * Can be called multiple times for nested transactions.
	 */
	public void beginTransaction() {
		// Begins on the writable connection, which commit and rollback must also use. Every
		// beginTransaction needs a matching commit or rollback.
		getDatabase(true).beginTransaction();
	}

	/**
	 * Marks the current transaction as successful and ends it.
	 */
	public void commit() {
		SQLiteDatabase db = getDatabase(true);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Rolls back the current transaction.
	 * Must be called instead of commit() if an exception occurs in the code between
	 * beginTransaction and commit
	 */
	public void rollback() {
		// Ends without marking success. Inside a nested transaction, this causes the outer
		// transaction to roll back as well.
		getDatabase(true).endTransaction();
	}

	/**
	 * Finds one record specified by the given id
	 * @param id		the primary key of the specific record
	 * @return			the mapped model
	 */
	public T findById(final long id) {
		Cursor cursor = getDatabase(false).query(
								tableName,
								null,
								primaryKeyColumn + "=?",
								new String[]{Long.toString(id)},
								null,
								null,
								null);

		try {
			// Returns null when no row has this id. The cursor is closed in every case.
			return !cursor.moveToFirst() ? null : mapEntityToModel(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns all entities of the model
	 * @return		a list containing all entities as model instances
	 */
	public List<T> findAll() {
		return findByProperties((Object[])null);
	}

	/**
	 * Returns all entities of the model, ordered by the specified order-by clause.
	 * @param orderBy	An order by clause (without the words ORDER BY), passed to the
	 * 					database as is.
	 * @return			a list containing all entities as model instances
	 */
	public List<T> orderedFindAll(final String orderBy) {
		return orderedFindByProperties(orderBy, (Object[])null);
	}

	/**
	 * Returns all entities of the model, matching the given condition.
	 * @param properties	pairs of property names and their exact values in this well-known order:
	 * 					propName1, propValue1, propName2, propValue2, propName3, propValue3, ...
	 *					(every propName must exactly match the name of a model property).
	 *					A null propValue matches columns that are NULL.
	 * @return			a list containing all entities as model instances
	 */
	public List<T> findByProperties(final Object... properties) {
		return orderedFindByProperties(null, properties);
	}

	/**
	 * Returns all entities of the model, matching the given condition, as cursor.
	 * @param properties		pairs of property names and their exact values in this well-known order:
	 * 					propName1, propValue1, propName2, propValue2, propName3, propValue3, ...
	 *					(every propName must exactly match the name of a model property).
	 *					A null propValue matches columns that are NULL.
	 * @return			a cursor over all matching entities
	 */
	public Cursor findByPropertiesForCursor(final Object... properties) {
		return orderedFindByPropertiesForCursor(null, properties);
	}

	/**
	 * Returns all entities of the model, matching the given condition, ordered by the specified
	 * order-by clause.
	 * @param orderBy	An order by clause (which properties are ordered by which direction
	 * 					_without_ the word ORDER BY!). For example:
	 * 					orderAll("dateCreated, name")
	 * 					orderAll("dateCreated DESC, name DESC")
	 * 					orderAll("name ASC, ownerName ASC")
	 * @param properties	pairs of property names and their exact values in this well-known order:
	 * 					propName1, propValue1, propName2, propValue2, propName3, propValue3, ...
	 *					(every propName must exactly match the name of a model property).
	 *					A null propValue matches columns that are NULL.
	 * @return			a list containing all matching entities as model instances
	 */
	public List<T> orderedFindByProperties(final String orderBy, final Object... properties) {
		return modelQuery(orderedFindByPropertiesForCursor(orderBy, properties));
	}

	/**
	 * Returns all entities of the model, matching the given condition, ordered by the specified
	 * order-by clause, as cursor.
	 * @param orderBy	An order by clause (which properties are ordered by which direction
	 * 					_without_ the word ORDER BY!). For example:
	 * 					orderAll("dateCreated, name")
	 * 					orderAll("dateCreated DESC, name DESC")
	 * 					orderAll("name ASC, ownerName ASC")
	 * 					If no properties are given, the clause is passed to the database as is.
	 * @param properties		pairs of property names and their exact values in this order:
	 * 					propName1, propValue1, propName2, propValue2, propName3, propValue3, ...
	 *					(every propName must exactly match the name of a model property).
	 *					A null propValue matches columns that are NULL.
	 * @return			a cursor over all matching entities
	 */
	public Cursor orderedFindByPropertiesForCursor(final String orderBy, final Object... properties) {
		Cursor c;
		// With properties, orderBy is parsed as property names and translated to column names.
		// Without properties, orderBy is handed to SQLite unchanged, so it must already use column
		// names. An empty, non-null array still takes the translating branch.
		if (properties != null) {
			String sqlOrderBy = null;

			if (orderBy != null) {
				// process BY clause, i.e. convert propertyName ORDER (ASC|DESC) to SQL syntax
				StringBuilder sqlOrder = new StringBuilder(128);

				// Splits on commas with optional surrounding whitespace. For example,
				// "dateCreated, name DESC" yields ["dateCreated", "name DESC"], which becomes
				// "<col> ASC, <col> DESC".
				String[] props = orderBy.split("\\s*,\\s*");  // => in case somebody typed something like:
															  // "dateCreated, ownerId, name ASC,ownerName DESC"
				for (int i = 0; i < props.length; i++) {
					String propDef = props[i];
					String[] propFrags = propDef.split(" ");
					// Each entry is a property name plus an optional direction separated by one
					// space. Anything else, including a double space, is rejected.
					if (propFrags.length != 1 && propFrags.length != 2) {
						throw new DataAccessException("Invalid order-by clause specified: '" + orderBy + "'.");
					}
					String propDirection = propFrags.length == 2 ? propFrags[1] : "";
					String direction;
					if (propDirection.equalsIgnoreCase("asc")) {
						direction = " ASC";
					} else if (propDirection.equalsIgnoreCase("desc")) {
						direction = " DESC";
					} else if (propDirection.equals("")) {  // a property without direction is sorted ascending
						direction = " ASC";
					} else {
						throw new DataAccessException("Invalid sort direction specified: '" + propDirection +
							"'.");
					}

					if (i > 0) {
						sqlOrder.append(", ");
					}
					sqlOrder.append(getColumnNameForPropertyName(propFrags[0])).append(direction);
				}
				sqlOrderBy = sqlOrder.toString();
			}

			// WHERE clause
			StringBuilder queryBuilder = new StringBuilder(128);
			ArrayList<String> queryParamsList = new ArrayList<String>();
			String strCondition;
			for (int i = 0; i < properties.length; i++) {
				// Consumes a name/value pair per pass. After this increment, i indexes the value.
				// An odd number of arguments therefore reads past the end of the array and throws.
				String propName = properties[i++].toString();
				Object propValue = properties[i];

				// The first pair leaves i at 1 and the second at 3, so only the first condition
				// goes without " AND ".
				if (i > 1) {  // first condition may not be preceded by "AND"
					queryBuilder.append(" AND ");
				}
				queryBuilder.append(getColumnNameForPropertyName(propName));
				// A null value becomes "IS NULL" and binds no argument, so whereArgs holds only
				// the non-null values, in order.
				if (propValue == null) {
					strCondition = " IS NULL";
				} else {
					strCondition = "=?";  // sqlite provides no compile-time type checking anyway
					// => keep code simple & stringify everything
					queryParamsList.add(propValue.toString());
				}

				queryBuilder.append(strCondition);
			}
			String[] whereArgs = new String[queryParamsList.size()];

			c = getDatabase(false).query(tableName, null, queryBuilder.toString(),
				queryParamsList.toArray(whereArgs), null, null, sqlOrderBy);
		} else {
			c = getDatabase(false).query(tableName, null, null, null, null, null, orderBy);
		}
		return c;
	}

	/**
	 * Resolves a model property name to the corresponding database column name
	 * @param propName		model property name
	 * @return				db table column name
	 */
	private String getColumnNameForPropertyName(final String propName) {
		// A property name must exactly match a mapped field's Java name. The column name it
		// resolves to is the one from @Column, or the field name if that is empty.
		for (ModelField mf : fields) {
			if (mf.field.getName().equals(propName)) {
				return mf.columnName;
			}
		}
		if (propName.equals(primaryKeyProperty)) {
			return primaryKeyColumn;
		}
		throw new DataAccessException("Invalid property name '" + propName + "' specified.");
	}

	/**
	 * Finds a specific entity by the specified property.
	 * @param properties	pairs of property names and their exact values in this order:
	 * 					propName1, propValue1, propName2, propValue2, propName3, propValue3, ...
	 *					(every propName must exactly match the name of a model property).
	 *					A null propValue matches columns that are NULL.
	 * @return			an entity, if any, or null if none
	 */
	public T findOneByProperties(final Object... properties) {
		List<T> all = findByProperties(properties);
		return all.size() == 0 ? null : all.get(0);
	}

	/**
	 * Finds a specific entity by the specified property, ordered by the specified order-by
	 * clause.
	 * @param orderBy	An order by clause (which properties are ordered by which direction
	 * 					_without_ the word ORDER BY!). For example:
	 * 					orderAll("dateCreated, name")
	 * 					orderAll("dateCreated DESC, name DESC")
	 * 					orderAll("name ASC, ownerName ASC")
	 * @param properties	pairs of property names and their exact values in this order:
	 * 					propName1, propValue1, propName2, propValue2, propName3, propValue3, ...
	 *					(every propName must exactly match the name of a model property).
	 *					A null propValue matches columns that are NULL.
	 * @return			an entity, if any, or null if none
	 */
	public T orderedFindOneByProperties(final String orderBy, final Object... properties) {
		List<T> all = orderedFindByProperties(orderBy, properties);
		return all.size() == 0 ? null : all.get(0);
	}

	/**
	 * Maps a set of records matching the given query to model instances
	 *
	 * @param selection		A filter declaring which rows to return, formatted as an SQL WHERE
	 * 						clause (excluding the WHERE itself). Passing null will return all rows
	 * 						for the given table.
	 * @param selectionArgs	You may include ?s in selection, which will be replaced by the values
	 * 						from selectionArgs, in order that they appear in the selection.
	 * 						The values will be bound as Strings.
	 * @param orderBy		How to order the rows, formatted as an SQL ORDER BY clause (excluding
	 * 						the ORDER BY itself). Passing null will use the default sort order.
	 * @return				a list containing all entities as model instances.
	 */
	public List<T> modelQuery(final String selection, final String[] selectionArgs, final String orderBy) {
		Cursor c = getDatabase(false).query(
				tableName, null, selection, selectionArgs, null, null, orderBy);
		return modelQuery(c);
	}

	/**
	 * Closes the cursor it is given in every case. Callers must not use that cursor afterwards. On
	 * an empty result, moveToFirst leaves the cursor after the last row, so the loop does not run.
	 */
	private List<T> modelQuery(final Cursor cursor) {
		try {
			List<T> data = new ArrayList<T>(32);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				data.add(mapEntityToModel(cursor));
				cursor.moveToNext();
			}

			return data;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Retrieves a integer from result row with given type.
	 * Empty rows or NULL - columns of the first row found are returned as 0 or -1.
	 *
	 * @param selection		A filter declaring which rows to return, formatted as an SQL WHERE
	 * 						clause (excluding the WHERE itself). Passing null will return all rows
	 * 						for the given table.
	 * @param selectionArgs	You may include ?s in selection, which will be replaced by the values
	 * 						from selectionArgs, in order that they appear in the selection.
	 * 						The values will be bound as Strings.
	 * @param orderBy		How to order the rows, formatted as an SQL ORDER BY clause (excluding
	 * 						the ORDER BY itself). Passing null will use the default sort order.
	 * @return				the integer specified or -1 in case of empty result
	 */
	public int queryForInteger(final String selection, final String[] selectionArgs, final String orderBy) {
		Cursor c = getDatabase(false).query(
				tableName, null, selection, selectionArgs, null, null, orderBy);
		try {
			if (!c.moveToFirst()) {
				return -1;
			} else {
				// With a null projection, column 0 is the table's first column. In tables built by
				// createTableScript, that is the primary key. Returns -1 when no row matches and 0
				// when that column is NULL.
				return c.isNull(0) ? 0 : c.getInt(0);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Maps a set of records matching the given query to objects by using a mapper instance.
	 * TODO: change to projection specification instead of the whole row
	 * 
	 * @param selection		A filter declaring which rows to return, formatted as an SQL WHERE
	 * 						clause (excluding the WHERE itself). Passing null will return all rows
	 * 						for the given table.
	 * @param selectionArgs	You may include ?s in selection, which will be replaced by the values
	 * 						from selectionArgs, in order that they appear in the selection.
	 * 						The values will be bound as Strings.
	 * @param orderBy		How to order the rows, formatted as an SQL ORDER BY clause (excluding
	 * 						the ORDER BY itself). Passing null will use the default sort order.
	 * @param rowMapper		The mapper implementation to convert rows to objects
	 * @return				A list containing all non-null mapped objects.
	 */
	public <U> List<U> queryForList(final String selection, final String[] selectionArgs,
									final String orderBy, final DataRowMapper<U> rowMapper) {
		Cursor c = getDatabase(false).query(
				tableName, null, selection, selectionArgs, null, null, orderBy);
		return parseCursorForList(rowMapper, c);
	}

	/**
	 * Returns a cursor on the results of the given raw SQL query.
	 * A well-behaved cursor should always be closed.
	 * 
	 * @param rawQuery		the query, using ? at any place to be replaced by following arguments.
	 * @param selectionArgs	the arguments to use after resolving "?"
	 * @return				A Cursor object, which is positioned before the first entry.
	 */
	public Cursor rawQueryForCursor(final String rawQuery, final String[] selectionArgs) {
		// The caller owns the returned cursor and must close it.
		return getDatabase(false).rawQuery(rawQuery, selectionArgs);
	}
	
	/**
	 * Maps a set of records matching the given query to objects by using a mapper instance.
	 * TODO: change to projection specification instead of the whole row
	 * 
	 * @param rawQuery		the query, using ? at any place to be replaced by following arguments.
	 * @param selectionArgs	the arguments to use after resolving "?"
	 * @param rowMapper		The mapper implementation to convert rows to objects
	 * @return				a list containing all non-null mapped objects.
	 */
	public <U> List<U> rawQueryForList(final String rawQuery, final String[] selectionArgs, final DataRowMapper<U> rowMapper) {
		Cursor c = getDatabase(false).rawQuery(rawQuery, selectionArgs);
		return parseCursorForList(rowMapper, c);
	}
	
	private <U> List<U> parseCursorForList(final DataRowMapper<U> rowMapper, final Cursor cursor) {
		// Map cursor to list
		try {
			List<U> data = new ArrayList<U>(32);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The mapper only reads the current row. This loop does the advancing, and a null
				// result is dropped from the list.
				U row = rowMapper.mapRow(cursor);
				if (row != null) {
					data.add(row);
				}
				cursor.moveToNext();
			}

			return data;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Executes any DML statement.
	 *
	 * @param statement		DML statement
	 */
	public void executeUpdate(final String statement) {
		getDatabase(true).execSQL(statement);
	}

	/**
	 * Executes any DML statement.
	 *
	 * @param statement			DML statement
	 * @param bindArgs			parameters to bind
	 *                                  use Long, Double, String or byte[] for their respective
	 *                              sqlite field type.
	 */
	public void executeUpdate(final String statement, final Object[] bindArgs) {
		getDatabase(true).execSQL(statement, bindArgs);
	}

	/**
	 * Collect all values that should go into the DB, depending on whether it is an insert or an update
	 * operation (both enable different default columns - insertable vs. updateable).
	 * Uses direct field access rather than getter/setter methods, because there is
	 * no guarantee that such methods even exist.
	 * 
	 * @param values		the target, to which all included properties are added
	 * @param model			the model instance to extract the data
	 * @param isInsert		true for an insert, false for an update
	 */
	private void collectValues(final ContentValues values, final T model, final boolean isInsert) {
		boolean isValueRelevant;

		try {
			for (ModelField mf : fields) {
				Column column	= mf.column;

				// Derived columns are never written. Otherwise insertable or updateable decides,
				// depending on the operation. The primary key is not in the field list, so it
				// never appears here.
				isValueRelevant = !column.derived();
				if (isValueRelevant) {
					isValueRelevant = isInsert ? column.insertable() : column.updateable();
				}

				if (isValueRelevant) {

					Object o;

					if (mf.makeAccessible) {
						mf.field.setAccessible(true);
					}
					o = mf.field.get(model);

					if (o == null) {
						values.putNull(mf.columnName);
					} else {
						switch (mf.dataType) {
							case DATATYPE_STRING : 
								values.put(mf.columnName, o.toString());
								break;
							case DATATYPE_SHORT :
								values.put(mf.columnName, ((Number)o).shortValue());
								break;
							case DATATYPE_INT :
								values.put(mf.columnName, ((Number)o).intValue());
								break;
							case DATATYPE_LONG :
								values.put(mf.columnName, ((Number)o).longValue());
								break;
							case DATATYPE_FLOAT :
								values.put(mf.columnName, ((Number)o).floatValue());
								break;
							case DATATYPE_DOUBLE :
								values.put(mf.columnName, ((Number)o).doubleValue());
								break;
							case DATATYPE_DATE :
								// Stored as epoch milliseconds. For example, new Date(0) becomes
								// 0, and mapEntityToModel rebuilds it with new Date(long).
								values.put(mf.columnName, ((Date)o).getTime());
								break;
							case DATATYPE_BLOB : 
								values.put(mf.columnName, (byte[])o);
								break;
							case DATATYPE_BOOLEAN:
								// True is stored as -1 and false as 0. On read, any nonzero value
								// maps back to true.
								values.put(mf.columnName, ((Boolean)o).booleanValue() ? (short)(-1) : (short)0);
								break;
						}
					}
					if (mf.makeAccessible) {
						mf.field.setAccessible(false);
					}
				}
			}
		} catch (Exception e) {
			String msg = "Failed to collect values from model '" + modelClass + "'";
			LogUtil.log(Log.ERROR, TAG, msg, e);
			// Reflection failures are logged and rethrown unchecked, carrying the original
			// message.
			throw new RuntimeException(msg + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Saves the given model instance to the database.
	 * If the primary key is auto generated, the identifier provided by the DB
	 * is written back to the model instance. Otherwise the model's own
	 * identifier is stored.
	 *
	 * @param model		the model instance
	 * @return			the DB identifier under which the model has been stored
	 */
	public long create(final T model) {
		long id;

		try {
			// The id is read before inserting because it is needed when the key is not
			// auto-numbered. A null id then causes a NullPointerException at longValue(), which is
			// wrapped as RuntimeException.
			Number idValue = (Number)getModelProperty(model, primaryKeyProperty);

			ContentValues values = new ContentValues();
			collectValues(values, model, true);

			if (isPrimaryKeyAutoNumber) {
				// The primary key is the column SQLite names when values is empty, so that a row
				// can still be inserted and gets its number.
				id = getDatabase(true).insertOrThrow(
						tableName, primaryKeyColumn, values);

				// update model instance with id provided by DB
				setModelProperty(model, primaryKeyProperty, Long.valueOf(id));
			} else {
				// The key is added by hand because collectValues never includes the primary key.
				values.put(primaryKeyColumn, idValue.longValue());
				getDatabase(true).insertOrThrow(
						tableName, "_NullColumn", values);
				
				id = idValue.longValue();
			}

			return id;
		} catch (DataAccessException e) {
			// DataAccessException passes through unwrapped. Everything else is logged and wrapped.
			throw e;
		} catch (Exception e) {
			String msg = "Failed to save model '" + modelClass + "'";
			LogUtil.log(Log.ERROR, TAG, msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	/**
	 * Updates the given model instance in the database.
	 * Does not create a new entity if no model with the given identifier can be found.
	 *
	 * @param model		the model instance
	 * @return			the identifier of the model
	 */
	public long update(final T model) {
		try {
			Number idValue = (Number)getModelProperty(model, primaryKeyProperty);
			ContentValues values = new ContentValues();
			collectValues(values, model, false);

			String[] whereArgs = new String[1];

			whereArgs[0] = Long.toString(idValue.longValue());

			// If no row has this id, nothing is written and no error is raised.
			getDatabase(true).update(
					tableName,
					values,
					primaryKeyColumn + "=?",
					whereArgs);

			return idValue.longValue();

		} catch (DataAccessException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Failed to save model '" + modelClass + "': " + e.getMessage();
			LogUtil.log(Log.ERROR, TAG, msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	/**
	 * Updates the given model instance in the database if an entity with its
	 * identifier exists, otherwise creates it.
	 *
	 * @param model		the model instance
	 * @return			the DB identifier under which the model has been stored / updated
	 */
	public long updateOrCreate(final T model) {
		long id;

		try {
			Number idValue = (Number)getModelProperty(model, primaryKeyProperty);

			// The existence check and the write are two separate statements. They only act as one
			// unit if the caller wraps them in a transaction.
			T oldModel = findById(idValue.longValue());

			if (oldModel != null) {
				id = update(model);
			} else {
				id = create(model);
			}

			return id;
		} catch (DataAccessException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Failed to save model '" + modelClass + "': " + e.getMessage();
			LogUtil.log(Log.ERROR, TAG, msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	/**
	 * Maps an entity of the database to the actual model instance
	 *
	 * @param c		the cursor positioned on the row to map
	 * @return		the model instance
	 */
	public T mapEntityToModel(final Cursor c) {
		try {
			// The model class needs a no-argument constructor that newInstance can reach.
			T model = modelClass.newInstance();

			// fill the identifier properties
			setModelProperty(model, primaryKeyProperty, c.getLong(c.getColumnIndex(primaryKeyColumn)));

			// initialize all remaining fields
			for (ModelField mf : fields) {

				Object o = null;
				int colIdx;

				// Non-selectable fields keep whatever value the no-argument constructor gave them.
				if (!mf.column.selectable()) {
					continue;
				}

				if (mf.makeAccessible) {
					mf.field.setAccessible(true);
				}

				colIdx = c.getColumnIndex(mf.columnName);

				// A NULL column leaves o null. Setting null on a primitive field throws, and that
				// surfaces as DataAccessException.
				if (!c.isNull(colIdx)) {
					switch (mf.dataType) {
						case DATATYPE_STRING : 
							o = c.getString(colIdx);
							break;
						case DATATYPE_SHORT :
							o = Short.valueOf(c.getShort(colIdx));
							break;
						case DATATYPE_INT :
							o = Integer.valueOf(c.getInt(colIdx));
							break;
						case DATATYPE_LONG :
							o = Long.valueOf(c.getLong(colIdx));
							break;
						case DATATYPE_FLOAT :
							o = Float.valueOf(c.getFloat(colIdx));
							break;
						case DATATYPE_DOUBLE :
							o = Double.valueOf(c.getDouble(colIdx));
							break;
						case DATATYPE_DATE :
							o = new Date(c.getLong(colIdx));
							break;
						case DATATYPE_BLOB :
							o = c.getBlob(colIdx);
							break;
						case DATATYPE_BOOLEAN :
							o = Boolean.valueOf(c.getShort(colIdx) != 0);
							break;
					}
				}

				mf.field.set(model, o);

				if (mf.makeAccessible) {
					mf.field.setAccessible(false);
				}
			}

			return model;

		} catch (DataAccessException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Could not map record '" + tableName + "' onto model '"
							+ modelClass.getName() + "'";
			LogUtil.log(Log.ERROR, TAG, msg, e);
			throw new DataAccessException(msg + ": " + e.getMessage(), e);
		}
	}


	/**
	 * Retrieves a property of the given model
	 *
	 * @param model			the specific model instance
	 * @param propertyName	the property to read
	 * @return				the result value
	 *
	 * @throws Exception	any kind of reflection exception
	 */
	protected Object getModelProperty(final T model, final String propertyName) throws Exception {
		boolean makeAccessible = false;
		// Looks only at fields declared on the model class itself, so the id field cannot be
		// inherited. NoSuchFieldException is thrown before the try block, so it propagates as is,
		// without logging.
		Field prop = modelClass.getDeclaredField(propertyName);

		try {
			if (!prop.isAccessible()) {
				makeAccessible = true;
				prop.setAccessible(true);
			}

			return prop.get(model);
		} catch (Exception e) {
			String msg = "Failed to retrieve property '" + propertyName
								+ "' of model '" + modelClass.getName() + "'";
			LogUtil.log(Log.ERROR, TAG, msg, e);
			throw new DataAccessException(msg + ": " + e.getMessage(), e);
		} finally {
			if (makeAccessible) {
				prop.setAccessible(false);
			}
		}
	}

	/**
	 * Writes a value to the property of the given model
	 *
	 * @param model			the specific model instance
	 * @param propertyName	the property to write
	 * @param propertyValue	the value to set
	 *
	 * @throws Exception	any kind of reflection exception
	 */
	protected void setModelProperty(final T model, final String propertyName, final Object propertyValue) throws Exception {
		boolean makeAccessible = false;
		// Same lookup rule as getModelProperty: the id field must be declared on modelClass
		// itself.
		Field prop = modelClass.getDeclaredField(propertyName);

		try {
			if (!prop.isAccessible()) {
				makeAccessible = true;
				prop.setAccessible(true);
			}

			prop.set(model, propertyValue);
		} catch (Exception e) {
			String msg = "Failed to set property '" + propertyName + "' of model '"
								+ modelClass.getName() + "'";
			LogUtil.log(Log.ERROR, TAG, msg, e);
			throw new DataAccessException(msg + ": " + e.getMessage(), e);
		} finally {
			if (makeAccessible) {
				prop.setAccessible(false);
			}
		}
	}

	/**
	 * Creates a table from the implementing model class with declaration for every module property.
	 * Safe to be called when already inside a transaction.
	 *
	 * @return			always true
	 */
	public boolean createTable() {
		return createTable(getDatabase(true));
	}

	/**
	 * Creates a table from the implementing model class with declaration for every module property.
	 * Safe to be called when already inside a transaction.
	 * Make sure the correct database object is passed! (Because for on disk databases there are two different
	 * instances for writable / readable connection and no executional error is occuring)
	 *
	 * @param db				the connection to use for the table creation
	 * @return					always true
	 */
	public boolean createTable(final SQLiteDatabase db) {
		// Uses its own transaction. Android nests this inside any open outer transaction, and an
		// inner failure ends with the outer one marked unsuccessful.
		db.beginTransaction();
		try {
			String create = createTableScript();

			db.execSQL(create);

			// inserts module init data
			String[] initStatements = getInitStatementsArray();
			for (int i = 0; i < initStatements.length; i++) {
				db.execSQL(initStatements[i]);
			}

			db.setTransactionSuccessful();

			return true;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * If in current DB version there is no table present yet, creates one with declaration for every model property.
	 * Safe to be called when already inside a transaction.
	 * 
	 * @return			true if the table was freshly created, false otherwise
	 */
	public boolean createTableIfNotPresent() {
		return createTableIfNotPresent(getDatabase(true));
	}

	/**
	 * If in current DB version there is no table present yet, creates one with declaration for every model property.
	 * Safe to be called when already inside a transaction.
	 * 
	 * @param db				the connection to use for the table creation
	 * @return					true if the table was freshly created, false otherwise
	 */
	public boolean createTableIfNotPresent(final SQLiteDatabase db) {
		boolean bCreated = false;

		// Check and create are separate steps. Returns false without touching the schema if the
		// table already exists.
		if (!isTablePresent(db)) {
			createTable(db);
			bCreated = true;
		}
		return bCreated;
	}

	/**
	 * Deletes the table matching the model class in the current database connection.
	 * Database must be in a writable state.
	 * 
	 * @return			true if the table could be dropped, false otherwise
	 */
	public boolean dropTable() {
		return dropTable(getDatabase(true));
	}

	/**
	 * Deletes the table matching the model class in the current database connection.
	 * Database must be in a writable state.
	 * 
	 * @param db		the connection to use for dropping the table
	 * @return			true if the table could be dropped, false otherwise
	 */
	public boolean dropTable(final SQLiteDatabase db) {
		boolean deleted;

		// Returns false and executes nothing when the table does not exist.
		deleted = isTablePresent(db);

		if (deleted) {
			db.execSQL("DROP TABLE " + tableName);
		}

		return deleted;
	}

	/**
	 * Returns true if table exists in current database
	 * 
	 * @param db		the connection to check
	 * @return			true if table is present, false otherwise
	 */
	public boolean isTablePresent(final SQLiteDatabase db) {
		Cursor cTables;
		boolean isPresent;

		// Looks the table up in SQLite's catalogue by exact name, so it must match tableName as
		// stored.
		cTables = db.query("SQLITE_MASTER",
						new String[] { "name" }, "type = 'table' AND name = ?",
						new String[] { tableName }, null, null, null);
		isPresent = cTables.moveToFirst();
		cTables.close();

		return isPresent;
	}

	/**
	 * Creates the create table script for this model.
	 * If a sub class has to add additional create statements this method should be overwritten
	 * by using super.createTableScript() as start of new implementation
	 *
	 * @return			the script as string
	 */
	public String createTableScript() {
		StringBuilder create = new StringBuilder(1024);

		create.append("CREATE TABLE ").append(tableName);
		// The primary key column is always first. AUTOINCREMENT keeps SQLite from reusing ids of
		// deleted rows.
		create.append(" (\n\t").append(primaryKeyColumn).append(" INTEGER PRIMARY KEY");
		if (isPrimaryKeyAutoNumber) {
			create.append(" AUTOINCREMENT");
		}

		for (ModelField mf : fields) {
			if (!mf.column.derived()) {
				create.append(",\n\t");
				// Looks up the SQL type by dataType-1, so dataTypeNames must list its entries in
				// the order of the DATATYPE_* constants starting at 1. For example,
				// DATATYPE_STRING (1) maps to index 0, "TEXT", and DATATYPE_DATE (7) maps to index
				// 6, "LONG". DATATYPE_UNKNOWN is never assigned, so index -1 is never read.
				create.append(mf.columnName)
							.append(" ").append(DataAccessObject.dataTypeNames[mf.dataType-1]);
				if (mf.column.autoNumber()) {
					create.append(" AUTOINCREMENT");
				}
				if (!mf.column.nullable()) {
					create.append(" NOT NULL");
				}
				if (mf.column.unique()) {
					create.append(" UNIQUE");
				}
				// Strings compare case-insensitively unless the column is marked caseSensitive.
				if (mf.dataType == DATATYPE_STRING && !mf.column.caseSensitive()) {
					create.append(" COLLATE NOCASE");
				}
				if (mf.column.defaultValue().length() > 0) {
					// The default is inserted into the SQL verbatim, so text defaults must carry
					// their own quotes.
					create.append(" DEFAULT ").append(mf.column.defaultValue());
				}
			}
		}

		create.append(");\n");

		return create.toString();
	}

	/**
	 * Returns an array of string to init a table on kind on creation.
	 * This is for creating of small sets of records like in lookup tables.
	 *
	 * @return string array of statements to be executed in createTable
	 */
	public String[] getInitStatementsArray() {
		// Empty by default. Subclasses override this to seed rows during createTable.
		return new String[0];
	}

	/**
	 * Deletes a model by ID, if contained in DB.
	 * 
	 * @param model		the model whose ID is used for deletion
	 * @return			true if deletion succeeded, false otherwise
	 */
	public boolean delete(final T model) {
		boolean bSuccess = true;

		// Compose message
		String strId = getIdStringForModel(model);
		// The message is built before the null check, so it may read "id = null". It is only
		// logged on failure.
		String msg = String.format("Delete operation for row with id = %s ", strId);

		if (strId != null) {
			try {
				// Delete; a table name can not be bound as parameter
				executeUpdate("DELETE FROM " + getTableName() + " WHERE _ID = ?", new String[] { strId });
		
			} catch (Exception ex) {
				LogUtil.log(Log.ERROR, TAG, (msg + "failed."), ex);
				bSuccess = false;
			}
		} else {
			// False here means the id could not be read. The statement is never run.
			bSuccess = false;
		}

		return bSuccess;
	}

	/**
	 * Retrieves the ID of a model.
	 * 
	 * @param model			the model to get the ID for
	 * @return				the ID, null if no valid ID could be generated
	 */
	public String getIdStringForModel(final T model) {

		String strId = null;

		try {
			// Any failure, including a null id, is logged and yields null instead of throwing.
			strId = ((Number)getModelProperty(model, primaryKeyProperty)).toString();
		} catch (Exception ex) {
			LogUtil.log(Log.ERROR, TAG, "Can't find id property.", ex);
		}

		return strId;
	}

}
