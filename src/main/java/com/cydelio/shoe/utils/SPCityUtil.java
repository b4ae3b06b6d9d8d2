/*
 * Reads region lists through SPPersonDao, each call on its own new thread, and posts the list as
 * Message.obj to the caller's Handler. Province results use message code 1; child results use the
 * given level as the code, so the Handler tells the lists apart by what. Replies are asynchronous
 * and in no fixed order across calls.
 */
package com.cydelio.shoe.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydelio.shoe.dao.SPPersonDao;
import com.cydelio.shoe.data.SPRegionModel;

import java.util.List;

/**
 * Function: 地区工具类，读取省、市、县信息
 * 
 */
public class SPCityUtil {
	private Context context;

	private Handler handler;

	public SPCityUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 初始化，读取省级数据
	 */
	public void initProvince() {
		new Thread() {
			@Override
			public void run() {
				List<SPRegionModel> provinces = SPPersonDao.getInstance(context).queryRegionByLevel(1);
				Message message = handler.obtainMessage(1);
				message.obj = provinces;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 根据级别加载下级数据
	 * 
	 * @param parentID
	 * @param level
	 */
	public void initChildrenRegion(final String parentID, final int level) {
		new Thread() {
			@Override
			public void run() {
				try {
					// A query failure is only printed, and then no message is sent at all.
					List<SPRegionModel> areas = SPPersonDao.getInstance(context).queryRegionByParentID(parentID);
					Message message = handler.obtainMessage(level);
					message.obj = areas;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
