package fr.bridavo.db;

import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * General utility functions for PreparedStatements
 * 
 * 
 */
public class PstUtils {
	private static final Logger LOG = Logger.getLogger(PstUtils.class);

	public static final String RECORD_COUNT_COL = "RECORD_COUNT";

	public static final String PAGE_COUNT_COL = "PAGE_COUNT";

	public static final int DEFAULT_PAGE_SIZE = 10;

	private static final String REPLACE_ORIGINAL_QUERY_STRING = "ORIGINAL_QUERY";

	private static final String REPLACE_PAGE_SIZE_STRING = "PAGE_SIZE";

	private static final String REPLACE_PAGE_STRING = "PAGE";
	
	/**
	 * PAGE_SIZE is substituted later. TRUNC((n + size - 1)/size) rounds up for a partly filled
	 * last page: 25 rows at 10 per page give TRUNC(3.4) = 3, 20 rows give TRUNC(2.9) = 2, and
	 * 201 rows at 200 per page give TRUNC(2.0) = 2.
	 */
	private static final String RECORD_COUNT_STATEMENT = 
		"SELECT COUNT(*) as " + RECORD_COUNT_COL + ", " + 
		"TRUNC((COUNT(*)+PAGE_SIZE-1)/PAGE_SIZE) as " + PAGE_COUNT_COL + " " +
		"FROM ( " + REPLACE_ORIGINAL_QUERY_STRING + " )";

	/**
	 * ROWNUM numbers the rows in the order the original query returns them, so any ORDER BY must
	 * be inside that query. Page 3 with 10 rows per page keeps COUNTER 21 to 30.
	 */
	private static final String SELECT_PAGE_STATEMENT = 
		"SELECT * FROM ( " + 
		"SELECT " + "ORIGINAL_SELECT" + ".*, ROWNUM as COUNTER FROM ( " +
		REPLACE_ORIGINAL_QUERY_STRING + " ) " + "ORIGINAL_SELECT" +
		" " +  "ORDER by COUNTER " +
		") WHERE COUNTER > (" + REPLACE_PAGE_STRING + "-1)*" + REPLACE_PAGE_SIZE_STRING + 
		" AND COUNTER <= " + REPLACE_PAGE_STRING + "*" + REPLACE_PAGE_SIZE_STRING + " " +
		"ORDER BY COUNTER";

