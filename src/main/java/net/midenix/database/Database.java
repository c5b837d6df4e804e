/*
 * Contract for the plugin's SQL storage: opening and closing a connection, running prepared
 * queries and updates, and checking tables and connection state.
 */
package net.midenix.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public interface Database {
	public Connection open();
	public void close();
	public ResultSet query(PreparedStatement sql);
	public int update(PreparedStatement sql);
	public boolean checkTable(String table);
	public boolean checkConnection();
	public Connection getConnection();
}
