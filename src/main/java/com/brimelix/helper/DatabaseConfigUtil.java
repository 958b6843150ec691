package com.brimelix.helper;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

/**
 * This Class generates the Configuration File store the Annotation data for ORM Lite
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil
{
	/**
	 * Run on the desktop, not on the device; writes the annotation config that DatabaseHelper
	 * loads from R.raw.ormlite_config, so rerun it after changing any entity.
	 */
	public static void main(String[] args) throws Exception
	{
		writeConfigFile("ormlite_config.txt");
	}
}
