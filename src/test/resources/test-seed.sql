CREATE SCHEMA dbo;
CREATE TABLE dbo._menu (TEKST VARCHAR(100), ZAPYTANIETEKST VARCHAR(200), PRX VARCHAR(10), GRUPA VARCHAR(20), ROLA VARCHAR(10), KOLEJNOSC INT);
INSERT INTO dbo._menu VALUES
    ('Drugi', 'https://apps.test/drugi', 'WEB', 'LINKI', 'DMO', 2),
    ('Pierwszy', 'https://apps.test/pierwszy', 'WEB', 'LINKI', 'DMO', 1),
    ('Obcy', 'https://apps.test/obcy', 'WEB', 'LINKI', 'ADM', 0),
    ('Start', 'https://apps.test/start', 'WEB', 'HP', 'DMO', 1);
