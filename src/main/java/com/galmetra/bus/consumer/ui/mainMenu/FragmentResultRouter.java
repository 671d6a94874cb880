/*
 * Routes an activity result to the fragment that requested it. The high 16 bits of the request
 * code select one of the activity's top-level fragments. That fragment, and then each of its child
 * fragments in turn, receives the low 16 bits.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragmentResultRouter extends FragmentActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager fm = getSupportFragmentManager();
		// The upper half is a one-based list position, so 0 means no fragment. For example,
		// 0x20005 selects list entry 1 and delivers request code 5.
		int index = (requestCode >> 16);
		if ((index != 0)) {
			index--;
			if (fm.getFragments() == null) {
				return;
			}
			if ((index < 0) || (index >= fm.getFragments().size())) {
				return;
			}
			Fragment fg = (Fragment) fm.getFragments().get(index);
			if (fg != null) {
				dispatchActivityResult(fg, requestCode, resultCode, data);
			}
		}
	}

	private void dispatchActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent data) {
		// 接下来的工作就是分发消息到Fragment里面了
		fragment.onActivityResult(requestCode & 65535, resultCode, data);
		List<Fragment> childFragment = fragment.getChildFragmentManager().getFragments();

		// 如果我们在Fragment中继续调用了startActivityForResult，那么应该继续分发
		if (childFragment == null) {
			return;
		}

		for (Fragment child : childFragment) {
			// 注意判null
			if (child != null) {
				dispatchActivityResult(child, requestCode, resultCode, data);
			}
		}
	}
}
