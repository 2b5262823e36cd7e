#!/usr/bin/env python3
# Builds src/main/assets/PU.sqlite from stubs/server/pu.sql and checks that its locations match the seed of the
# backend replacement (stand-in) for the app's REST API (stubs/server/resources/seed.json).
# Usage (from the project root or anywhere): python3 stubs/server/make-pu.py
import json, os, sqlite3
here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, '..', '..', 'src', 'main', 'assets', 'PU.sqlite')
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute('PRAGMA page_size = 1024')  # small file: one table a page
db.executescript(open(os.path.join(here, 'pu.sql'), encoding='utf-8').read())
db.commit()
seed = json.load(open(os.path.join(here, 'resources', 'seed.json'), encoding='utf-8'))
for table, key, parent in (('state', 'states', None), ('lga', 'lgas', 'state_id'), ('ward', 'wards', 'lga_id'),
                           ('polling_unit', 'polls', 'ward_id')):
    cols = '_id, name' + (', ' + parent if parent else '')
    rows = sorted(db.execute('SELECT %s FROM %s' % (cols, table)))
    want = sorted(tuple(x[c.strip()] for c in cols.split(',')) for x in seed[key])
    assert rows == want, 'PU.sqlite %s differs from seed.json %s' % (table, key)
for p in seed['polls']:
    for t in (1, 2):
        assert db.execute('SELECT total FROM voters_total WHERE level = 4 AND level_id = ? AND total_type = ?',
                          (p['_id'], t)).fetchone()[0] == p['registered_voters']
db.execute('VACUUM')
db.close()
print('wrote', os.path.normpath(out))
