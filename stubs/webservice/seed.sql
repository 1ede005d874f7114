-- Seed of the web service stand-in's daldanixConnectionString database: the sites of the app's drawer
-- (GRUPA 'LINKI') and its home page (GRUPA 'HP').
CREATE SCHEMA dbo;
CREATE TABLE dbo._menu (
    TEKST VARCHAR(200),
    ZAPYTANIETEKST VARCHAR(500),
    PRX VARCHAR(10),
    GRUPA VARCHAR(20),
    ROLA VARCHAR(10),
    KOLEJNOSC INT
);
INSERT INTO dbo._menu VALUES
    ('Zamówienia', 'https://apps.example/zamowienia', 'WEB', 'LINKI', 'DMO', 1),
    ('Magazyn', 'https://apps.example/magazyn', 'WEB', 'LINKI', 'DMO', 2),
    ('Serwis', 'https://apps.example/serwis', 'WEB', 'LINKI', 'DMO', 3),
    ('Raporty', 'https://apps.example/raporty', 'WEB', 'LINKI', 'ADM', 4),
    ('Strona główna', 'https://apps.example/start', 'WEB', 'HP', 'DMO', 1);
