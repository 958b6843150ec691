/*
 * Maps each row of the observers table to a plain object through ORMLite annotations, with a
 * database-generated integer key and text columns of declared widths. The getters and setters only
 * read and write those fields, and some of the string constants spell out column names for
 * building queries.
 */
package com.brimelix.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "observers")
public class Observer {

	/**
	 * The database assigns this key when the row is created, and ORMLite writes it back into the
	 * field.
	 */
	@DatabaseField(generatedId = true)
	protected int id;
	
	@DatabaseField(width = 50)
	protected String email;

	@DatabaseField(width = 200)
	protected String password;
	
	@DatabaseField(width = 200)
	protected String name;
	
	@DatabaseField(width = 2000)
	protected String surveyDetail;
	
	@DatabaseField(width = 255)
	protected String organization;
	
	/**
	 * ORMLite takes the column name from the field name, capital letter included, which
	 * ACTIVATION_CODE repeats exactly.
	 */
	@DatabaseField(width = 255)
	protected String ActivationCode;
	
	
	public static final String USERNAME = "email";
	public static final String ACTIVATION_CODE = "ActivationCode";
	

	public static final String SURVEY_DETAIL = "surveyDetail";
	
	public static final String FIRSTNAME = "firstName";
	public static final String LASTNAME = "lastName";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurveyDetail() {
		return surveyDetail;
	}

	public void setSurveyDetail(String surveyDetail) {
		this.surveyDetail = surveyDetail;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getActivationCode() {
		return ActivationCode;
	}

	public void setActivationCode(String activationCode) {
		ActivationCode = activationCode;
	}

		

}
