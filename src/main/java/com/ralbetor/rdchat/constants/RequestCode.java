package com.ralbetor.rdchat.constants;

/**
 * Every code must be unique across the whole class, because a returned result is matched to its
 * request by this number alone. Groups keep their own ranges: pictures 1001-1010, profile
 * 1101-1104, feed 1210-1213, settings 1300-1301, selfie and megaphone 1400-1450, shop 2000-2500.
 */
public class RequestCode {

    public static final int REQ_CODE_TAKE_CAMERA = 1001;  // 카메라 촬영
    public static final int REQ_CODE_PIC_CROP = 1002;  // 사진 자르기

    public static final int REQ_CODE_SELECT_GALLERY_NEW = 1009;  // 갤러리 선택
    /**
     * Kept apart from 1009 so a vote image pick can be told apart from an ordinary gallery pick.
     */
    public static final int REQ_CODE_SELECT_VOTE_GALLERY_NEW = 1010;  // 갤러리 선택

    public static final int REQ_CODE_AGE = 1101;                                        // 나이
    public static final int REQ_CODE_COUNTRY = 1102;                                    // 국가
    public static final int REQ_CODE_REGION = 1103;                                     // 지역
    public static final int REQ_CODE_INTEREST = 1104;                                   // 관심사

    public static final int REQ_CODE_SHOP = 2000;
    public static final int REQ_CODE_MY_WALL_SHOP = 2500;

    /**
     * Volt purchase codes 2001 to 2005 directly follow REQ_CODE_SHOP 2000, so a new shop code must
     * skip this run.
     */
    public static final int REQ_CODE_SHOP_100_VOLT = 2001;  // 볼트 구매 요청
    public static final int REQ_CODE_SHOP_300_VOLT = 2002;  // 볼트 구매 요청
    public static final int REQ_CODE_SHOP_500_VOLT = 2003;  // 볼트 구매 요청
    public static final int REQ_CODE_SHOP_1000_VOLT = 2004;  // 볼트 구매 요청
    public static final int REQ_CODE_SHOP_PREMIUM_VOLT = 2005;  // 볼트 구매 요청

    public static final int REQ_CODE_REVIEW_APP = 3000;  // 앱 리뷰 요청

    // 피드관련

    public static final int REQ_CODE_FEED_CATEGORY = 1210;  // 피드카테고리       MainActivity                -> FeedCategoryFormActivity
    public static final int REQ_CODE_FEED_ADD_FORM = 1211;  // 피드등록           FeedCategoryFormActivity    -> FeedAddFormActivity
    public static final int REQ_CODE_FEED_VIEW = 1212;  // 피드상세           MainActivity,FeedAddFormActivity-> FeedViewActivity
    public static final int REQ_CODE_FEED_EDIT_FORM = 1213;  // 피드수정           FeedViewActivity            -> FeedEditFormActivity

    // 코멘트관련

    public static final int REQ_CODE_COMMENT_EDIT_FORM = 1250;  // 코멘트수정         FeedViewActivity            -> CommentEditFormActivity

    // 일대일채팅관련
    public static final int REQ_CODE_IFCONVERSATION = 1260;  // 일대일채팅         FeedViewActivity            -> IfConversation

    // 메가폰관련
    public static final int REQ_CODE_MEGAPHONE_CATEGORY = 1402;  // 메가폰카테고리       MainActivity                -> MegaphoneCategoryFormActivity
    /**
     * This is declared after 1402 but numbered one below it. 1400 is already the selfie form, so
     * the megaphone codes are 1401, 1402 and 1450.
     */
    public static final int REQ_CODE_MEGAPHONE_ADD_FORM = 1401;  // 메가폰등록           MegaphoneCategoryFormActivity    -> MegaphoneAddFormActivity
    public static final int REQ_CODE_MEGAPHONE_ONE_PEOPLE = 1450;  // 메가폰일대일연결      MegaphoneViewActivity -> IfConversation

    // SELFIE

    public static final int REQ_CODE_SELFIE_ADD_FORM = 1400;  // 셀피 등록           MainActivity -> SelfieAddFormActivity

    // Setting

    public static final int REQ_CODE_SETTING_ACTIVITY = 1300;  // 설정
    public static final int REQ_CODE_SETTING_SHOP = 1301;  // 설정 상점


    // permission request

    public static final int REQ_CODE_PERMISSION_REQUEST = 4000;  // 권한 요청

}
