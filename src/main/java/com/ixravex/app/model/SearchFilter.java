/*
 * Serializable bag of nine plain fields: keyword, page index and size, total and loaded counts,
 * sort field, a tag list, an error code and a status. No setter checks its input. The second block
 * of setters writes into the same nine fields under other names.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchFilter implements Serializable{

	/**
	 * Fixed so serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -1752668117670941671L;

	private String keyword;
	private int pageIndex;
	private int pageSize;
	/**
	 * totalCount, loadedCount and errorCode start at 0, the same as Java's default for int.
	 */
	private int totalCount=0;
	private int loadedCount=0;
	private String sortField;
	private ArrayList<String> selectedTags;
	private int errorCode=0;
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setKeyword(String kw) {
		this.keyword = kw;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show here.
	 */
	public void setSelectedTags(ArrayList<String> tags) {
		this.selectedTags = tags;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Despite the parameter name, this only writes pageIndex.
	 */
	public void setPageIndex(int loadType) {
		this.pageIndex = loadType;
	}

	public void setSortField(String sort) {
		this.sortField = sort;
	}

	public String getKeyword() {
		return keyword;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	public ArrayList<String> getSelectedTags() {
		return selectedTags;
	}

	public void setLoadedCount(int loadedCount) {
		this.loadedCount = loadedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getLoadedCount() {
		return loadedCount;
	}

	public int getErrorCode() {
		return errorCode;
	}

	// Names CommentListParser uses for an order comment's fields.
	public void setId(int pageIndex) {
		// Each alias overwrites the field named by its parameter, so for example setId and
		// setPageIndex, or setDescScore and setTotalCount, share one slot and the last call wins.
		this.pageIndex = pageIndex;
	}

	public void setContent(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * setAnonymous takes an int and lands in pageSize; setPhotos stores its list reference in
	 * selectedTags.
	 */
	public void setAnonymous(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPhotos(ArrayList<String> selectedTags) {
		this.selectedTags = selectedTags;
	}

	public void setDescScore(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setShippingScore(int loadedCount) {
		this.loadedCount = loadedCount;
	}

	public void setServiceScore(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setSpecialScore(int status) {
		this.status = status;
	}

	/**
	 * Takes a String and lands in sortField.
	 */
	public void setAddOn(String sortField) {
		this.sortField = sortField;
	}

}
