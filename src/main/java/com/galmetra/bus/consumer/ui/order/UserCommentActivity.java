/*
 * Lets the user write a comment of up to 140 characters for the route and ticket named in the
 * intent extras, and submits it through ConsumerApi.addComment. onCreate reads routeId and
 * ticketId, and initViews shows the full allowance in countView. bindListeners wires the back and
 * commit views to onClick and puts a CountTextWatcher on the text field.
 */
package com.galmetra.bus.consumer.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.ui.BaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.ToastUtils;

public class UserCommentActivity extends BaseActivity  implements View.OnClickListener  {
	Context context;
	String tag = UserCommentActivity.class.getSimpleName();
	private AQuery viewFinder;
	private String routeId;
	private String ticketId;
	
	EditText contentEdit;
	TextView countView;
	/**
	 * Shown in countView at the start; the commit check uses the literal 140, not this field.
	 */
	int maxLength = 140; 
	
	 
 
	Handler handler = new CommentHandler(this);
	
	private void initViews() {
		viewFinder.id(R.id.tv_title).text(R.string.comment);
		viewFinder.id(R.id.tv_left).visibility(View.VISIBLE);
		
		contentEdit = (EditText) findViewById(R.id.content);
		countView = (TextView) findViewById(R.id.count);
		countView.setText(String.valueOf(maxLength));	
		
	}
	/**
	 * onClick always passes type 2; the response goes to a CommentCallback that holds this
	 * activity.
	 */
	private void submitComment(String content,int type,String routeId,String ticketId) {
		ConsumerApi.addComment(content,type,routeId,ticketId,new CommentCallback(this));
		
	}
	private void bindListeners() {
		viewFinder.id(R.id.layout_left).clicked(this);
		viewFinder.id(R.id.commit).clicked(this);;
		contentEdit.addTextChangedListener(new CountTextWatcher(this));
	}
 	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.commit:
			// The text is trimmed before the checks, so whitespace-only input counts as empty and
			// leading or trailing spaces do not count toward the 140.
			String content = contentEdit.getText().toString().trim();
			if (!AppHelper.isNotEmpty(content) || content.length() > 140) {
				ToastUtils.show(context, context.getString(R.string.input_comment_info)); 
			} else {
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
		viewFinder = new AQuery(this);
		
		routeId = getIntent().getStringExtra("routeId");
		ticketId = getIntent().getStringExtra("ticketId");
		
		initViews();
		bindListeners();
	}


 
	
	
}
