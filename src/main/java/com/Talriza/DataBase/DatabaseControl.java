package com.Talriza.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * @category DataBase
 * @description To control all transactions to the database
 */

public final class DatabaseControl
{
	/**
	 * Only referenced where declared.
	 */
	private static final String		TAG	= "DatabaseControl";
	private Context	             context;
	private String	              dbName;
	private static DatabaseControl	databaseControl	= null;
	/**
	 * Static, so every DatabaseControl instance shares this one handle.
	 */
	public static SQLiteDatabase	db	            = null;

	/**
	 * This Method is used as the constructor
	 * 
	 * @param con
	 *            context of the calling class
	 * @param databaseName
	 *            name of the database
	 */
	private DatabaseControl(final Context con, final String databaseName)
	{
		context = con;
		dbName = databaseName;

		try
		{
			// The open shared handle of this database is kept, so that no thread at work on it
			// loses it. Whoever replaces the database file closes the handle first.
			if (db != null && db.isOpen() && db.getPath().equals(context.getDatabasePath(dbName).getPath()))
			{
				return;
			}
			SQLiteDatabase old = db;
			// An SQLException here is ignored, leaving db as it was and later calls failing
			// inside their own catches.
			db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE,
					null);
			if (old != null)
			{
				// Closes the previous shared handle once the new one is in place. Any earlier
				// instance then works on the newly opened database.
				old.close();
			}
		}
		catch (SQLException e)
		{
		}
	}

	/**
	 * Creates a new DatabaseControl for the given database
	 * 
	 * @param con
	 *            context of the calling class
	 * @param databaseName
	 *            name of the database
	 */
	public static DatabaseControl getInstance(Context con,
			final String databaseName)
	{

		// Every call builds a new instance on the shared connection.
		databaseControl = new DatabaseControl(con, databaseName);
		return databaseControl;
	}

	/**
	 * Opens or creates the given database and makes it the current one
	 * 
	 * @param databaseName
	 *            name of the database
	 */
	public void selectDatabase(final String databaseName)
	{
		dbName = databaseName;
		try
		{
			// Replaces the shared handle; unlike the constructor, the previous one is not closed
			// first.
			db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE,
					null);
		}
		catch (SQLException e)
		{
		}
	}

	/**
	 * To get the list of Tables in the current database
	 * 
	 * @return List of Tables available
	 */
	public String[] getTableList() throws NullPointerException
	{
		String[] val;
		try
		{
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
			c.moveToFirst();
			int tot = c.getCount();
			val = new String[tot];
			for (int j = 0; j < tot; j++)
			{
				val[j] = c.getString(0);
				c.moveToNext();
			}
			c.close();
		}
		catch (Exception e)
		{
			// Any failure, including a null db, returns null rather than an empty array.
			val = null;
		}
		return val;
	}

	/**
	 * To provide the total row count returned by a select statement
	 * 
	 * @param sqlQuery
	 *            SQL statement to be executed
	 * @param args
	 *            values bound to its ? parameters
	 * @return Number of rows in the given query
	 */
	public int getTotalCount(String sqlQuery, String... args)
	{
		int len = 0;
		try
		{
			Cursor c = db.rawQuery(sqlQuery, args);
			// Failures also return 0, so 0 does not tell an empty result from an error.
			len = c.getCount();
			c.close();
		}
		catch (Exception e)
		{
		}
		return len;
	}

	/**
	 * To compile and execute an SQL statement
	 * 
	 * @param sqlQuery
	 *            SQL statement to be executed
	 */
	public void compileStatement(String sqlQuery)
	{
	
		// Null, empty and whitespace-only statements are skipped without touching the database.
		if (sqlQuery == null || sqlQuery.trim().equalsIgnoreCase(""))
		{
			return;
		}
		try
		{
			SQLiteStatement statement = db.compileStatement(sqlQuery);
			statement.execute();
			statement.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * This method is used drop the table which is passed as parameter
	 */
	public void dropTable(String name)
	{

		// The name is inserted as is, so it must be a bare table name.
		String sqlQuery = "drop table " + name;
		try
		{
			db.execSQL(sqlQuery);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * This method is used to delete the listed tables
	 */
	public void dropTables()
	{
		try
		{
			// IF EXISTS lets absent tables pass, but any other failure skips the remaining drops
			// in this block.
			db.execSQL("DROP TABLE IF EXISTS externals");
			db.execSQL("DROP TABLE IF EXISTS photovideoquality");
			db.execSQL("DROP TABLE IF EXISTS posts");
			db.execSQL("DROP TABLE IF EXISTS review");
			db.execSQL("DROP TABLE IF EXISTS sites");
			db.execSQL("DROP TABLE IF EXISTS tempposts");
			db.execSQL("DROP TABLE IF EXISTS userprofile");
			db.execSQL("DROP TABLE IF EXISTS util");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * This method is used to empty the table which is passed as parameter
	 */
	public void emptyTable(String tableName)
	{
		try
		{
			db.delete(tableName, null, null);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * This method is used to empty the listed tables and reset the quality
	 * settings
	 */
	public void emptyAllTables()
	{
		try
		{
			// No transaction: a failure stops the later deletes and the quality reset, leaving
			// earlier tables already emptied.
			db.delete("userprofile", null, null);
			db.delete("sites", null, null);
			db.delete("posts", null, null);
			db.delete("externals", null, null);
			db.delete("tempposts", null, null);
			db.delete("util", null, null);
			db.delete("review", null, null);
			// Quality settings are reset on every row rather than deleted: video '1', photo '0'.
			db.execSQL("UPDATE photovideoquality  SET iVideoQuality = '1', iPhotoQuality = '0' ");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * To provide the table data requested by the client where each column
	 * contains data of the same type
	 * 
	 * @param sqlQuery
	 *            SQL statement to be executed
	 * @return Returns a Hashtable containing the values fetched from the
	 *         database with the fields as the key and the corresponding values
	 *         are a List holding various values from that column
	 */
	public Hashtable<String, List<String>> select(String sqlQuery)
	{
		try
		{
			List<String> val = null;
			Cursor c = db.rawQuery(sqlQuery, null);
			c.moveToFirst();
			int totCols = c.getColumnCount();
			int tot = c.getCount();
			Hashtable<String, List<String>> column = new Hashtable<String, List<String>>(
					totCols);
			// Column by column: reads every row for column i, then rewinds for the next column.
			for (int i = 0; i < totCols; i++)
			{
				val = new ArrayList<String>();
				for (int j = 0; j < tot; j++)
				{
					val.add(c.getString(i));
					c.moveToNext();
				}
				// Duplicate column names overwrite earlier entries; an empty result maps each
				// column to an empty list.
				column.put(c.getColumnName(i), val);
				c.moveToFirst();
			}
			c.close();
			return column;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * This Method is used to close the connection to the data base
	 */
	public void dataBaseClose()
	{
		// Closes the static handle shared by every instance.
		db.close();
	}
}
