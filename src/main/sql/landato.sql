-- Schema and reference rows of the bundled database landato.sqlite.
-- The build runs this file through sqlite3 into target/assets/landato.sqlite, which aapt packs;
-- QueriesLibrary copies that asset to landato_<versionName>.sqlite on first start.
-- Tables, views and columns are the ones the DAOs in com.landato.wellnesscoach.sqlite read and
-- write. Texts shown to the user come in one column per language the app knows (en, fr, es, it,
-- nl, de: MTUserDAO.getLanguageCode). Dates are stored as yyyy-MM-dd HH:mm:ss
-- (QueriesLibrary.getSQLFormattedDate), so the per-hour, day, month and year views cut them with
-- strftime and compare them as text.

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

-- Account and settings (MTUserDAO)
CREATE TABLE profils (
    id_profil TEXT PRIMARY KEY,
    firstname TEXT,
    lastname TEXT,
    mail TEXT,
    gender TEXT,
    birthday TEXT,
    size REAL,
    weight REAL,
    waist REAL,
    picture TEXT,
    optin INTEGER,
    inscription TEXT,
    address TEXT,
    premium INTEGER,
    old_user INTEGER,
    parent_mail TEXT,
    parent_password TEXT,
    token TEXT,
    athleteLevel INTEGER,
    accessTokenByOther TEXT
);

CREATE TABLE settings (
    key_setting TEXT PRIMARY KEY,
    value_setting TEXT
);

-- Units (MTUnitDAO): one row per quantity, holding the unit the user picked
CREATE TABLE unities (
    name TEXT PRIMARY KEY,
    indicative TEXT
);
INSERT INTO unities (name, indicative) VALUES ('Weight', 'kg');
INSERT INTO unities (name, indicative) VALUES ('Size', 'cm');
INSERT INTO unities (name, indicative) VALUES ('Temperature', 'celsius');
INSERT INTO unities (name, indicative) VALUES ('Pressure', 'mmhg');

-- Goals (MTTargetDAO). The target ids are the ones the goal screens use.
CREATE TABLE target (
    id_target INTEGER PRIMARY KEY,
    name TEXT
);
INSERT INTO target (id_target, name) VALUES (1, 'Weight');
INSERT INTO target (id_target, name) VALUES (2, 'Form');
INSERT INTO target (id_target, name) VALUES (3, 'Sleep');
INSERT INTO target (id_target, name) VALUES (4, 'Calorie');
INSERT INTO target (id_target, name) VALUES (5, 'Proteins');
INSERT INTO target (id_target, name) VALUES (6, 'Carbohydrates');
INSERT INTO target (id_target, name) VALUES (7, 'Lipid');
INSERT INTO target (id_target, name) VALUES (8, 'Fiber');
INSERT INTO target (id_target, name) VALUES (9, 'Sodium');

CREATE TABLE profilTarget (
    id_profilTarget INTEGER PRIMARY KEY AUTOINCREMENT,
    valueTarget REAL,
    valueReference REAL,
    profil_id TEXT,
    target_id INTEGER
);

-- Dashboard cards and their order per user (MTDashboardDAO, MTCommentDAO)
CREATE TABLE dashboardElements (
    id_dashboardElements INTEGER PRIMARY KEY,
    name_en TEXT, name_fr TEXT, name_es TEXT, name_it TEXT, name_nl TEXT, name_de TEXT
);
INSERT INTO dashboardElements VALUES (1, 'Weight', 'Poids', 'Peso', 'Peso', 'Gewicht', 'Gewicht');
INSERT INTO dashboardElements VALUES (2, 'Activity', 'Activité', 'Actividad', 'Attività', 'Activiteit', 'Aktivität');
INSERT INTO dashboardElements VALUES (3, 'Sleep', 'Sommeil', 'Sueño', 'Sonno', 'Slaap', 'Schlaf');
INSERT INTO dashboardElements VALUES (4, 'Blood pressure', 'Tension', 'Tensión', 'Pressione', 'Bloeddruk', 'Blutdruck');
INSERT INTO dashboardElements VALUES (5, 'Food', 'Alimentation', 'Alimentación', 'Alimentazione', 'Voeding', 'Ernährung');

CREATE TABLE dashboardPosition (
    id_dashboardPosition INTEGER PRIMARY KEY AUTOINCREMENT,
    ordre INTEGER,
    profil_id TEXT,
    dashboardElements_id INTEGER,
    actif INTEGER DEFAULT 1,
    UNIQUE (profil_id, dashboardElements_id)
);

CREATE TABLE message (
    id_message INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT,
    date_day INTEGER,
    message TEXT,
    dashboardElements_id INTEGER,
    profil_id TEXT
);

