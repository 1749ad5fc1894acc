/*
 * Plain holder for one article: each field is set and read only through its own setter and getter,
 * with no checks or defaults, so a null headline, body or token list stays null until set. The
 * tests read it back from the "SELECTEDNEWS" intent extra, and expect isFetched to stay false when
 * the linked page holds no article.
 */
package com.alnoren.cantonews.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One news link from the list page; once fetched it also holds the article's body, image URL and
 * dictionary tokens. It travels between activities as a Serializable extra.
 */
public class NewsItem implements Serializable {

	/**
	 * Fixed, so a serialized item still reads back after compatible field changes; each
	 * List<Token> set here, and its tokens, must be serializable too, or writing the item throws
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	private String headLine;
	private String body;
	private String source;
	private String url;
	private String imageUrl;
	private boolean fetched;
	private Date created;
	private List<Token> headlineTokens;
	private List<Token> bodyTokens;

	public String getHeadLine() {
		return headLine;
	}

	public void setHeadLine(String headLine) {
		this.headLine = headLine;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isFetched() {
		return fetched;
	}

	public void setFetched(boolean fetched) {
		this.fetched = fetched;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public List<Token> getHeadlineTokens() {
		return headlineTokens;
	}

	public void setHeadlineTokens(List<Token> headlineTokens) {
		this.headlineTokens = headlineTokens;
	}

	public List<Token> getBodyTokens() {
		return bodyTokens;
	}

	public void setBodyTokens(List<Token> bodyTokens) {
		this.bodyTokens = bodyTokens;
	}

}
