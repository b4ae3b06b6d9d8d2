/*
 * Edits one receive address, or a new one when no "consignee" extra is given. Province, city,
 * district and town are four spinners filled in cascade through SPCityUtil: each list arrives as a
 * handler message whose what is its level, its first (or the edited address's) entry is selected
 * and the next level is requested. 保存 checks the fields, sends the address to the server and
 * closes with RESULT_OK so the list reloads.
 */
package com.cydelio.shoe.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SPRegionModel;
import com.cydelio.shoe.data.ShopReceiveAddress;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.utils.SPCityUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 新增/编辑收货地址
 */
@EActivity(R.layout.activity_consignee_address_edit)
public class SPConsigneeAddressEditActivity extends SimpleActionActivity {
    /**
     * Levels run from province (1) to town (4); city is 2 and district is 3. The arrays below are
     * sized LEVEL_TOWN + 1 so they can be indexed by level directly.
     */
    private static final int LEVEL_PROVINCE = 1;
    private static final int LEVEL_TOWN = 4;

    /**
     * The address to edit; null for a new one.
     */
    @Extra("consignee")
    protected ShopReceiveAddress consignee;

    @ViewById(R.id.consignee_edit_name_edtv)
    EditText nameEdtv;

    @ViewById(R.id.consignee_edit_phone_edtv)
    EditText phoneEdtv;

    @ViewById(R.id.consignee_edit_province_spn)
    Spinner provinceSpn;

    @ViewById(R.id.consignee_edit_city_spn)
    Spinner citySpn;

    @ViewById(R.id.consignee_edit_district_spn)
    Spinner districtSpn;

    @ViewById(R.id.consignee_edit_town_spn)
    Spinner townSpn;

    @ViewById(R.id.consignee_edit_detail_edtv)
    EditText detailEdtv;

    @ViewById(R.id.consignee_edit_default_chk)
    CheckBox defaultChk;

    private SPCityUtil cityUtil;
    // 下标为级别 1..4
    private final Spinner[] spinners = new Spinner[LEVEL_TOWN + 1];
    /**
     * Holds one region list per level, in the same order as that level's spinner entries. Slot 0
     * is filled in init only so that regions.set(level, ...) works for levels 1 to 4.
     */
    private final List<List<SPRegionModel>> regions = new ArrayList<>();
    // 每级当前请求的上级id，用来丢弃过期的结果
    private final String[] requestedParent = new String[LEVEL_TOWN + 1];
    // 每级的列表是否已到达
    private final boolean[] loaded = new boolean[LEVEL_TOWN + 1];
    // 编辑时要预先选中的名称，每级只用一次
    private final String[] presetNames = new String[LEVEL_TOWN + 1];