	// Set methods
	/**
	 * Set integer values
	 * @param pst PreparedStatement
	 * @param ind Index of the parameter
	 * @param val Value to set
	 * @throws IllegalArgumentException If either one of the parameters is not set
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setInt(PreparedStatement pst, int ind, Integer val) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		// The SQL type passed to setNull matches the one used for non-null values, so the NULL
		// stays typed.
		if (val == null) {
			pst.setNull(ind, Types.INTEGER);
		} else {
			pst.setInt(ind, val.intValue());
		}
	}
	
	/**
	 * Set long integer values
	 * @param pst PreparedStatement
	 * @param ind Index of the parameter
	 * @param val Value to set
	 * @throws IllegalArgumentException If either one of the parameters is not set
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setLong(PreparedStatement pst, int ind, Long val) throws SQLException{
		MISCheckUtils.assertParam(pst, "pst");
		if (val == null) {
			pst.setNull(ind, Types.BIGINT);
		} else {
			pst.setLong(ind, val.longValue());
		}
	}

	/**
	 * Set java.lang.Long values to be used as unique identification (value <= 0 will not be stored in the database)
	 * @param pst PreparedStatement
	 * @param ind Index of the parameter
	 * @param val Value to set
	 * @throws IllegalArgumentException If either one of the parameters is not set
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setUniqueId(PreparedStatement pst, int ind, Long val) throws SQLException {
		// Identifiers of zero or below are written as NULL, the same as a null value.
		MISCheckUtils.assertParam(pst, "pst");
		if (val == null) {
			pst.setNull(ind, Types.BIGINT);
		} else {
			long valLong = val.longValue();
			if (valLong <= 0) {
				pst.setNull(ind, Types.BIGINT);
			} else {
				pst.setLong(ind, valLong);
			}
		}
	}

	/**
	 * Set double values
	 * @param pst PreparedStatement
	 * @param ind Index of the parameter
	 * @param val Value to set
	 * @throws IllegalArgumentException If either one of the parameters is not set
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setDouble(PreparedStatement pst, int ind, Double val) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		if (val == null) {
			pst.setNull(ind, Types.DOUBLE);
		} else {
			pst.setDouble(ind, val.doubleValue());
		}
	}

	/**
	 * Set float values
	 * @param pst PreparedStatement
	 * @param ind Index of the parameter
	 * @param val Value to set
	 * @throws IllegalArgumentException If either one of the parameters is not set
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setFloat(PreparedStatement pst, int ind, Float val) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		if (val == null) {
			pst.setNull(ind, Types.FLOAT);
		} else {
			pst.setFloat(ind, val.floatValue());
		}
	}

	/**
	 * Set string values
	 * @param pst PreparedStatement
	 * @param ind Index of the parameter
	 * @param val Value to set
	 * @throws IllegalArgumentException If either one of the parameters is not set
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setString(PreparedStatement pst, int ind, String val) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		if (val == null) {
			pst.setNull(ind, Types.VARCHAR);
		} else {
			pst.setString(ind, val);
		}
	}

	/**
	 * Set dates
	 * @param pst PreparedStatement
	 * @param ind Index of the parameter
	 * @param val Value to set
	 * @throws IllegalArgumentException If the PreparedStatement is not set properly
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setDate(PreparedStatement pst, int ind, Date val) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		if (val == null) {
			pst.setNull(ind, Types.DATE);
		} else {
			pst.setDate(ind, MISDateUtils.convertDate2SQLDate(val));
		}
	}

	/**
	 * Set Timestamp
	 * @param pst PreparedStatement
	 * @param ind Index of the parameter
	 * @param val Value to set
	 * @throws IllegalArgumentException If the PreparedStatement is not set properly
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setTimestamp(PreparedStatement pst, int ind, Date val) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		if (val == null) {
			pst.setNull(ind, Types.TIMESTAMP);
		} else {
			// The Timestamp is built from the epoch milliseconds, so the time of day and the
			// milliseconds are kept.
			Timestamp timestamp = new Timestamp(val.getTime());
			pst.setTimestamp(ind, timestamp);
		}
	}

	/**
	 * Set boolean values
	 * @param pst PreparedStatement
	 * @param ind Index of the parameter
	 * @param val Value to set
	 * @throws IllegalArgumentException If either one of the parameters is not set
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setBoolean(PreparedStatement pst, int ind, Boolean val) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		if (val == null) {
			pst.setNull(ind, Types.BOOLEAN);
		} else {
			pst.setBoolean(ind, val.booleanValue());
		}
	}

	/**
	 * Set an object array as string array.
	 * @param pst PreparedStatement
	 * @param ind index of the parameter
	 * @param array Array to set
	 * @throws IllegalArgumentException If the PreparedStatement is not set properly
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setArrayAsStrArray(PreparedStatement pst, int ind, Object[] array) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		if (array == null) {
			pst.setNull(ind, Types.VARCHAR);
		} else {
			// Elements are joined with "::" and a null element leaves an empty slot. For example
			// {"a", null, "b"} gives "a::::b", and an empty array gives "".
			StringBuffer val = new StringBuffer();
			for (int i = 0; i < array.length; i++) {
				if (array[i] != null) {
					val.append(array[i].toString());
				}
				if (i < array.length - 1) {
					val.append("::");
				}
			}
			pst.setString(ind, val.toString());
		}
	}

	/**
	 * Fills in the values of a in-condition into a select statement. The
	 * items of the value set are filled in separated by commas. If a value 
	 * is null, it will not be added to the in-condition.
	 * 
	 * This method can be used when working with database-specific method to
	 * set arrays in a prepared statement is not possible.
	 * 
	 * @param sqlString Select statement which contains a placeholder identified by the parameter palceholder
	 * @param valueSet Value set of the in-condition
	 * @param placeholder Placeholder which identifies where in the statement the values will be filled in (as there are usually more than one in-condition in a select statement)
	 * @param useQuotes Values are written inside quotas
	 * @return The sqlString parameters where the placholder reacort has been replaced by the values of the in-condition
	 * @throws IllegalArgumentException If one of the arrays is not properly set
	 */
	public static final String setInCondition(String sqlString, Object[] valueSet, String placeholder, boolean useQuotes) {
		//check parameters
		MISCheckUtils.assertStringParam(sqlString, "sqlString");
		MISCheckUtils.assertArrayParam(valueSet, "valueSet");
		MISCheckUtils.assertStringParam(placeholder, "placeholder");
		StringBuffer inConditionStr = new StringBuffer();
		for (int i = 0; i < valueSet.length; i++) {
			// Null and blank values are skipped. If every value is skipped, the placeholder is
			// replaced by an empty string.
			if (valueSet[i] != null && valueSet[i].toString().trim().length() > 0) {
				if (inConditionStr.length() > 0) {
					inConditionStr.append(", ");
				}
				if (useQuotes) {
					// For example, the value it's is written as 'it''s'.
					inConditionStr.append("'");
					// Quotes inside the value are doubled so they cannot end the literal
					inConditionStr.append(valueSet[i].toString().replace("'", "''"));
					inConditionStr.append("'");
				} else {
					// Unquoted values must be numeric. Otherwise toNumericLiteral throws
					// NumberFormatException, which is an IllegalArgumentException.
					inConditionStr.append(toNumericLiteral(valueSet[i]));
				}
			}
		}
		// The placeholder is used as a regular expression, while the joined values are copied as
		// they are, $ and \ included.
		return sqlString.replaceAll(placeholder, Matcher.quoteReplacement(inConditionStr.toString()));
	}

