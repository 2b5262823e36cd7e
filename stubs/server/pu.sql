-- Offline location database (src/main/assets/PU.sqlite) that matches the seed of the backend replacement
-- (stand-in) for the app's REST API: same state/LGA/ward/polling-unit ids and names as stubs/server/resources/seed.json.
-- Built by stubs/server/make-pu.py (python3 sqlite3). voters_total: level 1 state, 2 LGA, 3 ward, 4 polling unit;
-- total_type 1 presidential, 2 governorship (registered voters, the same for both elections).
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE state (_id TEXT PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE lga (_id TEXT PRIMARY KEY, name TEXT NOT NULL, state_id TEXT NOT NULL);
CREATE TABLE ward (_id TEXT PRIMARY KEY, name TEXT NOT NULL, lga_id TEXT NOT NULL);
CREATE TABLE polling_unit (_id TEXT PRIMARY KEY, name TEXT NOT NULL, ward_id TEXT NOT NULL, lga_id TEXT);
CREATE TABLE voters_total (level INTEGER NOT NULL, level_id TEXT NOT NULL, total_type INTEGER NOT NULL, total INTEGER NOT NULL,
                           PRIMARY KEY (level_id, total_type));

INSERT INTO state VALUES
  ('st01', 'Lagos'),
  ('st02', 'Kano');
INSERT INTO lga VALUES
  ('lg0101', 'Ikeja', 'st01'),
  ('lg0102', 'Surulere', 'st01'),
  ('lg0201', 'Fagge', 'st02'),
  ('lg0202', 'Nassarawa', 'st02');
INSERT INTO ward VALUES
  ('wd010101', 'Ikeja Ward A', 'lg0101'),
  ('wd010102', 'Ikeja Ward B', 'lg0101'),
  ('wd010201', 'Surulere Ward A', 'lg0102'),
  ('wd010202', 'Surulere Ward B', 'lg0102'),
  ('wd020101', 'Fagge Ward A', 'lg0201'),
  ('wd020102', 'Fagge Ward B', 'lg0201'),
  ('wd020201', 'Nassarawa Ward A', 'lg0202'),
  ('wd020202', 'Nassarawa Ward B', 'lg0202');
INSERT INTO polling_unit VALUES
  ('pu01010101', 'Ikeja Ward A PU 001', 'wd010101', 'lg0101'),
  ('pu01010102', 'Ikeja Ward A PU 002', 'wd010101', 'lg0101'),
  ('pu01010201', 'Ikeja Ward B PU 001', 'wd010102', 'lg0101'),
  ('pu01010202', 'Ikeja Ward B PU 002', 'wd010102', 'lg0101'),
  ('pu01020101', 'Surulere Ward A PU 001', 'wd010201', 'lg0102'),
  ('pu01020102', 'Surulere Ward A PU 002', 'wd010201', 'lg0102'),
  ('pu01020201', 'Surulere Ward B PU 001', 'wd010202', 'lg0102'),
  ('pu01020202', 'Surulere Ward B PU 002', 'wd010202', 'lg0102'),
  ('pu02010101', 'Fagge Ward A PU 001', 'wd020101', 'lg0201'),
  ('pu02010102', 'Fagge Ward A PU 002', 'wd020101', 'lg0201'),
  ('pu02010201', 'Fagge Ward B PU 001', 'wd020102', 'lg0201'),
  ('pu02010202', 'Fagge Ward B PU 002', 'wd020102', 'lg0201'),
  ('pu02020101', 'Nassarawa Ward A PU 001', 'wd020201', 'lg0202'),
  ('pu02020102', 'Nassarawa Ward A PU 002', 'wd020201', 'lg0202'),
  ('pu02020201', 'Nassarawa Ward B PU 001', 'wd020202', 'lg0202'),
  ('pu02020202', 'Nassarawa Ward B PU 002', 'wd020202', 'lg0202');
INSERT INTO voters_total VALUES
  (4, 'pu01010101', 1, 500),
  (4, 'pu01010102', 1, 400),
  (4, 'pu01010201', 1, 300),
  (4, 'pu01010202', 1, 350),
  (4, 'pu01020101', 1, 450),
  (4, 'pu01020102', 1, 250),
  (4, 'pu01020201', 1, 600),
  (4, 'pu01020202', 1, 150),
  (4, 'pu02010101', 1, 520),
  (4, 'pu02010102', 1, 480),
  (4, 'pu02010201', 1, 310),
  (4, 'pu02010202', 1, 290),
  (4, 'pu02020101', 1, 700),
  (4, 'pu02020102', 1, 200),
  (4, 'pu02020201', 1, 430),
  (4, 'pu02020202', 1, 370);
INSERT INTO voters_total SELECT 4, level_id, 2, total FROM voters_total WHERE level = 4 AND total_type = 1;
INSERT INTO voters_total SELECT 3, p.ward_id, v.total_type, SUM(v.total) FROM polling_unit p JOIN voters_total v ON v.level = 4 AND v.level_id = p._id GROUP BY p.ward_id, v.total_type;
INSERT INTO voters_total SELECT 2, w.lga_id, v.total_type, SUM(v.total) FROM ward w JOIN voters_total v ON v.level = 3 AND v.level_id = w._id GROUP BY w.lga_id, v.total_type;
INSERT INTO voters_total SELECT 1, l.state_id, v.total_type, SUM(v.total) FROM lga l JOIN voters_total v ON v.level = 2 AND v.level_id = l._id GROUP BY l.state_id, v.total_type;
