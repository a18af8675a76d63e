package fr.bridavo.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Wrapper around a JDBC connection, obtained either from a DataSource or
 * from a JDBC driver, with helper methods to run statements.
 */
public class DBConnection
{
    private static int DEFAULT_FETCH_SIZE = 10;

    private String serverUrl_;
    private boolean isConnection_ = false;
    Driver driver_;
    Connection server_;
    Properties props_;
    ResultSet resultSet_ = null;
    Statement stmt_;
    PreparedStatement pstmt_;
    private String DriverName_;
    private DataSource dataSource_;
    public String Status_;

    /**
     * Creates an instance of DBConnection with given DataSource path in the
     * Context and DataSource name.
     * 
     * @param dataSourceContextPath the DataSource path inside the Context
     * @param dataSourceName the DataSource name
     * @throws Exception if an error occured when trying to obtain the
     *             DataSource
     */
    public DBConnection(String dataSourceContextPath, String dataSourceName)
            throws Exception
    {
        props_ = new Properties();

        MISDataSource misds = MISDataSource
                .getInstance(dataSourceContextPath, dataSourceName);
        DataSource ds = misds.getDataSource();

        if (ds == null)
        {
            throw new Exception("DataSource object is null");
        }
        initDBConnection(ds);
    }

    /**
     * Creates an instance of DBConnection with given DataSource name.
     * 
     * @param dataSourceName the DataSource name
     * @throws Exception if an error occured when trying to obtain the
     *             DataSource
     */
    public DBConnection(String dataSourceName) throws Exception
    {
        props_ = new Properties();

        MISDataSource misds = MISDataSource.getInstance(dataSourceName);
        DataSource ds = misds.getDataSource();

        if (ds == null)
        {
            throw new Exception("DataSource object is null");
        }
        initDBConnection(ds);
    }

    /**
     * Creates an instance of DBConnection.
     * 
     * @param hostname the data base hostname name (JDBC)
     * @param user the user name of the data base connexion
     * @param password the paSword of the data base connexion
     * @param driver_name the JDBC driver name
     */
    public DBConnection(String hostname, String user, String password,
            String driver_name)
    {
        props_ = new Properties();
        setServer(hostname, user, password, driver_name);
        connectServer(driver_name);
    }

    /**
     * Commit.
     * 
     * @throws Exception If an error occured when trying to access to the
     *             database
     */
    public final void commit() throws Exception
    {
        server_.commit();
    }

    /**
     * Rollback.
     * 
     * @throws Exception If an error occured when trying to access to the
     *             database
     */
    public final void rollback() throws Exception
    {
        server_.rollback();
    }

    /**
     * Gets the connection.
     * 
     * @return the connection
     */
    public final Connection connection()
    {
        return server_;
    }

    /*
     * ************************* Static methods *
     */

    /**
     * Returns the connection associated to the datasource with given path in
     * the context and name.
     * 
     * @param dataSourceContextPath the datasource path inside Context
     * @param dataSourceName the datasource name
     * @return the connection associated to the datasource
     * @throws Exception If an error occured when trying to access to the
     *             database
     */
    public final static DBConnection getConnection(String dataSourceContextPath,
            String dataSourceName) throws Exception
    {
        DBConnection dBConnection = null;
        try
        {
            dBConnection = new DBConnection(dataSourceContextPath,
                    dataSourceName);
        }
        catch (Exception e)
        {
            throw new Exception(e.getMessage());
        }
        return dBConnection;
    }

    /**
     * Returns the connection associated to the datasource with given name.
     * 
     * @param dataSourceName the datasource name
     * @return the connection associated to the datasource
     * @throws Exception If an error occured when trying to access to the
     *             database
     */
    public final static DBConnection getConnection(String dataSourceName)
            throws Exception
    {
        DBConnection dBConnection = null;
        try
        {
            dBConnection = new DBConnection(dataSourceName);
        }
        catch (Exception e)
        {
            throw new Exception(e.getMessage());
        }
        return dBConnection;
    }

    /**
     * Returns the connection associated to the datasource associated to given
     * dastabase information
     * 
     * @param hostname the data base hostname name (JDBC)
     * @param user the user name of the data base connexion
     * @param password the paSword of the data base connexion
     * @param driver_name the JDBC driver name
     * @return the connection associated to the datasource
     * @throws Exception If an error occured when trying to access to the
     *             database
     */
    public final static DBConnection getConnection(String hostname,
            String user, String password, String driver_name) throws Exception
    {
        DBConnection dBConnection = null;
        try
        {
            dBConnection = new DBConnection(hostname, user, password,
                    driver_name);
        }
        catch (Exception e)
        {
            throw new Exception(e.getMessage());
        }
        return dBConnection;
    }

    private void initDBConnection(DataSource ds)
    {
        dataSource_ = ds;
        try
        {
            server_ = ds.getConnection();
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            isConnection_ = false;
        }
        if (server_ != null)
        {
            isConnection_ = true;
        }
    }