-- Reminders (MTAlarmDAO)
CREATE TABLE alarm (
    id_alarm INTEGER PRIMARY KEY AUTOINCREMENT,
    time TEXT,
    repeat INTEGER,
    active INTEGER,
    id_user TEXT,
    no_repeat_timestamp TEXT
);

-- Coaching, games and premium content (MTCoachingDAO, MTGameDAO, MTPremiumDAO)
CREATE TABLE profil_coaching (
    id_profil TEXT PRIMARY KEY,
    id_coaching INTEGER
);

CREATE TABLE content (
    id_content INTEGER PRIMARY KEY,
    category INTEGER,
    target TEXT,
    content_type_en TEXT, content_type_fr TEXT, content_type_es TEXT,
    content_type_it TEXT, content_type_nl TEXT, content_type_de TEXT,
    title_en TEXT, title_fr TEXT, title_es TEXT, title_it TEXT, title_nl TEXT, title_de TEXT,
    content_en TEXT, content_fr TEXT, content_es TEXT, content_it TEXT, content_nl TEXT, content_de TEXT
);

CREATE TABLE coaching_quizz (
    id_coaching_quizz INTEGER PRIMARY KEY,
    category_id INTEGER,
    gender TEXT,
    name_en TEXT, name_fr TEXT, name_es TEXT, name_it TEXT, name_nl TEXT, name_de TEXT
);

CREATE TABLE game_questions (
    id_question INTEGER,
    content_id INTEGER,
    type INTEGER,
    question_en TEXT, question_fr TEXT, question_es TEXT,
    question_it TEXT, question_nl TEXT, question_de TEXT,
    PRIMARY KEY (id_question, content_id)
);

CREATE TABLE game_responses (
    id_response INTEGER PRIMARY KEY,
    question_id INTEGER,
    content_id INTEGER,
    value INTEGER,
    response_en TEXT, response_fr TEXT, response_es TEXT,
    response_it TEXT, response_nl TEXT, response_de TEXT,
    comment_en TEXT, comment_fr TEXT, comment_es TEXT,
    comment_it TEXT, comment_nl TEXT, comment_de TEXT
);

CREATE TABLE premium_content (
    id_content INTEGER PRIMARY KEY,
    title_en TEXT, title_fr TEXT, title_es TEXT, title_it TEXT, title_nl TEXT, title_de TEXT,
    content_en TEXT, content_fr TEXT, content_es TEXT, content_it TEXT, content_nl TEXT, content_de TEXT
);

-- Trophies (MTTrophyDAO, MTTrophyConfigurationDAO)
CREATE TABLE trophies (
    id_trophy TEXT PRIMARY KEY,
    category INTEGER,
    name_en TEXT, name_fr TEXT, name_es TEXT, name_it TEXT, name_nl TEXT, name_de TEXT,
    description_en TEXT, description_fr TEXT, description_es TEXT,
    description_it TEXT, description_nl TEXT, description_de TEXT
);

CREATE TABLE profilTrophy (
    id_profil_trophy TEXT PRIMARY KEY,
    profil_id TEXT,
    trophy_id TEXT,
    date TEXT
);

CREATE TABLE trophies_configuration (
    key TEXT,
    value TEXT,
    profil_id TEXT,
    date TEXT,
    target_id INTEGER,
    PRIMARY KEY (key, profil_id)
);

-- Device catalogue and synchronised devices (MTProductDAO)
CREATE TABLE categoryProducts (
    id_categoryProducts INTEGER PRIMARY KEY,
    name_en TEXT, name_fr TEXT, name_es TEXT, name_it TEXT, name_nl TEXT, name_de TEXT
);
INSERT INTO categoryProducts VALUES (1, 'Scales', 'Pèse-personnes', 'Básculas', 'Bilance', 'Weegschalen', 'Waagen');
INSERT INTO categoryProducts VALUES (2, 'Activity trackers', 'Bracelets d''activité', 'Pulseras de actividad', 'Braccialetti fitness', 'Activiteitstrackers', 'Fitnessarmbänder');
INSERT INTO categoryProducts VALUES (3, 'Blood pressure monitors', 'Tensiomètres', 'Tensiómetros', 'Misuratori di pressione', 'Bloeddrukmeters', 'Blutdruckmessgeräte');
INSERT INTO categoryProducts VALUES (4, 'Thermometers', 'Thermomètres', 'Termómetros', 'Termometri', 'Thermometers', 'Thermometer');

