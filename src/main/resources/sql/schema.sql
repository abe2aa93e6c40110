SET NAMES utf8mb4;

DROP TABLE IF EXISTS acesso;
DROP TABLE IF EXISTS adiantamento;
DROP TABLE IF EXISTS administradora;
DROP TABLE IF EXISTS administradora_bandeira;
DROP TABLE IF EXISTS administradora_tipo;
DROP TABLE IF EXISTS auditoria;
DROP TABLE IF EXISTS bairro;
DROP TABLE IF EXISTS bandeira;
DROP TABLE IF EXISTS caixa;
DROP TABLE IF EXISTS caixa_item;
DROP TABLE IF EXISTS centro_custo;
DROP TABLE IF EXISTS cidade;
DROP TABLE IF EXISTS cliente;
DROP TABLE IF EXISTS cliente_produto;
DROP TABLE IF EXISTS colaborador;
DROP TABLE IF EXISTS contas_receber;
DROP TABLE IF EXISTS cupom_fiscal;
DROP TABLE IF EXISTS empresa;
DROP TABLE IF EXISTS estado;
DROP TABLE IF EXISTS estoque;
DROP TABLE IF EXISTS estoque_item;
DROP TABLE IF EXISTS forma_quitacao;
DROP TABLE IF EXISTS impressora;
DROP TABLE IF EXISTS mesa;
DROP TABLE IF EXISTS movimento_cartao;
DROP TABLE IF EXISTS movimento_bancario;
DROP TABLE IF EXISTS nota_saida;
DROP TABLE IF EXISTS parametro_empresa;
DROP TABLE IF EXISTS parametro_nfce;
DROP TABLE IF EXISTS pedido;
DROP TABLE IF EXISTS pedido_item;
DROP TABLE IF EXISTS pedido_recebimento;
DROP TABLE IF EXISTS pedido_recebimento_item;
DROP TABLE IF EXISTS perfil;
DROP TABLE IF EXISTS plano_contas;
DROP TABLE IF EXISTS produto;
DROP TABLE IF EXISTS produto_montagem;
DROP TABLE IF EXISTS regiao;
DROP TABLE IF EXISTS regiao_bairro;
DROP TABLE IF EXISTS telefone;
DROP TABLE IF EXISTS transacao_tef;
DROP TABLE IF EXISTS tributo;
DROP TABLE IF EXISTS usuario;
DROP TABLE IF EXISTS xml;
DROP TABLE IF EXISTS recebimento;