    public final boolean isValid()
    {
        return isConnection_;
    }

    /**
     * Sets auto commit mode
     * 
     * @throws Exception If an error occured when trying to access to the
     *             database
     */
    public final void setAutoCommitMode(boolean autoCommit) throws Exception
    {
        if (server_ != null)
        {
            server_.setAutoCommit(autoCommit);
        }
    }

    /**
     * Sets prefetch size
     */
    public final void setPrefetchSize(int size)
    {
        try
        {
            if (size > 0 && stmt_ != null)
            {
                stmt_.setFetchSize(size);
            }
            if (size > 0 && pstmt_ != null)
            {
                pstmt_.setFetchSize(size);
            }
        }
        catch (SQLException e)
        {
            return;
        }
    }

    /**
     * Gets prefetch size
     * 
     * @return the prefetch size
     */
    public final int getPrefetchSize()
    {
        try
        {
            if (stmt_ == null)
                return -1;
            else
                return stmt_.getFetchSize();
        }
        catch (SQLException e)
        {
            return -1;
        }
    }

    public void setServerURL(String hostName)
    {
        serverUrl_ = hostName;
    }

    public String getServerURL()
    {
        return serverUrl_;
    }

    public void setDriverName(String driverName)
    {
        DriverName_ = driverName;
    }

    public String getDriverName()
    {
        return DriverName_;
    }

    public boolean getConnectionValue()
    {
        return isConnection_;
    }

    public void setProperties(String user, String password)
    {
        props_.put("user", user);
        props_.put("password", password);
    }

    /**
     * Gets the rows of the last search.
     * 
     * @return the result set of the last search, preparedSearch or
     *         searchConnection
     */
    public ResultSet getResultSet()
    {
        return resultSet_;
    }

    public void setStatus(String status)
    {
        Status_ = status;
    }

    public String getStatus()
    {
        return Status_;
    }

    /*
     * Connect to Server
     */

    public boolean connectServer(String driver_name)
    {
        // The connection being replaced is released, so that each helper leaves none open.
        closeServer();
        try
        {
            if (dataSource_ != null)
            {
                // A connection opened from a DataSource takes a new one from it.
                server_ = dataSource_.getConnection();
            }
            else
            {
                driver_ = (Driver) Class.forName(driver_name).newInstance();
                server_ = driver_.connect(serverUrl_, props_);
            }
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            return false;
        }

        isConnection_ = true;
        return isConnection_;
    }

    public void setServer(String hostname, String user, String password,
            String driver_name)
    {
        setServerURL(hostname);
        setDriverName(driver_name);
        setProperties(user, password);
    }

    public boolean search(String sqlStmt)
    {
        try
        {
            stmt_ = server_.createStatement();
            resultSet_ = stmt_.executeQuery(sqlStmt);
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            closeStatement();
            return false;
        }
        return true;
    }

    public boolean search(String sqlStmt, int fetchSize)
    {
        try
        {
            stmt_ = server_.createStatement();
            setPrefetchSize(fetchSize);
            resultSet_ = stmt_.executeQuery(sqlStmt);
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            closeStatement();
            return false;
        }
        return true;
    }

    public boolean preparedSearch(String sqlStmt, int sqlColumnType,
            int nbCols, int fetchSize)
    {
        try
        {
            pstmt_ = server_.prepareStatement(sqlStmt);

            setPrefetchSize(fetchSize);

            resultSet_ = pstmt_.executeQuery();
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            closeStatement();
            return false;
        }
        return true;
    }

    public boolean preparedSearch(String sqlStmt, int sqlColumnType, int nbCols)
    {
        try
        {
            pstmt_ = server_.prepareStatement(sqlStmt);
            resultSet_ = pstmt_.executeQuery();
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            closeStatement();
            return false;
        }
        return true;
    }

    public boolean searchConnection(String sqlStmt, int fetchSize)
    {
        // Connect to server
        try
        {
            connectServer(DriverName_);
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            return false;
        }
        // Create statement
        try
        {
            stmt_ = server_.createStatement();
            setPrefetchSize(fetchSize);
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            closeServer();
            return false;
        }
        // Execute query
        try
        {
            resultSet_ = stmt_.executeQuery(sqlStmt);
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            close();
            return false;
        }
        return true;
    }

    public boolean executeUpdate(String sqlStmt)
    {

        PreparedStatement prepstmt;

        try
        {
            prepstmt = server_.prepareStatement(sqlStmt);
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            return false;
        }
        try
        {
            prepstmt.executeUpdate();
            return true;
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
        }
        finally
        {
            closeStatement(prepstmt);
        }
        return false;
    }

    public CallableStatement prepareCall(String sqlStmt)
    {
        try
        {
            return server_.prepareCall(sqlStmt);
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            closeServer();
        }
        return null;
    }