CREATE TABLE products (
    id INTEGER PRIMARY KEY,
    reference TEXT,
    category INTEGER,
    id_bt TEXT,
    old_id_bt TEXT,
    name_en TEXT, name_fr TEXT, name_es TEXT, name_it TEXT, name_nl TEXT, name_de TEXT,
    summary_en TEXT, summary_fr TEXT, summary_es TEXT, summary_it TEXT, summary_nl TEXT, summary_de TEXT,
    specs_en TEXT, specs_fr TEXT, specs_es TEXT, specs_it TEXT, specs_nl TEXT, specs_de TEXT
);
-- The devices the app pairs, by the Bluetooth name they advertise (id_bt, or old_id_bt of an
-- earlier firmware): MTUtils.deviceInfoToAppareil names a found device from here, and a search
-- result without a name here is passed over.
INSERT INTO products (id, reference, category, id_bt, old_id_bt, name_en, name_fr, name_es, name_it, name_nl, name_de) VALUES
    (1, 'bt_scale', 1, '13760', NULL, 'Bluetooth body scale', 'Pèse-personne Bluetooth', 'Báscula Bluetooth', 'Bilancia Bluetooth', 'Bluetooth-weegschaal', 'Bluetooth-Waage'),
    (2, 'bt_tracker', 2, '405A0', '405T0', 'Activity tracker', 'Bracelet d''activité', 'Pulsera de actividad', 'Braccialetto fitness', 'Activiteitstracker', 'Fitnessarmband'),
    (3, 'bt_bpm', 3, '810A0', '810T0', 'Blood pressure monitor', 'Tensiomètre', 'Tensiómetro', 'Misuratore di pressione', 'Bloeddrukmeter', 'Blutdruckmessgerät'),
    (4, 'weight_connect', 1, 'WEIGHT CONNECT', NULL, 'WEIGHT CONNECT', 'WEIGHT CONNECT', 'WEIGHT CONNECT', 'WEIGHT CONNECT', 'WEIGHT CONNECT', 'WEIGHT CONNECT'),
    (5, 'color_connect', 1, 'COLOR CONNECT', NULL, 'COLOR CONNECT', 'COLOR CONNECT', 'COLOR CONNECT', 'COLOR CONNECT', 'COLOR CONNECT', 'COLOR CONNECT'),
    (6, 'body_color_connect', 1, 'BODY COLOR CONNECT', NULL, 'BODY COLOR CONNECT', 'BODY COLOR CONNECT', 'BODY COLOR CONNECT', 'BODY COLOR CONNECT', 'BODY COLOR CONNECT', 'BODY COLOR CONNECT');

CREATE TABLE device (
    id_device TEXT PRIMARY KEY,
    name TEXT,
    date TEXT
);

-- Paired devices, read and written through detections.MTDeviceContentProvider (MTDeviceDAO,
-- MainActivity.setBindDevice). The AUTOINCREMENT key also makes SQLITE_SEQUENCE exist, which
-- MTDeviceDAO.insertOrReplace reads.
CREATE TABLE device_detections (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    device_name TEXT,
    device_brocastID TEXT,
    firmware_version TEXT,
    hardware_version TEXT,
    device_id TEXT,
    manufacture_name TEXT,
    device_modelnumber TEXT,
    device_password TEXT,
    device_sn TEXT,
    software_version TEXT,
    device_systemID TEXT,
    device_type TEXT,
    user_number INTEGER,
    max_user_number INTEGER,
    protocol_type TEXT,
    device_address TEXT
);

-- Family members (MTFamilyDao)
CREATE TABLE family (
    id_family INTEGER PRIMARY KEY,
    profil_id TEXT,
    memberId INTEGER,
    familyUserName TEXT,
    date TEXT,
    birthday TEXT,
    realtion TEXT
);

-- Weights (MTWeightDAO). familyid is 0 for the user's own weights.
CREATE TABLE weight (
    id_weight TEXT PRIMARY KEY,
    weight REAL,
    muscle REAL,
    fatMass REAL,
    boneMass REAL,
    bodyWater REAL,
    totalmusclemass REAL,
    date TEXT,
    profil_id TEXT,
    familyid INTEGER DEFAULT 0,
    timestamp INTEGER,
    source TEXT,
    device TEXT
);

CREATE VIEW weight_day AS
    SELECT profil_id, familyid, strftime('%Y-%m-%d', date) AS date_view,
           CAST(AVG(weight) AS REAL) AS weight, CAST(AVG(muscle) AS REAL) AS muscle, CAST(AVG(fatMass) AS REAL) AS fatMass,
           CAST(AVG(boneMass) AS REAL) AS boneMass, CAST(AVG(bodyWater) AS REAL) AS bodyWater, MAX(date) AS maxdate
    FROM weight GROUP BY profil_id, familyid, date_view;

