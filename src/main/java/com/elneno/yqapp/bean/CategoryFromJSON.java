/*
 * Builds Category objects from an org.json array by copying seven named keys of each element into
 * the matching fields.
 */
package com.elneno.yqapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFromJSON {
	public List<Category> getCategoryList(JSONArray json) {
		List<Category> list = new ArrayList<Category>();
		// An empty array yields an empty list. A JSONException at element k ends the loop, so the
		// list returned holds only elements 0 to k-1.
		try {
			for(int i = 0; i < json.length(); i++){
				JSONObject jo = json.getJSONObject(i);
				Category category = new Category();
				category.class_id = jo.getInt("class_id");
				category.class_name = jo.getString("class_name");
				category.create_time = jo.getString("create_time");
				category.app_name = jo.getString("app_name");
				category.app_id = jo.getInt("app_id");
				category.channel_id = jo.getInt("channel_id");
				category.weight = jo.getInt("weight");
				list.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return list;
	}
}
