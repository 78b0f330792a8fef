oracle
