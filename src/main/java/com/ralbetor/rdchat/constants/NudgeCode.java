package com.ralbetor.rdchat.constants;

/**
 * Two independent numberings share this class: moment indices 1 to 9 and custom parameter indices
 * 1 to 20 reuse the same numbers, so an index means nothing without knowing which list it belongs
 * to. The fields are not final, so they cannot serve as switch case labels.
 */
public class NudgeCode {

    // Moment
    public static int MOMENT_INDEX_FEED_ADD = 1;                // 넛지수행 값1. 피드 등록 횟수. 일일,전체
    /**
     * Moment indices run 1 to 9 without gaps; each trailing note marks the count as daily,
     * lifetime, one-time or shared.
     */
    public static int MOMENT_INDEX_COMMENT_ADD = 2;             // 넛지수행 값2. 코멘트 등록 횟수. 일일,전체
    public static int MOMENT_INDEX_LIKE_ADD = 3;                // 넛지수행 값3. 좋아요 등록 횟수. 일일,전체
    public static int MOMENT_INDEX_CREATE_ACCOUNT = 4;          // 넛지수행 값4. 계정 등록 횟수. 일회성
    public static int MOMENT_INDEX_INPUT_PROFILE = 5;           // 넛지수행 값5. 프로필 정보 입력 시도 횟수. 특정시점셋팅
    public static int MOMENT_INDEX_FEED_BEST_CONNECT = 6;       // 넛지수행 값6.  fb 랭크 포인트 연결. 공유.
    public static int MOMENT_INDEX_MEGAPHONE_CONNECT = 7;       // 넛지수행 값7.  메가폰 포인트 연결. 공유.
    public static int MOMENT_INDEX_VOLT_HISTORY = 8;            // 넛지수행 값8.  볼트 이력호출. 일일
    public static int MOMENT_INDEX_IMAGE_BROWSER = 9;           // 넛지수행 값9.  이미지뷰어 호출. 일일

    // customparam list
    public static int CUSTOM_PARAM_INDEX_1 = 1;                 // 넛지값1.
    /**
     * Custom parameter indices run 1 to 20 without gaps; slots 1 and 20 carry only a number, not a
     * meaning.
     */
    public static int CUSTOM_PARAM_INDEX_GENDER = 2;            // 넛지값2.  account.gender
    public static int CUSTOM_PARAM_INDEX_INTEREST_COUNT = 3;    // 넛지값3.  account.interest_count
    public static int CUSTOM_PARAM_INDEX_STAGE = 4;             // 넛지값4.  account.stage
    public static int CUSTOM_PARAM_INDEX_FEED_COUNT = 5;            // 넛지값5.  feed count
    public static int CUSTOM_PARAM_INDEX_COMMENT_COUNT = 6;         // 넛지값6.  comment count
    public static int CUSTOM_PARAM_INDEX_COMMENT_DAILY_COUNT = 7;   // 넛지값7.  comment daily count
    public static int CUSTOM_PARAM_INDEX_LIKE_COUNT = 8;            // 넛지값8.  feed like count
    public static int CUSTOM_PARAM_INDEX_LIKE_DAILY_COUNT = 9;      // 넛지값9.  feed like daily count
    public static int CUSTOM_PARAM_INDEX_LIKE_RECEIVE_COUNT = 10;   // 넛지값10.  feed like  receive count
    public static int CUSTOM_PARAM_INDEX_FEED_CATEGORY_COUNT = 11;  // 넛지값11.  rank feed category count
    public static int CUSTOM_PARAM_INDEX_MEGAPHONE_COUNT = 12;      // 넛지값12.  megaphone count

    public static int CUSTOM_PARAM_INDEX_CHAT_COUNT = 13;           // 넛지값13.  chat count
    public static int CUSTOM_PARAM_INDEX_CHAT_RECEIVE_COUNT = 14;   // 넛지값14.  chat receive count

    public static int CUSTOM_PARAM_INDEX_FEED_BEST_COUNT = 15;      // 넛지값15.  rank feed best day count
    public static int CUSTOM_PARAM_INDEX_AGO_BUY_ITEM = 16;         // 넛지값16.
    public static int CUSTOM_PARAM_INDEX_RANDOM_CHAT_ITEM = 17;     // 넛지값17.  random chatting item count

    public static int CUSTOM_PARAM_INDEX_FEED_COMMENT_LIKE_COUNT = 18;  // 넛지값18.  feed comment like count

    public static int CUSTOM_PARAM_INDEX_BIRTH_YEAR = 19; // 넛지값19.   birth year

    public static int CUSTOM_PARAM_INDEX_20 = 20; // 넛지값20.

}