CREATE VIEW weight_month AS
    SELECT profil_id, familyid, strftime('%Y-%m', date) AS date_view,
           CAST(AVG(weight) AS REAL) AS weight, CAST(AVG(muscle) AS REAL) AS muscle, CAST(AVG(fatMass) AS REAL) AS fatMass,
           CAST(AVG(boneMass) AS REAL) AS boneMass, CAST(AVG(bodyWater) AS REAL) AS bodyWater, MAX(date) AS maxdate
    FROM weight GROUP BY profil_id, familyid, date_view;

CREATE VIEW weight_year AS
    SELECT profil_id, familyid, strftime('%Y', date) AS date_view,
           CAST(AVG(weight) AS REAL) AS weight, CAST(AVG(muscle) AS REAL) AS muscle, CAST(AVG(fatMass) AS REAL) AS fatMass,
           CAST(AVG(boneMass) AS REAL) AS boneMass, CAST(AVG(bodyWater) AS REAL) AS bodyWater, MAX(date) AS maxdate
    FROM weight GROUP BY profil_id, familyid, date_view;

-- Steps (MTPedometerDAO). A reading holds the day's running totals, so a day, or an hour, keeps
-- its highest values and a month adds up its days.
CREATE TABLE pedometer (
    id_pedometer TEXT PRIMARY KEY,
    step INTEGER,
    calories REAL,
    distance REAL,
    uptime REAL,
    date TEXT,
    profil_id TEXT,
    timestamp INTEGER,
    source TEXT,
    device TEXT
);

CREATE VIEW pedometer_hour AS
    SELECT profil_id, strftime('%Y-%m-%d %H', date) AS date_view,
           CAST(MAX(step) AS INTEGER) AS step, CAST(MAX(calories) AS REAL) AS calories, CAST(MAX(distance) AS REAL) AS distance,
           CAST(MAX(uptime) AS REAL) AS uptime, MAX(date) AS maxdate, MAX(source) AS source, MAX(device) AS device
    FROM pedometer GROUP BY profil_id, date_view;

CREATE VIEW pedometer_day AS
    SELECT profil_id, strftime('%Y-%m-%d', date) AS date_view,
           CAST(MAX(step) AS INTEGER) AS step, CAST(MAX(calories) AS REAL) AS calories, CAST(MAX(distance) AS REAL) AS distance,
           CAST(MAX(uptime) AS REAL) AS uptime, MAX(date) AS maxdate, MAX(source) AS source, MAX(device) AS device
    FROM pedometer GROUP BY profil_id, date_view;

CREATE VIEW pedometer_month AS
    SELECT profil_id, substr(date_view, 1, 7) AS date_view_2,
           CAST(SUM(step) AS INTEGER) AS step, CAST(SUM(calories) AS REAL) AS calories, CAST(SUM(distance) AS REAL) AS distance,
           CAST(SUM(uptime) AS REAL) AS uptime, MAX(maxdate) AS maxdate
    FROM pedometer_day GROUP BY profil_id, date_view_2;

-- Sleep (MTSleepDAO). date_datas is the night a sleep belongs to (yyyy-MM-dd, a sleep dated
-- before noon counts for the day before); a night sums the phases of its rows (a tracker stores
-- one row an hour) and takes its first bedtime and last wake-up.
CREATE TABLE sleep (
    id_sleep TEXT PRIMARY KEY,
    sleeptime REAL,
    bedtime INTEGER,
    sunrise INTEGER,
    awakening REAL,
    lightSleep REAL,
    deepSleep REAL,
    date TEXT,
    date_datas TEXT,
    profil_id TEXT,
    timestamp INTEGER,
    device TEXT,
    source TEXT
);

CREATE VIEW sleep_night AS
    SELECT profil_id, date_datas AS date_view, CAST(MAX(sleeptime) AS REAL) AS sleeptime,
           COALESCE((SELECT b.bedtime FROM sleep b WHERE b.profil_id = sleep.profil_id AND b.date_datas = sleep.date_datas
                     AND b.bedtime > 0 ORDER BY b.date LIMIT 1), 0) AS bedtime,
           COALESCE((SELECT s.sunrise FROM sleep s WHERE s.profil_id = sleep.profil_id AND s.date_datas = sleep.date_datas
                     AND s.sunrise > 0 ORDER BY s.date DESC LIMIT 1), 0) AS sunrise,
           CAST(SUM(awakening) AS REAL) AS awakening, CAST(SUM(lightSleep) AS REAL) AS lightSleep, CAST(SUM(deepSleep) AS REAL) AS deepSleep,
           MAX(date) AS maxdate, source
    FROM sleep GROUP BY profil_id, date_datas;

