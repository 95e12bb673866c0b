package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Replacement for afinal's FinalDb, for Utlis/DBUtils and dao/TempUploadMsgDao: keeps entity rows in
 * SQLite, one table per entity class made from its fields by reflection, the field "id" (or "_id")
 * being the key (autoincrement when it is a number).
 * The file is opened with Context.openOrCreateDatabase and its version is left alone: db/DBHelper
 * opens the same "com.juyue" file and creates its tables in onCreate, which SQLiteOpenHelper runs
 * only while the file's version is 0. So whichever opens the file first, DBHelper's tables are made;
 * dbVersion and the DbUpdateListener (empty in DBUtils) are never used.
 */
public class FinalDb {
	private static final HashMap<String, FinalDb> dbs = new HashMap<String, FinalDb>();
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener dbUpdateListener) {
		// one open database per file
		String path = context.getDatabasePath(dbName).getPath();
		// isDebug is unused here; afinal logs its SQL when it is set.
		FinalDb finalDb = dbs.get(path);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			dbs.put(path, finalDb);
		}
		return finalDb;
	}

	public void save(Object entity) {
		db.insert(table(entity.getClass()), null, values(entity));
	}

	public void update(Object entity) {
		Field id = idField(entity.getClass());
		db.update(table(entity.getClass()), values(entity), id.getName() + "=?", new String[] { String.valueOf(get(id, entity)) });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(table(clazz), strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, strWhere, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						f.set(entity, fromString(f.getType(), cursor.getString(i)));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	// makes the entity's table when missing and returns its name
	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		Field id = idField(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + id.getName()
				+ (isNumber(id.getType()) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY"));
		for (Field f : fields(clazz)) {
			if (!f.getName().equals(id.getName())) {
				sql.append(", ").append(f.getName());
			}
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	// the key is left out when the database numbers it
	private ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		Field id = idField(entity.getClass());
		for (Field f : fields(entity.getClass())) {
			if (f.getName().equals(id.getName()) && isNumber(f.getType())) {
				continue;
			}
			Object value = get(f, entity);
			if (value == null) {
				values.putNull(f.getName());
			} else if (value instanceof Boolean) {
				values.put(f.getName(), (Boolean) value ? 1 : 0);
			} else {
				values.put(f.getName(), value.toString());
			}
		}
		return values;
	}

	private static Object fromString(Class<?> type, String s) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(s);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(s);
		} else if (type == boolean.class || type == Boolean.class) {
			return "1".equals(s) || "true".equals(s);
		}
		return s;
	}

	private static boolean isNumber(Class<?> type) {
		return type == int.class || type == Integer.class || type == long.class || type == Long.class;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id") || f.getName().equals("_id")) {
				return f;
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no id field");
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public interface DbUpdateListener {
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
