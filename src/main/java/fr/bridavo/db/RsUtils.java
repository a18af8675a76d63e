/*
 * Reads typed values from the current row of a JDBC ResultSet, with each getter offered by column
 * name and by column index. Each typed getter validates its arguments first, logging and throwing
 * IllegalArgumentException when they fail. It then reads the column and calls wasNull straight
 * after, so SQL NULL comes back as Java null rather than a primitive default. Dates become
 * java.util.Date, booleans are parsed from the column's text and CLOBs are read whole into a
 * String. getResultsCounter combines two getLong reads into a ResultsCounter.
 */
package fr.bridavo.db;

import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Utility Class used for populating objects from DB results
 */
public final class RsUtils {
    
    /**
     * Shared by all getters to log the rejected arguments before the IllegalArgumentException is
     * thrown.
     */
    private static final Logger LOG = Logger.getLogger(RsUtils.class);
    
    /**
     * Rejects a null or empty column name and a null ResultSet. rs.getInt returns 0 for SQL NULL,
     * so wasNull tells the cases apart: a NULL column gives null, while a stored 0 gives Integer
     * 0. The read-then-wasNull order used here and below must stay, because wasNull reports only
     * on the last column read.
     */
    public static final Integer getInt(final ResultSet rs, final String colName) throws SQLException {
        if ((colName != null) && (colName.length() != 0) && (rs != null)) {
            final int res = rs.getInt(colName);
            if (rs.wasNull()) {
                return null;
            }
            return new Integer(res);
        } else {
            LOG.error("getInt: a param is null: colName=" + colName + ", rs=" + rs);
            throw new IllegalArgumentException("getInt: one or more parameters are null");
        }
    }
    
    /**
     * Same read-then-wasNull order as getInt, so a NULL column gives null, not 0L.
     */
    public static final Long getLong(final ResultSet rs, final String colName) throws SQLException {
        if ((colName != null) && (colName.length() != 0) && (rs != null)) {
            final long res = rs.getLong(colName);
            if (rs.wasNull()) {
                return null;
            }
            return new Long(res);
        } else {
            LOG.error("getLong: a param is null: colName=" + colName + ", rs=" + rs);
            throw new IllegalArgumentException("getLong: one or more parameters are null");
        }
    }
    
    /**
     * The float is widened to double and narrowed back through the Float(double) constructor,
     * which yields the same value the driver returned, e.g. 1.5f stays 1.5f.
     */
    public static final Float getFloat(final ResultSet rs, final String colName) throws SQLException {
        if ((colName != null) && (colName.length() != 0) && (rs != null)) {
            final double res = rs.getFloat(colName);
            if (rs.wasNull()) {
                return null;
            }
            return new Float(res);
        } else {
            LOG.error("getFloat: a param is null: colName=" + colName + ", rs=" + rs);
            throw new IllegalArgumentException("getFloat: one or more parameters are null");
        }
    }
    
    public static final Double getDouble(final ResultSet rs, final String colName) throws SQLException {
        if ((colName != null) && (colName.length() != 0) && (rs != null)) {
            final double res = rs.getDouble(colName);
            if (rs.wasNull()) {
                return null;
            }
            return new Double(res);
        } else {
            LOG.error("getDouble: a param is null: colName=" + colName + ", rs=" + rs);
            throw new IllegalArgumentException("getDouble: one or more parameters are null");
        }
    }
    
    public static final String getString(final ResultSet rs, final String colName) throws SQLException {
        if ((colName != null) && (colName.length() != 0) && (rs != null)) {
            final String res = rs.getString(colName);
            if (rs.wasNull()) {
                return null;
            }
            return res;
        } else {
            LOG.error("getString: a param is null: colName=" + colName + ", rs=" + rs);
            throw new IllegalArgumentException("getString: one or more parameters are null");
        }
    }
    
