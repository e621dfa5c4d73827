package tit.service.jdbc;

/**
 * TitJdbcConnection 이 만든 Statement. 실행하는 SQL 맵의 이름을 받아 로그에 남긴다.
 */
public interface TitStatement
{
   void setSqlName(String sqlName);
}
