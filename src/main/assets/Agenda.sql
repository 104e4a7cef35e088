CREATE TABLE IF NOT EXISTS agenda (agenda_id INTEGER PRIMARY KEY, agenda_n_os INTEGER, agenda_titulo TEXT, agenda_data_inicial TEXT, agenda_situacao TEXT, cliente_nome TEXT, cliente_bairro TEXT, cliente_cidade TEXT, cliente_estado TEXT);
CREATE TABLE IF NOT EXISTS ordens_assistencia (ordem_id INTEGER UNIQUE, agenda_id INTEGER);
CREATE TABLE IF NOT EXISTS log_app (agenda_id INTEGER);
CREATE TABLE IF NOT EXISTS os_materiais (material_id INTEGER PRIMARY KEY, ordem_id INTEGER);
CREATE TABLE IF NOT EXISTS os_materiais_uti (material_id INTEGER PRIMARY KEY, ordem_id INTEGER);
CREATE TABLE IF NOT EXISTS os_pausa (ordem_id INTEGER);
CREATE TABLE IF NOT EXISTS os_anexos (foto_id INTEGER, ordem_id INTEGER, foto_foto TEXT);
CREATE TABLE IF NOT EXISTS os_fotos (foto_id INTEGER PRIMARY KEY, ordem_id INTEGER, foto_foto TEXT);
