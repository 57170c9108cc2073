// Stand-in for afinal's FinalDb: a small ORM over android.database.sqlite. One table per class
// (named by @Table, else by the class name), columns from the class's own int, long, double, boolean
// and String fields, "id" the INTEGER PRIMARY KEY AUTOINCREMENT given on save.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private static final String ID = "id";
	/** One instance per application object (Robolectric makes a new one per test). */
	private static final Map<Context, FinalDb> INSTANCES = new WeakHashMap<>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> tablesMade = new HashSet<>();

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/** Opens the app's database. */
	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		FinalDb instance = INSTANCES.get(app);
		if (instance == null || !instance.db.isOpen()) {
			instance = new FinalDb(app);
			INSTANCES.put(app, instance);
		}
		return instance;
	}

	/** Save: inserts every column but id, then sets the new row id into the entity's id field. */
	public void save(Object entity) {
		Class<?> type = entity.getClass();
		List<Field> columns = columns(type);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<>();
		for (Field f : columns) {
			if (!f.getName().equals(ID)) {
				names.append(names.length() == 0 ? "" : ",").append(quote(f.getName()));
				marks.append(marks.length() == 0 ? "?" : ",?");
				values.add(get(f, entity));
			}
		}
		String sql = values.isEmpty()
				? "INSERT INTO " + quote(table(type)) + " DEFAULT VALUES"
				: "INSERT INTO " + quote(table(type)) + " (" + names + ") VALUES (" + marks + ")";
		long rowId;
		try (SQLiteStatement st = db.compileStatement(sql)) {
			bind(st, values);
			rowId = st.executeInsert();
		}
		Field id = idField(columns);
		// Every save writes the new row id back into the entity, which afinal's save does not do;
		// there only saveBindId does.
		if (id != null && rowId != -1) {
			set(id, entity, id.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
		}
	}

	/** Update: writes every column but id to the row with the entity's id. */
	public void update(Object entity) {
		Class<?> type = entity.getClass();
		List<Field> columns = columns(type);
		Field id = requireId(columns, type);
		StringBuilder sets = new StringBuilder();
		List<Object> values = new ArrayList<>();
		for (Field f : columns) {
			if (f != id) {
				sets.append(sets.length() == 0 ? "" : ",").append(quote(f.getName())).append("=?");
				values.add(get(f, entity));
			}
		}
		if (values.isEmpty()) {
			return;
		}
		values.add(get(id, entity));
		execute("UPDATE " + quote(table(type)) + " SET " + sets + " WHERE " + quote(ID) + "=?", values);
	}

	/** Delete: removes the row with the entity's id. */
	public void delete(Object entity) {
		Class<?> type = entity.getClass();
		Field id = requireId(columns(type), type);
		List<Object> values = new ArrayList<>();
		values.add(get(id, entity));
		execute("DELETE FROM " + quote(table(type)) + " WHERE " + quote(ID) + "=?", values);
	}

	/** Delete all rows of the class's table. */
	public void deleteAll(Class<?> type) {
		columns(type);
		execute("DELETE FROM " + quote(table(type)), new ArrayList<>());
	}

	/** Find all, ordered by id. */
	public <T> List<T> findAll(Class<T> type) {
		return findAllByWhere(type, null);
	}

	/** Find all matching the where text (used as given; empty or null finds all), ordered by id. */
	public <T> List<T> findAllByWhere(Class<T> type, String where) {
		List<Field> columns = columns(type);
		String sql = "SELECT * FROM " + quote(table(type))
				+ (where == null || where.trim().isEmpty() ? "" : " WHERE (" + where + ")")
				+ " ORDER BY " + quote(ID);
		List<T> result = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				T entity = newInstance(type);
				for (Field f : columns) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0) {
						set(f, entity, read(c, i, f.getType()));
					}
				}
				result.add(entity);
			}
		}
		return result;
	}

	/** The column fields of the class, making its table on first use. */
	private List<Field> columns(Class<?> type) {
		List<Field> columns = new ArrayList<>();
		for (Field f : type.getDeclaredFields()) {
			int mod = f.getModifiers();
			Class<?> t = f.getType();
			// Fields of other types, such as float or java.util.Date, are neither stored nor read
			// back, unlike afinal, which maps those too.
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
					&& (t == int.class || t == long.class || t == double.class || t == boolean.class
							|| t == String.class)) {
				f.setAccessible(true);
				columns.add(f);
			}
		}
		synchronized (tablesMade) {
			if (!tablesMade.contains(type)) {
				StringBuilder ddl = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table(type)))
						.append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field f : columns) {
					if (!f.getName().equals(ID)) {
						ddl.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
					}
				}
				db.execSQL(ddl.append(')').toString());
				tablesMade.add(type);
			}
		}
		return columns;
	}

	private static String table(Class<?> type) {
		Table named = type.getAnnotation(Table.class);
		return named != null ? named.name() : type.getName().replace('.', '_');
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static String sqlType(Class<?> t) {
		return t == double.class ? "REAL" : t == String.class ? "TEXT" : "INTEGER";
	}

	private static Field idField(List<Field> columns) {
		for (Field f : columns) {
			if (f.getName().equals(ID) && (f.getType() == int.class || f.getType() == long.class)) {
				return f;
			}
		}
		return null;
	}

	private static Field requireId(List<Field> columns, Class<?> type) {
		Field id = idField(columns);
		if (id == null) {
			throw new IllegalArgumentException(type.getName() + " has no int or long id field");
		}
		return id;
	}

	private void execute(String sql, List<Object> values) {
		try (SQLiteStatement st = db.compileStatement(sql)) {
			bind(st, values);
			st.executeUpdateDelete();
		}
	}

	private static void bind(SQLiteStatement st, List<Object> values) {
		for (int i = 0; i < values.size(); i++) {
			DatabaseUtils.bindObjectToProgram(st, i + 1, values.get(i)); // Boolean -> 1/0, null -> NULL
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (c.isNull(i)) {
			return t == String.class ? null : t == boolean.class ? (Object) false : t == double.class ? (Object) 0.0
					: t == long.class ? (Object) 0L : (Object) 0;
		}
		if (t == int.class) {
			return c.getInt(i);
		} else if (t == long.class) {
			return c.getLong(i);
		} else if (t == double.class) {
			return c.getDouble(i);
		} else if (t == boolean.class) {
			return c.getInt(i) != 0;
		}
		return c.getString(i);
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field f, Object entity, Object value) {
		try {
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T newInstance(Class<T> type) {
		try {
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot make " + type.getName(), e);
		}
	}
}
