-- Schema and first rows of the game's database, run once by DBAdapter.createDataBase
CREATE TABLE settings (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, value INTEGER NOT NULL);
INSERT INTO settings (_id, name, value) VALUES (1, 'music', 1), (2, 'rated', 0);
CREATE TABLE levels (_id INTEGER PRIMARY KEY AUTOINCREMENT, package INTEGER NOT NULL, level INTEGER NOT NULL,
	check_wood INTEGER NOT NULL DEFAULT 0, check_paper INTEGER NOT NULL DEFAULT 0,
	check_steel INTEGER NOT NULL DEFAULT 0, active INTEGER NOT NULL DEFAULT 0, UNIQUE (package, level));
-- Packages 0 to 5, 18 levels each, and only the first level of package 0 starts active.
INSERT INTO levels (package, level, active) VALUES
(0,0,1),(0,1,0),(0,2,0),(0,3,0),(0,4,0),(0,5,0),(0,6,0),(0,7,0),(0,8,0),(0,9,0),(0,10,0),(0,11,0),(0,12,0),(0,13,0),(0,14,0),(0,15,0),(0,16,0),(0,17,0),
(1,0,0),(1,1,0),(1,2,0),(1,3,0),(1,4,0),(1,5,0),(1,6,0),(1,7,0),(1,8,0),(1,9,0),(1,10,0),(1,11,0),(1,12,0),(1,13,0),(1,14,0),(1,15,0),(1,16,0),(1,17,0),
(2,0,0),(2,1,0),(2,2,0),(2,3,0),(2,4,0),(2,5,0),(2,6,0),(2,7,0),(2,8,0),(2,9,0),(2,10,0),(2,11,0),(2,12,0),(2,13,0),(2,14,0),(2,15,0),(2,16,0),(2,17,0),
(3,0,0),(3,1,0),(3,2,0),(3,3,0),(3,4,0),(3,5,0),(3,6,0),(3,7,0),(3,8,0),(3,9,0),(3,10,0),(3,11,0),(3,12,0),(3,13,0),(3,14,0),(3,15,0),(3,16,0),(3,17,0),
(4,0,0),(4,1,0),(4,2,0),(4,3,0),(4,4,0),(4,5,0),(4,6,0),(4,7,0),(4,8,0),(4,9,0),(4,10,0),(4,11,0),(4,12,0),(4,13,0),(4,14,0),(4,15,0),(4,16,0),(4,17,0),
(5,0,0),(5,1,0),(5,2,0),(5,3,0),(5,4,0),(5,5,0),(5,6,0),(5,7,0),(5,8,0),(5,9,0),(5,10,0),(5,11,0),(5,12,0),(5,13,0),(5,14,0),(5,15,0),(5,16,0),(5,17,0);
