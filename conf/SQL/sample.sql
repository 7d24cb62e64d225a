-- Runs on the default data source on "Sql FILE NAME=sample.sql" at the console.
CREATE TABLE IF NOT EXISTS SAMPLE
(
	ID VARCHAR(40) NOT NULL PRIMARY KEY,
	NAME VARCHAR(200)
);
MERGE INTO SAMPLE (ID, NAME) KEY (ID) VALUES ('sample', 'from sample.sql');
