package com.galmetra.bus.consumer.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a_2;
import com.galmetra.bus.common.util.AppUtil;
import com.galmetra.bus.common.util.ToastUtils;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.ui.BaseActivity;

public class UserCommentActivity extends BaseActivity  implements View.OnClickListener  {
	Context context;
	String tag = UserCommentActivity.class.getSimpleName();
	private a_2 viewFinder;
	private String routeId;
	private String ticketId;
	
	EditText contentEdit;
	TextView countView;
	int maxLength = 140; 
	
	 
 
	Handler handler = new CommentHandler(this);
	
	private void initViews() {
		((a_2)viewFinder.a(R.id.tv_title)).b(R.string.comment);
		((a_2)viewFinder.a(R.id.tv_left)).d(View.VISIBLE);
		
		contentEdit = (EditText) findViewById(R.id.content);
		countView = (TextView) findViewById(R.id.count);
		// The counter starts at maxLength, meaning the number of characters still allowed.
		countView.setText(String.valueOf(maxLength));	
		
	}
	private void submitComment(String content,int type,String routeId,String ticketId) {
		ConsumerApi.addComment(content,type,routeId,ticketId,new CommentCallback(this));
		
	}
	private void bindListeners() {
		((a_2)viewFinder.a(R.id.layout_left)).a(this);
		((a_2)viewFinder.a(R.id.commit)).a(this);;
		contentEdit.addTextChangedListener(new CountTextWatcher(this));
	}
 	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.commit:
			String content = contentEdit.getText().toString().trim();
			// Rejects text that is empty after trimming or longer than 140. This literal must
			// match maxLength.
			if (!AppUtil.isNotEmpty(content) || content.length() > 140) {
				ToastUtils.show(context, (CharSequence) context.getString(R.string.input_comment_info)); 
			} else {
				// The comment type is always 2 here.
				submitComment(content,2,routeId,ticketId);
			}
			// The keyboard is hidden whether or not the comment was sent.
			hideSoftInput();
			break;

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_comment);
		context = this;
		viewFinder = new a_2(this);
		
		routeId = getIntent().getStringExtra("routeId");
		ticketId = getIntent().getStringExtra("ticketId");
		
		initViews();
		bindListeners();
	}


 
	
	
}
