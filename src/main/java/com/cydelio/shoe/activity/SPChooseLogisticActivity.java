/*
 * Shows the delivery types passed in the Intent with the current one marked. Picking a different
 * type posts it on EventBus and closes the screen. startChooseLogisticActivity builds the Intent
 * and uses the first entry as the selection when none is given.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.adapter.SPLogisticAdapter;
import com.cydelio.shoe.data.DeliverType;
import com.cydelio.shoe.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 配送方式
 */

@EActivity(R.layout.order_choose_logistic)

public class SPChooseLogisticActivity extends SimpleActionActivity {
	@ViewById(R.id.order_choose_logistic_listv)
	ListView listView;
	SPLogisticAdapter mAdapter;

	private String targetAddress = "";
	private final List<DeliverType> deliverTypeList = new ArrayList<>();
	private DeliverType selectedDeliverType;

	@AfterViews
	public void init() {
		setTitle("配送方式");
		// The "list" and "selected" extras are the ones written by startChooseLogisticActivity.
		List<DeliverType> list = (List<DeliverType>) getIntent()
				.getSerializableExtra("list");
		selectedDeliverType = (DeliverType) getIntent().getSerializableExtra(
				"selected");
		deliverTypeList.addAll(list);
		initData();
		initEvent();
	}


	public void initData() {
		mAdapter = new SPLogisticAdapter(this);
		listView.setAdapter(mAdapter);
		// The selected type is passed to the adapter before the data, so the marked row is known
		// when the rows are set.
		mAdapter.setSelectedDeliverType(selectedDeliverType);
		mAdapter.setData(deliverTypeList);
	}

	public void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// Types are compared by their getDeliverType value. Tapping the type that is
				// already selected does nothing, and the screen stays open.
				final DeliverType deliverType = deliverTypeList.get(position);
				if (!deliverType.getDeliverType().equals(
						selectedDeliverType.getDeliverType())) {
					// The choice is returned by posting the DeliverType on EventBus, not through
					// an activity result.
					EventBus.getDefault().post(
							deliverTypeList.get(position));
					finish();
				}
			}
		});
	}


	public static void startChooseLogisticActivity(Context context,
			List<DeliverType> list, DeliverType selectedDeliverType) {
		// When AppUtils.isEmpty reports the list empty, no screen is opened.
		if (!AppUtils.isEmpty(list)) {
			Intent intent = new Intent(context,
					SPChooseLogisticActivity_.class);
			// Sent as a Serializable extra, so the list object and its DeliverType items must be
			// serializable.
			intent.putExtra("list", (Serializable) list);
			DeliverType selected = null;
			// With no current selection, the first entry is marked as selected.
			if (selectedDeliverType == null) {
				selected = list.get(0);
			}else{
				selected = selectedDeliverType;
			}
			intent.putExtra("selected", selected);
			context.startActivity(intent);
		}
	}
}
