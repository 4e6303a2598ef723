-- The bundled database `calvonex` that SplashActivity copies out of the assets: the tables and
-- columns DBManager reads and writes. The build turns this file into the asset.
CREATE TABLE User (sys_user_id TEXT, sex TEXT, last_name TEXT, token TEXT, update_time TEXT, role TEXT,
    create_time TEXT, icon_photo_key TEXT, partner_id TEXT, nick_name TEXT, updated_by TEXT, mobile_number TEXT,
    first_name TEXT, username TEXT, status TEXT, auto_login INTEGER, psw TEXT);
CREATE TABLE area (area_id TEXT, area_name TEXT, area_level INTEGER, parent_area_id TEXT);
CREATE TABLE image_record (sys_user_id TEXT, task_id TEXT, camera_id TEXT, image_handle INTEGER, status INTEGER,
    progress INTEGER);
CREATE TABLE phone_image_record (sys_user_id TEXT, task_id TEXT, path TEXT NOT NULL, image_name TEXT NOT NULL,
    image_size INTEGER, status INTEGER, progress INTEGER);
CREATE TABLE news (notice_id TEXT, photographer_id TEXT, type TEXT, ref_id TEXT, title TEXT, content TEXT,
    create_time TEXT, notice_url TEXT, status TEXT);
CREATE TABLE dict (name TEXT, value TEXT);

-- Provinces (level 1), cities (level 2) and districts (level 3).
INSERT INTO area VALUES ('110000', '北京市', 1, '');
INSERT INTO area VALUES ('110100', '北京市', 2, '110000');
INSERT INTO area VALUES ('110105', '朝阳区', 3, '110100');
INSERT INTO area VALUES ('110108', '海淀区', 3, '110100');
INSERT INTO area VALUES ('440000', '广东省', 1, '');
INSERT INTO area VALUES ('440300', '深圳市', 2, '440000');
INSERT INTO area VALUES ('440305', '南山区', 3, '440300');
INSERT INTO area VALUES ('440304', '福田区', 3, '440300');
INSERT INTO area VALUES ('440100', '广州市', 2, '440000');
INSERT INTO area VALUES ('440106', '天河区', 3, '440100');
INSERT INTO area VALUES ('330000', '浙江省', 1, '');
INSERT INTO area VALUES ('330100', '杭州市', 2, '330000');
INSERT INTO area VALUES ('330106', '西湖区', 3, '330100');
INSERT INTO area VALUES ('330108', '滨江区', 3, '330100');
