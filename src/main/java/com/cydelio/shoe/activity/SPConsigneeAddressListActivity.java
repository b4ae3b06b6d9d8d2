/*
 * The signed-in user's receive addresses. Opened from the me tab to manage them (a tap edits) or,
 * with the extra "getAddress"="1", from confirm order to choose one: a tap then returns the
 * address as the "consignee" extra with RESULT_OK. 新增地址 and a tap in manage mode open
 * SPConsigneeAddressEditActivity; the list reloads when the editor saved. Each row has a delete
 * control that removes the address on the server and reloads.
 */
package com.cydelio.shoe.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopReceiveAddress;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 收货地址列表
 */
@EActivity(R.layout.activity_consignee_address_list)
public class SPConsigneeAddressListActivity extends SimpleActionActivity {
    /**
     * The request code is checked in onActivityResult, so only the editor's result can trigger a
     * reload.
     */
    private static final int REQUEST_EDIT = 1;

    /**
     * "1" means choose mode (from confirm order).
     */
    @Extra("getAddress")
    protected String getAddress;

    @ViewById(R.id.consignee_list_listv)
    ListView listView;

    @ViewById(R.id.consignee_list_empty_txtv)
    TextView emptyTxtv;

    /**
     * The adapter reads this list directly. It is cleared and refilled in place and never
     * replaced, so the adapter always sees the current contents.
     */
    private final List<ShopReceiveAddress> addressList = new ArrayList<>();
    private AddressAdapter mAdapter;

    @AfterViews
    void init() {
        // The title and the click behaviour both come from isChooseMode; the extra is fixed for
        // the life of the screen.
        setTitle(isChooseMode() ? "选择收货地址" : "收货地址");
        setActionRight("新增地址");
        mAdapter = new AddressAdapter();
        listView.setAdapter(mAdapter);
        loadData();
    }

    /**
     * Any value other than "1", including a missing extra, means manage mode.
     */
    private boolean isChooseMode() {
        return "1".equals(getAddress);
    }

    /**
     * A null result becomes an empty list, which shows the empty text. On error the old rows are
     * kept and the view is only refreshed.
     */
    private void loadData() {
        showProgress();
        int uid = UserManager.getInstance().getUid();
        RepoDataSource.getInstance().getReceiveAddressList(uid, new SimpleCallback<List<ShopReceiveAddress>>(this) {
            @Override
            public void onSuccess(List<ShopReceiveAddress> data) {
                hideProgress();
                addressList.clear();
                if (data != null) {
                    addressList.addAll(data);
                }
                refreshView();
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
                showToast(e);
                refreshView();
            }
        });
    }

    /**
     * Must follow every change to addressList, so the rows and the empty text stay in step.
     */
    private void refreshView() {
        mAdapter.notifyDataSetChanged();
        emptyTxtv.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The right action set in init ("新增地址") opens the editor for a new address.
     */
    @Override
    public void onAction() {
        startEdit(null);
    }

    /**
     * A null address opens the editor for a new one.
     */
    private void startEdit(ShopReceiveAddress address) {
        // SPConsigneeAddressEditActivity_ is the subclass AndroidAnnotations generates for the
        // editor, and it is the one that reads the @Extra fields.
        Intent intent = new Intent(this, SPConsigneeAddressEditActivity_.class);
        if (address != null) {
            // This key must match the editor's @Extra("consignee"). Leaving it out is how a new
            // address is requested.
            intent.putExtra("consignee", address);
        }
        startActivityForResult(intent, REQUEST_EDIT);
    }

    private void onAddressClick(ShopReceiveAddress address) {
        if (isChooseMode()) {
            // The chosen address goes back under the same "consignee" key that the editor uses.
            setResult(RESULT_OK, new Intent().putExtra("consignee", address));
            finish();
        } else {
            startEdit(address);
        }
    }

    /**
     * The list is reloaded from the server after a delete rather than trimmed locally. On error it
     * stays unchanged.
     */
    private void deleteAddress(ShopReceiveAddress address) {
        showProgress();
        int uid = UserManager.getInstance().getUid();
        RepoDataSource.getInstance().deleteReceiveAddress(uid, address.getAddressId(), new SimpleCallback<Object>(this) {
            @Override
            public void onSuccess(Object data) {
                hideProgress();
                showToast("删除成功");
                loadData();
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
                showToast(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit returns another result code and causes no reload.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            loadData();
        }
    }

    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public ShopReceiveAddress getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the server address ids.
            return addressList.get(position).getAddressId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled. Every field and both listeners are therefore set on each
            // call, so a reused row never acts on the address of an earlier position.
            if (convertView == null) {
                convertView = LayoutInflater.from(SPConsigneeAddressListActivity.this)
                        .inflate(R.layout.item_consignee_address, parent, false);
            }
            final ShopReceiveAddress address = getItem(position);
            ((TextView) convertView.findViewById(R.id.consignee_item_name_txtv)).setText(address.getName());
            ((TextView) convertView.findViewById(R.id.consignee_item_contact_txtv)).setText(address.getContact());
            ((TextView) convertView.findViewById(R.id.consignee_item_address_txtv))
                    .setText(AppUtils.getFullAddress(address) + address.getDetail());
            // The 默认 tag is shown only when isDefault is 1.
            convertView.findViewById(R.id.consignee_item_default_txtv)
                    .setVisibility(address.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddressClick(address);
                }
            });
            convertView.findViewById(R.id.consignee_item_delete_txtv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAddress(address);
                }
            });
            return convertView;
        }
    }
}
