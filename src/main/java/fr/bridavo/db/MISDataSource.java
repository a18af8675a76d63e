package fr.bridavo.db;

import fr.bridavo.utils.MISStringUtils;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * This is a Singleton for handling the MIS data source.
 * 
 */
public class MISDataSource {

	/**
	 * Both fields are static, so every caller in the class loader shares one data source, and the
	 * first lookup decides which one.
	 */
	private static DataSource ds_ = null;
	private static MISDataSource misds_ = null;
	private static final Logger LOG = Logger.getLogger(MISDataSource.class);

	/**
	 * Private constructor
	 */
	private MISDataSource() {
		// Initialization
		ds_ = null;
		misds_ = null;
	}

	/**
	 * Retrieve the data source
	 * 
	 * @return The data source
	 */
	public DataSource getDataSource() {
		return ds_;
	}

	/**
	 * Retrieve a singleton of the MISDataSource
	 * 
	 * @param contextPath Context path of the resource
	 * @param dsName The name of the resource
	 * @return MISDataSource
	 */
	public static synchronized MISDataSource getInstance(String contextPath, String dsName) {
		// Are the parameters set?
		if (MISStringUtils.isNull(contextPath) || MISStringUtils.isNull(dsName)) {
			// Blank arguments trigger no lookup. The current instance is returned, which is null
			// if none has been created yet.
			return misds_;
		}
		// Once a data source is found, later calls return the instance and ignore the names they
		// pass.
		if (misds_ == null || ds_ == null) {
			try {
				// The instance is assigned before the lookup. If the lookup throws, the exception
				// is only logged, the instance has no data source and the next call tries again.
				misds_ = new MISDataSource();
				// Looking up the data source
				Context initCtx = new InitialContext();
				if (LOG.isDebugEnabled())
					LOG.debug("getInstance: looking up environment context " + contextPath);
				// contextPath names an environment context, and dsName is then resolved relative
				// to that context.
				Context envCtx = (Context) initCtx.lookup(contextPath);
				if (LOG.isDebugEnabled())
					LOG.debug("getInstance: looking up data source " + dsName);
				ds_ = (DataSource) envCtx.lookup(dsName);
			} catch (Exception e) {
				LOG.error("Could not lookup datasource", e);
			}
		}
		return misds_;
	}

	/**
	 * Retrieve a singleton of the MISDataSource
	 * 
	 * @param dsName The name of the resource
	 * @return MISDataSource
	 */
	public static synchronized MISDataSource getInstance(String dsName) {
		// Are the parameters set?
		if (MISStringUtils.isNull(dsName)) {
			return misds_;
		}
		if (misds_ == null || ds_ == null) {
			try {
				misds_ = new MISDataSource();
				// Looking up the data source
				Context initCtx = new InitialContext();
				// Here dsName must be the full name known to the initial context.
				ds_ = (DataSource) initCtx.lookup(dsName);
			} catch (Exception e) {
				LOG.error("Could not lookup datasource", e);
			}
		}
		return misds_;
	}

}