    /**
     * Message.what carries the level and obj carries the list. Codes outside 1..4 are ignored, and
     * so are lists that arrive after the screen has started finishing.
     */
    private final Handler regionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what >= LEVEL_PROVINCE && msg.what <= LEVEL_TOWN && !isFinishing()) {
                onRegionsLoaded(msg.what, (List<SPRegionModel>) msg.obj);
            }
        }
    };

    /**
     * The order matters. The spinners, region slots and preset names must be ready before
     * initProvince, because the arriving province list reads all three.
     */
    @AfterViews
    void init() {
        setTitle(consignee == null ? "新增地址" : "编辑地址");
        spinners[1] = provinceSpn;
        spinners[2] = citySpn;
        spinners[3] = districtSpn;
        spinners[4] = townSpn;
        for (int level = 0; level <= LEVEL_TOWN; level++) {
            regions.add(new ArrayList<SPRegionModel>());
        }
        for (int level = LEVEL_PROVINCE; level <= LEVEL_TOWN; level++) {
            final int spinnerLevel = level;
            // Every spinner starts with an empty adapter, so selectedName and the selection
            // listener are safe to call before any list arrives.
            setSpinnerItems(level, new ArrayList<SPRegionModel>());
            spinners[level].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onSpinnerSelected(spinnerLevel, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Each preset name is used once, when its level's first list arrives in onRegionsLoaded.
        if (consignee != null) {
            nameEdtv.setText(consignee.getName());
            phoneEdtv.setText(consignee.getContact());
            detailEdtv.setText(consignee.getDetail());
            defaultChk.setChecked(consignee.getIsDefault() == 1);
            presetNames[1] = consignee.getProvince();
            presetNames[2] = consignee.getCity();
            presetNames[3] = consignee.getDistrict();
            presetNames[4] = consignee.getTown();
        }

        // Only the province list is requested here. Each lower level is requested by selectRegion
        // once its parent has been chosen.
        cityUtil = new SPCityUtil(this, regionHandler);
        cityUtil.initProvince();
    }

    /**
     * Example of a stale list: the user picks province B before province A's cities arrive.
     * requestedParent[2] now holds B's id, so A's list, whose first entry has A as parent, is
     * dropped. A null requestedParent means the level was cleared, so its list is dropped too. An
     * empty list cannot be checked this way and is accepted.
     */
    private void onRegionsLoaded(int level, List<SPRegionModel> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (level > LEVEL_PROVINCE) {
            // A list for a parent that is no longer selected is dropped.
            if (requestedParent[level] == null) {
                return;
            }
            if (!list.isEmpty() && !requestedParent[level].equals(list.get(0).getParentId())) {
                return;
            }
        }
        setSpinnerItems(level, list);
        loaded[level] = true;
        // The first entry is the default. When editing, the saved name is looked up instead and
        // then cleared, so a later reload of this level (after the user changes a parent) falls
        // back to the first entry instead of the old address.
        int index = 0;
        if (presetNames[level] != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().equals(presetNames[level])) {
                    index = i;
                    break;
                }
            }
            presetNames[level] = null;
        }
        // With no entries nothing is selected. selectRegion then marks every lower level as loaded
        // and empty.
        if (!list.isEmpty()) {
            spinners[level].setSelection(index);
        }
        // The next level is requested right away instead of waiting for onItemSelected. When that
        // callback arrives, onSpinnerSelected finds this id already in requestedParent and skips
        // it.
        selectRegion(level, index);
    }

    /**
     * Keeps regions[level] and the adapter's names in the same order, so a spinner position
     * indexes the region list directly.
     */
    private void setSpinnerItems(int level, List<SPRegionModel> list) {
        regions.set(level, list);
        List<String> names = new ArrayList<>();
        for (SPRegionModel region : list) {
            names.add(region.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinners[level].setAdapter(adapter);
    }

    /**
     * Town is the last level and has no children. Positions outside the list, such as a callback
     * arriving after the list was replaced, are ignored.
     */
    private void onSpinnerSelected(int level, int position) {
        List<SPRegionModel> list = regions.get(level);
        if (level >= LEVEL_TOWN || position < 0 || position >= list.size()) {
            return;
        }
        // The spinner also reports selections made in code; those children are already requested.
        if (!list.get(position).getId().equals(requestedParent[level + 1])) {
            selectRegion(level, position);
        }
    }

    /**
     * Clears the levels below and requests the children of the chosen region.
     */
    private void selectRegion(int level, int index) {
        // Nothing lies below town, so choosing a town changes nothing else.
        if (level >= LEVEL_TOWN) {
            return;
        }
        // Every lower level is reset. requestedParent is set to null so late lists for the old
        // parent are dropped, and loaded is set to false so saving waits for the new lists.
        for (int lower = level + 1; lower <= LEVEL_TOWN; lower++) {
            requestedParent[lower] = null;
            loaded[lower] = false;
            setSpinnerItems(lower, new ArrayList<SPRegionModel>());
        }
        List<SPRegionModel> list = regions.get(level);
        if (index >= 0 && index < list.size()) {
            // For example, picking a province at level 1 stores its id as the expected parent for
            // level 2 and asks SPCityUtil for that level's list.
            String parentId = list.get(index).getId();
            requestedParent[level + 1] = parentId;
            cityUtil.initChildrenRegion(parentId, level + 1);
        } else {
            // Nothing chosen at this level: the levels below stay empty and wait for nothing.
            for (int lower = level + 1; lower <= LEVEL_TOWN; lower++) {
                loaded[lower] = true;
            }
        }
    }

    /**
     * True when every level's list has arrived and each non-empty one has a selection; a district
     * without towns in the table leaves the town empty.
     */
    private boolean isRegionChosen() {
        // Example: a district with no towns arrives as an empty level-4 list, so loaded[4] is true
        // and the empty town is allowed. If any level is still waiting, the method returns false.
        for (int level = LEVEL_PROVINCE; level <= LEVEL_TOWN; level++) {
            if (!loaded[level]) {
                return false;
            }
            if (!regions.get(level).isEmpty() && AppUtils.isEmpty(selectedName(level))) {
                return false;
            }
        }
        // The levels are only checked when they have entries, so an empty province list would pass
        // the loop; this final check refuses it.
        return !AppUtils.isEmpty(selectedName(LEVEL_PROVINCE));
    }

    /**
     * Name of the selected region of a level, or "" when that level has no entries.
     */
    private String selectedName(int level) {
        List<SPRegionModel> list = regions.get(level);
        // The spinner reports a negative position when nothing is selected, and that case returns
        // "".
        int position = spinners[level].getSelectedItemPosition();
        if (position < 0 || position >= list.size()) {
            return "";
        }
        return list.get(position).getName();
    }

    /**
     * The checks run in order: name, phone, region, then detail. The first one that fails shows
     * its toast and stops the save.
     */
    @Click(R.id.consignee_edit_save_btn)
    void onSave() {
        String name = nameEdtv.getText().toString().trim();
        String phone = phoneEdtv.getText().toString().trim();
        String detail = detailEdtv.getText().toString().trim();
        if (AppUtils.isEmpty(name)) {
            showToast("请输入收货人");
            return;
        }
        if (!AppUtils.isMobile(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (!isRegionChosen()) {
            showToast("请选择所在地区");
            return;
        }
        if (AppUtils.isEmpty(detail)) {
            showToast("请输入详细地址");
            return;
        }

        ShopReceiveAddress address = new ShopReceiveAddress();
        // An addressId of 0 marks a new address; an edit keeps the existing id.
        address.setAddressId(consignee == null ? 0 : consignee.getAddressId());
        address.setName(name);
        address.setContact(phone);
        // Region names, not ids, are sent; the town may be "" where the district has no towns.
        address.setProvince(selectedName(1));
        address.setCity(selectedName(2));
        address.setDistrict(selectedName(3));
        address.setTown(selectedName(4));
        address.setDetail(detail);
        address.setIsDefault(defaultChk.isChecked() ? 1 : 0);

        showProgress();
        int uid = UserManager.getInstance().getUid();
        RepoDataSource.getInstance().saveReceiveAddress(uid, address, new SimpleCallback<Object>(this) {
            @Override
            public void onSuccess(Object data) {
                hideProgress();
                showToast("保存成功");
                // RESULT_OK is what makes the address list reload.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Exception e) {
                // On failure the screen stays open with everything typed still in place, so the
                // user can try again.
                hideProgress();
                showToast(e);
            }
        });
    }
}
