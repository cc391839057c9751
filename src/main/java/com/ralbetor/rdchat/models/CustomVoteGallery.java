package com.ralbetor.rdchat.models;

/**
 * 갤러리로부터 선택된 이미지를 저장하기 위한 클래스
 */
public class CustomVoteGallery {
    /** 선택 여부 */
    public boolean isSeleted = false;
    /** 이미지 파일 저장 주소 */
    public String imgPath;
    /** 이미지 파일 이름 */
    public String imgNm;
}
