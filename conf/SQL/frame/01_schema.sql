-- Table schema of data source "frame": every .sql file of this folder runs in name order on
-- "Reload TABLE_SCHEMA DS.NAME=frame <one more Key=Value>" at the console.
CREATE TABLE IF NOT EXISTS SAMPLE
(
	ID VARCHAR(40) NOT NULL PRIMARY KEY,
	NAME VARCHAR(200)
);
