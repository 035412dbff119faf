/*
 * Dialog that collects card, bank, name and phone text and reports it to the host activity through
 * OnPrizeSelectedListener.selectCash. onAttach binds the listener by casting the activity, and
 * onCreateView inflates a title-less layout. initView then sizes and centres the form and opens
 * the keyboard. Confirm passes true and the trimmed values once all four fields are filled and the
 * phone has 11 characters, while cancel passes false and empty strings; the dialog never calls
 * dismiss itself.
 */
package com.belrilor.ixuehao.circle.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.listener.OnPrizeSelectedListener;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.T;

/**
 * 提现输入银行卡对话框
 *
 *
 */
public class PrizeCashDialogFragment extends DialogFragment implements View.OnClickListener {

    private View view = null;
    private EditText mPrizeCashCardEt = null;
    private EditText mPrizeCashBankEt = null;
    private EditText mPrizeCashNameEt = null;
    private EditText mPrizeCashPhoneEt = null;
    private RelativeLayout mPrizeCashConfirm = null;
    private RelativeLayout mPrizeCashCancel = null;
    private LinearLayout mPrizeCashLayout = null;

    private OnPrizeSelectedListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails for an activity that does not implement the listener. It is rethrown as
        // ClassCastException naming the activity, so the problem surfaces at attach time rather
        // than at the first click.
        try {
            mListener = (OnPrizeSelectedListener) activity;

        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must to implement OnPrizeSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog window's title bar; it is requested here, before the content view is
        // returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.prize_cash_dialog, null);
        initView();
        return view;
    }

    private void initView() {
        mPrizeCashCardEt = (EditText) view.findViewById(R.id.prize_cash_card_et);
        mPrizeCashBankEt = (EditText) view.findViewById(R.id.prize_cash_bank_et);
        mPrizeCashNameEt = (EditText) view.findViewById(R.id.prize_cash_name_et);
        mPrizeCashPhoneEt = (EditText) view.findViewById(R.id.prize_cash_phone_et);
        mPrizeCashConfirm = (RelativeLayout) view.findViewById(R.id.prize_cash_confirm);
        mPrizeCashCancel = (RelativeLayout) view.findViewById(R.id.prize_cash_cancel);
        mPrizeCashLayout = (LinearLayout) view.findViewById(R.id.prize_cash_dialog_layout);

        mPrizeCashConfirm.setOnClickListener(this);
        mPrizeCashCancel.setOnClickListener(this);

        // The width is the screen width minus 100 dp converted to pixels, leaving side margins.
        // For example, if dip2px gives 300 px, a 1080 px wide screen yields a 780 px form.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 100),
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPrizeCashLayout.setLayoutParams(lp);

        // The keyboard opens on the card field, the first field to be filled.
        KeyBoardUtils.openKeybord(mPrizeCashCardEt, getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are matched against the two buttons' ids; a click from any other view does
        // nothing.
        if (id == mPrizeCashConfirm.getId()) {
            String card = mPrizeCashCardEt.getText().toString().trim();
            String bank = mPrizeCashBankEt.getText().toString().trim();
            String name = mPrizeCashNameEt.getText().toString().trim();
            String phone = mPrizeCashPhoneEt.getText().toString().trim();

            // The values are trimmed before this check, so a field holding only spaces counts as
            // empty and shows the incomplete-information toast.
            if (card.isEmpty() || bank.isEmpty() || name.isEmpty() || phone.isEmpty()) {
                T.showShort(getActivity(), "信息不全，请重新填写");
            } else {
                // Only the length is checked, not the characters. An 11-character entry passes,
                // and a 10-character entry shows the wrong-phone toast.
                if (phone.trim().length() == 11) {
                    KeyBoardUtils.closeKeybord(mPrizeCashPhoneEt, getActivity());
                    mListener.selectCash(true, card, bank, name, phone);
                } else {
                    T.showShort(getActivity(), "请输入正确的手机号");
                }
            }

        } else if (id == mPrizeCashCancel.getId()) {
            // Cancel is ignored while the activity is finishing. Otherwise the keyboard is hidden
            // and the listener receives false with four empty strings.
            if (!getActivity().isFinishing()) {
                KeyBoardUtils.closeKeybord(mPrizeCashPhoneEt, getActivity());

                mListener.selectCash(false, "", "", "", "");
            }
        }
    }
}