CREATE VIEW sleep_hour AS
    SELECT profil_id, strftime('%Y-%m-%d %H', date) AS date_view,
           CAST(SUM(awakening) AS REAL) AS awakening, CAST(SUM(lightSleep) AS REAL) AS lightSleep, CAST(SUM(deepSleep) AS REAL) AS deepSleep
    FROM sleep GROUP BY profil_id, date_view;

CREATE VIEW sleep_month AS
    SELECT profil_id, substr(date_view, 1, 7) AS date_view_2,
           CAST(AVG(sleeptime) AS REAL) AS sleeptime, CAST(AVG(bedtime) AS REAL) AS bedtime, CAST(AVG(sunrise) AS REAL) AS sunrise,
           CAST(AVG(awakening) AS REAL) AS awakening, CAST(AVG(lightSleep) AS REAL) AS lightSleep, CAST(AVG(deepSleep) AS REAL) AS deepSleep
    FROM sleep_night GROUP BY profil_id, date_view_2;

-- Sleep records of A5 trackers (MTA5SleepDao)
CREATE TABLE a5sleep (
    id_sleep TEXT PRIMARY KEY,
    profil_id TEXT,
    Status TEXT,
    StartTime INTEGER,
    EndTime INTEGER,
    Duration INTEGER,
    GetUpTime INTEGER,
    SleepTime INTEGER,
    SleepHours REAL,
    Date TEXT,
    Source TEXT,
    MemberId TEXT
);

-- Blood pressure (MTTensionDAO); the views average the readings of each hour, day, month, year
CREATE TABLE tensiometer (
    id_tensiometer TEXT PRIMARY KEY,
    heartbeat INTEGER,
    systolic REAL,
    diastolic REAL,
    date TEXT,
    profil_id TEXT,
    timestamp INTEGER,
    source TEXT,
    device TEXT
);

CREATE VIEW tensiometer_hour AS
    SELECT profil_id, strftime('%Y-%m-%d %H', date) AS date_view,
           CAST(AVG(systolic) AS REAL) AS systolic, CAST(AVG(diastolic) AS REAL) AS diastolic, CAST(AVG(heartbeat) AS REAL) AS heartbeat
    FROM tensiometer GROUP BY profil_id, date_view;

CREATE VIEW tensiometer_day AS
    SELECT profil_id, strftime('%Y-%m-%d', date) AS date_view,
           CAST(AVG(systolic) AS REAL) AS systolic, CAST(AVG(diastolic) AS REAL) AS diastolic, CAST(AVG(heartbeat) AS REAL) AS heartbeat
    FROM tensiometer GROUP BY profil_id, date_view;

CREATE VIEW tensiometer_month AS
    SELECT profil_id, strftime('%Y-%m', date) AS date_view,
           CAST(AVG(systolic) AS REAL) AS systolic, CAST(AVG(diastolic) AS REAL) AS diastolic, CAST(AVG(heartbeat) AS REAL) AS heartbeat
    FROM tensiometer GROUP BY profil_id, date_view;

CREATE VIEW tensiometer_year AS
    SELECT profil_id, strftime('%Y', date) AS date_view,
           CAST(AVG(systolic) AS REAL) AS systolic, CAST(AVG(diastolic) AS REAL) AS diastolic, CAST(AVG(heartbeat) AS REAL) AS heartbeat
    FROM tensiometer GROUP BY profil_id, date_view;

-- Temperatures and medicines (MTTemperatureDao). familyId is '0' for the user's own records;
-- a medicine record has a medicineName and no temperature.
CREATE TABLE thermometer (
    id_temperature TEXT PRIMARY KEY,
    profil_id TEXT,
    familyId TEXT,
    memberId TEXT,
    date TEXT,
    measureType TEXT,
    temperature REAL,
    note TEXT,
    medicineName TEXT,
    createTime TEXT
);

CREATE VIEW thermometer_hour AS
    SELECT profil_id, familyId, strftime('%Y-%m-%d %H', date) AS date_view,
           CAST(AVG(NULLIF(temperature, 0)) AS REAL) AS temperature,
           GROUP_CONCAT(NULLIF(NULLIF(medicineName, 'null'), ''), '|') AS medicineName
    FROM thermometer GROUP BY profil_id, familyId, date_view;

CREATE VIEW thermometer_day AS
    SELECT profil_id, familyId, strftime('%Y-%m-%d', date) AS date_view,
           CAST(AVG(NULLIF(temperature, 0)) AS REAL) AS temperature,
           GROUP_CONCAT(NULLIF(NULLIF(medicineName, 'null'), ''), '|') AS medicineName
    FROM thermometer GROUP BY profil_id, familyId, date_view;

