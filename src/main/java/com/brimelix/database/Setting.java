package com.brimelix.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One named setting, such as the "api_server" or "activation_server" URL, looked up by its name.
 */
@DatabaseTable(tableName = "settings")
public class Setting {

	@DatabaseField(generatedId = true)
	protected int id;

	@DatabaseField(width = 50)
	protected String name;

	@DatabaseField(width = 255)
	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
