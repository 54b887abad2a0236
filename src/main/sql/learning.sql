-- Content database "learning" of the app (read by LearningDatabase through SQLiteAssetHelper).
-- Build the asset from the project root with:
--   rm -f src/main/assets/databases/learning && sqlite3 src/main/assets/databases/learning < src/main/sql/learning.sql
-- user_version must equal BacLearningDatabase.DATABASE_LEARNING_VERSION; a lower stored version makes the
-- app copy this asset again (forced upgrade).
PRAGMA page_size = 1024;
PRAGMA user_version = 4;

-- media.type: 1 image, 2 HTML page, 3 PDF; url relative to assets/export
CREATE TABLE media (id INTEGER PRIMARY KEY, name TEXT, type INTEGER NOT NULL, url TEXT, description TEXT);
-- parent_id 0 = subject at the top level
CREATE TABLE category (id INTEGER PRIMARY KEY, parent_id INTEGER NOT NULL DEFAULT 0, name TEXT NOT NULL,
    description TEXT, position INTEGER NOT NULL, level INTEGER NOT NULL DEFAULT 0, media_fk_id INTEGER);
CREATE TABLE lesson (id INTEGER PRIMARY KEY, category_fk_id INTEGER NOT NULL, title TEXT NOT NULL, position INTEGER NOT NULL);
CREATE TABLE lesson_media (lesson_fk_id INTEGER NOT NULL, media_fk_id INTEGER NOT NULL, position INTEGER NOT NULL);
-- quiz.type: 2 free, 3 premium
CREATE TABLE quiz (id INTEGER PRIMARY KEY, name TEXT NOT NULL, type INTEGER NOT NULL, pass_mark REAL NOT NULL,
    nb_question INTEGER NOT NULL, total_mark REAL NOT NULL, media_fk_id INTEGER);
CREATE TABLE category_quiz (category_fk_id INTEGER NOT NULL, quiz_fk_id INTEGER NOT NULL, position INTEGER NOT NULL,
    position_label TEXT);
CREATE TABLE lesson_quiz (lesson_fk_id INTEGER NOT NULL, quiz_fk_id INTEGER NOT NULL, position INTEGER NOT NULL,
    position_label TEXT);
-- question.type: the type of its quiz (2 free, 3 premium)
CREATE TABLE question (id INTEGER PRIMARY KEY, type INTEGER NOT NULL, content TEXT NOT NULL, explanation TEXT,
    lesson_fk_id INTEGER, media_fk_id INTEGER);
CREATE TABLE quiz_question (quiz_fk_id INTEGER NOT NULL, question_fk_id INTEGER NOT NULL, position INTEGER NOT NULL,
    position_label TEXT);
-- sub_question.type: 1 single choice, 2 multiple choice; rating: the points it gives
CREATE TABLE sub_question (id INTEGER PRIMARY KEY, question_fk_id INTEGER NOT NULL, position INTEGER NOT NULL,
    content TEXT, type INTEGER NOT NULL DEFAULT 1, rating REAL NOT NULL);
CREATE TABLE answer (id INTEGER PRIMARY KEY, sub_question_fk_id INTEGER NOT NULL, position INTEGER NOT NULL,
    content TEXT NOT NULL, is_valid INTEGER NOT NULL DEFAULT 0);
-- a generated quiz picks questions whose ratings add up to total_rate
CREATE TABLE generated_quiz (id INTEGER PRIMARY KEY, name TEXT NOT NULL, type INTEGER NOT NULL, pass_mark REAL NOT NULL,
    nb_question INTEGER, total_mark REAL NOT NULL, total_rate REAL NOT NULL, position INTEGER NOT NULL,
    position_label TEXT, media_fk_id INTEGER);
-- annals.type: 1 subject, 3 corrected subject; media_url: the PDF
CREATE TABLE annals (id INTEGER PRIMARY KEY, category_fk_id INTEGER NOT NULL, type INTEGER NOT NULL, title TEXT NOT NULL,
    media_url TEXT NOT NULL, year INTEGER NOT NULL);
-- probable_subject.type: 1 high, 2 medium, 3 low probability
CREATE TABLE probable_subject (id INTEGER PRIMARY KEY, category_fk_id INTEGER NOT NULL, type INTEGER NOT NULL,
    content TEXT NOT NULL);

INSERT INTO media VALUES (1, 'philosophie', 1, '/images/philosophie.png', NULL);
INSERT INTO media VALUES (2, 'histoire-geographie', 1, '/images/histoire_geographie.png', NULL);
INSERT INTO media VALUES (3, 'La conscience', 2, '/lessons/philosophie/conscience.html', 'Cours');
INSERT INTO media VALUES (4, 'Le désir', 2, '/lessons/philosophie/desir.html', 'Cours');
INSERT INTO media VALUES (5, 'La Première Guerre mondiale', 2, '/lessons/histoire/premiere_guerre_mondiale.html', 'Cours');