CREATE VIEW medicine_hour AS
    SELECT profil_id, familyId, strftime('%Y-%m-%d %H', date) AS date_view,
           GROUP_CONCAT(medicineName, '|') AS medicineName
    FROM thermometer WHERE medicineName IS NOT NULL AND medicineName NOT IN ('', 'null')
    GROUP BY profil_id, familyId, date_view;

-- Workouts (MTWorkoutDAO)
CREATE TABLE workout (
    id_workout TEXT PRIMARY KEY,
    profil_id TEXT,
    Time INTEGER,
    TotalSteps INTEGER,
    TotalCalories REAL,
    MaxHeartRate INTEGER,
    AvgHeartRate INTEGER,
    MaxSpeed REAL,
    AvgSpeed REAL,
    Distance REAL,
    MaxPitch INTEGER,
    AvgPitch INTEGER,
    StartUTC INTEGER,
    EndUTC INTEGER,
    HeartRates TEXT,
    Calories TEXT,
    Paces TEXT,
    Laps INTEGER,
    MeasureTime TEXT,
    day TEXT,
    SportsMode TEXT,
    Source TEXT
);

-- Sports and their MET values (MTMetDao): icon is the name the sport list draws its icon from.
-- Values from the usual tables of energy cost of activities (MET = multiple of resting rate).
CREATE TABLE sports (
    id INTEGER PRIMARY KEY,
    icon TEXT,
    MET REAL,
    description TEXT,
    en_libelle TEXT, fr_libelle TEXT, es_libelle TEXT, it_libelle TEXT, nl_libelle TEXT, de_libelle TEXT,
    en_type TEXT, fr_type TEXT, es_type TEXT, it_type TEXT, nl_type TEXT, de_type TEXT
);
INSERT INTO sports (id, icon, MET, en_libelle, fr_libelle, es_libelle, it_libelle, nl_libelle, de_libelle) VALUES
    (1, 'bad', 5.5, 'Badminton', 'Badminton', 'Bádminton', 'Badminton', 'Badminton', 'Badminton'),
    (2, 'basket', 6.5, 'Basketball', 'Basket-ball', 'Baloncesto', 'Pallacanestro', 'Basketbal', 'Basketball'),
    (3, 'boxe', 7.8, 'Boxing', 'Boxe', 'Boxeo', 'Pugilato', 'Boksen', 'Boxen'),
    (4, 'running', 8.3, 'Running', 'Course à pied', 'Correr', 'Corsa', 'Hardlopen', 'Laufen'),
    (5, 'fitness', 5.0, 'Fitness', 'Fitness', 'Fitness', 'Fitness', 'Fitness', 'Fitness'),
    (6, 'soccer', 7.0, 'Football', 'Football', 'Fútbol', 'Calcio', 'Voetbal', 'Fußball'),
    (7, 'hand', 8.0, 'Handball', 'Handball', 'Balonmano', 'Pallamano', 'Handbal', 'Handball'),
    (8, 'homeTrainer', 6.8, 'Exercise bike', 'Vélo d''appartement', 'Bicicleta estática', 'Cyclette', 'Hometrainer', 'Heimtrainer'),
    (9, 'walking', 3.5, 'Walking', 'Marche', 'Caminar', 'Camminata', 'Wandelen', 'Gehen'),
    (10, 'swimming', 6.0, 'Swimming', 'Natation', 'Natación', 'Nuoto', 'Zwemmen', 'Schwimmen'),
    (11, 'rameur', 7.0, 'Rowing machine', 'Rameur', 'Remo', 'Vogatore', 'Roeitrainer', 'Rudergerät'),
    (12, 'rando', 6.0, 'Hiking', 'Randonnée', 'Senderismo', 'Escursionismo', 'Wandeltocht', 'Wandern'),
    (13, 'rugby', 8.3, 'Rugby', 'Rugby', 'Rugby', 'Rugby', 'Rugby', 'Rugby'),
    (14, 'indoor run', 8.0, 'Treadmill', 'Tapis de course', 'Cinta de correr', 'Tapis roulant', 'Loopband', 'Laufband'),
    (15, 'tennis', 7.3, 'Tennis', 'Tennis', 'Tenis', 'Tennis', 'Tennis', 'Tennis'),
    (16, 'tabletennis', 4.0, 'Table tennis', 'Tennis de table', 'Tenis de mesa', 'Ping pong', 'Tafeltennis', 'Tischtennis'),
    (17, 'biking', 6.8, 'Cycling', 'Vélo', 'Ciclismo', 'Ciclismo', 'Fietsen', 'Radfahren'),
    (18, 'volley', 4.0, 'Volleyball', 'Volley-ball', 'Voleibol', 'Pallavolo', 'Volleybal', 'Volleyball');

