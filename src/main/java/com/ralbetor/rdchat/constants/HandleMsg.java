package com.ralbetor.rdchat.constants;

/**
 * Message codes 0x1 to 0x6; each must stay distinct so a receiver can tell them apart.
 */
public class HandleMsg {
    /* 회원체크 */
    public static final int CHECK_MEMBER = 0x1;
    // 각 스테이지 조건 설정
    public static final int CHECK_CONDITION = 0x2;
    // 알람 설정
    public static final int SETTING_ALARM = 0x3;
    // 회원 등록 오류
    public static final int ERROR_MEMBER = 0x4;
    // 데이터 업데이트후 UI갱신
    public static final int UPDATE_LISTVIEW = 0x5;
    // 데이터 업데이트후 애니메이션갱신
    public static final int UPDATE_ANIMATION = 0x6;

}
