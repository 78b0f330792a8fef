/*
 * A plain mutable bean that describes one database connection: the driver class, URL, credentials,
 * extra driver properties as text, and the name, type and version of the database, plus a driver
 * flag. It holds no logic. Every getter returns its field as last set, which is null, or false for
 * the flag, until a setter runs.
 */
package com.quanotro.common.db;

/**
 * Describes a database connection: driver, url, credentials and the database it leads to.
 */
public class ConnectionInfo {

    /**
     * Only the class name is kept as text; nothing in this class loads the driver.
     */
    private String driverClassName;
    private String url;
    private String username;
    private String password;
    /** Extra driver properties, one name=value a line. */
    private String connectionProperties;
    private String databaseName;
    private String databaseType;
    /**
     * Its accessors are named getdbversion and setdbversion in lower case, so bean introspection
     * sees the property as "dbversion", and TableMapper.setIgnoreCase would match a column
     * DBVERSION to it.
     */
    private String dbversion;
    /** Set for a driver whose connections must be unlocked. */
    private boolean dataDirectDriver;

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConnectionProperties() {
        return connectionProperties;
    }

    public void setConnectionProperties(String connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public String getdbversion() {
        return dbversion;
    }

    public void setdbversion(String dbversion) {
        this.dbversion = dbversion;
    }

    /**
     * Because the field is a primitive, it reads false until it is set.
     */
    public boolean isDataDirectDriver() {
        return dataDirectDriver;
    }

    public void setDataDirectDriver(boolean dataDirectDriver) {
        this.dataDirectDriver = dataDirectDriver;
    }
}