CREATE TABLE acesso (
  id_acesso INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  administrador TINYINT(1) DEFAULT 0,
  alterar_forma_recebida TINYINT(1) DEFAULT 0,
  cancelar_conta TINYINT(1) DEFAULT 0,
  cancelar_item_pedido TINYINT(1) DEFAULT 0,
  edita_pedido_delivery TINYINT(1) DEFAULT 0,
  liberar_sangria_deposito TINYINT(1) DEFAULT 0,
  liberar_transferencia_fundos TINYINT(1) DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE adiantamento (
  id_adiantamento INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_cliente INT,
  id_colaborador INT,
  id_usuario INT,
  id_recebimento INT,
  id_pedido_recebimento INT,
  id_plano_contas INT,
  valor DECIMAL(15,2),
  baixado TINYINT(1) DEFAULT 0,
  data DATETIME,
  origem VARCHAR(20),
  tipo VARCHAR(255),
  observacao VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE administradora (
  id_administradora INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_cliente INT,
  nome VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE administradora_bandeira (
  id_administradora_bandeira INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_administradora INT,
  id_bandeira INT,
  id_administradora_tipo INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE administradora_tipo (
  id_administradora_tipo INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_administradora INT,
  id_empresa INT,
  tipo VARCHAR(255),
  taxa DECIMAL(15,2),
  prazo INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE auditoria (
  id_auditoria INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_usuario INT,
  acao VARCHAR(255),
  descricao VARCHAR(1000),
  data DATETIME,
  data_corrida DATETIME,
  hora TIME,
  ip VARCHAR(255),
  session_id VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bairro (
  id_bairro INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_cidade INT,
  nome VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bandeira (
  id_bandeira INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  nome VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE caixa (
  id_caixa INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_usuario INT,
  dt_caixa DATE,
  periodo VARCHAR(255),
  situacao VARCHAR(255),
  total_entradas DECIMAL(15,2),
  total_saidas DECIMAL(15,2),
  saldo DECIMAL(15,2),
  observacoes VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE caixa_item (
  id_caixa_item INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_caixa INT,
  id_forma_quitacao INT,
  id_plano_contas INT,
  id_centro_custo INT,
  id_pedido INT,
  id_pedido_recebimento INT,
  id_adiantamento INT,
  id_recebimento INT,
  id_contas_receber INT,
  data DATETIME,
  hora TIME,
  historico VARCHAR(1000),
  valor DECIMAL(15,2),
  tipo_movimento VARCHAR(20),
  tipo VARCHAR(255),
  forma_quitacao VARCHAR(255),
  estornado TINYINT(1) DEFAULT 0,
  recebimento_encerramento_conta TINYINT(1) DEFAULT 0,
  recebimento_json LONGTEXT,
  recebimento_json_processado VARCHAR(20)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE centro_custo (
  id_centro_custo INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  descricao VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cidade (
  id_cidade INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_estado INT,
  nome VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cliente (
  id_cliente INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_estado INT,
  id_bairro INT,
  id_cidade INT,
  id_cargo INT,
  id_firma INT,
  nome VARCHAR(255),
  tipo_pessoa VARCHAR(20),
  cgcpf VARCHAR(255),
  email VARCHAR(255),
  codigo_custom VARCHAR(255),
  tipo_logradouro VARCHAR(255),
  logradouro VARCHAR(255),
  numero VARCHAR(255),
  complemento VARCHAR(255),
  limite_credito DECIMAL(15,2),
  credito DECIMAL(15,2),
  inativo TINYINT(1) DEFAULT 0,
  bloqueado TINYINT(1) DEFAULT 0,
  contato VARCHAR(255),
  observacao VARCHAR(1000),
  dt_cadastro DATETIME,
  dt_alteracao DATETIME,
  cep VARCHAR(10),
  id_colaborador INT,
  dt_nascimento DATETIME,
  latitude VARCHAR(255),
  longitude VARCHAR(255),
  ie VARCHAR(255),
  tipo_contribuinte VARCHAR(20),
  cartao TINYINT(1) DEFAULT 0,
  referencia VARCHAR(255),
  razao_social VARCHAR(255),
  id_ifood_app VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cliente_produto (
  id_cliente_produto INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_cliente INT,
  id_firma INT,
  id_produto INT,
  preco DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE colaborador (
  id_colaborador INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  nome VARCHAR(255),
  credito_atual DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE contas_receber (
  id_contas_receber INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_cliente INT,
  id_usuario INT,
  id_pedido INT,
  id_conta INT,
  dt_documento DATETIME,
  dt_lancamento DATETIME,
  dt_vencimento DATETIME,
  valor DECIMAL(15,2),
  desconto DECIMAL(15,2),
  multa DECIMAL(15,2),
  parcela INT,
  total_parcelas INT,
  parcelado TINYINT(1) DEFAULT 0,
  situacao VARCHAR(255),
  num_docto VARCHAR(255),
  observacao VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cupom_fiscal (
  id_cupom_fiscal INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_pedido INT,
  ccf VARCHAR(255),
  numero_serie VARCHAR(30),
  coo VARCHAR(10)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE empresa (
  id_empresa INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_cidade INT,
  id_bairro INT,
  cnpj VARCHAR(255),
  nome_fantasia VARCHAR(255),
  tipo_empresa VARCHAR(20),
  dados_seguros TINYINT(1) DEFAULT 0,
  logradouro VARCHAR(255),
  numero VARCHAR(255),
  cep VARCHAR(10)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE estado (
  id_estado INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uf VARCHAR(2),
  nome VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE estoque (
  id_estoque INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  dt_estoque DATETIME,
  dt_processamento DATETIME,
  status TINYINT(1) DEFAULT 0,
  tipo VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE estoque_item (
  id_estoque_item INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_estoque INT,
  id_produto INT,
  id_pedido INT,
  quantidade DECIMAL(15,3)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE forma_quitacao (
  id_forma_quitacao INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_plano_contas INT,
  descricao VARCHAR(1000),
  forma VARCHAR(255),
  acrescimo_desconto VARCHAR(20),
  percentual_acrescimo_desconto DECIMAL(15,2),
  usado_ecf TINYINT(1) DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE impressora (
  id_impressora INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  impressora VARCHAR(255),
  tipo VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mesa (
  id_mesa INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  numero_mesa VARCHAR(255),
  situacao VARCHAR(255),
  pedido_corrente INT,
  valor_total DECIMAL(15,2),
  inativo TINYINT(1) DEFAULT 0,
  temporaria TINYINT(1) DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE movimento_cartao (
  id_movimento_cartao INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_adiantamento INT,
  id_pedido_recebimento INT,
  id_administradora_tipo INT,
  tipo VARCHAR(255),
  valor DECIMAL(15,2),
  data DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE movimento_bancario (
  id_movimento_bancario INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_pedido INT,
  data DATETIME,
  valor DECIMAL(15,2),
  historico VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE nota_saida (
  id_nota_saida INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_cliente INT,
  id_pedido_viajante INT,
  numero VARCHAR(255),
  serie VARCHAR(255),
  modelo VARCHAR(20),
  chave_acesso VARCHAR(44),
  num_pedido VARCHAR(255),
  situacao VARCHAR(255),
  ambiente VARCHAR(20),
  dt_emissao DATETIME,
  data_contigencia DATETIME,
  data_autorizacao DATETIME,
  dt_tentativa_emissao DATETIME,
  fone_cliente VARCHAR(255),
  qr_code VARCHAR(1000),
  protocolo_autorizacao VARCHAR(255),
  tipo_emissao VARCHAR(20),
  informacoes_complementares VARCHAR(1000),
  retorno_motivo_cancelamento VARCHAR(1000),
  valor_total_nota DECIMAL(15,2),
  valor_total_produtos DECIMAL(15,2),
  desconto DECIMAL(15,2),
  outras_despesas DECIMAL(15,2),
  valor_frete DECIMAL(15,2),
  valor_seguro DECIMAL(15,2),
  valor_total_tributos DECIMAL(15,2),
  base_calculo_icms DECIMAL(15,2),
  valor_icms DECIMAL(15,2),
  base_calculo_icms_st DECIMAL(15,2),
  valor_icms_st DECIMAL(15,2),
  valor_total_ipi DECIMAL(15,2),
  total_pis DECIMAL(15,2),
  total_cofins DECIMAL(15,2),
  valor_fcp DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE parametro_empresa (
  id_parametro_empresa INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_plano_contas_sangria INT,
  id_plano_contas_suprimento INT,
  id_plano_contas_adiantamento_cliente INT,
  id_plano_contas_estorno_recebimentos INT,
  id_centro_custo_matutino INT,
  id_centro_custo_vespertino INT,
  id_centro_custo_noturno INT,
  pdv_caixa_retroativo TINYINT(1) DEFAULT 0,
  faz_sangria_suprimento TINYINT(1) DEFAULT 0,
  requer_entregador_delivery TINYINT(1) DEFAULT 0,
  trabalha_pedido_sequencial_delivery TINYINT(1) DEFAULT 0,
  imprime_via_entregador_nao_fiscal TINYINT(1) DEFAULT 0,
  imprime_via_abrir_pedido_delivery TINYINT(1) DEFAULT 0,
  imprime_cancelamento_delivery_cozinha TINYINT(1) DEFAULT 0,
  expedicao_controla_entrega TINYINT(1) DEFAULT 0,
  timeout_tela_delivery INT,
  tempo_aviso_pedido_agendado INT,
  url_webservice_gestao VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE parametro_nfce (
  id_parametro_nfce INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  ultimaNFe INT,
  contingencia INT,
  serie INT,
  ambiente VARCHAR(1),
  id_csc VARCHAR(6),
  csc VARCHAR(255),
  certificado VARCHAR(255),
  senha_certificado VARCHAR(255),
  inscricao_estadual VARCHAR(20),
  crt VARCHAR(1),
  cod_municipio VARCHAR(7)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE pedido (
  id_pedido INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_mesa INT,
  id_cliente INT,
  id_bandeira INT,
  id_administradora INT,
  id_administradora_tipo INT,
  id_colaborador_entregador INT,
  numero_pedido INT,
  num_pedido INT,
  nfce INT,
  numero_comanda VARCHAR(255),
  numeromesa VARCHAR(255),
  situcao VARCHAR(255),
  observacao VARCHAR(1000),
  motivo_cancelamento_integrado VARCHAR(1000),
  tipo_pedido VARCHAR(255),
  origem VARCHAR(20),
  ordertype VARCHAR(255),
  deliveredby VARCHAR(255),
  displayid VARCHAR(255),
  informacoes_fisco VARCHAR(1000),
  nome VARCHAR(255),
  numero_telefone VARCHAR(255),
  cpfcnpj VARCHAR(255),
  tipo_logradouro_entrega VARCHAR(255),
  logradouro_entrega VARCHAR(255),
  numero_entrega VARCHAR(255),
  bairro_entrega VARCHAR(255),
  cidade_entrega VARCHAR(255),
  uf_entrega VARCHAR(255),
  cep_entrega VARCHAR(10),
  complemento_entrega VARCHAR(255),
  ponto_referencia VARCHAR(255),
  forma_pagamento VARCHAR(255),
  desconto_app_origem VARCHAR(255),
  nome_entregador VARCHAR(255),
  total_pedido DECIMAL(15,2),
  valor_recebido DECIMAL(15,2) DEFAULT 0,
  desconto DECIMAL(15,2) DEFAULT 0,
  acrescimo DECIMAL(15,2) DEFAULT 0,
  desconto_cliente DECIMAL(15,2),
  taxa_entrega DECIMAL(15,2),
  troco_para DECIMAL(15,2),
  valor_troco DECIMAL(15,2),
  levar_troco TINYINT(1) DEFAULT 0,
  retirada TINYINT(1) DEFAULT 0,
  pedido_impresso TINYINT(1) DEFAULT 0,
  sincronizado TINYINT(1) DEFAULT 0,
  dt_abertura DATETIME,
  dt_fechamento DATETIME,
  dt_alteracao DATETIME,
  dt_agendamento DATETIME,
  dt_fim_producao DATETIME,
  dt_saiu_entrega DATETIME,
  dt_retorno_entrega DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE pedido_item (
  id_pedido_item INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_pedido INT,
  id_produto INT,
  produto VARCHAR(255),
  quantidade DECIMAL(15,3),
  preco DECIMAL(15,2),
  total DECIMAL(15,2),
  balanca TINYINT(1) DEFAULT 0,
  item_promocional TINYINT(1) DEFAULT 0,
  mensagem VARCHAR(1000),
  situacao VARCHAR(255),
  solicitante VARCHAR(1000),
  alterado TINYINT(1) DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE pedido_recebimento (
  id_pedido_recebimento INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_pedido INT,
  id_empresa INT,
  id_cliente INT,
  id_forma_quitacao INT,
  id_bandeira INT,
  id_administradora INT,
  id_administradora_tipo INT,
  id_colaborador INT,
  id_contas_receber INT,
  dt_recebimento DATETIME,
  valor_recebido DECIMAL(15,2),
  nome_cliente VARCHAR(255),
  observacao VARCHAR(1000),
  status VARCHAR(255),
  nsu_tef VARCHAR(255),
  adiantamento_json LONGTEXT,
  contas_receber_json LONGTEXT,
  cheque_json LONGTEXT,
  resultado_json LONGTEXT,
  conferido TINYINT(1) DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE pedido_recebimento_item (
  id_pedido_recebimento_item INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_pedido_recebimento INT,
  id_pedido_item INT,
  quantidade DECIMAL(15,3),
  valor DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE perfil (
  id_perfil INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_acesso INT,
  descricao VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE plano_contas (
  id_plano_contas INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  descricao VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE produto (
  id_produto INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  descricao VARCHAR(1000),
  referencia VARCHAR(255),
  cod_barra VARCHAR(255),
  preco DECIMAL(15,2),
  preco_balcao DECIMAL(15,2),
  preco_delivery DECIMAL(15,2),
  estoque DECIMAL(15,3),
  balanca TINYINT(1) DEFAULT 0,
  vende_direto TINYINT(1) DEFAULT 0,
  id_tributo INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE produto_montagem (
  id_produto_montagem INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_produto INT,
  id_grupo_montagem_produto INT,
  preco DECIMAL(15,2),
  quantidade_max DECIMAL(15,3),
  percentual_cupom DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE regiao (
  id_regiao INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  valor_entrega DECIMAL(15,2),
  nome VARCHAR(255),
  centro_latitude DECIMAL(11,8),
  centro_longitude DECIMAL(11,8),
  raioKm DECIMAL(15,2),
  ativo TINYINT(1) DEFAULT 0,
  centro_endereco VARCHAR(1000),
  corMapa VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE regiao_bairro (
  id_regiao_bairro INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_bairro INT,
  id_regiao INT,
  valor_cobrado DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE telefone (
  id_telefone INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_cliente INT,
  numero VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE transacao_tef (
  id_transacao_tef INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_pedido INT,
  id_bandeira INT,
  id_administradora INT,
  id_administradora_tipo INT,
  id_administradora_bandeira INT,
  valor DECIMAL(15,2),
  cnpj_operadora VARCHAR(255),
  nome_produto VARCHAR(255),
  nome_bandeira VARCHAR(255),
  tipo_cartao VARCHAR(255),
  nome_provedor VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tributo (
  id_tributo INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  aliquota_icms_ecf DECIMAL(15,2),
  perc_red_icms DECIMAL(15,2),
  cst_csosn VARCHAR(3),
  cfop VARCHAR(4),
  ncm VARCHAR(8)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE usuario (
  id_usuario INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_perfil INT,
  nome VARCHAR(255),
  usuario VARCHAR(255),
  senha VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE xml (
  id_xml INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_nota_saida INT,
  xml LONGTEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE recebimento (
  id_recebimento INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_empresa INT,
  id_cliente INT,
  id_adiantamento INT,
  valor DECIMAL(15,2),
  data DATETIME
) DEFAULT CHARSET=utf8mb4;


INSERT INTO estado (id_estado, uf, nome) VALUES (1, 'SP', 'São Paulo');
INSERT INTO cidade (id_cidade, id_estado, nome) VALUES (1, 1, 'São Paulo');
INSERT INTO bairro (id_bairro, id_cidade, nome) VALUES (1, 1, 'Centro');
INSERT INTO empresa (id_empresa, id_cidade, id_bairro, cnpj, nome_fantasia, tipo_empresa, dados_seguros, logradouro, numero, cep)
  VALUES (1, 1, 1, '11222333000181', 'Restaurante Modelo', 'N', 0, 'Praça da Sé', '100', '01001000');
INSERT INTO plano_contas (id_plano_contas, descricao) VALUES (1, 'Sangria'), (2, 'Suprimento'), (3, 'Adiantamento cliente'), (4, 'Estorno recebimentos'), (5, 'Pagamento'), (6, 'Cofre'), (7, 'Contas a receber'), (8, 'Vendas');
INSERT INTO centro_custo (id_centro_custo, descricao) VALUES (1, 'Matutino'), (2, 'Vespertino'), (3, 'Noturno');
INSERT INTO parametro_empresa (id_parametro_empresa, id_empresa, id_plano_contas_sangria, id_plano_contas_suprimento, id_plano_contas_adiantamento_cliente,
  id_plano_contas_estorno_recebimentos, id_centro_custo_matutino, id_centro_custo_vespertino, id_centro_custo_noturno, faz_sangria_suprimento,
  requer_entregador_delivery, timeout_tela_delivery, tempo_aviso_pedido_agendado, url_webservice_gestao)
  VALUES (1, 1, 1, 2, 3, 4, 1, 2, 3, 1, 0, 60, 30, 'http://localhost:8095');
INSERT INTO acesso (id_acesso, administrador, alterar_forma_recebida, cancelar_conta, cancelar_item_pedido, edita_pedido_delivery, liberar_sangria_deposito, liberar_transferencia_fundos)
  VALUES (1, 1, 1, 1, 1, 1, 1, 1);
INSERT INTO perfil (id_perfil, id_acesso, descricao) VALUES (1, 1, 'Administrador');
INSERT INTO usuario (id_usuario, id_perfil, nome, usuario, senha) VALUES (1, 1, 'Administrador', 'admin', MD5('admin'));
INSERT INTO forma_quitacao (id_forma_quitacao, descricao, forma, acrescimo_desconto, percentual_acrescimo_desconto, usado_ecf) VALUES
  (1, 'Dinheiro', 'D', 'D', 0, 0), (2, 'Cartão de Crédito', 'CC', 'D', 0, 1), (3, 'Cartão de Débito', 'CD', 'D', 0, 0), (4, 'Cheque', 'CH', 'D', 0, 0),
  (5, 'Notinha', 'N', 'D', 0, 0), (6, 'Vale', 'V', 'D', 0, 0), (7, 'Crédito', 'CR', 'D', 0, 0);
UPDATE forma_quitacao SET id_plano_contas = 8;
INSERT INTO administradora (id_administradora, id_empresa, nome) VALUES (1, 1, 'REDE');
INSERT INTO administradora_tipo (id_administradora_tipo, id_administradora, id_empresa, tipo, taxa, prazo) VALUES (1, 1, 1, 'C', 0, 30), (2, 1, 1, 'D', 0, 3);
INSERT INTO bandeira (id_bandeira, id_empresa, nome) VALUES (1, 1, 'VISA'), (2, 1, 'MASTERCARD');
INSERT INTO administradora_bandeira (id_administradora, id_bandeira, id_administradora_tipo) VALUES (1, 1, 1), (1, 1, 2), (1, 2, 1), (1, 2, 2);
INSERT INTO mesa (id_mesa, id_empresa, numero_mesa, situacao, valor_total, inativo, temporaria) VALUES (1, 1, '0', 'Livre', 0, 0, 1);
INSERT INTO impressora (id_impressora, impressora, tipo) VALUES (1, 'PDF', '0');
INSERT INTO colaborador (id_colaborador, id_empresa, nome, credito_atual) VALUES (1, 1, 'João Garçom', 0);
INSERT INTO cliente (id_cliente, id_empresa, nome, credito, inativo, cartao) VALUES (1, 1, 'Maria Souza', 0, 0, 0), (2, 1, 'Cartão 001', 0, 0, 1);
INSERT INTO contas_receber (id_contas_receber, id_empresa, id_cliente, id_conta, dt_vencimento, valor, situacao, num_docto) VALUES (1, 1, 1, 7, NOW(), 40, 'Aberto', 'NF 15');
INSERT INTO produto (id_produto, descricao, referencia, cod_barra, preco, preco_balcao, preco_delivery, estoque, balanca, vende_direto) VALUES
  (1, 'X-BURGUER', '101', '7890000000101', 25.00, 24.00, 27.00, 50, 0, 1),
  (2, 'AÇAÍ 500ML', '102', '7890000000102', 18.00, 0, 20.00, 30, 0, 1),
  (3, 'REFRIGERANTE LATA', '103', '7890000000103', 6.00, 0, 0, 120, 0, 1),
  (4, 'BATATA FRITA', '104', '7890000000104', 15.00, 14.00, 0, 40, 0, 1),
  (5, 'COMIDA POR QUILO', '105', NULL, 59.90, 0, 0, 0, 1, 1);
INSERT INTO parametro_nfce (id_parametro_nfce, id_empresa, ultimaNFe, contingencia, serie, ambiente, id_csc, csc, certificado, senha_certificado, inscricao_estadual, crt, cod_municipio)
  VALUES (1, 1, 0, 50, 1, '2', '000001', 'CSC-DE-TESTE-0123456789', 'stubs/sefaz/certificado-teste.pfx', '123456', '111111111111', '3', '3550308');
INSERT INTO tributo (id_tributo, aliquota_icms_ecf, perc_red_icms, cst_csosn, cfop, ncm) VALUES
  (1, 18.00, 0, '000', '5102', '21069090'), (2, 0, 0, '060', '5405', '22021000');
UPDATE produto SET id_tributo = IF(id_produto = 3, 2, 1);