INSERT INTO category VALUES (1, 0, 'Philosophie', 'Notions du programme de philosophie', 1, 0, 1);
INSERT INTO category VALUES (2, 0, 'Histoire-Géographie', 'Histoire et géographie', 2, 0, 2);
INSERT INTO category VALUES (3, 2, 'Histoire', 'Le siècle des guerres mondiales', 1, 1, NULL);

INSERT INTO lesson VALUES (1, 1, 'La conscience', 1);
INSERT INTO lesson VALUES (2, 1, 'Le désir', 2);
INSERT INTO lesson VALUES (3, 3, 'La Première Guerre mondiale', 1);
INSERT INTO lesson_media VALUES (1, 3, 1);
INSERT INTO lesson_media VALUES (2, 4, 1);
INSERT INTO lesson_media VALUES (3, 5, 1);

INSERT INTO quiz VALUES (1, 'La conscience', 2, 5, 2, 10, NULL);
INSERT INTO quiz VALUES (2, 'Le désir', 3, 5, 2, 10, NULL);
INSERT INTO quiz VALUES (3, '1914-1918 : les bases', 2, 5, 2, 10, NULL);
INSERT INTO quiz VALUES (4, '1914-1918 : approfondissement', 3, 5, 2, 10, NULL);
INSERT INTO category_quiz VALUES (1, 1, 1, '1');
INSERT INTO category_quiz VALUES (1, 2, 2, '2');
INSERT INTO category_quiz VALUES (3, 3, 1, '1');
INSERT INTO category_quiz VALUES (3, 4, 2, '2');
INSERT INTO lesson_quiz VALUES (1, 1, 1, '1');
INSERT INTO lesson_quiz VALUES (2, 2, 1, '1');
INSERT INTO lesson_quiz VALUES (3, 3, 1, '1');
INSERT INTO lesson_quiz VALUES (3, 4, 2, '2');

-- ratings per question: 1:5 2:5 3:3 4:7 5:4 6:6 7:2 8:8 (each quiz totals 10)
INSERT INTO question VALUES (1, 2, 'Descartes et le cogito', 'Le cogito est la première certitude que Descartes oppose au doute.', 1, NULL);
INSERT INTO question VALUES (2, 2, 'La conscience et l''inconscient', 'Freud fonde la psychanalyse sur l''hypothèse de l''inconscient.', 1, NULL);
INSERT INTO question VALUES (3, 3, 'Le désir selon Platon', 'Dans le Banquet, le désir est manque de ce qu''on n''a pas.', 2, NULL);
INSERT INTO question VALUES (4, 3, 'Désir et bonheur', 'Épicure distingue les désirs naturels et nécessaires des autres.', 2, NULL);
INSERT INTO question VALUES (5, 2, 'Le déclenchement', 'L''attentat de Sarajevo a lieu le 28 juin 1914.', 3, NULL);
INSERT INTO question VALUES (6, 2, 'Les grandes batailles', 'Verdun dure de février à décembre 1916.', 3, NULL);
INSERT INTO question VALUES (7, 3, 'La fin de la guerre', 'L''armistice est signé le 11 novembre 1918 à Rethondes.', 3, NULL);
INSERT INTO question VALUES (8, 3, 'Les traités de paix', 'Le traité de Versailles est signé le 28 juin 1919.', 3, NULL);
INSERT INTO quiz_question VALUES (1, 1, 1, '1');
INSERT INTO quiz_question VALUES (1, 2, 2, '2');
INSERT INTO quiz_question VALUES (2, 3, 1, '1');
INSERT INTO quiz_question VALUES (2, 4, 2, '2');
INSERT INTO quiz_question VALUES (3, 5, 1, '1');
INSERT INTO quiz_question VALUES (3, 6, 2, '2');
INSERT INTO quiz_question VALUES (4, 7, 1, '1');
INSERT INTO quiz_question VALUES (4, 8, 2, '2');

INSERT INTO sub_question VALUES (1, 1, 1, 'Quelle formule résume le cogito ?', 1, 2);
INSERT INTO sub_question VALUES (2, 1, 2, 'Dans quel ouvrage Descartes l''expose-t-il ?', 1, 3);
INSERT INTO sub_question VALUES (3, 2, 1, 'Quelles instances Freud distingue-t-il dans la seconde topique ?', 2, 5);
INSERT INTO sub_question VALUES (4, 3, 1, 'Pour Platon, le désir est :', 1, 3);
INSERT INTO sub_question VALUES (5, 4, 1, 'Pour Épicure, le désir de manger est :', 1, 3);
INSERT INTO sub_question VALUES (6, 4, 2, 'Le désir de richesse est :', 1, 4);
INSERT INTO sub_question VALUES (7, 5, 1, 'Quel événement déclenche la guerre ?', 1, 4);
INSERT INTO sub_question VALUES (8, 6, 1, 'En quelle année a lieu la bataille de Verdun ?', 1, 2);
INSERT INTO sub_question VALUES (9, 6, 2, 'Quelles batailles ont lieu en 1916 ?', 2, 4);
INSERT INTO sub_question VALUES (10, 7, 1, 'Quel jour l''armistice est-il signé ?', 1, 2);
INSERT INTO sub_question VALUES (11, 8, 1, 'Quel traité règle le sort de l''Allemagne ?', 1, 4);
INSERT INTO sub_question VALUES (12, 8, 2, 'Quelle organisation naît de la paix ?', 1, 4);

