# Writes the area rows of calvonex.sql from the npm package china-area-data 5.0.1, whose
# v5/data.json maps each parent code ("86" for the country) to its children's codes and names.
# Run once after `npm pack china-area-data@5.0.1 && tar xzf china-area-data-5.0.1.tgz`:
#     python3 area.py package/v5/data.json
# It replaces everything after the marker line below in calvonex.sql beside this file. A
# municipality's level-2 "市辖区" takes the province's name, which the app looks the city up by;
# level-3 "市辖区" rows are no district and are left out.
import json
import os
import sys

MARKER = '-- Provinces (level 1), cities (level 2) and districts (level 3).\n'

data = json.load(open(sys.argv[1], encoding='utf-8'))
rows = []
for province, province_name in data['86'].items():
    rows.append((province, province_name, 1, ''))
    for city, city_name in data.get(province, {}).items():
        rows.append((city, province_name if city_name == '市辖区' else city_name, 2, province))
        for district, district_name in data.get(city, {}).items():
            if district_name != '市辖区':
                rows.append((district, district_name, 3, city))

sql = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'calvonex.sql')
head = open(sql, encoding='utf-8').read().split(MARKER)[0]
with open(sql, 'w', encoding='utf-8') as out:
    out.write(head + MARKER + 'INSERT INTO area VALUES\n')
    out.write(',\n'.join("('%s', '%s', %d, '%s')" % row for row in rows) + ';\n')
