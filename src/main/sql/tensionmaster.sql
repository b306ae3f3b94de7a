-- The bundled data (raw resource tensionmaster, TensionMaster.db): the tables that app/database
-- reads, with a small sample belt tree. The build makes the file with sqlite3 from this script.
CREATE TABLE M_Int(LangType TEXT, DisplayName TEXT);
CREATE TABLE M_BeltType1(Id TEXT, TypeName TEXT, LangType TEXT);
CREATE TABLE M_BeltType2(Id TEXT, TypeName TEXT, LangType TEXT, BeltType1Id TEXT);
CREATE TABLE M_BeltType3(Id TEXT, TypeName TEXT, LangType TEXT, BeltType1Id TEXT, BeltType2Id TEXT);
CREATE TABLE M_Belt(Id TEXT, TypeName TEXT, LangType TEXT, BeltType1Id TEXT, BeltType2Id TEXT,
    BeltType3Id TEXT, BeltType1Name TEXT, BeltType2Name TEXT, BeltType3Name TEXT);
CREATE TABLE M_Coefficient(Id INTEGER PRIMARY KEY, W TEXT, M0 REAL, SB REAL, a0 REAL, b0 REAL,
    b1 REAL, name TEXT);
CREATE TABLE M_Tension(CoefficientId INTEGER, Tension TEXT);
CREATE TABLE M_WidthType(ID TEXT, TypeName TEXT, LangType TEXT, Width REAL);

-- The order is the one FieldDropdownListener maps list positions to.
INSERT INTO M_Int VALUES ('jp', '日本語'), ('uk', 'English (UK)'), ('us', 'English (US)'),
    ('cn', '中文(简体)'), ('tw', '中文(繁體)'), ('de', 'Deutsch'), ('fr', 'Français'),
    ('es', 'Español'), ('ru', 'Русский'), ('th', 'ไทย');

-- One tree, given in every language; each name carries its language, e.g. "V-belts [de]".
CREATE TEMP TABLE Level1(Id, Name);
INSERT INTO Level1 VALUES ('1', 'V-belts'), ('2', 'Flat belts');
CREATE TEMP TABLE Level2(Id, Name, Level1Id);
INSERT INTO Level2 VALUES ('11', 'Wrapped', '1'), ('12', 'Raw edge', '1'), ('21', 'Polyester', '2');
CREATE TEMP TABLE Level3(Id, Name, Level1Id, Level2Id);
INSERT INTO Level3 VALUES ('111', 'Classic', '1', '11'), ('112', 'Narrow', '1', '11');
-- Raw edge and Polyester have no level-3 rows: their belts have BeltType3Id '0'.
CREATE TEMP TABLE Belt(Id, Name, Level1Id, Level2Id, Level3Id);
INSERT INTO Belt VALUES ('5', 'A-section', '1', '11', '111'), ('22', 'B-section', '1', '11', '111'),
    ('55', 'SPZ', '1', '11', '112'), ('59', 'SPA', '1', '11', '112'),
    ('74', 'AX', '1', '12', '0'), ('90', 'Flat 90', '2', '21', '0');

INSERT INTO M_BeltType1 SELECT l.Id, l.Name || ' [' || i.LangType || ']', i.LangType
    FROM M_Int i, Level1 l;
INSERT INTO M_BeltType2 SELECT l.Id, l.Name || ' [' || i.LangType || ']', i.LangType, l.Level1Id
    FROM M_Int i, Level2 l;
INSERT INTO M_BeltType3 SELECT l.Id, l.Name || ' [' || i.LangType || ']', i.LangType, l.Level1Id,
    l.Level2Id FROM M_Int i, Level3 l;
INSERT INTO M_Belt SELECT b.Id, b.Name || ' [' || i.LangType || ']', i.LangType, b.Level1Id,
    b.Level2Id, b.Level3Id, l1.Name || ' [' || i.LangType || ']', l2.Name || ' [' || i.LangType || ']',
    COALESCE(l3.Name || ' [' || i.LangType || ']', '-')
    FROM M_Int i, Belt b JOIN Level1 l1 ON l1.Id = b.Level1Id JOIN Level2 l2 ON l2.Id = b.Level2Id
    LEFT JOIN Level3 l3 ON l3.Id = b.Level3Id;
INSERT INTO M_WidthType SELECT w.ID, w.Name, i.LangType, w.Width FROM M_Int i,
    (SELECT '1' AS ID, '3 ribs' AS Name, 3 AS Width UNION ALL SELECT '2', '6 ribs', 6
     UNION ALL SELECT '3', '10 ribs', 10) w;

-- W: 0 fixed width 1, 1 typed width, 2 width picked from M_WidthType.
INSERT INTO M_Coefficient VALUES
    (5, '0', 0.1, 1000, 0.0004, 0.8, 1.2, 'A-section'),
    (22, '1', 0.02, 1500, 0.0003, 0.9, 1.35, 'B-section'),
    (55, '2', 0.03, 1200, 0.0005, 0.7, 1.3, 'SPZ'),
    (59, '1', 0.04, 1200, 0.0005, 0.75, 1.35, 'SPA'),
    (74, '0', 0.12, 1000, 0.0004, 0.85, 1.25, 'AX'),
    (90, '2', 0.05, 2000, 0.0002, 1.0, 1.4, 'Flat 90');

-- The ';' fields fill the recommended tension columns for each id range; SPA (59) has none.
INSERT INTO M_Tension VALUES
    (5, 'New belt;350'), (5, 'Used belt;300'),
    (22, 'B;420;360'),
    (55, 'SPZ;280;240;200'), (55, '260;220;180'),
    (74, 'AX;400;340;300'), (74, '380;320;280;240'), (74, '360;300'),
    (90, '150'), (90, '120');