    public void registerOutParameter(CallableStatement stmt, int iPrmId,
            int sqlDatatype)
    {
        // Register Output Parameter by either SP or SQL
        try
        {
            stmt.registerOutParameter(iPrmId, sqlDatatype);
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            closeStatement(stmt);
        }
    }

    public void executeCallableStatement(CallableStatement stmt)
    {
        try
        {
            stmt.executeUpdate();
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            closeStatement(stmt);
            closeServer();
        }
    }

    public void closeStatement(Statement stmt)
    {

        try
        {
            if (stmt != null)
                stmt.close();
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());
            // //nothing regressiveon close except the TRY-Catch
        }
    }
    
    public void closeStatement()
    {

        try
        {
            if (stmt_ != null)
                stmt_.close();
            if (pstmt_ != null)
                pstmt_.close();
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());// nothing regressive
            // on close except the TRY-Catch
        }
    }

    public void closeServer()
    {

        try
        {
            closeStatement();
            if (server_ != null)
                server_.close();
        }
        catch (Exception e)
        {
            setStatus(e.getMessage());// nothing regressive
            // on close except the TRY-Catch
        }

        isConnection_ = false;
    }

    public void close()
    {
        closeStatement();
        closeServer();
    }

    public String getValue(String sqlStmt, int colIndex)
    {

        String value = null;
        if (connectServer(DriverName_))
        {
            if (search(sqlStmt, DEFAULT_FETCH_SIZE))
            {
                try
                {
                    while (resultSet_.next())
                    {
                        value = resultSet_.getString(colIndex);
                        break;
                    }
                }
                catch (Exception e)
                {
                    setStatus(e.getMessage());
                    return value;// exit from method to close
                    // connection
                }
                finally
                {
                    close();
                }
                return value;
            }
        }
        // A failed search leaves the connection open, and it is closed here.
        close();
        return value;
    }

    public int getIntValue(String sqlStmt, int colIndex)
    {

        int value = -1;
        if (connectServer(DriverName_))
        {
            if (search(sqlStmt, DEFAULT_FETCH_SIZE))
            {
                try
                {
                    while (resultSet_.next())
                    {
                        value = resultSet_.getInt(colIndex);
                        break;
                    }
                }
                catch (SQLException e)
                {
                    setStatus(e.getMessage());
                    close();
                    return value;// exit from method to close
                    // connection
                }
            }
        }
        close();
        return value;
    }

    public int countValue(String sqlStmt)
    {

        int rowNum = 0;
        if (connectServer(DriverName_))
        {
            if (search(sqlStmt, DEFAULT_FETCH_SIZE))
            {
                try
                {
                    while (resultSet_.next())
                    {
                        rowNum = resultSet_.getInt(1);
                        break;// only 1row must be returned
                    }
                }
                catch (Exception e)
                {
                    setStatus(e.getMessage());
                    rowNum = -1;
                    return rowNum;// exit from method to close
                    // connection
                }
                finally
                {
                    close();
                }
                return rowNum;
            }
        }
        close();
        return rowNum;
    }

    public String[] getColumn(String sqlStmt, String colName)
    {

        String[] values = null;
        int i;

        int rowNum = getRowCount(sqlStmt);
        if (rowNum == -1)
            return null;

        connectServer(DriverName_);
        search(sqlStmt, DEFAULT_FETCH_SIZE);
        values = new String[rowNum];

        // resultSet_ has to be returned with the number of row that
        // match the query
        try
        {
            i = 0;
            while (resultSet_.next())
            {
                values[i++] = resultSet_.getString(colName);
            }
        }
        catch (SQLException e)
        {
            setStatus(e.getMessage());
            closeServer();
            return null;// exit from method to close connection
        }
        closeServer();
        return values;
    }

    public int getRowCount(String sqlStmt)
    {

        int rowNum = 0;

        connectServer(DriverName_);
        // A failed search has no rows to count.
        if (!search(sqlStmt, DEFAULT_FETCH_SIZE))
        {
            closeServer();
            return -1;
        }

        // resultSet_ has to be returned with the number of row that
        // match the query
        try
        {
            int i = 0;
            while (resultSet_.next())
                i++;
            rowNum = i;
        }
        catch (SQLException e)
        {
            setStatus(e.getMessage());
            closeServer();
            return -1;// exit from method to close connection
        }
        closeServer();
        return rowNum;
    }

    public final int countRecords(String table, String whereClause)
    {

        int nbRec = 0;

        connectServer(DriverName_);
        String queryString = "select count(*) from " + table + " "
                + whereClause;

        if (!search(queryString, DEFAULT_FETCH_SIZE))
        {
            closeServer();
            return -1;
        }

        // resultSet_ has to be returned with the number of row that
        // match the query
        try
        {
            while (resultSet_.next())
                nbRec = resultSet_.getInt(1);
        }
        catch (SQLException e)
        {
            setStatus(e.getMessage());
            closeServer();
            return -1;// exit from method to close connection
        }
        closeServer();
        return nbRec;
    }

}
