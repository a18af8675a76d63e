package fr.bridavo.db;

import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Miscalleous static methods to deal with callable statements.
 */

public final class CstUtils extends PstUtils
{
    private final static Logger LOG = Logger.getLogger(CstUtils.class);

    /**
     * sets int value
     * 
     * @param cst the callable statement
     * @param paramName the parameter name
     * @param val the value to write
     * @throws SQLException if a problem occurs during this operation
     */
    public final static void setInt(CallableStatement cst, String paramName, Integer val)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");

        if (val == null)
        {
            cst.setNull(paramName, Types.INTEGER);
        }
        else
        {
            cst.setInt(paramName, val.intValue());
        }
    }

    /**
     * sets long value
     * 
     * @param cst the callable statement
     * @param paramName the parameter name
     * @param val the value to write
     * @throws SQLException if a problem occurs during this operation
     */
    public final static void setLong(CallableStatement cst, String paramName, Long val)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");

        if (val == null)
        {
            cst.setNull(paramName, Types.BIGINT);
        }
        else
        {
            cst.setLong(paramName, val.longValue());
        }
    }

    /**
     * sets unique id value
     * A unique Id value that is null, 0 or negative means that it
     * did not get any id. In such situation, a SQL null is set
     * instead of the value.
     * 
     * @param cst the callable statement
     * @param paramName the parameter name
     * @param val the value to write
     * @throws SQLException if a problem occurs during this operation
     */
    public final static void setUniqueId(CallableStatement cst, String paramName, Long val)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");

        if (val == null)
        {
            cst.setNull(paramName, Types.BIGINT);
        }
        else
        {
            long valLong = val.longValue();
            if (valLong <= 0)
                cst.setNull(paramName, Types.BIGINT);
            else
                cst.setLong(paramName, valLong);

        }
    }
    

    /**
     * sets double value
     * 
     * @param cst the callable statement
     * @param paramName the parameter name
     * @param val the value to write
     * @throws SQLException if a problem occurs during this operation
     */
    public final static void setDouble(CallableStatement cst, String paramName, Double val)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");

        if (val == null)
        {
            cst.setNull(paramName, Types.DOUBLE);
        }
        else
        {
            cst.setDouble(paramName, val.doubleValue());
        }
    }

    /**
     * sets float value
     * 
     * @param cst the callable statement
     * @param paramName the parameter name
     * @param val the value to write
     * @throws SQLException if a problem occurs during this operation
     */
    public final static void setFloat(CallableStatement cst, String paramName, Float val)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");

        if (val == null)
        {
            cst.setNull(paramName, Types.FLOAT);
        }
        else
        {
            cst.setFloat(paramName, val.floatValue());
        }
    }

    /**
     * sets string value
     * 
     * @param cst the callable statement
     * @param paramName the parameter name
     * @param val the value to write
     * @throws SQLException if a problem occurs during this operation
     */
    public final static void setString(CallableStatement cst, String paramName, String val)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");

        if (val == null)
        {
            cst.setNull(paramName, Types.VARCHAR);
        }
        else
        {
            cst.setString(paramName, val);
        }
    }

    /**
     * Sets Date value.
     * 
     * @param cst the CallableStatement
     * @param paramName the parameter name inside the callable statement
     * @param val the date value to set
     * @throws SQLException if an error occur when trying to apply the
     *             operation on the callableStatement on the data base
     */
    public final static void setDate(CallableStatement cst, String paramName, Date val)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");
        if (val == null)
        {
            cst.setNull(paramName, java.sql.Types.DATE);
        }
        else
        {

            cst.setDate(paramName, MISDateUtils.convertDate2SQLDate(val));
        }
    }

    /**
     * Sets Timestamp value.
     * 
     * @param cst the CallableStatement
     * @param paramName the parameter name inside the callable statement
     * @param val the date value to set
     * @throws SQLException if an error occur when trying to apply the
     *             operation on the callableStatement on the data base
     */
    public final static void setTimestamp(CallableStatement cst, String paramName, Date val)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");
        if (val == null)
        {
            cst.setNull(paramName, java.sql.Types.TIMESTAMP);
        }
        else
        {
            Timestamp timestamp = new Timestamp(val.getTime());
            cst.setTimestamp(paramName, timestamp);
        }
    }

    /**
     * sets boolean value
     * 
     * @param cst the callable statement
     * @param paramName the parameter name
     * @param val the value to write
     * @throws SQLException if a problem occurs during this operation
     */
    public final static void setBoolean(CallableStatement cst, String paramName, Boolean val)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");
        if (val == null)
        {
            cst.setNull(paramName, Types.BOOLEAN);
        }
        else
        {
            cst.setBoolean(paramName, val.booleanValue());
        }
    }

    /**
     * sets array of objects values. Each object value will be replace by :<br />
     * object.toString().<br/>
     * String representation of each object value will be split with
     * '::' aracters.<br/>
     * Stored procedure can split this string of delimited by '::' field.
     * 
     * @param cst the callable statement
     * @param paramName the parameter name
     * @param array the values lo write
     * @throws SQLException if a problem occurs during this operation
     */
    public final static void setArrayAsStrArray(CallableStatement cst, String paramName,
            Object[] array) throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");
        if (array == null)
        {
            cst.setNull(paramName, Types.VARCHAR);
        }
        else
        {
            StringBuffer val = new StringBuffer();
            for (int i = 0; i < array.length; i++)
            {
                if (array[i] != null)
                {
                    val.append(array[i].toString());
                }
                if (i < array.length - 1)
                    val.append("::");
            }
            cst.setString(paramName, val.toString());
        }
    }

    /**
     * Gets output Integer value from CallableStatement given the index of the
     * parameter in the CallableStatement.
     * 
     * @param cst the CallableStatement
     * @param ind the index of the output parameter
     * @return the Integer value associated to the parameter
     * @throws SQLException see
     *             {@link CallableStatement#getInt(int ind) CallableStatement.getInt}
     */
    public final static Integer getOutParamInt(CallableStatement cst, int ind) throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        final int res = cst.getInt(ind);
        if (cst.wasNull())
        {
            return null;
        }
        return new Integer(res);
    }

    /**
     * Gets output Integer value from CallableStatement given the name of the
     * parameter in the CallableStatement.
     * 
     * @param cst the CallableStatement
     * @param paramName the name of the output parameter
     * @return the Integer value associated to the parameter
     * @throws SQLException see
     *             {@link CallableStatement#getInt(String paramName) CallableStatement.getInt}
     */
    public final static Integer getOutParamInt(CallableStatement cst, String paramName)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");
        final int res = cst.getInt(paramName);
        if (cst.wasNull())
        {
            return null;
        }
        return new Integer(res);
    }

    /**
     * Gets output Long value from CallableStatement given the index of the
     * parameter in the CallableStatement.
     * 
     * @param cst the CallableStatement
     * @param ind the index of the output parameter
     * @return the Long value associated to the parameter
     * @throws SQLException see
     *             {@link CallableStatement#getLong(int ind) CallableStatement.getLong}
     */
    public final static Long getOutParamLong(CallableStatement cst, int ind) throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        final long res = cst.getLong(ind);
        if (cst.wasNull())
        {
            return null;
        }
        return new Long(res);
    }

    /**
     * Gets output Long value from CallableStatement given the name of the
     * parameter in the CallableStatement.
     * 
     * @param cst the CallableStatement
     * @param paramName the name of the output parameter
     * @return the Long value associated to the parameter
     * @throws SQLException see
     *             {@link CallableStatement#getLong(String paramName) CallableStatement.getLong}
     */
    public final static Long getOutParamLong(CallableStatement cst, String paramName)
            throws SQLException
    {
        MISCheckUtils.assertParam(cst, "cst");
        MISCheckUtils.assertStringParam(paramName, "paramName");
        final long res = cst.getLong(paramName);
        if (cst.wasNull())
        {
            return null;
        }
        return new Long(res);
    }
}
