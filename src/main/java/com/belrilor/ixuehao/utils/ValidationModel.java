/*
 * Pairs an EditText with the ValidationExecutor that checks it; both are fixed at construction.
 */
package com.belrilor.ixuehao.utils;

import android.widget.EditText;

/**
 * 输入框与它的校验规则
 */
public class ValidationModel {

	private final EditText editText;
	private final ValidationExecutor validationExecutor;

	public ValidationModel(EditText editText, ValidationExecutor validationExecutor) {
		this.editText = editText;
		this.validationExecutor = validationExecutor;
	}

	/**
	 * The accessors are package-private, so only classes in the utils package can read the pair.
	 */
	EditText getEditText() {
		return editText;
	}

	ValidationExecutor getValidationExecutor() {
		return validationExecutor;
	}
}
