-- Stands in for the Galileo turnstile's database: database galileo, account table conta (numero, liberado) that
-- ConexaoGalileo updates; accounts 000001 .. 000020, blocked. Load: mysql -uchef -pchef < stubs/galileo.sql
CREATE DATABASE IF NOT EXISTS galileo;
USE galileo;
CREATE TABLE IF NOT EXISTS conta (numero VARCHAR(20) PRIMARY KEY, liberado TINYINT(1) NOT NULL DEFAULT 0);
INSERT IGNORE INTO conta (numero) SELECT LPAD(seq, 6, '0') FROM seq_1_to_20;
