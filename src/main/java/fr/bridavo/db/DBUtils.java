package fr.bridavo.db;

import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Some utilites for working with the MIS data source. That is methods for
 * closing connections
 * 
 */
public class DBUtils {

	private static final Logger LOG = Logger.getLogger(DBUtils.class);
	
	/**
	 * Retrieve the database connection from the data source.
	 * 
	 * @param dsName Name of the data source from the context
	 * @return the database connection
	 * @throws SQLException
	 */
	public static final Connection getDBConnection(String dsName) throws SQLException {
		return MISDataSource.getInstance(dsName).getDataSource().getConnection();
	}

	/**
	 * Retrieves the next value for the given sequence
	 * @param seqName Name of the database sequence
	 * @param dbConnection Current database connection
	 * @return The next value
	 * @throws SQLException
	 */
	public static final Long getNextSequenceValue(String seqName, Connection dbConnection) throws SQLException {
		// Check parameters
		if (MISStringUtils.isNull(seqName) || dbConnection == null) {
			LOG.error("getNextSequenceValue: one or more parameters are empty; seqName=" + seqName + 
					", dbConnection="+dbConnection);
			throw new IllegalArgumentException("One or more parameters are empty!");
		}
		// The name is concatenated into the statement text rather than bound, so only an
		// identifier with an optional schema prefix is accepted, e.g. "MIS.SEQ_ID". Spaces, quotes
		// and semicolons are rejected.
		if (!seqName.matches("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?")) {
			LOG.error("getNextSequenceValue: invalid sequence name; seqName=" + seqName);
			throw new IllegalArgumentException("Invalid sequence name!");
		}
		Long result = null;
		Statement stmt = null;
		ResultSet resSet = null;
		stmt = dbConnection.createStatement();
		try {
			// Selecting NEXTVAL from the one-row DUAL table advances the sequence on every call,
			// even if the caller never uses the value.
			resSet = stmt.executeQuery("select " + seqName.toUpperCase() + ".NEXTVAL from dual");
			// If no row comes back, the method returns null instead of throwing.
			if (resSet.next()) {
				result = new Long(resSet.getLong(1));
			}
		} finally {
			// The statement is closed when the query fails too.
			closeStatement(resSet, stmt);
		}
		return result;
	}

	/**
	 * Attempt to close the result set. Failure results at most in a log entry
	 * 
	 * @param res
	 */
	public static final void closeResultSet(ResultSet res) {
		// A null argument is accepted and logged only at debug level. A failure while closing is
		// logged and never rethrown.
		if (res == null) {
			if (LOG.isDebugEnabled())
				LOG.debug("Trying to close null connection");
			return;
		}
		try {
			res.close();
		} catch (Exception e) {
			LOG.error("Could not close result set - ignoring", e);
		}
	}

	/**
	 * Attempt to close the given statement
	 * 
	 * @param stmt
	 */
	public static final void closeStatement(Statement stmt) {
		if (stmt == null) {
			if (LOG.isDebugEnabled())
				LOG.debug("Trying to close null connection");
			return;
		}
		try {
			stmt.close();
		} catch (Exception e) {
			LOG.error("Could not close statement - ignoring", e);
		}
	}

	/**
	 * Close the resultset and the statement. If any exception occurs, only a
	 * log entry is produced
	 * 
	 * @param res
	 * @param stmt
	 */
	public static final void closeStatement(ResultSet res, Statement stmt) {
		// The result set is closed before the statement that produced it. The statement is still
		// closed if closing the result set failed.
		closeResultSet(res);
		closeStatement(stmt);
	}

	/**
	 * Attempt to close the given connection. If any exception occurs, only a
	 * log entry is produced
	 * 
	 * @param connection
	 */
	public static final void closeConnection(Connection connection) {
		if (connection == null) {
			if (LOG.isDebugEnabled())
				LOG.debug("Trying to close null connection");
			return;
		}
		try {
			connection.close();
		} catch (Exception e) {
			LOG.error("Could not close connection - ignoring", e);
		}
	}

	/**
	 * Closes statement and connection. If exceptions occur during closing,
	 * logentries only are produced
	 * 
	 * @param stmt
	 * @param connection
	 */
	public static final void closeConnection(Statement stmt, Connection connection) {
		closeStatement(stmt);
		closeConnection(connection);
	}

	/**
	 * Closes result set, statement and connection. If exceptions occur during
	 * closing, log entries only are produced
	 * 
	 * @param res
	 * @param stmt
	 * @param connection
	 */
	public static final void closeConnection(ResultSet res, Statement stmt, Connection connection) {
		// Closes in dependency order: result set, then statement, then connection. Each step runs
		// whatever happened in the one before.
		closeResultSet(res);
		closeStatement(stmt);
		closeConnection(connection);
	}
}
