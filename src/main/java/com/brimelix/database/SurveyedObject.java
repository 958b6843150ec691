/*
 * Maps one row of the surveyed_objects table, holding a surveyed object's text, the survey it
 * belongs to, its own identifier and its position in the survey order.
 */
package com.brimelix.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="surveyed_objects")
public class SurveyedObject
{
	/**
	 * With id = true the caller supplies this key rather than the database, so creating two rows
	 * with the same id collides on the primary key.
	 */
	@DatabaseField(id = true)
	protected long id;
	
	@DatabaseField(width = 255)
	protected String surveyedObject;
	
	@DatabaseField(width = 255)
	protected int surveyOrder;

	@DatabaseField(width = 255)
	protected String surveyId;
	
	@DatabaseField(width = 255)
	protected String surveyedObjectId;


	public static final String SURVEY_ORDER = "surveyOrder";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSurveyOrder() {
		return surveyOrder;
	}

	public void setSurveyOrder(int surveyOrder) {
		this.surveyOrder = surveyOrder;
	}

	

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyedObjectId() {
		return surveyedObjectId;
	}

	public void setSurveyedObjectId(String surveyedObjectId) {
		this.surveyedObjectId = surveyedObjectId;
	}

	public String getSurveyedObject() {
		return surveyedObject;
	}

	public void setSurveyedObject(String surveyedObject) {
		this.surveyedObject = surveyedObject;
	}
	
}
