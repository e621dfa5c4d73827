package tit.service.sequence;

/**
 * 일련번호를 차례로 발급하는 서비스의 인터페이스.
 */
public interface Sequence
{
   /**
    * 번호를 하나 올리고 그 번호를 문자열로 돌려준다.
    */
   String increment();
}
