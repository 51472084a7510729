/*
 * Lombok generates accessors, equals, hashCode and toString for the three emoji fields.
 */
package com.mitenia.bean;

import lombok.Data;

/** 一个表情：图片资源 id、表情符（如 "[微笑]"）和图片名 */
@Data
public class ChatEmoji {
	private int id;
	private String character;
	private String faceName;
}
