package com.ralbetor.rdchat.models;

/**
 * Unlike most models here this is not Serializable; isSeleted starts false.
 */
public class CustomGallery {
	/** 선택 여부 */
	public boolean isSeleted = false;
	/** 이미지 파일 저장 주소 */
	public String sdcardPath;
}
