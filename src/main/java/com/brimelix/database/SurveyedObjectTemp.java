/*
 * Inherits every column of SurveyedObject but stores rows in the separate surveyed_objects_temp
 * table.
 */
package com.brimelix.database;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="surveyed_objects_temp")
public class SurveyedObjectTemp extends SurveyedObject
{

	

}