    /**
     * rs.getDate gives null for SQL NULL, and that null is handed to
     * MISDateUtils.convertSQLDate2Date before wasNull is checked; whatever the conversion returns
     * is dropped when the column was NULL.
     */
    public static final Date getDate(final ResultSet rs, final String colName) throws SQLException {
        if ((colName != null) && (colName.length() != 0) && (rs != null)) {
            final Date res = MISDateUtils.convertSQLDate2Date(rs.getDate(colName));
            if (rs.wasNull()) {
                return null;
            }
            return res;
        } else {
            LOG.error("getDate: a param is null: colName=" + colName + ", rs=" + rs);
            throw new IllegalArgumentException("getDate: one or more parameters are null");
        }
    }
    
    /**
     * Unlike getDate, wasNull is checked before timestamp.getTime(), which would fail on the null
     * Timestamp that a NULL column gives. The new Date keeps milliseconds only, e.g. a Timestamp
     * with 123456789 nanoseconds yields a Date ending in .123.
     */
    public static final Date getTimestamp(final ResultSet rs, final String colName) throws SQLException {
        if ((colName != null) && (colName.length() != 0) && (rs != null)) {
            // get date with timestamp
            final Timestamp timestamp = rs.getTimestamp(colName);
            if (rs.wasNull()) {
                return null;
            }
            // convert to java.util.Date
            final Date res = new Date(timestamp.getTime());
            return res;
        } else {
            LOG.error("getTimestamp: a param is null: colName=" + colName + ", rs=" + rs);
            throw new IllegalArgumentException("getTimestamp: one or more parameters are null");
        }
    }
    
    /**
     * Index variants reject only a null ResultSet and a negative index; whether the index names a
     * real column is left to the driver, which raises SQLException otherwise.
     */
    public static final Integer getInt(final ResultSet rs, final int index) throws SQLException {
        if ((rs != null) && (index >= 0)) {
            final int res = rs.getInt(index);
            if (rs.wasNull()) {
                return null;
            }
            return new Integer(res);
        } else {
            LOG.error("getInt: a param is invalid: index=" + index + ", rs=" + rs);
            throw new IllegalArgumentException("getInt: one or more parameters are null");
        }
    }
    
    public static final Long getLong(final ResultSet rs, final int index) throws SQLException {
        if ((rs != null) && (index >= 0)) {
            final long res = rs.getLong(index);
            if (rs.wasNull()) {
                return null;
            }
            return new Long(res);
        } else {
            LOG.error("getLong: a param is invalid: index=" + index + ", rs=" + rs);
            throw new IllegalArgumentException("getLong: one or more parameters are null");
        }
    }
    
    public static final Float getFloat(final ResultSet rs, final int index) throws SQLException {
        if ((rs != null) && (index >= 0)) {
            final double res = rs.getFloat(index);
            if (rs.wasNull()) {
                return null;
            }
            return new Float(res);
        } else {
            LOG.error("getFloat: a param is invalid: index=" + index + ", rs=" + rs);
            throw new IllegalArgumentException("getFloat: one or more parameters are null");
        }
    }
    
    public static final Double getDouble(final ResultSet rs, final int index) throws SQLException {
        if ((rs != null) && (index >= 0)) {
            final double res = rs.getDouble(index);
            if (rs.wasNull()) {
                return null;
            }
            return new Double(res);
        } else {
            LOG.error("getDouble: a param is invalid: index=" + index + ", rs=" + rs);
            throw new IllegalArgumentException("getDouble: one or more parameters are null");
        }
    }
    
    
    public static final String getString(final ResultSet rs, final int index) throws SQLException {
        if ((rs != null) && (index >= 0)) {
            final String res = rs.getString(index);
            if (rs.wasNull()) {
                return null;
            }
            return res;
        } else {
            LOG.error("getString: a param is invalid: index=" + index + ", rs=" + rs);
            throw new IllegalArgumentException("getString: one or more parameters are null");
        }
    }
    
    /**
     * As in the column-name form, the conversion runs on the possibly null java.sql.Date before
     * the NULL check.
     */
    public static final Date getDate(final ResultSet rs, final int index) throws SQLException {
        if ((rs != null) && (index >= 0)) {
            final Date res = MISDateUtils.convertSQLDate2Date(rs.getDate(index));
            if (rs.wasNull()) {
                return null;
            }
            return res;
        } else {
            LOG.error("getDate: a param is invalid: index=" + index + ", rs=" + rs);
            throw new IllegalArgumentException("getDate: one or more parameters are null");
        }
    }
    
