/*
 * Quantity stepper that inflates a layout with reduce and increase buttons and a number display,
 * keeping a count between a minimum and a maximum. Clicks and setAccount change the count, clamp
 * it, then call showAccount to redraw the text; getAmount reads the count back.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydelio.shoe.R;

public class AccountView extends BaseView {
    /**
     * setRange changes only the bounds; the current count is checked against them on the next
     * click or setAccount call.
     */
    private int account;
    /**最大库存*/
    private int maxAccount = Integer.MAX_VALUE;
    /**最小库存*/
    private int minAccount = 1;

    public AccountView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        account = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_account, this, true);
        initView();
    }

    private void initView() {
        // After construction the count starts at 1, the default minimum, and is drawn before any
        // click.
        this.account = 1;
        showAccount();
        //减少数量
        findViewById(R.id.reduce_goodsNum).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                account --;
                // With min 1 and count 1, a reduce click gives 0, which is reset to 1, so the
                // display never goes below the minimum and no message is shown.
                if (account < minAccount) {
                    account = minAccount;
                }
                showAccount();
            }
        });
        //增加数量
        findViewById(R.id.increase_goods_Num).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                account ++;
                // With max 5 and count 5, an increase click gives 6, which is reset to 5 with a
                // toast, so the count stays at the limit.
                if (account > maxAccount) {
                    account = maxAccount;
                    showToast("库存不足，已达上限");
                }
                showAccount();
            }
        });
    }

    public void setAccount(int account) {
        this.account = account;
        //设置过多，（过少，过多都修改为边界值）
        if (account < minAccount) {
            this.account = minAccount;
        }
        if (account > maxAccount) {
            this.account =maxAccount;
        }
        showAccount();
    }

    private void showAccount(){
        TextView goods_Num = (TextView) findViewById(R.id.goods_Num);
        // Concatenation turns the int into a String, since setText(int) would read the number as a
        // string resource id.
        goods_Num.setText(account+"");
    }

    /**设置数量的范围;请注意设置的最大最小值的相应处理*/
    public void setRange(int minAccount, int maxAccount) {
        this.minAccount = minAccount;
        this.maxAccount = maxAccount;
    }

    public int getAmount() {
        return account ;
    }
}