INSERT INTO answer VALUES (1, 1, 1, 'Je pense, donc je suis', 1);
INSERT INTO answer VALUES (2, 1, 2, 'Connais-toi toi-même', 0);
INSERT INTO answer VALUES (3, 1, 3, 'L''homme est un loup pour l''homme', 0);
INSERT INTO answer VALUES (4, 2, 1, 'Le Discours de la méthode', 1);
INSERT INTO answer VALUES (5, 2, 2, 'Le Contrat social', 0);
INSERT INTO answer VALUES (6, 2, 3, 'Les Pensées', 0);
INSERT INTO answer VALUES (7, 3, 1, 'Le ça', 1);
INSERT INTO answer VALUES (8, 3, 2, 'Le moi', 1);
INSERT INTO answer VALUES (9, 3, 3, 'Le surmoi', 1);
INSERT INTO answer VALUES (10, 3, 4, 'L''esprit absolu', 0);
INSERT INTO answer VALUES (11, 4, 1, 'Un manque', 1);
INSERT INTO answer VALUES (12, 4, 2, 'Une puissance', 0);
INSERT INTO answer VALUES (13, 5, 1, 'Naturel et nécessaire', 1);
INSERT INTO answer VALUES (14, 5, 2, 'Ni naturel ni nécessaire', 0);
INSERT INTO answer VALUES (15, 6, 1, 'Naturel et nécessaire', 0);
INSERT INTO answer VALUES (16, 6, 2, 'Ni naturel ni nécessaire', 1);
INSERT INTO answer VALUES (17, 7, 1, 'L''attentat de Sarajevo', 1);
INSERT INTO answer VALUES (18, 7, 2, 'La prise de la Bastille', 0);
INSERT INTO answer VALUES (19, 7, 3, 'La crise de 1929', 0);
INSERT INTO answer VALUES (20, 8, 1, '1914', 0);
INSERT INTO answer VALUES (21, 8, 2, '1916', 1);
INSERT INTO answer VALUES (22, 8, 3, '1918', 0);
INSERT INTO answer VALUES (23, 9, 1, 'Verdun', 1);
INSERT INTO answer VALUES (24, 9, 2, 'La Somme', 1);
INSERT INTO answer VALUES (25, 9, 3, 'La Marne', 0);
INSERT INTO answer VALUES (26, 10, 1, 'Le 11 novembre 1918', 1);
INSERT INTO answer VALUES (27, 10, 2, 'Le 8 mai 1918', 0);
INSERT INTO answer VALUES (28, 11, 1, 'Le traité de Versailles', 1);
INSERT INTO answer VALUES (29, 11, 2, 'Le traité de Rome', 0);
INSERT INTO answer VALUES (30, 12, 1, 'La Société des Nations', 1);
INSERT INTO answer VALUES (31, 12, 2, 'L''Organisation des Nations unies', 0);

-- total_rate is reached exactly by the pick of the largest ratings first, whether the candidates are
-- the free questions (6+5+5+4 = 20, 6+4 = 10), the premium ones (8+7+3+2, 8+2) or all of them (8+7+5, 8+2)
INSERT INTO generated_quiz VALUES (1, 'Bac blanc', 2, 10, NULL, 20, 20, 1, '1', NULL);
INSERT INTO generated_quiz VALUES (2, 'Bac blanc express', 2, 5, NULL, 10, 10, 2, '2', NULL);

INSERT INTO annals VALUES (1, 1, 1, 'Sujet 2013 - Série L', 'annales/philosophie/2013_serie_l_sujet.pdf', 2013);
INSERT INTO annals VALUES (2, 1, 3, 'Corrigé 2013 - Série L', 'annales/philosophie/2013_serie_l_corrige.pdf', 2013);
INSERT INTO annals VALUES (3, 1, 1, 'Sujet 2014 - Série L', 'annales/philosophie/2014_serie_l_sujet.pdf', 2014);
INSERT INTO annals VALUES (4, 3, 1, 'Sujet 2014 - Série ES', 'annales/histoire/2014_serie_es_sujet.pdf', 2014);

INSERT INTO probable_subject VALUES (1, 1, 1, 'La conscience de soi suppose-t-elle autrui ?');
INSERT INTO probable_subject VALUES (2, 1, 2, 'Peut-on désirer ce qui est impossible ?');
INSERT INTO probable_subject VALUES (3, 1, 3, 'Le bonheur est-il affaire de raison ?');
INSERT INTO probable_subject VALUES (4, 3, 1, 'La Première Guerre mondiale, une guerre totale');
INSERT INTO probable_subject VALUES (5, 3, 2, 'Sortir de la guerre : les traités de paix');
