-- Stand-in for the wiki database that the desktop wiki program makes (data/wikiovw.sli): the
-- plainest schema, with only the tables and columns that db/originalSqlite/WikiData uses, in
-- format version 3. Statements end with ";" at the end of a line.
create table settings (key text, value text);
insert into settings (key, value) values ('writecompatver', '3');
create table wikiwords (word text, created real, modified real, visited real, filepath text, filenamelowercase text, metadataprocessed integer);
create table wikiwordmatchterms (matchterm text, type integer, word text, firstcharpos integer, charlength integer, matchtermnormcase text);
create table wikirelations (word text);
create table wikiwordattrs (word text);
create table todos (word text);
create table datablocks (unifiedname text);
create table datablocksexternal (unifiedname text, filepath text, filenamelowercase text);
