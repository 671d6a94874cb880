package com.galmetra.bus.consumer.util;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
	/**
	 * 获取View的缓存视图，如果当前视图缓存中没有，则通过 findViewById(id) 得到.
	 * 
	 * @param view
	 * @param resId
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static <T extends View> T getCachedView(View view, int resId) {
		// 首先从取出view的Tag。它实际上是一个用于保持View组件的SparseArray。
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		// 并不是每个View都定义了相应的Tag单元，所以这里要进行有效的判断，构建恰当的TagViewHolder。
		if (viewHolder == null) {
			// The cache lives in the view's tag, so that tag must hold nothing else. A tag of
			// another type throws ClassCastException.
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(resId);
		// A missing child is cached as null, so it is looked up again on every call.
		if (null == childView) {
			// 若ViewHolder中没该控件的缓存信息，则通过findViewById()得到
			childView = view.findViewById(resId);
			// 将其放到SparseArray中，
			viewHolder.put(resId, childView);
		}
		// 最后返回该View.
		return (T) childView;
	}

	/**
	 * 根据activity 上下文获取可操作的View。
	 * 
	 * @param activity
	 * @param resId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends android.view.View> T findActivityView(Activity activity, int resId) {
		// The cast is unchecked. A wrong T fails with ClassCastException at the caller's
		// assignment.
		return (T) activity.findViewById(resId);
	}

	/**
	 * 根据产出后的view获取指定的子视图。
	 * 
	 * @param view
	 * @param resId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends android.view.View> T findSubView(View view, int resId) {
		return (T) view.findViewById(resId);
	}
}
