package com.quadalix.cn.apply.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application models, grouped by class in the order the server lists them.
 */
public class ApplyModel {

	private static ApplyModel mApplyModel;

	private ArrayList<String> mClassList = new ArrayList<String>();
	private HashMap<String, ArrayList<Integer>> mClassModelMap = new HashMap<String, ArrayList<Integer>>();
	private HashMap<Integer, ModelData> mModelMap = new HashMap<Integer, ModelData>();

	private ApplyModel() {
	}

	public static synchronized ApplyModel getIntence() {
		if (mApplyModel == null) {
			mApplyModel = new ApplyModel();
		}
		return mApplyModel;
	}

	/** Null if the model is unknown. */
	public ModelData getModelData(int modelId) {
		return mModelMap.get(modelId);
	}

	public String getModelClass(int index) {
		return mClassList.get(index);
	}

	public int getModelClassListSize() {
		return mClassList.size();
	}

	public int getModelId(String className, int position) {
		return mClassModelMap.get(className).get(position);
	}

	public List<Integer> getModelIdList(String className) {
		return mClassModelMap.get(className);
	}

	public void clearModel() {
		mClassList.clear();
		mClassModelMap.clear();
		mModelMap.clear();
	}

	/** Adds a model at the end of its class, and the class at the end if it is new. */
	public void addModel(String className, int modelId, ModelData data) {
		ArrayList<Integer> list = mClassModelMap.get(className);
		if (list == null) {
			list = new ArrayList<Integer>();
			mClassModelMap.put(className, list);
			mClassList.add(className);
		}
		if (!list.contains(modelId)) {
			list.add(modelId);
		}
		mModelMap.put(modelId, data);
	}
}
