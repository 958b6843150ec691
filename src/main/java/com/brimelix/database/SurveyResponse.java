/*
 * Maps one stored answer in the survey_responses table: the session and round it belongs to, the
 * survey and surveyed object it answers, its position in the survey order, and up to 2000
 * characters of response text.
 */
package com.brimelix.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="survey_responses")
public class SurveyResponse
{
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	private long sessionId;
	
	/**
	 * DatabaseHelper.onUpgrade adds this column to databases still at version 1.
	 */
	@DatabaseField
	private int roundNo;
	
	
	@DatabaseField
	private int surveyOrder;
	
	@DatabaseField
	private String surveyId;
	
	@DatabaseField
	private String surveyedObjectId;
	
	/**
	 * The column name follows this field's spelling, so queries on it must use the same spelling
	 * as the accessors.
	 */
	@DatabaseField(width = 2000)
	private String repsonse;
	
	/**
	 * Each constant equals a field name, which ORMLite uses as the column name in queries.
	 */
	public static final String SURVEY_ORDER = "surveyOrder";

	public static final String SURVEYED_OBJECT_ID = "surveyedObjectId";
	public static final String ID = "id";
	public static final String SESSION_ID= "sessionId";
	public static final String SURVEY_ID= "surveyId";
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public int getRoundNo() {
		return roundNo;
	}

	public void setRoundNo(int roundNo) {
		this.roundNo = roundNo;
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

	public String getRepsonse() {
		return repsonse;
	}

	public void setRepsonse(String repsonse) {
		this.repsonse = repsonse;
	}

	
}
