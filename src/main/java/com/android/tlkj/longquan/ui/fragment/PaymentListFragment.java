/*
 * Lets the user choose how many months of a fee to pay and reports the resulting total to the host
 * activity. The monthly price, fee type and paid-up month arrive as fragment arguments. Four
 * tappable rows offer 1, 3, 6 or 12 months at multiples of that price, and a text field takes any
 * month count. The state field records which of the five choices is active, onClick toggles it,
 * and setSelect repaints every row and recomputes the total. Every total passes through setCoins,
 * which shows it and forwards the fee type, month count and amount to the PaymentCallback captured
 * in onAttach.
 */
package com.android.tlkj.longquan.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.util.AppUtils;

public class PaymentListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Price labels of the four fixed rows, filled in onViewCreated as multiples of coin.
     */
    TextView coin1;
    TextView coin2;
    TextView coin3;
    TextView coin4;
    /**
     * Clickable rows for 1, 3, 6 and 12 months; their ids are what onClick switches on.
     */
    LinearLayout linearLayout1, linearLayout2, linearLayout3, linearLayout4;
    TextView text1, text2, text3, text4;
    EditText editText;
    /**
     * Shows the current total; only setCoins writes to it.
     */
    TextView coindanji;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    String type;
    /**
     * Price for one month, read from the "money" argument; every total is this value times a month
     * count.
     */
    int coin=0;
    /**
     * Active choice: 0 for none, 1 to 4 for the fixed rows in order, 5 for the free text field.
     * onClick compares against it so that a second tap on the same row clears the choice.
     */
    int state = 0;
    /**
     * Host activity cast in onAttach; setCoins calls it on every update, so it has to be set
     * before any selection happens.
     */
    AppUtils.PaymentCallback paymentCallback=null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The arguments must carry "money", "type" and "month"; a missing int reads as 0, which
        // makes every price 0.
        coin = getArguments().getInt("money");
        type = getArguments().getString("type");

        TextView textView = (TextView) view.findViewById(R.id.yijiao);
        textView.setText("费用已交至 : " + getArguments().getString("month"));

        coindanji = (TextView) view.findViewById(R.id.coindanji);

        linearLayout1 = (LinearLayout) view.findViewById(R.id.month1);
        linearLayout2 = (LinearLayout) view.findViewById(R.id.month2);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.month3);
        linearLayout4 = (LinearLayout) view.findViewById(R.id.month4);

        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        text3 = (TextView) view.findViewById(R.id.text3);
        text4 = (TextView) view.findViewById(R.id.text4);

        coin1 = (TextView) view.findViewById(R.id.coin1);
        coin2 = (TextView) view.findViewById(R.id.coin2);
        coin3 = (TextView) view.findViewById(R.id.coin3);
        coin4 = (TextView) view.findViewById(R.id.coin4);

        editText = (EditText) view.findViewById(R.id.coin5);

        linearLayout1.setOnClickListener(this);
        linearLayout2.setOnClickListener(this);
        linearLayout3.setOnClickListener(this);
        linearLayout4.setOnClickListener(this);
        // Touching the field selects choice 5 at once, before any text changes. Returning false
        // lets the EditText still handle the touch, so focus and typing work as usual.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setSelect(5);
                state = 5;
                return false;
            }
        });

        // With coin = 50 the rows read 50, 150, 300 and 600.
        coin1.setText(coin + "元");
        coin2.setText(coin * 3 + "元");
        coin3.setText(coin * 6 + "元");
        coin4.setText(coin * 12 + "元");

        // Recomputes the total on each edit. With coin = 50, typing 4 reports 200 for 4 months,
        // and clearing the field reports 0 for 0 months. The text goes through Integer.parseInt,
        // so it has to hold a plain integer.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    setCoins(Integer.parseInt(s.toString()) * coin, Integer.parseInt(s.toString()));
                } else {
                    setCoins(0, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    /**
     * Repaints all rows for the given choice and reports its total. Everything is first reset to
     * the unselected look and a zero total, and then only the chosen row is highlighted. The
     * callback therefore sees (0, 0) followed by the new amount, and choice 0 leaves only the
     * reset.
     */
    private void setSelect(int select) {
        setCoins(0, 0);
        editText.clearFocus();
        linearLayout1.setBackgroundResource(R.drawable.btn_payment2);
        linearLayout2.setBackgroundResource(R.drawable.btn_payment2);
        linearLayout3.setBackgroundResource(R.drawable.btn_payment2);
        linearLayout4.setBackgroundResource(R.drawable.btn_payment2);

        text1.setTextColor(Color.GRAY);
        text2.setTextColor(Color.GRAY);
        text3.setTextColor(Color.GRAY);
        text4.setTextColor(Color.GRAY);
        coin1.setTextColor(getResources().getColor(R.color.colorPrimary));
        coin2.setTextColor(getResources().getColor(R.color.colorPrimary));
        coin3.setTextColor(getResources().getColor(R.color.colorPrimary));
        coin4.setTextColor(getResources().getColor(R.color.colorPrimary));

        switch (select) {
            // Nothing is selected: the reset above already shows gray rows and a zero total.
            case 0:
                break;
            case 1:
                linearLayout1.setBackgroundResource(R.drawable.btn_payment1);
                text1.setTextColor(Color.WHITE);
                coin1.setTextColor(Color.RED);
                setCoins(coin, 1);
                break;
            case 2:
                linearLayout2.setBackgroundResource(R.drawable.btn_payment1);
                text2.setTextColor(Color.WHITE);
                coin2.setTextColor(Color.RED);
                setCoins(coin * 3, 3);
                break;
            case 3:
                linearLayout3.setBackgroundResource(R.drawable.btn_payment1);
                text3.setTextColor(Color.WHITE);
                coin3.setTextColor(Color.RED);
                setCoins(coin * 6, 6);
                break;
            case 4:
                linearLayout4.setBackgroundResource(R.drawable.btn_payment1);
                text4.setTextColor(Color.WHITE);
                coin4.setTextColor(Color.RED);
                setCoins(coin * 12, 12);
                break;
            // Free entry uses the field's current number, so switching back to it restores its
            // total; an empty field keeps the zero from the reset.
            case 5:
                if (!TextUtils.isEmpty(editText.getText())) {
                    int num = Integer.parseInt(editText.getText().toString());
                    setCoins(num * coin, num);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each row toggles. Tapping the active choice sets state to 0 and clears everything, and
        // tapping another choice makes it active. state is kept in step with what setSelect draws.
        switch (v.getId()) {
            case R.id.month1:
                if (state == 1) {
                    state = 0;
                    setSelect(0);
                } else {
                    state = 1;
                    setSelect(1);
                }
                break;
            case R.id.month2:
                if (state == 2) {
                    state = 0;
                    setSelect(0);
                } else {
                    state = 2;
                    setSelect(2);
                }
                break;
            case R.id.month3:
                if (state == 3) {
                    state = 0;
                    setSelect(0);
                } else {
                    state = 3;
                    setSelect(3);
                }
                break;
            case R.id.month4:
                if (state == 4) {
                    state = 0;
                    setSelect(0);
                } else {
                    state = 4;
                    setSelect(4);
                }
                break;
            // Same toggle for the entry field's id, matching choice 5 set by the touch listener.
            case R.id.coin5:
                if (state == 5) {
                    state = 0;
                    setSelect(0);
                } else {
                    state = 5;
                    setSelect(5);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AppUtils.PaymentCallback; otherwise this cast throws
        // ClassCastException.
        paymentCallback = (AppUtils.PaymentCallback) context;
    }

    /**
     * Single path for every total: it updates the display and passes the fee type, month count and
     * amount to the callback. coins is sent as computed, so it is 0 whenever nothing valid is
     * chosen.
     */
    private void setCoins(int coins, int month) {
        coindanji.setText(coins + "");
        paymentCallback.setCoinsMonth(type, month, coins);
    }
}
