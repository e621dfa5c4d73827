-- Example database (H2). Run by the INIT of the JDBC URL in db/jdbc.xml on every new connection,
-- so each statement must be safe to repeat; rows are seeded only once, while EXAMPLE_SEED is empty.
CREATE TABLE IF NOT EXISTS EXAMPLE_SEED (NAME VARCHAR(30) PRIMARY KEY);

CREATE TABLE IF NOT EXISTS EMP (
  EMPNO    INTEGER PRIMARY KEY,
  ENAME    VARCHAR(20) NOT NULL,
  JOB      VARCHAR(20),
  SAL      DECIMAL(9,2),
  HIREDATE DATE,
  DEPTNO   INTEGER
);
INSERT INTO EMP SELECT * FROM (VALUES
  (7369, 'SMITH', 'CLERK',    800.00, DATE '1980-12-17', 20),
  (7499, 'ALLEN', 'SALESMAN', 1600.00, DATE '1981-02-20', 30),
  (7566, 'JONES', 'MANAGER',  2975.00, DATE '1981-04-02', 20),
  (7839, 'KING',  'PRESIDENT', 5000.00, DATE '1981-11-17', 10)
) WHERE NOT EXISTS (SELECT 1 FROM EXAMPLE_SEED WHERE NAME = 'EMP');
MERGE INTO EXAMPLE_SEED KEY (NAME) VALUES ('EMP');

CREATE TABLE IF NOT EXISTS CODE_MASTER (
  CODE_GROUP VARCHAR(20) NOT NULL,
  CODE       VARCHAR(20) NOT NULL,
  CODE_NAME  VARCHAR(50),
  PRIMARY KEY (CODE_GROUP, CODE)
);
INSERT INTO CODE_MASTER SELECT * FROM (VALUES
  ('JOB', 'CLERK', 'Clerk'),
  ('JOB', 'MANAGER', 'Manager'),
  ('DEPT', '10', 'Accounting'),
  ('DEPT', '20', 'Research')
) WHERE NOT EXISTS (SELECT 1 FROM EXAMPLE_SEED WHERE NAME = 'CODE_MASTER');
MERGE INTO EXAMPLE_SEED KEY (NAME) VALUES ('CODE_MASTER');

-- the procedure of the sp_execute record mi:addEmp (H2 compiles the Java source once)
CREATE ALIAS IF NOT EXISTS ADD_EMP AS $$
int addEmp(java.sql.Connection conn, int empno, String ename, Integer deptno) throws java.sql.SQLException {
    try (java.sql.PreparedStatement ps = conn.prepareStatement("INSERT INTO EMP (EMPNO, ENAME, DEPTNO) VALUES (?, ?, ?)")) {
        ps.setInt(1, empno);
        ps.setString(2, ename);
        ps.setObject(3, deptno);
        return ps.executeUpdate();
    }
}
$$;

-- the login table of DBSessionManagerService (sqlmap group session); SESSION_KEY is the
-- user key, the other columns come from the UserInfo's entries of the same name.
CREATE TABLE IF NOT EXISTS LOGIN_SESSION (
  SESSION_KEY VARCHAR(100) NOT NULL,
  USER_ID     VARCHAR(100),
  USER_NAME   VARCHAR(100),
  DEPT_CODE   VARCHAR(20),
  LOGIN_TIME  TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