    /**
     * wasNull is checked before getTime for the same reason as in the column-name form.
     */
    public static final Date getTimestamp(final ResultSet rs, final int index) throws SQLException {
        if ((rs != null) && (index >= 0)) {
            // get date with timestamp
            final Timestamp timestamp = rs.getTimestamp(index);
            if (rs.wasNull()) {
                return null;
            }
            // convert to java.util.Date
            final Date res = new Date(timestamp.getTime());
            return res;
        } else {
            LOG.error("getTimestamp: a param is invalid: index=" + index + ", rs=" + rs);
            throw new IllegalArgumentException("getTimestamp: one or more parameters are null");
        }
    }
    
    
    /**
     * The column is read as text and passed through nvl before wasNull; for SQL NULL the method
     * returns null without parsing, otherwise MISStringUtils.toBooleanObj decides the value from
     * the string.
     */
    public static final Boolean getBoolean(final ResultSet rs, final int index) throws SQLException {
        if ((rs != null) && (index >= 0)) {
            final String str = MISStringUtils.nvl(rs.getString(index));
            if (rs.wasNull()) {
                return null;
            }
            return MISStringUtils.toBooleanObj(str);
        } else {
            LOG.error("getBoolean: a param is invalid: index=" + index + ", rs=" + rs);
            throw new IllegalArgumentException("getBoolean: one or more parameters are null");
        }
    }
    
    public static final Boolean getBoolean(final ResultSet rs, final String colName) throws SQLException {
        if ((colName != null) && (colName.length() != 0) && (rs != null)) {
            final String str = MISStringUtils.nvl(rs.getString(colName));
            if (rs.wasNull()) {
                return null;
            }
            return MISStringUtils.toBooleanObj(str);
        } else {
            LOG.error("getBoolean: a param is null: colName=" + colName + ", rs=" + rs);
            throw new IllegalArgumentException("getBoolean: one or more parameters are null");
        }
    }
    
    /**
     * Returns null for SQL NULL, a null Clob or a zero-length Clob, so callers see an empty CLOB
     * and NULL alike. Otherwise the whole content is read: getSubString positions start at 1, and
     * the long length is cast to int, so this covers content up to Integer.MAX_VALUE characters.
     */
    public static final String getClob(final ResultSet rs, final String colName) throws SQLException {
        if ((colName != null) && (colName.length() != 0) && (rs != null)) {
            final Clob clob = rs.getClob(colName);
            if (!rs.wasNull() && (clob != null) && (clob.length() != 0)) {
                return MISStringUtils.nvl(clob.getSubString(1, (int) clob.length()) );
            } else {
                return null;
            }
        } else {
            LOG.error("getClob: a param is null: colName=" + colName + ", rs=" + rs);
            throw new IllegalArgumentException("getClob: one or more parameters are null");
        }
    }
    
    /**
     * Index form of getClob with the same NULL and empty handling.
     */
    public static final String getClob(final ResultSet rs, final int index) throws SQLException {
        if ((rs != null) && (index>=0)) {
            final Clob clob = rs.getClob(index);
            if (!rs.wasNull() && (clob != null) && (clob.length() != 0)) {
                return MISStringUtils.nvl(clob.getSubString(1, (int) clob.length()) );
            } else {
                return null;
            }
        } else {
            LOG.error("getClob: a param is invalid: index=" + index + ", rs=" + rs);
            throw new IllegalArgumentException("getBoolean: one or more parameters are null");
        }
    }
    
    /**
     * Reads the record count and page count columns named by PstUtils from the current row. Both
     * must be non-NULL, because getLong returns null for NULL and longValue() then throws
     * NullPointerException.
     */
    public static final ResultsCounter getResultsCounter(final ResultSet rs) throws SQLException {
        final Long results = getLong(rs, PstUtils.RECORD_COUNT_COL);
        final Long pages = getLong(rs, PstUtils.PAGE_COUNT_COL);
        return new ResultsCounter(results.longValue(), pages.longValue());
    }
    
}