-- Food (MTCookingDAO). A recipe (meal) stores its products as JSON in productList; the views add
-- up the meals of each hour and day (joining their product lists with '|') and average the days
-- of a month.
CREATE TABLE cookingProduct (
    id_cookingProduct TEXT PRIMARY KEY,
    name TEXT,
    quantity REAL,
    calories REAL,
    protein REAL,
    carbohydrate REAL,
    lipid REAL,
    fiber REAL,
    sodium REAL,
    addedDate TEXT,
    profil_id TEXT
);

CREATE TABLE cookingRecipe (
    id_cookingRecipe TEXT PRIMARY KEY,
    name TEXT,
    type TEXT,
    productList TEXT,
    dayDate TEXT,
    hourDate TEXT,
    quantitiesConsumed REAL,
    addedDate TEXT,
    profil_id TEXT,
    calories REAL,
    protein REAL,
    carbohydrate REAL,
    lipid REAL,
    fiber REAL,
    sodium REAL,
    recipeDate TEXT,
    timestamp INTEGER,
    source TEXT,
    pointId INTEGER
);

CREATE TABLE cookingProductsRecipe (
    cookingProduct_id TEXT,
    cookingRecipe_id TEXT
);

CREATE VIEW recipe_hour AS
    SELECT profil_id, strftime('%Y-%m-%d %H', COALESCE(recipeDate, addedDate)) AS date_view,
           GROUP_CONCAT(productList, '|') AS productList,
           CAST(SUM(calories) AS REAL) AS calories, CAST(SUM(protein) AS REAL) AS protein, CAST(SUM(carbohydrate) AS REAL) AS carbohydrate,
           CAST(SUM(lipid) AS REAL) AS lipid, CAST(SUM(fiber) AS REAL) AS fiber, CAST(SUM(sodium) AS REAL) AS sodium,
           MAX(COALESCE(recipeDate, addedDate)) AS maxdate
    FROM cookingRecipe GROUP BY profil_id, date_view;

CREATE VIEW recipe_day AS
    SELECT profil_id, strftime('%Y-%m-%d', COALESCE(recipeDate, addedDate)) AS date_view,
           GROUP_CONCAT(productList, '|') AS productList,
           CAST(SUM(calories) AS REAL) AS calories, CAST(SUM(protein) AS REAL) AS protein, CAST(SUM(carbohydrate) AS REAL) AS carbohydrate,
           CAST(SUM(lipid) AS REAL) AS lipid, CAST(SUM(fiber) AS REAL) AS fiber, CAST(SUM(sodium) AS REAL) AS sodium,
           MAX(COALESCE(recipeDate, addedDate)) AS maxdate
    FROM cookingRecipe GROUP BY profil_id, date_view;

CREATE VIEW recipe_month AS
    SELECT profil_id, substr(date_view, 1, 7) AS date_view,
           GROUP_CONCAT(productList, '|') AS productList,
           CAST(AVG(calories) AS REAL) AS calories, CAST(AVG(protein) AS REAL) AS protein, CAST(AVG(carbohydrate) AS REAL) AS carbohydrate,
           CAST(AVG(lipid) AS REAL) AS lipid, CAST(AVG(fiber) AS REAL) AS fiber, CAST(AVG(sodium) AS REAL) AS sodium, MAX(maxdate) AS maxdate
    FROM recipe_day GROUP BY profil_id, substr(date_view, 1, 7);

