-- the H2 dialect
SELECT 1
