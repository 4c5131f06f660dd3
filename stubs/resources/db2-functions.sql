-- DB2 stand-in: registers on H2 the DB2 functions that the given SQL calls and H2 lacks
-- (see com.torravio.stubs.db2.Db2Functions). Runs on every connection, so all is IF NOT EXISTS.
CREATE SCHEMA IF NOT EXISTS FIT;
CREATE CONSTANT IF NOT EXISTS ISO VALUE 'ISO';
CREATE ALIAS IF NOT EXISTS FIT.FNCFHASTA FOR "com.torravio.stubs.db2.Db2Functions.fncfhasta";
CREATE ALIAS IF NOT EXISTS VARCHAR FOR "com.torravio.stubs.db2.Db2Functions.varchar";
CREATE ALIAS IF NOT EXISTS TIMESTAMP FOR "com.torravio.stubs.db2.Db2Functions.timestamp";
CREATE ALIAS IF NOT EXISTS DATE FOR "com.torravio.stubs.db2.Db2Functions.date";
-- nvl( is a built-in of H2 that takes no alias: the statement inspector renames the call to ORA_NVL(.
CREATE ALIAS IF NOT EXISTS ORA_NVL FOR "com.torravio.stubs.db2.Db2Functions.nvl";
