/*
 * Creates and upgrades the app's SQLite database through ORMLite and hands out cached DAOs. On
 * first creation it builds five tables and then runs each line of a raw seed resource as SQL. On
 * upgrade from version 1 it adds the roundNo column. dao() builds one DAO per class and reuses it
 * until close() clears the cache.
 */
package com.brimelix.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brimelix.database.Observer;
import com.brimelix.database.Setting;
import com.brimelix.database.SurveyResponse;
import com.brimelix.database.SurveyedObject;
import com.brimelix.database.SurveyedObjectTemp;
import com.brimelix.mobility.IBrimelixConstants;
import com.brimelix.mobility.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * This Class Help to Create Database and update the Database
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements IBrimelixConstants {
	private static final String DATABASE_NAME = "brimelix-mobility.db";
	private static final int DATABASE_VERSION = 2;

	private Context context = null;
	private Hashtable<String, RuntimeExceptionDao> DAO_CACHE = new Hashtable<String, RuntimeExceptionDao>();

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		Log.i(DatabaseHelper.class.getName(), "Setting up database...");

		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");

			// A SQLException from any of these table creations is rethrown unchecked, so creation
			// stops before seeding and never leaves a table missing behind seeded data.
			TableUtils.createTable(connectionSource, Observer.class);

			TableUtils.createTable(connectionSource, SurveyedObject.class);

			TableUtils.createTable(connectionSource, SurveyedObjectTemp.class);

			TableUtils.createTable(connectionSource, Setting.class);
			
			TableUtils.createTable(connectionSource, SurveyResponse.class);
			
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// fail!
			throw new RuntimeException(e);
		}

		Log.i(BRIMELIX_TAG, "Database set up complete. Populating seed data...");

		//POPULATE THE Seed Details
		try
		{
			InputStream fstream = context.getResources().openRawResource(R.raw.seed_data);

			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;

			// Read File Line By Line
			while((strLine = br.readLine()) != null)
			{
				// Each line must be one complete SQL statement; it runs as raw SQL through the
				// Observer DAO whatever table it touches.
				dao(Observer.class).updateRaw(strLine);
			}

			in.close();
		}catch(Exception e)
		{
			// A failing seed line is only logged and ends seeding without failing creation, so
			// lines that already ran stay applied.
			Log.e(DatabaseHelper.class.getName(), "Failed to populate seed data!", e);
			e.printStackTrace();
		}
		
		Log.i(BRIMELIX_TAG, "Seed data population complete!");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,ConnectionSource connectionSource, int oldVersion, int newVersion) {

		Log.i(DatabaseHelper.class.getName(), "onUpgrade");
		
		
		if(oldVersion ==1)
		{
			try
			{
				// Failure here is only logged, and the completion message below is still written.
				dao(Observer.class).executeRaw("ALTER TABLE `survey_responses` ADD COLUMN roundNo INTEGER;");
			}catch(Exception e)
			{
				Log.e(DatabaseHelper.class.getName(), "Failed to Upgrade Database!", e);
			}
		}
		
		Log.i(BRIMELIX_TAG, "Database Upgradation Completed!");

	}
	
	/**
	 * DAOs are keyed by class name, so the first call for a class builds one and later calls
	 * return the same instance; the return type is an unchecked cast chosen by the caller.
	 */
	public <D extends RuntimeExceptionDao<T, ?>, T> D dao(Class<T> clazz)
	{
		RuntimeExceptionDao dao = DAO_CACHE.get(clazz.getName());
		if(dao == null)
		{
			dao = getRuntimeExceptionDao(clazz);
			
			DAO_CACHE.put(clazz.getName(), dao);
		}
		
		return (D) dao;
	}

	@Override
	public void close() {
		super.close();
		// Clearing after closing keeps later dao() calls from handing back DAOs built on the
		// closed connection.
		DAO_CACHE.clear();
	}


}