	/**
	 * Returns the value as numeric literal for an unquoted in-condition.
	 * @param value value to write
	 * @return numeric literal
	 * @throws IllegalArgumentException If the value is not numeric
	 */
	private static String toNumericLiteral(Object value) {
		// Returns the trimmed toString of the value. A value that is not a Number must parse as a
		// BigDecimal. A Number whose text is not plain sign, digits, point and exponent, such as a
		// Double NaN or Infinity, is parsed as well and so rejected.
		String str = value.toString().trim();
		if (!(value instanceof Number)) {
			new java.math.BigDecimal(str);
		} else if (!str.matches("[-+]?[0-9.]+([eE][-+]?[0-9]+)?")) {
			new java.math.BigDecimal(str);
		}
		return str;
	}

	/**
	 * Creates the sql string for retrieving the number of records and pages for a given prepared statement
	 * @param sqlString Original statement string
	 * @param pageSize Size of the pages (number of results)
	 * @return Statement string to select the record count for the given statement sting
	 * @throws IllegalArgumentException If the statement string is empty or the page size is smaller than 1
	 */
	public static final String createCountResultsStatement(String sqlString, int pageSize) {
		// Check parameters
		MISCheckUtils.assertStringParam(sqlString, "sqlString");
		// A page size of at least 1 keeps the count statement from dividing by zero. PAGE_SIZE is
		// replaced before the original query is inserted, as it is, so that query keeps any
		// PAGE_SIZE, $ or \ text of its own.
		MISCheckUtils.checkNumMin(pageSize, 1, "pageSize");
		// Create the search string
		return RECORD_COUNT_STATEMENT.replaceAll(REPLACE_PAGE_SIZE_STRING, String.valueOf(pageSize)).replace(REPLACE_ORIGINAL_QUERY_STRING, sqlString);
	}

	/**
	 * Creates the sql string for retrieving the number of records and pages for a given prepared statement with the page size of 10
	 * @param sqlString Original statement string
	 * @return Statement string to select the record count for the given statement sting
	 * @throws IllegalArgumentException If the statement string is empty
	 */
	public static final String createCountResultsStatement(String sqlString) {
		return createCountResultsStatement(sqlString, DEFAULT_PAGE_SIZE);
	}
	
	/**
	 * Creates the sql string for retrieving one page for a given select statement. The counter column 
	 * will begin with 1 for the first page element.
	 * @param sqlString Original select statement
	 * @param pageNumber the page number to select (begins with 1)
	 * @param pageSize Size of the pages (number of results)
	 * @return Statement string to select a page for the given statement sting
	 * @throws IllegalArgumentException If the statement string is empty, pageNumber is smaller than 1 or pageSize is smaller than 1
	 */
	public static final String createFetchPageResultsStatement(String sqlString, int pageNumber, int pageSize) {
		//check parameters
		MISCheckUtils.assertStringParam(sqlString, "sqlString");
		MISCheckUtils.checkNumMin(pageNumber, 1, "pageNumber");
		MISCheckUtils.checkNumMin(pageSize, 1, "pageSize");
		// PAGE_SIZE must be replaced before PAGE, because "PAGE" is part of "PAGE_SIZE" and would
		// otherwise turn it into e.g. "3_SIZE". The original query is inserted last, as it is, so
		// any PAGE or PAGE_SIZE text inside it stays.
		return SELECT_PAGE_STATEMENT.replaceAll(REPLACE_PAGE_SIZE_STRING, String.valueOf(pageSize)).replaceAll(REPLACE_PAGE_STRING, String.valueOf(pageNumber)).replace(REPLACE_ORIGINAL_QUERY_STRING, sqlString);
	}
	
