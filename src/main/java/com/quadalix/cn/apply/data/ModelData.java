package com.quadalix.cn.apply.data;

import java.util.ArrayList;

/**
 * One application model (template).
 */
public class ModelData {

	private int modelId;
	private String modelName = "";
	private String noteHint = "";
	private ArrayList<String> fieldList = new ArrayList<String>();

	public ModelData() {
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/** The title of the model's note; "" when the model has no note. */
	public String getNoteHint() {
		return noteHint;
	}

	public void setNoteHint(String noteHint) {
		this.noteHint = noteHint;
	}

	/** The names of the fields an application of this model fills in. */
	public ArrayList<String> getFieldList() {
		return fieldList;
	}
}
