/*
 * Carries search text, category and grc filters with paging state. Page size defaults to 20 and
 * the requested page to 1, and totalPage is set by the caller.
 */
package com.talrovia.tsrmta.domain;

public class PageMsg {
	private String strSearch;
	private String category;
	private String grc;
	private int pagesize = 20;
	private int requestPage = 1;
	private int totalPage;
	
	/**
	 * Offset is (requestPage − 1) × pagesize, e.g. page 3 of size 20 gives 40. Page 0 is rewritten
	 * to 1 in the field itself, giving 0; no other value is corrected.
	 */
	public int getOffset(){
		if(requestPage == 0) requestPage = 1;
		return ( (requestPage - 1) * pagesize);
	}
	
	
	public int getTotalPage(){
		return totalPage;
	}
	
	public void setTotalPage(int totalPage){
		this.totalPage = totalPage;
	}
	
	public String getStrSearch() {
		return strSearch;
	}

	public void setStrSearch(String strSearch) {
		this.strSearch = strSearch;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGrc() {
		return grc;
	}

	public void setGrc(String grc) {
		this.grc = grc;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getRequestPage() {
		return requestPage;
	}

	public void setRequestPage(int requestPage) {
		this.requestPage = requestPage;
	}

	
}
