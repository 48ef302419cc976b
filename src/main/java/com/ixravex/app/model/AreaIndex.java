package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lookups over provinces, cities and counties built by AreaIndexParser. getFilters gives the
 * provinces by name; the list set by setFilters keeps them in input order.
 */
public class AreaIndex implements Payload {

	private String[] provinces;
	private HashMap<String, FilterConfig> filters;
	private HashMap<String, StoreConfig> storeConfigs;
	private HashMap<Integer, StoreConfig> storeConfigsById;
	private HashMap<String, IndexedLabel> labels;
	private HashMap<Integer, IndexedLabel> labelsById;
	private ArrayList<FilterConfig> filterList;
	private String timeStamp;
	private String rawJson;

	public AreaIndex(String[] provinces, HashMap<String, FilterConfig> filters,
			HashMap<String, StoreConfig> storeConfigs, HashMap<Integer, StoreConfig> storeConfigsById,
			HashMap<String, IndexedLabel> labels, HashMap<Integer, IndexedLabel> labelsById) {
		this.provinces = provinces;
		this.filters = filters;
		this.storeConfigs = storeConfigs;
		this.storeConfigsById = storeConfigsById;
		this.labels = labels;
		this.labelsById = labelsById;
	}

	public String[] getProvinces() {
		return provinces;
	}

	public HashMap<String, FilterConfig> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<FilterConfig> filterList) {
		this.filterList = filterList;
	}

	public HashMap<String, StoreConfig> getStoreConfigs() {
		return storeConfigs;
	}

	public HashMap<Integer, StoreConfig> getStoreConfigsById() {
		return storeConfigsById;
	}

	public HashMap<String, IndexedLabel> getLabels() {
		return labels;
	}

	/**
	 * The name of the city with this id, or null when there is none.
	 */
	public String getNameById(int cityId) {
		StoreConfig store = storeConfigsById.get(cityId);
		return store == null ? null : store.getName();
	}

	public String getTimestamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getAddress() {
		return rawJson;
	}

	public void setRawJson(String rawJson) {
		this.rawJson = rawJson;
	}
}
