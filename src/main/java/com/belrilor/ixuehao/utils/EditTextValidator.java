/*
 * Collects ValidationModel entries. After execute(), it keeps the button enabled only while every
 * edit text is non-empty. validate() runs each model's executor in order and stops at the first
 * false. Calls to setButton and add should come before execute(), because only models added by
 * then get a listener.
 */
package com.belrilor.ixuehao.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 表单校验：所有输入框都有内容时按钮才可用；validate() 依次执行各规则，遇到不通过即停。
 */
public class EditTextValidator {

	private final Context mContext;
	private final List<ValidationModel> models = new ArrayList<ValidationModel>();
	private View button;

	public EditTextValidator(Context context) {
		mContext = context;
	}

	public EditTextValidator setButton(View button) {
		this.button = button;
		return this;
	}

	public EditTextValidator add(ValidationModel model) {
		models.add(model);
		return this;
	}

	/** 监听各输入框，按内容是否为空切换按钮可用 */
	public EditTextValidator execute() {
		// One watcher is shared by all fields, since any change rechecks every field.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateButton();
			}
		};
		for (ValidationModel model : models) {
			model.getEditText().addTextChangedListener(watcher);
		}
		// This first call sets the button state before the user types.
		updateButton();
		return this;
	}

	private void updateButton() {
		if (button == null) {
			return;
		}
		boolean allFilled = true;
		for (ValidationModel model : models) {
			// Whitespace counts as content; only empty text disables the button.
			if (model.getEditText().getText().toString().length() == 0) {
				allFilled = false;
				break;
			}
		}
		button.setEnabled(allFilled);
	}

	public boolean validate() {
		for (ValidationModel model : models) {
			// Models without an executor always pass.
			if (model.getValidationExecutor() != null
					&& !model.getValidationExecutor().doValidate(mContext, model.getEditText().getText().toString())) {
				return false;
			}
		}
		return true;
	}
}