	/**
	 * Creates the sql string for retrieving one page from a given select statement. The counter column
	 * will begin with 1 for the first page element.
	 * @param sqlString Original select statement
	 * @param pageNumber the page number to select (begins with 1)
	 * @return Statement string to select a page for the given statement sting
	 * @throws IllegalArgumentException If the statement string is empty or pageNumber is smaller than 1 
	 */
	public static final String createFetchPageResultsStatement(String sqlString, int pageNumber) {
		return createFetchPageResultsStatement(sqlString, pageNumber, DEFAULT_PAGE_SIZE);
	}

	/**
	 * Fill in values into a SQL statement.
	 * This is usually done to create an SQL statement for logging purposes from a parameterized statement. The parameter placeholders
	 * are filled in from left to right with values from the given array
	 * @param sqlString Original SQL statement
	 * @param values Values to use for parameters
	 * @param useQuotes Values will be quoted in the new sql statement
	 * @return New SQL statement with values inserted on the place of the parameters
	 * @throws IllegalArgumentException If the statement string is empty or the values array is not properly set
	 */
	public static final String setFixedParams(String sqlString, Object[] values, boolean useQuotes) {
		//check parameters
		MISCheckUtils.assertStringParam(sqlString, "sqlString");
		MISCheckUtils.assertParam(values, "values");
		//fill in the parameters in the sql statement
		String sql = sqlString;
		// Each value replaces the first remaining '?', left to right, including a '?' inside a
		// string literal. Surplus values change nothing, and too few leave '?' in place. Values
		// are copied as they are, $ and \ included.
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				sql = sql.replaceFirst("\\?", "NULL");
			} else if (useQuotes) {
				sql = sql.replaceFirst("\\?", Matcher.quoteReplacement("'" + values[i].toString() + "'"));
			} else if (values[i] instanceof java.util.Date || values[i] instanceof java.sql.Date) {
				sql = sql.replaceFirst("\\?", dateToTimestamp((Date)values[i]));
			} else {
				sql = sql.replaceFirst("\\?", Matcher.quoteReplacement(values[i].toString()));
			}
		}
		return sql;
	}

	/**
	 * Fill in values into a SQL statement.
	 * This is usually done to create an SQL statement for logging purposes from a parameterized statement. The parameter placeholders
	 * are filled in from left to right with values from the given array. Non-numeric parameters will be quoted. 
	 * A String with the same content as a numeric value will not be quoted.
	 * @param sqlString Original SQL statement
	 * @param values Values to use for parameters
	 * @return New SQL statement with values inserted on the place of the parameters
	 * @throws IllegalArgumentException If the statement string is empty or the values array is not properly set
	 */
	public static final String setFixedParams(String sqlString, Object[] values) {
		//check parameters
		MISCheckUtils.assertStringParam(sqlString, "sqlString");
		MISCheckUtils.assertParam(values, "values");
		//fill in the parameters in the sql statement
		String sql = sqlString;
		// Dates are checked before numbers. Only Number instances stay unquoted, so the String "5"
		// is written as '5'.
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				sql = sql.replaceFirst("\\?", "NULL");
			} else if (values[i] instanceof java.util.Date || values[i] instanceof java.sql.Date) {
				sql = sql.replaceFirst("\\?", dateToTimestamp((Date)values[i]));
			} else if (values[i] instanceof Number) {
				sql = sql.replaceFirst("\\?", values[i].toString());
			} else {
				sql = sql.replaceFirst("\\?", Matcher.quoteReplacement("'" + values[i].toString() + "'"));	
			}			
		}
		return sql;
	}

	/**
	 * Creates a timestamp expression from the given date.
	 * @param date input date
	 * @return timestamp expression
	 */
	private static final String dateToTimestamp(java.util.Date date) {
		// The Java pattern and the Oracle format mask must match field for field, with SSS
		// milliseconds matching FF3.
		return "to_timestamp('" + MISDateUtils.dateAndTimeToString(date, "HH:mm:ss,SSS dd/MM/yyyy") + "', 'HH24:MI:SS,FF3 DD/MM/YYYY')";
	}

	/**
	 * Set a String value to a place holder character large object (clob)
	 * 
	 * @param pst PreparedStatement
	 * @param ind index of the parameter
	 * @param val String value to set @throws IllegalArgumentException If the
	 *            PreparedStatemet is not set properly
	 * @throws SQLException If the value cannot be set
	 */
	public static final void setClob(PreparedStatement pst, int ind, String val) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		// Any value that MISStringUtils.isNull accepts is stored as NULL. The stream length is the
		// String length in chars.
		if (MISStringUtils.isNull(val)) {
			pst.setNull(ind, Types.CLOB);
		} else {
			pst.setCharacterStream(ind, new StringReader(val), val.length());
		}
	}	
}