-- Food composition (MTCookingDAO, table ciqual_<language>): food groups (origgpcd, origgpfr)
-- and foods (origfdnm) with energy in kcal and nutrients in g per 100 g, sodium in mg. One
-- table with the names in each language, read through one view per language.
CREATE TABLE ciqual (
    origgpcd TEXT,
    energie REAL, proteines REAL, glucides REAL, lipides REAL, fibres REAL, sodium REAL,
    gp_en TEXT, gp_fr TEXT, gp_es TEXT, gp_it TEXT, gp_nl TEXT, gp_de TEXT,
    fd_en TEXT, fd_fr TEXT, fd_es TEXT, fd_it TEXT, fd_nl TEXT, fd_de TEXT
);
INSERT INTO ciqual VALUES
    ('01', 52, 0.3, 11.4, 0.2, 2.4, 1, 'Fruits', 'Fruits', 'Frutas', 'Frutta', 'Fruit', 'Obst',
     'Apple, raw', 'Pomme, crue', 'Manzana, cruda', 'Mela, cruda', 'Appel, rauw', 'Apfel, roh'),
    ('01', 89, 1.1, 20.5, 0.3, 2.6, 1, 'Fruits', 'Fruits', 'Frutas', 'Frutta', 'Fruit', 'Obst',
     'Banana, raw', 'Banane, crue', 'Plátano, crudo', 'Banana, cruda', 'Banaan, rauw', 'Banane, roh'),
    ('02', 41, 0.9, 6.8, 0.2, 2.8, 69, 'Vegetables', 'Légumes', 'Verduras', 'Verdure', 'Groenten', 'Gemüse',
     'Carrot, raw', 'Carotte, crue', 'Zanahoria, cruda', 'Carota, cruda', 'Wortel, rauw', 'Karotte, roh'),
    ('02', 18, 0.9, 2.6, 0.2, 1.2, 5, 'Vegetables', 'Légumes', 'Verduras', 'Verdure', 'Groenten', 'Gemüse',
     'Tomato, raw', 'Tomate, crue', 'Tomate, crudo', 'Pomodoro, crudo', 'Tomaat, rauw', 'Tomate, roh'),
    ('03', 270, 9.0, 55.0, 1.5, 3.0, 600, 'Cereal products', 'Produits céréaliers', 'Cereales', 'Cereali', 'Graanproducten', 'Getreideprodukte',
     'Baguette', 'Baguette', 'Pan baguette', 'Baguette', 'Stokbrood', 'Baguette'),
    ('03', 131, 5.0, 25.0, 1.1, 1.8, 1, 'Cereal products', 'Produits céréaliers', 'Cereales', 'Cereali', 'Graanproducten', 'Getreideprodukte',
     'Pasta, cooked', 'Pâtes, cuites', 'Pasta, cocida', 'Pasta, cotta', 'Pasta, gekookt', 'Nudeln, gekocht'),
    ('04', 64, 3.3, 4.8, 3.6, 0, 44, 'Dairy products', 'Produits laitiers', 'Lácteos', 'Latticini', 'Zuivel', 'Milchprodukte',
     'Whole milk', 'Lait entier', 'Leche entera', 'Latte intero', 'Volle melk', 'Vollmilch'),
    ('04', 61, 3.5, 4.7, 3.3, 0, 46, 'Dairy products', 'Produits laitiers', 'Lácteos', 'Latticini', 'Zuivel', 'Milchprodukte',
     'Plain yogurt', 'Yaourt nature', 'Yogur natural', 'Yogurt bianco', 'Yoghurt naturel', 'Naturjoghurt'),
    ('05', 155, 13.0, 1.1, 11.0, 0, 124, 'Meat, fish and eggs', 'Viandes, poissons et œufs', 'Carne, pescado y huevos', 'Carne, pesce e uova', 'Vlees, vis en eieren', 'Fleisch, Fisch und Eier',
     'Egg, boiled', 'Œuf, dur', 'Huevo, cocido', 'Uovo, sodo', 'Ei, gekookt', 'Ei, gekocht'),
    ('05', 165, 31.0, 0, 3.6, 0, 74, 'Meat, fish and eggs', 'Viandes, poissons et œufs', 'Carne, pescado y huevos', 'Carne, pesce e uova', 'Vlees, vis en eieren', 'Fleisch, Fisch und Eier',
     'Chicken breast, cooked', 'Blanc de poulet, cuit', 'Pechuga de pollo, cocida', 'Petto di pollo, cotto', 'Kipfilet, gebakken', 'Hähnchenbrust, gegart');

CREATE VIEW ciqual_en AS SELECT origgpcd, gp_en AS origgpfr, fd_en AS origfdnm, energie, proteines, glucides, lipides, fibres, sodium FROM ciqual;
CREATE VIEW ciqual_fr AS SELECT origgpcd, gp_fr AS origgpfr, fd_fr AS origfdnm, energie, proteines, glucides, lipides, fibres, sodium FROM ciqual;
CREATE VIEW ciqual_es AS SELECT origgpcd, gp_es AS origgpfr, fd_es AS origfdnm, energie, proteines, glucides, lipides, fibres, sodium FROM ciqual;
CREATE VIEW ciqual_it AS SELECT origgpcd, gp_it AS origgpfr, fd_it AS origfdnm, energie, proteines, glucides, lipides, fibres, sodium FROM ciqual;
CREATE VIEW ciqual_nl AS SELECT origgpcd, gp_nl AS origgpfr, fd_nl AS origfdnm, energie, proteines, glucides, lipides, fibres, sodium FROM ciqual;
CREATE VIEW ciqual_de AS SELECT origgpcd, gp_de AS origgpfr, fd_de AS origfdnm, energie, proteines, glucides, lipides, fibres, sodium FROM ciqual;

COMMIT;
